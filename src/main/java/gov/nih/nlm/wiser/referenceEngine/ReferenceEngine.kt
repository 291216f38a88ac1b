package gov.nih.nlm.wiser.referenceEngine

import android.content.Context
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic
import gov.nih.nlm.wiser.referenceEngine.guiLayer.RefDocFragment
import gov.nih.nlm.wiser.referenceEngine.guiLayer.RefTopicFragment
import gov.nih.nlm.wiser.referenceEngine.guiLayer.ReferenceEngineActivity
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediator

/**
 * Purpose: This is the class implementation of the documentation engine.
 */
class ReferenceEngine : ReferenceMediator
{




    /**
     * Show a reference topic in the appropriate way
     * If there is a reference document (and no child reference topics), show the topic's doc right away
     * Otherwise, show the ReferenceTopicFragment with the topic's children.
     *
     * @param context The context in which to show it - used for e.g. resources
     * @param topic The topic to be shown
     * @param targetActivity The activity where the topic should be shown
     * @param containerViewId the view id within the target activity that should show the topic
     * @param addToBackStack True to add to the back stack of activities; False to replace
     */
    override fun showReferenceTopic(context: Context, topic: ReferenceTopic, targetActivity: AppCompatActivity?, containerViewId: Int, addToBackStack: Boolean) {

        val refDoc = topic.refDoc
        // A topic only opens its document directly when it has no children; a topic with both a
        // document and children shows the child list instead.
        if (refDoc != null && topic.children.size <= 0) {
            showReferenceDoc(context, refDoc, targetActivity, containerViewId, addToBackStack)
            return
        }

        // Create fragment and give it an argument about which topic we want to show...
        // that is, what the child topics are:
        val rtf = RefTopicFragment()
        rtf.topic = topic
        rtf.topicType = topic.topicType
        rtf.referenceMediator = this

        // Add the fragment to the container view
        val transaction = (targetActivity?:return createReferenceActivity(context, RefTopicFragment.TOPIC_KEY, topic.serialize())).supportFragmentManager.beginTransaction()

        // replace removes any fragment already in the container, so only one topic view is shown
        // there at a time.
        transaction.replace(containerViewId, rtf)
        if (addToBackStack)
            transaction.addToBackStack(null)

        // commit schedules the transaction asynchronously; the fragment is not attached when this
        // method returns.
        transaction.commit()
    }

    /**
     * Show a single reference document
     *
     * @param context The context in which to show it - used for e.g. resources
     * @param doc The reference document to be shown
     * @param targetActivity The activity where the document should be shown
     * @param containerViewId the view id within the target activity that should show the topic
     * @param addToBackStack True to add to the back stack of activities; False to replace
     */
    override fun showReferenceDoc(context: Context, doc: ReferenceDocument, targetActivity: AppCompatActivity?, containerViewId: Int, addToBackStack: Boolean) {
        // Create fragment and give it an argument about which doc we want to show...
        val rdf = RefDocFragment()
        rdf.refDoc = doc
        rdf.referenceMediator = this

        // Add the fragment to the container view
        val transaction = (targetActivity?:return createReferenceActivity(context, RefDocFragment.REF_DOC_KEY, doc.serialize())).supportFragmentManager.beginTransaction()

        // Same pattern as topics: the document fragment replaces the container content, optionally
        // kept on the back stack so back returns to the previous view.
        transaction.replace(containerViewId, rdf)
        if (addToBackStack)
            transaction.addToBackStack(null)

        transaction.commit()
    }


    /**
     * If the topic/doc activity was null, this will start one that shows the serialized topic/doc
     * given under [key].
     *
     */
    private fun createReferenceActivity(context: Context, key: String, json: String)
    {
        context.startActivity(Intent(context, ReferenceEngineActivity::class.java).putExtra(key, json)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

}
