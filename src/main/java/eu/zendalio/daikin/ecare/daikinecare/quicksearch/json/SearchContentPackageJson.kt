/*
 * Holds one downloaded search content package: version, language, product ranges, and CSS and
 * JavaScript text.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch.json

class SearchContentPackageJson (
  val versionNumber: String,
  val language: String,
  val productRanges: List<SearchContentProductRangeJson>,
  val css: String,
  val javascript: String
) { }
