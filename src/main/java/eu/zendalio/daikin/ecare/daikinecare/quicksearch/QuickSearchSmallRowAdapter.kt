/*
 * Feeds SearchArticle items into a RecyclerView. Each row is a ListItemTwoColumnsComponent wrapped
 * in a QuickSearchArticleViewHolder, which binds the article at each position.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemTwoColumnsComponent
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchArticle

class QuickSearchSmallRowAdapter(
    var items: List<SearchArticle>): RecyclerView.Adapter<QuickSearchArticleViewHolder>()
{
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuickSearchArticleViewHolder {
        val row = ListItemTwoColumnsComponent(parent.context)

        // Rows fill the list width and size their height to content.
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)

        return QuickSearchArticleViewHolder(row)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: QuickSearchArticleViewHolder, position: Int) {
        // position is valid only while items still has the size last reported by getItemCount.
        holder.bindItem(items[position])
    }
}
