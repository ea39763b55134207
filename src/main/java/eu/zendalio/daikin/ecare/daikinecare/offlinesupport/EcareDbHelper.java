/*
 * Creates and versions the SQLite cache of offline installations and articles, using the names
 * from the contract class. On open, Android's helper compares DATABASE_VERSION with the version
 * stored in the file. A new file runs onCreate. Any version change, up or down, drops both tables
 * and builds them again, so all cached rows are lost.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// If you change the database schema, you must increment the database version.
public class EcareDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this wipes the cache on the next open. For example, a database stored at 8 and
     * opened with 9 goes through onUpgrade and comes back empty.
     */
    public static final int DATABASE_VERSION = 9;
    public static final String DATABASE_NAME = "Ecare.db";

    public EcareDbHelper(Context context) {
        // A null cursor factory means queries return the default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // The two tables have no links between them, so their creation order does not matter.
        db.execSQL(SQL_CREATE_OFFLINE_INSTALLATIONS);
        db.execSQL(SQL_CREATE_OFFLINE_ARTICLES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // This database is only a cache for online data, so its upgrade policy is
        // to simply to discard the data and start over
        db.execSQL(SQL_DELETE_OFFLINE_INSTALLATIONS);
        db.execSQL(SQL_DELETE_OFFLINE_ARTICLES);
        // Reusing onCreate keeps an upgraded schema identical to a fresh install.
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The helper's default onDowngrade throws; routing it here makes a lower version also drop
        // and rebuild the tables.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Timestamps are kept as TEXT. The external id column is UNIQUE, so SQLite rejects a second
     * plain insert with the same id.
     */
    private static final String SQL_CREATE_OFFLINE_INSTALLATIONS =
            "CREATE TABLE " + EcareContract.OfflineInstallation.TABLE_NAME + " (" +
                    EcareContract.OfflineInstallation.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " +
                    EcareContract.OfflineInstallation.COLUMN_NAME_DAIKIN_ID + " TEXT UNIQUE," +
                    EcareContract.OfflineInstallation.COLUMN_NAME_WIZARD_JSON + " TEXT," +
                    EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_JSON + " TEXT," +
                    EcareContract.OfflineInstallation.COLUMN_NAME_DETAIL_TIMESTAMP + " TEXT," +
                    EcareContract.OfflineInstallation.COLUMN_NAME_PDF_FILEREFERENCE + " TEXT," +
                    EcareContract.OfflineInstallation.COLUMN_NAME_PDF_TIMESTAMP + " TEXT," +
                    EcareContract.OfflineInstallation.COLUMN_NAME_KEEP_OFFLINE + " INTEGER DEFAULT 0)";

    private static final String SQL_DELETE_OFFLINE_INSTALLATIONS =
            "DROP TABLE IF EXISTS " + EcareContract.OfflineInstallation.TABLE_NAME;

    /**
     * Session id is UNIQUE, so each session keeps at most one cached response row.
     */
    private static final String SQL_CREATE_OFFLINE_ARTICLES =
            "CREATE TABLE " + EcareContract.OfflineArticle.TABLE_NAME + " (" +
                    EcareContract.OfflineArticle.COLUMN_NAME_ID + " INTEGER PRIMARY KEY, " +
                    EcareContract.OfflineArticle.COLUMN_NAME_SESSION_ID + " TEXT UNIQUE, " +
                    EcareContract.OfflineArticle.COLUMN_NAME_TIMESTAMP + " TEXT, " +
                    EcareContract.OfflineArticle.COLUMN_NAME_RESPONSE_JSON + " TEXT)";

    private static final String SQL_DELETE_OFFLINE_ARTICLES =
            "DROP TABLE IF EXISTS " + EcareContract.OfflineArticle.TABLE_NAME;

}
