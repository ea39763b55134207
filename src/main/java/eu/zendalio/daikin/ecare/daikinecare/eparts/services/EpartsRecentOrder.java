/*
 * One entry of the recent-orders list; getSummary builds a one-line text of its date, reference
 * and part count.
 */
package eu.zendalio.daikin.ecare.daikinecare.eparts.services;

import android.content.Context;

import eu.zendalio.daikin.ecare.daikinecare.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EpartsRecentOrder {
    public String id;
    public String referenceNumber;
    public Date date;
    public Integer numberOfParts;

    public EpartsRecentOrder(Integer numberOfParts){
        this.numberOfParts = numberOfParts;
    }

    public String getSummary(Context context){
        // hh is the hour on the 12-hour clock, so afternoon times show as 01 to 12; date must be
        // set or format throws.
        String dateString = new SimpleDateFormat("dd/MM/yyyy hh:mm").format(date);
        // Unboxing a null numberOfParts throws; only exactly 1 picks the singular string, so 0
        // reads as plural.
        String partPlurral = numberOfParts == 1 ? context.getString(R.string.part) : context.getString(R.string.parts);

        return dateString + " - " +referenceNumber + ", " + numberOfParts + " " + partPlurral;
    }
}
