/*
 * Inflates a fixed list-item layout into itself and does nothing else. It reads no attributes and
 * has no setters, so all of its content comes from that layout.
 */
package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R

class ListItemColoredTextActionComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        val inflater = LayoutInflater.from(context)
        inflater.inflate(R.layout.component_list_item_colored_text_action, this)
    }
}
