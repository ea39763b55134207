/*
 * Fills one list row from a SearchArticle: the row view is cast to ListItemTwoColumnsComponent,
 * and the article's code and title go into its two columns.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import eu.zendalio.daikin.ecare.daikinecare.general.components.ListItemTwoColumnsComponent
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchArticle

class QuickSearchArticleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindItem(item:SearchArticle) {
        (this.itemView as ListItemTwoColumnsComponent).setContent(item.code, item.title)
    }
}
