/*
 * Feeds a list of SearchProductRange items into a RecyclerView. Each row is a QuickSearchBigRow
 * built in code and wrapped in a QuickSearchProductRangeViewHolder, which draws the item at the
 * bound position.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchProductRange

class QuickSearchBigRowAdapter(
    var items: List<SearchProductRange>): RecyclerView.Adapter<QuickSearchProductRangeViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickSearchProductRangeViewHolder {
        val row = QuickSearchBigRow(parent.context)

        // Rows span the full list width and take only the height their content needs.
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        return QuickSearchProductRangeViewHolder(row)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: QuickSearchProductRangeViewHolder, position: Int) {
        holder.bindItem(items[position])
    }
}
