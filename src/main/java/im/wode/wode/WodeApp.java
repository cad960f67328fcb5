/*
 * Application class that sets up shared resources at startup and acts as a per-user file cache.
 * onCreate decodes default bitmaps and loads a font, initializes the RongIM chat SDK when
 * INI.OPEN_IM is set, starts TipService unless it is already running, and installs LeakCanary. It
 * stores itself in a static field, so static helpers such as getInstance and getDbInstance reach
 * it, and keeps a static activity list that finishProgram and clearActivity walk. Most other
 * methods are typed save/read pairs over saveObject and readObject, which serialize objects into
 * app-private files whose names carry the current uid as a prefix. Alias lookups share a static
 * list that is loaded lazily from that cache.
 */
package im.wode.wode;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.squareup.leakcanary.LeakCanary;

import im.wode.wode.bean.Alias;
import im.wode.wode.bean.City;
import im.wode.wode.bean.Feed;
import im.wode.wode.bean.FeedTag;
import im.wode.wode.bean.FriendRequest;
import im.wode.wode.bean.ProvinceList;
import im.wode.wode.bean.RS_Tips;
import im.wode.wode.bean.User;
import im.wode.wode.bean.UserPreferenceResult;
import im.wode.wode.bean.WDAlbumList;
import im.wode.wode.bean.WDContact;
import im.wode.wode.bean.WDFeedList;
import im.wode.wode.bean.WDFriendRequestList;
import im.wode.wode.bean.messagenotify.MessageNotifyResult;
import im.wode.wode.bean.preference.PreferenceLibResult;
import im.wode.wode.conf.INI;
import im.wode.wode.rongyun.DemoContext;
import im.wode.wode.rongyun.RongCloudEvent;
import im.wode.wode.service.TipService;
import im.wode.wode.util.CommTool;
import im.wode.wode.util.FileUtils;
import im.wode.wode.util.LogWrapper;
import im.wode.wode.util.SPTool;
import im.wode.wode.util.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.FinalDb;

public class WodeApp extends Application {
    /**
     * Decoded once in onCreate and kept static, so other code can reuse these bitmaps without
     * decoding the resources again.
     */
    public static Bitmap default_bg;
    public static Bitmap default_avatar;

    public static final String CONF_APP_UNIQUEID = "APP_UNIQUEID";
    /**
     * These are the values getNetworkType can return; it returns an empty string when no type
     * matches or there is no active network.
     */
    public final static String NETTYPE_WIFI = "wifi";
    public final static String NETTYPE_CMWAP = "cmwap";
    public final static String NETTYPE_CMNET = "cmnet";
    private String TAG = "WodeApp";

    /******
     * APP资源
     *******/
    public static int defalutICON = R.drawable.avatar_default;
    public static int gray_bg_resid = R.drawable.gray_bg;
    /**
     * Static cache shared by getAliasList and getAliasByUid; it stays null until the first lookup
     * reads the file or saveAliasList sets it.
     */
    private static ArrayList<Alias> mAliasList;
    /**
     * Stays null until onCreate loads it from the bundled asset font.
     */
    public static Typeface type_helvetica = null;

    /**
     * Loaded at most once per process while the file exists; a null read is retried on the next
     * call. saveAliasList replaces it.
     */
    public ArrayList<Alias> getAliasList() {
        if (mAliasList == null) {
            mAliasList = readAliasList();
        }
        return mAliasList;
    }

    /**
     * Starts from the user's nickname and replaces it with a stored alias when one exists for the
     * user's id; a null user gives an empty string.
     */
    public String getAliasByUser(User user) {
        String alias = "";
        if (user == null) {
            return alias;
        }
        alias = user.getNickname();
        alias = getAliasByUid(user.getId(),alias);
        return alias;
    }
    /**
     * Does a linear search in which the first entry whose friend uid equals uid wins; with no
     * match, or with no alias file at all, oldAlias is returned unchanged. Example: list
     * [(u1,"Bob")], uid u2, oldAlias "Ann" returns "Ann", while uid u1 returns "Bob".
     */
    public String getAliasByUid(String uid,String oldAlias){
        String alias = oldAlias;
        if (mAliasList == null) {
            mAliasList = readAliasList();
        }
        if (mAliasList != null) {
            for (int i = 0; i < mAliasList.size(); i++) {
                if (mAliasList.get(i).getFriendUid().equals(uid)) {
                    alias = mAliasList.get(i).getAlias();
                    break;
                }
            }
        }
        return alias;
    }

    /**
     * Set to this instance in onCreate; static accessors such as getContext, getInstance and
     * getDbInstance read it.
     */
    private static WodeApp appContext;

    private static Context getContext() {
        return appContext;

    }

    @Override
    public void onCreate() {
        // These decodes use only getResources, which works before super.onCreate because the base
        // context is attached before onCreate runs.
        default_bg = BitmapFactory.decodeResource(getResources(), R.drawable.default_item_bg);
        default_avatar = BitmapFactory.decodeResource(getResources(), R.drawable.avatar_default);
        super.onCreate();
        // From here on, static accessors return this instance instead of null.
        appContext = this;


        type_helvetica = Typeface.createFromAsset(getAssets(), "fonts/helvetica_neue_ultra_light.ttf");

        /**
         * 融云初始化，开启IM
         */
        if (INI.OPEN_IM) {
            // The chat SDK is initialized before the message type is registered; a registration
            // failure is only printed, so startup goes on.
            RongIM.init(this);

            RongCloudEvent.init(this);

            DemoContext.init(this);

            try {
                RongIM.registerMessageType(TextMessage.class);
            } catch (AnnotationNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Checks the running state by the service's fully qualified class name string, so this
        // string must follow TipService if that class is renamed or moved; a match skips the
        // second start.
        if (!CommTool.isServiceWorked(appContext, "im.wode.wode.service.TipService")) {
            Intent intent = new Intent(WodeApp.this, TipService.class);
            startService(intent);
        } else {
            LogWrapper.e(TAG, "TipService已经启动，拒绝重复启动!");
        }
        LeakCanary.install(this);
    }

    /**
     * Creates the base directory when the check finds no directory at the external-storage base
     * path.
     */
    private void createBaseFile() {
        if (!FileUtils.checkFilePathExists(INI.FILE_PATH.SDCARD + "/" + INI.FILE_PATH.BASE)) {
            FileUtils.createDirectory(INI.FILE_PATH.BASE);
        }
    }


    /**
     * Returns the instance stored in onCreate; a plain new WodeApp is created and stored only when
     * this is called before that.
     */
    public static WodeApp getInstance() {

        if (appContext == null)
            appContext = new WodeApp();
        return appContext;
    }


    /**
     * Activities register through add and unregister through remove; finishProgram and
     * clearActivity finish each entry in it.
     */
    private static List<Activity> mActivityList = new ArrayList<Activity>();


    /********************************************************
     * 数据库相关操作 *
     *********************************************************/

    private static FinalDb finalDb;

    /**
     * 获得数据库实例
     *
     * @return
     */
    public static FinalDb getDbInstance() {

        // Lazily creates a single FinalDb from the database name, debug flag and version in INI,
        // then returns the cached one. The upgrade callback is empty, so a version change runs no
        // migration here. It needs appContext, which onCreate sets.
        if (finalDb == null) {

            finalDb = FinalDb.create(appContext, INI.DB_NAME, INI.DEBUG, INI.DB_VERSION, new FinalDb.DbUpdateListener() {
                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

                }
            });
            return finalDb;
        } else {
            return finalDb;
        }

    }

    public void remove(Activity a) {
        mActivityList.remove(a);

    }

    public void add(Activity a) {
        mActivityList.add(a);
    }

    /**
     * Finishes every registered activity, then kills this process and exits the VM.
     */
    public static void finishProgram() {
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        //调用系统的强制方法退出Java虚拟机
        System.exit(0);
    }

    /**
     * app 退出
     */
    public static void clearActivity() {
        // Unlike finishProgram, this leaves the process running, and it does not empty the list,
        // so entries stay until each activity calls remove.
        for (Activity activity : mActivityList) {
            activity.finish();
        }
    }

    public static int getActivitySize() {
        return mActivityList == null ? 0 : mActivityList.size();
    }

    /**
     * Clears the static instance; a later getInstance then creates a new object.
     */
    public void destory() {
        if (null != appContext) {

            appContext = null;
        }
    }

    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }

    /**
     * 获取当前网络类型
     *
     * @return ""：没有网络 "wifi"：WIFI网络 "cmwap"：WAP网络 "cmnet"：NET网络
     */
    public String getNetworkType() {
        String netType = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return netType;
        }
        // Mobile networks are told apart by the extra info string: "cmnet" in any letter case maps
        // to NETTYPE_CMNET and any other non-empty value maps to NETTYPE_CMWAP. Empty extra info
        // and network types other than mobile and wifi leave the empty string. Example: extra info
        // "CMNET" lowercases to "cmnet" and returns "cmnet".
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (!StringUtils.isEmpty(extraInfo)) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = NETTYPE_CMNET;
                } else {
                    netType = NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = NETTYPE_WIFI;
        }
        return netType;
    }

    /**
     * True when the device SDK level is at least VersionCode; for example, VersionCode 21 on a
     * level-23 device gives true.
     */
    public static boolean isMethodsCompat(int VersionCode) {
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }


    /**
     * Never returns null: if the lookup fails, an empty PackageInfo with default field values is
     * returned.
     */
    public PackageInfo getPackageInfo() {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        if (info == null)
            info = new PackageInfo();
        return info;
    }

    /**
     * Generates a random UUID on the first call and stores it in shared preferences under
     * "uniqueid", so later calls return the same id until that preference is cleared.
     */
    public String getAppId() {

        String uniqueID = SPTool.getString(getApplicationContext(), "uniqueid", "");
        if (StringUtils.isEmpty(uniqueID)) {
            uniqueID = UUID.randomUUID().toString();
            SPTool.putString(getApplicationContext(), "uniqueid", uniqueID);
        }
        return uniqueID;
    }

    /**
     * Each cache file is scoped to the current user: key "tips" for uid 42 becomes file "42_tips"
     * in private storage, and it replaces any earlier file. Returns true only if the write and
     * flush succeeded; exceptions are printed rather than thrown.
     */
    public boolean saveObject(Serializable ser, String file) {
        // 缓存文件名以当前用户 uid 为前缀
        file = SPTool.getUid(getApplicationContext()) + "_" + file;
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        boolean isSuccess = false;
        try {
            fos = openFileOutput(file, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Either stream can still be null if opening failed, so each close sits in its own
                // catch and one failure cannot stop the other close.
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    /**
     * Applies the same uid prefix as saveObject, so data saved under one uid is not visible after
     * the uid changes. Returns null when the file is absent or the read fails.
     */
    public Serializable readObject(String file) {

        String cachefile = SPTool.getUid(getApplicationContext()) + "_" + file;
        if (!isExistDataCache(cachefile)) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        Serializable data = null;
        try {
            fis = openFileInput(cachefile);
            ois = new ObjectInputStream(fis);
            data = (Serializable) ois.readObject();
        } catch (FileNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
            // 反序列化失败 - 删除缓存文件
            if (e instanceof InvalidClassException) {
                File f = getFileStreamPath(cachefile);
                f.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return data;
    }

    private boolean isExistDataCache(String cachefile) {
        boolean exist = false;
        File data = getFileStreamPath(cachefile);
        if (data.exists())
            exist = true;
        return exist;
    }

    /**
     * Each typed wrapper pairs a fixed key with saveObject or readObject and casts the result, so
     * a save key must match its read key exactly, as with "preference" here and in SavePreference.
     */
    public PreferenceLibResult getSavedPreference() {
        return (PreferenceLibResult) readObject("preference");
    }

    public void saveFriendList(Serializable wdcontact) {
        saveObject(wdcontact, "friendList");
    }

    public WDContact readFriendList() {
        return (WDContact) getInstance().readObject("friendList");
    }

    public void SavePreference(Serializable ser) {
        saveObject(ser, "preference");
    }

    private void setProperty(String key, String value){
        AppConfig.getAppConfig(this).set(key, value);
    }

    private String getProperty(String key){
        return AppConfig.getAppConfig(this).get(key);
    }

    private void removeProperty(String... key){
        AppConfig.getAppConfig(this).remove(key);
    }

    public void saveMessageNotifys(Serializable ser) {
        getInstance().saveObject(ser, "msgNotify");
    }

    public MessageNotifyResult getMessageNotifyResult() {

        return (MessageNotifyResult) getInstance().readObject("msgNotify");
    }

    public void saveUserPreference(Serializable ser) {
        saveObject(ser, "userPreference");
    }

    public UserPreferenceResult getUserPreference() {
        return (UserPreferenceResult) readObject("userPreference");
    }

    public void saveTipResult(Serializable ser) {
        getInstance().saveObject(ser, "tips");
    }

    public RS_Tips getTipResult() {
        return (RS_Tips) getInstance().readObject("tips");
    }

    public void saveWDAlbumList(Serializable ser) {
        getInstance().saveObject(ser, "WDAlbumList");
    }


    public WDAlbumList readWdAlbumList() {
        return (WDAlbumList) getInstance().readObject("WDAlbumList");
    }

    /**
     * Reads, changes and rewrites the whole list: it creates an empty list when nothing is saved,
     * appends the request without any duplicate check, and writes under the same
     * "friendRequstList" key that readFriendRequest uses.
     */
    public void saveFriendRequest(FriendRequest request) {
        LogWrapper.e("--WodeApp--", "开始保存好友请求数据");
        WDFriendRequestList wdFriendRequestList = readFriendRequest();
        if (wdFriendRequestList == null) {
            wdFriendRequestList = new WDFriendRequestList();
            List<FriendRequest> result = new ArrayList<>();
            wdFriendRequestList.setResult(result);
        }
        wdFriendRequestList.getResult().add(request);
        getInstance().saveObject(wdFriendRequestList, "friendRequstList");
        LogWrapper.e("--WodeApp--", "保存成功");

    }

    public WDFriendRequestList readFriendRequest() {
        return (WDFriendRequestList) getInstance().readObject("friendRequstList");
    }

    /**
     * Expects a saved list to exist. Removes every entry whose id equals the request's id; the i--
     * keeps the index on the element that slid into the removed slot, so adjacent matches are not
     * skipped. Example: ids [a,a,b] with a removed gives [b].
     */
    public WDFriendRequestList deleteFriendRequest(FriendRequest request) {
        WDFriendRequestList requestList = readFriendRequest();
        List<FriendRequest> list = requestList.getResult();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (request.getId().equals(list.get(i).getId())) {
                    list.remove(i);
                    i--;
                }
            }
        }
        saveObject(requestList, "friendRequstList");
        return requestList;
    }

    public void saveFeedList(WDFeedList wdFeedList) {
        LogWrapper.e("--WodeApp--", "开始保存动态列表数据");
        saveObject(wdFeedList, "wdFeedList");
        LogWrapper.e("--WodeApp--", "成功保存动态列表数据");
    }

    public WDFeedList readFeedList() {
        LogWrapper.e("--WodeApp--", "开始读取动态列表数据");
        return (WDFeedList) readObject("wdFeedList");
    }

    /**
     * Unchecked cast of the cached object; returns null when nothing has been saved yet.
     */
    public ArrayList<Feed> readLocalSendingFeedList() {
        LogWrapper.e("--WodeApp--", "开始读取本地缓存待发送动态列表数据");
        return (ArrayList<Feed>) readObject("LocalSendingFeedList");
    }

    public void saveLocalSendingFeedList(ArrayList<Feed> localSendingFeedList) {
        LogWrapper.e("--WodeApp--", "开始保存本地缓存待发送动态列表数据");
        saveObject(localSendingFeedList, "LocalSendingFeedList");
        LogWrapper.e("--WodeApp--", "成功保存本地缓存待发送动态列表数据");
    }

    public void saveHotFeedList(WDFeedList hotFeedList) {
        LogWrapper.e("--WodeApp--", "开始保存热门动态列表数据");
        saveObject(hotFeedList, "hotFeedList");
        LogWrapper.e("--WodeApp--", "成功保存热门动态列表数据");
    }

    public WDFeedList readHotFeedList() {
        LogWrapper.e("--WodeApp--", "开始读取热门动态列表数据");
        return (WDFeedList) readObject("hotFeedList");
    }

    /**
     * Stores only tags whose id is non-null and not exactly 6 characters long; for example, ids
     * "abc123" and null are left out of the saved list.
     */
    public void saveFeedTagList(ArrayList<FeedTag> list) {
        ArrayList<FeedTag> mlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() != null && list.get(i).getId().length() != 6) {
                mlist.add(list.get(i));
            }
        }
        saveObject(mlist, "feedTagList");
    }

    public ArrayList<FeedTag> readFeedTagList() {
        ArrayList<FeedTag> list;
        list = (ArrayList<FeedTag>) readObject("feedTagList");
        // With no saved list, a built-in default of eight tags is used, ordered 1 to 8, with the
        // first one marked selected.
        if (list == null) {
            list = new ArrayList<>();
            FeedTag feedTag1 = new FeedTag("旅行", "541fcf0b94b192d2368b4567", 1);
            feedTag1.setSelected(true);
            list.add(feedTag1);
            list.add(new FeedTag("鲜肉", "55caf9fdb3d1e7183c8b4567", 2));
            list.add(new FeedTag("美女", "555061df35dae76f598b4567", 3));
            list.add(new FeedTag("美食", "54979d453caf92ef348b4567", 4));
            list.add(new FeedTag("健身", "5497a5a73caf9282348b4568", 5));
            list.add(new FeedTag("手绘", "541fd00794b192ce198b4567", 6));
            list.add(new FeedTag("萌宠", "54979da33caf92402e8b4567", 7));
            list.add(new FeedTag("恋物", "55caf9b6b3d1e79e3b8b4567", 8));
        }
        // A non-empty stored city code adds a tag with order 0 at index 0 on every call, on top of
        // either the saved list or the default list; an empty code adds nothing.
        String cityCode = SPTool.getString(getApplicationContext(), "city_code", "");
        String cityName = SPTool.getString(getApplicationContext(), "city_name", "");
        City city = (City) getInstance().readObject("selectedCity");
        if (!cityCode.equals("")) {
            list.add(0, new FeedTag("" + cityName, cityCode, 0));
        }
        return list;
    }

    /**
     * The in-memory list is replaced before the write, so lookups see the new aliases even if
     * saving fails.
     */
    public void saveAliasList(ArrayList<Alias> aliasList) {
        mAliasList = aliasList;
        saveObject(aliasList, "AliasList");
    }

    public ArrayList<Alias> readAliasList() {
        return (ArrayList<Alias>) readObject("AliasList");
    }

    public ProvinceList readProvinceList() {
        return (ProvinceList) readObject("ProvinceList");
    }

    /**
     * Returns saveObject's result; false means the list was not written.
     */
    public boolean saveProinvceList(ProvinceList provinceList) {
        boolean isSucess = false;
        try {
            LogWrapper.e(TAG, "--保存ProvinceList到本地");
            isSucess = saveObject(provinceList, "ProvinceList");
        } catch (Exception e) {

        }
        return isSucess;
    }

    /**
     * Each year and type pair has its own cache file: year Y and type T read key
     * "calendarList_Y_T".
     */
    public ArrayList<Long> readCalendarList(String year, String type) {
        return (ArrayList<Long>) readObject("calendarList_" + year + "_" + type);
    }

    public boolean saveCalendarList(Context c, String year, String type, ArrayList<Long> calendarList) {
        boolean isSucess = false;
        try {
            LogWrapper.e(TAG, "--保存CalendarList到本地");
            isSucess = saveObject(calendarList, "calendarList_" + year + "_" + type);
            readCalendarList(year, type);
            LogWrapper.e(TAG, "读取到保存的日历数据:");
        } catch (Exception e) {
        }
        return isSucess;
    }

}
