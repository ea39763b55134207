/*
 * Asks the server for a newer quick search pack for the current language and stores it. It only
 * runs when a stored package with a version already exists, so storage has to be seeded first, as
 * QuickSearchContentReader does from the bundle. That stored version is sent with the request. The
 * stored package is replaced only when the server flags an update and includes content. Request
 * failures, processing failures and responses without a body call showError.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.content.Context
import android.util.Log
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchContentPackageJson
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchLanguagePackJson
import retrofit2.Response

class QuickSearchContentLoader {
    val storageService = QuickSearchStorageService()

    suspend fun load(context: Context, showError: () -> Unit) {
        val language = QuickSearchLanguageProvider().currentLanguage(context)
        val localContentPackage = storageService.getPackageBy(language)
        val localContentPackageVersion = localContentPackage?.versionNumber
        // Without a stored version there is nothing to compare against, so no request is made.
        if (localContentPackage == null || localContentPackageVersion == null) {
            Log.d("zendalio", "Skipping check for updates as localcontent doesn't exist.")
            return
        }
        var serviceResponse: Response<SearchLanguagePackJson>? = null
        try {
            // Suspends while the request runs. Any thrown error, including connection failures,
            // reports an error and ends the call.
            serviceResponse = ApiProvider.quickSearchService().getLanguagePack(
                language,
                localContentPackageVersion)
        } catch (e: Throwable) {
            Log.w("zendalio", "Error downloading quick search content.", e)
            showError()
            return
        }

        try {
            // Retrofit gives a null body for a non-successful HTTP response, so such responses
            // land in the body == null branch.
            val body = serviceResponse?.body()
            val search: SearchContentPackageJson? = body?.languagePack
            when {
                // A response without a body is reported as an error
                body == null -> {
                    showError()
                }
                (body.updated != true || search == null) -> {
                    Log.w("zendalio", "QuickSearch no update.")
                }
                else -> {
                    // updatePackage deletes the old package for this language before writing the
                    // new one.
                    storageService.updatePackage(language, search)
                }
            }
        } catch (e: Throwable) {
            Log.w("zendalio", "Error downloading quick search content.", e)
            showError()
        }
    }
}
