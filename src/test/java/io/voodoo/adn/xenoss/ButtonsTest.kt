/*
 * Tests the UI helpers: alignChild writes constraints, size and margins into a ConstraintLayout
 * child's params, the icon and text buttons apply their render settings, colour strings parse or
 * give null, and the countdown button ignores clicks until its time runs out, with a lifecycle
 * pause freezing the count.
 */
package io.voodoo.adn.xenoss

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import io.voodoo.adn.R
import io.voodoo.adn.idle
import io.voodoo.adn.xenoss.internal.ui.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ButtonsTest {
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * alignChild sets ConstraintLayout params, so the buttons are placed in a ConstraintLayout.
     */
    private val layout = ConstraintLayout(host).also { host.setContentView(it) }

    private fun <V : View> add(view: V) = view.also {
        // Each child gets a unique id, which ConstraintLayout constraints refer to.
        it.id = View.generateViewId()
        layout.addView(it)
    }

    @Test
    fun iconAndTextButtonsRenderWhereTheyAreAligned() {
        val icon = add(GenericIconButtonImpl(host, null))
        val render = IconButtonRender(ViewIcons(R.drawable.xenoss__ic_close, R.drawable.xenoss__ic_privacy),
            Color.RED, ViewAlignment.BOTTOM_START, ViewSize(10, 20), ViewMargins(1, 2, 3, 4))
        layout.alignChild(icon, render)
        icon.render(render)
        with(icon.layoutParams as ConstraintLayout.LayoutParams) {
            // BOTTOM_START anchors bottom and start to the parent and leaves top and end unset
            // (-1); ViewMargins(1, 2, 3, 4) puts 4 on the bottom, so its fourth value is the
            // bottom margin.
            assertEquals(listOf(PARENT_ID, PARENT_ID, -1, -1, 10, 20, 4), listOf(bottomToBottom, startToStart, topToTop, endToEnd, width, height, bottomMargin))
        }
        val image = icon.findViewById<ImageView>(R.id.xenoss__genericButtonIcon)
        icon.showSecondaryIcon()
        assertEquals(R.drawable.xenoss__ic_privacy, shadowOf(image.drawable).createdFromResId)
        assertEquals(Color.RED, image.imageTintList!!.defaultColor)

        // Given a GradientDrawable background, the render's background colour is read back as that
        // drawable's colour.
        val text = add(GenericTextButtonImpl(host, null)).apply { background = GradientDrawable() }
        text.render(TextButtonRender(Color.RED, Color.BLUE, 12, ViewAlignment.TOP_END, ViewSize(30, 40), ViewMargins(0, 0, 0, 0)))
        assertEquals(Color.RED, text.currentTextColor)
        assertEquals(Color.BLUE, (text.background as GradientDrawable).color!!.defaultColor)

        assertEquals(Color.RED, "#FF0000".color())
        // A string that is not a colour gives null rather than throwing.
        assertNull("red0".color())
        icon.detachFromParent()
        assertNull(icon.parent)
    }

    @Test
    fun countdownPausesWithItsLifecycleAndThenLetsClicksThrough() {
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this)
            override fun getLifecycle() = registry
        }
        // Set to RESUMED before registration, so the later ON_PAUSE is a real state change.
        owner.registry.currentState = Lifecycle.State.RESUMED
        val button = add(CountdownButtonImpl(host, null))
        var clicks = 0
        button.registerLifeCycle(owner.registry)
        button.render(DefaultCloseButton())
        button.setOnClick { clicks++ }
        button.setCountdown(2000, CountdownRenderMode.INVISIBLE_ICON)
        button.startCountdown()
        val icon = button.findViewById<View>(R.id.xenoss__countdownIcon)
        // 1000 ms of the 2000 ms count-down pass, then the pause holds it through 5000 ms of
        // looper time.
        idle(1000)
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        idle(5000)
        button.findViewById<View>(R.id.xenoss__countdownClickZone).performClick()
        // No click counted and the icon still hidden show the count-down did not run during the
        // pause.
        assertEquals(listOf(0, View.INVISIBLE), listOf(clicks, icon.visibility))
        owner.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        // about a second was left
        idle(1100)
        button.findViewById<View>(R.id.xenoss__countdownClickZone).performClick()
        // After the resume the remaining second has run out, so the click goes through and the
        // icon shows.
        assertEquals(listOf(1, View.VISIBLE), listOf(clicks, icon.visibility))
    }
}
