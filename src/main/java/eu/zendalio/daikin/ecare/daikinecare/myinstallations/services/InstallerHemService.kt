/*
 * Wraps the remote HEM installer API behind asynchronous Retrofit calls that fetch installation
 * and sensor details, save, update and delete installations, and authenticate. Each public method
 * enqueues one request and reports either a result or an error message to a ServiceResultListener.
 * All calls except authenticateHem send a bearer header built from the token held by
 * SettingsService. On a 401 reply, refreshAuthToken logs in again with the stored credentials,
 * stores the new token and reruns the same method with the same arguments. Error text is taken
 * from the first entry of the reply's JSON "errors" array, or is empty when none can be read.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services

import android.content.Context
import android.util.Log
import com.google.gson.GsonBuilder
import eu.zendalio.daikin.ecare.daikinecare.R
import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallation
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.models.HEMInstallationSensor
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests.AuthenticateHEMRequest
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.requests.HEMInstallationRequest
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.IMTRegistration.responses.AuthenticateHEMApiModel
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener
import java.io.IOException
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class InstallerHemService {
    /**
     * Log tag, used only by the failure callbacks of getInstallationDetail and authenticateHem.
     */
    val TAG = "InstallerHemService"

    /**
     * Fetches an installation and merges in local data. When hemInstallation is non-null, its
     * postal, country and lead overwrite the server's values. The `in` projection accepts a
     * listener typed for any supertype of HEMInstallation.
     */
    fun getInstallationDetail(installationId: String?, hemInstallation: HEMInstallation?, listener: ServiceResultListener<in HEMInstallation>) {
        // If getService returned null, the safe calls skip the request and the listener is never
        // called.
        getService()?.hemInstallationDetail(installationId, getBearerToken())?.enqueue(object : Callback<HEMInstallation?> {

            override fun onResponse(call: Call<HEMInstallation?>, response: Response<HEMInstallation?>) {
                // 401 is tested before isSuccessful. The retry reruns the whole method, so
                // getBearerToken picks up the token that refreshAuthToken has just stored.
                if (response.code() == 401) {
                    // 401: refresh the token and retry
                    refreshAuthToken(
                        completion = { getInstallationDetail(installationId, hemInstallation, listener) },
                        onErrorMsg = { listener.onError("Token refresh failed") }
                    )
                } else if (response.isSuccessful) {
                    response.body()?.apply {
                        // The requested id is written onto the result, so later calls that read
                        // installation.installationId, such as getSensorDetail and
                        // updateInstallation, can use this object directly.
                        this.installationId = installationId
                        if (hemInstallation != null) {
                            this.postal = hemInstallation.postal
                            this.country = hemInstallation.country
                            this.lead = hemInstallation.lead
                            if (hemInstallation.sensors.isNullOrEmpty()) {
                                this.sensors = hemInstallation.sensors
                            }
                        }
                        listener.onResponse(this)
                    } ?: run {
                        val message = getErrorMessageFromResponse(response.errorBody())
                        listener.onError(message)
                    }
                } else {
                    val message = getErrorMessageFromResponse(response.errorBody())
                    listener.onError(message)
                }
            }

            override fun onFailure(call: Call<HEMInstallation?>, t: Throwable) {
                // Both connectivity branches do the same thing: they log the throwable and report
                // onError(null).
                ConnectionState.isOnline(object : ConnectionStateResultListener {
                    override fun isOnline() {
                        Log.e(TAG, "GET HEM installation detail failed", t)
                        listener.onError(null)
                    }

                    override fun isOffline() {
                        Log.e(TAG, "GET HEM installation detail failed", t)
                        listener.onError(null)
                    }
                })
            }
        })
    }

    /**
     * Checks a sensor by MAC address against the installation's id, appliance and solar fields and
     * its country. The listener may be null, in which case the request still runs but its outcome
     * is dropped.
     */
    fun getSensorDetail(installation: HEMInstallation, macAddress: String, listener: ServiceResultListener<in HEMInstallationSensor>?) {
        getService()?.verifySensor(
            macAddress,
            installation.installationId,
            installation.appliancePump,
            installation.applianceSolar,
            installation.solarMain,
            installation.country,
            getBearerToken()
        )?.enqueue(object : Callback<HEMInstallationSensor?> {
            override fun onResponse(call: Call<HEMInstallationSensor?>, response: Response<HEMInstallationSensor?>) {
                if (response.code() == 401) {
                    refreshAuthToken(
                        completion = { getSensorDetail(installation, macAddress, listener) },
                        onErrorMsg = { listener?.onError("Token refresh failed") }
                    )
                } else if (response.isSuccessful) {
                    response.body()?.let {
                        // The MAC address is stamped on the result, so the caller knows which
                        // sensor the reply describes.
                        it.macAddress = macAddress
                        listener?.onResponse(it)
                    } ?: run {
                        val message = getErrorMessageFromResponse(response.errorBody())
                        listener?.onError(message)
                    }
                } else {
                    val message = getErrorMessageFromResponse(response.errorBody())
                    listener?.onError(message)
                }
            }

            override fun onFailure(call: Call<HEMInstallationSensor?>, t: Throwable) {
                // Transport failures report null rather than the throwable's message.
                listener?.onError(null)
            }
        })
    }

    /**
     * The context is used only to look up localized messages for the 409 and invalid-postal-code
     * cases.
     */
    fun saveInstallation(installation: HEMInstallation, context: Context, listener: ServiceResultListener<Boolean>) {
        // The request model is built before enqueueing. A 401 retry calls saveInstallation again,
        // so the model is rebuilt from the same installation.
        val request = HEMInstallationRequest.initRequestModel(installation)
        getService()?.saveInstallation(request, getBearerToken())?.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                if (response.code() == 401) {
                    refreshAuthToken(
                        completion = { saveInstallation(installation, context, listener) },
                        onErrorMsg = { listener.onError("Token refresh failed") }
                    )
                } else if (response.code() == 409) {
                    // A conflict gets a fixed localized message, and the server's error body is
                    // ignored.
                    val message = context.getString(R.string.sensor_already_associated_msg)
                    listener.onError(message)
                } else if (response.isSuccessful) {
                    listener.onResponse(true)
                } else {
                    var errorString = ""
                    try {
                        // A response body can be read only once, so the text is kept in
                        // errorString and reused by every fallback instead of calling
                        // getErrorMessageFromResponse. For example,
                        // {"errors":{"key":"postalCodeInvalid"}} yields the localized postal code
                        // message.
                        errorString = response.errorBody()?.string() ?: ""
                        val errorObject = JSONObject(errorString)
                            .getJSONObject("errors")
                            .getString("key")
                        if (errorObject == "postalCodeInvalid") {
                            var message = context.getString(R.string.imt_registration_postal_code_error)
                            listener.onError(message)
                        } else {
                            val message = getErrorMessageFromString(errorString)
                            listener.onError(message)
                        }
                    } catch (e: Exception) {
                        val message = getErrorMessageFromString(errorString)
                        listener.onError(message)
                    }
                }
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                listener.onError(null)
            }
        })
    }

    /**
     * Sends the same request model as saveInstallation, addressed by installation.installationId,
     * so that id has to be set beforehand.
     */
    fun updateInstallation(installation: HEMInstallation, listener: ServiceResultListener<Boolean>) {
        val request = HEMInstallationRequest.initRequestModel(installation)
        getService()?.updateInstallation(installation.installationId, request, getBearerToken())?.enqueue(object : Callback<Void?> {

            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                if (response.code() == 401) {
                    refreshAuthToken(
                        completion = { updateInstallation(installation, listener) },
                        onErrorMsg = { listener.onError("Token refresh failed") }
                    )
                } else if (response.isSuccessful) {
                    listener.onResponse(true)
                } else {
                    val message = getErrorMessageFromResponse(response.errorBody())
                    listener.onError(message)
                }
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                listener.onError(null)
            }
        })
    }

    fun deleteInstallation(installationId: String, listener: ServiceResultListener<Boolean>) {
        getService()?.deleteInstallation(installationId, getBearerToken())?.enqueue(object : Callback<Void?> {
            override fun onResponse(call: Call<Void?>, response: Response<Void?>) {
                if (response.code() == 401) {
                    refreshAuthToken(
                        completion = { deleteInstallation(installationId, listener) },
                        onErrorMsg = { listener.onError("Token refresh failed") }
                    )
                } else if (response.isSuccessful) {
                    listener.onResponse(true)
                } else {
                    val message = getErrorMessageFromResponse(response.errorBody())
                    listener.onError(message)
                }
            }

            override fun onFailure(call: Call<Void?>, t: Throwable) {
                // Unlike the other calls, this one passes on the throwable's message, which may
                // itself be null.
                listener.onError(t.message)
            }
        })
    }

    /**
     * There is no 401 branch here, so refreshAuthToken's own call to this method cannot start a
     * second refresh. A successful reply's body is passed on even when it is null.
     */
    fun authenticateHem(authRequestModel: AuthenticateHEMRequest?, listener: ServiceResultListener<AuthenticateHEMApiModel?>) {
        getService()!!.authenticate(authRequestModel)?.enqueue(object : Callback<AuthenticateHEMApiModel?> {
            override fun onResponse(call: Call<AuthenticateHEMApiModel?>, response: Response<AuthenticateHEMApiModel?>) {
                if (response.isSuccessful) {
                    listener.onResponse(response.body())
                } else {
                    val message = getErrorMessageFromResponse(response.errorBody())
                    listener.onError(message)
                }
            }

            override fun onFailure(call: Call<AuthenticateHEMApiModel?>, t: Throwable) {
                ConnectionState.isOnline(object : ConnectionStateResultListener {
                    override fun isOnline() {
                        Log.e(TAG, "authenticate failed", t)
                        listener.onError(null)
                    }

                    override fun isOffline() {
                        Log.e(TAG, "authenticate failed", t)
                        listener.onError(null)
                    }
                })
            }
        })
    }

    /**
     * Reads the error body as text and extracts its message. For a null body, or when reading
     * throws IOException, the result is "".
     */
    internal fun getErrorMessageFromResponse(errorBody: ResponseBody?): String {
        try {
            // Calling string() consumes the body, so any other reader of the same errorBody gets
            // nothing after this.
            errorBody?.let {
                return getErrorMessageFromString(errorBody.string())
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return ""
    }

    /** As getErrorMessageFromResponse, for an error body already read. */
    private fun getErrorMessageFromString(errorString: String): String {
        try {
            // A body that is not JSON, has no "errors" key, or has a non-array "errors" throws
            // JSONException, and the method returns "".
            val jsonArray: JSONArray = JSONObject(errorString).getJSONArray("errors")
            if (jsonArray.length() >= 1) {
                // Only the first entry is used. For {"errors":["Invalid MAC","x"]} the result is
                // "Invalid MAC", and for {"errors":[]} the result is "".
                return jsonArray.get(0).toString()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * The token is read on every request and never cached, so a retry after refreshAuthToken
     * carries the new token.
     */
    private fun getBearerToken(): String {
        return "Bearer ${SettingsService.getHemToken()}"
    }

    /**
     * Re-authenticates with the stored credentials. On success the new token is stored
     * and [completion] is invoked; on failure or a missing token [onErrorMsg] is invoked.
     */
    private fun refreshAuthToken(completion: () -> Unit, onErrorMsg: () -> Unit) {
        // When no credentials are stored, null email and password are passed to fromCredentials.
        val credentials = SettingsService.getCredentials()
        authenticateHem(
            AuthenticateHEMRequest.fromCredentials(credentials?.email, credentials?.password),
            object : ServiceResultListener<AuthenticateHEMApiModel?> {
                override fun onResponse(response: AuthenticateHEMApiModel?) {
                    // A null response or a null token counts as failure. The token is stored
                    // before completion runs, because the retried call builds its header from
                    // SettingsService.
                    if (response?.token != null) {
                        SettingsService.setHemToken(response.token)
                        completion()
                    } else {
                        onErrorMsg()
                    }
                }

                override fun onError(errorMessage: String?) {
                    onErrorMsg()
                }
            }
        )
    }

    companion object {

        /**
         * Builds a new OkHttp client, Gson instance and Retrofit instance on every call, with
         * nothing cached between requests. The return type is nullable, so callers use safe calls
         * on it.
         */
        fun getService(): PwaHemApiService? {
            val httpClient = ApiProvider.createOkHttpClient()

            //Gson converter
            val gson = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
            val retrofit = Retrofit.Builder()
                .baseUrl(BuildHelper.getDaikinHemBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                .build()
            return retrofit.create(PwaHemApiService::class.java)
        }
    }
}
