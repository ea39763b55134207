/*
 * Retrofit service that GETs whatever URL is passed at call time and returns the raw response body
 * undecoded.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.services

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface DocumentsFileService {
    @GET
    suspend fun load(@Url url: String?) : Response<ResponseBody>
}
