/*
 * Shows a section header row that holds only the item's header text. The constructors inflate the
 * header layout into this view, and set writes item.header into headerTitle, with a dash in place
 * of null.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.components

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.documents.DocumentTableItem
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.SemiBoldFontTextView

class DocumentItemHeaderComponent : ConstraintLayout, DocumentItemComponent {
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
        inflate(context, R.layout.component_documents_header_item, this)
    }

    override fun set(item: DocumentTableItem) {
        this.findViewById<SemiBoldFontTextView>(R.id.headerTitle).apply {
            // Unlike the file and row components, this set ignores documentItem, so it fills the
            // view for any item.
            text = item.header ?: "-"
        }
    }
}
