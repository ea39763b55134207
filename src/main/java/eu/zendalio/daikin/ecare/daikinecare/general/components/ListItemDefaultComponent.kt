package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R

/**
 * A plain list row with an icon and a title from XML; taps are wired by the host.
 */
class ListItemDefaultComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.component_list_item_default, this)

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ListItemDefaultComponent, 0, 0)
        findViewById<TextView>(R.id.titleTextView).text = attributes.getString(R.styleable.ListItemDefaultComponent_title)
        findViewById<ImageView>(R.id.iconImageView).setImageResource(attributes.getResourceId(R.styleable.ListItemDefaultComponent_icon, 0))
        attributes.recycle()
    }
}
