package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services

import android.content.Context
import android.util.Log

import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductRange
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.ProductrangeUnit
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.ProductRanges

import kotlinx.coroutines.runBlocking

class UnitChecker {
    /**
     * Units with an empty material code are still searched, one request each.
     */
    fun getProductRangesFromUnits(professionalId: String, token: String, units: Array<InstallationUnit>): Array<ProductRanges> {
        return getProductRanges(professionalId, token, units.map { it.material_code })
    }
    /**
     * Get product ranges from api, for a list material codes
     */
    fun getProductRanges(professionalId: String, token: String, materialCodes: List<String>): Array<ProductRanges> {
        val result = mutableListOf<ProductRanges>()

        // Each code blocks the calling thread for one request, so total time grows with the number
        // of codes. Codes whose response has no body add nothing, so the result can be shorter
        // than the input and no longer lines up with it by index.
        materialCodes.forEach { code ->
            runBlocking {
                ApiProvider.materialCodeServiceKt().search(code, professionalId, token)?.body()?.let {
                    result.add(it)
                }
            }
        }
        return result.toTypedArray()
    }

    fun getProductRanges(context:Context, professionalId: String, token: String, materialCode: String): ProductRanges? {
        // Kotlin way of calling a suspend function in Java/sync code
        var result: ProductRanges? = null
        // This blocks the caller until the request ends, so it must not run on the main thread.
        runBlocking {
            try {
                val request = ApiProvider.materialCodeServiceKt().search(materialCode, professionalId, token)?.body()
                if (request != null) {
                    result = request
                } else {
                    // return product range that is built in the app, used when the API returns no body
                    val response = ProductRanges()
                    response.product_ranges = arrayOf<ProductRange>(createOfflineProductRange(context))
                    result = response
                }

            } catch (e: Throwable) {
                Log.e("aalta", "service call failed", e)
                // TODO: inform user to use offline flow
            }
        }
        return result
    }

    // TODO: build offline units with name and offline flag
    // TODO: usage of any units, inject or instance of this?
    internal fun createOfflineProductRange(context: Context): ProductRange {
        val result = ProductRange()
        result.name = context.getString(R.string.offline_product_range_name)
        result.id = "offline"
        result.units = arrayOf<ProductrangeUnit>(
            createProductrangeUnit("indoor"),
            createProductrangeUnit("outdoor"),
            createProductrangeUnit("gateway"),
            createProductrangeUnit("boiler"),
            createProductrangeUnit("tank")
        )
        return result
    }

    private fun createProductrangeUnit(type: String) : ProductrangeUnit {
        val result = ProductrangeUnit()
        result.type = type
        // With no required serial or material and a maximum of 3 rather than 1, buildUnits still
        // drops offline units unless isFilled passes.
        result.serial_and_material_required = false
        result.active = true
        result.maximum_number = 3
        result.material_codes = arrayOf()
        return result
    }
}
