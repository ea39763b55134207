/*
 * Reads the quick search content shipped in the app assets for one language. The language code
 * names a JSON file under quicksearch.bundle, Gson parses it, and the inner language pack is
 * returned, or null when the file can't be opened or read.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.content.Context
import com.google.gson.Gson
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchContentPackageJson
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchLanguagePackJson
import java.io.IOException
import java.util.Locale

class QuickSearchBundleRetriever {
    fun getBundleContent(context: Context, language: String): SearchContentPackageJson? {
        val fileName = getFileNameFor(language)
        return try {
            val json = context.assets.open(fileName).bufferedReader().use { it.readText() }
            // A missing asset raises IOException and yields null; QuickSearchLanguageProvider
            // relies on that null to test whether a language is bundled.
            parseBundleJson(json)?.languagePack
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    fun getFileNameFor(language: String): String {
        // For example "en-GB" becomes the path quicksearch.bundle/en-gb.json.
        val localizedLanguage = language.toLowerCase(Locale.getDefault())
        return "quicksearch.bundle/${localizedLanguage}.json"
    }

    fun parseBundleJson(json: String): SearchLanguagePackJson? {
        return Gson().fromJson(json, SearchLanguagePackJson::class.java)
    }
}
