/*
 * Feeds a RecyclerView with a flat list of document table entries, showing a header view or a row
 * view for each. getItemViewType picks the type from the entry, and onCreateViewHolder builds the
 * matching view. onBindViewHolder then passes the entry to the holder.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import eu.zendalio.daikin.ecare.daikinecare.documents.components.DocumentItemHeaderComponent
import eu.zendalio.daikin.ecare.daikinecare.documents.components.DocumentItemRowComponent

import java.security.InvalidParameterException

/**
 * items is read on every call, so after a new list is assigned the RecyclerView must be notified
 * of the change.
 */
class DocumentsRowAdapter(var items: List<DocumentTableItem>) :
    RecyclerView.Adapter<DocumentsItemViewHolder>() {

    val VIEW_TYPE_ROW = 1
    val VIEW_TYPE_HEADER = 2
    val VIEW_TYPE_FILE = 3

    /**
     * Rows and files share the same row component; only their view type differs. Any other type
     * throws.
     */
    fun createViewFor(context: Context, type: Int): View {
        if (type == VIEW_TYPE_ROW) {
            return DocumentItemRowComponent(context)
        }

        if (type == VIEW_TYPE_FILE) {
            return DocumentItemRowComponent(context)
        }

        if (type == VIEW_TYPE_HEADER) {
            return DocumentItemHeaderComponent(context)
        }

        throw InvalidParameterException("The view type $type is not known to the DocumentsRowAdapter.")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentsItemViewHolder {
        val ctx = parent.context
        val view = createViewFor(ctx, viewType)

        // Each item spans the list's width and sizes its height to its content.
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT
        )

        return DocumentsItemViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // A header takes precedence over a document item. An entry with neither, or with a folder
        // item, counts as a plain row.
        if (item.header != null) {
            return VIEW_TYPE_HEADER
        }

        if (item.documentItem?.isDocument == true) {
            return VIEW_TYPE_FILE
        }

        return VIEW_TYPE_ROW
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: DocumentsItemViewHolder, position: Int) {
        val item = items[position]
        holder.bindItem(item)
    }
}
