/*
 * Keeps installations and help articles in a local SQLite database so they can be used offline.
 * Installation rows hold either wizard-state JSON for locally scanned installations or detail JSON
 * fetched for a known daikinId, plus a keep-offline flag and a stored PDF path. Article rows hold
 * a search response JSON keyed by session id. The list queries differ only in their WHERE clause
 * and share one private method that turns rows into Installation entries. Saves try an update
 * first and insert only when no row matched. Every method gets its database from the one helper,
 * and some delete methods close that helper when they finish.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import eu.zendalio.daikin.ecare.daikinecare.R;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareSession;
import eu.zendalio.daikin.ecare.daikinecare.edoctor.services.EcareTopicSearchResponse;
import eu.zendalio.daikin.ecare.daikinecare.general.MyApplication;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.models.Installation;
import eu.zendalio.daikin.ecare.daikinecare.myinstallations.responses.InstallationDetails;
import eu.zendalio.daikin.ecare.daikinecare.registerinstallation.models.InstallationWizardState;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SQLiteWrapper {
    /**
     * The single helper every method opens its database through; close() closes it, and the delete
     * methods call close() themselves.
     */
    private EcareDbHelper dbHelper;

    /**
     * Built from the application context, so a wrapper can be created anywhere without passing in
     * a Context.
     */
    public SQLiteWrapper() {
        dbHelper = new EcareDbHelper(MyApplication.getAppContext());
    }

    /**
     * Matches kept-offline rows whose wizard JSON or detail JSON contains the query as a
     * substring. For example, "Gent" becomes "%Gent%". The match runs over the raw JSON text, so
     * field names can match too. An empty query gives "%%", which matches any non-null column, and
     * a null query becomes the text "%null%".
     */
    public Installation[] getAllOfflineInstallations(Context context, String query) {
        String query2 = "%" + query + "%";
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE + " = 1" +
                " and (" + EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON + " like ? or "
                + EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON + " like ?)";
        String[] selectionArgs = new String[]{query2, query2};
        return getOfflineInstallations(context, selection, selectionArgs);
    }

    /**
     * Rows come back oldest first, because the timestamp text sorts in time order. The array is
     * sized from the row count and filled in cursor order.
     */
    public EcareSession[] getAllOfflineArticles() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                EcareContract.OfflineArticle.COLUMN_NAME_RESPONSE_JSON
        };
        String orderBy = EcareContract.OfflineArticle.COLUMN_NAME_TIMESTAMP;
        Cursor c = db.query(EcareContract.OfflineArticle.TABLE_NAME, projection, null, null, null, null, orderBy);
        EcareSession[] result = new EcareSession[c.getCount()];
        Gson gson = new Gson();
        int i = 0;
        while (c.moveToNext()) {
            // Each stored response is parsed back with Gson and wrapped in a session for the
            // caller.
            EcareTopicSearchResponse res = gson.fromJson(c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineArticle.COLUMN_NAME_RESPONSE_JSON)), EcareTopicSearchResponse.class);
            result[i++] = new EcareSession(res);
        }

        return result;
    }

    /**
     * Deletes by local row id, not daikinId, then closes the helper.
     */
    public void deleteInstallation(int id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(id) };

        db.delete(EcareContract.OfflineInstallation.TABLE_NAME, selection, selectionArgs);
        close();
    }

    /**
     * Purges rows whose keep-offline flag was set to 0, such as those cleared by
     * removeInstallationFromOfflineCache. A NULL flag does not satisfy "= 0", so such rows stay.
     */
    public void deleteUnusedInstallations() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE + " = 0";

        db.delete(EcareContract.OfflineInstallation.TABLE_NAME, selection, null);
        close();
    }

    /**
     * Clears every installation row, then deletes the stored PDF files, so that no file is left
     * behind once its row is gone.
     */
    public void deleteAllInstallations() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(EcareContract.OfflineInstallation.TABLE_NAME, null, null);
        close();
        //also delete all stored pdf files
        EconfigPdfWrapper.deleteAll();
    }

    /**
     * Loads a scanned installation's wizard state by local row id. It returns null when no row
     * matches or when Gson yields null, which is what Gson returns for null or empty JSON.
     */
    public InstallationWizardState getWizardStateFor(int offlineInstallationId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON
        };
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_ID + " = ?";
        String[] selectionArgs = { String.valueOf(offlineInstallationId) };
        Cursor c = db.query(EcareContract.OfflineInstallation.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        InstallationWizardState result = null;
        if (c.moveToNext())  {
            String json = c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON));
            Gson gson = new Gson();
            result = gson.fromJson(json, InstallationWizardState.class);
            if(result==null) {
                // The raw JSON is logged to Crashlytics so the bad value can be seen without
                // crashing the caller.
                String errorMessage = "Error loading InstallationWizardState from the following json: '" + json + "';";
                FirebaseCrashlytics.getInstance().log(errorMessage);
                return null;
            }
            // The id is copied onto the state because it is not taken from the stored JSON.
            // Without it, a later saveScannedInstallation call would insert a new row instead of
            // updating this one.
            result.offlineInstallationId = offlineInstallationId;
        }
        return result;
    }

    /**
     * Returns the PDF path of a kept-offline row with this daikinId. It returns null when there is
     * no such row or the column is empty. If several rows share the id, only the first one the
     * cursor returns counts.
     */
    public String getOfflineEconfigPdfPath(String daikinId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                EcareContract.OfflineInstallation.COLUMN_NAME_PDF_FILEREFERENCE
        };
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID + " = ? and "+EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE + " = 1";
        String[] selectionArgs = {daikinId };
        //where keep offline = 1
        Cursor c = db.query(
                EcareContract.OfflineInstallation.TABLE_NAME, projection,
                selection,
                selectionArgs,
                null,
                null,
                null);
        String result = null;
        if (c.moveToNext()) {
            result = c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineInstallation.COLUMN_NAME_PDF_FILEREFERENCE));
        }
        c.close();
        return result;
    }

    /**
     * Returns the detail JSON of a kept-offline row, parsed, with the row's PDF path attached. It
     * returns null when no kept-offline row exists for the daikinId.
     */
    public InstallationDetails getOfflineInstallationDetails(String daikinId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON,
                EcareContract.OfflineInstallation.COLUMN_NAME_PDF_FILEREFERENCE
        };
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID + " = ? and "+EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE + " = 1";
        String[] selectionArgs = {daikinId };
        //where keep offline = 1
        Cursor c = db.query(
                EcareContract.OfflineInstallation.TABLE_NAME, projection,
                selection,
                selectionArgs,
                null,
                null,
                null);
        InstallationDetails result = null;
        if (c.moveToNext()) {
            String json = c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON));
            String offlineEconfigPdfPath = c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineInstallation.COLUMN_NAME_PDF_FILEREFERENCE));
            Gson gson = new Gson();
            result = gson.fromJson(json, InstallationDetails.class);
            result.offlineEconfigPdf = offlineEconfigPdfPath;
        }
        c.close();
        return result;
    }


    /**
     * Lists only rows that hold detail JSON, meaning installations fetched by daikinId, and
     * searches the query inside that JSON alone.
     */
    public Installation[] getSavedOfflineInstallations(Context context, String query) {
        String query2 = "%" + query + "%";
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON + " IS NOT NULL"
                +" and "+ EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON + " like ?"
                +" and "+ EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE + " = 1";
        String[] selectionArgs = new String[]{query2};
        return getOfflineInstallations(context, selection, selectionArgs);
    }

    /**
     * Looks up one saved article by session id and returns null when none is stored.
     */
    public EcareTopicSearchResponse getOfflineArticle(String sessionId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                EcareContract.OfflineArticle.COLUMN_NAME_RESPONSE_JSON
        };
        String selection = EcareContract.OfflineArticle.COLUMN_NAME_SESSION_ID + " = ?";
        String[] selectionArgs = {sessionId };
        Cursor c = db.query(EcareContract.OfflineArticle.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        EcareTopicSearchResponse ecareTopicSearchResponse = null;
        if (c.moveToNext()) {
            String json = c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineArticle.COLUMN_NAME_RESPONSE_JSON));
            Gson gson = new Gson();
            ecareTopicSearchResponse = gson.fromJson(json, EcareTopicSearchResponse.class);
        }
        return ecareTopicSearchResponse;
    }

    /**
     * Unlike the installation deletes, this leaves the helper open.
     */
    public void removeOfflineArticle(String sessionId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Define 'where' part of query.
        String selection = EcareContract.OfflineArticle.COLUMN_NAME_SESSION_ID + " = ?";
        // Specify arguments in placeholder order.
        String[] selectionArgs = { sessionId };
        // Issue SQL statement.
        db.delete(EcareContract.OfflineArticle.TABLE_NAME, selection, selectionArgs);
    }

    /**
     * Upserts by session id: the update runs first, and a row is inserted only when no row had
     * this session id. The timestamp is refreshed on every save, so getAllOfflineArticles orders
     * articles by their last save.
     */
    public void saveArticleOffline(EcareTopicSearchResponse response) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        values.put(EcareContract.OfflineArticle.COLUMN_NAME_SESSION_ID, response.sessionId);
        values.put(EcareContract.OfflineArticle.COLUMN_NAME_RESPONSE_JSON, gson.toJson(response));
        values.put(EcareContract.OfflineArticle.COLUMN_NAME_TIMESTAMP, getCurrentTimestamp());

        // Which row to update, based on the session ID
        String selection = EcareContract.OfflineArticle.COLUMN_NAME_SESSION_ID + " = ?";
        String[] selectionArgs = { response.sessionId };

        int count = db.update(
                EcareContract.OfflineArticle.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        if(count<1) {
            // Insert the new row, returning the primary key value of the new row
            db.insert(EcareContract.OfflineArticle.TABLE_NAME, null, values);
        }
    }

    /**
     * Upserts detail JSON keyed by daikinId. Only the detail, id and detail-timestamp columns are
     * written. An existing row therefore keeps its keep-offline flag, its PDF columns and its
     * wizard JSON.
     */
    public void saveInstallationOffline(String daikinId, InstallationDetails details) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON, gson.toJson(details));
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID, daikinId);
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_TIMESTAMP, getCurrentTimestamp());

        // Which row to update, based on the Daikin ID
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID + " = ?";
        String[] selectionArgs = { daikinId };

        int count = db.update(
                EcareContract.OfflineInstallation.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        if(count<1) {
            // Insert the new row, returning the primary key value of the new row
            db.insert(EcareContract.OfflineInstallation.TABLE_NAME, null, values);
        }
    }

    /**
     * Order matters here. getOfflineEconfigPdfPath only finds rows whose flag is still 1, so the
     * file must be deleted before the flag is cleared, or the path lookup returns null and the
     * file stays on disk. The row itself is kept, with the flag at 0, until
     * deleteUnusedInstallations runs.
     */
    public void removeInstallationFromOfflineCache(String daikinId) {
        String offlineEconfigPdfPath = getOfflineEconfigPdfPath(daikinId);
        if(offlineEconfigPdfPath!=null) {
            File pdfFile = new File(offlineEconfigPdfPath);
            pdfFile.delete();
        }
        changeKeepOffline(daikinId, 0);
    }

    /**
     * Sets the flag, the PDF path and the PDF timestamp on every row with this daikinId. No row is
     * inserted when none exists, so the row must already have been created, for example by
     * saveInstallationOffline.
     */
    public void makeInstallationAvailableOffline(String daikinId, String offlineEconfigPdf) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // New values for the updated columns
        ContentValues values = new ContentValues();
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE, 1);
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_PDF_FILEREFERENCE, offlineEconfigPdf);
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_PDF_TIMESTAMP, getCurrentTimestamp());

        // Which row to update, based on the Daikin ID
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID + " = ?";
        String[] selectionArgs = { daikinId };

        db.update(
                EcareContract.OfflineInstallation.TABLE_NAME,
                values,
                selection,
                selectionArgs);
        changeKeepOffline(daikinId, 1);
    }

    /**
     * Sets only the flag and leaves the PDF columns as they are.
     */
    public void makeInstallationAvailableOffline(String daikinId) {
        changeKeepOffline(daikinId,1);
    }

    /**
     * Lists kept-offline scanned installations, searching the query inside the wizard JSON only.
     */
    public Installation[] getScannedOfflineInstallations(Context context, String query) {
        String query2 = "%" + query + "%";
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE + " = 1" +
                " and " + EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON + " IS NOT NULL" +
                " and " + EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON + " LIKE ?";
        String[] selectionArgs = new String[]{query2};
        return getOfflineInstallations(context, selection, selectionArgs);
    }

    /**
     * Saves wizard state with the keep-offline flag set. A positive offlineInstallationId updates
     * that row and returns the number of rows changed, which is 0 when the row no longer exists,
     * since there is no insert fallback. Otherwise the state is inserted.
     */
    public long saveScannedInstallation(InstallationWizardState state) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON, gson.toJson(state));
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE, 1);

        Log.d("SQL", "saving installation with id "+state.offlineInstallationId);
        if(state.offlineInstallationId!=null && state.offlineInstallationId>0) {
            // The id is also written into the values, so the update leaves the primary key as it
            // was.
            values.put(EcareContract.OfflineInstallation.COLUMN_NAME_ID, state.offlineInstallationId);
            // Which row to update, based on the offline installation ID
            String selection = EcareContract.OfflineInstallation.COLUMN_NAME_ID + " = ?";
            String[] selectionArgs = { String.valueOf(state.offlineInstallationId) };

            long count = db.update(
                    EcareContract.OfflineInstallation.TABLE_NAME,
                    values,
                    selection,
                    selectionArgs);
            Log.d("SQL", "update result: "+count);
            return count;
        } else {
            // Insert the new row, returning the primary key value of the new row
            long count = db.insert(EcareContract.OfflineInstallation.TABLE_NAME, null, values);
            state.offlineInstallationId = (int) count;
            return count;
        }
    }

    /**
     * Closes the shared helper. Later calls reopen the database through the helper's get*Database
     * methods.
     */
    public void close() {
        dbHelper.close();
    }


    /**
     * Runs the given WHERE clause and builds one Installation per row, always carrying the
     * daikinId and local row id. When a row has both kinds of JSON, the wizard JSON wins and the
     * detail JSON is ignored. A row with neither gets only the two ids.
     */
    private Installation[] getOfflineInstallations(Context context, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] projection = {
                EcareContract.OfflineInstallation.COLUMN_NAME_ID,
                EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID,
                EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON,
                EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON,
                EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_TIMESTAMP,
                EcareContract.OfflineInstallation.COLUMN_NAME_PDF_FILEREFERENCE,
                EcareContract.OfflineInstallation.COLUMN_NAME_PDF_TIMESTAMP,
                EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE
        };
        Cursor c = db.query(EcareContract.OfflineInstallation.TABLE_NAME, projection, selection, selectionArgs, null, null, null);
        // The array length equals the cursor count and each row fills one slot, so the array has
        // no null gaps.
        Installation[] result = new Installation[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndexOrThrow(EcareContract.OfflineInstallation.COLUMN_NAME_ID));
            String daikinId = c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID));
            String stateJson = c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON));
            String detailJson = c.getString(c.getColumnIndexOrThrow(EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON));
            Installation installation = new Installation();
            installation.id = daikinId;
            installation.offlineId = id;
            InstallationDetails details = null;
            Gson gson = new Gson();
            InstallationWizardState state = null;
            // Scanned rows are always marked "unpublished". The product range falls back to a
            // localized default when the product is missing or its name is null or "".
            if (stateJson != null) {
                state = gson.fromJson(stateJson, InstallationWizardState.class);

                if(state.address!=null) {
                    installation.city = state.address.city;
                }
                if(state.commissioningData!=null) {
                    installation.commissioning_date = state.commissioningData.commissioning_date;
                }
                installation.status = "unpublished";
                if(state.product!=null) {
                    installation.image = state.product.product_range_image;
                    if(state.product.product_range_name!=null && !state.product.product_range_name.equals("")) {
                        installation.product_range = state.product.product_range_name;
                    } else {
                        installation.product_range = context.getString(R.string.offline_product_range_name);
                    }
                } else {
                    installation.product_range = context.getString(R.string.offline_product_range_name);
                }

            } else if (detailJson!=null) {
                details = gson.fromJson(detailJson, InstallationDetails.class);
                if(details!=null) {
                    if(details.installation!=null) {
                        installation.city = details.installation.city;
                        installation.commissioning_date = details.installation.commissioning_date;
                        installation.status = details.installation.status;
                        installation.commissioning_professional = details.installation.commissioning_professional;
                        installation.image = details.installation.image;
                        if (details.installation.product_range != null) {
                            installation.product_range = details.installation.product_range.name;
                        }
                    } else if (details.lead!=null) {
                        installation.city = details.lead.city;
                        installation.commissioning_date = details.lead.commissioning_date;
                        installation.status = details.lead.status;
                        installation.commissioning_professional = details.lead.commissioning_professional;
                        installation.image = details.lead.image;
                        installation.lead = details.lead.lead;
                        if (details.lead.product_range != null) {
                            installation.product_range = details.lead.product_range.name;
                        }

                    }
                }

            }
            result[i++] = installation;
        }
        c.close();
        return result;
    }

    /**
     * Updates the flag on every row with this daikinId and inserts nothing when no row matches.
     */
    private void changeKeepOffline(String daikinId, int keepOffline) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // New value for one column
        ContentValues values = new ContentValues();
        values.put(EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE, keepOffline);

        // Which row to update, based on the Daikin ID
        String selection = EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID + " = ?";
        String[] selectionArgs = { daikinId };

        db.update(
                EcareContract.OfflineInstallation.TABLE_NAME,
                values,
                selection,
                selectionArgs);
    }

    /**
     * Produces text in the "yyyy-MM-dd HH:mm:ss" pattern, which is compared and sorted as a
     * string.
     */
    private String getCurrentTimestamp() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. It
        // uses the device's default time zone, so stored times are local times.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        return sdfDate.format(now);
    }
}
