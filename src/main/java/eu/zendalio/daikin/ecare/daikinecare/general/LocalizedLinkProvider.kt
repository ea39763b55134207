/*
 * Looks up a localized URL for a legal page by matching a locale against a resource list of locale
 * keys. It then uses the matched position to index into that page's parallel URL array.
 */
package eu.zendalio.daikin.ecare.daikinecare.general

import android.content.Context

import eu.zendalio.daikin.ecare.daikinecare.R

class LocalizedLinkProvider {
    enum class LocalizedLink {
        DataProtection,
        KeyTerms,
    }

    fun getLink(context: Context, link: LocalizedLink, locale: String): String {
        val resources = context.resources

        val locales = resources.getStringArray(R.array.linkLocales)
        // The locale is lowercased and matched exactly, so "FR" finds "fr". An unmatched locale
        // uses the index of the "fallback" entry. This means each URL array must line up with
        // linkLocales entry for entry.
        var index = locales.indexOf(locale.toLowerCase())

        if (index == -1) {
            index = locales.indexOf("fallback")
        }

        return when (link) {
            LocalizedLink.DataProtection -> {
                resources.getStringArray(R.array.linkDataProtectionUrls)[index]
            }
            LocalizedLink.KeyTerms -> {
                resources.getStringArray(R.array.linkKeyTermsUrls)[index]
            }
        }
    }
}
