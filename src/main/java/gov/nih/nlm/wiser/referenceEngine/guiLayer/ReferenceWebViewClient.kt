package gov.nih.nlm.wiser.referenceEngine.guiLayer

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import gov.nih.nlm.sis.remm.R
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediated
import gov.nih.nlm.wiser.referenceEngine.miniMediators.ReferenceMediator
import gov.nih.nlm.wiser.referenceEngine.util.ReferenceEngineLinkInterpreter

/**
 * A WebViewClient can be set as the "client" of a WebView, giving another level
 * of control over the WebView's behavior and rendering. This assumes there will
 * be feedback - the user tapping on data, and the result being reference
 * materials showing.
 */
class ReferenceWebViewClient(
    private var context: Context?,
    override var referenceMediator: ReferenceMediator?,
    var targetActivity: AppCompatActivity? = null,
    var containerViewId: Int
) : WebViewClient(), ReferenceMediated {
    companion object {
        // The scheme the app uses to indicate its own links in HTML code.
        private const val INTERCEPT_SCHEME = "refEngine"

        // The host that indicates the intercepted link is a reference link.
        private const val REFERENCE_HOST = "ref"

        // The scheme external links use
        private const val EXTERNAL_LINK_SCHEME = "http"

        // The scheme secure external links use
        private const val EXTERNAL_LINK_SCHEME_SECURE = "https"

        // The default animation time for various WebView Overlay animations.
        private const val LOADING_ANIMATION_TIME = 330
    }

    /**
     * Handles reference engine links in the app and hands any other link
     * to an external app.
     */
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        var urlHandled = false
        // Returning false lets the WebView load the url itself; a null request or url is left to
        // the WebView.
        request?.url?.let { originalUrl ->

            // Check for the special urls.
            originalUrl.scheme?.let { scheme ->
                originalUrl.host?.let { host ->
                    context?.let { context ->
                        // The url is an App-handled url, so we will handle it.
                        if (scheme.equals(
                                INTERCEPT_SCHEME, ignoreCase = true
                            ) && host.equals(
                                REFERENCE_HOST, ignoreCase = true
                            )
                        ) {

                            // A topic link is tried first; the document lookup runs only when no
                            // topic is found, so a url matching both opens the topic.
                            ReferenceEngineLinkInterpreter.getTopic(originalUrl)
                                ?.let { topic ->
                                referenceMediator?.showReferenceTopic(
                                    context,
                                    topic,
                                    targetActivity,
                                    containerViewId
                                )
                                // The link counts as handled once a topic is found, even if
                                // referenceMediator is null and nothing is shown.
                                urlHandled = true
                            } ?: ReferenceEngineLinkInterpreter.getDocument(originalUrl)
                                ?.let { doc ->
                                referenceMediator?.showReferenceDoc(
                                    context,
                                    doc,
                                    targetActivity,
                                    containerViewId
                                )
                                urlHandled = true
                            }
                        }
                    }
                }
            }
            // Anything not handled above goes to another app, including refEngine links that named
            // no known topic or document, or that came in while context was null.
            if (!urlHandled) {
                urlHandled = externalActivity(context, originalUrl)
            }
        }

        // True means the WebView does not load the url itself.
        return urlHandled
    }

    /** Fade out the loading overlay. */
    override fun onPageFinished(view: WebView?, url: String?) {
        // The overlay is looked up among the WebView's siblings, so it must share the WebView's
        // parent and carry the id web_view_overlay.
        super.onPageFinished(view, url)
        (view?.parent as? ViewGroup)?.findViewById<View>(
            R.id.web_view_overlay
        )?.apply {
            // The fade starts at whatever alpha onPageStarted set, 1, and takes 330 ms at a
            // constant rate.
            animate().alpha(0f).setDuration(LOADING_ANIMATION_TIME.toLong())
                .setInterpolator(LinearInterpolator())
        }
    }

    /** Show the loading overlay by getting rid of its transparency. */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        (view?.parent as? ViewGroup)?.findViewById<View>(R.id.web_view_overlay)
            ?.apply {
                // Set directly with no animation, so the overlay covers the page at once while it
                // loads.
                alpha = 1f
            }
    }

    /**
     * Checks if the given URI can be handled by another Android App, sends an
     * intent to the relevant app and returns true. Returns false otherwise.
     */
    private fun externalActivity(
        context: Context?,
        uri: Uri
    ): Boolean {
        // handle external links here!
        var signalHandoff = false
        // Prepare the intent
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri
        // With a null context no app is asked and the link is reported as unhandled.
        context?.let {
            // we will only call the action if external apps can launch it
            if (it.packageManager.queryIntentActivities(
                    intent,
                    PackageManager.MATCH_DEFAULT_ONLY
                ).isNotEmpty()
            ) {
                // Starting the activity only after a matching app is found avoids the exception
                // startActivity throws when none exists.
                ContextCompat.startActivity(it, intent, null)
                signalHandoff = true
            } else {
                Log.e("Error", "Couldn't handle URI")
            }
        }

        return signalHandoff
    }
}
