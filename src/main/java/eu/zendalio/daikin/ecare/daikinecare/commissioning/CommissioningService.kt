/*
 * Retrofit endpoint that posts a commissioned-installation record, sending the given token as the
 * Authorization header and ignoring the response body.
 */
package eu.zendalio.daikin.ecare.daikinecare.commissioning

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CommissioningService {

    @POST("e-care/commissioning-assistant/create")
    fun create(
            @Body payload: CreateCommissionedInstallation,
            @Header("Authorization") token: String
    ): Call<Void>
}
