/*
 * Builds Retrofit clients for the app's remote endpoints, plus helpers that turn files and simple
 * values into multipart request parts. Each factory method creates a fresh Retrofit instance on
 * every call from three choices: a base URL from BuildHelper, a Gson converter that is either
 * default or reads and writes Date fields as "yyyy-MM-dd HH:mm:ss", and an OkHttp client. Most
 * clients come from createOkHttpClientBuilder, which adds ApiInterceptor, basic logging and one
 * timeout for connect, read and write. The eCare-based services instead take their client from
 * OkHttpClientService.get().
 */
package eu.zendalio.daikin.ecare.daikinecare.general.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.zendalio.daikin.ecare.daikinecare.commissioning.CommissioningService;
import eu.zendalio.daikin.ecare.daikinecare.documents.services.DocumentsFileService;
import eu.zendalio.daikin.ecare.daikinecare.documents.services.DocumentsService;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.services.EconfigurationService;
import eu.zendalio.daikin.ecare.daikinecare.eparts.services.EpartsService;
import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.InstallationService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.services.LeadsService;
import eu.zendalio.daikin.ecare.daikinecare.notifications.NotificationsServiceProtocol;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateProvider;
import eu.zendalio.daikin.ecare.daikinecare.quicksearch.QuickSearchService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.MaterialCodeService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.MaterialCodeServiceKt;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.ProductNameService;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services.RefrigerantService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiProvider {

    /**
     * Timeout in seconds read by createOkHttpClient() each time it is called; it is public and not
     * final, so a new value affects only clients built after the change.
     */
    public static int STANDARD_TIMEOUT = 20;

    public static ConnectionStateProvider connectionStateProvider() {
        // Uses a 5-second timeout for connect, read and write instead of STANDARD_TIMEOUT, so an
        // unreachable host fails sooner here than in the other services.
        OkHttpClient client = createOkHttpClient(5);
        // No converter factory is added, so calls declared in ConnectionStateProvider can only use
        // Retrofit's built-in body types such as ResponseBody.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnBaseUrl())
                .client(client)
                .build();
        return retrofit.create(ConnectionStateProvider.class);
    }

    public static InstallationService postInstallationService() {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Builds its own client without setting connect, read or write timeouts, so OkHttp's
        // default timeouts apply here rather than STANDARD_TIMEOUT; the two interceptors match
        // createOkHttpClientBuilder and are added in the same order.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new ApiInterceptor()).addInterceptor(httpLoggingInterceptor).build();
        // Date fields in request and response JSON are formatted and parsed with this pattern; a
        // date in another shape makes parsing of the body fail.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        return retrofit.create(InstallationService.class);
    }

    public static LeadsService leadsService() {
        // Same setup as getCommissioningService and getDocumentsService: a standard-timeout
        // client, date-formatting Gson and the base URL from getHsnApiBaseUrl().
        OkHttpClient okHttpClient = createOkHttpClient();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        return retrofit.create(LeadsService.class);
    }

    public static CommissioningService getCommissioningService() {
        OkHttpClient okHttpClient = createOkHttpClient();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        return retrofit.create(CommissioningService.class);
    }

    public static DocumentsService getDocumentsService() {
        OkHttpClient okHttpClient = createOkHttpClient();
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .build();
        return retrofit.create(DocumentsService.class);
    }

    public static DocumentsFileService getDocumentsFileService() {
        OkHttpClient client = createOkHttpClient();
        // Retrofit requires a base URL to build; relative paths declared in DocumentsFileService
        // resolve against this local one, and no converter is added, so only built-in body types
        // can be used.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .build();
        return retrofit.create(DocumentsFileService.class);
    }


    public static EcareServiceInterface ecareService() {
        // Uses a default Gson, so Date fields get Gson's default handling, and the client from
        // OkHttpClientService.get(); epartsService, quickSearchService and notificationsService
        // are built the same way against the same base URL.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getDaikinEcareBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClientService.get())
                .build();
        return retrofit.create(EcareServiceInterface.class);
    }

    public static EpartsService epartsService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getDaikinEcareBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClientService.get())
                .build();
        return retrofit.create(EpartsService.class);
    }

    public static QuickSearchService quickSearchService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getDaikinEcareBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClientService.get())
                .build();
        return retrofit.create(QuickSearchService.class);
    }

    public static NotificationsServiceProtocol notificationsService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getDaikinEcareBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClientService.get())
                .build();
        return retrofit.create(NotificationsServiceProtocol.class);
    }

    public static EconfigurationService econfigurationService() {
        // Targets the eConfig base URL with default Gson but with the standard-timeout client from
        // createOkHttpClient().
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getDaikinEconfigBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createOkHttpClient())
                .build();
        return retrofit.create(EconfigurationService.class);
    }

    public static RefrigerantService refrigerantService() {
        // Builds Gson before Retrofit but otherwise matches leadsService; materialCodeServiceKt,
        // materialCodeService and productNameService repeat this setup for their own interfaces.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createOkHttpClient())
                .build();
        return retrofit.create(RefrigerantService.class);
    }

    public static MaterialCodeServiceKt materialCodeServiceKt() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createOkHttpClient())
                .build();
        return retrofit.create(MaterialCodeServiceKt.class);
    }

    public static MaterialCodeService materialCodeService() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createOkHttpClient())
                .build();
        return retrofit.create(MaterialCodeService.class);
    }

    public static ProductNameService productNameService() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildHelper.getHsnApiBaseUrl())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(createOkHttpClient())
                .build();
        return retrofit.create(ProductNameService.class);
    }

    public static OkHttpClient createOkHttpClient() {
        // Example: with STANDARD_TIMEOUT at 20 this yields a client whose connect, write and read
        // timeouts are each 20 seconds.
        return createOkHttpClient(STANDARD_TIMEOUT);
    }

    public static OkHttpClient createOkHttpClient(int timeout) {
        // timeout is in seconds; OkHttp treats 0 as no timeout and rejects negative values with an
        // IllegalArgumentException.
        return createOkHttpClientBuilder(timeout).build();
    }

    /**
     * ApiInterceptor is added before the logging interceptor. The log therefore shows requests
     * after ApiInterceptor has changed them. Level.BASIC logs only request and response lines,
     * without headers or bodies.
     */
    public static OkHttpClient.Builder createOkHttpClientBuilder(int timeout) {
        // A new logging interceptor is created per builder; callers of this method can add further
        // settings before calling build().
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        return new OkHttpClient.Builder()
                .addInterceptor(new ApiInterceptor())
                .addInterceptor(httpLoggingInterceptor)
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS);
    }

    public static MultipartBody.Part prepareNamedFilePart(String partName, String mimeType, File file) {
        // The file is not read here; OkHttp streams it when the request body is written, so the
        // file must still exist when the call runs. If mimeType cannot be parsed, MediaType.parse
        // returns null and the part carries no content type.
        RequestBody requestFile = RequestBody.create(MediaType.parse(mimeType), file);

        // MultipartBody.Part is used to send also the actual file name
        return MultipartBody.Part.createFormData(partName, file.getName(), requestFile);
    }

    public static RequestBody prepareStringPart(String value) {
        // Typed as multipart/form-data, so the value is sent as a plain form field with no file
        // name.
        return RequestBody.create(MultipartBody.FORM, value);
    }

    public static RequestBody prepareFloatPart(Float value) {
        // Example: 1.5f becomes "1.5" and 2f becomes "2.0"; value must not be null, since it is
        // unboxed for Float.toString.
        return RequestBody.create(MultipartBody.FORM, Float.toString(value));
    }

    public static RequestBody prepareBooleanPart(Boolean value) {
        // Sends the text "true" or "false"; value must not be null.
        return RequestBody.create(MultipartBody.FORM, value.toString());
    }

    public static RequestBody prepareDatePart(Date value, String format) {
        // A new SimpleDateFormat per call means the instance is never shared between threads; it
        // uses the device's default locale and time zone, and an invalid pattern throws
        // IllegalArgumentException. Example: with format "yyyy-MM-dd" the part holds a
        // year-month-day string.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return prepareStringPart(dateFormat.format(value));
    }
}
