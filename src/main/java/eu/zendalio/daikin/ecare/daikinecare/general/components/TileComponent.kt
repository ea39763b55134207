package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R

/**
 * A tile with an icon, a title and a subtitle, set from the XML attributes icon, title and
 * subtitle. Clicks are wired by the host (android:onClick or a listener).
 */
open class TileComponent(context: Context, attrs: AttributeSet?, layout: Int) : ConstraintLayout(context, attrs) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, R.layout.component_tile)

    init {
        LayoutInflater.from(context).inflate(layout, this)

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.TileComponent, 0, 0)
        findViewById<TextView>(R.id.titleTextView).text = attributes.getString(R.styleable.TileComponent_title)
        // The small tile has no subtitle.
        findViewById<TextView>(R.id.subtitleTextView)?.text = attributes.getString(R.styleable.TileComponent_subtitle)
        findViewById<ImageView>(R.id.iconImageView).setImageResource(attributes.getResourceId(R.styleable.TileComponent_icon, 0))
        attributes.recycle()
    }

    fun setIcon(@DrawableRes icon: Int) {
        findViewById<ImageView>(R.id.iconImageView).setImageResource(icon)
    }

    fun setSubtitle(text: String?) {
        findViewById<TextView>(R.id.subtitleTextView)?.text = text
    }
}
