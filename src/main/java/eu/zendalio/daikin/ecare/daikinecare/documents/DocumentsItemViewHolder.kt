/*
 * Binds one list row by handing its data to the row view, which must be a DocumentItemComponent or
 * the cast throws.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import eu.zendalio.daikin.ecare.daikinecare.documents.components.DocumentItemComponent

class DocumentsItemViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(item: DocumentTableItem) {
        val component = (itemView as DocumentItemComponent)
        component.set(item)
    }
}
