/*
 * Shows the e-configurator section of an installation detail screen: a status line, a button that
 * launches the e-configurator activity and a button that downloads and opens the configuration
 * PDF. load stores the installation and publishes its first indoor and tank units into the static
 * EconfigurationStateManager. It then picks an enabled or disabled state from the connection
 * state, a server model check and whether an offline PDF exists. Every outcome is also reported to
 * parentActivity, so that field has to be assigned before load runs. Both buttons read fields that
 * load sets, so they act on nothing until load has been called.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.componentlib.common.Resource;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.activities.EconfigLaunchActivity;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.common.EconfigurationStateManager;
import eu.zendalio.daikin.ecare.daikinecare.econfigurator.models.EconfigurationModelExistsApiResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;
import eu.zendalio.daikin.ecare.daikinecare.general.ServiceResultListener;
import eu.zendalio.daikin.ecare.daikinecare.general.ToastFactory;
import eu.zendalio.daikin.ecare.daikinecare.general.helpers.TextViewFormatter;
import eu.zendalio.daikin.ecare.daikinecare.general.services.ApiProvider;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.EconfigPdfDownloaderWithOfflineSupport;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.activities.BaseInstallationDetailActivity;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationUnit;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.OfflineEconfigPdf;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionState;
import eu.zendalio.daikin.ecare.daikinecare.offlinesupport.ConnectionStateResultListener;

import java.text.SimpleDateFormat;
import java.util.FormatFlagsConversionMismatchException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InstallationEconfig extends LinearLayout {

    private static final String TAG = "InstallationEconfig";

    public InstallationEconfig(Context context) {
        super(context);
        init();
    }

    public InstallationEconfig(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallationEconfig(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * First indoor and first tank unit of the loaded installation, or null when it has none; the
     * indoor one decides whether the e-configurator can be used at all.
     */
    private InstallationUnit indoorInstallationUnit;
    private InstallationUnit tankInstallationUnit;
    private InstallationDetail installationDetail;


    /**
     * Screen hosting this view; every outcome of load calls setEconfigEnabled or
     * setEconfigDisabled on it, so it must be non-null by then.
     */
    public BaseInstallationDetailActivity parentActivity;



    /**
     * Launches EconfigLaunchActivity without extras, so which installation it works on comes from
     * the static state that load published. Without an indoor unit only a toast is shown. The
     * launch happens only when the view's context is an Activity, because starting an activity
     * from a non-activity context without FLAG_ACTIVITY_NEW_TASK fails.
     */
    public void startEconfigForInstallation() {
        if (indoorInstallationUnit != null) {
            Context context = getContext();
            Intent intent = new Intent(context, EconfigLaunchActivity.class);

            if (context instanceof Activity) {
                context.startActivity(intent);
            }
        } else {
            ToastFactory.show(getContext(), R.string.no_indoor_installation);
        }
    }

    /**
     * Inflates the layout into this view, caches the child views and wires both buttons; the
     * dialog is built before the PDF listener is attached so it exists when a click arrives.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_installation_econfig, this);
        textLastChanged = findViewById(R.id.textLastChanged);

        openEconfigButton = findViewById(R.id.openEconfigButton);
        openEconfigButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startEconfigForInstallation();
            }
        });

        configureDownloadingDialog();
        openPdfButton = findViewById(R.id.openPdfButton);
        openPdfButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the download reports success or error, and both paths
                // hide it.
                downloadingDialog.show();
                EconfigPdfDownloaderWithOfflineSupport
                        .newInstance()
                        .download(installationDetail.id, new ServiceResultListener<OfflineEconfigPdf>() {
                            @Override
                            public void onResponse(OfflineEconfigPdf offlineEconfigPdf) {
                                hideDownloadingDialog();
                                // The MIME type is taken from the extension of the returned file
                                // URI, e.g. a URI ending in .pdf gives application/pdf.
                                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                                        MimeTypeMap.getFileExtensionFromUrl(offlineEconfigPdf.fileUri.toString()));
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The viewing app gets read access to the URI, and NEW_TASK is
                                // required because the intent is started from the application
                                // context rather than an activity.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(offlineEconfigPdf.fileUri, mimeType);
                                try {
                                    MyApplication.getAppContext().startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // No installed app can handle the file type.
                                    ToastFactory.show(getContext().getString(R.string.android_refused_to_open_pdf));
                                }
                            }

                            @Override
                            public void onError(String error) {
                                hideDownloadingDialog();
                                // Errors are only logged; the user sees the dialog close without a
                                // message.
                                Log.e(TAG, error);
                            }
                        });
            }
        });

        // The PDF icon is placed at the start of the button, before its text.
        Drawable icPictureDrawable = AppCompatResources.getDrawable(MyApplication.getAppContext(), R.drawable.ic_button_econfig_pdf);
        openPdfButton.setCompoundDrawablesWithIntrinsicBounds(icPictureDrawable, null, null, null);
    }

    /**
     * Builds the modal progress dialog once per view, reusing the offline download layout with the
     * PDF download text; afterwards it is only shown and hidden, never rebuilt.
     */
    protected void configureDownloadingDialog() {
        View view = LayoutInflater
                .from(getContext())
                .inflate(R.layout.dialog_downloading_offline, null);

        TextView textView = view.findViewById(R.id.downloadingDialogTextLabel);
        textView.setText(R.string.downloading_pdf);

        downloadingDialog = new AlertDialog.Builder(getContext()).create();
        downloadingDialog.setView(view);
    }

    /**
     * post queues the hide on this view's message queue, so it runs on the UI thread whichever
     * thread the download listener calls back on.
     */
    protected void hideDownloadingDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                downloadingDialog.hide();
            }
        });
    }

    private TextView textLastChanged;

    private Button openEconfigButton;
    private Button openPdfButton;
    private AlertDialog downloadingDialog;
    /**
     * Whether a PDF for this installation is stored on the device; when there is no usable server
     * answer it is the only thing that lets the section show as enabled.
     */
    private boolean hasOfflineEconfigPdfAvailable;

    /**
     * Decision order: no indoor unit gives disabled; offline gives enabled only with a stored PDF;
     * online asks the server whether the indoor material code is a known model. Every outcome that
     * does not come from a server answer passes false as the commissioning check flag.
     */
    public void load(final InstallationDetail installationDetail, boolean hasOfflineEconfigPdfAvailable) {
        this.installationDetail = installationDetail;
        this.hasOfflineEconfigPdfAvailable = hasOfflineEconfigPdfAvailable;
        indoorInstallationUnit = installationDetail.getNullOrFirstIndoorInstallationUnit();
        tankInstallationUnit = installationDetail.getNullOrFirstTankInstallationUnit();

        if (indoorInstallationUnit != null) {
            // Installation id and model number are written only when an indoor unit exists, so
            // without one the values from an earlier load stay in place.
            EconfigurationStateManager.setInstallationId(installationDetail.id);
            EconfigurationStateManager.modelNumber = indoorInstallationUnit.material_code;
        }
        if (tankInstallationUnit != null) {
            // hasTank is set on every load, so a tank from an earlier installation does not carry
            // over.
            EconfigurationStateManager.hasTank = true;
            EconfigurationStateManager.tankNumber = tankInstallationUnit.material_code;
        } else {
            EconfigurationStateManager.hasTank = false;
        }


        if (indoorInstallationUnit != null) {
            setLoading();
            if (ConnectionState.currentlyOnline) {
                // Ask the server if this indoor unit exists in the e-configurator. If it does, enable the e-configurator.
                ApiProvider.econfigurationService().modelExists(indoorInstallationUnit.material_code).enqueue(new Callback<EconfigurationModelExistsApiResponse>() {
                    @Override
                    public void onResponse(Call<EconfigurationModelExistsApiResponse> call, Response<EconfigurationModelExistsApiResponse> response) {
                        // A non-2xx status and an empty body are both treated as the model being
                        // unavailable.
                        if (!response.isSuccessful()) {
                            Log.w(TAG, "checking material code returned a failed response: " + response.code() + " " + response.message());
                            setEconfiguratorIsDisabled(false);
                        } else {
                            final EconfigurationModelExistsApiResponse modelExistsResponse = response.body();
                            if (modelExistsResponse == null) {
                                Log.e(TAG, "The model check response was null, this should not be happening.");
                                setEconfiguratorIsDisabled(false);
                            } else {
                                // The server answer maps straight to the state, and its
                                // commissioning check flag is passed on to the parent in both
                                // cases.
                                if (modelExistsResponse.modelExists) {
                                    Log.i(TAG, "model exists");
                                    setEconfiguratorIsEnabled(modelExistsResponse.hasCommissioningCheck);
                                } else {
                                    Log.i(TAG, "model does not exists");
                                    setEconfiguratorIsDisabled(modelExistsResponse.hasCommissioningCheck);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<EconfigurationModelExistsApiResponse> call, Throwable t) {
                        Log.e(TAG, "failed to check if material code exists", t);
                        // A failed request may mean the connection dropped, so connectivity is
                        // checked again before choosing between disabled and the offline PDF rule.
                        ConnectionState.isOnline(
                                new ConnectionStateResultListener() {
                                    @Override
                                    public void isOnline() {
                                        // we do have a connection, but the model check itself failed
                                        setEconfiguratorIsDisabled(false);
                                    }

                                    @Override
                                    public void isOffline() {
                                        // we didn't come to an succesfull answer and we have no internet
                                        // only let the user use the e-config if we have a pdf available
                                        if (hasOfflineEconfigPdfAvailable) {
                                            setEconfiguratorIsEnabled(false);
                                        } else {
                                            // we don't have an eConfig pdf available
                                            setEconfiguratorIsDisabled(false);
                                        }
                                    }
                                }
                        );
                    }
                });
            } else { // we are not online
                // Same rule as the offline branch of the failure handler.
                if (hasOfflineEconfigPdfAvailable) {
                    setEconfiguratorIsEnabled(false);
                } else {
                    setEconfiguratorIsDisabled(false);
                }
            }
        } else {
            setEconfiguratorIsDisabled(false);
        }
    }

    private void setLoading() {

    }

    /**
     * Hides both buttons and shows the same disabled message whatever the reason, then reports the
     * commissioning check flag to the parent.
     */
    private void setEconfiguratorIsDisabled(boolean hasCommissioningCheck) {
        openEconfigButton.setVisibility(GONE);
        openPdfButton.setVisibility(GONE);
        textLastChanged.setText(R.string.econfigDisabledNoIndoorUnit);
        this.parentActivity.setEconfigDisabled(hasCommissioningCheck);
    }

    /**
     * Both buttons become visible first. Without a commissioning date only the fallback text is
     * set: the launch button keeps its previous enabled state and the parent is not notified.
     */
    private void setEconfiguratorIsEnabled(boolean hasCommissioningCheck) {
        openEconfigButton.setVisibility(VISIBLE);
        openPdfButton.setVisibility(VISIBLE);
        if (this.installationDetail.commissioning_date == null) {
            textLastChanged.setText(R.string.econfigEnabledLastConfiguredDateNotAvailable);
        }
        else {
            // Launching needs a connection, so offline the launch button stays visible but is
            // disabled and greyed, while the PDF button stays usable.
            if(ConnectionState.currentlyOnline) {
                openEconfigButton.setEnabled(true);
                openEconfigButton.setBackgroundColor(Resource.getColor(R.color.colorDaikinBlue));
            } else {
                openEconfigButton.setEnabled(false);
                openEconfigButton.setBackgroundColor(Resource.getColor(R.color.colorDisabledButtonBackground));
            }

            // Formatted in the device's default locale, e.g. 5 March 2021 becomes 05 March 2021 in
            // English.
            SimpleDateFormat format = new SimpleDateFormat("dd MMMM yyyy");
            String formattedDate = format.format(installationDetail.commissioning_date);

            String lastConfiguredSingleRow = "";
            // The date is inserted into the localized template; if the template's format
            // specifiers do not match, the error is logged and the text stays empty.
            try {
                lastConfiguredSingleRow = String.format(getContext().getString(R.string.econfigEnabledLastConfigured), formattedDate);
            } catch (FormatFlagsConversionMismatchException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }

            // Only the date part of the sentence is rendered bold.
            TextViewFormatter.applyPartialTextStyle(
                    textLastChanged,
                    lastConfiguredSingleRow,
                    formattedDate,
                    new StyleSpan(Typeface.BOLD));

            this.parentActivity.setEconfigEnabled(hasCommissioningCheck);
        }
    }
}
