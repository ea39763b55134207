/*
 * Stores CSS and JavaScript text in Realm under a required primary key, with an optional link to
 * its SearchContentPackage.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch.models

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

open class SearchContentAssets (
  @PrimaryKey
  @Required
  var key: String = "",

  var css: String? = null,
  var javascript: String? = null,
  var contentPackage: SearchContentPackage? = null
): RealmObject() { }
