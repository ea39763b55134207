/*
 * Shows one level of a document tree as a list. The top level is filled through the loader's
 * manifest observable after a download, and a lower level comes from a folder passed as JSON in
 * the launching intent. Both paths set sourceItems and end in onManifestUpdated, which fills the
 * adapter with either the plain entries or search results flattened into header and file rows.
 * Tapping a folder starts another instance of this activity with that folder and the manifest as
 * extras, and tapping a document asks the loader to open its file.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifest
import eu.zendalio.daikin.ecare.daikinecare.documents.models.DocumentsManifestItem
import eu.zendalio.daikin.ecare.daikinecare.general.RecyclerItemClickListener
import eu.zendalio.daikin.ecare.daikinecare.general.activities.BaseActivity
import eu.zendalio.daikin.ecare.daikinecare.general.components.TitleHeader2Component
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Activity to show the documents according to the loaded manifest.
 */

class DocumentsLookupActivity : BaseActivity() {

    companion object {
        /**
         * Both extras hold Gson JSON strings, read back by getItemIfProvided and
         * getManifestIfProvided.
         */
        const val ITEM_KEY = "item"
        const val MANIFEST_KEY = "manifest"
    }

    /**
     * Folder this screen shows; null means the top level, where the manifest is downloaded.
     */
    private var item: DocumentsManifestItem? = null
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Only read when forwarding to a child screen in openDetail.
     */
    private var manifest: DocumentsManifest? = null
    /**
     * Attached in setupList before any data arrives, so later rebuilds only replace its items.
     */
    private var adapter = DocumentsRowAdapter(emptyList())
    private val loader = DocumentsManifestLoader()

    /**
     * Unfiltered entries of the level shown; every list rebuild starts from here.
     */
    private var sourceItems: List<DocumentsManifestItem> = emptyList()
    private var visibleItems: List<DocumentTableItem> = emptyList()
    var searchQuery: String = ""

    /**
     * Activity lifecycle hooks
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_documents_lookup)
        // Must run before setupTitle and downloadManifest, which both read item.
        restoreParameters()
        setupTitle()
        setupList()

        // The layout and list are set up first because onManifestUpdated uses the adapter and the
        // placeholder view; the manifest must be non-null here or the !! throws.
        loader.manifest.observe(this, Observer { manifest ->
            this.manifest = manifest
            sourceItems = manifest!!.items
            onManifestUpdated()
        })

        downloadManifest()
    }

    /**
     * UI callbacks
     */

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.options_documents, menu)
        val searchItem = menu!!.findItem(R.id.search)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchView = searchItem.actionView as SearchView
        val layoutParams = ActionBar.LayoutParams(Gravity.END)
        searchView.layoutParams = layoutParams
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        // Every keystroke reruns the filter; returning false from submit leaves submission to the
        // SearchView's default handling.
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                // filter your items with the query.
                Log.d("zendalio", "filter articles on $newText")
                updateSearchResults(newText)
                return true
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }
        })
        return true
    }
    /**
     * Business logic
     */

    fun updateSearchResults(query: String?) {
        // A null query becomes empty, which shows the full list.
        searchQuery = query ?: ""
        onManifestUpdated()
    }

    fun downloadManifest() {

        // At the top level nothing is shown here; the observer in onCreate fills the list once the
        // loader publishes a manifest.
        if (item == null) {
            GlobalScope.launch {
                // manifest retrieval will trigger showing data.
                loader.load(
                    this@DocumentsLookupActivity,
                    showError = {
                        showError()
                    })
            }
        } else {
            // A folder with null children shows as empty, with the placeholder visible.
            sourceItems = item!!.children ?: emptyList()
            onManifestUpdated()
        }
    }

    fun onManifestUpdated() {
        // The query is lower-cased with the default locale and trimmed, so "  PDF " becomes "pdf"
        // before matchesQuery and queryChildren see it.
        val query = searchQuery.lowercase(Locale.getDefault()).trim()

        if (query.isBlank()) {
            showFullList()
         } else {
            showSearchResults(query)
        }
    }

    fun showFullList() {
        // Every entry, folder or document, becomes a plain row with no header.
        val items: List<DocumentTableItem> = sourceItems.map( { item -> DocumentTableItem(item, null) })
        adapter.items = items
        adapter.notifyDataSetChanged()
        updateEmptyPlaceholder()
    }

    fun showSearchResults(query: String) {
        val items = ArrayList<DocumentTableItem>()

        // Documents at this level appear without a header, while folders are searched recursively.
        // For example, one matching document followed by folder "A" with two hits from
        // queryChildren gives four rows: the document, header "A", then its two files.
        for (item in sourceItems) {
            if (!item.isDocument) {
                items.addAll(getSearchResults(item, query))
            } else if (item.matchesQuery(query)) {
                items.add(createFileItemContent(item))
            }
        }

        adapter.items = items
        adapter.notifyDataSetChanged()
        updateEmptyPlaceholder()
    }

    fun updateEmptyPlaceholder() {
        // Runs after each rebuild, so an empty search result also shows the placeholder.
        if (adapter.itemCount == 0) {
            findViewById<TitleHeader2Component>(R.id.emptyPlaceholder).visibility = View.VISIBLE
        } else {
            findViewById<TitleHeader2Component>(R.id.emptyPlaceholder).visibility = View.GONE
        }

    }

    /**
     * A depth-first flatten: the folder's own hits come first under one header named after the
     * folder, then each subfolder's results in child order.
     */
    fun getSearchResults(folder: DocumentsManifestItem, query: String): List<DocumentTableItem> {

        if (folder.isDocument) {
            return emptyList()
        }

        val items = ArrayList<DocumentTableItem>()
        val searchResults = folder.queryChildren(query)

        // A folder without hits emits no header, but its subfolders still may, so a nested header
        // can appear without its parent's header.
        if (searchResults.isNotEmpty()) {
            items.add(createSectionItemContent(folder))
            for (file in searchResults) {
                items.add(createFileItemContent(file))
            }
        }

        val filteredFolders =
            folder.children?.filter { !it.isDocument } ?: emptyList()

        // scan folders.
        if (filteredFolders.isNotEmpty()) {
            for (subfolder in filteredFolders) {
                val subResults = getSearchResults(subfolder, query)
                items.addAll(subResults)
            }
        }
        return items
    }

    /**
     * Header rows carry no document, so the click handler ignores them.
     */
    fun createSectionItemContent(folder: DocumentsManifestItem): DocumentTableItem {
        return DocumentTableItem(null, folder.name)
     }

    fun createFileItemContent(file: DocumentsManifestItem): DocumentTableItem {
        return DocumentTableItem(file, null)
    }

    fun showError() {
        // TODO implement.
        Log.w("zendalio", "Implement an error message!");
    }

    /**
     * View management
     */

    fun restoreParameters() {
        item = getItemIfProvided()
        manifest = getManifestIfProvided()
    }

     fun setupTitle() {

        val title = item?.name
        if (title != null) {
            setTitle(title)
        } else {
            setTitle(getString(R.string.documents))
        }
    }

    fun setupList() {
        layoutManager = LinearLayoutManager(this);
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = layoutManager

        findViewById<RecyclerView>(R.id.recycler_view).addOnItemTouchListener(
            RecyclerItemClickListener(
                this, findViewById<RecyclerView>(R.id.recycler_view) ,object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View, position: Int) {
                        // The position indexes the adapter's current items, so after a search it
                        // points into the flattened result rows.
                        val item = adapter.items[position]
                        if (item.documentItem != null) {
                            openDetail(item.documentItem);
                        }
                    }

                    override fun onLongItemClick(view: View, position: Int) {

                    }
                })
        )
    }

    private fun openDetail(item: DocumentsManifestItem) {
        // Documents open as files; any other entry is treated as a folder and opened as a new
        // screen.
        if (item.isDocument) {
            val url = item.url;
            val fileName = item.file_name;

            // A document missing its url or file name is not opened, and no error is shown.
            if (url == null || fileName == null) {
                return
            }

            GlobalScope.launch {
                loader.openFile(
                    this@DocumentsLookupActivity,
                    url,
                    fileName,
                    showError = {
                        showError()
                    })
            }

            return
        }

        // The new screen reads these extras in restoreParameters and lists this folder's children.
        val intent = Intent(this, DocumentsLookupActivity::class.java)
        intent.putExtra(ITEM_KEY, Gson().toJson(item))
        intent.putExtra(MANIFEST_KEY, Gson().toJson(manifest))
        startActivity(intent)
    }
    /**
     * Helpers
     */

    private fun getItemIfProvided() : DocumentsManifestItem? {
        val gsonItem = intent.getStringExtra(ITEM_KEY)
        // A missing or blank extra means the top level; malformed JSON makes fromJson throw.
        if (gsonItem == null || gsonItem.isBlank()) {
            return null
        }

        return Gson().fromJson(gsonItem, DocumentsManifestItem::class.java)
    }

    private fun getManifestIfProvided() : DocumentsManifest? {
        val gsonManifest = intent.getStringExtra(MANIFEST_KEY)
        if (gsonManifest == null || gsonManifest.isBlank()) {
            return null
        }

        return Gson().fromJson(gsonManifest, DocumentsManifest::class.java)
    }


}
