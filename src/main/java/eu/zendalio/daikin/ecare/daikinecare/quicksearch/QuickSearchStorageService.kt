/*
 * Stores quick search content packages per language in the default Realm. updatePackage turns a
 * parsed JSON pack into Realm objects. It clears any package for that language, then builds a
 * package with fresh UUID ids, CSS and JavaScript assets, product ranges mapped to an icon name
 * and a string resource, and their articles, and copies the graph in one transaction.
 * deletePackageBy removes articles, ranges and assets before the packages. getPackageBy returns
 * the first match, and deleteAllPackages empties the whole Realm.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchContentPackageJson
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchArticle
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchContentAssets
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchContentPackage
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.models.SearchProductRange
import io.realm.Realm
import java.util.UUID

class QuickSearchStorageService {

    fun updatePackage(language: String, content: SearchContentPackageJson): SearchContentPackage {
        // Runs in its own transaction first, so at most one package per language remains when both
        // steps succeed.
        deletePackageBy(language)
        val realm = Realm.getDefaultInstance()

        val assets = SearchContentAssets(
            UUID.randomUUID().toString(),
            content.css,
            content.javascript
        )

        val package1 = SearchContentPackage(
            UUID.randomUUID().toString(),
            language,
            content.versionNumber,
            assets = assets
        )
        // Back link from the assets to the package, set before copying so both are written
        // together.
        assets.contentPackage = package1

        // Null entries in the JSON product range and article lists are skipped.
        content.productRanges.filterNotNull().forEach { productRangeJson ->
            val productRange = SearchProductRange(
                UUID.randomUUID().toString(),
                iconAndNameForProductRange(productRangeJson.name).first,
                iconAndNameForProductRange(productRangeJson.name).second
            )
            productRangeJson.articles.filterNotNull().forEach { articleJson ->
                val article = SearchArticle(UUID.randomUUID().toString(), articleJson.code, articleJson.content, articleJson.title)
                productRange.articles.add(article)

            }
            package1.productRanges.add(productRange)
        }

        realm.beginTransaction()
        // copyToRealm writes the whole linked graph. The method returns the unmanaged package1,
        // not the managed copy.
        realm.copyToRealm(package1)
        realm.commitTransaction()

        return package1
    }

    fun deletePackageBy(language: String) {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // Children are deleted first because Realm does not cascade deletes through links, so
        // ranges, articles and assets would otherwise be left behind.
        val packages = realm.where(SearchContentPackage::class.java).equalTo("language", language).findAll()
        packages.forEach { contentPackage ->
            contentPackage.productRanges.forEach { productRange ->
                productRange.articles.deleteAllFromRealm()
            }

            contentPackage.productRanges.deleteAllFromRealm()
            contentPackage.assets?.deleteFromRealm()
        }
        packages.deleteAllFromRealm()
        realm.commitTransaction()
    }

    fun deleteAllPackages() {
        val realm = Realm.getDefaultInstance()
        realm.beginTransaction()
        // deleteAll clears every class in the default Realm, not just quick search packages.
        realm.deleteAll()
        realm.commitTransaction()
    }

    fun getPackageBy(language: String): SearchContentPackage? {
        val realm = Realm.getDefaultInstance()
        // Returns a managed object tied to this Realm instance, or null when no package for the
        // language exists.
        return realm.where(SearchContentPackage::class.java).equalTo("language", language).findFirst()
    }

    fun iconAndNameForProductRange(name: String) : Pair<String, Int> =
        when {
            name.contains("altherma", true) || name.contains("heating", true) -> Pair("ic_qs_altherma", R.string.quicksearch_productrange_heating)
            name.contains("split", true) -> Pair("ic_qs_split", R.string.quicksearch_productrange_split)
            name.contains("vrv", true) -> Pair("ic_qs_vrv", R.string.quicksearch_productrange_vrv)
            else -> Pair("icon_productrange_unknown", R.string.quicksearch_productrange_unknown)
        }
}
