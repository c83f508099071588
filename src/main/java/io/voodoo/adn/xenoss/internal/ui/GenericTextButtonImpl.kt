/*
 * Text view that takes its text colour, text size and a stroked background from a
 * TextButtonRender.
 */
package io.voodoo.adn.xenoss.internal.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

internal class GenericTextButtonImpl(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), GenericTextButton {

    override val viewId: Int
        get() = id

    /**
     * Any failure, such as a background that is not a GradientDrawable, is caught and discarded,
     * so render always returns Unit.
     */
    override fun render(render: TextButtonRender) = runCatching {

        setTextColor(render.tint)
        textSize = render.textSize.toFloat()

        (background as GradientDrawable).apply {

            // Gives this view its own copy of the drawable state, so the stroke and colour do not
            // leak to other views sharing it.
            mutate()
            setStroke(1.getDp(), render.tint)
            setColor(render.backgroundTint)
        }

    }.let { }

    override fun setOnClick(onClick: () -> Unit) = setOnClickListener {
        onClick()
    }

    override fun setVisible(visible: Boolean) {
        this.visibility = when(visible) {
            true -> VISIBLE
            false -> GONE
        }
    }
}
