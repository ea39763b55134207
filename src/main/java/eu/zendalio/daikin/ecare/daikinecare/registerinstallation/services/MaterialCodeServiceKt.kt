/*
 * Declares Retrofit endpoints under e-care/product-range/material-code, each a suspend call that
 * sends the professional id as a query parameter and the token as the Authorization header,
 * returning the raw Response so callers can check its body themselves.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services

import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.MaterialCodes
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.ProductRanges
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.UnitFactoryChargeResponse

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface MaterialCodeServiceKt {
    @GET("e-care/product-range/material-code/list")
    suspend fun list(
        @Query("professional_id") professionalId: String,
        @Header("Authorization") token: String
    ) : Response<MaterialCodes>

    /**
     * Takes the material code before the professional id, while factoryCharge takes them in the
     * opposite order, so positional calls must follow each signature.
     */
    @GET("e-care/product-range/material-code/search")
    suspend fun search(
        @Query("material_code") materialCode: String,
        @Query("professional_id") professionalId: String,
        @Header("Authorization") token: String
    ) : Response<ProductRanges>

    @GET("e-care/product-range/material-code/factory-charge")
    suspend fun factoryCharge(
        @Query("professional_id") professionalId: String,
        @Query("material_code") materialCode: String,
        @Header("Authorization") token: String
    ) : Response<UnitFactoryChargeResponse>

}
