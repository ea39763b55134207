/*
 * Retrofit service that GETs e-care/document/tree, passing the professional id as a query
 * parameter and the token as the Authorization header.
 */
package eu.zendalio.daikin.ecare.daikinecare.documents.services

import eu.zendalio.daikin.ecare.daikinecare.documents.json.DocumentsResponseJson
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface DocumentsService {
    @GET("e-care/document/tree")
    suspend fun getTree(@Query("professional_id") professionalId: String?, @Header("Authorization") token: String?) : Response<DocumentsResponseJson>

}
