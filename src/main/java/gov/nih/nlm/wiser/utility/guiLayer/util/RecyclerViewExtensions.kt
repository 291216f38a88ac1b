/*
 * Adds or removes the list divider on a RecyclerView. setListItemDividerVisible removes every
 * ListItemDivider already attached, then adds a new one when asked, so repeated calls never stack
 * dividers. ListItemDivider reserves the theme divider's height below each item except the last in
 * getItemOffsets, and onDraw paints the divider into that gap.
 */
package gov.nih.nlm.wiser.utility.guiLayer.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows or hides a divider below every item of the list but the last.
 */
fun RecyclerView.setListItemDividerVisible(visible: Boolean) {
    // Walks backwards so that a removal does not shift the indexes still to be checked.
    for (index in itemDecorationCount - 1 downTo 0) {
        if (getItemDecorationAt(index) is ListItemDivider) {
            removeItemDecorationAt(index)
        }
    }
    if (visible) {
        addItemDecoration(ListItemDivider(context))
    }
}

/** Draws the theme's list divider under each item but the last. */
private class ListItemDivider(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * The TypedArray is recycled after reading; the drawable is null when the theme has no
     * listDivider, and then no space is reserved and nothing is drawn.
     */
    private val divider: Drawable? = context.obtainStyledAttributes(intArrayOf(android.R.attr.listDivider)).run {
        getDrawable(0).also { recycle() }
    }

    private fun hasDivider(view: View, parent: RecyclerView): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // With 5 items, positions 0 to 3 get a divider and 4 does not; with no adapter the limit
        // is -1, so no item gets one.
        return position != RecyclerView.NO_POSITION && position < (parent.adapter?.itemCount ?: 0) - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, if (hasDivider(view, parent)) divider?.intrinsicHeight ?: 0 else 0)
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val divider = divider ?: return
        for (index in 0 until parent.childCount) {
            val child = parent.getChildAt(index)
            if (hasDivider(child, parent)) {
                // Bounds run between the horizontal paddings, from the child's bottom down by the
                // height reserved in getItemOffsets.
                divider.setBounds(parent.paddingLeft, child.bottom,
                    parent.width - parent.paddingRight, child.bottom + divider.intrinsicHeight)
                divider.draw(canvas)
            }
        }
    }
}
