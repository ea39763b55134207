/*
 * Client for the lead endpoints with a minimal offline fallback. When offline, list answers with a
 * new Leads object whose array is null, because leads are never read from local storage here.
 * Online results get the lead flag set before delivery, for each list entry and for the detail's
 * lead object. Lead detail makes no connectivity check and always goes to the server.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.services;

import android.content.Context;
import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.Leads;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeadsServiceClient {
    private static String TAG = "zendalio";
    private SQLiteWrapper sqliteWrapper = new SQLiteWrapper();

    /**
     * The result always comes through onResponse, never onError. It is null for a non-2xx response
     * or for a failure while still online, and an empty Leads when offline. Callers must treat
     * both a null result and a null leads array as no data.
     */
    public void list(final Context context, String searchQuery, Integer page, Integer itemsPerPage, String professionalId, String authHeader, final ServiceResultListener<Leads> listener) {
        // The offline answer is delivered synchronously, before list returns.
        if (!ConnectionState.currentlyOnline) {
            Leads leads = new Leads();
            listener.onResponse(leads);
        } else {
            // Each call goes through ApiProvider.leadsService and is enqueued, so the online
            // callbacks run asynchronously.
            ApiProvider.leadsService().list(searchQuery, page, itemsPerPage, professionalId, authHeader).enqueue(new Callback<Leads>() {
                @Override
                public void onResponse(Call<Leads> call, Response<Leads> response) {
                    if (!response.isSuccessful()) {
                        listener.onResponse(null);
                        return;
                    }

                    Leads leads = response.body();

                    // Marks the server entries in place. For example, a response with three leads
                    // is delivered with all three having lead set to true.
                    if (leads != null && leads.leads != null) {
                        for (int i = 0; i < leads.leads.length; i++) {
                            leads.leads[i].lead = true;
                        }
                    }

                    listener.onResponse(leads);
                }

                @Override
                public void onFailure(Call<Leads> call, final Throwable t) {
                    // Rechecks connectivity. If still online, the failure is logged and reported
                    // as null. If offline, an empty Leads is returned, as in the offline branch.
                    ConnectionState.isOnline(new ConnectionStateResultListener(){
                        @Override
                        public void isOnline() {
                            Log.e(TAG, "list failure", t);
                            listener.onResponse(null);
                        }

                        @Override
                        public void isOffline() {
                            Leads leads = new Leads();
                            listener.onResponse(leads);
                        }
                    });
                }
            });
        }
    }

    /**
     * No connectivity check is made here; every request is sent to the server.
     */
    public void leadDetail(String id, String professionalId, String authHeader, ServiceResultListener<InstallationDetails> listener) {
        ApiProvider.leadsService().leadDetail(id, professionalId, authHeader).enqueue(new LeadDetailRetriever(id, listener));
    }

    /**
     * Unlike the installation detail callback, nothing is saved locally and no unlinked
     * relabelling is done.
     */
    class LeadDetailRetriever implements Callback<InstallationDetails> {
        private String installationId;
        private ServiceResultListener<InstallationDetails> listener;

        public LeadDetailRetriever(String installationId, ServiceResultListener<InstallationDetails> listener) {
            this.installationId = installationId;
            this.listener = listener;
        }

        @Override
        public void onResponse(Call<InstallationDetails> call, Response<InstallationDetails> response) {
            // Non-2xx responses report a fixed error message.
            if (!response.isSuccessful()) {
                listener.onError("No details found");
                return;
            }

            InstallationDetails details = response.body();
            // Only the lead object is flagged; a successful body must carry lead, since it is
            // dereferenced without a null check.
            if (details != null) {
                details.lead.lead = true;
            }

            listener.onResponse(details);
        }

        /**
         * Transport failures log the throwable and report a message distinct from the non-2xx
         * case.
         */
        @Override
        public void onFailure(Call<InstallationDetails> call, Throwable t) {
            Log.e(TAG, "lead detail failure", t);
            listener.onError("Could not load details");
        }
    }
}
