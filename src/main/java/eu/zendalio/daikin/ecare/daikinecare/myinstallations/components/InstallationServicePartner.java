/*
 * Shows the name, postal address and phone number of the professional passed to load, and lets the
 * user call that number. The button listener is set once in init and reads the professional stored
 * by the latest load. It therefore does nothing until load has run with a non-null value.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.general.WordUtils;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.EndUser;

public class InstallationServicePartner extends LinearLayout {

    public InstallationServicePartner(Context context) {
        super(context);
        init();
    }

    public InstallationServicePartner(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallationServicePartner(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    TextView textName;
    TextView textAddress;
    Button buttonCallPartner;

    /**
     * Set by load and read at click time; null means there is nothing to call.
     */
    EndUser mAffiliateProfessional;

    private void init(){
        final Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.component_installation_servicepartner, this);
        textName = findViewById(R.id.textName);
        textAddress = findViewById(R.id.textAddress);
        buttonCallPartner = findViewById(R.id.buttonCallPartner);

        buttonCallPartner.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAffiliateProfessional == null) return;
                Intent intent = new Intent(Intent.ACTION_CALL);
                // E.g. a phone number 012345 gives the URI tel:012345.
                intent.setData(Uri.parse(String.format("tel:%s", mAffiliateProfessional.phone_number)));
                // The call is skipped silently when CALL_PHONE has not been granted; no permission
                // request is made here.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return ;
                }
                context.startActivity(intent);
            }
        });

    }

    public void load(EndUser endUser) {
        mAffiliateProfessional = endUser;

        // A missing professional shows the not-found text and hides the button; the address text
        // is left as it was.
        if(mAffiliateProfessional == null) {
            textName.setText(R.string.end_user_not_found);
            buttonCallPartner.setEnabled(false);
            buttonCallPartner.setVisibility(INVISIBLE);
            return;
        }

        // A company name takes precedence over the person's first and last name.
        if(mAffiliateProfessional.company_name != null) {
            textName.setText(WordUtils.emptyOrValue(mAffiliateProfessional.company_name));
        }
        else {
            textName.setText(String.format("%s %s",
                    WordUtils.emptyOrValue(mAffiliateProfessional.first_name),
                    WordUtils.emptyOrValue(mAffiliateProfessional.name)
            ));
        }

        // Three lines: street, number and box; then postal code and city; then country.
        textAddress.setText(String.format("%s %s %s\n%s %s\n%s",
                WordUtils.emptyOrValue(mAffiliateProfessional.address.street),
                WordUtils.emptyOrValue(mAffiliateProfessional.address.number),
                WordUtils.emptyOrValue(mAffiliateProfessional.address.box),
                WordUtils.emptyOrValue(mAffiliateProfessional.address.postal_code),
                WordUtils.emptyOrValue(mAffiliateProfessional.address.city),
                WordUtils.emptyOrValue(mAffiliateProfessional.address.country)));

        // With no number, the button keeps its layout label but cannot be pressed.
        if(mAffiliateProfessional.phone_number != null && !mAffiliateProfessional.phone_number.isEmpty()) {
            buttonCallPartner.setText(mAffiliateProfessional.phone_number);
        } else {
            buttonCallPartner.setEnabled(false);
        }
    }
}
