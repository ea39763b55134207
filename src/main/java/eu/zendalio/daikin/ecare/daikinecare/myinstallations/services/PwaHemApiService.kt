/*
 * Declares the HEM installer endpoints as a Retrofit interface, covering sensor verification,
 * creating, updating, reading and deleting an installation, and authentication. Paths are relative
 * to the base URL of the Retrofit instance that creates the interface. Each method returns an
 * unexecuted Call that the caller runs or enqueues.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services

import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests.AuthenticateHEMRequest
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests.HEMInstallationRequest
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.responses.AuthenticateHEMApiModel

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PwaHemApiService {

    /**
     * Checks one sensor by MAC address against optional installation and appliance settings;
     * Retrofit leaves out any query parameter whose value is null.
     */
    @GET("installer/sensor/verify")
    fun verifySensor(
            @Query("mac-address") macAddress: String,
            @Query("installation-id") installationId: String?,
            @Query("appliance-pump") appliancePump: Boolean?,
            @Query("appliance-solar") applianceSolar: Boolean?,
            @Query("solar-main") solarMain: Int?,
            @Query("country") country: String?,
            @Header("Authorization") token: String
    ): Call<HEMInstallationSensor>

    /**
     * A Void response carries no body, so only the HTTP status shows whether the call succeeded.
     */
    @POST("installer/installation")
    fun saveInstallation(@Body request: HEMInstallationRequest, @Header("Authorization") token: String): Call<Void>

    /**
     * The id fills the {id} segment of the path, and Retrofit URL-encodes it.
     */
    @PUT("installer/installation/{id}")
    fun updateInstallation(@Path("id") installationId: String?, @Body request: HEMInstallationRequest, @Header("Authorization") token: String): Call<Void>

    @GET("installer/installation/{id}")
    fun hemInstallationDetail(@Path("id") installationId: String?, @Header("Authorization") token: String): Call<HEMInstallation>

    @DELETE("installer/installation/{id}")
    fun deleteInstallation(@Path("id") installationId: String, @Header("Authorization") token: String): Call<Void>

    /**
     * This is the only endpoint here sent without an Authorization header.
     */
    @POST("installer/auth")
    fun authenticate(@Body authenticateHEMRequest: AuthenticateHEMRequest?): Call<AuthenticateHEMApiModel>
}
