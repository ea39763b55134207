/*
 * Keeps the configurator session in static fields and syncs it with the server. setInstallationId
 * starts a session by clearing the collected settings and the current page. setSetting then
 * gathers name/value pairs, and update posts them with the tank fields and the app's version name.
 * A successful reply is stored in RouterState, a fresh session is moved to its first page, and the
 * caller's callback runs. Any failure is only logged and the callback is not run.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.Econfiguration;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.requests.EconfigMode;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.requests.EconfigUpdateRequest;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.services.EconfigurationServiceHeaderFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static android.content.ContentValues.TAG;

public class EconfigurationStateManager {
    /**
     * Starts empty and is replaced only by setInstallationId.
     */
    private static String id = "";

    public static String modelNumber = "";

    /**
     * Null until setSetting or setInstallationId first creates it, so an update before either
     * sends a null settings map; a later put with the same name replaces the earlier value.
     */
    private static HashMap<String, String> settings;

    public static String mode = EconfigMode.Easy;

    public static Boolean hasTank = null;

    public static String tankNumber = null;

    public static void update(final Context context, final Runnable loadedCallback){
        EconfigUpdateRequest req = new EconfigUpdateRequest();
        req.settings = settings;

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;

        // The tank values are passed as they stand, including null, together with the "app" marker
        // and the version name read above.
        Call<Econfiguration> updateCall = ApiProvider.econfigurationService().update(req, EconfigurationServiceHeaderFactory.create(), hasTank, tankNumber, "app", versionName);

        updateCall.enqueue(new Callback<Econfiguration>() {
            @Override
            public void onResponse(Call<Econfiguration> call, Response<Econfiguration> response) {
                // A non-2xx status or an empty body counts as failure: it is logged with the
                // status code and loadedCallback is not run.
                if(!response.isSuccessful() || response.body() == null){
                    Log.e(TAG, "update failure, status " + response.code());
                    return;
                }
                RouterState.currentEconfiguration = response.body();
                // Only a fresh session (page reset to null) jumps to the first page, if there is
                // one; otherwise the user stays on the current page.
                if(RouterState.currentEconfigurationPage == null && RouterState.currentEconfiguration.pages != null
                        && RouterState.currentEconfiguration.pages.length > 0){
                    RouterState.currentEconfigurationPage = RouterState.currentEconfiguration.pages[0].title;
                }
                // Runs only after RouterState holds the new configuration and page, so the
                // callback can read both directly.
                loadedCallback.run();
            }

            @Override
            public void onFailure(Call<Econfiguration> call, Throwable t) {
                Log.e(TAG, "update failure", t);
            }
        });
    }

    public static void setSetting(String name, String value){
        if(settings == null){
            settings = new HashMap<>();
        }
        settings.put(name, value);
    }

    public static void setInstallationId(String id){
        EconfigurationStateManager.id = id;
        // A new session starts with an empty map, so settings gathered for the previous
        // installation are not sent with the next update.
        settings = new HashMap<>();
        RouterState.currentEconfigurationPage = null;//Needed to load default page
    }

    public static String getInstallationId() {
        return id;
    }
}
