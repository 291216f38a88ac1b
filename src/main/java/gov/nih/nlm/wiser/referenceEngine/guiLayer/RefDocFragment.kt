package gov.nih.nlm.wiser.referenceEngine.guiLayer

import android.os.Bundle
import android.os.Debug
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import gov.nih.nlm.sis.remm.R
import gov.nih.nlm.wiser.referenceEngine.data.ReferenceDocument
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediated
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediator
import gov.nih.nlm.wiser.utility.dataAccess.util.DatabaseHelper
import gov.nih.nlm.wiser.utility.guiLayer.util.BasicWebView
import gov.nih.nlm.wiser.utility.guiLayer.util.FullScreenClient
import gov.nih.nlm.wiser.utility.logic.formatters.HtmlFormatter.formatSnippet
import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * @constructor Refers to a specific reference document for displaying to end user.
 */
open class RefDocFragment : Fragment(), ReferenceMediated {

    override var referenceMediator: ReferenceMediator? = null

    /**
     * The reference document to view.
     */
    var refDoc: ReferenceDocument? = null

    /**
     * You can use this to save this fragment for later use so you don't need to re-create it.
     */
    var previousView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Enable web debugging when a debugger is attached.
        if (Debug.isDebuggerConnected()) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        if (savedInstanceState != null) {
            // The cast is a safe cast, so a missing or non-mediator entry leaves the mediator null
            // instead of throwing.
            referenceMediator = savedInstanceState.getSerializable(REFERENCE_MEDIATOR_KEY) as? ReferenceMediator
            val refDoc = refDoc
            // A document already assigned by the caller takes priority; the saved copy is only
            // read when none was set.
            if (refDoc == null) {
                // On restore, you need to prepare the data access otherwise the following code will crash.
                DatabaseHelper.prepareForUse(activity)
                val savedRefDocString = savedInstanceState.getString(REF_DOC_KEY)
                if (null != savedRefDocString) {
                    this.refDoc = ReferenceDocument.deserialize(savedRefDocString)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If there's no previous view, that means the cache has been cleared and it needs to be re-created.
        if (null == previousView) {
            // Only reached when no cached view exists, so a kept view is returned as is and the
            // document is not formatted again.
            super.onCreateView(inflater, container, savedInstanceState)

            // A null document yields an empty body here rather than a crash, since the image
            // formatter returns an empty string for it.
            val htmlDoc = formatSnippet(activity, getImageFormattedDocContent(refDoc), REFERENCE_CLASS, refDoc?.title)

            val view = inflater.inflate(R.layout.basic_web_view, container, false)
            val webView = view.findViewById<BasicWebView>(R.id.web_view)
            // Allow zooming and pinching.
            webView.settings.builtInZoomControls = true
            webView.settings.displayZoomControls = false
            // Without a container there is no view id for linked documents, so no client is set
            // and nothing is loaded into the web view.
            if (container != null) {
                webView.webViewClient = createWebViewClient(container.id)
                // The asset base URL lets relative links and styles in the snippet resolve against
                // bundled assets, while images are already inlined as data URLs.
                webView.loadDataWithBaseURL("file:///android_asset/", htmlDoc, "text/html", "utf-8", null)
                activity?.apply {
                    webView.webChromeClient = FullScreenClient(container, this)
                }
            }
            // Storing the web view as the tag lets callers reach it from the cached root view
            // without another lookup.
            view.tag = webView
            previousView = view
        }
        // Return the previous view, which since it's set will be non-null.
        return previousView
    }

    override fun onResume() {
        super.onResume()
        val refDoc = refDoc
        if (null != refDoc) {
            activity?.apply {
                title = refDoc.title
            }
        }
    }

    /**
     * Creates the appropriate [WebViewClient] for this fragment.
     *
     * @param containerViewId The container view identifier where the linked reference document will be contained.
     *
     * @return The newly created client.
     */
    protected fun createWebViewClient(containerViewId: Int): WebViewClient {
        // Built from the mediator as it stands now, so the mediator has to be set or restored
        // before the view is created.
        return ReferenceWebViewClient(context, referenceMediator, activity as? AppCompatActivity, containerViewId)

    }

    /**
     * Nothing is written when the document or mediator is null, which onCreate tolerates by
     * leaving them unset.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        refDoc?.apply {
            savedInstanceState.putString(REF_DOC_KEY, serialize())
        }
        referenceMediator?.apply {
            savedInstanceState.putSerializable(REFERENCE_MEDIATOR_KEY, this)
        }
    }

    companion object {
        /**
         * This is the bundle key that references the [ReferenceDocument], which is used for saving and loading the instance state.
         */
        const val REF_DOC_KEY: String = "ref doc"

        /**
         * This is the bundle key that references the [ReferenceMediator], which is used for saving and loading the instance state.
         */
        const val REFERENCE_MEDIATOR_KEY = "refMediator"

        private const val IMG_SRC_START_STR = "data:image/png;base64,"
        /**
         * The file name is inserted into the pattern quoted, so it matches only the literal name.
         * Groups 1 and 3 keep everything around the src value, so only the value itself is
         * swapped.
         */
        private const val REF_IMG_REGEX_FORMAT = "(<img.*?src\\s*?=\\s*?\")(%s)(\".*?>)"

        /** This is used by HTML as the class for formatting the reference document content. */
        public const val REFERENCE_CLASS = "refContentAndroid"

        /**
         * Replaces all of the images in the formatted document content with image data URLs.
         *
         * @param doc The document with image file names and image data that get substituted into the HTML.
         *
         * @return An HTML document initialized with the contents from the [doc] parameter with all of the image files
         * represented as image data URLs.  This can be used to call
         * [android.webkit.WebView.loadDataWithBaseURL(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)]
         * with a data URL that refers to HTML document with embedded data URLs including any base URL in this document
         * being included in the load.
         */
        private fun getImageFormattedDocContent(doc: ReferenceDocument?): String {
            // Cannot have a null reference document.
            if (null == doc) {
                Log.e(RefDocFragment::class.toString(), "Null document sent to image formatter")
                return ""
            }
            var docContent = doc.content
            // If the document has images then format them in this loop.
            for (docImage in doc.images) {
                // If images are present in the document then update the doc content.
                val strBuffer = StringBuffer()
                // Create a regular expression for the image replacement by using this regex format and specifying the
                // file name.
                val regex = String.format(REF_IMG_REGEX_FORMAT, Pattern.quote(docImage.fileName))
                // DOTALL lets one img tag span several lines of the content.
                val pattern = Pattern.compile(regex, Pattern.DOTALL)
                val matcher = pattern.matcher(docContent)
                // Find the sections of content that need images to be replaced.
                while (matcher.find()) {
                    // Groups 1 and 3 are plain text, so the replacement is quoted to keep any "$"
                    // and "\" in them literal.
                    matcher.appendReplacement(strBuffer, Matcher.quoteReplacement(matcher.group(1) +
                            IMG_SRC_START_STR +
                            Base64.encodeToString(docImage.image, Base64.DEFAULT) +
                            matcher.group(3)))
                }
                // appendTail always adds the rest of the content, so the buffer is empty only when
                // the content is empty and the check below then keeps the empty content.
                matcher.appendTail(strBuffer)
                // Assign the doc content to the string buffer if images were replaced.
                if (strBuffer.isNotEmpty()) {
                    docContent = strBuffer.toString()
                }
            }
            return docContent
        }
    }
}
