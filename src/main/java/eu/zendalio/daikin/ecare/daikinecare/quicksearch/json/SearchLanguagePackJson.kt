/*
 * Wraps an update reply whose languagePack may be null, so check it before reading.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch.json

class SearchLanguagePackJson (
  val updated: Boolean,
  val languagePack: SearchContentPackageJson?
) { }
