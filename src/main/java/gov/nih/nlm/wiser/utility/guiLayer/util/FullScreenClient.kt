package gov.nih.nlm.wiser.utility.guiLayer.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout

/**
 * Shows a page's full-screen view (a video) over the whole activity, and puts the page back in
 * [container] when full screen ends.
 */
class FullScreenClient(private val container: ViewGroup, private val activity: Activity) : WebChromeClient() {

    private var fullScreenView: View? = null

    private var fullScreenCallback: CustomViewCallback? = null

    private val decorView: ViewGroup
        get() = activity.window.decorView as ViewGroup

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // Only one full-screen view at a time.
        if (fullScreenView != null) {
            // The refused request is ended at once instead of being left open.
            callback.onCustomViewHidden()
            return
        }
        fullScreenView = view
        fullScreenCallback = callback
        // The page is removed from layout while the full-screen view covers the window.
        container.visibility = View.GONE
        // The view is added to the window's decor view, so it covers the whole activity and not
        // just the container.
        decorView.addView(view, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onHideCustomView() {
        // Returns when no view is shown, so an extra hide does nothing.
        val view = fullScreenView ?: return
        decorView.removeView(view)
        container.visibility = View.VISIBLE
        fullScreenView = null
        fullScreenCallback?.onCustomViewHidden()
        fullScreenCallback = null
    }
}
