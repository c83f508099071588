/*
 * Shows a full-screen static ad in a WebView that is handed over through companion-object statics,
 * and relays the ad's events back to the caller. showAd stores the WebView and options, starts a
 * collector on the shared event flow, and then launches the activity. onCreate reads that stored
 * state, attaches the WebView and sets up the close and privacy buttons. Events from the activity
 * and the WebView are emitted into the shared flow on a main-thread scope. Once Dismiss arrives,
 * or the collector is cancelled, the finally block finishes the activity, destroys the WebView and
 * clears all shared state.
 */
package io.voodoo.adn.xenoss.internal.staticad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.AdWebViewOptions
import io.voodoo.adn.xenoss.internal.ui.CountdownButton
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonImpl
import io.voodoo.adn.xenoss.internal.ui.CountdownRenderMode
import io.voodoo.adn.xenoss.internal.ui.GenericIconButtonImpl
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.ui.detachFromParent
import io.voodoo.adn.xenoss.internal.ui.secondToMillis
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.utils.disableBackPressed
import io.voodoo.adn.xenoss.internal.utils.hideSystemUI

import java.lang.ref.WeakReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class StaticAdActivity : AppCompatActivity() {
    companion object {
        /**
         * Has no replay or buffer, so an event emitted while no collector is subscribed is lost,
         * and emit suspends until the active collector takes the event.
         */
        internal val currentStaticAdEvents = MutableSharedFlow<StaticAdEvent>()

        /**
         * Held weakly so the companion does not keep a destroyed activity alive; reading it
         * returns null once the activity is collected.
         */
        private var _weakActivity: WeakReference<Activity> = WeakReference(null)
        internal var weakActivity: Activity?
            get() = _weakActivity.get()
            set(value) { _weakActivity = WeakReference(value) }

        internal var staticWebView: StaticWebView? = null
        internal var staticOptions: AdWebViewOptions? = null

        /**
         * Does not return until the ad is dismissed or the caller is cancelled, because
         * withContext waits for both child launches to finish.
         */
        suspend fun showAd(
            webview: StaticWebView,
            activity: Activity,
            options: AdWebViewOptions,
            onAdEvent: (StaticAdEvent) -> Unit,
        ) {
            staticWebView = webview
            staticOptions = options
            withContext(Dispatchers.Main) {
                // Forward events until the ad is dismissed, then release the shared ad state
                launch {
                    try {
                        currentStaticAdEvents
                            .onEach { onAdEvent(it) }
                            .firstOrNull { it.isDismiss() }
                    } finally {
                        staticOptions = null
                        weakActivity?.finish()
                        weakActivity = null

                        staticWebView?.destroy()
                        staticWebView = null
                    }
                }
                // Launched second, so the collector is queued first on the main dispatcher and can
                // subscribe before the activity emits Impression.
                launch {
                    activity.startActivity(Intent(activity, StaticAdActivity::class.java))
                }
            }
        }

        private fun StaticAdEvent.isDismiss() = this == StaticAdEvent.Dismiss
    }

    private val scope = CoroutineScope(Dispatchers.Main)

    private val externalLinkHandler = ExternalLinkHandler(this@StaticAdActivity)

    private var closeButton: CountdownButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideSystemUI(this)
        disableBackPressed(this)
        // Set before the early returns below, so cleanup in showAd can still finish this instance.
        weakActivity = this

        // Without the shared state (for example after cleanup has cleared it), the activity closes
        // at once, and onDestroy still emits Dismiss.
        val webView = staticWebView ?: run {
            Log.i("StaticAdActivity", "can't display ad: WebView is missing")
            finish()
            return
        }

        val options = staticOptions ?: run {
            Log.i("StaticAdActivity", "can't display ad: static options is missing")
            finish()
            return
        }

        webView.clickthroughEvent.onEach {
            onEvent(StaticAdEvent.ClickThrough)
        }.launchIn(scope)

        webView.hasUnrecoverableError.onEach {
            onEvent(StaticAdEvent.Error)
        }.launchIn(scope)

        setContentView(R.layout.xenoss__activity_static_ad)
        attachWebView()
        render(options)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        detachWebView()
        closeButton?.destroy()
        // Dismiss ends the collector in showAd, which triggers the shared cleanup, so closing by
        // any route releases the WebView.
        onEvent(StaticAdEvent.Dismiss)
    }

    private fun attachWebView() {
        val webView = staticWebView ?: return
        val container = findViewById<FrameLayout>(R.id.xenoss__staticContentLayout)

        // A view can have only one parent, and addView throws if the WebView is still attached
        // elsewhere.
        webView.detachFromParent()
        container.removeAllViews()
        container.addView(
            webView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        webView.visibility = View.VISIBLE

        // Emitted once per onCreate that reaches this point.
        onEvent(StaticAdEvent.Impression)
    }

    private fun detachWebView() {
        val container = findViewById<FrameLayout>(R.id.xenoss__staticContentLayout)
        staticWebView?.visibility = View.GONE
        container?.removeAllViews()
    }

    /**
     * The emit runs in its own coroutine, so callers never block while it waits for the collector.
     */
    private fun onEvent(event: StaticAdEvent): Job =
        scope.launch { currentStaticAdEvents.emit(event) }

    private fun render(options: AdWebViewOptions) {
        val layout = findViewById<ConstraintLayout>(R.id.xenoss__staticLayout)
        layout.setBackgroundColor(options.render.backgroundColor)
        closeButton = findViewById<CountdownButtonImpl>(R.id.xenoss__staticCloseButton).apply {
            registerLifeCycle(lifecycle)
            setVisible(true)
            // finish() leads to onDestroy, which emits Dismiss.
            setOnClick { finish() }
            // Converts the configured delay from seconds to milliseconds for the countdown.
            setCountdown(options.closeDelaySeconds.secondToMillis(), CountdownRenderMode.INVISIBLE_ICON)
            options.render.closeButton.let {
                layout.alignChild(this, it)
                render(it)
            }
            startCountdown()
        }

        findViewById<GenericIconButtonImpl>(R.id.xenoss__staticInfoButton).apply {
            // Without a privacy URL the info button stays hidden, and it gets no click handler or
            // layout.
            if (options.privacyUrl != null) {
                options.render.privacyButton.let {
                    setVisible(true)
                    setOnClick { externalLinkHandler.open(options.privacyUrl) }
                    layout.alignChild(this, it)
                    render(it)
                }
            } else {
                setVisible(false)
            }
        }
    }
}
