/*
 * Summary of a saved configuration, with its id, its description and its creation timestamp as
 * text.
 */
package eu.zendalio.daikin.ecare.daikinecare.econfigurator.models;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EconfigurationOverview {
    @SerializedName("id")
    public String installationId;

    public String description;
    public String dateCreated;

    public EconfigurationOverview() {
    }

    /**
     * Parses dateCreated with the pattern below and reformats it as day/month/four-digit year.
     * Text that does not match the pattern gives an empty string instead of an exception.
     */
    public String getFormattedDate() {
        // Created fresh on each call, because SimpleDateFormat is not thread-safe.
        SimpleDateFormat ISO8601_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss", Locale.ENGLISH);
        SimpleDateFormat DD_MM_YYYY_FORMAT = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);

        try {
            Date date = ISO8601_FORMAT.parse(dateCreated);
            return DD_MM_YYYY_FORMAT.format(date);
        } catch (ParseException e) {
            return "";
        }
    }
}
