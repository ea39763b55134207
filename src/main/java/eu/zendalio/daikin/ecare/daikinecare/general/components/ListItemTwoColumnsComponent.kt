package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R

/**
 * A list row with two text columns, e.g. a code and its title.
 */
class ListItemTwoColumnsComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {
    init {
        LayoutInflater.from(context).inflate(R.layout.component_list_item_two_columns, this)
    }

    fun setContent(column1: String?, column2: String?) {
        findViewById<TextView>(R.id.column1Text).text = column1
        findViewById<TextView>(R.id.column2Text).text = column2
    }
}
