/*
 * Shows a countdown button. While time is left it shows the seconds, rounded up, and a filling
 * progress bar; after that it shows its icon and lets clicks through. A main-thread Handler posts
 * a tick at most every 100 ms, and each tick measures against SystemClock.uptimeMillis, so the
 * shown time stays right even when ticks run late. The countdown runs only after setCountdown has
 * given it a duration and startCountdown has been called, and only while the observed lifecycle is
 * not paused. A pause keeps the remaining time, and a resume sets a fresh end time from it.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.Context
import android.content.res.ColorStateList
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.voodoo.adn.R

/**
 * A button that counts down before it can be used: seconds left and a progress bar while counting,
 * then its icon. The count-down pauses with the lifecycle given to registerLifeCycle.
 */
internal class CountdownButtonImpl(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), CountdownButton, LifecycleEventObserver {

    private val progressView: ProgressBar
    private val countdownView: TextView
    private val iconView: ImageView
    private val clickableZone: View
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so that destroy can remove this observer from the lifecycle it was registered on.
     */
    private var observedLifecycle: Lifecycle? = null
    private var durationMillis = 0L
    private var remainingMillis = 0L
    /**
     * Valid only while ticking; when the countdown is stopped, remainingMillis holds the time
     * left.
     */
    private var endUptimeMillis = 0L
    /**
     * started is set by startCountdown, paused follows ON_PAUSE and ON_RESUME, and ticking means a
     * tick is posted; resumeCountdown checks all three.
     */
    private var started = false
    private var paused = false
    private var ticking = false

    private val tick = object : Runnable {
        override fun run() {
            // Recomputed from the end time on each tick rather than by subtracting 100 ms, so late
            // ticks don't make the count drift.
            remainingMillis = (endUptimeMillis - SystemClock.uptimeMillis()).coerceAtLeast(0)
            showRemaining()
            ticking = remainingMillis > 0
            // The last delay is shortened so that the final tick lands at the end: with 40 ms left
            // it waits 40 ms, not 100.
            if (ticking) handler.postDelayed(this, minOf(TICK_MILLIS, remainingMillis))
        }
    }

    init {
        inflate(context, R.layout.xenoss__view_countdown_button, this)
        progressView = findViewById(R.id.xenoss__countdownProgress)
        countdownView = findViewById(R.id.xenoss__countdownText)
        iconView = findViewById(R.id.xenoss__countdownIcon)
        clickableZone = findViewById(R.id.xenoss__countdownClickZone)
        // Before any countdown is set, remainingMillis is 0, so the icon shows at once.
        showRemaining()
    }

    override val viewId: Int
        get() = id

    fun registerLifeCycle(lifecycle: Lifecycle) {
        observedLifecycle = lifecycle
        lifecycle.addObserver(this)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                paused = true
                stopTicking()
            }
            Lifecycle.Event.ON_RESUME -> {
                paused = false
                resumeCountdown()
            }
            // ON_DESTROY stops the ticks and unregisters this observer, so no further ticks are
            // posted after the screen is gone.
            Lifecycle.Event.ON_DESTROY -> destroy()
            else -> {}
        }
    }

    fun render(render: CountdownButtonRender) {
        iconView.setImageResource(render.icons.primary)
        iconView.imageTintList = ColorStateList.valueOf(render.tint)
        countdownView.setTextColor(render.tint)
        countdownView.textSize = render.textSize.toFloat()
        progressView.progressTintList = ColorStateList.valueOf(render.progressTint)
        resizeChild(clickableZone, render.clickSizeRatio.value)
    }

    fun setOnClick(onClick: () -> Unit) = clickableZone.setOnClickListener {
        // Clicks during the countdown are dropped. remainingMillis reaches 0 only through a tick,
        // stopTicking or a zero duration.
        if (remainingMillis == 0L) onClick()
    }

    fun setVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    fun setCountdown(durationMillis: Long, mode: CountdownRenderMode) {
        // Any running countdown is stopped first, so the new duration replaces it instead of
        // racing the old tick.
        stopTicking()
        this.durationMillis = durationMillis
        remainingMillis = durationMillis
        // The bar counts elapsed milliseconds up to the duration.
        progressView.max = durationMillis.toInt()
        showRemaining()
        resumeCountdown()
    }

    override fun startCountdown() {
        started = true
        resumeCountdown()
    }

    override fun destroy() {
        stopTicking()
        observedLifecycle?.removeObserver(this)
    }

    private fun resumeCountdown() {
        // Guards against a second posted tick, and against starting before startCountdown, while
        // paused or with no time left.
        if (started && !paused && !ticking && remainingMillis > 0) {
            ticking = true
            endUptimeMillis = SystemClock.uptimeMillis() + remainingMillis
            handler.postDelayed(tick, minOf(TICK_MILLIS, remainingMillis))
        }
    }

    // The time left is kept, so that a resumed count-down goes on from there.
    private fun stopTicking() {
        // Only a running countdown updates remainingMillis, because endUptimeMillis is stale when
        // nothing is ticking.
        if (ticking) remainingMillis = (endUptimeMillis - SystemClock.uptimeMillis()).coerceAtLeast(0)
        handler.removeCallbacks(tick)
        ticking = false
    }

    // INVISIBLE_ICON, the only mode: the icon shows once the count-down is over.
    private fun showRemaining() {
        val counting = remainingMillis > 0
        // Rounds up, so 4001 ms shows 5 and 1 ms shows 1. At 0 ms the text is hidden.
        countdownView.text = ((remainingMillis + 999) / 1000).toString()
        countdownView.visibility = if (counting) VISIBLE else INVISIBLE
        progressView.visibility = if (counting) VISIBLE else INVISIBLE
        // Shows elapsed time: a 5000 ms duration with 2000 ms left gives a progress of 3000 out of
        // 5000.
        progressView.progress = (durationMillis - remainingMillis).toInt()
        iconView.visibility = if (counting) INVISIBLE else VISIBLE
    }

    private companion object {
        const val TICK_MILLIS = 100L
    }
}
