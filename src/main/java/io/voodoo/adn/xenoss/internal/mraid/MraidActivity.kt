/*
 * Hosts an MRAID interstitial full screen. showAd stores the interstitial, its options and the
 * caller's requested orientation in companion fields, then starts this activity. onCreate reads
 * them back, sets up full-screen mode and the layout, attaches the ad's view, renders the close
 * and privacy buttons and shows the ad. Because this state is static, only one ad can be pending,
 * and a second showAd call replaces it.
 */
package io.voodoo.adn.xenoss.internal.mraid

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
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
import io.voodoo.adn.xenoss.internal.ui.secondToMillis
import io.voodoo.adn.xenoss.internal.utils.ExternalLinkHandler
import io.voodoo.adn.xenoss.internal.utils.disableBackPressed
import io.voodoo.adn.xenoss.internal.utils.hideSystemUI
import io.voodoo.adn.xenoss.internal.utils.setOrientation
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MraidActivity : AppCompatActivity() {
    // Closing button management
    private var closeButton: CountdownButton? = null
    private val externalLinkHandler = ExternalLinkHandler(this)

    private fun attachContentView(mraid: MraidInterstitial) {
        val content = mraid.view()
        val layout = this.findViewById<FrameLayout>(R.id.xenoss__mraidContentLayout)
        // Clearing first keeps a repeated attach from stacking views in the container.
        layout.removeAllViews()
        layout.addView(content, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
    }

    private fun detachContentView() {
        // The null-safe call lets this run from the early finish in onCreate, before any layout is
        // set.
        this.findViewById<FrameLayout>(R.id.xenoss__mraidContentLayout)?.removeAllViews()
    }

    private fun initViews() {
        mraidAd?.let { attachContentView(it) }
        mraidOptions?.let { render(it) }
    }

    // Render the view widgets
    private fun render(options: AdWebViewOptions) {
        // Render the main layout
        val layout = findViewById<ConstraintLayout>(R.id.xenoss__mraidLayout)
        layout.setBackgroundColor(options.render.backgroundColor)

        // Render the close button
        val closeButton = findViewById<CountdownButtonImpl>(R.id.xenoss__mraidCloseButton).apply {
            registerLifeCycle(this@MraidActivity.lifecycle)
            setVisible(true)
            setOnClick { finish() }
            // The countdown is only configured here; show starts it, so the delay counts from when
            // the ad is displayed.
            setCountdown(
                durationMillis = options.closeDelaySeconds.secondToMillis(),
                mode = CountdownRenderMode.INVISIBLE_ICON,
            )
        }
        layout.alignChild(closeButton, options.render.closeButton)
        closeButton.render(options.render.closeButton)

        // Kept so that show can start the countdown and finish can destroy the button.
        this.closeButton = closeButton

        // Render the privacy button
        findViewById<GenericIconButtonImpl>(R.id.xenoss__mraidInfoButton).apply {
            if (options.privacyUrl != null) {
                val privacyButton = options.render.privacyButton
                setVisible(true)
                setOnClick { externalLinkHandler.open(options.privacyUrl) }
                layout.alignChild(this, privacyButton)
                render(privacyButton)
            } else {
                setVisible(false)
            }
        }
    }

    override fun finish() {
        super.finish()
        // After super.finish, the ad's view is removed from this layout and the button is
        // released. The ad is told of the forced close before it is destroyed; when no ad was
        // stored, the ad calls do nothing.
        detachContentView()
        this.closeButton?.destroy()
        mraidAd?.onForceClose()
        mraidAd?.destroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        weakActivity = this
        // If the activity starts without the state that showAd sets, for example with the
        // companion fields empty, it closes at once.
        if (mraidAd == null || mraidOptions == null) {
            finish()
            return
        }
        hideSystemUI(this)
        disableBackPressed(this)
        // Uses the orientation that the launching activity had requested, captured in showAd.
        setOrientation(this, mraidOrientation)
        setContentView(R.layout.xenoss__activity_mraid)
        // initViews needs the inflated layout. It runs before show so that the close button field
        // is set when the countdown starts.
        initViews()
        show()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI(this)
        }
    }

    fun show() {
        this.closeButton?.startCountdown()
        mraidAd?.show()
        mraidAd?.onViewShown()
    }

    companion object {
        private var mraidAd: MraidInterstitial? = null
        private var mraidOptions: AdWebViewOptions? = null
        private var mraidOrientation: Int? = null

        /**
         * Held weakly so the static field does not keep a finished activity alive.
         */
        private var _weakActivity: WeakReference<Activity> = WeakReference(null)
        private var weakActivity: Activity?
            get() = _weakActivity.get()
            set(value) {
                _weakActivity = WeakReference(value)
            }

        suspend fun showAd(
            activity: Activity,
            mraidInterstitial: MraidInterstitial,
            options: AdWebViewOptions,
        ) {
            // The fields are written before the intent is sent so that onCreate finds them; only
            // startActivity is moved to the main thread.
            mraidAd = mraidInterstitial
            mraidOptions = options
            mraidOrientation = activity.requestedOrientation
            withContext(Dispatchers.Main) {
                activity.startActivity(Intent(activity, MraidActivity::class.java))
            }
        }
    }
}
