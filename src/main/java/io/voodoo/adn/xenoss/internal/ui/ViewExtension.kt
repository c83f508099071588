/*
 * Helpers for placing and sizing child views in a ConstraintLayout, plus small colour, density and
 * detach utilities. Each alignChild overload takes the id, alignment, size and margins from a
 * render object and passes them to one ConstraintSet-based function. resizeChild follows the same
 * pattern with percentage sizes. Each layout helper clones the layout's current constraints, edits
 * only the target id and applies the set back. Any exception is swallowed, so callers always get
 * Unit.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.res.Resources
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP

internal fun ConstraintLayout.alignChild(
    viewId : Int,
    alignment : ViewAlignment,
    size : ViewSize,
    margins : ViewMargins? = null
) = runCatching {

    val constraintSet = ConstraintSet()

    // Cloning first keeps every other child's constraints, which a fresh set applied on its own
    // would drop.
    constraintSet.clone(this)

    // The chosen corner is tied to the parent and the two opposite sides are cleared, so an anchor
    // from an earlier alignment cannot pin the view to both edges. For example, TOP_END drops
    // BOTTOM and START. Any other alignment value leaves the existing anchors as they are.
    when (alignment) {
        ViewAlignment.TOP_START        -> {
            constraintSet.clear    (viewId, BOTTOM)
            constraintSet.clear    (viewId, END)
            constraintSet.connect  (viewId, TOP, PARENT_ID, TOP)
            constraintSet.connect  (viewId, START, PARENT_ID, START)
        }
        ViewAlignment.TOP_END       -> {
            constraintSet.clear    (viewId, BOTTOM)
            constraintSet.clear    (viewId, START)
            constraintSet.connect  (viewId, TOP, PARENT_ID, TOP)
            constraintSet.connect  (viewId, END, PARENT_ID, END)
        }
        ViewAlignment.BOTTOM_START     -> {
            constraintSet.clear    (viewId, TOP)
            constraintSet.clear    (viewId, END)
            constraintSet.connect  (viewId, BOTTOM, PARENT_ID, BOTTOM)
            constraintSet.connect  (viewId, START, PARENT_ID, START)
        }
        ViewAlignment.BOTTOM_END    -> {
            constraintSet.clear    (viewId, TOP)
            constraintSet.clear    (viewId, START)
            constraintSet.connect  (viewId, BOTTOM, PARENT_ID, BOTTOM)
            constraintSet.connect  (viewId, END, PARENT_ID, END)
        }
        else -> {} // do nothing
    }

    constraintSet.constrainHeight(viewId, size.height)
    constraintSet.constrainWidth(viewId, size.width)

    // When margins is null, the margins already present in the cloned set stay in place.
    margins?.let { margins ->
        constraintSet.setMargin(viewId, TOP, margins.top)
        constraintSet.setMargin(viewId, BOTTOM, margins.bottom)
        constraintSet.setMargin(viewId, START, margins.start)
        constraintSet.setMargin(viewId, END, margins.end)
    }

    // The layout does not change until applyTo writes the edited set back to it.
    constraintSet.applyTo(this)

}.getOrElse { Unit }

internal fun ConstraintLayout.alignChild(child : CountdownButton, render : CountdownButtonRender) =
    alignChild(child.viewId, render.alignment, render.size, render.margins)

internal fun ConstraintLayout.alignChild(child : GenericIconButton, render : IconButtonRender) =
    alignChild(child.viewId, render.alignment, render.size, render.margins)

internal fun ConstraintLayout.alignChild(child : GenericTextButton, render : TextButtonRender) =
    alignChild(child.viewId, render.alignment, render.size, render.margins)

/**
 * Extension function to convert a hex string to an int value representing color.
 *
 * @receiver The string to be converted.
 * @return The int value representing the color, or null if conversion fails.
 */
internal fun String.color() =
    try { Color.parseColor(this) } catch (t : Exception) { null }

/**
 * Removes the view only when its parent is a ViewGroup; a view with no parent is left alone.
 */
internal fun View.detachFromParent() = runCatching {

    (parent as? ViewGroup)?.let { viewGroup ->
        viewGroup.removeView(this)
    }

}.getOrElse { Unit }

/**
 * Extension function to convert density-independent pixels (dp) to pixels.
 *
 * @receiver The number of dp to be converted to pixels.
 * @return The equivalent value in pixels.
 */
internal fun Int.getDp() = (this * Resources.getSystem().displayMetrics.density).toInt()

/** resize child from percent */
internal fun ConstraintLayout.resizeChild(child:View, sizeRatio:Float) = runCatching {

    val viewId = child.id

    val constraintSet = ConstraintSet()

    constraintSet.clone(this)

    // sizeRatio is a fraction of the parent, so 0.5 gives half the parent's height and half its
    // width.
    constraintSet.constrainPercentHeight(viewId, sizeRatio)
    constraintSet.constrainPercentWidth(viewId, sizeRatio)

    constraintSet.applyTo(this)

}.getOrElse { Unit }
