/*
 * Holds shared string keys, OkHttp media types and runtime-permission arrays used across the app.
 * The keys are short codes, and several of them share a value, so two differently named keys can
 * address the same entry in whatever key-value store they are used with.
 */
package ir.ralrania.app.utils;

import android.Manifest;

import okhttp3.MediaType;

public class AppConstants {

    /**
     * TOKEN_KEY and PHONE_NUMBER_KEY hold the same values as the top-level TITLE_KEY and
     * PHONE_NUMBER_KEY ("t", "pn"), so either constant reads the same entry.
     */
    public static class ProfileKeys {

        /**
         * These keys are public and not final, so a value changed at runtime is seen by every
         * reader.
         */
        public static String TOKEN_KEY = "t";
        public static String PHONE_NUMBER_KEY = "pn";
        public static String FILE_CLASS_KEY = "fcl";
        public static String FULL_NAME_KEY = "nf";
        public static String AVATAR_KEY = "ph";
        public static String USER_ID_KEY = "ui";
        public static String PRODUCT_ID_KEY = "p_id";
        public static String FILE_TYPE_KEY = "ft";

    }

    public static String ADV_TIME_KEY = "t_a";
    public static String VERSION_NAME_KEY = "v_na";
    public static String TYPE_KEY = "tp";
    public static String TAPSELL_FLAG_KEY = "tpslf";
    public static String DOWNLOADED_FILE_KEY = "df";
    public static String TAB_KEY = "tab";
    public static String ADV_IMAGE_KEY = "iav";
    public static String FILE_PATH_KEY = "f_p";
    public static String RESPONSE_KEY = "r";
    /**
     * EXTRA_FROM_NOTIFICATION is put as a boolean extra on the intent that download notifications
     * open. NOTIFICATION_SILENT_ACTION is the whatToDo value that makes
     * DownloadNotificationListener cancel a notification without posting it again.
     */
    public static String EXTRA_FROM_NOTIFICATION = "gtd_ralrania";
    public static String NOTIFICATION_SILENT_ACTION = "od_ralrania";
    public static String LAST_UPDATE_KEY = "lu";
    public static String TIMESTAMP_KEY = "tti";
    public static String ACCOUNT_KEY = "ac";
    public static String ADVERTISEMENT_KEY = "adv";
    public static String TRACK_KEY = "tr";
    public static String TRACK_NAME_KEY = "tr_n";
    public static String ITEM_ID_KEY = "i_id";
    public static String CATEGORY_ID_KEY = "ca_id";
    public static String COURSE_ID_KEY = "co_id";
    public static String TASK_ID_KEY = "ta_id";
    public static String CHANNEL_ID_KEY = "ch_id";
    public static String PHONE_NUMBER_KEY = "pn";
    public static String TITLE_KEY = "t";
    public static String CONTENT_SET_KEY = "cs";
    public static String CATEGORY_NAME_KEY = "ca_name";
    public static String COURSE_NAME_KEY = "co_name";
    public static String TASK_NAME_KEY = "ta_name";
    public static String CHANNEL_NAME_KEY = "ch_name";
    public static String SOURCE_URL_KEY = "s_u";

    /**
     * MediaType.parse returns null for a malformed string. Both strings here are well-formed
     * type/subtype pairs with a charset, so the fields hold usable values for request bodies.
     */
    public static final MediaType TEXT_MEDIA_TYPE = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    /**
     * Each array is passed as a list to a runtime permission request, and each one holds a single
     * permission.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] STORAGE_PERMISSIONS_ALT = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA
    };

}
