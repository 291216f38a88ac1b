/*
 * Shows reference topics as a one-section list of icon cells and sends taps to the mediator. The
 * adapter reports one section whose row count is the size of refTopics, and it inflates each row
 * from basic_icon_cell. bind picks the topic for the row index, and the refTopic setter then fills
 * in the cell's title and icon. A click asks the mediator to show that topic in the container view
 * given at construction.
 */
package gov.nih.nlm.wiser.referenceEngine.guiLayer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import gov.nih.nlm.sis.remm.R
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediator
import gov.nih.nlm.wiser.utility.guiLayer.util.SectionAdapter

/**
 * containerViewId is passed to showReferenceTopic on each click, so linked topics open in that
 * container.
 */
class RefTopicAdapter(
    private val activity: AppCompatActivity,
    private val mediator: ReferenceMediator,
    private val refTopics: List<ReferenceTopic>,
    private val containerViewId: Int) : SectionAdapter(activity) {

    /**
     * Helps layout the basic cells.
     */
    private val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * The section argument is ignored because getNumSections always returns 1.
     */
    override fun getNumRowsInSection(section: Int): Int {
        return refTopics.size
    }

    override fun createRowView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.basic_icon_cell, parent, false)
        return ReferenceViewHolder(view)
    }

    override fun getNumSections(): Int {
        return 1
    }

    /**
     * Every row uses view type 0, which matches the type count of 1.
     */
    override fun getRowViewType(indexPath: IndexPath): Int {
        return 0
    }

    override fun getRowViewTypeCount(): Int {
        return 1
    }

    private inner class ReferenceViewHolder(view: View) : ViewHolder(view), View.OnClickListener {

        /**
         * Assigning this property updates the cell. A null topic leaves empty text and falls
         * through to the reports icon.
         */
        private var refTopic: ReferenceTopic? = null
            set(value) {
                field = value

                topicNameView.text = value?.displayTitle

                // Set the icon based on the resource name and if it can be found.
                iconView.setImageResource(
                    field?.iconResourceName?.run {
                        // getIdentifier returns 0 when no drawable has the lower-cased name; that is
                        // taken as null, so the folder and report fallbacks below apply.
                        activity.resources.getIdentifier(
                            toLowerCase(), "drawable", activity.packageName
                        ).takeIf { it != 0 }
                    } ?: if (value?.hasChildren == true) {
                        // A topic with no usable icon gets the closed-folder icon if it has
                        // children, otherwise the reports icon.
                        R.drawable.folderclosedflat
                    } else {
                        R.drawable.reports
                    }
                )
            }

        internal val iconView: ImageView = itemView.findViewById(R.id.basic_cell_icon)
        internal val topicNameView: TextView = itemView.findViewById(R.id.basic_cell_text)

        override fun bind(indexPath: IndexPath) {
            itemView.setOnClickListener(this)
            // Only section 0 exists, so any other section throws before the list index is read.
            if (indexPath.sectionIndex != 0) {
                throw Error("Unexpected index path")
            }
            refTopic = refTopics[indexPath.rowIndex]
        }

        override fun onClick(view: View?) {
            // A click before any bind does nothing, because refTopic is still null.
            refTopic?.let {
                mediator.showReferenceTopic(activity, it, activity, containerViewId)
            }
        }
    }
}
