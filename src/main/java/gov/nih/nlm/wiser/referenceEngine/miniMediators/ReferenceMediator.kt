package gov.nih.nlm.wiser.referenceEngine.miniMediators

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceTopic

import java.io.Serializable

/**
 * The Reference Mediator handles reference functionality for all reference
 * objects that can display it.
 */
interface ReferenceMediator : Serializable {

    /**
     * Display a particular topic as a fragment.
     */
    fun showReferenceTopic(
        context: Context,
        topic: ReferenceTopic,
        targetActivity: AppCompatActivity?,
        containerViewId: Int,
        addToBackStack: Boolean = true
    )

    /**
     * Display a particular document as a fragment.
     */
    fun showReferenceDoc(
        context: Context,
        doc: ReferenceDocument,
        targetActivity: AppCompatActivity?,
        containerViewId: Int,
        addToBackStack: Boolean = true
    )
}
