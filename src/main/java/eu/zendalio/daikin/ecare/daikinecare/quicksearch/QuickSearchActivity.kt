/*
 * Shows the product ranges of the search content package stored in Realm for the current language.
 * A Realm change listener pushes each update into the list. onCreate first wires the list and the
 * Realm query, then asks QuickSearchContentReader to load a package. After that it runs
 * QuickSearchContentLoader on the main dispatcher, which hides the progress bar once loading
 * finishes and shows the error view if the loader calls back. Tapping a row opens
 * QuickSearchArticleLookupActivity with that range's name and key, the language and the first
 * package's key. onDestroy releases the Realm instance and listener that setupList opened.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.RecyclerItemClickListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchContentPackage
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchProductRange
import io.realm.Realm
import io.realm.RealmResults
import kotlinx.android.synthetic.main.activity_quick_search.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class QuickSearchActivity : BaseActivity() {
    /**
     * The adapter starts empty so the RecyclerView has one before any data arrives, and
     * showLatestData later replaces its items.
     */
    private var adapter = QuickSearchBigRowAdapter(listOf())
    private val contentReader = QuickSearchContentReader()
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var realmInstance: Realm
    private lateinit var language: String
    private lateinit var items: RealmResults<SearchContentPackage>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_search)

        // setupList has to run first because it initialises realmInstance, language and items,
        // which showLatestData and searchArticles read.
        setupList()
        reloadPackages()
        checkForUpdates()
    }

    fun setupList() {
        layoutManager = LinearLayoutManager(this)
        recycler_view.adapter = adapter
        recycler_view.layoutManager = layoutManager

        recycler_view.addOnItemTouchListener(RecyclerItemClickListener(this, recycler_view, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // This ignores taps past the current list size, and the cast expects every adapter
                // item to be a SearchProductRange.
                if (position < adapter.items.size) {
                    val item = adapter.items[position] as SearchProductRange
                    // name is used as a string resource id, and a null name falls back to
                    // R.string.empty_string.
                    searchArticles(getString(item.name
                            ?: R.string.empty_string), item.key)
                }
            }

            override fun onLongItemClick(view: View, position: Int) {
                // do nothing
            }
        }))

        // The instance stays open for the activity's lifetime so that items stays live, and
        // onDestroy closes it.
        realmInstance = Realm.getDefaultInstance()
        language = QuickSearchLanguageProvider().currentLanguage(this)
        items = realmInstance.where(SearchContentPackage::class.java).equalTo("language", language).findAll()
        // The listener re-renders the list whenever the matching packages change in Realm.
        items.addChangeListener { _ -> showLatestData() }
        // The first render happens here directly, because the listener only fires on later
        // changes.
        showLatestData()
    }

    fun showLatestData() {
        // Only the first matching package is used, so when no package or no ranges are stored for
        // the language, the list is emptied.
        adapter.items = (items.firstOrNull()?.productRanges?.toList()?.sortedByDescending { it.name }
                ?: listOf())
        adapter.notifyDataSetChanged()
    }

    fun reloadPackages() {
        contentReader.loadPackage(this)
    }

    fun checkForUpdates() {
        val loader = QuickSearchContentLoader()

        // This runs on the main thread so the views can be changed after load returns, and the
        // progress bar is hidden whether or not the error callback ran.
        GlobalScope.launch(Dispatchers.Main) {
            loader.load(this@QuickSearchActivity, {
                showError()
            })

            progressBar.visibility = View.GONE
        }
    }

    fun searchArticles(productRange: String, key: String) {
        val intent = Intent(this, QuickSearchArticleLookupActivity::class.java)
        intent.putExtra("productRange", productRange)
        intent.putExtra("language", language)
        intent.putExtra("productRangeKey", key)
        // The value is null when no package is stored for the language.
        intent.putExtra("contentPackageKey", items.firstOrNull()?.key)
        startActivity(intent)
        // Passing 0 for both arguments removes the enter and exit animations.
        overridePendingTransition(0, 0)
    }

    fun selectProductRange(view: View) {
        Log.d("zendalio", "Selected item at ${recycler_view.getChildLayoutPosition(view)}")
    }

    fun showError() {
        errorMessage.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        // Listeners are removed before the Realm instance that owns items is closed.
        items.removeAllChangeListeners()
        realmInstance.close()
        super.onDestroy()
    }
}
