package gov.nih.nlm.wiser.utility.guiLayer.util

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * The [WebView] of the layout basic_web_view.
 */
class BasicWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs)
