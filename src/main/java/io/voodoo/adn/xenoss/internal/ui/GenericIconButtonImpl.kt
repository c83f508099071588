/*
 * Inflates a layout holding an icon image and a separate click zone, and drives both through the
 * GenericIconButton calls. render stores the icon set and tint. After that, showPrimaryIcon and
 * showSecondaryIcon swap the image from the stored set. Before render runs, icons is null, so both
 * do nothing. Clicks are attached to the click zone, not to the whole layout.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import io.voodoo.adn.R

internal class GenericIconButtonImpl(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs), GenericIconButton {

    /**
     * Set only by render and kept so the shown icon can be swapped later without another render
     * call.
     */
    private var icons: ViewIcons? = null
    private val clickableZone : View
    private val iconView : ImageView

    init {
        inflate(context, R.layout.xenoss__view_icon_button, this)
        iconView = findViewById(R.id.xenoss__genericButtonIcon)
        clickableZone = findViewById(R.id.xenoss__genericButtonClickZone)
    }

    override val viewId: Int
        get() = id

    override fun render(render: IconButtonRender) = runCatching {

        icons = render.icons
        showPrimaryIcon()
        iconView.imageTintList = ColorStateList.valueOf(render.tint)

    }.let { }

    override fun setOnClick(onClick: () -> Unit) = clickableZone.setOnClickListener {
        onClick()
    }

    override fun setVisible(visible: Boolean) {
        this.visibility = when(visible) {
            true -> VISIBLE
            false -> GONE
        }
    }

    override fun showPrimaryIcon() {
        icons?.primary?.let { iconView.setImageResource(it) }
    }

    override fun showSecondaryIcon(){
        icons?.secondary?.let { iconView.setImageResource(it) }
    }
}
