/*
 * Turns a wizard state into a create-installation request, sends it, and reports the outcome
 * through a local broadcast. startSubmitInstallation serializes the state to JSON and starts the
 * service with the professional id, token and offline id as extras. onHandleIntent runs on the
 * IntentService worker thread and deserializes the state. It checks the scanned units, then fills
 * in units, dates, an optional Base64 PDF of the scanned pages (each resized in place first),
 * address, customer or key-account fields, field charge and servicing performer. The call is
 * enqueued, so its result arrives in a Retrofit callback: success and 422 both lead to
 * finishSuccess, while other failures go to finishWithErrors, and both send INSTALLATION_PUBLISHED
 * with a "status" extra.
 */
package eu.zendalio.daikin.ecare.daikinecare.registerinstallation.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProvider;
import eu.zendalio.daikin.ecare.daikinecare.general.ActivityProviderProtocol;
import eu.zendalio.daikin.ecare.daikinecare.general.SerialExecutor;
import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.PdfFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.login.models.User;
import eu.zendalio.daikin.ecare.daikinecare.login.services.SettingsService;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequest;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequestAddress;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequestCustomer;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequestDocument;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.requests.CreateInstallationRequestPerformer;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.SQLiteWrapper;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedCommissioningData;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.AddedCommissioningFile;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.responses.RegisteredInstallation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import me.echodev.resizer.Resizer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallationPublisherIntentService extends IntentService {

    //broadcasted when installation has been published
    public static final String INSTALLATION_PUBLISHED = "eu.zendalio.daikin.ecare.broadcast.INSTALLATION_PUBLISHED";

    private static final String TAG = "PublisherService";
    /**
     * Extra keys shared by startSubmitInstallation and onHandleIntent; the serialized state itself
     * travels under the literal key "data".
     */
    private static String ProfessionalIdIntentKey = "professional.id";
    private static String TokenIntentKey = "token";
    private static String OfflineInstallationIdIntentKey = "offlineInstallationId";
    /**
     * Assigned a new instance inside each background deletion task in the response callback rather
     * than at construction.
     */
    private SQLiteWrapper sqliteWrapper;
    private ActivityProviderProtocol activityProvider = new ActivityProvider();


    /**
     * IntentService uses this name for its worker thread.
     */
    public InstallationPublisherIntentService() {
        super("InstallationPublisherService");
    }

    /**
     * The whole wizard state is round-tripped through Gson, so every field the request needs must
     * survive JSON serialization into InstallationWizardState; user.professional must be non-null
     * here. The offline id is read back with getIntExtra and defaults to -1.
     */
    public static void startSubmitInstallation(Context context, InstallationWizardState state, User user, String token) {
        String installationState = new Gson().toJson(state);

        Intent startServiceIntent = new Intent(context, InstallationPublisherIntentService.class);
        startServiceIntent.putExtra("data", installationState);
        startServiceIntent.putExtra(ProfessionalIdIntentKey, user.professional.id);
        startServiceIntent.putExtra(TokenIntentKey, token);
        startServiceIntent.putExtra(OfflineInstallationIdIntentKey, state.offlineInstallationId);

        // IntentService queues intents on one worker thread, so several submissions are built one
        // after another, though their network calls overlap once enqueued.
        context.startService(startServiceIntent);
    }

    /**
     * Replaces the image at imgPath with a PNG that Resizer scales to a target length of 1000,
     * logging the size in kilobytes before and after. An IOException is only printed, so PDF
     * generation continues with whatever file is left at that path.
     */
    private void scaleImage(Context context, String imgPath) {
        File file = new File(imgPath);

        try {
            // Whole kilobytes by integer division, e.g. 2,560,000 bytes gives 2500; the long is
            // turned into text and parsed back into an int.
            int beginSize = Integer.parseInt(String.valueOf(file.length() / 1024));

            Bitmap bitmap = new Resizer(context)
                    .setTargetLength(1000)
                    .setSourceImage(file)
                    .getResizedBitmap();

            // Opening the stream truncates the original file, so the resized bitmap overwrites it
            // in place, and the path later added to the PDF list points at the resized image. PNG
            // is lossless, so the quality value of 100 has no effect.
            FileOutputStream out = new FileOutputStream(imgPath);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            new File(imgPath);

            // File.length queries the file system again, so this measures the rewritten file.
            int newSize = Integer.parseInt(String.valueOf(file.length() / 1024));
            Log.d(TAG, "resized image from " + beginSize + " to " + newSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Resizes each scanned page in place and hands the surviving paths, in scan order, to
     * PdfFactory to build one PDF. Pages with a null path are reported to Crashlytics and skipped,
     * so the PDF can hold fewer pages than were scanned.
     */
    private File generatePdf(Context context, AddedCommissioningData data) {
        Log.d(TAG, "generating pdf");

        ArrayList<String> imageFiles = new ArrayList<String>();

        for (AddedCommissioningFile addedFile : data.scanned_pages) {

            // A null path would make new File(null) throw inside scaleImage, so the page is logged
            // with its JSON and skipped instead of aborting the whole submission.
            if(addedFile.full_path == null) {
                FirebaseCrashlytics.getInstance().setCustomKey( "\ud83d\udce3 Error message", "Generate PFD of commissioningFile failed due to file path");
                FirebaseCrashlytics.getInstance().setCustomKey("File", new Gson().toJson(addedFile));
                FirebaseCrashlytics.getInstance().recordException(new Throwable("Generate PFD failed"));
                continue;
            }

            this.scaleImage(context, addedFile.full_path);
            imageFiles.add(addedFile.full_path);
        }


        PdfFactory pdfFactory = PdfFactory.defaultInstance();

        File pdfFile = pdfFactory.makePdfFromImages(this, imageFiles, "commission");

        Log.d(TAG, "pdf done");

        return pdfFile;
    }

    /**
     * Records the failure in Crashlytics and broadcasts INSTALLATION_PUBLISHED with status "error"
     * and the message under "data". Only receivers registered with LocalBroadcastManager in this
     * process get it.
     */
    private void finishWithErrors(String message) {
        FirebaseCrashlytics.getInstance().recordException(new Throwable("Publishing installation failed: " + message));

        Intent broadcast = new Intent(INSTALLATION_PUBLISHED)
                .putExtra("status", "error")
                .putExtra("data", message);

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Broadcasts INSTALLATION_PUBLISHED with the installation id under "data" and the partner name
     * under "data-servicepartner". The status is "success" when the installer services the unit
     * itself and "success-noaccess" when an affiliate does.
     */
    private void finishSuccess(
            String hems_installation_id,
            RegisteredInstallation registeredInstallation,
            Boolean self_service,
            String selected_service_partner
    ) {
        Log.i(TAG, "intent partner name: " + selected_service_partner);

        // hems_enabled is read only when a parsed body exists; after a 422 the body is null, so
        // the extra is sent as null.
        Intent broadcast = new Intent(INSTALLATION_PUBLISHED)
                .putExtra("hems_enabled", registeredInstallation != null ? registeredInstallation.hems_enabled : null)
                .putExtra("data-servicepartner", selected_service_partner)
                .putExtra("data", hems_installation_id);

        if (self_service) {
            broadcast.putExtra("status", "success");
        } else {
            broadcast.putExtra("status", "success-noaccess");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }

    /**
     * Reads the whole file into an array sized from file.length(). A single read may return fewer
     * bytes than asked, so the loop advances offset until the array is full or read returns -1 at
     * end of stream.
     */
    private static byte[] convertFileToBytes(File file) throws IOException {

        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        int offset = 0;
        int numRead = 0;

        while ((offset < buffer.length
                && (numRead = in.read(buffer, offset, buffer.length - offset)) >= 0)) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < buffer.length) {
            // Reached when the stream ends early, e.g. a file measured at 1000 bytes that yields
            // only 900 leaves offset at 900 and lands here.
            throw new IOException("Could not completely read file "
                    + file.getName());
        }

        in.close();
        return buffer;
    }

    /**
     * Builds the request field by field from the deserialized state, then enqueues the call and
     * returns. The outcome is reported only from the callbacks. product, commissioningData,
     * address, addedEndUser and servicePartner must be non-null in the serialized state.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        // IntentService may pass a null intent when the system restarts the service, and then
        // there is nothing to publish.
        if (intent == null) {
            return;
        }

        final String professionalId = intent.getStringExtra(ProfessionalIdIntentKey);
        final String token = intent.getStringExtra(TokenIntentKey);
        // -1 means no offline copy was given; only ids above zero lead to the local deletion after
        // the server replies.
        final int offlineInstallationId = intent.getIntExtra(OfflineInstallationIdIntentKey, -1);

        String installationData = intent.getStringExtra("data");

        Gson gson = new Gson();
        // Rebuilds the state from the JSON written by startSubmitInstallation.
        final InstallationWizardState installationState = gson.fromJson(installationData, InstallationWizardState.class);

        InstallationRequestBuilder installationRequestBuilder = new InstallationRequestBuilder();

        final CreateInstallationRequest createInstallationRequest = new CreateInstallationRequest();
        createInstallationRequest.professionalId = professionalId;

        // The lead id is only set when the wizard came from a lead.
        if(installationState.leadDetail != null){
            createInstallationRequest.leadId = installationState.leadDetail.id;
        }

        createInstallationRequest.productRangeId = installationState.product.product_range_id;

        // The user is attached to Crashlytics before validation, so every later report from this
        // run carries it.
        FirebaseCrashlytics.getInstance().setCustomKey("User", new Gson().toJson(SettingsService.getUser()));
        // Each level is checked in turn, so a missing level, e.g. a present transientState with a
        // null current_product_range, ends here with "No product ranges" rather than a
        // NullPointerException. An empty units array ends here too.
        if (installationState.transientState == null ||
                installationState.transientState.stepScanUnitsState == null ||
                installationState.transientState.stepScanUnitsState.current_product_range == null ||
                installationState.transientState.stepScanUnitsState.current_product_range.units == null ||
                installationState.transientState.stepScanUnitsState.current_product_range.units.length == 0
        ) {
            FirebaseCrashlytics.getInstance().setCustomKey( "\ud83d\udce3 Error message", "Publishing installation failed due to empty product range / units");
            FirebaseCrashlytics.getInstance().setCustomKey("Installation request", new Gson().toJson(createInstallationRequest));
            finishWithErrors("No product ranges");
            return;
        }

        // Both the product's unit list and the scanned unit list go to buildUnits, which produces
        // the request's units.
        createInstallationRequest.units = installationRequestBuilder.buildUnits(installationState.product.units, installationState.transientState.stepScanUnitsState.current_product_range.units);

        // Only the calendar day is kept, formatted as year-month-day in the device's default time
        // zone; the time of day is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String date = simpleDateFormat.format(installationState.commissioningData.commissioning_date);

        // Installation and commissioning are sent with the same day.
        createInstallationRequest.installationDate = createInstallationRequest.commissioningDate = date;

        // The commissioner is always the submitting professional itself.
        createInstallationRequest.commissioner = new CreateInstallationRequestPerformer();
        createInstallationRequest.commissioner.performer = "self";

        // A PDF is built only when at least one page was scanned; scanned_pages itself must be
        // non-null.
        if (installationState.commissioningData.scanned_pages.size() > 0) {
            File pdfFile = generatePdf(getBaseContext(), installationState.commissioningData);

            try {
                // Base64.DEFAULT wraps the encoded text with line breaks. If reading the PDF
                // fails, the exception is swallowed and the request goes out without a
                // commissioning document.
                byte[] bytes = convertFileToBytes(pdfFile);
                String encodedfile = Base64.encodeToString(bytes, Base64.DEFAULT);

                createInstallationRequest.commissioningDocument = new CreateInstallationRequestDocument();
                createInstallationRequest.commissioningDocument.file = encodedfile;
                createInstallationRequest.commissioningDocument.name = pdfFile.getName();

            } catch (IOException ex) {
                //no pdf
            }
        }

        createInstallationRequest.address = new CreateInstallationRequestAddress();
        createInstallationRequest.address.city = installationState.address.city;
        createInstallationRequest.address.country = installationState.address.country;
        createInstallationRequest.address.number = installationState.address.number;
        createInstallationRequest.address.street = installationState.address.street;
        createInstallationRequest.address.postalCode = installationState.address.postal_code;
        // An absent box is sent as an empty string rather than null.
        if (installationState.address.hasBox()) {
            createInstallationRequest.address.box = installationState.address.box;
        } else {
            createInstallationRequest.address.box = "";
        }

        //End customer

        if (installationState.addedEndUser.is_private != null &&
                installationState.addedEndUser.is_private.equals(true)) {

            // Only an explicit is_private of true counts as a private customer; null or false
            // falls to the professional branch, where key account, project and account email are
            // each set only when present.
            createInstallationRequest.customerDetails = new CreateInstallationRequestCustomer();
            createInstallationRequest.customerDetails.firstName = WordUtils.emptyOrValue(installationState.addedEndUser.first_name);
            createInstallationRequest.customerDetails.lastName = WordUtils.emptyOrValue(installationState.addedEndUser.last_name);
            createInstallationRequest.customerDetails.email = WordUtils.emptyOrValue(installationState.addedEndUser.email);
            // Phone number is always sent empty.
            createInstallationRequest.customerDetails.allowMailing = installationState.addedEndUser.has_agreed_to_email;

            //todo: phonenumber is not used
            createInstallationRequest.customerDetails.phoneNumber = "";

            // haasEligible copies the flag unchanged, null included, while the contract number
            // below needs an exact TRUE.
            createInstallationRequest.haasEligible = installationState.addedEndUser.is_haas_installation;

            // A null is_haas_installation is treated as not HaaS.
            if (Boolean.TRUE.equals(installationState.addedEndUser.is_haas_installation)) {
                createInstallationRequest.contractNumber = WordUtils.emptyOrValue(installationState.addedEndUser.contract_number);
            }
        } else {
            //Professional registration instead of private customer
            if (installationState.addedEndUser.account_id != null) {
                createInstallationRequest.keyAccountId = installationState.addedEndUser.account_id;
            }

            if (installationState.addedEndUser.project_id != null) {
                createInstallationRequest.projectId = installationState.addedEndUser.project_id;
            }

            if (installationState.addedEndUser.account_email != null) {
                createInstallationRequest.keyAccountEmail = installationState.addedEndUser.account_email;
            }
        }

        //End customer end

        if(
            installationState.refrigerantCharge != null &&
            installationState.refrigerantCharge.fieldCharge != Float.parseFloat("0")
        ) {
            // The field charge is included only when refrigerantCharge exists and the charge is
            // not exactly 0.0, since Float.parseFloat("0") is just 0.0f. For example, 0.5 is sent
            // and 0 is left unset.
            Log.i(TAG, "including field charge: " + installationState.refrigerantCharge.fieldCharge);
            createInstallationRequest.fieldCharge = installationState.refrigerantCharge.fieldCharge;
        }

        //Service partner

        createInstallationRequest.servicing = new CreateInstallationRequestPerformer();

        // The same self_service flag later chooses between the "success" and "success-noaccess"
        // broadcast statuses.
        if (installationState.servicePartner.self_service) {
            createInstallationRequest.servicing.performer = "self";
        } else {
            createInstallationRequest.servicing.performer = "affiliate";
            createInstallationRequest.servicing.professionalId = installationState.servicePartner.affiliate_professional_id;
        }

        // This token comes from the wizard state and is separate from the token argument passed to
        // create.
        createInstallationRequest.ecareToken = installationState.ecareToken;

        // enqueue runs the call asynchronously, so onHandleIntent returns right after this, and
        // the results below arrive later.
        Call<RegisteredInstallation> installationServiceCall = ApiProvider.postInstallationService().create(createInstallationRequest, token);
        installationServiceCall.enqueue(new Callback<RegisteredInstallation>() {
            @Override
            public void onResponse(Call<RegisteredInstallation> call, Response<RegisteredInstallation> response) {
                // The URL and full request are attached before any branch, so any exception
                // recorded afterwards carries them.
                FirebaseCrashlytics.getInstance().setCustomKey("METHOD", call.request().url().toString());
                FirebaseCrashlytics.getInstance().setCustomKey("Installation request", new Gson().toJson(createInstallationRequest));
                // A 422 is let through to the success path below. Any other non-2xx reply reports
                // the error body text, or "Unknown error" when there is no body or it cannot be
                // read.
                if (!response.isSuccessful() && response.code() != 422) {
                    String messages = "Unknown error";
                    Log.w(TAG, "create() returned failed response: " + response.code() + " " + response.message());
                    if (response.errorBody() != null) {
                        try {
                            messages = response.errorBody().string();
                            Log.w(TAG, "errors: " + messages);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    FirebaseCrashlytics.getInstance().setCustomKey("\ud83d\udce3 Error message", "Publishing installation failed due to an unknown error");
                    FirebaseCrashlytics.getInstance().setCustomKey("Error", messages);

                    finishWithErrors(messages);
                    return;
                }

                String hems_installation_id = null;
                // A 422 has no parsed body, so the id is taken from the "installationId" field of
                // the error JSON; e.g. {"installationId":"abc"} yields "abc". If parsing fails,
                // the id stays null, yet success is still broadcast.
                if (response.code() == 422) {
                    FirebaseCrashlytics.getInstance().setCustomKey("\ud83d\udce3 Error message", "Publishing installation failed due to a 422 error");
                    FirebaseCrashlytics.getInstance().recordException(new Throwable(new Gson().toJson(createInstallationRequest)));
                    if (response.errorBody() != null) {
                        try {
                            String errorJson = response.errorBody().string();
                            hems_installation_id = new JSONObject(errorJson).getString("installationId");
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.body() != null) {
                    // For a 2xx reply the id comes from the parsed body, and a null body leaves it
                    // null.
                    hems_installation_id = response.body().installation_id;
                }

                // The default of -1 skips this. A positive id removes the stored offline copy on
                // SerialExecutor, away from the callback.
                if(offlineInstallationId > 0){
                    SerialExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            sqliteWrapper = new SQLiteWrapper();
                            sqliteWrapper.deleteInstallation(offlineInstallationId);
                        }
                    });
                }

                Log.i(TAG, "affiliate company name: " + installationState.servicePartner.affiliate_professional_company_name);

                // response.body() is null after a 422, so finishSuccess receives no registered
                // installation then.
                finishSuccess(
                        hems_installation_id,
                        response.body(),
                        installationState.servicePartner.self_service,
                        installationState.servicePartner.affiliate_professional_company_name
                );
            }

            @Override
            public void onFailure(Call<RegisteredInstallation> call, Throwable t) {
                // Network or conversion failures end here; getLocalizedMessage can be null, and it
                // is broadcast as is.
                Log.e(TAG, "create failure", t);
                finishWithErrors(t.getLocalizedMessage());
            }
        });
    }
}
