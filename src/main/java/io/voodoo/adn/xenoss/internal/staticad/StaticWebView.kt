/*
 * Shows a static HTML ad in a web view with JavaScript turned on, and turns its navigation and
 * failures into flows that the owner collects. Every navigation the page starts is cancelled
 * inside the view, handed to the external link handler and emitted as a click-through. A
 * main-frame load error or a lost renderer is emitted as an unrecoverable error.
 */
package io.voodoo.adn.xenoss.internal.staticad

import android.annotation.SuppressLint
import android.content.Context
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

enum class StaticAdEvent {
    Impression,
    ClickThrough,
    Error,
    Dismiss,
}

/**
 * A static HTML ad. A link the user follows opens outside the app and is told on
 * clickthroughEvent; a page that fails to load or a renderer that is gone is told on
 * hasUnrecoverableError.
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class StaticWebView(context: Context, html: String) : WebView(context) {
    private val externalLinkHandler = ExternalLinkHandler(context)
    /**
     * The buffer of 8 lets tryEmit from the web view callbacks succeed while a slow collector
     * catches up. With no collector at all an event is dropped, since nothing is replayed.
     */
    private val clickthroughs = MutableSharedFlow<String>(extraBufferCapacity = 8)
    private val unrecoverableErrors = MutableSharedFlow<Unit>(extraBufferCapacity = 8)

    internal val clickthroughEvent: Flow<String> = clickthroughs
    internal val hasUnrecoverableError: Flow<Unit> = unrecoverableErrors

    init {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                externalLinkHandler.open(url)
                clickthroughs.tryEmit(url)
                // Returning true keeps the web view from loading the URL itself.
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // A failed subresource, such as an image, is ignored; only a failure of the page
                // itself counts.
                if (request.isForMainFrame) unrecoverableErrors.tryEmit(Unit)
            }

            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                unrecoverableErrors.tryEmit(Unit)
                // True tells the system that the app handled the lost renderer, so the app process
                // is not killed; this view can't be used after it.
                return true
            }
        }
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
    }
}
