/*
 * Sends the MAC addresses of an installation's HEM sensors to the HEM backend and reports the
 * outcome through a ServiceResultListener. saveHEMSensorMacAddresses collects the addresses and
 * builds the request body with the installation id and the user's professional id. It then
 * enqueues the request, with the stored token, on a fresh service from getService. The response
 * callback either reports true or turns the error body into a message with
 * getErrorMessageFromResponse, and results arrive asynchronously.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services

import android.content.Context

import com.google.gson.GsonBuilder

import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests.HEMSensorMacAddressesRequest

import java.io.IOException

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class HemInstallationSBMService {

    private val TAG = "HemInstallationSBMService"

    fun saveHEMSensorMacAddresses(installation: HEMInstallation, context: Context, listener: ServiceResultListener<Boolean>) {

        // A null or empty installationId ends the call with no request and no listener callback.
        installation.installationId?.let {

            if (it.isEmpty()) {
                return
            }

            val token = SettingsService.getToken()
            val user = SettingsService.getUser()
            // A stored user must be present; otherwise !! throws here instead of reporting through
            // the listener.
            val professionalId = user!!.professional.id

            // Only non-null, non-empty addresses are kept, in sensor order. With no sensors, the
            // request still goes out with an empty array. Example: sensors with addresses A, null
            // and empty yield just [A].
            var macAddresses = arrayListOf<String>()
            val sensors = installation.sensors
            sensors?.let {
                if (it.isNullOrEmpty()) {
                    return@let
                }
                for (sensor in installation.sensors!!) {
                    if (!sensor.macAddress.isNullOrEmpty()) {
                        macAddresses.add(sensor.macAddress!!)
                    }
                }
            }

            val body = HEMSensorMacAddressesRequest.setMacAddresses(installation.installationId, professionalId, macAddresses.toTypedArray())

            val service = getService()
            val request = service?.postHEMMacAddresses(body, token)
            request?.enqueue(object: Callback<Boolean> {
                override fun onResponse(call: Call<Boolean>, response: Response<Boolean>) {
                    // A non-2xx status is reported as an error with the server message. On success
                    // the Boolean body is not read, and true is reported.
                    if(!response.isSuccessful) {
                        val errorMessage = getErrorMessageFromResponse(response.errorBody())
                        listener.onError(errorMessage)
                        return
                    }
                    listener.onResponse(true)
                }

                override fun onFailure(call: Call<Boolean>, t: Throwable) {
                    // Transport failures pass null, while an unreadable error body yields an empty
                    // string, so a listener can tell the two cases apart.
                    listener.onError(null)
                }
            } )
        }
    }

    /**
     * Expects a JSON object with an errors array and returns its first entry as text. A null body,
     * an empty array, a missing errors key or malformed JSON all give an empty string. string()
     * consumes the body, so it can be read only once.
     */
    internal fun getErrorMessageFromResponse(errorBody: ResponseBody?): String? {
        try {
            errorBody?.let {
                val jsonObj = JSONObject(errorBody!!.string())
                val errors = jsonObj.getJSONArray("errors")
                if(errors.length() >= 1) {
                    return errors[0].toString()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    companion object {
        /**
         * Builds a new OkHttp client, Gson and Retrofit instance on every call, pointed at the HEM
         * base URL. Gson reads dates as year-month-day hour:minute:second.
         */
        fun getService(): InstallationService? {
            val client = ApiProvider.createOkHttpClient()
            val gson = GsonBuilder()
                    .setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create()

            val retrofit = Retrofit.Builder()
                    .baseUrl(BuildHelper.getDaikinHemBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build()
            return retrofit?.create<InstallationService>(InstallationService::class.java)
        }
    }


}
