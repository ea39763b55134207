/*
 * Holds the table and column names of the local offline cache. The database helper's schema
 * strings and the code that reads and writes rows share these names. One table caches article
 * responses keyed by session id. The other caches installations keyed by their external id, with
 * JSON snapshots, timestamps, a PDF file reference and a keep-offline flag.
 */
package eu.zendalio.daikin.ecare.daikinecare.offlinesupport;

import android.provider.BaseColumns;

public class EcareContract {


    /**
     * Never instantiated; only the nested constants are used.
     */
    private EcareContract() {}

    /* Inner class that defines the table contents */
    public static class OfflineArticle implements BaseColumns {
        public static String TABLE_NAME = "offlinearticle";
        public static String COLUMN_NAME_ID = "id";
        public static String COLUMN_NAME_SESSION_ID = "session_id";
        public static String COLUMN_NAME_TIMESTAMP = "timestamp";
        public static String COLUMN_NAME_RESPONSE_JSON = "response_json";


    }

    /* Inner class that defines the table contents */
    public static class OfflineInstallation implements BaseColumns {
        public static String TABLE_NAME = "offlineinstallation";
        public static String COLUMN_NAME_ID = "id";
        public static String COLUMN_NAME_DAIKIN_ID = "daikin_id";
        public static String COLUMN_NAME_WIZARD_JSON = "wizard_json";
        public static String COLUMN_NAME_DETAIL_JSON = "detail_json";
        public static String COLUMN_NAME_DETAIL_TIMESTAMP = "detail_timestamp";
        public static String COLUMN_NAME_PDF_FILEREFERENCE = "pdf_filereference";
        public static String COLUMN_NAME_PDF_TIMESTAMP = "pdf_timestamp";
        /**
         * Created as INTEGER DEFAULT 0, so rows that were never marked read as not kept offline.
         */
        public static String COLUMN_NAME_KEEP_OFFLINE = "keep_offline";


    }
}
