/*
 * Makes its RadioButtonCommon children act as a single-choice group. Each child added gets a click
 * listener; a click on a RadioButtonCommon unselects every RadioButtonCommon child, selects the
 * clicked one and forwards it to onClickListener. selectViewWithId performs the same selection
 * from code but does not notify the listener. The current choice lives only in each child's
 * selected flag; the group stores no index of its own.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components.radiobuttongroup

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import eu.zendalio.daikin.ecare.daikinecare.R

class RadioButtonGroupCommon : LinearLayoutCompat {

    var onClickListener: OnClickRadioButtonCommonListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    /**
     * ViewGroup routes its other addView overloads here, so children inflated from XML are wired
     * too; the listener replaces any click listener the child already had, and it ignores clicks
     * on children that are not RadioButtonCommon.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child != null) {
            child?.setOnClickListener {
                (child as? RadioButtonCommon)?.let {
                    Log.d("RBGC", "radio button has been clicked!")
                    setAllButtonsToUnselectedState()
                    setSelectedButtonToSelectedState(it)
                    initOnClickListener(it)
                }
            }
        }
        super.addView(child, index, params)
    }

    fun setValidationState(isValid: Boolean) {

    }

    private fun init()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setBackgroundColor(context.getColor(R.color.colorWhite))
        }

        setBackground(context.getDrawable(R.drawable.common_control_border))
    }

    /**
     * Clears every button, then selects the first RadioButtonCommon whose id matches and stops;
     * with three buttons and a match on the second, i=0 is skipped and i=1 is selected. An unknown
     * id leaves nothing selected.
     */
    fun selectViewWithId(id: Int) {
        setAllButtonsToUnselectedState()
        val maxIndex = this.childCount - 1
        var i = 0

        // A do-while runs its body at least once, so this check skips the scan entirely when the
        // group has no children.
        if (maxIndex >= 0) {

            do {
                val child = this.getChildAt(i)

                if (child is RadioButtonCommon) {
                    if (child.id == id) {
                        this.setSelectedButtonToSelectedState(child)
                        return
                    }
                }

                i++;

            } while (i <= maxIndex);

        }
    }

    private fun setAllButtonsToUnselectedState()
    {

        val maxIndex = this.childCount - 1
        var i = 0

        if (maxIndex >= 0) {

            do {

                val child = this.getChildAt(i)

                if (child is RadioButtonCommon) {
                    setButtonToUnselectedState(child)
                }

                i++;

            } while (i <= maxIndex);

        }
    }

    private fun setButtonToUnselectedState(containerView: RadioButtonCommon)
    {
        containerView.setSelected(false)
    }

    private fun setSelectedButtonToSelectedState(containerView: RadioButtonCommon)
    {
        containerView.setSelected(true)
    }

    private fun initOnClickListener(selectedButton: View)
    {
        onClickListener?.onClick(selectedButton)
    }
}
