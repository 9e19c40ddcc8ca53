/*
 * Holds the constants shared across the SDK: platform codes, separators, activity request codes,
 * preference and intent keys, payment channel ids, payment result codes, retry timings and counts,
 * and the field names used in responses. Every value is a compile-time constant except
 * MAX_INTERVAL_OF_ATM, which is a mutable static field.
 */
package vng.com.gtsdk.core.helper;

public final class Defines {

    /**
     * Android Code
    */
    public static final String ANDROID_CODE = "5";


    public static final String ANDROID = "Android";

    public static final String BOOTSTRAP = "BOOTSTRAP";

    public static final String CHANNEL_LIST = "channel_list";
    // separate string
    public static final String TILDE = "~";
    public static final String HYPHEN = "-";
    public static final String COMMA = ",";

    public static final String ACTION_REQUEST_LOGIN = "Createv2.RequestLogin";
    public static final int GUEST_LOGIN_MAX = 3;
    /**
     * Request codes for activity results; their values must stay distinct from each other and from
     * other request codes used by the same activities, or results would be routed to the wrong
     * handler.
     */
    public static class RequestCode {
        public static final int LOGIN_GOOGLE = 1000;
        public static final int LOGIN_ZALO = 64725;
    }

    public static final String KEY_LANGUAGE_DEFAULT = "default_lang";
    public static final String KEY_COUNTRY = "country";

    // key for config payment
    public static final String REQUEST_PARAM_VER = "1.2.3";
    public static final String PROMOTION_TAG = "promotion";
    public final static  String PAYMENT_INFO_CHANNEL_LIST = "conf_gwinfo_gchannel_list";
    public final static  String PAYMENT_INFO_FCHANNEL = "conf_gwinfo_final_gchannel";
    public final static  String PAYMENT_INFO_SUB_CHANNELS = "conf_gwinfo_sub_gchannels";
    //payment channel
    public final static int PAYMENT_CARD       =2;
    public final static int PAYMENT_SMSCARD    =5;
    public final static int PAYMENT_ATM        = 6;
    public final static int PAYMENT_CREADTCARD = 19;
    public final static int PAYMENT_GOOGLE     =33;
    //intent key
    public static final String PAYMENT_APP_INFO= "payment_app_info";
    public static final String PAYMENT_APP_INFO_NAME= "payment_app_info_name";
    public static final String KEY_GAID = "GAID";

    public static final String KEY_COUNTER_GUEST_LOGIN = "counter_guest_login";
    public static final String KEY_LAST_LOGIN_TYPE = "lastLoginType";
    public static final String KEY_ZING_USER_NAME = "ZingUserName";

    public static final String PAYMENT_CHECK_SUM = "payment_checksum";
    public static final String PAYMENT_PATHSOURCECONFIG = "payment_pathsource";
    public static final String PAYMENT_RES_VERSION = "payment_resource_version";
    public static final String PAYMENT_CONF_CHANNEL_PREFIX = "zingpaysdk_conf_gwinfo_channel_prefix";
    public static final String PAYMENT_CONF_INFO_CHANNEL_ATM = "zingpaysdk_conf_gwinfo_channel_atm";
    public static final String PAYMENT_CARD_INFO = "zingpaysdk_conf_last_success_atm_card";
    public static final String FOUR_LAST_DIGITS = "zingpaysdk_conf_num_of_wrong_4_last_digits";
    public static final String PAYMENT_EXPIREDTIME = "payment_expiredtime";


    /**
     * Custom result codes; Android's built-in RESULT_OK is -1 and RESULT_CANCELED is 0, so 16, 18
     * and 19 do not collide with them.
     */
    public final static int PAYMENT_RESULT_OK    = 16; // RESULT_CANCELED =0
    public final static int PAYMENT_RESULT_EXIT   =18; // exit button
    public final static  int PAYMENT_RESULT_BACK  =19; // back button


    /**
     * The timing values are in milliseconds: 30 * 1000 = 30000 ms (30 s), and 1 * 1000 = 1000 ms
     * between retries.
     */
    public final static int MAX_INTERVAL_OF_RETRY = 30 * 1000;
    public final static int SLEEPING_INTERVAL_OF_RETRY = 1 * 1000;
    /**
     * 420 * 1000 = 420000 ms, which is 7 minutes; this field is not final, so code elsewhere can
     * change it at runtime.
     */
    public static int MAX_INTERVAL_OF_ATM = 420* 1000;
    /**
     * The two retry counts are separate settings, so either one can change without affecting the
     * other.
     */
    public final static int TIMES_OF_GET_STATUS_RETRY = 5;
    public final static int TIMES_OF_SUBMIT_LOG_RETRY = 5;

    public static final String RESPONSEIP = "RESPONSEIP";
    public static final String VERSION = "1.4.0-K";
    public static final String FINISH_ACT_RETURN_MESSAGE = "returnMessage";
    /**
     * A nested holder for the bank payment type strings, used as Defines.BANK_PAYMENT_TYPE.API and
     * Defines.BANK_PAYMENT_TYPE.SML.
     */
    public static class BANK_PAYMENT_TYPE {
        public static final String API = "aapi";
        public static final String SML = "asml";
    }

    /**
     * Keys for fields in login and response data; changing one breaks matching against data that
     * uses the old name.
     */
    public static final String FIELD_SOCIAL_ID = "socialID";
    public static final String FIELD_TOKEN = "token";
    public static final String FIELD_EXT_INFO = "extInfo";
    public static final String FIELD_MESS = "message";
    public static final String FIELD_MAP = "map";
    public static final String FIELD_USER_ID = "userID";
    public static final String FIELD_RETURN_CODE = "returnCode";
    public static final String FIELD_OAUTH_CODE = "oauthCode";
    public static final String FIELD_SESSION_ID = "sessionID";
}
