package gov.nih.nlm.wiser.referenceEngine.guiLayer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import gov.nih.nlm.sis.remm.R
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopicType
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediated
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediator
import gov.nih.nlm.wiser.utility.dataAccess.util.DatabaseHelper
import gov.nih.nlm.wiser.utility.guiLayer.util.setListItemDividerVisible
import java.io.Serializable

/**
 * @constructor Represents a list of reference topics as a fragment.
 */
open class RefTopicFragment : Fragment(), ReferenceMediated {

    override var referenceMediator: ReferenceMediator? = null

    /**
     * Holds the topic type for display.
     */
    private var topicTypeName: String? = null

    /**
     * Holds a specific topic for display.
     */
    var topic: ReferenceTopic? = null

    /**
     * Holds a specific topic type for the display.
     */
    var topicType: ReferenceTopicType? = null

    private var topics: List<ReferenceTopic>? = null

    private var topicsListView: RecyclerView? = null

    private lateinit var refTopicAdapter: RefTopicAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Make sure the database is readied for use regardless of whether the topic is set to be nullable.
        DatabaseHelper.prepareForUse(activity)

        topicType?.run {
            // Copying the name first means a topic type given by the caller is used unless saved
            // state replaces it.
            topicTypeName = name
        }
        if (savedInstanceState != null) {
            // Saved instance, so load the strings.
            topicTypeName = savedInstanceState.getString(TOPIC_TYPE_NAME_KEY)
            referenceMediator = savedInstanceState.getSerializable(REFERENCE_MEDIATOR_KEY) as? ReferenceMediator
            savedInstanceState.getString(TOPIC_KEY)?.run {
                topic = ReferenceTopic.deserialize(this)
            }
        }
        // If it is a topic then initialize the topic's list.
        topic?.run {
            // A specific topic lists its children; the root topics of the type are used only when
            // no topic is set.
            topics = children
        } ?: apply {
            // Setup the root topics on this type if there isn't a specific topic.  This should only be done if the topic is null.
            topics = topicTypeName?.run {
                // An unknown or missing type name leaves topics null, and onCreateView then fails
                // on its !! when both the mediator and container are present.
                ReferenceTopicType.find(this)?.run {
                    ReferenceTopic.findRootTopicsByType(this)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.reference_viewer, container, false)
        // The adapter and list are set up only when an activity and mediator exist; without a
        // container the lateinit adapter stays uninitialized and reading it below throws.
        activity?.let { safeActivity ->
            referenceMediator?.let { mediator ->
                container?.let {
                    // Set up the adapter
                    refTopicAdapter = RefTopicAdapter(safeActivity as AppCompatActivity,
                        mediator, topics!!, it.id)
                }
                topicsListView = view?.findViewById<RecyclerView>(R.id.reference_viewer)?.apply {
                    // Set the adapter
                    adapter = refTopicAdapter
                    // Make it so everything but the last item shows the divider.
                    setListItemDividerVisible(true)
                }
            }
        }
        return view
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // The type name is saved even when null, and restoring it later sets the field back to
        // null.
        savedInstanceState.putString(TOPIC_TYPE_NAME_KEY, topicTypeName)
        topic?.run {
            savedInstanceState.putString(TOPIC_KEY, serialize())
        }
        referenceMediator?.apply {
            savedInstanceState.putSerializable(REFERENCE_MEDIATOR_KEY, this)
        }
        super.onSaveInstanceState(savedInstanceState)
    }


    override fun onResume() {
        super.onResume()
        activity?.apply {
            val topic = topic
            // Without a topic the generic viewer title is shown, since root lists have no topic
            // title of their own.
            title = if (topic != null) topic.topicTitle else context?.getString(R.string.title_activity_reference_viewer)
        }
    }

    companion object {
        /**
         * The topic type name key in the instance bundle.
         *
         * The value for this key should be the name of a [ReferenceTopicType].
         *
         * @see [android.os.Bundle]
         */
        public const val TOPIC_TYPE_NAME_KEY = "topicTypeName"

        /**
         * The topic key in the instance bundle.
         *
         * The value for this key should be a serialized [ReferenceTopic].
         *
         * @see [android.os.Bundle]
         */
        public const val TOPIC_KEY = "topic"

        /**
         * The reference mediator key in the instance bundle.
         *
         * This is in reference to a [Serializable] [ReferenceMediator] object.
         *
         * @see [android.os.Bundle]
         *
         * @see [ReferenceMediator]
         */
        public const val REFERENCE_MEDIATOR_KEY = "refMediator"
    }
}
