package io.voodoo.adn.xenoss.internal.ui

/**
 * @param value: view ratio in the end layout
 * @param valueAfterClick: view size ratio after click
 */
internal data class ViewClickRatio(val value: Float, val valueAfterClick : Float? = null)
