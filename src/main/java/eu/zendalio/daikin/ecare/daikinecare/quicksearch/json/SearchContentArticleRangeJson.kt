package eu.zendalio.daikin.ecare.daikinecare.quicksearch.json

/**
 * One article as received in a language pack, and as handed to the article screen; content is
 * HTML that may hold the {{css}} and {{javascript}} placeholders.
 */
class SearchContentArticleRangeJson (
  val code: String?,
  val title: String?,
  val content: String?
) { }
