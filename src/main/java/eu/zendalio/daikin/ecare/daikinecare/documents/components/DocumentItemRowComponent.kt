/*
 * Shows one document-tree entry as a row with a folder or file icon, the name, and, for folders
 * only, a count of all files beneath it. The constructors inflate the row layout into this view.
 * set chooses a branch by isDocument, and each branch sets both the icon and the accessory text.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.components

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.documents.DocumentTableItem
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.LightFontTextView
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.RegularFontTextView

class DocumentItemRowComponent : ConstraintLayout, DocumentItemComponent {
    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.component_documents_row_item, this)
    }

    override fun set(item: DocumentTableItem) {
        // With no documentItem nothing is changed, and later lines can use documentItem as
        // non-null.
        item.documentItem ?: return

        if(!item.documentItem.isDocument) {
            this.findViewById<ImageView>(R.id.icon).apply {
                setImageDrawable(context.getDrawable(R.drawable.ic_folder))
            }
            this.findViewById<LightFontTextView>(R.id.accessoryText).apply {
                visibility = View.VISIBLE
                // countSubfiles walks every nested folder. A folder holding two files and a
                // subfolder with three files formats the string with 5.
                text = String.format(context.getString(R.string.documents_count), item.documentItem.countSubfiles() )
            }
        } else  {
            this.findViewById<ImageView>(R.id.icon).apply {
                setImageDrawable(context.getDrawable(R.drawable.ic_file))
            }
            this.findViewById<LightFontTextView>(R.id.accessoryText).apply {
                // Files clear and hide the accessory text, so a view reused from a folder row
                // shows no stale count.
                text = ""
                visibility = View.GONE
            }
        }

        this.findViewById<RegularFontTextView>(R.id.title).apply {
            text = item.documentItem.name ?: "no name"
        }
    }
}
