package eu.zendalio.daikin.ecare.daikinecare.general.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.IPartDetailContentItem
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.PartDetailContent
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.ShoppingCartInputListener

/**
 * A row with a label and its value, from the XML attributes labelText and valueText (styleable
 * indices 0 and 1) or from part detail content (text columns 1 and 2).
 */
class ListItemLabelValueComponent @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs), IPartDetailContentItem {

    init {
        LayoutInflater.from(context).inflate(R.layout.component_list_item_label_value, this)

        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.ListItemLabelValueComponent, 0, 0)
        setContent(attributes.getString(R.styleable.ListItemLabelValueComponent_labelText),
            attributes.getString(R.styleable.ListItemLabelValueComponent_valueText))
        attributes.recycle()
    }

    fun setContent(label: String?, value: String?): ListItemLabelValueComponent {
        findViewById<TextView>(R.id.labelTextView).text = label
        findViewById<TextView>(R.id.valueTextView).text = value
        return this
    }

    override fun setContent(content: PartDetailContent) {
        setContent(content.textColumn1, content.textColumn2)
    }

    // The row has nothing to add to a cart.
    override fun setShoppingCartListener(listener: ShoppingCartInputListener?) {
    }
}
