/*
 * Draws a VAST companion. The cached image is decoded from its file, a tap on it is reported when
 * there is a click-through, and a countdown close button reports Dismiss once it can be used.
 * render makes the view visible and destroy hides it again. The close button's countdown follows a
 * lifecycle only after registerLifeCycle has been called.
 */
package io.voodoo.adn.xenoss.internal.vast.render.companion

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.VastOptions
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonImpl
import io.voodoo.adn.xenoss.internal.ui.CountdownRenderMode
import io.voodoo.adn.xenoss.internal.ui.alignChild
import io.voodoo.adn.xenoss.internal.ui.secondToMillis
import io.voodoo.adn.xenoss.internal.vast.render.CompanionCreative
import io.voodoo.adn.xenoss.internal.vast.render.ad.VastAdControllerEvent

internal interface CompanionRenderer {
    /** Shows the image; a tap tells ClickThrough, the close button Dismiss. */
    fun render(companion: CompanionCreative, options: VastOptions, onEvent: (VastAdControllerEvent) -> Unit)

    fun destroy()
}

/** The companion image with a close button that is usable after its count-down. */
internal class CompanionRendererImpl(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), CompanionRenderer {

    private val imageView: ImageView
    private val closeButton: CountdownButtonImpl

    init {
        inflate(context, R.layout.xenoss__view_companion, this)
        imageView = findViewById(R.id.xenoss__companionImage)
        closeButton = findViewById(R.id.xenoss__companionCloseButton)
    }

    /**
     * Without this call, the close countdown keeps running while the screen is paused.
     */
    fun registerLifeCycle(lifecycle: Lifecycle) = closeButton.registerLifeCycle(lifecycle)

    override fun render(companion: CompanionCreative, options: VastOptions, onEvent: (VastAdControllerEvent) -> Unit) {
        visibility = VISIBLE
        // Decoding runs on the calling thread. A file that can't be decoded gives null, which
        // leaves the image empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(companion.image.path))
        // Without a click-through, the image takes no taps.
        if (companion.clickThrough != null) imageView.setOnClickListener { onEvent(VastAdControllerEvent.ClickThrough) }

        val render = options.render.closeButton
        closeButton.setVisible(true)
        closeButton.setOnClick { onEvent(VastAdControllerEvent.Dismiss) }
        // The delay comes from the options: the default of 5 seconds becomes 5000 ms.
        closeButton.setCountdown(options.closeDelaySeconds.secondToMillis(), CountdownRenderMode.INVISIBLE_ICON)
        alignChild(closeButton, render)
        closeButton.render(render)
        // On the first render, setCountdown alone doesn't start the wait, because started is still
        // false; this call sets it and starts the countdown.
        closeButton.startCountdown()
    }

    override fun destroy() {
        closeButton.destroy()
        visibility = GONE
    }
}
