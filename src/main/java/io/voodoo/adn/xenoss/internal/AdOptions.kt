package io.voodoo.adn.xenoss.internal

import android.graphics.Color
import io.voodoo.adn.R
import io.voodoo.adn.xenoss.internal.ui.CountdownButtonRender
import io.voodoo.adn.xenoss.internal.ui.DEFAULT_BUTTON_MARGINS
import io.voodoo.adn.xenoss.internal.ui.DEFAULT_COUNTDOWN_BUTTON_SIZE
import io.voodoo.adn.xenoss.internal.ui.DefaultCloseButton
import io.voodoo.adn.xenoss.internal.ui.IconButtonRender
import io.voodoo.adn.xenoss.internal.ui.ViewAlignment
import io.voodoo.adn.xenoss.internal.ui.ViewIcons

/** How a full-screen ad screen looks: its background, close button and privacy button. */
class AdRender(val backgroundColor: Int = Color.BLACK) {
    internal val closeButton: CountdownButtonRender = DefaultCloseButton()
    internal val privacyButton = IconButtonRender(
        icons = ViewIcons(R.drawable.xenoss__ic_privacy),
        tint = 0xFF8AB4F8.toInt(),
        alignment = ViewAlignment.TOP_START,
        size = DEFAULT_COUNTDOWN_BUTTON_SIZE,
        margins = DEFAULT_BUTTON_MARGINS,
    )
}

/** A VAST ad's screen; the companion's close button waits [closeDelaySeconds]. */
class VastOptions(
    val render: AdRender = AdRender(),
    val closeDelaySeconds: Int = 5,
)

/** An MRAID or static ad's screen: its close button waits [closeDelaySeconds]; the privacy
 * button shows only with a [privacyUrl]. */
class AdWebViewOptions(
    val render: AdRender = AdRender(),
    val closeDelaySeconds: Int = 5,
    val privacyUrl: String? = null,
)
