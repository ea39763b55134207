/*
 * A button whose background drawable is tinted by color. At construction the pb_type attribute
 * picks the enabled tint, and later enabling or disabling switches between that tint and grey.
 * buttonBackgroundColor keeps the chosen color resource id so setEnabled can restore it.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R

class PrimaryButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet,
    defStyleAttr: Int = 0
) : AppCompatButton(context, attrs, defStyleAttr) {

    /**
     * Both fields hold color resource ids, not color values, and are resolved through
     * ContextCompat.getColor when applied.
     */
    var buttonBackgroundColor: Int = R.color.blue_600
    var disabledButtonBackgroundColor: Int = R.color.grey_300

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.PrimaryButton, 0, 0)

        if (isEnabled) {
            // For example, pb_type 2 gives teal_500, while an absent attribute reads as 0 and
            // gives blue_600. Any value outside 0 to 3 keeps the current default.
            buttonBackgroundColor = when (typedArray.getInt(R.styleable.PrimaryButton_pb_type, 0)) {
                0 -> R.color.blue_600
                1 -> R.color.red_500
                2 -> R.color.teal_500
                3 -> R.color.orange_500
                else -> buttonBackgroundColor
            }
            setBackgroundDrawable(buttonBackgroundColor)
        } else {
            setBackgroundDrawable(disabledButtonBackgroundColor)
        }
    }

    override fun setEnabled(isEnabled: Boolean) {
        if (!isEnabled) {
            // Disabling always tints grey_300. Enabling restores the stored color unless it is 0,
            // and the tint is applied before super.setEnabled runs.
            setBackgroundDrawable(R.color.grey_300)
        } else if (buttonBackgroundColor != 0) {
            setBackgroundDrawable(buttonBackgroundColor)
        }
        super.setEnabled(isEnabled)
    }

    fun setBackgroundDrawable(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               background.colorFilter = BlendModeColorFilter(ContextCompat.getColor(context, color), BlendMode.SRC_ATOP)
        } else {
            background.setColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_ATOP)
        }
    }
}
