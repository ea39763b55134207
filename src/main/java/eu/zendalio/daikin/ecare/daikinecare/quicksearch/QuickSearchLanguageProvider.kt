/*
 * Picks the language code for quick search. It uses the econfig language when a bundled asset
 * exists for it. Otherwise it uses the fallback setting converted through LanguageMap, and
 * LanguageMap.defaultLanguage when that conversion gives null.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import android.content.Context
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService

class QuickSearchLanguageProvider {

    fun currentLanguage(context: Context) : String {
        var language = SettingsService.getEconfigLanguage()
        // The asset check opens and parses the whole bundle file on every call.
        if (language != null && QuickSearchBundleRetriever().getBundleContent(context, language) != null) {
            return language
        }
        language = SettingsService.getFallbackLanguage()
        language = LanguageMap.getDefaultInstance().convertToDaikinLanguage(language)
        language?.let { return it }
        return LanguageMap.defaultLanguage
    }
}
