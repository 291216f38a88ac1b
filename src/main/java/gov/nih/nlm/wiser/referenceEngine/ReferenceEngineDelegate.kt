package gov.nih.nlm.wiser.referenceEngine

import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import java.net.URL

/**
 * Purpose: This delegate lets other classes hook into the engine's handling of documents and links.
 *
 * If an implementing class returns true on an interception method, the interception is deemed handled.
 */
interface ReferenceEngineDelegate
{
    /**
     * Called when a link is being processed. If it returns
     * true, the link is considered handled.
     *
     * @param url The url that's being processed
     */
    fun interceptLink(url: URL): Boolean

    /**
     * Called when a reference document is about to be shown.
     *
     * @param refDoc The doc that's being shown
     */
    fun interceptDocument(refDoc: ReferenceDocument) : Boolean
}
