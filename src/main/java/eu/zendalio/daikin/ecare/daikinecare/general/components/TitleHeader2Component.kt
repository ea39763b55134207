package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R

/**
 * A section header; its title comes from the XML attribute title or from setTitleText.
 */
class TitleHeader2Component @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.component_title_header_2, this)

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.TitleHeader2Component, 0, 0)
        setTitleText(attributes.getString(R.styleable.TitleHeader2Component_title))
        attributes.recycle()
    }

    fun setTitleText(text: String?) {
        findViewById<TextView>(R.id.titleTextView).text = text
    }
}
