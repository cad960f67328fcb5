/*
 * Holds the app's shared configuration: server path templates, request parameter names, preference
 * keys, broadcast actions, file paths, message codes and feature switches, grouped into nested
 * classes by purpose. getBaseUrl builds the scheme and host from the ISHTTPS and DEBUG flags and a
 * server mode saved in preferences; callers then append a path from U to it. getAPPBindURL builds
 * a per-user path from the uid saved in preferences, and getDeviceId asks the telephony service
 * for the device id. The non-final statics, such as DEBUG, the OPEN_ switches and notificationId,
 * are shared mutable state for the whole process; they are not persisted and go back to their
 * initial values when the process restarts.
 */
package im.wode.wode.conf;

import android.content.Context;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;

import im.wode.wode.WodeApp;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.SPTool;

import java.io.File;

public class INI {

    /**
     * Read on every getBaseUrl call, and used only when no server mode is saved (mode -1): true
     * picks the test host and false the release host.
     */
    public static boolean DEBUG = false;

    /**
     * Chooses the scheme that getBaseUrl puts in front of every host: true gives "https", false
     * gives "http". Because the field is not final, a change takes effect on the next getBaseUrl
     * call.
     */
    public static boolean ISHTTPS = true;
    public static final String TEMP_URL = "http://www.xvadfqefadsfqwefwefasd.com";
    public static final String VERSION = "201506";
    public static final String UTF8 = "utf-8";
    public static final String DB_NAME = "wode.db";
    public static final int DB_VERSION = 1;
    public static final String SHARE_PRE_NAME = "wode";
    public static final int ANDROID_SOURCE = 2;
    public static final int CALENDAR_START = 2010;
    public static final int CALENDAR_END = 2020;
    public static final int POW_threshold = 360;
    public static final int ROUND_RADIUS_B = 16;       //大圆角半径
    public static final int ROUND_RADIUS_S = 12;       //小圆角半径
    public static int LINE_NUMBER = 0;
    public static final double MAX_PARCEL_ITEM_LEN = 500.0;
    /**
     * Feature switches that can be changed at runtime; being static and non-final, a change is
     * seen by every reader in the process but is lost when the process restarts.
     */
    public static boolean OPEN_PICFILTER = true;   //是否开启图片滤镜

    public static boolean OPEN_CAMERA_PHOTO = true; // 是否开启拍照滤镜

    public static boolean OPEN_CALENDAR = true; // 日历

    public static boolean OPEN_IM = true; // 是否开启IM

    public static boolean OPEN_NEW_IVANIMATION = true; // 是否开启新的摇一摇动画, 默认使用新的动画

    public static boolean OPEN_HOT_FEED = true; // 是否开启发现页面的热点Feed ,默认开启

    public static boolean OPEN_QUICK_COMMENT = true; //是否序开启快速评论 默认开启

    public static boolean OPEN_FEED_TAGS = true; // 是否开启Feed的tags
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, well inside int range, but the product is computed in
     * int: 25 days would be 2,160,000,000, which is above Integer.MAX_VALUE (2,147,483,647) and
     * would wrap to a negative number.
     */
    public static final int update_alert = 24 * 60 * 60 * 1000; // default为一天
    public static final float titlebarH = 0.10f; //上下导航栏所占屏幕比例
    public static final int PHOTO_SIZE_W = 1080;
    public static int MAX_S = -1;
    public static final int IMG_MAX_WIDTH = 1080;
    public static final int IMG_LEFT_MARGIN = 10;
    public static final int NUM_PERLINE = 7;
    public static final int IMAGE_UPLOAD_COMPRESS_SIZE = 72;
    public static final int TIPS_SIZE = 3;
    /**
     * 0X45 is hexadecimal for 69.
     */
    public static final int NOTIFICATION_DOWNLOAD = 0X45;
    public static final int FEEDDETAIL_INT = 100;
    /**
     * Shift binds tighter than bitwise or, so this is (17 << 4) | 1 = 272 | 1 = 273. Because the
     * low four bits of 17 << 4 are zero, the or acts like adding any value from 0 to 15.
     */
    public static final int PAGE_SELF = 17 << 4 | 1;
    /**
     * Evaluates to (34 << 4) | 2 = 544 | 2 = 546, and PAGE_STRANGER below uses the same
     * expression, so the two fields hold the same value.
     */
    public static final int PAGE_FRIEND = 34 << 4 | 2;
    public static final int PAGE_STRANGER = 34 << 4 | 2;
    /**
     * Mutable counter shared across the process; it starts at 0 on every process start.
     */
    public static int notificationId = 0;
    public static final int UNSELECTED = 0;
    public static final int SELECTED = 1;
    public static final int FEED_COMMENT_PAGE_SIZE = 20;
    public static final int FEED_COMMENT_LINE_LIMIT = 20;
    public static final int MSG_PAGE_SIZE = 20;
    public static final String RELATION_FRIEND = "friend";
    public static final String RELATION_STRANGER = "stranger";

    public static final int FRIENDS_FRIEND_PAGE_SIZE = 20; //通讯录列表

    public static final int FEED_PAGE_SIZE = 10;
    public static final int SEARCH_PAGE_SIZE = 20;
    public static final String MENTION_PHONE = "phone";
    public static final String MENTION_FB = "facebook";
    public static final String MENTION_WEIBO = "weibo";
    public static final String MENTION_WODE = "wode";
    public static final String FILTER_FIRSTCLICK = "filterFirstClick";
    public static final String FILTER_ITEMS = "filterItems";
    public static final String VIEWPAGER_MAIN = "main_feed";
    public static final String ALBUM_DETAIL = "album_detail";
    public static final String COLLECT_DETAIL = "collect_detail";
    public static final String FEED_DETAIL = "feed_detail";
    public static final String FROM_AVATAR = "avatar";
    public static final String FROM_COLLECT = "collect";
    public static final String FROM_FEED = "feed";
    public static final String TYPE_FEEDBACK = "feedback";
    public static final String TYPE_PREFERENCES = "preferences";
    public static final String T_AVATAR = "!108";
    public static final String T_FAVORITY = "!76";
    public static final String T_MESSAGE_NOTIFY = "!102";
    public static final String UMENG_CALENDAR = "calendar_android";
    public static final String UMENG_DEFAULTSAVE = "defaultSave_android";
    public static final String UMENG_TIMELINE = "timeline_android";
    public static final String UMENG_ADDFRIEND = "addfriend_android";
    public static final String UMENG_INVITE = "invite_android";
    public static final String UMENG_DISCOVERY = "discovery_android";
    public static final String UMENG_SETTINGS = "settings_android";
    public static final String UMENG_POSTFEED = "postfeed_android";


    //feed 根据照片数来定显示大小
    public static final int FEED_IMG_MAX = 4;

    public static final String WX_ID = "YOUR_WX_APP_ID";
    public static String SHARDSDK_APPKEY = "YOUR_SHARESDK_APPKEY";

    public static class UI {
        public static final float ICON_LIKE_W = 0.055f;
        public static final float ICON_LIKE_H = 0.0286f;
    }

    public static String SYSTEM_FRIEND_ID = "5448c375f4d5e727428b4568";

    /**
     * Extras keys and codes passed with screen results; the int codes use the same shift-and-or
     * form as the page constants.
     */
    public static class RESULT {
        public static final String SELECTED_PATH = "selectedPath";
        /**
         * (17 << 4) | 3 = 272 | 3 = 275.
         */
        public static final int ALBUM_LIST = 17 << 4 | 3;
        /**
         * (35 << 2) | 3 = 140 | 3 = 143, because the shift of 2 leaves the low two bits clear for
         * the 3.
         */
        public static final int ALBUM_DETAIL = 35 << 2 | 3;
        public static final String IAMGE_ITEMLIST = "imageItemList";
    }

    /**
     * Three distinct small request codes, 1, 2 and 3, so a result handler can tell which request a
     * returned result belongs to.
     */
    public static class C {
        public static final int REQUEST_CODE_GALLERY = 0x1;
        public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
        public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    }

    public static class V {
        public static final int SOURCE = 10;
    }

    /**
     * Holds two separate numbering groups: the first four values run 0 to 3 and the last three run
     * 0 to 2, so NEW_FEED equals MAIN, QUICK_FEED equals PERMISSION and COLLECT equals RECOMMEND.
     * A value only has meaning together with the group it was taken from.
     */
    public static class FLAG {
        public static final int NEW_FEED = 0;
        public static final int QUICK_FEED = 1;
        public static final int COLLECT = 2;
        public static final int FRIENDS = 3;
        public static final int MAIN = 0;
        public static final int PERMISSION = 1;
        public static final int RECOMMEND = 2;
    }

    public static class ALBUM {
        public static final String SYSTEM = "system";
        public static final String DEFINITION = "definition";
    }

    public static class IMG {
        public static final int MAX_AVATER = 720;
    }

    /**
     * Result codes built as 17 << 4 = 272 or 18 << 4 = 288, plus a low nibble.
     */
    public static class MSG {
        /**
         * The values are 272 here, then 276, 281, 288 and 289 for the fields that follow; they are
         * pairwise distinct, so a switch over them has no duplicate cases.
         */
        public static final int SUCCESS_CODE = 17 << 4;
        public static final int FAILED_CODE = 17 << 4 | 4;
        public static final int ERROR_SERVER = 17 << 4 | 9;
        public static final int ERROR_NETWORK = 18 << 4;
        public static final int SEND_FEED_FAILED = 18 << 4 | 1;
    }


    /**
     * 0X101FF = 65536 + 511 = 66047.
     */
    public static final int DEL = 0X101FF;

    /**
     * Keys for values stored through SPTool. Only the key string matters to storage, so changing a
     * string such as "commpany" or "dicstrict" makes values already saved under the old string
     * unreadable.
     */
    public static class SP {
        public static final String u_sign = "sign";
        public static final String u_nickname = "nickname";
        public static final String u_avatar = "avatar";
        public static final String u_birthday = "birthday";
        public static final String u_prefession = "prefession";
        public static final String u_createdTime = "createdTime";
        public static final String u_company = "commpany";

        public static final String u_relation = "relation";
        public static final String u_avatarId = "avatarId";

        public static final String u_astro = "astro";
        public static final String u_constellation = "constellation";
        public static final String u_areaCode = "areaCode";

        public static final String u_email = "email";
        public static final String u_password = "password";

        public static final String u_phone = "phone";
        public static final String u_sex = "sex";

        public static final String u_avatarUrl = "avatarUrl";

        public static final String u_city = "city";
        public static final String u_district = "dicstrict";

        public static final String set_system = "system";
        public static final String set_preferences = "preferences";
        public static final String set_friend = "friend";
        public static final String set_favorites = "favorites";
        public static final String set_feeds = "feeds";
        public static final String set_apps = "apps";
        public static final String set_friendship = "friendship";
        public static final String set_reply = "reply";
        public static final String set_selectedall = "selectedall";
        public static final String LOGIN_TYPE = "login_type";
        public static final String GUIDE_1 = "guide_1";
        public static final String GUIDE_2 = "guide_2";
        public static final String GUIDE_3 = "guide_3";
        public static final String CITY_VERSION = "city_version";
        public static final String LAT = "lat";
        public static final String LON = "lon";
        public static final String CITY_NAME = "city_name";
        public static final String CITY_CODE = "city_code";
        public static final String PATCH_CITY_TEXT = "patch_city_text";
        public static final String VERSION_CODE = "version_code";
        public static final String UPDATE_ALERT = "update_alert_time";
        public static final String RONGYUN_TOKEN = "rongyunToken";
        public static final String MSG_NEWEST_TIME = "newestTime";
        //调试模式选择环境
        public static final String DEBUG_MODE_SERVER = "mode_server";
        public static final String LOCAL_IP = "local_ip";
        public static final String firstInstall = "firstInstall";
        public static final String UID = "uid";
        public static final String SECRET = "secret";
        public static final String UNIQUEID = "uniqueid";
        //推送关联
        public static final String GETUI_CLIENT_ID = "getui_client_id";
        public static final String GETUI_BINDED = "getui_binded";
        public static final String IS_WEIBO_LOGIN = "isSinaWeiboLogin";
        public static final String WEIBO_BINDED = "weibo_binded";
        public static final String CONTACTS_UPDATED = "contacts_updated";

        public static final String UPDATE_TIME_TIPS = "last_request_tips";
        public static final String TOKEN = "token";
        public static final String UPDATE_TIME_PREFERENCELIB = "update_time_preferencelib";
    }

    /**
     * Intent action strings; a sender and its receiver only connect when both use exactly the same
     * string, so each is defined once here.
     */
    public static class BROADCAST {
        public static final String NEWFEED = "im.wode.wode.sendnewfeed";
        public static final String MESSAGECHANGE = "im.wode.wode.messagechange";
        public static final String SELECT_CITY = "im.wode.wode.SelectCityReceiver";
        public static final String UPDATECOVER = "im.wode.wode.updatealbumcoverreceiver";
        public static final String UPDATEUSER = "im.wode.wode.updateuserinfo";
        public static final String UPDATEALIAS = "im.wode.wode.updateUserAliasReceiver";
        public static final String RONGYUN_NEW_MSG = "im.wode.wode.rongyun.newmessage";
        public static final String UPDATE_PREFERENCE = "im.wode.wode.updatepreference";
    }

    public static class ANI {
        public final static int WISH_FLICK = 600;
        public static final int RANDOM_PIC = 25;
    }

    public static class RATE {
        public static final float FEED_1 = 1f;
        public static final float FEED_2 = 0.5f;
        public static final float FEED_3 = 0.34f;
        public static final float LIKE = 0.094f;


        public static final float AVATAR = 0.114f;

    }

    //	文件存储路径
    public static class FILE_PATH {
        /**
         * Fields in this nested class are set up the first time the class is used, in the order
         * they are written. SDCARD comes from a method call, so these are not compile-time
         * constants, and a field that referred to one declared further down would see null.
         */
        public final static String CONFIG_FILENAME = "config.txt";

        /**
         * Read once, when FILE_PATH is first used; later changes to the external storage location
         * are not reflected in any path below.
         */
        public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();

        /**
         * Parent folder for all paths below. With a storage root of "/storage/emulated/0", BASE is
         * "/storage/emulated/0/WODE".
         */
        public static final String BASE = SDCARD + File.separator + "WODE";

        /**
         * Directory paths end with a separator, so a file name can be appended directly: AUDIO +
         * "a.mp3" gives ".../WODE/audio/a.mp3".
         */
        public static final String AUDIO = BASE + File.separator + "audio" + File.separator; //音乐

        public static final String CARSH = BASE + File.separator + "crash" + File.separator; //崩溃日志

        public static final String IMAGE = BASE + File.separator + "image" + File.separator; //图片;

        public static final String COLLECT = BASE + File.separator + "collect" + File.separator;

        /**
         * Sits one level inside the IMAGE directory; PIC_FILTER and PIC_UPLOAD below are built the
         * same way.
         */
        public static final String IMAGE_THUMB = BASE + File.separator + "image" + File.separator + "thumb" + File.separator;

        public static final String PIC_FILTER = BASE + File.separator + "image" + File.separator + "filter" + File.separator;  //滤镜图片

        public static final String PIC_UPLOAD = BASE + File.separator + "image" + File.separator + "upload" + File.separator;  //上传文件处理逻辑

        public static final String OFFLINE_PUB = BASE + File.separator + "pub" + File.separator;  //发布文件处理逻辑

        /**
         * Unlike the directory fields above, CONFIG_PATH and LOG_FILE are file paths with no
         * trailing separator.
         */
        public static final String CONFIG_PATH = BASE + File.separator + CONFIG_FILENAME;  //配置文件
        public static final String LOG_FILE = BASE + File.separator + "log.txt";  //log日志文件

    }

    /**
     * File name that media scanners look for; a file with this name in a directory tells them to
     * skip that directory.
     */
    public static final String NOMEDIA = ".nomedia";
    /**
     * Storage bucket names, each listed alongside a matching SOURCE_ string below.
     */
    public static final String BUCKET_USER_AVATARS = "wode-user-avatars";
    public static final String BUCKET_IMAGES = "wode-feed-images";
    public static final String BUCKET_LOGS = "wode-system-logs";
    public static final String BUCKET_SOUNDS = "wode-feed-sounds";
    public static final String BUCKET_SYSTEM = "wode-system-images";
    public static final String BUCKET_FAVORITE = "wode-favorite-images";
    public static final String SOURCE_AVATAR = "avatar";
    public static final String SOURCE_FAVORITY = "favorites";
    public static final String SOURCE_FEEDS = "feeds";
    public static final String SOURCE_LOGS = "logs";
    public static final String SOURCE_SYSTEM = "system";


    /**
     * Message type strings as they are sent by the server; a local check only matches on an exact
     * string.
     */
    public static class MESSAGE_TYPE {
        public static final String FEED_COMMENT = "feedComment";
        public static final String FEED_LIKE = "feedLike";
        public static final String FEED_OTHERCOMMENT = "otherFeedComment";
        public static final String FEED_REPLAYCOMMENT = "replyFeedComment";
        public static final String FEED_MENTION = "feedMention";
        public static final String FEED_RELEVANT = "feedRelevant";
        public static final String FEED_RECOMMEND = "feedRecommend";
        public static final String FEED_NOTIFICATION = "feedNotification";
        public static final String FAVORITE_COMMENT = "favoriteComment";
        public static final String FAVORITE_LIKE = "favoriteLike";
        public static final String FAVORITE_OTHERCOMMENT = "otherFavoriteComment";
        public static final String FAVORITE_REPLAYCOMMENT = "replyFavoriteComment";
        public static final String FRIEND_ACCEPT = "friendAccept";
        public static final String FRIEND_REGISTERED = "friendRegistered";
        public static final String FRIEND_RECOMMENDATION = "friendRecommendation";
        public static final String FRIEND_REQUEST = "friendRequest";
    }

    /**
     * Result code strings returned by the server; the field names and the strings differ in
     * places, as with UnKnown, so comparisons must use the string value.
     */
    public static class CODE {
        public static final String OK = "OK";
        public static final String NotFriend = "NotFriend";
        public static final String ObjectNotFound = "ObjectNotFound";
        public static final String InvalidInputFormat = "InvalidInputFormat";
        public static final String RequiredParameterMissing = "RequiredParameterMissing";
        public static final String InvalidValueType = "InvalidValueType";
        public static final String DataConflict = "DataConflict";
        public static final String ThirdPlatformServiceError = "ThirdPlatformServiceError";
        public static final String HasBanWord = "HasBanWord";
        public static final String InvalidRequestMethod = "InvalidRequestMethod";
        public static final String UnKnown = "Unknown";
    }

    /**
     * Request parameter and header names. Some entries share a string, such as PASSWORD_HASH and
     * PASSWORDHASH, or UID here and SP.UID, so either field produces the same key.
     */
    public static class P {
        public static final String CID = "cid";
        public static final String TID = "tid";
        public static final String CID_CURR = "currentCid";
        public static final String TO = "to";
        public static final String SEARCH_KEY = "q";
        public static final String ALGO = "algo";
        public static final String PARENT = "parent";
        //关注,取消关注
        public static final String SOURCE_ID = "sourceId";
        public static final String SOURCE_NAME = "sourceName";
        //s app
        public static final String TYPE_weibo = "weibo";
        public static final String TYPE_instagram = "instagram";
        public static final String TYPE_blogbus = "blogbus";
        public static final String TYPE_updateFavorites = "updateFavorites";
        public static final String AUTHORIZATION = "Authorization";

        public static final String TARGETID = "targetId";
        public static final String targetUid = "targetUid";
        public static final String V = "v";
        public static final String PASSWORD_HASH = "passwordHash";// 密码哈希值
        public static final String SOURCE = "source";
        public static final String EMAIL = "email";
        public static final String CAPTCHA = "captcha";
        public static final String TYPE = "type";
        public static final String REASON = "reason";
        public static final String FRIEND_FLAG = "friendFlag";
        public static final String REQUEST_ID = "requestId"; //消息id
        public static final String AVATARID = "avatarId";
        public static final String NICKNAME = "nickname";
        public static final String FROM = "from";
        public static final String LIKELIMIT = "likeLimit";
        public static final String COMMENTLIMIT = "commentLimit";
        //用户接口
        public static final String OLDPASSWORDHASH = "oldPasswordHash";
        public static final String PASSWORDHASH = "passwordHash";
        public static final String IDS = "ids";
        //上传相关
        public static final String FEEDID = "feedId"; // 修改feed权限时
        public static final String FEEDUID = "feedUid";
        public static final String UPLOAD_VALIDATIOIN_ID = "validationId";
        public static final String UPLOAD_TEXTS = "texts";
        public static final String UPLOAD_IMAGES = "images";
        public static final String UPLOAD_LOCATION = "location";
        public static final String UPLOAD_MENTIONS = "mentions";
        public static final String UPLOAD_PERMISSION = "permission";
        public static final String UPLOAD_SOUNDS = "sounds";
        //feed 举报
        public static final String REPORT_USERS = "users";
        public static final String REPORT_REED = "feeds";
        public static final String REPORT_FAVORITES = "favorites";
        public static final String TEXT = "text";
        //platform
        public static final String PHONE = "phone";
        public static final String SEX = "sex";
        public static final String BIRTHDAY = "birthday";
        public static final String CONSTELLATIONS = "constellations";
        public static final String CITY = "city";
        public static final String CITY_ID = "cityId";
        public static final String DISTRICT = "district";

        public static final String visible = "visible"; //0 所有人可见 ,1 隐私.
        public static final String ACCESSTOKEN = "accessToken";
        public static final String DONOTGET = "doNotGet";
        public static final String DONOTALLOW = "doNotAllow";
        public static final String PAGE = "page";
        public static final String LIMIT = "limit";
        public static final String UID = "uid";
        //好友备注接口
        public static final String alias = "alias";

        public static final String USER_AGENT = "User-Agent";
    }

    public static class APP_NAME {
        public static final String BOLG_BUS = "blogbus";
        public static final String DOUBAN = "douban";
        public static final String INSTAGRAM = "instagram";
        public static final String WEIBO = "weibo";
    }

    /**
     * Path templates that are appended to getBaseUrl. They are static final String literals, so
     * javac copies their values into the classes that use them, and those classes must be
     * recompiled after any change here. Paths ending in "/" expect an id to be appended; paths
     * with %s are meant for String.format.
     */
    public static class U {


        /**
         * 文件签名接口
         */
        public static final String FILE_SIGN = "/v1/files";


        public static final String APPS = "/v1/apps/";


        /**
         * 身份认证接口
         */

        public static final String CLIENT_IP = "/v1/resource/client";
        public static final String OAUTH = "/v1/users/oauth";
        public static final String REGISTER = "/v1/users";
        /**
         * Ends with a slash, so the caller appends a user id, giving "/v1/users/" + id.
         */
        public static final String USER_BASE = "/v1/users/";


        /**
         * 用户搜索接口
         */
        public static final String SEARCH_BASE = "/v1/users/search";

        /**
         * 日历接口
         */
        public static final String CALENDAR = "/v1/feeds/calendars/";
        /**
         * String.format(CALENDER_NEW, "abc") gives "/v1/feeds/calendars/abc".
         */
        public static final String CALENDER_NEW = "/v1/feeds/calendars/%s";
        /**
         * feed发送接口
         */
        public static final String FEED_BASE = "/v1/feeds/";

        /**
         * 系统消息
         */
        public static final String MESSAGE_SYSTEM = "/v1/messages/system";

        /**
         * 留言操作（设置已读/未读、删除）
         */
        public static final String MESSAGE_NOTIFY = "/v1/messages/user/";
        /**
         * 删除系统消息
         */
        public static final String MESSAGE_DELETE = "/v1/messages/";

        /**
         * 用户提示
         */
        public static final String TIPS = "/v1/tips/user/";

        /**
         * 收到的feed列表
         */
        public static final String FEED_LIST = "/v1/feeds/received/";

        /**
         * SOMEONEs FEED列表
         */
        public static final String FEED_SOMEONE = "/v1/feeds/sent/";
        /**
         * 我的好友同学
         * get请求 friends
         * friended
         */
        public static final String FRIEND_BASE = "/v1/friends/";

        /**
         * 用户设置接口
         * get请求 preferences
         * patch请求 preferences
         */
        public static final String SETTING = "/v1/settings/";

        /**
         * 收藏夹接口
         * get 请求拉取
         * patch 请求更新
         * delete 请求删除
         */
        public static final String COLLECTION_DEL = "/v1/favorites";
        /**
         * Ends with "?", so the caller appends the query string directly.
         */
        public static final String FAVORITY_DELETE = "/v1/favorites?";
        public static final String FAVORITY_BASE = "/v1/favorites/";
        /**
         * Ends with "uid=", so the caller appends the uid value.
         */
        public static final String FAVORITY_ALBUMS = "/v1/favorites/groups?uid=";
        /**
         * The three %s placeholders are filled in order: String.format(FAVORITY_ITEMS, "g1", 20,
         * 0) gives "/v1/favorites/photos?gid=g1&limit=20&from=0".
         */
        public static final String FAVORITY_ITEMS = "/v1/favorites/photos?gid=%s&limit=%s&from=%s";
        public static final String FAVORITY_DETAIL = "/v1/favorites/";
        public static final String FAVORITY_ADD_ALBUM = "/v1/favorites/groups";
        /**
         * Has the same value as FAVORITY_BASE.
         */
        public static final String FAVORITY_ADD_TEXT = FAVORITY_BASE;

        public static final String UPDATE_COLLECTION = "/v1/favorites/groups/";
        public static final String UPDATE_COLLECTION_ALBUM = "/v1/favorites/albums/";

        public static final String FEED_TAGS = "/v1/feeds/tags";
        public static final String UPDATE_FEED_TAG = "/v1/feeds/tags/";

        /**
         * 系统偏好设置库
         */
        public static final String PREFERENCE = "/v1/resource/preferences";
        public static final String USERPREFERENCE = "/v1/preferences/";
        //兴趣好友推荐 CF
        public static final String NEW_USER_RECOMMENDATION = "/v1/friends/%s/recommendations";
        //本地推荐FEED列表
        public static final String DISCOVERY_BASE = "/v1/discovery/";
        public static final String HOT_FEED = "/v1/feeds/recommendations";
        public static final String HOT_FEED_TAGED = "/v1/feeds";
        /**
         * The %s slot takes an id, as in NEW_USER_RECOMMENDATION, ALIAS_LIST and FRIENDSHIPS.
         */
        public static final String NEW_FRIENDS = "/v1/friends/%s/newfriends";    //通讯录中最新注册通讯录好友

        /**
         * POI
         */
        public static final String POI_BASE = "/v1/poi";
        public static final String ALIAS_LIST = "/v1/friends/%s/alias";
        public static final String FRIENDSHIPS = "/v1/friends/%s/friendships";


        /**
         * token for register rongyun
         */
        public static final String RONGYUN_TOKEN = "/v1/users/oauth?from=rongcloud";
        /**
         * These paths already carry a query string where one is needed, as RONGYUN_TOKEN does, so
         * callers should not add a second "?".
         */
        public static final String PUSH_BIND = "/v1/users/push";
        public static final String VERSION_CHECK = "/v1/settings/version";
        public static final String FEEDBACK = "/v1/settings/feedback";
        public static final String CAPTCHA = "/v1/users/captcha";

        /**
         * 城市接口
         */
        public static final String CITY_LIST = "/v1/resource/city";
        /**
         * Takes a single id in its %s slot; getAPPBindURL below produces the same shape from the
         * saved uid.
         */
        public static final String BLOGBUS_LOGIN = "/v1/apps/%s/blogbus";
        public static final String INSTAGRAM_LOGIN = "/v1/apps/%s/instagram";
        /**
         * A complete URL with scheme and host rather than a path, so it must not be appended to
         * getBaseUrl.
         */
        public static final String REPORT_HTTP_ERROR = "http://debug-api.service.example/v1/settings/logs";

        /**
         * Builds "/v1/apps/<uid>/<app_name>" from the uid stored in preferences: uid "u1" and
         * app_name "weibo" give "/v1/apps/u1/weibo". If no uid is stored, the default "" gives
         * "/v1/apps//weibo". A null app_name is appended by StringBuffer as the text "null".
         */
        public static String getAPPBindURL(String app_name) {
            // Reads with P.UID as the preference key; this finds the saved value because P.UID and
            // SP.UID hold the same string.
            String uid = SPTool.getString(WodeApp.getInstance(), P.UID, "");
            StringBuffer sb = new StringBuffer();
            sb.append("/v1/apps/");
            sb.append(uid);
            sb.append("/");
            sb.append(app_name);
            return sb.toString();
        }
    }

    /**
     * Returns the TelephonyManager device id and hands it to LogWrapper.e together with the label
     * "deviceID" before returning it.
     */
    public static String getDeviceId() {
        TelephonyManager tm = (TelephonyManager) WodeApp.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // On Android this call needs the phone-state permission and can throw SecurityException
        // without it; it can also return null, for example on devices without telephony.
        String id = tm.getDeviceId();
        LogWrapper.e("deviceID", id);
        return id;

    }

    public static String getBaseUrl() {
        String pre = "http";

        // ISHTTPS is read here on every call, so the scheme follows the flag's current value.
        if (INI.ISHTTPS)
            pre = "https";

        String BASE = null;
        // Reads the saved server mode with -1 as the default, which covers a fresh install or no
        // saved choice.
        int mode = SPTool.getInt(WodeApp.getInstance().getApplicationContext(), SP.DEBUG_MODE_SERVER, -1);
        // Only -1, 1, 2 and 3 set BASE; any other stored value, such as 0 or 4, leaves BASE null
        // and the method returns null.
        if (mode == -1) {
            if (DEBUG) {//内网万一没取到值
                BASE = pre + "://testapi.service.example";
            } else {
                BASE = pre + "://api.service.example";
            }
        } else if (mode == 1) {
            BASE = pre + "://api.service.example"; // release
        } else if (mode == 2) {
            //外网
            BASE = pre + "://testapi.service.example";
        } else if (mode == 3) {
            // The stored string is placed verbatim after "://", so a value such as "host:8080"
            // keeps its port; if nothing is stored, the default written here is used.
            BASE = pre + "://" + SPTool.getString(WodeApp.getInstance().getApplicationContext(), SP.LOCAL_IP, "192.168.0.23");
        }
        // Callers that concatenate this result get the text "null" in front of the path when no
        // branch matched.
        return BASE;
    }

    /**
     * DateUtils.MINUTE_IN_MILLIS is a long 60,000, so 5 minutes is 300,000L, which fits in int
     * before the cast.
     */
    public static final int UPLOAD_TIMEOUT = (int) (5 * DateUtils.MINUTE_IN_MILLIS);

}
