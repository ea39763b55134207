/*
 * An edit text whose background drawable follows focus: the focus shape when focused and the valid
 * shape otherwise. setValidStyle and setInvalidStyle also change typeface and text color. A later
 * focus change replaces only the background, so red invalid text keeps its color while the shape
 * returns to valid or focus.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.graphics.Rect
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R

class TextInputComponent  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        // super runs first so the view's own focus handling finishes before the background is
        // swapped.
        super.onFocusChanged(focused, direction, previouslyFocusedRect)

        if (focused) {
            setLayoutForFocus()
        } else {
            setLayoutWithoutFocus()
        }
    }

    fun setLayoutForFocus() {
        setBackgroundResource(R.drawable.sh_text_input_focus)
    }

    fun setLayoutWithoutFocus() {
        setBackgroundResource(R.drawable.sh_text_input_valid)
    }

    fun setValidStyle() {
        setBackgroundResource(R.drawable.sh_text_input_valid)
        setTypeface(Typeface.DEFAULT_BOLD)
        setTextColor(ContextCompat.getColor(context, R.color.blue_600))
    }

    fun setInvalidStyle() {
        setBackgroundResource(R.drawable.sh_text_input_invalid)
        setTypeface(Typeface.DEFAULT)
        setTextColor(ContextCompat.getColor(context, R.color.red_300))
    }

}
