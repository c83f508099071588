package io.voodoo.adn.xenoss.internal.ui

import io.voodoo.adn.R

/**
 * Close-button preset: a tint of -1 is opaque white (0xFFFFFFFF), with grey progress and a
 * full-size click zone.
 */
internal class DefaultCloseButton(
    mode: CountdownRenderMode = CountdownRenderMode.INVISIBLE_ICON,
    size: ViewSize = DEFAULT_COUNTDOWN_BUTTON_SIZE,
    textSize: Int = 16,
    tint: Int = -1,
    progressTint: Int = 0xFF848484.toInt(),
    alignment: ViewAlignment = ViewAlignment.TOP_END,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon: Int = R.drawable.xenoss__ic_close,
    clickSizeRatio: ViewClickRatio = ViewClickRatio(1.0f)
) : CountdownButtonRender(mode, size, textSize, tint, progressTint, alignment, margins, ViewIcons(icon), clickSizeRatio)
