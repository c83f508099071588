/*
 * Shows a VAST ad full screen by passing the ad, options and the caller's orientation to a new
 * VastActivity through companion-object fields, not through the Intent. showAd stores that data,
 * then on the main thread starts a collector that forwards each controller event to the callback
 * until Dismiss arrives, and launches the activity. onCreate reads the stored fields, wires a
 * linear controller and an optional companion controller into a VastAdControllerImpl, and re-emits
 * its events into the shared flow. When the collector ends, for any reason, the stored data is
 * cleared and the activity is finished.
 */
package io.voodoo.adn.xenoss.internal.vast

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.utils.disableBackPressed
import io.voodoo.adn.xenoss.internal.utils.hideSystemUI
import io.voodoo.adn.xenoss.internal.utils.setOrientation
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdController
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerEvent
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionController
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.companion.CompanionRendererImpl
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearController
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearControllerImpl
import io.voodoo.adn.xenoss.internal.vast.render.linear.LinearRendererImpl
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class VastActivity : AppCompatActivity() {

    companion object {
        internal var vastAd: Ad? = null
        internal var vastOptions: VastOptions? = null
        private var vastOrientation : Int? = null
        /**
         * With no replay or buffer, emit suspends until the showAd collector takes each event, and
         * events emitted while no collector is subscribed are dropped.
         */
        private val currentAdEvents = MutableSharedFlow<VastAdControllerEvent>()

        /**
         * A weak reference, so the companion object does not keep a destroyed activity alive.
         */
        private var _weakActivity = WeakReference<Activity>(null)
        private var weakActivity: Activity?
            get() = _weakActivity.get()
            set(value) {
                _weakActivity = WeakReference(value)
            }

        private fun startVastActivity(activity: Activity) {
            activity.startActivity(Intent(activity, VastActivity::class.java))
        }

        /**
         * Does not return until the collector finishes, because withContext waits for the
         * coroutines launched inside it. The caller therefore resumes only after Dismiss or after
         * it is cancelled.
         */
        suspend fun showAd(
            activity: Activity,
            ad: Ad,
            options: VastOptions,
            onAdEvent: (VastAdControllerEvent) -> Unit
        ) {
            vastAd = ad
            vastOptions = options
            // Captures the caller's requested orientation so that onCreate can apply the same one
            // to the ad screen.
            vastOrientation = activity.requestedOrientation
            withContext(Dispatchers.Main) {
                // The collector is launched before the activity start, so it is queued ahead of it
                // on the main dispatcher.
                launch {
                    try {
                        // Forward ad events until the ad is dismissed
                        currentAdEvents
                            .onEach { event -> onAdEvent(event) }
                            .firstOrNull { event -> isDismiss(event) }

                    } finally {
                        // Runs both after Dismiss and when the caller is cancelled. It clears the
                        // shared data and finishes the ad activity if it is still open.
                        vastOptions = null
                        vastAd = null
                        weakActivity?.finish()
                        weakActivity = null
                    }
                }

                launch { startVastActivity(activity) }
            }
        }

        private fun isDismiss(event: VastAdControllerEvent) = event == VastAdControllerEvent.Dismiss
    }

    private var adController: VastAdController? = null
    /**
     * Bound to this activity and cancelled in onDestroy, which stops event forwarding and any
     * show() still running.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    private fun render(options: VastOptions) {
        findViewById<ConstraintLayout>(R.id.xenoss__vastLayout)
            .setBackgroundColor(options.render.backgroundColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the null check, so the finally block in showAd can finish even an
        // activity that is about to close.
        weakActivity = this
        val externalLinkHandler = ExternalLinkHandler(this)
        val options = vastOptions
        val ad = vastAd

        // The fields are null if showAd never ran or its collector already cleared them, for
        // example when the activity is recreated after Dismiss.
        if (options == null || ad == null) {
            Log.d(VastActivity::class.simpleName, "Couldn't create ad controller: missing data in Intent")
            finish()

        } else {
            hideSystemUI(this)
            disableBackPressed(this)
            // vastOrientation is null if showAd has not stored it.
            setOrientation(this, vastOrientation)

            setContentView(R.layout.xenoss__activity_vast)

            val linearRenderer = findViewById<LinearRendererImpl>(R.id.xenoss__linearRenderer)
            linearRenderer.registerLifeCycle(lifecycle)
            val linearController: LinearController = LinearControllerImpl(
                linear = ad.linear,
                renderer = linearRenderer,
                externalLinkHandler = externalLinkHandler,
                options = options,
            )

            // The companion renderer's lifecycle is registered even when the ad has no companion;
            // in that case the controller is null.
            val companionController: CompanionController? =
                findViewById<CompanionRendererImpl>(R.id.xenoss__companionRenderer)
                .run {
                    registerLifeCycle(lifecycle)

                    if (ad.companion != null) {
                        CompanionControllerImpl(
                            companion = ad.companion,
                            renderer = this,
                            externalLinkHandler = externalLinkHandler,
                            options = options,
                        )

                    } else null
                }

            adController = VastAdControllerImpl(
                ad = ad,
                linearController = linearController,
                companionController = companionController,
                options = options,
            )
                .apply {
                    // Each event is handed to the showAd collector before the activity finishes
                    // itself on Dismiss.
                    event.onEach { event ->
                        currentAdEvents.emit(event)

                        if (isDismiss(event))
                            this@VastActivity.finish()
                    }.launchIn(scope)

                    this@VastActivity.render(options)

                    scope.launch { show() }
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The controller is destroyed before the scope is cancelled.
        adController?.destroy()
        scope.cancel()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        // System UI is hidden again every time the window regains focus, not only once in
        // onCreate.
        if (hasFocus) {
            hideSystemUI(this)
        }

    }
}
