/*
 * Holds a named product range with its list of article entries.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch.json

class SearchContentProductRangeJson (
  val name: String,
  val articles: List<SearchContentArticleRangeJson>
) { }
