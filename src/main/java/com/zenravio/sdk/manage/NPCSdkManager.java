/*
 * Serves as the one shared entry point between a host game and the SDK's own screens: it launches
 * the login, child-account, pay, binding and user-center activities and turns their results into
 * listener callbacks. Login results come back through onActivityResult, which either builds the
 * logged-in state directly or hands a token array to dealLoginRet. Both paths store account
 * history through saveLoginRecord and savePassportRecord in comma-delimited records kept by
 * FileRecord. The host should call onCreate or initialize first, because context, agent, channel
 * and the record paths are set there and most later methods read them. Real-name checks, pay-token
 * requests and retries of failed reports run on worker threads or delayed handler posts, and
 * report back through Callback objects or the shared state map.
 */
package com.zenravio.sdk.manage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.zenravio.sdk.caui.CAParam;
import com.zenravio.sdk.caui.Callback;
import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.caui.FileRecord;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.domain.LoginErrorMsg;
import com.zenravio.sdk.domain.LogincallBack;
import com.zenravio.sdk.domain.PaycallBack;
import com.zenravio.sdk.floatset.ExitDialog;
import com.zenravio.sdk.floatset.FloatManager;
import com.zenravio.sdk.floatset.ui.FloatWebActivity;
import com.zenravio.sdk.listener.OnInitSdkListener;
import com.zenravio.sdk.listener.OnLoginListener;
import com.zenravio.sdk.listener.OnLogoutListener;
import com.zenravio.sdk.listener.OnPayListener;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.AccountBindActivity;
import com.zenravio.sdk.ui.ChildAccountActivity;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.ui.PayActivity;
import com.zenravio.sdk.utils.DeviceInfo;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.MD5Util;
import com.zenravio.sdk.utils.ToastUtil;
import com.zenravio.sdk.view.CheckOPSDialog;
import com.zenravio.sdk.view.ConfirmDialog;
import com.zenravio.sdk.view.SwitchDialog;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCUser;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platform.network.GameSocket;
import platform.network.GlobalConfig;

public class NPCSdkManager {
    public static boolean keepFloatImage = false;

    public static final String TAG = "SdkInvoker";

    public static final boolean ENABLE_THIRD_ACCOUNT = false;

    // 区块昵称，手机号，账号，微信账号，QQ账号，微博账号
    public static final String SQL_SDK_ACCOUNT = "sql_sdk_account";
    //区块游客账号
    public static final String SQL_SDK_GUESTACCOUNT = "sql_sdk_guestaccount";
    //区块记录所有游戏的QQ,微信,微博昵称，账号
    public static final String SQL_SDK_PASSPORT = "sql_sdk_passport";
    //区块记录上一次登陆的平台
    public static final String SQL_SDK_PreLoginType = "sql_sdk_pre_login_type";

    //区块记录验证码登陆的手机号码
    public static final String SQL_SDK_VerifyLoginACCOUNT = "sql_sdk_verifyloginaccount";

    /**
     * Static, unlike the other listeners, so it is shared by every caller of the class rather than
     * tied to the singleton instance.
     */
    private static OnInitSdkListener InitListener;
    private OnLoginListener onLoginListener;
    private OnLogoutListener onLogoutListener;
    private OnPayListener onPayListener;
    /**
     * Lazily created by getInstance; every public entry point is expected to go through that
     * single instance so that context, login state and caches are shared.
     */
    private static NPCSdkManager manager;

    /**
     * Defaults only until onCreate replaces both path fields with the values from CAConstants;
     * every FileRecord helper below loads this directory and file.
     */
    public String sdkAccDir = "data/cydata";
    String sdkAccFile = "cy.bin";
    /**
     * In-memory copy of the SQL_SDK_ACCOUNT record, filled by login() and rewritten by
     * saveLoginRecord as alternating username,password pairs, newest first.
     */
    public String accountRecord;  //本地保存的用户名密码，历史记录

    /**
     * Written from the worker threads in checkRealName and validateRealName and read by
     * getRA_State, hence the synchronized wrapper; the shown code only ever stores true.
     */
    private Map<String, Boolean> realnameStateMap = Collections.synchronizedMap(new HashMap<String, Boolean>());

    public int[] payTypes = new int[]{1, 2, 3, 4, 6};

    private LogincallBack logincallBack;

    private static final int OVERLAY_PERMISSION_REQ_CODE = 1;

    private NPCSdkManager() {
        super();
    }

    /**
     * Creates the instance on first call with no locking, so the first call should come from one
     * thread, normally the UI thread during startup.
     */
    public static NPCSdkManager getInstance() {
        if (manager == null)
            manager = new NPCSdkManager();
        return manager;
    }

    /**
     * Set by onCreate and initialize; several methods cast it to Activity, so it must hold an
     * Activity before login, logout, the bind tip or permission dialogs run.
     */
    public Context context;

    public void clear() {
        stackMap.clear();
    }

    /**
     * 调用获取充值参数接口
     *
     * @param activity
     */
    public void requestPayToken(Activity activity, CAParam param, Callback callback) {
        // The cached device id travels with the pay-token request, and Http_CA keeps the flattened
        // parameters statically for the request made on the worker thread.
        param.setDeviceid(getDeviceid(activity));

        Http_CA.initparams(param.getParamArr());
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread because it is a network call; the callback is therefore
                // also invoked on this worker thread, not the UI thread.
                Map<String, String> map = Http_CA.http_getPayToken(activity);
                String ret = map.get("ret");
                // Only a "200" result carries the server message to the callback; any other code
                // is passed through with null arguments.
                if ("200".equalsIgnoreCase(ret)) {
                    callback.operate(ret, new Object[]{map.get("msg")});
                } else {
                    callback.operate(ret, null);
                }
            }
        }).start();
    }

    /**
     * The order matters: CAConstants must be initialised before its directory and file names are
     * copied, and sdkAccDir must be set before DataTracking.init uses it. An exception at any step
     * is only printed, so the remaining steps are skipped without notice.
     */
    public void onCreate(Activity activity) {
        context = activity;
        try {
            LogUtil.checkLogCtrFile();
            CAConstants.initParams(activity);
            DeviceInfo.getBrowserUserAgent(activity);
            sdkAccDir = CAConstants.DIR_data;
            sdkAccFile = CAConstants.FILE_data_acc;
            readAgentConfig(activity);
            DataTracking.init(activity, sdkAccDir);
            DataTracking.checkFailedReportedData();
            // Scheduling depends on DataTracking.hadFaildRecord as left by the check just above,
            // so the retry loop starts only when failed reports remain.
            startCheckFailedReportTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCheckFailedReportTimer() {
        LogUtil.info(TAG, "startCheckFailedReportTimer");
        if (DataTracking.hadFaildRecord) {
            // 10 * 60 * 1000 = 600000 ms, so the first retry runs ten minutes after onCreate.
            handler.postDelayed(checkFailedReportRunnable, 10 * 60 * 1000);
        }
    }

    /**
     * Retries the upload of failed reports and reposts itself every ten minutes for as long as
     * DataTracking still flags failed records; once the flag clears, the loop stops.
     */
    Runnable checkFailedReportRunnable = new Runnable() {

        @Override
        public void run() {

            DataTracking.checkFailedReportedData();

            if (DataTracking.hadFaildRecord) {
                // 10分钟后再次检查
                handler.postDelayed(checkFailedReportRunnable, 10 * 60 * 1000);
            }
        }
    };
    private Callback initCallback = null;
    /**
     * Held by openUserCenter and fired once by exitUserCenter, which then clears it.
     */
    Callback userCenterCallback = null;

    // 每2秒检查一次并隐藏虚拟键
    public Runnable checkNavigationBar = new Runnable() {

        @Override
        public void run() {
            // Reposting before hiding keeps the 2000 ms loop going; once posted, it stops only if
            // the runnable is removed from the handler.
            handler.postDelayed(checkNavigationBar, 2000);
            hideNavigationBar();
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the singleton, so the
     * instance has to be created on a thread with a Looper, in practice the main thread.
     */
    Handler handler = new Handler();

    /**
     * A lighter alternative to onCreate: it only records the callback and context, and reports
     * "200" synchronously before returning.
     */
    public void initialize(Activity activity, Callback callback) {
        initCallback = callback;
        LogUtil.debug(TAG, "sdk initialie");
        context = activity;
        if (initCallback != null) {
            initCallback.operate("200", null);
        }
    }

    public void setLogLevel(int level) {
        LogUtil.setLogLevel(level);
    }

    /**
     * Needs context from onCreate or initialize, otherwise it only shows a toast. It loads every
     * stored record at once and starts LoginActivity for result 1000; the host activity must pass
     * the result on to onActivityResult for login to finish.
     */
    public void login(final Activity activity, CAParam param) {
        if (context == null) {
            ToastUtil.s(activity, "SDK未初始化");
            return;
        }
        try {

            param.setDeviceid(getDeviceid(activity));
            param.setAgent(agent);
            param.setChannel(channel);

            // One map read loads all stored records, so the five values below come from the same
            // file state.
            Map<String, String> accountMap = findFileRecordMap();
            String record = accountMap.get(SQL_SDK_ACCOUNT);

            String guestRecord = accountMap.get(SQL_SDK_GUESTACCOUNT);
            String VerifyLoginRecord = accountMap.get(SQL_SDK_VerifyLoginACCOUNT);
            String preLoginType = accountMap.get(SQL_SDK_PreLoginType);

            String passportRecord = accountMap.get(SQL_SDK_PASSPORT);
            // Caches the account history for saveLoginRecord, which merges the next successful
            // login into it.
            accountRecord = record;
            LogUtil.debug(TAG, "本地账号..." + (accountRecord != null));
            LogUtil.info(TAG, "preLoginType:" + preLoginType);

            Intent intent = new Intent();
            intent.setClass(activity, LoginActivity.class);

            // Prefixing with "" turns a missing record into the text "null", so LoginActivity
            // receives a string in every case.
            intent.putExtra("record", "" + record);
            intent.putExtra("guestRecord", "" + guestRecord);
            intent.putExtra("preLoginType", "" + preLoginType);
            intent.putExtra("verifyRcode", "" + VerifyLoginRecord);
            intent.putExtra("passportRecord", "" + passportRecord);

            String[] params;
            if (param == null) {
                LogUtil.debug(TAG, "客户端未传入登录所需参数，使用测试参数");
                params = new String[]{"appid", "1",
                        "agent", "500", "channel", "230",
                        "os", "1", "deviceid",
                        "a6edc47f-8cb8-41c2-86e5-178757e230a4",
                        "appkey", "20150617"};
            } else {
                // Flattened as alternating name/value entries, for example "appid", appid,
                // "agent", agent; LoginActivity receives the whole array as the "args" extra.
                params = new String[]{"appid", param.getAppid(),
                        "agent", param.getAgent(), "channel", param.getChannel(),
                        "os", param.getOs(), "deviceid", param.getDeviceid(),
                        "model", param.getModel(),
                        "loginConfig", param.getLoginConfig()
                };
            }

            intent.putExtra("args", params);

            LogUtil.info(TAG, "loginTime:" + loginTime);
            // loginTime counts calls to login in this process, so only the first call is flagged
            // as the first login; later calls, for example after a logout, pass false.
            if (loginTime == 0) {
                intent.putExtra("isFirstLogin", true);
            } else {
                intent.putExtra("isFirstLogin", false);
            }
            loginTime++;

            activity.startActivityForResult(intent, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    int loginTime = 0;

    /**
     * Passport records form one flat comma list of groups of four: type,nickname,uid,password. The
     * new entry goes first and any older group with the same uid, compared case-insensitively, is
     * dropped. Example: stored "QQ,n,u2,p2,normal,a,a,p1" plus {"normal","a","a","p3"} gives
     * "normal,a,a,p3,QQ,n,u2,p2".
     */
    public void savePassportRecord(String[] arr) {
        String type = arr[0];
        String nickname = arr[1];
        String uid = arr[2];
        String pwd = arr[3];

        String accountRecord = findFileRecord(SQL_SDK_PASSPORT);

        // Groups are found purely by position, so each field is assumed to contain no commas.
        StringBuffer buf = new StringBuffer();
        buf.append(type + "," + nickname + "," + uid + "," + pwd);
        if (accountRecord != null) {
            String[] accArray = accountRecord.split(",");

            for (int i = 0; i < accArray.length; i = i + 4) {
                // A trailing group with fewer than four fields is skipped rather than copied.
                if (i + 3 < accArray.length) {
                    String tmpType = accArray[i];
                    String tmpNick = accArray[i + 1];
                    String tmpUid = accArray[i + 2];
                    String tmpPwd = accArray[i + 3];

                    // 防止重复
                    if (!uid.equalsIgnoreCase(tmpUid)) {
                        buf.append("," + tmpType + "," + tmpNick + "," + tmpUid + "," + tmpPwd);
                    }
                }
            }
        }
        saveFileRecord(SQL_SDK_PASSPORT, buf.toString());
    }

    /**
     * Rebuilds the passport list without groups whose uid matches case-insensitively. Example:
     * "normal,a,a,p1,QQ,n,u2,p2" minus "U2" gives "normal,a,a,p1". With no stored record, an empty
     * string is written.
     */
    public void removePassportRecord(String uid) {
        String accountRecord = findFileRecord(SQL_SDK_PASSPORT);
        StringBuffer buf = new StringBuffer();
        if (accountRecord != null) {
            String[] accArray = accountRecord.split(",");

            // Keeps commas only between kept groups, so removing the first group leaves no leading
            // separator.
            boolean hadAppend = false;
            for (int i = 0; i < accArray.length; i = i + 4) {
                if (i + 3 < accArray.length) {
                    String tmpType = accArray[i];
                    String tmpNick = accArray[i + 1];
                    String tmpUid = accArray[i + 2];
                    String tmpPwd = accArray[i + 3];

                    // 跳过要移除的账号
                    if (!uid.equalsIgnoreCase(tmpUid)) {
                        if (hadAppend)
                            buf.append(",");

                        buf.append(tmpType + "," + tmpNick + "," + tmpUid + "," + tmpPwd);
                        hadAppend = true;
                    }
                }
            }
        }
        saveFileRecord(SQL_SDK_PASSPORT, buf.toString());
    }

    /**
     * Same merge as savePassportRecord, but it also drops any group whose uid slot equals guestId,
     * so the bound account replaces the guest entry it came from.
     */
    public void saveBindPassportRecord(String[] arr, String guestId) {
        String type = arr[0];
        String nickname = arr[1];
        String uid = arr[2];
        String pwd = arr[3];

        String accountRecord = findFileRecord(SQL_SDK_PASSPORT);

        StringBuffer buf = new StringBuffer();
        buf.append(type + "," + nickname + "," + uid + "," + pwd);
        if (accountRecord != null) {
            String[] accArray = accountRecord.split(",");

            for (int i = 0; i < accArray.length; i = i + 4) {
                if (i + 3 < accArray.length) {
                    String tmpType = accArray[i];
                    String tmpNick = accArray[i + 1];
                    String tmpUid = accArray[i + 2];
                    String tmpPwd = accArray[i + 3];

                    if (!uid.equalsIgnoreCase(tmpUid) && !tmpUid.equalsIgnoreCase(guestId)) {//防止重复帐号
                        buf.append("," + tmpType + "," + tmpNick + "," + tmpUid + "," + tmpPwd);
                    }
                }
            }
        }
        saveFileRecord(SQL_SDK_PASSPORT, buf.toString());
    }

    /**
     * arr holds alternating keys and values as returned by the login screens. A "fast" key returns
     * before anything is saved, and so does a missing username or password. Username/password
     * pairs go to SQL_SDK_ACCOUNT, and passport, guest and verification-code records are updated
     * depending on the flags found.
     */
    public void saveLoginRecord(String[] arr) {
        LogUtil.info(TAG, "saveLoginRecord:" + arr.length);

        boolean isGuestAccount = false;
        boolean isVerifyLogin = false;

        boolean isFast = false;

        String username = null;
        String pwd = null;
        String mobile = null;
        String verifyMobile = "";
        for (int i = 0; i < arr.length; i += 2) {
            if ("username".equals(arr[i])) {
                username = arr[i + 1];
            } else if ("password".equals(arr[i])) {
                pwd = arr[i + 1];
            } else if ("isGuest".equals(arr[i])) {
                if ("true".equals(arr[i + 1])) {
                    isGuestAccount = true;
                }
            } else if ("mobile".equalsIgnoreCase(arr[i])) {
                if (i + 1 < arr.length) {
                    mobile = arr[i + 1].trim();
                }
            } else if ("isVerifyLogin".equalsIgnoreCase(arr[i])) {
                // The flag depends on the key alone, whatever its value is; the value is kept as
                // the verified mobile number.
                isVerifyLogin = true;
                verifyMobile = arr[i + 1].trim();
            } else if ("fast".equalsIgnoreCase(arr[i])) {
                isFast = true;
            }
        }

        //手机号登录方式时，用户名使用手机号
        if ("mobile".equalsIgnoreCase(Http_CA.LoginType)) {
            // In mobile login mode a mobile value of at least eleven characters replaces the
            // username, so history lists the phone number rather than the server account name.
            if (mobile != null) {
                if (mobile.length() >= 11) {
                    username = mobile;
                }
            }
        }

        if (isFast)
            return;

        if (username == null || pwd == null) {
            return;
        }

        // 区块昵称，手机号，账号，微信账号，QQ账号，微博账号
        StringBuffer sb = new StringBuffer();
        // The newest pair goes first. Example: history "bob,x,amy,y" with login bob/z becomes
        // "bob,z,amy,y", since the older bob pair is skipped by the exact match below.
        sb.append(username + "," + pwd);

        // Merges with the in-memory copy loaded by login(), not with the file, so a login that
        // never went through login() starts from an empty history.
        String accountRecord = getInstance().accountRecord;
        if (accountRecord == null) {
            accountRecord = "";
        }
        if (!isVerifyLogin) {//非验证码登录才会存入,游客同样存入帐号历史列表
            if (accountRecord != null) {
                String[] accountArr = accountRecord.split(",");

                for (int i = 0; i < accountArr.length; i = i + 2) {
                    if ((i + 1) < accountArr.length) {
                        String key = accountArr[i];
                        String value = accountArr[i + 1];
                        // Unlike the passport list, usernames here match with equals, so case
                        // differences keep both entries.
                        if (!key.equals(username)) {
                            sb.append("," + key + "," + value);
                        }
                    }
                }
                // Memory and file are updated together so that a later login in the same session
                // merges with this result.
                getInstance().accountRecord = sb.toString();
                getInstance().saveFileRecord(SQL_SDK_ACCOUNT, sb.toString());

                savePassportRecord(new String[]{"normal", username, username, pwd});
            }
        }
        // 存储游客账号信息
        if (isGuestAccount) {
            // Only one guest account is kept; each guest login overwrites the previous one.
            getInstance().saveFileRecord(SQL_SDK_GUESTACCOUNT, username + "," + pwd);
        }
        if (isVerifyLogin) {
            LogUtil.info(TAG, "VerfiyAccount Save");
            //保存手机号到记录
            savePassportRecord(new String[]{"mobile", verifyMobile, username, pwd});
            // Stores username, password and the verified mobile as one three-field record, which
            // login() later passes to LoginActivity as "verifyRcode".
            getInstance().saveFileRecord(SQL_SDK_VerifyLoginACCOUNT, username + "," + pwd + "," + verifyMobile);
        }
    }

    public void clearVerifyAccount() {
        LogUtil.info(TAG, "clearVerifyAccount");
        // Writes an empty value instead of removing the key, so login() then passes an empty
        // "verifyRcode".
        getInstance().saveFileRecord(SQL_SDK_VerifyLoginACCOUNT, "");
    }

    /**
     * FileRecord is used through static calls and getDeviceId points it at a different file, so
     * each helper loads the account file before reading or writing.
     */
    public String findFileRecord(String key) {
        FileRecord.loadRecord(sdkAccDir, sdkAccFile);
        return FileRecord.readFileRecord(key);
    }

    public Map<String, String> findFileRecordMap() {
        FileRecord.loadRecord(sdkAccDir, sdkAccFile);
        return FileRecord.readFileRecordMap();
    }

    public void saveFileRecord(String key, String value) {
        FileRecord.loadRecord(sdkAccDir, sdkAccFile);
        FileRecord.saveFileRecord(key, value);
    }

    /**
     * Writes every entry of the map in one call on the account file, under the same load-first
     * rule as the other helpers.
     */
    public void saveMapRecord(Map<String, String> map) {
        FileRecord.loadRecord(sdkAccDir, sdkAccFile);
        FileRecord.saveRecord(map);
    }

    /**
     * Despite the name, the runnable is queued on the activity's main looper and runs on the UI
     * thread after this method returns.
     */
    public void runInThread(Activity activity, Runnable runnable) {
        android.os.Handler handler = new android.os.Handler(activity.getMainLooper());
        handler.post(runnable);
    }


    /**
     * 获取设备id，目前使用存入文件的方式存储deviceid
     *
     * @param activity
     * @return
     */
    @SuppressWarnings({"unused", "deprecation"})
    private String getDeviceId(Activity activity) {
        // 不存在则生成uuid，再获取mac，然后再获取andoridid
        String deviceId = null;

        // 不读取系统的IMEI，读取已保存的值
        FileRecord.loadRecord(sdkAccDir, "deviceid");
        // The device id is kept in its own "deviceid" file under key "deviceid01", separate from
        // the account records.
        deviceId = FileRecord.readFileRecord("deviceid01");

        // 记录无效，就生成uuid
        if ((deviceId == null || "".equals(deviceId))
                && (deviceId == null || "".equals(deviceId))) {
            // A fresh UUID with its dashes removed, for example 32 hex characters, becomes the id
            // when nothing valid is stored.
            UUID uuid = UUID.randomUUID();
            deviceId = uuid.toString().replace("-", "");
        }
        // 仍无效，就取mac
        if (deviceId == null || "".equals(deviceId)) {
            try {
                deviceId = getLocalMac(activity).replace(":", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 再取ANDROID_ID
        if (deviceId == null || "".equals(deviceId)) {
            try {
                deviceId = getAndroidId(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 保存到文件
        FileRecord.loadRecord(sdkAccDir, "deviceid");
        // The chosen id is written back on every call, but getDeviceid caches it, so this runs
        // once per process.
        FileRecord.saveFileRecord("deviceid01", deviceId);

        return deviceId;
    }

    /**
     * 利用系统wifimanager获取wifimac地址
     *
     * @param context
     * @return
     */
    private static String getLocalMac(Context context) {
        // Part of the fallback chain in getDeviceId; reads the MAC address from the current Wi-Fi
        // connection info.
        WifiManager wifi = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 获取AndroidId，出厂机和刷机后就不一样，所以只能保底
     *
     * @param context
     * @return
     */
    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Per-process cache filled on the first getDeviceid call and reused by login, pay, real-name
     * binding and reporting.
     */
    private String deviceid = null;

    public String getDeviceid(Activity activity) {
        if (deviceid == null) {
            deviceid = getDeviceId(activity);
        }
        return deviceid;
    }

    /**
     * 添加登录的监听器
     */
    public void addLoginListener(OnLoginListener loginListener) {
        this.onLoginListener = loginListener;
    }

    /**
     * 添加登出的监听器
     */
    public void addLogoutListener(OnLogoutListener logoutListener) {
        this.onLogoutListener = logoutListener;
    }

    /**
     * 添加支付的监听器
     */
    public void addPayListener(OnPayListener PayListener) {
        this.onPayListener = PayListener;
    }

    /**
     * Shows the floating view only after a login result has set IsLogin.
     */
    public void showFloatView(Context context) {
        if (IsLogin) {
            FloatManager.getInstance(context).show();
        }
    }

    /**
     * 游戏退出接口
     *
     * @param context
     */
    public void exit(final Context context) {
        // Needs an Activity as context, since confirming finishes it.
        ExitDialog dialog = new ExitDialog(context,
                new ExitDialog.Callback() {
                    @Override
                    public void exitListen() {
                        // Confirming tears down in order: the floating view, then the game socket,
                        // then the activity, and finally the process through System.exit(0).
                        removeFloatView();
                        // 点击退出需要断开socket连接
                        GameSocket.getInstance().stop();
                        ((Activity) context).finish();

                        System.exit(0);
                    }

                    @Override
                    public void cannelListen() {

                    }
                });
        dialog.show();
    }

    /**
     * Empty until onCreate copies them from GlobalConfig; login, tracking, binding and user-center
     * parameters all read them.
     */
    private String agent = "";
    private String channel = "";

    /**
     * 接收登录、支付页面的返回结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode);
        // Request code 1000 comes from login() and from the child-account screen started in
        // dealLoginRet; 2000 comes from startPay.
        if (requestCode == 1000) {
            // Result 1008 returns a comma-joined key/value list. It is stored through
            // saveLoginRecord and turned into the logged-in state without dealLoginRet.
            if (resultCode == 1008) {
                IsLogin = true;

                String result = data.getExtras().getString("result");
                LogUtil.debug(TAG, "sucess result");

                String[] relustArr = result.split(",");
                saveLoginRecord(relustArr);

                // The mobile registration or guest login: the account it carries becomes the current one
                logincallBack = new LogincallBack(relustArr);
                String mobile = logincallBack.getValue("mobile");
                boolean guest = "true".equals(logincallBack.getValue("isGuest"));
                // The user array layout is {guest flag, uid, password, login type, mobile};
                // dealLoginRet reads the same indexes from arrays supplied by the login screens.
                loginedUserData.user = new Object[]{guest, logincallBack.getUserId(), logincallBack.getValue("password"), guest ? "isGuest" : "isVerifyLogin", mobile};
                try {
                    // isBindMobile is true whenever a mobile value was returned, and
                    // getUserCenterParams later reads "uid" from this object.
                    loginedUserData.token = new JSONObject().put("uid", logincallBack.getUserId()).put("token", logincallBack.getUserToken())
                            .put("isBindMobile", mobile != null).put("bindMobile", mobile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                loginedUserData.extra = null;
                if (onLoginListener != null) {
                    onLoginListener.loginSuccess(logincallBack);
                }

            } else if (resultCode == 1009) {
                // Result 1009 carries a JSON array of account tokens plus raw extra data and the
                // user array; dealLoginRet decides between one account and several.
                IsLogin = true;
                final String json = data.getExtras().getString("token");
                final String extra = data.getExtras().getString("extra");
                final Object[] user = (Object[]) data.getExtras().get("user");
                loginedUserData.user = user;
                dealLoginRet(json, user, extra);

            } else {
                // Any other result code counts as a failed or cancelled login: a "sdkend" tracking
                // point is sent and the code is passed to loginError as text.
                DataTracking.data_common((Activity) context, false, "sdk", agent, channel, getDeviceid((Activity) context), new Object[]{"point", "sdkend"});
                IsLogin = false;
                LogUtil.debug(TAG, "fail");
                if (onLoginListener != null) {
                    onLoginListener.loginError(new LoginErrorMsg(
                            resultCode + "", ""));
                }
            }
        } else if (requestCode == 2000) {

            // The pay listener gets the same PaycallBack(1, "") whatever result code the pay
            // screen returns.
            if (onPayListener != null) {
                onPayListener.PayEnd(new PaycallBack(1, ""));
            }
        }
    }

    /**
     * Holds what the latest login produced: the user array, the token JSON and the optional extra
     * JSON; clear() resets all three.
     */
    public class LoginedUserData {
        public Object[] user = null;
        public JSONObject token = null;
        public JSONObject extra = null;

        public void clear() {
            this.user = null;
            this.token = null;
            this.extra = null;
        }
    }

    public LoginedUserData loginedUserData = new LoginedUserData();


    /**
     * json is a JSON array of accounts. An empty array or a status other than 1 ends in a toast
     * and loginError(null). One valid account triggers onLoginSuccessSocket and the saving of
     * records. Several accounts start ChildAccountActivity, whose result comes back through
     * onActivityResult.
     */
    public void dealLoginRet(final String json, final Object[] user, final String extra) {
        JSONObject token;
        try {

            JSONArray tokens = new JSONArray(json);
            if (tokens.length() ==
                    0) {// 无可用的账号信息，直接提示
                ToastUtil.show(context, "没有可用的账号信息，请重新注册", Toast.LENGTH_SHORT);
                if (onLoginListener != null) {
                    onLoginListener.loginError(null);
                }
            } else if (tokens.length() == 1) {// 只有一个子账号信息
                // Tracking, the token field and the status check run even without a listener, but
                // all saving below sits inside the listener check, so without a listener nothing
                // is stored.
                DataTracking.data_common((Activity) context, false, "sdk", agent, channel, getDeviceid((Activity) context), new Object[]{"point", "sdkend"});

                token = (JSONObject) tokens.get(0);
                loginedUserData.token = token;
                LogUtil.info(TAG, "token received");
                int status = token.getInt("status");
                if (status == 1) {// 账号是有效的

                    if (onLoginListener != null) {

                        String nickname = null;

                        try {
                            // A missing or invalid extra only logs an error; the nickname then
                            // stays null and third-party accounts are not added to the passport
                            // list.
                            final JSONObject extraJson = new JSONObject(extra);
                            loginedUserData.extra = extraJson;
                            if (extraJson.has("nickname")) {
                                nickname = extraJson.getString("nickname");
                            }
                            // When both keys exist, screen_name wins because it is read second.
                            if (extraJson.has("screen_name")) {
                                nickname = extraJson.getString("screen_name");
                            }
                        } catch (Exception e) {
                            LogUtil.info(TAG, e.getMessage());
                            e.printStackTrace();
                        }
                        String pwd = null;
                        if (token.has("pwd")) {
                            pwd = token.getString("pwd");
                        }
                        // The login type comes from index 3 of the user array, for example "QQ",
                        // "wx", "wb", "isGuest" or "fast".
                        final String accType = user != null ? user[3] + "" : "";
                        String uid = token.getString("uid");
                        NPCUser userInfo = new NPCUser(uid,
                                token.getString("token"));
                        // The whole token is flattened to a key/value array so that NPCUser gets
                        // every field, not just uid and token.
                        userInfo.setAllParams(jsonToArr(token));
                        LogUtil.info(TAG, "onLoginListener.onLoginSuccessSocket 1");
                        onLoginListener.onLoginSuccessSocket(userInfo, null);
                        LogUtil.info(TAG, "onLoginSuccessSocket");
                        if (user != null) {
                            // Index 0 is cast to boolean as a "do not save" flag; a non-Boolean
                            // value throws, and the outer catch then ends the method.
                            boolean donotSave = (boolean) user[0];
                            if (!"fast".equalsIgnoreCase(user[3] + "")) {//除了快速登陆不保存登录类型，其它的都保存
                                //保存上一次登陆的平台
                                saveFileRecord(SQL_SDK_PreLoginType, user[3] + "");
                            }

                            if (nickname != null && pwd != null) {

                                if (accType.equalsIgnoreCase("QQ")
                                        || accType.equalsIgnoreCase("wx")
                                        || accType.equalsIgnoreCase("wb")) {
                                    savePassportRecord(new String[]{accType,
                                            nickname, uid, pwd});
                                }
                            }
                            // 游客账号登陆，获取游客id和deviceid，游客添加到帐号记录中
                            if ("isGuest".equalsIgnoreCase(accType)) {
                                // Guest entries use the guest uid as the nickname and the device
                                // id in the uid slot, with "guest" as the password, so duplicates
                                // are matched by device.
                                String deviceId = getInstance().getDeviceid((Activity) context);
                                savePassportRecord(new String[]{accType,
                                        uid, deviceId, "guest"});
                                doGustBindTip(uid);
                            }
                            if (!donotSave) {
                                String mobile = "";
                                // The mobile is only read from a five-element array; otherwise an
                                // empty string is used.
                                if (user.length == 5) {
                                    mobile = (String) user[4];
                                }
                                // The login type is passed as a key with the mobile as its value.
                                // For example, type "isVerifyLogin" with mobile M routes into the
                                // verification branch of saveLoginRecord with M.
                                saveLoginRecord(new String[]{"username",
                                        (String) user[1], "password",
                                        (String) user[2], (String) user[3],
                                        mobile});
                            }
                        }
                    }
                } else {// 账号异常，直接提示
                    ToastUtil.show(context, "账号异常，请联系客服", Toast.LENGTH_SHORT);
                    if (onLoginListener != null) {
                        onLoginListener.loginError(null);
                    }
                }
            } else {// 添加多账号逻辑
                // Posted 200 ms later on the main looper, and started with request code 1000, so
                // the child account picked there returns through onActivityResult like a normal
                // login.
                new Handler(((Activity) context).getMainLooper()).postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        ChildAccountActivity.class);
                                intent.putExtra("token", json);
                                intent.putExtra("extra", extra);
                                intent.putExtra("user", (Serializable) user);
                                (((Activity) context)).startActivityForResult(
                                        intent,
                                        1000);
                            }
                        }, 200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加绑定手机弹窗，仅在passport_guest登录模式下提示游客绑定手机
     */
    public void doGustBindTip(final String uid) {

        // Outside the passport_guest entry mode the method returns without showing anything.
        if ("passport_guest".equalsIgnoreCase(GlobalConfig.SDK_ENTRY)) {//只有passport_guest模式添加此提醒

        } else {
            return;
        }

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog dialog = new ConfirmDialog(context,
                        "以防您的游客账号丢失，建议您绑定手机",
                        "取消",
                        "绑定",
                        new ConfirmDialog.Callback() {

                            @Override
                            public void exitListen() {
                            }

                            @Override
                            public void cannelListen() {
                                String appid = CAConstants.URL_Realname_gameId;
                                // Bind parameters in order: game id, agent, channel, the "release"
                                // mode, the guest uid and the "phone" bind type.
                                Object[] args = new Object[]{appid, agent, channel, "release", uid, "phone"};

                                Intent intent = new Intent();
                                intent.setClass(context, AccountBindActivity.class);

                                intent.putExtra("params", args);
                                context.startActivity(intent);
                            }
                        });

                dialog.show();
            }
        });

    }

    /**
     * Flattens a JSON object to alternating key and value strings in keys() iteration order.
     * Example: {"uid":"7","status":1} gives ["uid","7","status","1"]. Nested values become their
     * JSON text, and a JSON null becomes "null".
     */
    public String[] jsonToArr(JSONObject jsonObject) {
        List<String> list = new ArrayList<String>();
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String tmpkey = it.next() + "";
            String tmpvalue = null;
            try {
                tmpvalue = jsonObject.get(tmpkey) + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
            list.add(tmpkey);
            list.add(tmpvalue);
        }

        String[] arr = new String[list.size()];
        list.toArray(arr);

        return arr;
    }

    /**
     * Set to true by login results 1008 and 1009 and to false by any other login result;
     * showFloatView depends on it.
     */
    boolean IsLogin = false;


    /**
     * 移除悬浮窗
     */
    public void removeFloatView() {
        LogUtil.debug("sdki", "浮点隐藏了1");
        try {
            LogUtil.debug("sdki", "浮点隐藏了2");
            FloatManager.remove();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * General-purpose map whose contents are cleared by clear().
     */
    public Map<String, Object> stackMap = new HashMap<String, Object>();

    /**
     * 进入游戏接口
     *
     * @param activity
     */
    public void enterGame(final Activity activity) {
    }

    /**
     * 查询实名状态
     */
    public void checkRealName(final Activity activity, final String accName) {
        // The network call runs on a new thread; codes 200 and 202 mark the account as verified,
        // and 500 opens the real-name dialog on the UI thread.
        new Thread(new Runnable() {
            public void run() {

                Map<String, String> map = Http_CA.http_getRealnameState(accName);
                if (map != null) {
                    String ret = map.get("ret");
                    if ("200".equalsIgnoreCase(ret) || "202".equalsIgnoreCase(ret)) {
                        realnameStateMap.put(accName, true);
                    }
                    if ("500".equalsIgnoreCase(ret)) {

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // FloatManager's static context is set to the application context
                                // before showing, since the dialog is driven from FloatManager.
                                FloatManager.context = activity.getApplicationContext();
                                FloatManager.showRealNameAuth();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * The callback runs on the worker thread, with "-1" when no response map is returned, or else
     * the server's code. Codes 200 and 202 also mark the account as verified for getRA_State.
     */
    public void validateRealName(final Activity activity, final String accName, final String code, final String name, final Callback callback) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> map = Http_CA.http_verifyRealname(accName, code, name);
                if (map == null) {
                    callback.operate("-1", null);
                    return;
                }
                String ret = map.get("ret");
                if ("200".equalsIgnoreCase(ret) || "202".equalsIgnoreCase(ret)) {
                    realnameStateMap.put(accName, true);
                }
                callback.operate(ret, null);
            }
        }).start();
    }

    /**
     * Accounts never checked, or not confirmed by codes 200 or 202, report false.
     */
    public boolean getRA_State(String accName) {
        if (realnameStateMap.containsKey(accName)) {
            return realnameStateMap.get(accName);
        }

        return false;
    }


    private void readAgentConfig(Activity activity) {
        agent = GlobalConfig.agent;
        channel = GlobalConfig.channel;
    }


    public int baseOri = 0;

    /**
     * The pay screen receives the caller's requested orientation so it can match it; its result
     * arrives as request code 2000.
     */
    public void startPay(final Activity activity, NPCPayInfo payInfo) {

        try {
            int orientation = activity.getRequestedOrientation();
            LogUtil.debug(TAG, "orientation:" + orientation);

            Intent intent = new Intent();
            intent.setClass(activity, PayActivity.class);

            intent.putExtra("payParams", payInfo.getArgs());
            intent.putExtra("parentOrientation", orientation);
            activity.startActivityForResult(intent,
                    2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Defaults to CAConstants.URL_userCenter and the title "用户中心", appends the signed query from
     * getUserCenterParams, and keeps the callback for exitUserCenter.
     */
    public void openUserCenter(String url, String title, Callback callback) {
        userCenterCallback = callback;
        if (url == null) {
            url = CAConstants.URL_userCenter;
        }
        if (title == null) {
            title = "用户中心";
        }
        url += "?" + getInstance().getUserCenterParams();

        FloatWebActivity.intentActivity(context, title, url);
    }


    /**
     * Returns null only when no login token is held; optString returns "" rather than null when
     * the token has no "uid".
     */
    public String getUserCenterParams() {
        String gid = CAConstants.URL_Realname_gameId;

        String account = loginedUserData.token != null ? loginedUserData.token.optString("uid") : null;
        if (account == null) {
            return null;
        }
        // md5（agent + channel + accountNumber + os + gid + 密钥）
        String token = MD5Util.MD5("agent=" + agent + "&channel=" + channel + "&accountNumber=" + account + "&os=1&gid=" + gid + "YOUR_USER_CENTER_CLIENT_KEY");
        // The MD5 signature covers agent, channel, the raw account, os=1 and gid followed by the
        // key, while the query itself carries the URL-encoded account; the server must verify
        // against the unencoded value.
        return "agent=" + agent + "&channel=" + channel + "&accountNumber=" + URLEncoder.encode(account) + "&os=1&gid=" + gid + "&token=" + token;
    }

    /**
     * 退出用户中心
     */
    public void exitUserCenter() {
        // Fires the stored callback with "0" once and then clears it, so a second exit does
        // nothing.
        LogUtil.info(TAG, "exitUserCenter");
        if (userCenterCallback != null) {
            LogUtil.info(TAG, "exitUserCenter userCenterCallback");
            userCenterCallback.operate("0", null);
            userCenterCallback = null;
        }
    }

    /**
     * 注销账号接口
     */
    public void logoutAccout() {

        // The switch dialog is built on the UI thread; only its exit choice reports
        // logoutSuccess(2, "", "") to the logout listener.
        runInThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                SwitchDialog dialog = new SwitchDialog(context, new SwitchDialog.Callback() {

                    @Override
                    public void exitListen() {
                        LogUtil.info(TAG, "exitListen");
                        if (onLogoutListener != null) {
                            onLogoutListener.logoutSuccess(2, "", "");
                        }
                    }
                });
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 上报关卡等级信息数据
     *
     * @param activity
     * @param rolePK   角色id
     * @param roleName 角色名称
     * @param serverId 区服id
     * @param zhanghao 账号
     * @param level    关卡等级
     * @param vip      vip等级
     */
    public void reportLevelUp(Activity activity, String rolePK, String roleName,
                              String serverId, String zhanghao, String level, String vip) {
        // Argument order for level reports: agent, channel, device id, role id, role name, server
        // id, account, level, vip.
        String[] args = new String[]{agent, channel, getDeviceid(activity), rolePK, roleName, serverId, zhanghao, level, vip};
        DataTracking.data_levelup(activity, args);
    }

    /**
     * 创建角色
     *
     * @param activity
     * @param rolePK
     * @param roleName
     * @param serverId
     * @param zhanghao
     */
    public void reportCreateRole(Activity activity, String rolePK, String roleName,
                                 String serverId, String zhanghao) {
        // The tracking call takes agent, channel and device id from this singleton in addition to
        // the role fields.
        DataTracking.data_createRole(activity, agent, channel, getDeviceid(activity), rolePK, roleName, serverId, zhanghao);
    }

    /**
     * 上报充值接口
     *
     * @param activity
     * @param rolePK
     * @param roleName
     * @param serverId   区服id
     * @param zhanghao
     * @param vip
     * @param level
     * @param coin0
     * @param coin1
     * @param product_id
     * @param product_num
     * @param money
     */
    public void reportRecharge(Activity activity, String rolePK, String roleName, String serverId,
                               String zhanghao, String vip, String level, String coin0, String coin1, String product_id,
                               String product_num, String money) {
        // Argument order for recharge reports: agent, channel, device id, role id, role name,
        // server id, account, vip, level, both coin values, product id, product count and money.
        String[] args = new String[]{agent, channel, getDeviceid(activity), rolePK, roleName, serverId, zhanghao, vip,
                level, coin0, coin1, product_id, product_num, money};
        DataTracking.data_recharge((Activity) context, args);
    }

    /**
     * 隐藏虚拟键
     */
    public void hideNavigationBar() {
        // Applies only on KitKat and later, where the sticky immersive flag exists, and casts
        // context to Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Activity activity = (Activity) context;
            int getstate = activity.getWindow().getDecorView().getSystemUiVisibility();
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // Compares the whole visibility value, so any extra or missing bit triggers a reset to
            // exactly these three flags.
            if (getstate != flags) {
                Log.i(TAG, "getstate:" + getstate + ",flags:" + flags);
                activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            }
        }
    }

    /**
     * Records the orientation so that resetRequestedOrientation can compare against it later.
     */
    public void saveRequestedOrientation(Activity activity) {
        baseOri = activity.getRequestedOrientation();
    }

    public void resetRequestedOrientation(Activity activity) {
        int orientation = activity.getRequestedOrientation();

        if (orientation != baseOri) {
        }
    }

    /**
     * Finishes a login by calling loginSuccess with the stored LogincallBack whether or not the
     * overlay permission is granted. Without the permission it first shows a dialog, and either
     * choice continues the login; onLoginListener must be set.
     */
    public void check_APP_OPS_SERVICE(final Activity activity) {
        LogUtil.info(TAG, "Build.MANUFACTURER:" + android.os.Build.MANUFACTURER);
        boolean flag = checkFloatWindowPermission(activity);
        LogUtil.info(TAG, "checkFloatWindowPermission:" + flag);
        if (flag) {
            //有悬浮窗权限
            onLoginListener.loginSuccess(logincallBack);
        } else {
            //没有悬浮窗权限，弹窗提示用户到系统设置修改此权限
            runInThread((Activity) context, new Runnable() {
                @Override
                public void run() {
                    CheckOPSDialog dialog = new CheckOPSDialog(context, new CheckOPSDialog.Callback() {

                        @Override
                        public void exitListen() {//确定设置
                            //引导至设置页面开启权限
                            LogUtil.info(TAG, "exitListen");
                            // Opens the permission settings and reports success at once, without
                            // waiting for the user's choice in settings.
                            openAppDetailSetting(activity);
                            onLoginListener.loginSuccess(logincallBack);
                        }

                        @Override
                        public void cannelListen() {//忽略
                            onLoginListener.loginSuccess(logincallBack);
                        }
                    });
                    dialog.show();
                }
            });
        }


    }

    /**
     * 判断系统是否开启悬浮窗权限，6.0以上使用canDrawOverlays，4.4到6.0使用AppOps
     */
    public static boolean checkFloatWindowPermission(Activity activity) {
        // Starts at true, so below KitKat the permission is taken as granted.
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.info(TAG, "canDrawOverlays:");
            //6.0以上系统判断悬浮窗权限
            ret = Settings.canDrawOverlays(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ret = checkOps(activity);
        }
        return ret;
    }

    /**
     * AppOpsManager.checkOp is reached through reflection on the "appops" service; a missing
     * service, a missing method or any exception yields false.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean checkOps(Activity activity) {
        boolean ret = false;
        try {
            Object services = activity.getSystemService("appops");
            if (services == null) return false;

            Class localClass = services.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            Method method = localClass.getMethod("checkOp", paramTypes);

            if (method == null)
                return false;

            Object[] args = new Object[3];

            // 24: OP_SYSTEM_ALERT_WINDOW
            args[0] = 24;
            // Outside a binder call this returns the app's own uid, so the op is checked for this
            // package.
            args[1] = Binder.getCallingUid();
            args[2] = activity.getPackageName();
            int mode = (Integer) method.invoke(services, args);

            // Only MODE_ALLOWED counts as granted; ignored, errored or default modes give false.
            ret = (mode == AppOpsManager.MODE_ALLOWED);
        } catch (Exception ex) {
            return false;
        }
        return ret;
    }

    /**
     * 引导到设置页面
     */
    private void openAppDetailSetting(Activity activity) {
        LogUtil.info(TAG, "Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        // From Marshmallow on, the overlay permission screen is opened for this package only when
        // the permission is still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtil.info(TAG, "6.0开始的权限中心跳转");
            if (!Settings.canDrawOverlays(context)) {
                //若没有权限，提示获取.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
            }
        } else {

            Intent localIntent = new Intent();
            // NEW_TASK lets the settings screen start even when context is not the activity's own
            // task.
            localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Opens the application details screen for this package, where the user can change the
            // permission by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                localIntent.setAction("android.intent.action.VIEW");
                localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
            }
            context.startActivity(localIntent);
        }
    }

}
