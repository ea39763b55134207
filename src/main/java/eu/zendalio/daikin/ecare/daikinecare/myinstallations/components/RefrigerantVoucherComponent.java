/*
 * Custom LinearLayout that shows a refrigerant voucher with its code, guaranteed supply amount, a
 * validity progress bar and an end-date label. load reads only the first voucher of the array. It
 * measures validity in whole days from the given start date, or from now when that is null, to the
 * voucher's valid_until. The bar fills with the days already elapsed, and the label uses the
 * expired or ends wording chosen from that span, with the date formatted in the current app
 * locale.
 */
package eu.zendalio.daikin.ecare.daikinecare.myinstallations.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.home.LanguageMap;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Voucher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.FormatFlagsConversionMismatchException;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class RefrigerantVoucherComponent extends LinearLayout {

    private static String TAG = "RefrigerantVoucher";

    /**
     * Child views are looked up once in init and rewritten on each load call.
     */
    TextView textVoucherCode;
    TextView textVoucherAmount;
    TextView textVoucherEndDate;
    ProgressBar progressVoucher;

    public RefrigerantVoucherComponent(Context context) {
        super(context);
        init();
    }

    public RefrigerantVoucherComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefrigerantVoucherComponent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    /**
     * Initialize the view
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.component_installation_voucher, this);

        textVoucherCode = (TextView) findViewById(R.id.textVoucherCode);
        textVoucherAmount = (TextView) findViewById(R.id.textVoucherAmount);
        textVoucherEndDate = (TextView) findViewById(R.id.textVoucherEndDate);

        progressVoucher = (ProgressBar) findViewById(R.id.progressVoucher);
    }

    /**
     * Populate the data for this voucher
     *
     * @param vouchers  All available vouchers
     * @param startDate Start of the voucher period, today when null
     */
    public void load(Voucher[] vouchers, Date startDate) {
        // Only use the first available voucher
        Voucher voucher = vouchers[0];

        // vouchers must hold at least one element, because index 0 is read unconditionally. An
        // empty array throws ArrayIndexOutOfBoundsException.
        textVoucherCode.setText(voucher.code);
        // Formats to one decimal place in the device default locale, so 12.34 shows as 12.3.
        textVoucherAmount.setText(String.format("%.01f", voucher.guaranteed_supply));

        DateTime commissioningDateTime = (startDate != null) ? new DateTime(startDate) : new DateTime();

        LocalDate today = new LocalDate();
        LocalDate commissioningDate = new LocalDate(commissioningDateTime);
        LocalDate voucherEndDate = new LocalDate(voucher.valid_until);

        Integer totalDays = Days.daysBetween(commissioningDate, voucherEndDate).getDays();
        // This is the days elapsed since the start. With 30 total days and 10 days left until
        // valid_until, it is 30 - 10 = 20, so the bar shows 20 of 30. After valid_until it exceeds
        // the total and is capped below.
        Integer remainingDays = totalDays - Days.daysBetween(today, voucherEndDate).getDays();

        Boolean isExpired = false;

        // A valid_until on or before the start date makes the span zero or less. Max and progress
        // become 1, so the bar draws full and the expired wording is chosen. Passing valid_until
        // alone does not set the flag.
        if (totalDays <= 0) {
            isExpired = true;
            remainingDays = 1;
            totalDays = 1;
        }

        // Caps progress at the total, so 45 elapsed days of a 30-day span become 30, a full bar.
        Integer voucherValue = (remainingDays > totalDays) ? totalDays : remainingDays;
        Log.i(TAG, "voucherValue: "+ voucherValue);

        progressVoucher.setMax(totalDays);
        progressVoucher.setProgress(voucherValue);

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMMM yyyy", LanguageMap.getCurrentLocale());

        try {
            // The label resource serves as a format string with the formatted date as its only
            // argument. On the caught exception the label keeps its earlier text.
            textVoucherEndDate.setText(String.format(getContext().getString(getDateLabelString(isExpired)), formatter.format(voucher.valid_until)));
        } catch (final FormatFlagsConversionMismatchException fcme) {
            Log.e(TAG, fcme.getLocalizedMessage());
        }
    }

    /**
     * Get the string to set as a label
     *
     * @param isExpired Is the voucher expired?
     *
     * @return int
     */
    private int getDateLabelString(Boolean isExpired) {
        // Returns the resource id, not the text. load resolves it and formats the end date into
        // it.
        return (isExpired ? R.string.expiredLabel : R.string.endsLabel);
    }
}
