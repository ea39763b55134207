/*
 * Shows one document-tree entry as an icon, a name and a last-modified date. Each constructor
 * inflates the same layout into this view, and set then fills its icon, title and subtitle from
 * the item's documentItem.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.components

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.documents.DocumentTableItem
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.LightFontTextView
import eu.zendalio.daikin.ecare.daikinecare.general.customfontcontrols.RegularFontTextView
import java.text.SimpleDateFormat
import java.util.Date

class DocumentItemFileComponent : ConstraintLayout, DocumentItemComponent {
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
        inflate(context, R.layout.component_documents_file_item, this)
    }

    private fun lastModifiedDate(date: Date?) : String {
        if (date == null)
            return "-"
        // Writes the day, the abbreviated month name and a four-digit year in the device's default
        // locale. A new formatter is built on each call, and a missing date shows a dash.
        return SimpleDateFormat("dd MMM yyyy").format(date)
    }

    override fun set(item: DocumentTableItem) {
        // Returns before touching the view when the item has no documentItem, so the earlier icon
        // and texts stay. The later lines can then treat documentItem as non-null.
        item.documentItem ?: return

        // The file icon is always set first and then swapped for folders, so a reused view never
        // keeps an old folder icon.
        this.findViewById<ImageView>(R.id.icon).apply {
            setImageDrawable(context.getDrawable(R.drawable.ic_file))
        }

        if(!item.documentItem.isDocument){
            this.findViewById<ImageView>(R.id.icon).apply {
                setImageDrawable(context.getDrawable(R.drawable.ic_folder))
            }
        }

        this.findViewById<RegularFontTextView>(R.id.title).apply {
            text = item.documentItem.name ?: "no name"
        }
        this.findViewById<LightFontTextView>(R.id.subtitle).apply {
            text = lastModifiedDate(item.documentItem.date_modified)
        }
    }
}
