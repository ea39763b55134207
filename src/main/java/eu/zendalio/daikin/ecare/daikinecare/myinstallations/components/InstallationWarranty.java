/*
 * Custom LinearLayout that shows two warranty rows, parts and labour, each with a title, a
 * progress bar and an end-date label. Every constructor calls init, so the child view fields are
 * set before load runs. load takes an InstallationDetail and hides the row for any missing
 * warranty date. It then measures each warranty in whole days from commissioning (or from now) to
 * its end date and fills the bar with the days already elapsed. The end-date label is a string
 * resource used as a format string, chosen by expiry and filled with the date formatted in the
 * current app locale.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.InstallationDetail;

import java.text.SimpleDateFormat;
import java.util.FormatFlagsConversionMismatchException;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class InstallationWarranty extends LinearLayout {

    /**
     * Log tag for the format error caught while filling the end-date labels.
     */
    private static String TAG = "InstallationWarranty";

    /**
     * Child views are looked up once in init and rewritten on every load call, so they must be
     * non-null before load runs.
     */
    ProgressBar progressWarrantyOnParts;
    ProgressBar progressWarrantyOnLabour;

    TextView textViewWarrantyOnPartsTitle;
    TextView textViewWarrantyOnLabourTitle;

    TextView textWarrantyOnPartsEndDate;
    TextView textWarrantyOnLabourEndDate;

    public InstallationWarranty(Context context) {
        super(context);
        init();
    }

    public InstallationWarranty(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public InstallationWarranty(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    /**
     * Initialize the view
     */
    private void init() {
        // Using this view as the parent attaches the inflated children directly to it, so the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.component_installation_warranty, this);

        textViewWarrantyOnPartsTitle = findViewById(R.id.textLabelOnParts);
        textViewWarrantyOnLabourTitle = findViewById(R.id.textLabelOnLabour);

        textWarrantyOnPartsEndDate = findViewById(R.id.textWarrantyOnPartsEndDate);
        textWarrantyOnLabourEndDate = findViewById(R.id.textWarrantyOnLabourEndDate);

        progressWarrantyOnLabour = findViewById(R.id.progressWarrantyOnLabour);
        progressWarrantyOnParts = findViewById(R.id.progressWarrantyOnParts);
    }

    /**
     * Populate the warranty data for this installation
     * 
     * @param installationDetail The installation detail
     */
    public void load(InstallationDetail installationDetail) {

        // A missing commissioning date falls back to the current moment, so each total span then
        // runs from today to the warranty end.
        DateTime commissioningDateTime = (installationDetail.commissioning_date != null) ? new DateTime(installationDetail.commissioning_date) : new DateTime();

        LocalDate today = new LocalDate();
        LocalDate commissioningDate = new LocalDate(commissioningDateTime);
        LocalDate labourEndDate = new LocalDate(installationDetail.warranty_dates.labour);
        LocalDate partsEndDate = new LocalDate(installationDetail.warranty_dates.parts);

        // These are whole-day counts, and daysBetween is negative when the end comes before the
        // start.
        Integer labourTotalDays = Days.daysBetween(commissioningDate, labourEndDate).getDays();
        Integer partsTotalDays = Days.daysBetween(commissioningDate, partsEndDate).getDays();
        // Despite the name, this is the number of days elapsed since commissioning. With 365 total
        // days and 265 days from today to the end, it is 365 - 265 = 100, so the bar shows 100 of
        // 365. After the end date it exceeds the total and is capped further down.
        Integer labourRemainingDays = labourTotalDays - Days.daysBetween(today, labourEndDate).getDays();
        Integer partsRemainingDays = partsTotalDays - Days.daysBetween(today, partsEndDate).getDays();

        // Runs before the bars are filled, so a row without a date is hidden even though its bar
        // still gets values.
        setProgressBarVisibility(installationDetail);

        Boolean isLabourWarrantyExpired = false;
        Boolean isPartsWarrantyExpired = false;

        // An end date on or before the commissioning date gives a span of zero or less. Max and
        // progress both become 1, so the bar draws full, and the expired wording is used. The flag
        // is set only here, not when today has passed the end date.
        if (labourTotalDays <= 0) {
            labourRemainingDays = 1;
            labourTotalDays = 1;
            isLabourWarrantyExpired = true;
        }

        if (partsTotalDays <= 0) {
            partsRemainingDays = 1;
            partsTotalDays = 1;
            isPartsWarrantyExpired = true;
        }

        // Caps progress at the total, so 400 elapsed days of a 365-day span become 365, a full
        // bar.
        Integer labourValue = (labourRemainingDays > labourTotalDays) ? labourTotalDays : labourRemainingDays;
        Integer partsValue = (partsRemainingDays > partsTotalDays) ? partsTotalDays : partsRemainingDays;

        progressWarrantyOnLabour.setMax(labourTotalDays);
        progressWarrantyOnLabour.setProgress(labourValue);

        progressWarrantyOnParts.setMax(partsTotalDays);
        progressWarrantyOnParts.setProgress(partsValue);

        // The month is spelled out in full, in the locale that LanguageMap reports.
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", LanguageMap.getCurrentLocale());

        // A row whose date is null keeps its earlier text, which setProgressBarVisibility has
        // already hidden.
        try {
            if (installationDetail.warranty_dates.parts != null) {
                textWarrantyOnPartsEndDate.setText(String.format(getContext().getString(getDateLabelString(isPartsWarrantyExpired)), formatter.format(installationDetail.warranty_dates.parts)));
            }

            if (installationDetail.warranty_dates.labour != null) {
                textWarrantyOnLabourEndDate.setText(String.format(getContext().getString(getDateLabelString(isLabourWarrantyExpired)), formatter.format(installationDetail.warranty_dates.labour)));
            }
        } catch (final FormatFlagsConversionMismatchException fcme) {
            // Only this format exception is caught, and other formatting exceptions reach the
            // caller. Both labels share one try block, so a failure on the parts label also skips
            // the labour label.
            Log.e(TAG, fcme.getLocalizedMessage());
        }
    }

    /**
     * Update the visibility for the UI elements, when not labour or parts warranty is set
     */
    private void setProgressBarVisibility(InstallationDetail installationDetail) {
        // Each row's three views share one visibility, set only by whether that warranty date is
        // null. Setting VISIBLE explicitly brings back a row hidden by an earlier load.
        if (installationDetail.warranty_dates.parts == null) {
            textViewWarrantyOnPartsTitle.setVisibility(GONE);
            progressWarrantyOnParts.setVisibility(GONE);
            textWarrantyOnPartsEndDate.setVisibility(GONE);
        } else {
            textViewWarrantyOnPartsTitle.setVisibility(View.VISIBLE);
            progressWarrantyOnParts.setVisibility(View.VISIBLE);
            textWarrantyOnPartsEndDate.setVisibility(View.VISIBLE);
        }

        if (installationDetail.warranty_dates.labour == null) {
            textViewWarrantyOnLabourTitle.setVisibility(GONE);
            progressWarrantyOnLabour.setVisibility(GONE);
            textWarrantyOnLabourEndDate.setVisibility(GONE);
        } else {
            textViewWarrantyOnLabourTitle.setVisibility(View.VISIBLE);
            progressWarrantyOnLabour.setVisibility(View.VISIBLE);
            textWarrantyOnLabourEndDate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Get the string to set as a label
     * 
     * @param isExpired Is the warranty expired?
     * 
     * @return int
     */
    private int getDateLabelString(Boolean isExpired) {
        // Returns the resource id, not the text. load resolves it and formats the end date into
        // it.
        return (isExpired ? R.string.expiredLabel : R.string.endsLabel);
    }
}
