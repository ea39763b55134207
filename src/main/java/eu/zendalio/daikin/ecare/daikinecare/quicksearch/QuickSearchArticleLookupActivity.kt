/*
 * Lists the articles of one product range from the default Realm, filters them as the user types,
 * and opens the chosen one. onCreate reads the range from the intent extras. setupList then wires
 * the RecyclerView, opens Realm and runs the first query. Each search-text change calls
 * updateSearch, which replaces items and moves the change listener to the new results. A tap calls
 * showContent, which fills the package's CSS and script into the article HTML and hands it as JSON
 * to QuickSearchArticleContentActivity. items and realmInstance are shared across these calls and
 * released in onDestroy.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View

import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.RecyclerItemClickListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchContentArticleRangeJson
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchArticle
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchContentAssets

import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

class QuickSearchArticleLookupActivity : BaseActivity() {

    /**
     * Live query results; a new set replaces them on every updateSearch, and position in this list
     * is the row position.
     */
    private lateinit var items: RealmResults<SearchArticle>
    private lateinit var productRange: String
    private lateinit var productRangeKey: String
    private lateinit var contentPackageKey: String
    private lateinit var realmInstance: Realm
    /**
     * Starts empty and only ever receives a copy of items.
     */
    private var adapter: QuickSearchSmallRowAdapter = QuickSearchSmallRowAdapter(emptyList())
    private lateinit var layoutManager: LinearLayoutManager
    private val contentReader: QuickSearchContentReader = QuickSearchContentReader()
    lateinit var language: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_search_article_lookup)
        // Missing extras become empty strings; only productRangeKey takes part in the queries, and
        // productRange only feeds the title.
        this.productRange = intent.extras?.getString("productRange","") ?: ""
        this.productRangeKey = intent.extras?.getString("productRangeKey","") ?: ""
        this.contentPackageKey = intent.extras?.getString("contentPackageKey","") ?: ""
        this.language = intent.extras?.getString("language", "en-GB") ?: "en-GB"
        title = "Quicksearch - ${this.productRange}"
        setupList()
    }

    /**
     * Listeners are removed before the Realm that owns the results is closed.
     */
    override fun onDestroy() {
        items.removeAllChangeListeners()
        realmInstance.close()
        super.onDestroy()
    }

    fun setupList() {
        this.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(
                RecyclerItemClickListener(this, findViewById<RecyclerView>(R.id.recycler_view), object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The adapter shows items in the same order, so a row position indexes the
                        // same article here.
                        val article = items.get(position)
                        this@QuickSearchArticleLookupActivity.showContent(article)
                    }

                    override fun onLongItemClick(view: View?, position: Int) {
                        // do nothing
                    }
                })
        )
        val dividerItemDecoration = DividerItemDecoration(findViewById<RecyclerView>(R.id.recycler_view).context,
                LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(resources.getDrawable(R.drawable.drawable_separator))
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(dividerItemDecoration)
        // Realm has to be open before updateSearch queries it; firsttime=true skips removing
        // listeners, because items is not yet initialized and reading it would throw.
        realmInstance = Realm.getDefaultInstance()
        updateSearch(null, true)
    }

    fun showLatestData() {
        // toList takes a snapshot, so the adapter changes only when this runs again, either from
        // the change listener or from updateSearch.
        adapter.items = this.items.toList()
        adapter.notifyDataSetChanged()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.options_quick_search, menu)
        val item = menu!!.findItem(R.id.search)

        val searchManager = this.getSystemService(Context.SEARCH_SERVICE) as SearchManager

        val searchView = item.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves the submit to SearchView's default handling; filtering
                // already happens on each text change.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                Log.d("zendalio","filter articles on " + newText)
                updateSearch(newText)
                return true
            }
        })
        return true
    }

    /**
     * A null or blank filter such as "  " lists the whole range. "e3" keeps articles whose code or
     * title contains it in any case, such as code "E3" or title "Fire3". Both cases sort by code,
     * then title.
     */
    fun updateSearch(filter: String? = null, firsttime: Boolean = false) {
        if (! firsttime) {
            items.removeAllChangeListeners()
        }

        if (filter == null || filter.isBlank()) {
            items = realmInstance.where(SearchArticle::class.java)
                .equalTo("productRanges.key", this.productRangeKey)
                .sort(arrayOf("code","title"), arrayOf(Sort.ASCENDING, Sort.ASCENDING))
                .findAll()
        } else {
            items = realmInstance.where(SearchArticle::class.java)
                    .equalTo("productRanges.key", this.productRangeKey)
                    .beginGroup()
                        .contains("code", filter, Case.INSENSITIVE)
                        .or()
                        .contains("title", filter, Case.INSENSITIVE)
                    .endGroup()
                    .sort(arrayOf("code","title"), arrayOf(Sort.ASCENDING, Sort.ASCENDING))
                    .findAll()
        }
        // Re-renders the list whenever Realm data behind these results changes.
        items.addChangeListener { articles -> showLatestData() }
        this.showLatestData()
    }

    fun showContent(article:SearchArticle) {
        // Finds the first asset set whose content package has a product range containing this
        // article's key.
        var contentPackageAssets:SearchContentAssets? = realmInstance.where(SearchContentAssets::class.java)
                .equalTo("contentPackage.productRanges.articles.key", article.key)
                .findFirst()
        var modifiedContent = article.content
        // Without assets the {{css}} and {{javascript}} placeholders stay in the HTML unchanged.
        if (contentPackageAssets == null) {
            Log.w("zendalio", "No assets found for this package, HTML/CSS may be broken.")
        } else {
            // For example, "<style>{{css}}</style>" becomes the package CSS wrapped in the style
            // tag; null CSS or script becomes an empty string.
            modifiedContent = modifiedContent?.replace("{{css}}", contentPackageAssets.css ?: "")
            modifiedContent = modifiedContent?.replace("{{javascript}}", contentPackageAssets.javascript ?: "")
        }

        // Serialized with Gson so that QuickSearchArticleContentActivity can rebuild it from the
        // "json" extra.
        var jsonObj = SearchContentArticleRangeJson(article.code, article.title, modifiedContent)

        val gson = Gson()
        val str = gson.toJson(jsonObj)

        var intent = Intent(this, QuickSearchArticleContentActivity::class.java)
        intent.putExtra("json", str)
        startActivity(intent)
        // Zero resources turn off the transition animation.
        overridePendingTransition(0, 0)
    }

}
