/*
 * Declares the Retrofit call that fetches a quick search language pack by language and current
 * version. It returns the raw Response, so callers inspect the body themselves.
 */
package eu.zendalio.daikin.ecare.daikinecare.quicksearch

import eu.zendalio.daikin.ecare.daikinecare.quicksearch.json.SearchLanguagePackJson
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

interface QuickSearchService {

    @GET("/api/languagepack/{language}/{version}")
    suspend fun getLanguagePack(
        @Path("language") language: String,
        @Path("version") version: String
    ): Response<SearchLanguagePackJson>
}
