/*
 * A two-button segmented toggle: construction inflates a layout holding a left and a right
 * ToggleTextButtonComponent, labels them from the ToggleTextComponent styleable, rounds only their
 * outer corners so the pair reads as one control, and wires clicks. A tap marks the tapped button
 * selected and the other default, then tells the weakly held ToggleTextComponentDelegate which
 * side was chosen. The component is also each button's delegate, so the rounding is reapplied
 * whenever a button calls didSelectButton.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import java.lang.ref.WeakReference

class ToggleTextComponent(context: Context, attrs: AttributeSet? = null): ConstraintLayout(context, attrs),
    ToggleTextButtonComponentDelegate {

    /**
     * Held weakly so this view does not keep its listener from being collected; once the referent
     * is gone, callbacks are silently skipped.
     */
    var delegate: WeakReference<ToggleTextComponentDelegate>? = null

    init
    {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.component_toggle_text, this)

        // Index 0 holds the left label and index 1 the right label; an absent attribute yields
        // null.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ToggleTextComponent, 0, 0)

        this.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setText(attributes.getString(0))
        this.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setText(attributes.getString(1))

        // Must follow the inflate, because it looks up each button's backgroundView.
        setCornerRadii()

        this.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).delegate = WeakReference(this)
        this.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).delegate = WeakReference(this)

        this.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setOnClickListener {
            handleLeftButtonClick()
        }

        this.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setOnClickListener {
            handleRightButtonClick()
        }

    }

    constructor(context: Context) : this(context, null) {

    }

    fun isLeftButtonSelected(): Boolean {
        return this.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).isSelected
    }

    private fun handleLeftButtonClick() {
        this.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setSelected()
        this.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setDefault()

        delegate?.get()?.leftToggleSelected()
    }

    private fun handleRightButtonClick() {
        this.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).setSelected()
        this.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).setDefault()

        delegate?.get()?.rightToggleSelected()
    }

    private fun setCornerRadii() {
        // mutate() gives this button its own drawable state, so changing radii does not alter
        // other views sharing the same background resource.
        val leftButtonBg = (this.findViewById<ToggleTextButtonComponent>(R.id.leftToggleTextButton).findViewById<View>(R.id.backgroundView)?.background?.mutate() as GradientDrawable)

        // Radii are x,y pairs in pixels for top-left, top-right, bottom-right and bottom-left, so
        // only the left edge is rounded at 3; the right button mirrors this.
        leftButtonBg.cornerRadii = floatArrayOf(3F, 3F, 0F, 0F, 0F, 0F, 3F, 3F)

        val rightButtonBg = (this.findViewById<ToggleTextButtonComponent>(R.id.rightToggleTextButton).findViewById<View>(R.id.backgroundView)?.background?.mutate() as GradientDrawable)

        rightButtonBg.cornerRadii = floatArrayOf(0F, 0F, 3F, 3F, 3F, 3F, 0F, 0F)
    }

    override fun didSelectButton() {
        setCornerRadii()
    }
}
