/*
 * Holds the app's shared constants in one class that cannot be instantiated. These are string keys
 * that tag values stored or passed elsewhere, small integer codes for states, levels, sort orders
 * and actions, directory names, and a list of search phrases. Nearly every member is a
 * compile-time constant. The exceptions are the mutable currentWebPlayModel and the non-final
 * strings at the end, which any code can reassign. The VoiceType enum pairs each voice kind with a
 * fixed integer code.
 */
package app.config;

import cn.com.teldadex.voice.model.WebPlayModel;

public class BundleKeys {
    /**
     * Private, so the class is used only through its static members.
     */
    private BundleKeys() {
    }

    public static final String CLIENT_KEY                 = "YOUR_APP_ID";
    public static final String LOG_IP_KEY                 = "ipForLog";
    public static final String UPDATE_PREFIX              = "voice_update_";
    public static final int    RETRY_LIMIT                = 12;
    public static final float  SCALE_FACTOR               = 1.38f;
    public static final int    REQUEST_CODE               = 0x62d7;
    public static final String FAVORITE_SET_KEY           = "faveset";
    public static final String BOOK_ID_PREFIX             = "bk001";
    public static final String ACTIVITY_NAME_KEY          = "activity_name";
    public static final String SERVER_TIME_KEY            = "serverTime";
    public static final String PUSH_TEXT_MESSAGE_KEY      = "xg_push_textmessage";
    /**
     * Integer codes repeat across groups: MODE_SINGLE, STATE_IDLE, SORT_ASC, FLAG_ENABLED and
     * ACTION_ONE are all 1, so a bare int does not show which group it came from.
     */
    public static final int    MODE_SINGLE                = 1;
    /**
     * The playback states are distinct but not in declaration order: stopped is 3 and paused is 4.
     */
    public static final int    STATE_IDLE                 = 1;
    public static final int    STATE_PLAYING              = 2;
    public static final int    STATE_PAUSED               = 4;
    public static final int    STATE_STOPPED              = 3;
    public static final int    LEVEL_LOW                  = 3;
    public static final int    SORT_ASC                   = 1;
    public static final int    LEVEL_MEDIUM               = 4;
    public static final int    SORT_DESC                  = 2;
    public static final int    LEVEL_HIGH                 = 5;
    public static final int    SORT_NONE                  = 0;
    public static final int    CODE_SIX                   = 6;
    public static final int    DIMEN_SMALL                = 40;
    public static final int    DIMEN_LARGE                = 44;
    public static final String APP_NAME                   = "sampleaudio";
    public static final String IMAGE_DIR                  = "image";
    public static final String AUDIO_DIR                  = "audio";
    public static final String LOG_DIR                    = "log";
    public static final String GLIDE_CACHE_DIR            = "glide";
    public static final String LOGO_DIR                   = "logo";
    public static final String TEMP_DIR                   = "temp";
    public static final String MSC_DIR                    = "msc";
    public static final int    FLAG_ENABLED               = 1;
    public static final String USER_ORG_CODE_KEY          = "userOrgCode";
    public static final String USER_PHONE_KEY             = "userPhone";
    public static final String USER_PASSWORD_KEY          = "userPassword";
    public static final int    TYPE_UNKNOWN               = 0;
    public static final String USER_TOKEN_KEY             = "userkey";
    public static final int    BATCH_SIZE                 = 5;
    public static final String USER_NAME_KEY              = "userName";
    public static final int    CACHE_HOURS                = 24;
    public static final String OTHER_ORG_INSTANCE_ID_KEY  = "other_org_instance_id";
    public static final int    MONTH_COUNT                = 12;
    public static final String SXT_KEY                    = "sxt";
    public static final int    TIMEOUT_SECONDS_15         = 15;
    public static final String XQ_KEY                     = "xq";
    /**
     * These hex literals are plain small numbers: 0x0010 is 16, 0x0011 is 17, 0x0012 is 18 and
     * 0x0013 is 19, and OFFSET_EIGHT and OFFSET_NINE below are 8 and 9.
     */
    public static final int    FLAG_BIT_16                = 0x0010;
    public static final String LATEST_TOPNEWS_KEY         = "latest_topnews";
    public static final int    GRID_COLUMNS               = 0x0011;
    public static final String LATEST_JOURNAL_KEY         = "latest_journal";
    public static final int    ITEM_HEIGHT_18             = 0x0012;
    /**
     * Shared mutable state rather than a constant: it starts as null and holds whatever model was
     * last assigned, so every reader has to handle null.
     */
    public static WebPlayModel currentWebPlayModel        = null;
    public static final int    ITEM_LIMIT                 = 0x0013;
    public static final String PLAYING_FILE_URL_KEY       = "playing_file_url";
    public static final int    PROGRESS_MAX               = 100;
    public static final String DOWNLOAD_KEY               = "download";
    public static final int    PAGE_LIMIT                 = 5;
    public static final String CATALOG_KEY                = "catalog";
    public static final int    SPAN_COUNT                 = 10;
    public static final String IS_CHECK_BOX_KEY           = "isCheckBox";
    public static final int    OFFSET_EIGHT               = 0x0008;
    public static final int    OFFSET_NINE                = 0x0009;
    public static final String SCAN_FOR_SID_KEY           = "scan_for_sid";
    public static final int    REQUEST_CODE_97            = 97;
    public static final String APP_INSTANCE_ID_KEY        = "appInstanceId";
    public static final int    REQUEST_CODE_98            = 98;
    public static final int    REQUEST_CODE_99            = 99;
    public static final int    RESULT_CODE_102            = 102;
    public static final int    RESULT_CODE_103            = 103;
    /**
     * Key texts are matched exactly, so writers and readers should both go through these constants
     * rather than repeat the literals.
     */
    public static final String VOICE_MODEL_KEY            = "voice_moedl";
    public static final int    ACTION_ONE                 = 1;
    public static final String READING_AUTO_PLAY_KEY      = "reading_activities_auto_play";
    public static final int    ACTION_TWO                 = 2;
    public static final String CATALOG_DETAIL_ISSUE_MODEL_KEY = "catalog_detail_issueinfo_moedl";
    public static final int    ACTION_THREE               = 3;
    public static final String IS_ISSUE_TRACK_KEY         = "is_issue_track";
    public static final int    ACTION_FOUR                = 4;
    /**
     * Its text is CATALOG_DETAIL_ISSUE_MODEL_KEY's text plus a _voiceId suffix, so the two keys
     * stay distinct.
     */
    public static final String CATALOG_DETAIL_VOICE_ID_KEY = "catalog_detail_issueinfo_moedl_voiceId";
    public static final int    ACTION_FIVE                = 5;
    public static final String URL_WEB_KEY                = "url_web";
    public static final int    ACTION_SIX                 = 6;
    public static final int    ACTION_SEVEN               = 7;
    public static final String DOWNLOAD_ISSUE_INFO_KEY    = "download_issueInfo";

    /**
     * Each longer phrase comes before the shorter one it ends with, such as 请播放 before 播放 and 请搜索
     * before 搜索, so a first-match scan finds the longer phrase. The array reference is final, but
     * its elements can still be overwritten.
     */
    public static final String[] SEARCH_PREFIXES = new String[]{
            "我想听",
            "我要听",
            "请播放",
            "播放",
            "请查找",
            "查找",
            "请搜索",
            "搜索"
    };

    /**
     * Each constant carries a fixed code of 1, 2 or 3, set through the constructor.
     */
    public enum VoiceType {
        AI(1),
        Vocal(2),
        Anchor(3);

        private int value;

        VoiceType(int value) {
            this.value = value;
        }

        /**
         * Returns the assigned code, not ordinal(): Vocal gives 2, while Vocal.ordinal() is
         * zero-based and gives 1.
         */
        public int getValue() {
            return value;
        }
    }

    /**
     * These strings are not final, so they are not compile-time constants. Callers read the
     * current value at run time, any code can reassign it, and it cannot serve as a switch case
     * label.
     */
    public static String USER_REGISTER_ONE_KEY_KEY = "user_register_one_key";
    public static String SELECT_OTHER_ORG_KEY      = "select_otherorg";
    public static String SELECT_OTHER_ORG_CONFIG_KEY = "select_otherorg_config";
    public static String NEW_PHONE_KEY = "newPhone";
    public static String LOG_PREFIX = "SampleAudio_";
}
