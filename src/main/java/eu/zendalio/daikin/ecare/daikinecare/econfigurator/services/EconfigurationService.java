/*
 * Retrofit interface for the configuration, model-search and parameter-checklist endpoints; each
 * method returns a Call that the caller must execute or enqueue. Most calls carry a
 * development-properties header, a string such as the one
 * EconfigurationServiceHeaderFactory.create builds. Update, get and getUsbFiles also send has-tank
 * and tanknumber headers, so those three describe the installation the same way.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.services;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.Econfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.EconfigurationModelExistsApiResponse;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.EconfigurationRecentApiResponse;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.EconfigurationSearchApiResponse;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.InstallationEconfigStatus;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.ParameterChecklist;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.PdfSettings;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.requests.EconfigUpdateRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface EconfigurationService {

    /**
     * The request object becomes the JSON body, resource and appversion go in the query string,
     * and the rest are sent as headers; Retrofit leaves out a header or query parameter whose
     * value is null.
     */
    @POST("configuration/update")
    Call<Econfiguration> update(@Body EconfigUpdateRequest econfigUpdateRequest,
        @Header("development-properties") String header,
        @Header("has-tank") Boolean hasTank,
        @Header("tanknumber") String tankNumber,
        @Query("resource") String resource,
        @Query("appversion") String appVersion);

    /**
     * The search text is sent as the q query parameter of a POST with no body.
     */
    @POST("model/search")
    Call<EconfigurationSearchApiResponse> search(@Query("q") String query);

    @GET("configuration/recent")
    Call<EconfigurationRecentApiResponse> recent(@Header("development-properties") String header);

    /**
     * Returns the raw body so the caller reads the PDF bytes itself and must close the body when
     * done.
     */
    @POST("parameterchecklist/pdf")
    Call<ResponseBody> getPdf(@Body PdfSettings pdfSettings, @Header("development-properties") String developmentProperties);

    @GET("model/exists")
    Call<EconfigurationModelExistsApiResponse> modelExists(@Query("number") String number);

    /**
     * Fetches the checklist for the installation described by the same three headers that update
     * sends.
     */
    @GET("parameterchecklist")
    Call<ParameterChecklist> get(@Header("development-properties") String header,
        @Header("has-tank") Boolean hasTank, @Header("tanknumber") String tankNumber);

    /**
     * The files come back unconverted as a ResponseBody, which the caller must read and close.
     */
    @POST("parameterchecklist/usbfiles")
    Call<ResponseBody> getUsbFiles(@Header("development-properties") String header,
        @Header("has-tank") Boolean hasTank, @Header("tanknumber") String tankNumber);

    /**
     * Retrofit URL-encodes installationId and puts it into the path segment.
     */
    @POST("installation/{installationId}/exists")
    Call<InstallationEconfigStatus> exists(@Path("installationId") String installationId);
}
