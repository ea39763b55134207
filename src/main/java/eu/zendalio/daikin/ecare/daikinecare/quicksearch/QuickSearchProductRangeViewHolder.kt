/*
 * Holds one big row and fills it with a product range's name and image when RecyclerView binds a
 * position.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchProductRange

class QuickSearchProductRangeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(item: SearchProductRange) {
        // The cast throws unless the item view is a QuickSearchBigRow, as QuickSearchBigRowAdapter
        // creates.
        val view = itemView as QuickSearchBigRow
        view.set(
            item.name,
            item.image)
    }
}
