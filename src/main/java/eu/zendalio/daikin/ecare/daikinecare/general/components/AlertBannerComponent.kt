/*
 * Builds an alert banner inside this view: XML attributes give its text and a style number, and
 * the style number picks the background color of the whole banner. The constructor reads both
 * once. updateAlertBanner later replaces them at runtime through the same style-to-color mapping,
 * so both paths show the same colors.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import eu.zendalio.daikin.ecare.daikinecare.R

class AlertBannerComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.component_alert_banner, this)

        // Styleable indices: 0 = alert style, 1 = text
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.AlertBannerComponent, 0, 0)
        val textView = findViewById<TextView>(R.id.textView)
        // getString returns null when the text attribute is absent, and the text view then stays
        // without text.
        textView.setText(attributes.getString(1))

        val alertStyle = attributes.getInt(0, 0)
        setAlertBackgroundColor(alertStyle)
    }

    private fun setAlertBackgroundColor(style: Int) {
        // Finds the enum entry whose value matches. An unknown number such as 7 returns early and
        // keeps the background the banner already had.
        val styleEnum = AlertBannerStyle.values().firstOrNull { it.value == style } ?: return
        when (styleEnum) {
            AlertBannerStyle.GOOD -> {
                setBackgroundColor(ContextCompat.getColor(context, R.color.green_300))
            }
            AlertBannerStyle.WARNING -> {
                setBackgroundColor(ContextCompat.getColor(context, R.color.orange_300))
            }
            AlertBannerStyle.ERROR -> {
                setBackgroundColor(ContextCompat.getColor(context, R.color.red_300))
            }
        }
    }

    /**
     * Takes an AlertBannerStyle value number and a string resource id. With an unmatched style the
     * old color stays, but the text still changes.
     */
    fun updateAlertBanner(alertStyle: Int, stringId: Int) {
        setAlertBackgroundColor(alertStyle)
        val textView = findViewById<TextView>(R.id.textView)
        textView.text = resources.getString(stringId)
    }
}
