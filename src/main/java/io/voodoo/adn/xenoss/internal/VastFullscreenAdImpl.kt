/*
 * Loads a VAST ad from its markup under a timeout and shows it full screen, passing each outcome
 * to the listener. load runs the injected loader in a main-thread coroutine scope and keeps the ad
 * if loading succeeds. show hands that ad to VastActivity with a callback that turns controller
 * events into one-time listener calls. destroy cancels the scope, after which load and show start
 * no work.
 */
package io.voodoo.adn.xenoss.internal

import android.app.Activity
import io.voodoo.adn.xenoss.FullscreenAd
import io.voodoo.adn.xenoss.internal.utils.Result
import io.voodoo.adn.xenoss.internal.vast.VastActivity
import io.voodoo.adn.xenoss.internal.vast.VastAdLoader
import io.voodoo.adn.xenoss.internal.vast.model.VastError
import io.voodoo.adn.xenoss.internal.vast.render.Ad
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration

internal class VastFullscreenAdImpl(
    private val activity: Activity,
    private val adm: String,
    override var listener: VastFullscreenAdListener?,
    private val loadVast: VastAdLoader,
) : FullscreenAd<VastFullscreenAdListener, VastOptions> {

    /**
     * Listener callbacks from load and show therefore run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)
    private var vastAd: Ad? = null

    /**
     * These flags only ever go from true to false, so a reload or a second show does not repeat an
     * event already sent.
     */
    private var needShowEvent= true
    private var needImpressionEvent = true
    private var needCompleteEvent = true
    private var needSkipEvent = true
    private var needDismissEvent = true
    private var needErrorEvent = true


    override fun destroy() {
        scope.cancel()
    }

    override fun load(timeout: Duration) {
        scope.launch {
            // Cleared first so that, while a reload is pending or after it fails, show reports an
            // error instead of reusing the earlier ad.
            vastAd = null
            // withTimeoutOrNull cancels the loader and yields null once the timeout passes, which
            // is reported as a load timeout.
            when (val ad: Result<Ad, VastError>? = withTimeoutOrNull(timeout) { loadVast(adm) }) {
                null -> listener?.onLoadTimeout()
                is Result.Failure -> listener?.onLoadError(ad.value.toString())
                is Result.Success -> {
                    vastAd = ad.value
                    listener?.onLoad()
                }
            }
        }
    }

    override fun show(options: VastOptions) {
        scope.launch {
            val ad = vastAd
            when {
                ad != null -> {
                    // onShow goes out before the activity starts, and only on the first show;
                    // later shows still relaunch the activity.
                    if(needShowEvent) {
                        needShowEvent =false
                        listener?.onShow()
                    }

                    VastActivity.showAd(
                        activity = activity,
                        ad = ad,
                        options = options,
                        onAdEvent = showAdCallback(this@VastFullscreenAdImpl),
                    )
                }

                else -> {
                    // Showing before a successful load is reported as a load error.
                    listener?.onLoadError()
                }
            }
        }
    }

    /** Each ad event reaches the listener once; click-throughs are not told. */
    private fun showAdCallback(ad: VastFullscreenAdImpl): (VastAdControllerEvent) -> Unit = { event ->
        when (event) {
            VastAdControllerEvent.Impression -> if (ad.needImpressionEvent) {
                ad.needImpressionEvent = false
                ad.listener?.onImpression()
            }
            VastAdControllerEvent.Complete -> if (ad.needCompleteEvent) {
                ad.needCompleteEvent = false
                ad.listener?.onComplete()
            }
            VastAdControllerEvent.Skip -> if (ad.needSkipEvent) {
                ad.needSkipEvent = false
                ad.listener?.onSkip()
            }
            VastAdControllerEvent.Dismiss -> if (ad.needDismissEvent) {
                ad.needDismissEvent = false
                ad.listener?.onDismiss()
            }
            VastAdControllerEvent.Error -> if (ad.needErrorEvent) {
                ad.needErrorEvent = false
                ad.listener?.onError()
            }
            VastAdControllerEvent.ClickThrough -> {}
        }
    }
}
