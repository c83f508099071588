package io.voodoo.adn.xenoss.internal.ui

import android.graphics.Color
import io.voodoo.adn.R

/**
 * Close-button preset: white, with grey progress and a full-size click zone.
 */
internal class DefaultCloseButton(
    mode: CountdownRenderMode = CountdownRenderMode.INVISIBLE_ICON,
    size: ViewSize = DEFAULT_COUNTDOWN_BUTTON_SIZE,
    textSize: Int = 16,
    tint: Int = Color.WHITE,
    progressTint: Int = 0xFF848484.toInt(),
    alignment: ViewAlignment = ViewAlignment.TOP_END,
    margins: ViewMargins = DEFAULT_BUTTON_MARGINS,
    icon: Int = R.drawable.xenoss__ic_close,
    clickSizeRatio: ViewClickRatio = ViewClickRatio(1.0f)
) : CountdownButtonRender(mode, size, textSize, tint, progressTint, alignment, margins, ViewIcons(icon), clickSizeRatio)
