/*
 * A labelled radio-style row that every constructor builds by inflating radio_button_common into
 * itself and copying the styleable label into its TextView. Selection is shown only by recolouring
 * that label: the blue colour when selected, the section-header colour otherwise. It holds no
 * group logic; RadioButtonGroupCommon decides which instance is selected.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components.radiobuttongroup

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R

class RadioButtonCommon : ConstraintLayout {
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        View.inflate(context, R.layout.radio_button_common, this)

        // Index 0 is the label; the TypedArray is recycled as soon as it is read, and a missing
        // label leaves the text empty.
        val attrs = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonCommon)
        val labelStr = attrs.getString(0)
        attrs.recycle()

        findViewById<TextView>(R.id.radioButtonCommonLabel).text = labelStr
    }

    /**
     * Calling super keeps View's selected flag and drawable state in step before the label colour
     * is switched.
     */
    public override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            findViewById<TextView>(R.id.radioButtonCommonLabel).setTextColor(ContextCompat.getColor(context, R.color.colorDaikinBlue))
        } else {
            findViewById<TextView>(R.id.radioButtonCommonLabel).setTextColor(ContextCompat.getColor(context, R.color.colorSectionHeader))
        }
    }
}
