/*
 * Wraps the installation endpoints with an offline fallback backed by SQLiteWrapper. list serves
 * scanned requests and offline sessions from the local database. Otherwise it calls the server,
 * and on a transport failure it rechecks connectivity to choose between an error and the local
 * copy. installationDetail reads the local copy on the serial executor when offline. When online
 * it fetches from the server and queues a local save of each successful result for later offline
 * reads. Server results with is_unlinked set get the status "unlinked"; one SQLiteWrapper is
 * shared by all calls and released through close().
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.zendalio.daikin.ecare.daikinecare.general.BuildHelper;
import eu.zendalio.daikin.ecare.daikinecare.general.SerialExecutor;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.InstallationListType;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.Installations;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;

import java.util.ArrayList;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class InstallationServiceWithOfflineSupport {
    private static String TAG = "zendalio";

    /**
     * Shared by list lookups on the caller's thread, offline detail reads on the serial executor
     * and detail saves queued from the network callback.
     */
    private SQLiteWrapper sqliteWrapper = new SQLiteWrapper();

    /**
     * The result arrives through the listener in every branch. A non-2xx response yields
     * onResponse(null) rather than onError, so callers must handle a null result. type must be
     * non-null, because equals is called on it.
     */
    public void list(final Context context, final String query, final String type, String recapStatus, Integer page, Integer itemsPerPage, String professionalId, String authHeader, final ServiceResultListener<Installations> listener) {
        // Scanned installations exist only locally, so they are read from SQLite even when online.
        // currentlyOnline is a static flag read without a fresh connectivity check.
        if (type.equals(InstallationListType.scanned) || !ConnectionState.currentlyOnline) {
            Installations installations = new Installations();
            // This lookup runs on the calling thread, so the listener fires synchronously before
            // list returns.
            installations.installations = getOfflineInstallations(context, query, type);
            listener.onResponse(installations);
        } else {
            // getService builds a new OkHttp client and Retrofit instance on every call.
            this.getService().list(query, type, recapStatus, page, itemsPerPage, professionalId, authHeader).enqueue(new Callback<Installations>() {
                @Override
                public void onResponse(Call<Installations> call, Response<Installations> response) {
                    if (!response.isSuccessful()) {
                        listener.onResponse(null);
                        return;
                    }

                    Installations installations = response.body();

                    // Relabels unlinked entries in place: whatever status the server sent for an
                    // entry with is_unlinked true is replaced by "unlinked" before delivery.
                    if (installations != null && installations.installations != null) {
                        for (int i = 0; i < installations.installations.length; i++) {
                            if (installations.installations[i].is_unlinked) {
                                installations.installations[i].status = "unlinked";
                            }
                        }
                    }

                    listener.onResponse(installations);
                }

                @Override
                public void onFailure(Call<Installations> call, final Throwable t) {
                    // A failed call may mean connectivity was just lost, so it is rechecked. If
                    // still online, the failure is logged and reported through onError. If
                    // offline, the same local lookup as the offline branch is served.
                    ConnectionState.isOnline(new ConnectionStateResultListener() {
                        @Override
                        public void isOnline() {
                            Log.e(TAG, "list failure", t);
                            listener.onError("list failure");
                        }

                        @Override
                        public void isOffline() {
                            Installations installations = new Installations();
                            installations.installations = getOfflineInstallations(context, query, type);
                            listener.onResponse(installations);
                        }
                    });
                }
            });
        }
    }

    /**
     * Offline reads run on the serial executor, so the listener is then called on that background
     * thread. Online, Retrofit delivers the callback, on Android by default on the main thread.
     */
    public void installationDetail(String id, String professionalId, String authHeader, final ServiceResultListener<InstallationDetails> listener) {
        if (!ConnectionState.currentlyOnline) {
            // No SQLite work happens on the caller's thread here, unlike the offline branch of
            // list.
            SerialExecutor.execute(new OfflineInstallationDetailRetriever(id, listener));
        } else {
            this.getService().installationDetail(id, professionalId, authHeader).enqueue(new InstallationDetailRetriever(id, listener));
        }
    }

    public void close() {
        this.sqliteWrapper.close();
    }

    /**
     * Chooses the local query by type. scanned and installations have their own queries, and leads
     * always gives an empty array. Any other value, including all, falls through to the combined
     * query. Example: type "Installations" with query "x" returns
     * getSavedOfflineInstallations(context, "x").
     */
    private Installation[] getOfflineInstallations(Context context, String searchQuery, String type) {
        if (type.equals(InstallationListType.scanned)) {
            return this.sqliteWrapper.getScannedOfflineInstallations(context, searchQuery);
        }

        if (type.equals(InstallationListType.installations)) {
            return this.sqliteWrapper.getSavedOfflineInstallations(context, searchQuery);
        }

        if (type.equals(InstallationListType.leads)) {
            // leads are not available offline
            return new Installation[0];
        }
        return this.sqliteWrapper.getAllOfflineInstallations(context, searchQuery);
    }

    /**
     * Static and stateless: each call assembles a fresh client, so configuration changes in
     * ApiProvider or BuildHelper take effect on the next call.
     */
    public static InstallationService getService() {
        OkHttpClient okHttpClient = ApiProvider.createOkHttpClient();

        // The date format applies only to Date-typed fields, which are read and written in this
        // pattern with 24-hour time (HH).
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

    /**
     * Flattens the arrays in argument order into one array. For example, [a, b] and [c] give [a,
     * b, c]; a null array argument throws when iterated.
     */
    private Installation[] merge(Installation[]... arrays) {
        ArrayList<Installation> mergedList = new ArrayList<Installation>();
        for (Installation[] array : arrays) {
            for (Installation item : array) {
                mergedList.add(item);
            }
        }
        // The pre-sized array lets toArray fill it directly instead of allocating another.
        Installation[] result = new Installation[mergedList.size()];
        result = mergedList.toArray(result);

        return result;
    }

    /**
     * do in background
     */
    class OfflineInstallationDetailRetriever implements Runnable {
        /**
         * Key used for the SQLite lookup of the stored detail.
         */
        String installationId;
        ServiceResultListener<InstallationDetails> listener;

        OfflineInstallationDetailRetriever(String installationId, ServiceResultListener<InstallationDetails> listener) {
            this.installationId = installationId;
            this.listener = listener;
        }

        @Override
        public void run() {
            // A missing record is reported through onError, not as onResponse(null), unlike list.
            InstallationDetails details = sqliteWrapper.getOfflineInstallationDetails(installationId);
            if (details != null) {
                listener.onResponse(details);
            } else {
                listener.onError("No details found offline");
            }
        }
    }

    /**
     * Online detail callback: relabels an unlinked installation, queues a local save and then
     * passes the result on.
     */
    class InstallationDetailRetriever implements Callback<InstallationDetails> {
        /**
         * Key under which the detail is saved for offline reads.
         */
        private String installationId;
        private ServiceResultListener<InstallationDetails> listener;

        public InstallationDetailRetriever(String installationId, ServiceResultListener<InstallationDetails> listener) {
            this.installationId = installationId;
            this.listener = listener;
        }

        @Override
        public void onResponse(Call<InstallationDetails> call, Response<InstallationDetails> response) {
            // Non-2xx responses report an error and skip the offline save.
            if (!response.isSuccessful()) {
                listener.onError("No details found");
                return;
            }

            final InstallationDetails details = response.body();

            // unlinked installations get the "unlinked" status
            if (details.installation != null && details.installation.is_unlinked) {
                details.installation.status = "unlinked";
            }

            // The save is queued on the serial executor, keeping the SQLite write off the callback
            // thread and ordered with offline reads. The listener is notified immediately, without
            // waiting for the save.
            SerialExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    sqliteWrapper.saveInstallationOffline(installationId, details);
                }
            });

            listener.onResponse(details);
        }

        /**
         * Unlike list, a transport failure here never falls back to the local copy; it always
         * reports an error.
         */
        @Override
        public void onFailure(Call<InstallationDetails> call, Throwable t) {
            Log.e(TAG, "installation detail failure", t);
            listener.onError("No details found");
        }
    }
}
