/*
 * Stores a product range in Realm with an image string and an integer name, linking an ordered
 * list of SearchArticle records.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class SearchProductRange (
  @PrimaryKey
  @Required
  var key: String = "",

  var image: String? = null,
  var name: Int? = null,
  var articles: RealmList<SearchArticle> = RealmList<SearchArticle>()
): RealmObject() {

  /**
   * Realm computes this from each SearchContentPackage whose productRanges list includes this
   * range; it is read-only and null until managed.
   */
  @LinkingObjects("productRanges")
  private val contentPackages: RealmResults<SearchContentPackage>? = null
}
