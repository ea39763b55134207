package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import eu.zendalio.daikin.ecare.daikinecare.R

/**
 * A small tile with an icon and a title from XML. A disabled tile is shown dimmed.
 */
class SmallTileComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TileComponent(context, attrs, R.layout.component_small_tile) {

    fun setTitle(text: String?) {
        findViewById<TextView>(R.id.titleTextView).text = text
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        alpha = if (enabled) 1f else 0.5f
    }
}
