package gov.nih.nlm.wiser.referenceEngine.guiLayer

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import gov.nih.nlm.wiser.referenceEngine.ReferenceEngine
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic

/**
 * The activity that the reference engine shows topics and documents in when it is given none.
 * It shows the topic or document serialized in its intent; when re-created, the fragment
 * restores itself.
 */
class ReferenceEngineActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After re-creation the shown fragment restores itself, so showing the item again would
        // add a second copy.
        if (savedInstanceState != null) return
        // Both extras are read, so an intent that carries both shows the topic and then the
        // document.
        intent.getStringExtra(RefTopicFragment.TOPIC_KEY)?.let {
            ReferenceEngine().showReferenceTopic(this, ReferenceTopic.deserialize(it), this, android.R.id.content, false)
        }
        intent.getStringExtra(RefDocFragment.REF_DOC_KEY)?.let {
            ReferenceEngine().showReferenceDoc(this, ReferenceDocument.deserialize(it), this, android.R.id.content, false)
        }
    }
}
