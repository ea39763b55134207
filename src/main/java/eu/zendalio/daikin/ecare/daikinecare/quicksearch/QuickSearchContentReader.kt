/*
 * Makes sure local storage holds quick search content at least as new as the copy in the app
 * assets. It picks the current language and reads that language's bundled pack, or else the en-gb
 * one. It then writes the bundle into storage when there is no stored package, the stored package
 * has no version, or the stored version is lower.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.content.Context
import android.util.Log
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchContentPackageJson

class QuickSearchContentReader {
    val storageService = QuickSearchStorageService()

    fun loadPackage(context: Context) {
        val language = QuickSearchLanguageProvider().currentLanguage(context)
        // The !! throws if the en-gb asset is also missing or unreadable.
        val packageFromBundleJson = QuickSearchBundleRetriever().getBundleContent(context, language) ?:
            QuickSearchBundleRetriever().getBundleContent(context, "en-gb")!!

        val packageFromLocalContent = storageService.getPackageBy(language)
        val packageFromLocalContentVersion = packageFromLocalContent?.versionNumber
        if (packageFromLocalContent == null ||
            packageFromLocalContentVersion == null ||
            packageFromLocalContentVersion < packageFromBundleJson.versionNumber) {
            loadLocalBundleIntoStorage(language, packageFromBundleJson)
        } else {
            Log.d("zendalio", "QuickSearch localContent current compared to bundle content. Using this for now.")
        }
    }

    fun loadLocalBundleIntoStorage(language: String, content: SearchContentPackageJson) {
        Log.d("zendalio", "QuickSearch localContent is missing or outdated. Replacing with bundle content.")
        storageService.updatePackage(
            language,
            content)
    }
}
