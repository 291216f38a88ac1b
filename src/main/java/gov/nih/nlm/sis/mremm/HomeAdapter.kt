package gov.nih.nlm.sis.mremm

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import gov.nih.nlm.wiser.referenceEngine.ReferenceEngine
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType
import gov.nih.nlm.wiser.utility.guiLayer.util.BasicActivity
import gov.nih.nlm.wiser.utility.guiLayer.util.SectionAdapter

/**
 * RecyclerView.Adapter for the Home screen.
 *
 * @param mContext The current context of the application/object.
 * @property containerViewId The resource ID of the container view in which a selected topic is shown.
 */
internal class HomeAdapter(mContext: Context,
                           private val containerViewId: Int) : SectionAdapter(mContext) {

    /** A [LayoutInflater] instance for inflating layouts for this [SectionAdapter] subclass. */
    private val inflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater


    /**
     * Get the number of rows for a given section.
     *
     * @param section The section to get number of rows for
     * @return Number of rows
     */
    override fun getNumRowsInSection(section: Int): Int = when (homeSections[section]) {
        // Each count is the size of that section's enum, so adding an enum constant adds a row,
        // and bind must then handle it or the exhaustive when stops compiling.
        HomeSection.DIAGNOSIS_TREATMENT -> diagnosisRows.size
        HomeSection.TRIAGE -> triageRows.size
        HomeSection.REFERENCES -> referenceRows.size
        HomeSection.ABOUT -> aboutRows.size
    }


    /**
     * Get the number of sections in the data set.
     *
     * @return The number of sections
     */
    override fun getNumSections(): Int = homeSections.size


    /**
     * Get the number of view types present in the adapter.
     *
     * @return The number of view types.
     */
    override fun getRowViewTypeCount(): Int = homeSelectorRowViewTypes.size


    /**
     * Get the concrete row view type for an index path.
     *
     * @param indexPath The index path for the requested view type
     * @return The concrete row view type
     */
    override fun getRowViewType(indexPath: IndexPath): Int {
        // Every row uses the one SELECTOR layout, so the index path is ignored; a second row type
        // would need a branch here and in createRowView.
        return HomeSelectorRowViewType.SELECTOR.ordinal
    }


    /**
     * Get headline text for the requested section.
     *
     * @return Text for the headline
     */
    override fun getSectionHeaderText(section: Int): String = when (homeSections[section]) {
        HomeSection.DIAGNOSIS_TREATMENT -> mContext.getString(R.string.Home_Diagnosis)
        HomeSection.TRIAGE -> mContext.getString(R.string.Home_TriageTools)
        HomeSection.REFERENCES -> mContext.getString(R.string.Home_References)
        HomeSection.ABOUT -> mContext.getString(R.string.Home_About)
    }


    /**
     * Creates a new [RecyclerView.ViewHolder]
     * and initializes some private fields to be used by [RecyclerView].
     *
     * @param parent The ViewGroup into which the new View will be added after it is bound to an ViewHolder position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     */
    override fun createRowView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each row has a single icon and a single text label (see layout: basic_icon_cell.xml)
        val view = inflater.inflate(R.layout.basic_icon_cell, parent, false)
        // viewType is not checked, since only one row view type exists and every row shares the
        // basic_icon_cell layout.
        return HomeViewHolder(view)
    }


    /** Enable section headers on the Home screen. */
    override fun hasSectionHeader(section: Int): Boolean = true


    /**
     * Inner so it can read mContext, containerViewId and the companion row lists of the adapter.
     */
    private inner class HomeViewHolder(view : View) : SectionAdapter.ViewHolder(view),
            View.OnClickListener {

        /**
         * A null assignment is ignored, leaving the previous row's title and icon in place on a
         * recycled holder.
         */
        private var homeSelection: HomeRow? = null
            set(value) {
                if (value != null) {
                    field = value
                    textView.text = value.topic.displayTitle
                    iconView.setImageResource(value.icon)
                }
            }

        /** Name of the [mremmTopicType]. */
        private val TOPIC_TYPE_NAME = "mremm"

        /** Reference to the [ImageView] for this row. */
        internal val iconView: ImageView = itemView.findViewById(R.id.basic_cell_icon)

        /** Reference to the [TextView] for this row. */
        internal val textView: TextView = itemView.findViewById(R.id.basic_cell_text)

        /** The [ReferenceTopicType] for this format of the app. */
        private val mremmTopicType = ReferenceTopicType.find(TOPIC_TYPE_NAME)!!


        /**
         * Binds the provided index path of a section to this row.
         *
         * @param indexPath Index path of the section which contains this row.
         */
        override fun bind(indexPath: IndexPath) {
            // The listener is set again on every bind, because holders are reused across
            // positions; onClick reads whatever homeSelection was bound last.
            itemView.setOnClickListener(this)
            // Section and row indices map straight to enum ordinals, so enum declaration order is
            // the on-screen order.
            when (homeSections[indexPath.sectionIndex]) {
                HomeSection.DIAGNOSIS_TREATMENT -> {
                    when (diagnosisRows[indexPath.rowIndex]) {
                        DiagnosisRow.ALG -> {
                            // Rows named by sub-topic title are looked up by the topic type and
                            // title; each `!!` throws during bind if the content is missing from
                            // the data.
                            homeSelection = HomeRow(R.drawable.mremmflowcharticon,
                                ReferenceTopic.retrieve(mremmTopicType, MANAGEMENT_ALGO_TOPIC_TITLE)!!)
                        }
                        DiagnosisRow.DOSE_EST -> {
                            homeSelection = HomeRow(R.drawable.mremmcalculatoricon,
                                ReferenceTopic.retrieve(mremmTopicType, DOSE_ESTIMATOR_TOPIC_TITLE)!!)
                        }
                        DiagnosisRow.SCARCE -> {
                            // File-name rows are found as a document first and then turned into a
                            // topic, unlike the title-based rows above.
                            val scarceDocument = ReferenceDocument.find(SCARCE_TOOL_TITLE, mremmTopicType)!!
                            homeSelection = HomeRow(R.drawable.mremmcalculatoricon,
                                ReferenceTopic.retrieve(scarceDocument)!!)
                        }
                        DiagnosisRow.ISOTOPES -> {
                            homeSelection = HomeRow(R.drawable.mremmisotopeicon,
                                ReferenceTopic.retrieve(mremmTopicType, ISOTOPES_TOPIC_TITLE)!!)
                        }
                        DiagnosisRow.COUNTER -> {
                            val countermeasuresDocument = ReferenceDocument.find(COUNTERMEASURES_TITLE, mremmTopicType)!!
                            homeSelection = HomeRow(R.drawable.mremmradiationcountermeasuresicon,
                                ReferenceTopic.retrieve(countermeasuresDocument)!!)
                        }
                        DiagnosisRow.VIDEOS -> {
                            homeSelection = HomeRow(R.drawable.mremmvideoicon,
                                ReferenceTopic.retrieve(mremmTopicType, VIDEOS_TOPIC_TITLE)!!)
                        }
                    }
                }
                HomeSection.TRIAGE -> {
                    when (triageRows[indexPath.rowIndex]) {
                        TriageRow.START -> {
                            val starttriageDocument = ReferenceDocument.find(START_TRIAGE_TITLE, mremmTopicType)!!
                            homeSelection = HomeRow(R.drawable.mremmtriageicon,
                                ReferenceTopic.retrieve(starttriageDocument)!!)
                        }
                        TriageRow.JUMP_START -> {
                            val jumpstartDocument = ReferenceDocument.find(JUMP_START_TRIAGE_TITLE, mremmTopicType)!!
                            homeSelection = HomeRow(R.drawable.mremmtriageicon,
                                ReferenceTopic.retrieve(jumpstartDocument)!!)
                        }
                        TriageRow.SALT -> {
                            val saltDocument = ReferenceDocument.find(SALT_TRIAGE_TITLE, mremmTopicType)!!
                            homeSelection = HomeRow(R.drawable.mremmtriageicon,
                                ReferenceTopic.retrieve(saltDocument)!!)
                        }
                    }
                }
                HomeSection.REFERENCES -> {
                    when (referenceRows[indexPath.rowIndex]) {
                        ReferenceRow.RAD_UNITS -> {
                            homeSelection = HomeRow(R.drawable.mremmradiationicon,
                                ReferenceTopic.retrieve(mremmTopicType, RADIATION_TOPIC_TITLE)!!)
                        }
                        ReferenceRow.EMERGENCY_CONTACTS -> {
                            homeSelection = HomeRow(R.drawable.mremmcontactsicon,
                                ReferenceTopic.retrieve(mremmTopicType, EMERGENCY_CONTACTS_TOPIC_TITLE)!!)
                        }
                    }
                }
                HomeSection.ABOUT -> {
                    when (aboutRows[indexPath.rowIndex]) {
                        AboutRow.ABOUT -> {
                            val aboutDocument = ReferenceDocument.find(ABOUT_TITLE, mremmTopicType)!!
                            homeSelection = HomeRow(R.drawable.mremmabouticon,
                                ReferenceTopic.retrieve(aboutDocument)!!)
                        }
                        AboutRow.DISCLAIMER -> {
                            val disclaimerDocument = ReferenceDocument.find(DISCLAIMER_TITLE, mremmTopicType)!!
                            homeSelection = HomeRow(R.drawable.mremmdisclaimericon,
                                ReferenceTopic.retrieve(disclaimerDocument)!!)
                        }
                    }
                }
            }
        }


        /** Shows the content when a row is clicked. */
        override fun onClick(v: View?) {
            // Clicks do nothing unless the adapter was built with a BasicActivity context, since
            // showing a topic needs an activity.
            val activity =
                mContext as? BasicActivity
            if (activity != null) {
                // Null when the row has not been bound yet, in which case the click is dropped.
                val topic = homeSelection?.topic
                if (topic != null) {
                    // A new engine is created per click, and the topic is shown in the container
                    // whose id the adapter was given.
                    val referenceEngine = ReferenceEngine()
                    referenceEngine.showReferenceTopic(
                        mContext, topic, activity,
                        containerViewId
                    )
                }
            }
        }

    }


    /** Titles and allowed row types. */
    companion object {

        /** The file name for the "About" page. */
        private const val ABOUT_TITLE = "aboutmremm.html"

        /** The file name for the "Countermeasures" page. */
        private const val COUNTERMEASURES_TITLE = "countermeasures.html"

        /** The file name for the "Disclaimer" page. */
        private const val DISCLAIMER_TITLE = "disclaimer.html"

        /** The name of the sub-topic for the dose estimator. */
        private const val DOSE_ESTIMATOR_TOPIC_TITLE = "Dose Estimator"

        /** The name of the sub-topic for the emergency contacts. */
        private const val EMERGENCY_CONTACTS_TOPIC_TITLE = "Emergency Contacts"

        /** The name of the sub-topic for the isotopes of interest. */
        private const val ISOTOPES_TOPIC_TITLE = "Isotopes of Interest"

        /** The file name for the "Jump start triage" page. */
        private const val JUMP_START_TRIAGE_TITLE = "jumpstarttriage.html"

        /** The name of the sub-topic for the management algorithms. */
        private const val MANAGEMENT_ALGO_TOPIC_TITLE = "Management Algorithms"

        /** The name of the sub-topic for the radiation units. */
        private const val RADIATION_TOPIC_TITLE = "Radiation Units"

        /** The file name for the "SALT triage" page. */
        private const val SALT_TRIAGE_TITLE = "salttriage.html"

        /** The file name for the "Scarcity Tool" page. */
        private const val SCARCE_TOOL_TITLE = "scarcetool.html"

        /** The file name for the "Start triage" page. */
        private const val START_TRIAGE_TITLE = "starttriage.html"

        /** The name of the sub-topic for the videos. */
        private const val VIDEOS_TOPIC_TITLE = "Videos"

        /** Appropriate [HomeSelectorRowViewType]s allowed for this specific format of the app.  */
        private val homeSelectorRowViewTypes = HomeSelectorRowViewType.values()

        /** Appropriate [HomeSection]s allowed for this specific format of the app.  */
        private val homeSections = HomeSection.values()

        /** Appropriate [DiagnosisRow]s allowed for this specific format of the app.  */
        private val diagnosisRows = DiagnosisRow.values()

        /** Appropriate [TriageRow]s allowed for this specific format of the app.  */
        private val triageRows = TriageRow.values()

        /** Appropriate [ReferenceRow]s allowed for this specific format of the app.  */
        private val referenceRows = ReferenceRow.values()

        /** Appropriate [AboutRow]s allowed for this specific format of the app.  */
        private val aboutRows = AboutRow.values()
    }


    /**
     * The different row view types for the Home screen.
     *
     * @property SELECTOR Rows for the [HomeSection]s.
     */
    private enum class HomeSelectorRowViewType {
        /**
         * The single value gives getRowViewTypeCount a result of 1 and is the type returned for
         * every row.
         */
        SELECTOR
    }


    /**
     * The different sections for the Home screen.
     *
     * @property DIAGNOSIS_TREATMENT Presents the Diagnosis/Treatment section.
     * @property TRIAGE Presents the Triage section.
     * @property REFERENCES Presents the Reference section.
     * @property ABOUT Presents the About section.
     */
    private enum class HomeSection {
        /**
         * The order here is the order of sections on screen, and each constant needs a header
         * string and a row list in the whens above.
         */
        DIAGNOSIS_TREATMENT,
        TRIAGE,
        REFERENCES,
        ABOUT

    }


    /**
     * The different rows for the "Diagnosis and Treatment" section.
     *
     * @property ALG Presents Management Algorithms.
     * @property DOSE_EST Presents Dose Estimator.
     * @property SCARCE Presents Scarce Tool.
     * @property ISOTOPES Presents Isotopes of Interest.
     * @property COUNTER Presents Radiation Countermeasures.
     * @property VIDEOS Presents Videos.
     */
    private enum class DiagnosisRow {
        /**
         * The order here sets the row order in the section; a new constant needs a branch in bind.
         */
        ALG,
        DOSE_EST,
        SCARCE,
        ISOTOPES,
        COUNTER,
        VIDEOS
    }


    /**
     * The different rows for the "Triage Tools" section.
     *
     * @property START Presents START Triage.
     * @property JUMP_START Presents Jump Start Triage.
     * @property SALT Presents SALT Triage.
     */
    private enum class TriageRow {
        /**
         * The order here sets the row order; all three rows share the triage icon.
         */
        START,
        JUMP_START,
        SALT
    }


    /**
     * The different rows for the "References" section.
     *
     * @property RAD_UNITS Presents Radiation Units.
     * @property EMERGENCY_CONTACTS Presents Emergency Contacts.
     */
    private enum class ReferenceRow {
        /**
         * The order here sets the row order in the References section.
         */
        RAD_UNITS,
        EMERGENCY_CONTACTS
    }


    /**
     * The different rows for the "About" section.
     *
     * @property ABOUT Presents About.
     * @property DISCLAIMER Presents Disclaimer.
     */
    private enum class AboutRow {
        /**
         * The order here sets the row order in the About section.
         */
        ABOUT,
        DISCLAIMER
    }


    /**
     * Container to store information about each row for the system.
     *
     * @property icon The resource ID of the icon for this row.
     * @property topic The [ReferenceTopic] to show when this row is selected.
     */
    private inner class HomeRow(val icon: Int, val topic: ReferenceTopic)
}
