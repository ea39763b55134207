/*
 * Shows the e-doctor button of an installation detail screen and hands a click on it to an
 * EdoctorStarter built in load for the given host and delegate. The click listener is only
 * attached in load, so the button does nothing until the view has been loaded.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.EdoctorStarter;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;

public class InstallationEdoctor extends LinearLayout {

    private Button openEdoctorButton;
    private EdoctorStarter edoctorStarter;
    private AlertDialog waitDialog;

    /**
     * Builds waitDialog from the offline download layout with the PDF download text; it is created
     * once, during init.
     */
    protected void configureDownloadingDialog() {
        View view = LayoutInflater
                .from(getContext())
                .inflate(R.layout.dialog_downloading_offline, null);

        TextView textView = view.findViewById(R.id.downloadingDialogTextLabel);
        textView.setText(R.string.downloading_pdf);

        waitDialog = new AlertDialog.Builder(getContext()).create();
        waitDialog.setView(view);
    }

    public InstallationEdoctor(Context context) {
        super(context);
        init();
    }

    public InstallationEdoctor(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallationEdoctor(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public InstallationEdoctor(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_installation_edoctor, this);
        openEdoctorButton = findViewById(R.id.openEdoctorButton);
        configureDownloadingDialog();
    }

    /**
     * Each call replaces both the starter and the listener, so the button always acts on the
     * installation from the latest load.
     */
    public void load(final InstallationDetail installationDetail, Context hostActivity, EdoctorStarter.EdoctorStarterDelegate delegate) {
        edoctorStarter = new EdoctorStarter(hostActivity, delegate);

        openEdoctorButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edoctorStarter.startEdoctorForInstallation(installationDetail);
            }
        });
    }

    /**
     * Lets the host gate the button; the Boolean is unboxed, so null is not accepted.
     */
    public void setOpenEnabled(Boolean enable) {
        openEdoctorButton.setEnabled(enable);
    }
}
