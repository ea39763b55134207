/*
 * Turns an installation's units into an eDoctor session, then either opens the matching eDoctor
 * screen or fetches a recap error code. Each entry point builds a fresh EdoctorSessionManager from
 * the units that have a non-empty material code. If none remain, it reports through the delegate
 * at once and sends no request. On a product range answer, the session manager stores the
 * response, and canStartEdoctor chooses between the scope screen, the no-manual screen and a
 * validation error. The pending recap error call is kept so that a newer request cancels an older
 * one. The starter also serves as the error listener for recap searches and forwards their
 * failures to the delegate.
 */
package eu.zendalio.daikin.ecare.daikinecare.edoctor;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareProductRangeResponse;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareRecapErrorRequest;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareRecapErrorResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceErrorListener;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.QrCodeParser;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.services.EcareService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EdoctorStarter implements ServiceErrorListener {

    /**
     * Log tag for errors from the product range request.
     */
    private static final String TAG = "EdoctorStarter";

    /**
     * Receives every outcome of the calls below, both progress and failure.
     */
    private EdoctorStarterDelegate delegate;
    /**
     * Used to resolve error strings, to start screens through Router and to reach the application
     * context for recap searches.
     */
    private Context context;
    /**
     * Last recap error call issued; null until getErrorCode first sends a request.
     */
    private Call<EcareRecapErrorResponse> loadErrorTask = null;

    public EdoctorStarter(Context context, EdoctorStarterDelegate delegate) {
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * Implemented by the caller; willStartNetworkCall and didFinishNetworkCall are only sent
     * around the product range request, never around the recap error request.
     */
    public interface EdoctorStarterDelegate {
        void willStartNetworkCall();

        void didFinishNetworkCall();

        /**
         * Receives either a localized resource string or the raw error text from the service.
         */
        void didFailToStartEdoctorSession(String errorMessage);

        /**
         * Gets response.body() as is, which Retrofit leaves null for a non-2xx response.
         */
        void didGetErrorCode(EcareRecapErrorResponse response);

        /**
         * Sent only when the Retrofit call itself fails, which includes a call cancelled by a
         * newer getErrorCode.
         */
        void didFailToGetErrorCode();


    }


    /**
     * Case-sensitive check: null, "info" or "Error" give true, while "error" and "warning" give
     * false.
     */
    public static boolean recapTypeIsSuccess(String scope) {
        List<String> list = Arrays.asList("error", "warning");
        if (scope != null && list.contains(scope))
            return false;
        return true;
    }




    public void getErrorCode(InstallationUnit[] units, String scope,String value) {
        // Cancelling the earlier call stops an older response from reaching the delegate after a
        // newer request has started; cancelling a finished call does nothing.
        if (loadErrorTask != null) {
            loadErrorTask.cancel();
        }
        final EdoctorSessionManager edoctorSessionManager = getEdoctorSessionManager(units);
        // Zero kept units means no unit had a material code, so no request is built.
        if (edoctorSessionManager.getScannedUnits().size() == 0) {
            delegate.didFailToStartEdoctorSession(context.getString(R.string.edoctor_error_no_valid_units_in_installation));
            return;
        }
        // The request carries the material codes of all kept units, the current and fallback
        // languages, and value.
        EcareRecapErrorRequest ecareProductRangeRequest = edoctorSessionManager.getEcareRecapErrorRequest(scope,value);
        // Stored before enqueue so the next getErrorCode can cancel it while it is still pending.
        loadErrorTask = ApiProvider.ecareService().getRecapError(ecareProductRangeRequest);
        loadErrorTask.enqueue(new Callback<EcareRecapErrorResponse>() {
            @Override
            public void onResponse(Call<EcareRecapErrorResponse> call, Response<EcareRecapErrorResponse> response) {
                EcareRecapErrorResponse ecareRecapErrorResponse = response.body();
                delegate.didGetErrorCode(ecareRecapErrorResponse);
            }

            @Override
            public void onFailure(Call<EcareRecapErrorResponse> call, Throwable t) {
                delegate.didFailToGetErrorCode();

            }
        });




    }


    /**
     * Same product range flow as startEdoctorForInstallation, but on success it searches for the
     * recap error instead of opening the scope screen; recapData must not be null, because its id
     * is read in the callback.
     */
    public void startEdoctorForErrorCode(final InstallationUnit[] units, final EcareRecapErrorResponse recapData) {
        final EdoctorSessionManager edoctorSessionManager = getEdoctorSessionManager(units);
        if (edoctorSessionManager.getScannedUnits().size() == 0) {
            delegate.didFailToStartEdoctorSession(context.getString(R.string.edoctor_error_no_valid_units_in_installation));
            return;
        }
        EcareProductRangeRequest ecareProductRangeRequest = edoctorSessionManager.getEcareProductRangeRequest();
        // On error, only didFailToStartEdoctorSession follows this call.
        delegate.willStartNetworkCall();
        EcareService.defaultInstance().getProductRanges(ecareProductRangeRequest, new ServiceResultListener<EcareProductRangeResponse>() {
            @Override
            public void onResponse(EcareProductRangeResponse response) {
                delegate.didFinishNetworkCall();
                // Must run before the start decision, because canStartEdoctor reads the collection
                // name that this sets.
                edoctorSessionManager.handleEcareProductRangeResponse(response);
                // The recap error id becomes the scope argument for the search.
                startEdoctorWithSessionForRecap(edoctorSessionManager,recapData.getId());
            }

            @Override
            public void onError(String errorMessage) {
                // String.valueOf turns a null message into "null", so Log.e always gets text.
                Log.e(TAG, String.valueOf(errorMessage));
                delegate.didFailToStartEdoctorSession(errorMessage);
            }
        });


    }

    /**
     * Opens eDoctor for every unit of an installation, filtered the same way as in the other entry
     * points.
     */
    public void startEdoctorForInstallation(InstallationDetail installationDetail) {
        final EdoctorSessionManager edoctorSessionManager = getEdoctorSessionManager(installationDetail.units);
        if (edoctorSessionManager.getScannedUnits().size() == 0) {
            delegate.didFailToStartEdoctorSession(context.getString(R.string.edoctor_error_no_valid_units_in_installation));
            return;
        }
        EcareProductRangeRequest ecareProductRangeRequest = edoctorSessionManager.getEcareProductRangeRequest();
        delegate.willStartNetworkCall();
        EcareService.defaultInstance().getProductRanges(ecareProductRangeRequest, new ServiceResultListener<EcareProductRangeResponse>() {
            @Override
            public void onResponse(EcareProductRangeResponse response) {
                delegate.didFinishNetworkCall();
                // Stores the response before startEdoctorWithSession reads the collection name
                // from it.
                edoctorSessionManager.handleEcareProductRangeResponse(response);
                startEdoctorWithSession(edoctorSessionManager);
            }

            @Override
            public void onError(String errorMessage) {
                Log.e(TAG, String.valueOf(errorMessage));
                delegate.didFailToStartEdoctorSession(errorMessage);
            }
        });


    }


    /**
     * Start the eDoctor, depending on the available manuals the user is redirected to the right screen.
     *
     * @param edoctorSessionManager the session manager for the current eDoctor session
     */
    public void startEdoctorWithSession(EdoctorSessionManager edoctorSessionManager) {
        // Units are checked before the collection name, so a session with units but an empty name
        // gives NO_MANUAL_FOUND.
        CanStartEdoctorResult result = edoctorSessionManager.canStartEdoctor(context);
        if (result.success) {
            EdoctorSearchRootArgs edoctorSearchRootArgs = edoctorSessionManager.getSearchRootParams();
            Router.goToSelectScope(context, edoctorSearchRootArgs);
        } else {
            // The reason is only read on failure, so NONE here is treated as impossible and
            // throws.
            switch (result.reason) {
                case NONE:
                    //Should not be possible
                    throw new UnsupportedOperationException("The success case should have been handled by now.");
                case VALIDATION:
                    delegate.didFailToStartEdoctorSession(result.errorMessage);
                    break;
                case NO_MANUAL_FOUND:
                    // The no-manual screen still gets the portal links and cheat sheet from the
                    // product range response.
                    Router.goToNoManual(context, edoctorSessionManager.businessPortals, edoctorSessionManager.cheatSheet);
                    break;
            }
        }
    }

    /**
     * Start the eDoctor for a recap error, depending on the available manuals the error is searched or the user is redirected to the right screen.
     *
     * @param edoctorSessionManager the session manager for the current eDoctor session
     * @param scope the id of the recap error to search for
     */
    public void startEdoctorWithSessionForRecap(EdoctorSessionManager edoctorSessionManager,String scope) {
        CanStartEdoctorResult result = edoctorSessionManager.canStartEdoctor(context);
        if (result.success) {
            EdoctorSearchRootArgs edoctorSearchRootArgs = edoctorSessionManager.getSearchRootParams();
            EdoctorSearchManager edoctorSearchManager=new EdoctorSearchManager(context);
            // The search reports failures through this starter's onError; the application context
            // is cast to Application.
            edoctorSearchManager.searchError(scope,edoctorSearchRootArgs.sessionId, (Application) context.getApplicationContext(),this);
        } else {
            switch (result.reason) {
                case NONE:
                    //Should not be possible
                    throw new UnsupportedOperationException("The success case should have been handled by now.");
                case VALIDATION:
                    delegate.didFailToStartEdoctorSession(result.errorMessage);
                    break;
                case NO_MANUAL_FOUND:
                    Router.goToNoManual(context, edoctorSessionManager.businessPortals, edoctorSessionManager.cheatSheet);
                    break;
            }
        }
    }


    /**
     * extract QrCodeValues from the scanned units
     *
     * @param units the units those QrCodes are going to be generated
     * @return the QrCodes that have been generated from the QrCodes of the units
     */
    private ArrayList<QrCodeParser.QrCodeValue> getFilteredQrCodes(InstallationUnit[] units) {
        ArrayList<QrCodeParser.QrCodeValue> codes = new ArrayList();
        for (InstallationUnit unit : units) {
            String material_code = unit.material_code;
            // Units with a null or empty material code are skipped: three units, one with an empty
            // code, give two codes. The serial number is passed as is.
            if (material_code == null || material_code.isEmpty()) continue;
            QrCodeParser.QrCodeValue code = new QrCodeParser().qrCodeFromManualInput(material_code, unit.serial_number);
            codes.add(code);
        }
        return codes;
    }


    /**
     * create an edoctorSessionManager from a list of units.
     *
     * @param units units from the one a new sessionManager is going to be generated
     * @return new SessionManager generated from the units
     */
    private EdoctorSessionManager getEdoctorSessionManager(InstallationUnit[] units) {
        EdoctorSessionManager result = new EdoctorSessionManager();

        // addScannedUnitFrom ignores a null code, so a unit for which the parser returns null is
        // dropped too.
        for (QrCodeParser.QrCodeValue code : getFilteredQrCodes(units)) {
            result.addScannedUnitFrom(code);
        }
        return result;
    }

    /**
     * Forwards search errors to the delegate unchanged, as a failure to start the session.
     */
    @Override
    public void onError(String error) {
        delegate.didFailToStartEdoctorSession(error);
    }
}
