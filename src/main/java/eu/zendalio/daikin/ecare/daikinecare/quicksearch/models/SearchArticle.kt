/*
 * Stores one search article in Realm under a required unique key, with optional code, content and
 * title.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch.models

import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.LinkingObjects
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class SearchArticle (
  @PrimaryKey
  @Required
  var key: String = "",

  var code: String? = null,
  var content: String? = null,
  var title: String? = null
): RealmObject() {

  /**
   * Realm fills this with every SearchProductRange whose articles list holds this article; it is
   * not stored, and stays null while unmanaged.
   */
  @LinkingObjects("articles")
  private val productRanges: RealmResults<SearchProductRange>? = null
}
