package gov.nih.nlm.wiser.utility.guiLayer.util

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import gov.nih.nlm.wiser.utility.R

/**
 * A [RecyclerView.Adapter] over sections of rows, each section with an optional header row that
 * shows [getSectionHeaderText]. Subclasses give the sections, their rows and the row views.
 */
abstract class SectionAdapter(protected val mContext: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** The position of a row: its section, and its index within that section. */
    data class IndexPath(val sectionIndex: Int, val rowIndex: Int)

    /** Holds the view of one row. */
    abstract class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /** Shows the row at [indexPath]. */
        abstract fun bind(indexPath: IndexPath)
    }

    /**
     * Header rows are plain TextViews built in code, not subclasses' ViewHolders.
     */
    private class HeaderViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    abstract fun getNumSections(): Int

    abstract fun getNumRowsInSection(section: Int): Int

    /** The number of row view types; they are 0 until this count, and the header's type follows them. */
    abstract fun getRowViewTypeCount(): Int

    /**
     * Must return a value in 0 until getRowViewTypeCount(), because the next value is the
     * header's.
     */
    abstract fun getRowViewType(indexPath: IndexPath): Int

    abstract fun createRowView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    open fun getSectionHeaderText(section: Int): String? = null

    /**
     * A section shows a header row only when this returns true, and its text may be null.
     */
    open fun hasSectionHeader(section: Int): Boolean = false

    /** The index path at [position]; a null row index is the section's header. */
    private fun positionToPath(position: Int): Pair<Int, Int?> {
        // Example with sections of 2 and 3 rows, both with headers: position 0 is header 0,
        // positions 1 and 2 are rows of section 0, position 3 is header 1, and position 4 is row 0
        // of section 1.
        var remaining = position
        for (section in 0 until getNumSections()) {
            if (hasSectionHeader(section)) {
                if (remaining == 0) return section to null
                remaining--
            }
            val rows = getNumRowsInSection(section)
            if (remaining < rows) return section to remaining
            remaining -= rows
        }
        // Only a position at or past getItemCount() reaches here.
        throw IndexOutOfBoundsException("No row at position $position")
    }

    /**
     * This must count exactly what positionToPath walks: each section's rows, plus one for its
     * header.
     */
    override fun getItemCount(): Int = (0 until getNumSections()).sumOf { section ->
        getNumRowsInSection(section) + if (hasSectionHeader(section)) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        val (section, row) = positionToPath(position)
        // Headers take the type just past the last row type, so they never clash with a row's
        // type.
        return if (row == null) getRowViewTypeCount() else getRowViewType(IndexPath(section, row))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType != getRowViewTypeCount()) {
            return createRowView(parent, viewType)
        }
        // 8dp in pixels: at density 2.0 this is 16 pixels.
        val padding = (8 * mContext.resources.displayMetrics.density).toInt()
        val header = TextView(mContext).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(padding, padding, padding, padding)
            // Keeps the current typeface family and makes it bold.
            setTypeface(typeface, Typeface.BOLD)
            setBackgroundColor(ContextCompat.getColor(mContext, R.color.section_header))
        }
        return HeaderViewHolder(header)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val (section, row) = positionToPath(position)
        // These casts rely on getItemViewType and onCreateViewHolder agreeing on which positions
        // are headers.
        if (row == null) {
            (holder as HeaderViewHolder).textView.text = getSectionHeaderText(section)
        } else {
            (holder as ViewHolder).bind(IndexPath(section, row))
        }
    }
}
