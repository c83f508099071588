/*
 * Hosts the linear ad's views and turns player and button callbacks into controller events. render
 * wires the VideoView listeners, starts playback and sets up the optional skip and learn-more
 * buttons; destroy stops playback, ends the skip count-down and hides the view. registerLifeCycle
 * must be called for lifecycle pauses and resumes to reach both the video and the skip count-down.
 */
package io.voodoo.adn.xenoss.internal.vast.render.linear

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.VideoView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonImpl
import io.voodoo.adn.xenoss.internal.ui.CountdownRenderMode
import io.voodoo.adn.xenoss.internal.ui.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.xenoss.internal.ui.GenericTextButtonImpl
import io.voodoo.adn.xenoss.internal.ui.TextButtonRender
import io.voodoo.adn.xenoss.internal.ui.ViewAlignment
import io.voodoo.adn.xenoss.internal.ui.ViewSize
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.ui.secondToMillis
import io.voodoo.adn.xenoss.internal.vast.render.LinearCreative
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerEvent

internal interface LinearRenderer {
    /** Plays the video and tells Impression, ClickThrough, Complete, Skip and Error. */
    fun render(linear: LinearCreative, options: VastOptions, onEvent: (VastAdControllerEvent) -> Unit)

    fun destroy()
}

/**
 * The video with a skip button, shown when the ad may be skipped and usable after its count-down,
 * and a "Learn more" button when the ad has a click-through. Playback pauses with the lifecycle.
 */
internal class LinearRendererImpl(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), LinearRenderer, LifecycleEventObserver {

    private val videoView: VideoView
    private val skipButton: CountdownButtonImpl
    private val learnMoreButton: GenericTextButtonImpl
    /**
     * True from render until destroy.
     */
    private var playing = false

    init {
        inflate(context, R.layout.xenoss__view_linear, this)
        videoView = findViewById(R.id.xenoss__linearVideo)
        skipButton = findViewById(R.id.xenoss__linearSkipButton)
        learnMoreButton = findViewById(R.id.xenoss__linearLearnMoreButton)
    }

    fun registerLifeCycle(lifecycle: Lifecycle) {
        lifecycle.addObserver(this)
        skipButton.registerLifeCycle(lifecycle)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> videoView.pause()
            // The playing check keeps a resume before render, or after destroy, from starting the
            // VideoView.
            Lifecycle.Event.ON_RESUME -> if (playing) videoView.start()
            else -> {}
        }
    }

    override fun render(linear: LinearCreative, options: VastOptions, onEvent: (VastAdControllerEvent) -> Unit) {
        visibility = VISIBLE
        videoView.setOnPreparedListener { onEvent(VastAdControllerEvent.Impression) }
        videoView.setOnCompletionListener { onEvent(VastAdControllerEvent.Complete) }
        // Returning true marks the error handled, so VideoView shows no error dialog of its own
        // and the player does not go on to report completion as well.
        videoView.setOnErrorListener { _, _, _ ->
            onEvent(VastAdControllerEvent.Error)
            true
        }
        videoView.setVideoPath(linear.mediaFile.path)
        videoView.start()
        playing = true

        // A null skip offset means the ad cannot be skipped, so the button is hidden and left
        // unwired.
        skipButton.setVisible(linear.skipOffsetSeconds != null)
        linear.skipOffsetSeconds?.let { skipOffset ->
            val render = options.render.closeButton
            skipButton.setOnClick { onEvent(VastAdControllerEvent.Skip) }
            // The count-down runs for the skip offset in milliseconds, and clicks are ignored
            // until it ends; with a 2 s offset the tests see a click at 1900 ms ignored and one at
            // 2000 ms skip.
            skipButton.setCountdown(skipOffset.secondToMillis(), CountdownRenderMode.INVISIBLE_ICON)
            // The skip button takes its placement and look from the close-button options.
            alignChild(skipButton, render)
            skipButton.render(render)
            skipButton.startCountdown()
        }

        learnMoreButton.setVisible(linear.clickThrough != null)
        // With no click-through the button stays hidden and unwired, so ClickThrough is never
        // sent.
        if (linear.clickThrough != null) {
            learnMoreButton.setOnClick { onEvent(VastAdControllerEvent.ClickThrough) }
            alignChild(learnMoreButton, LEARN_MORE)
            learnMoreButton.render(LEARN_MORE)
        }
    }

    override fun destroy() {
        playing = false
        videoView.stopPlayback()
        skipButton.destroy()
        visibility = GONE
    }

    private companion object {
        val LEARN_MORE = TextButtonRender(
            tint = Color.WHITE,
            backgroundTint = 0x99000000.toInt(),
            textSize = 14,
            alignment = ViewAlignment.BOTTOM_END,
            size = ViewSize(WRAP_CONTENT, WRAP_CONTENT),
            margins = DEFAULT_BUTTON_MARGINS,
        )
    }
}
