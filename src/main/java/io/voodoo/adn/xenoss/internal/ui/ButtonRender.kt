/*
 * Describes how the ad screen's buttons look, as plain values that views take in their render
 * calls, plus the interfaces those views offer to controllers. The default size and margins are
 * computed through getDp when the file's top-level values are first initialized.
 */
package io.voodoo.adn.xenoss.internal.ui

/** Sizes and margins in pixels. */
internal data class ViewSize(val width: Int, val height: Int)

internal data class ViewMargins(val start: Int, val top: Int, val end: Int, val bottom: Int)

internal data class ViewIcons(val primary: Int, val secondary: Int? = null)

internal enum class ViewAlignment {
    TOP_START,
    TOP_END,
    BOTTOM_START,
    BOTTOM_END,
}

internal val DEFAULT_COUNTDOWN_BUTTON_SIZE = ViewSize(40.getDp(), 40.getDp())

internal val DEFAULT_BUTTON_MARGINS = ViewMargins(16.getDp(), 16.getDp(), 16.getDp(), 16.getDp())

/**
 * The product is a Long, so large counts don't overflow Int: 5 gives 5000L.
 */
internal fun Int.secondToMillis(): Long = this * 1000L

internal enum class CountdownRenderMode {
    /** The icon is hidden and clicks are ignored until the count-down ends. */
    INVISIBLE_ICON,
}

/**
 * clickSizeRatio sizes the clickable zone inside the button; CountdownButtonImpl.render applies
 * it.
 */
internal open class CountdownButtonRender(
    val mode: CountdownRenderMode,
    val size: ViewSize,
    val textSize: Int,
    val tint: Int,
    val progressTint: Int,
    val alignment: ViewAlignment,
    val margins: ViewMargins,
    val icons: ViewIcons,
    val clickSizeRatio: ViewClickRatio,
)

internal class IconButtonRender(
    val icons: ViewIcons,
    val tint: Int,
    val alignment: ViewAlignment,
    val size: ViewSize,
    val margins: ViewMargins,
)

internal class TextButtonRender(
    val tint: Int,
    val backgroundTint: Int,
    val textSize: Int,
    val alignment: ViewAlignment,
    val size: ViewSize,
    val margins: ViewMargins,
)

/**
 * startCountdown begins the wait. In CountdownButtonImpl, destroy stops the wait and removes its
 * lifecycle observer.
 */
internal interface CountdownButton {
    val viewId: Int

    fun startCountdown()

    fun destroy()
}

internal interface GenericIconButton {
    val viewId: Int

    fun render(render: IconButtonRender)

    fun setOnClick(onClick: () -> Unit)

    fun setVisible(visible: Boolean)

    fun showPrimaryIcon()

    fun showSecondaryIcon()
}

internal interface GenericTextButton {
    val viewId: Int

    fun render(render: TextButtonRender)

    fun setOnClick(onClick: () -> Unit)

    fun setVisible(visible: Boolean)
}
