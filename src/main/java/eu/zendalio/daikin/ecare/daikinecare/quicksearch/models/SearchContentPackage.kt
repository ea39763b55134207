/*
 * Stores one content package in Realm for a language and version, linking an ordered list of
 * product ranges and an optional assets record.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch.models

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

/**
 * productRanges starts as an empty RealmList rather than null, so ranges can be appended at once.
 */
open class SearchContentPackage (
  @PrimaryKey
  @Required
  var key: String = "",

  var language: String? = null,
  var versionNumber: String? = null,

  var productRanges: RealmList<SearchProductRange> = RealmList<SearchProductRange>(),
  var assets: SearchContentAssets? = null
): RealmObject() { }
