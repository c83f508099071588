/*
 * Immutable pair of floating-point x and y values.
 */
package io.voodoo.adn.xenoss.internal.ui

internal data class XYCoordinate(val x : Float, val y : Float)
