/*
 * Inflates a footer holding one button, configured from sf_enabled (default true) and
 * sf_button_text. Clicks are forwarded to a delegate held through a WeakReference, so the footer
 * does not keep the delegate alive.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import kotlinx.android.synthetic.main.component_sticky_footer.view.*
import java.lang.ref.WeakReference

class StickyFooterComponent  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var delegate: WeakReference<StickyFooterComponentDelegate>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.component_sticky_footer, this)
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.StickyFooterComponent, 0, 0)

        button.isEnabled = typedArray.getBoolean(R.styleable.StickyFooterComponent_sf_enabled, true)
        button.text = typedArray.getString(R.styleable.StickyFooterComponent_sf_button_text)

        button.setOnClickListener {
            // If no delegate is set, or it has already been collected, the click is dropped
            // silently.
            delegate?.get()?.stickyFooterButtonClicked()
        }
    }

    /**
     * The enabled state is mirrored onto the inner button, since that is the view the user
     * presses.
     */
    override fun setEnabled(isEnabled: Boolean) {
        button.isEnabled = isEnabled
        super.setEnabled(isEnabled)
    }

    fun setButtonText(@StringRes text: Int) {
        button.text = resources.getString(text)
    }
}
