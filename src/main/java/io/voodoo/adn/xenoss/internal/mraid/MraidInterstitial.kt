package io.voodoo.adn.xenoss.internal.mraid

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler

/**
 * An MRAID ad: a web view with the ad's HTML, whose mraid.js request is answered with the bridge
 * in assets/mraid.js. The bridge tells the ad its state and whether it is viewable, opens links
 * outside the app and passes the ad's close() to [onClose].
 */
@SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
class MraidInterstitial(
    context: Context,
    html: String,
    private val onClose: () -> Unit = {},
) {
    private val webView = WebView(context)
    private val externalLinkHandler = ExternalLinkHandler(context)
    private var pageLoaded = false
    private var state = "loading"
    private var viewable = false

    init {
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(Bridge(), "xenossMraidBridge")
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
                if (request.url.lastPathSegment == "mraid.js") {
                    WebResourceResponse("text/javascript", "UTF-8", context.assets.open("mraid.js"))
                } else null

            override fun onPageFinished(view: WebView, url: String) {
                pageLoaded = true
                update()
            }
        }
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null)
    }

    fun view(): View = webView

    fun show() {
        state = "default"
        update()
    }

    fun onViewShown() {
        viewable = true
        update()
    }

    fun onForceClose() {
        state = "hidden"
        viewable = false
        update()
    }

    fun destroy() = webView.destroy()

    // The page learns the state once mraid.js has loaded with it.
    private fun update() {
        if (pageLoaded) webView.evaluateJavascript("window.mraid && mraid._update('$state', $viewable)", null)
    }

    private inner class Bridge {
        @JavascriptInterface
        fun open(url: String) = externalLinkHandler.open(url)

        @JavascriptInterface
        fun close() {
            webView.post { onClose() }
        }
    }
}
