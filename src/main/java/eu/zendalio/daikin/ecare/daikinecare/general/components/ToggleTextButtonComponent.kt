/*
 * A toggle-like button whose child views are looked up after its layout is inflated. setSelected
 * and setDefault each update the selected flag, background shape, typeface and text color
 * together, and both notify the delegate. tb_isDefault picks the starting state: true starts
 * selected, while false or absent starts default.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R
import java.lang.ref.WeakReference

class ToggleTextButtonComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null ) : ConstraintLayout(context, attrs) {

    /**
     * Weakly held, so the component does not keep the listener alive. It is still null while init
     * runs, so the initial state change notifies no one.
     */
    var delegate: WeakReference<ToggleTextButtonComponentDelegate>? = null

    private lateinit var backgroundView: View
    private lateinit var textView: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.component_toggle_text_button, this)

        backgroundView = findViewById(R.id.backgroundView)
        textView = findViewById(R.id.textView)

        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ToggleTextButtonComponent, 0, 0)
        if (typedArray.getBoolean(R.styleable.ToggleTextButtonComponent_tb_isDefault, false)) {
            setSelected()
        } else {
            setDefault()
        }
        textView.text = typedArray.getString(R.styleable.ToggleTextButtonComponent_tb_text)
    }

    fun setSelected() {
        // Calls the platform View.setSelected(Boolean) overload, not this method, so there is no
        // recursion.
        setSelected(true)
        backgroundView.setBackgroundResource(R.drawable.sh_toggle_text_button_selected)
        textView.setTypeface(Typeface.DEFAULT_BOLD)
        textView.setTextColor(ContextCompat.getColor(context, R.color.blue_600))
        delegate?.get()?.didSelectButton()
    }

    fun setDefault() {
        setSelected(false)
        backgroundView.setBackgroundResource(R.drawable.sh_toggle_text_button_default)
        textView.setTypeface(Typeface.DEFAULT)
        textView.setTextColor(ContextCompat.getColor(context, R.color.grey_800))
        // The listener gets the same call for both states and can tell them apart only by checking
        // isSelected.
        delegate?.get()?.didSelectButton()
    }

    fun setText(text: String?) {
        textView.text = text
    }
}
