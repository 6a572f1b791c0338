/*
 * Hosts the SDK's login screens. It reads saved accounts and key/value launch arguments from the
 * intent extras, registers its login, register and reset sub-views with a ViewManager, and picks
 * the first view from the saved accounts. Third-party sign-ins (QQ through the Tencent SDK, plus
 * the wx and wb tokens handed in) send a type 2011 request through MessageManager, and a
 * successful reply reaches loginSuccessSocket, which returns tokens with setResult and finishes.
 * The static _this, set in onCreate and cleared in onDestroy, lets other classes reach the live
 * instance. Error helpers map server codes to toast text and post each toast to the main thread.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ToastUtil;
import com.zenravio.sdk.view.ConfirmDialog;
import com.zenravio.sdk.view.NpcFastLoginView;
import com.zenravio.sdk.view.NpcGuestFastLoginView;
import com.zenravio.sdk.view.NpcInsideLogin;
import com.zenravio.sdk.view.NpcLoginCodeView;
import com.zenravio.sdk.view.NpcLoginV2View;
import com.zenravio.sdk.view.NpcLoginView;
import com.zenravio.sdk.view.NpcMobileRegisterView;
import com.zenravio.sdk.view.NpcPassportLoginView;
import com.zenravio.sdk.view.NpcPhoneQuickLogin;
import com.zenravio.sdk.view.NpcResetPwdView;
import com.zenravio.sdk.view.NpcUserNameRegisterView;
import com.zenravio.sdk.view.NpcVerficationLoginView;
import com.zenravio.sdk.view.PhoneLoginView;
import com.zenravio.sdk.view.QuickLoginView;
import com.zenravio.sdk.view.SendVerification;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import platform.network.GlobalConfig;
import platform.network.MessageCallback;
import platform.network.MessageManager;

public class LoginActivity extends Activity {
    /**
     * Result codes passed to setResult: LOGIN_SUCCESS carries a flattened key/value string under
     * "result", LOGIN_SUCCESS_SOCKET carries "token", "extra" and "user".
     */
    public static final int LOGIN_SUCCESS = 1008;
    public static final int LOGIN_SUCCESS_SOCKET = 1009;
    public static final int LoginConfig_reg = 0;
    public static final int LoginConfig_wx = 1;
    public static final int LoginConfig_qq = 2;
    public static final int LoginConfig_wb = 3;
    public static final int LoginConfig_guset = 4;
    public static final int LoginConfig_preuser = 5;
    /**
     * Set in onCreate and cleared in onDestroy, so it is null before the first screen exists and
     * after this one is gone; GuestLoginCancelCallback reaches the quick-login view through it.
     */
    public static LoginActivity _this;
    public static String TAG = "SdkInvoker";
    public static String WX_APP_ID = null;
    public String extra;
    public String[] caParams;
    public String tokens;
    /**
     * Saved accounts as a flat array of name/password pairs, e.g. [bob, pw1, amy, pw2]; after
     * filtering it may be a single empty string, which init counts as no account.
     */
    public String[] record = new String[0];
    public String[] guestRecord = new String[0];
    /**
     * Flat groups of four: type, nickname, uid, password, as read by getPassportAccount.
     */
    public String[] passportRecord = new String[0];
    public List<String> recordNames;
    public boolean isFirstLogin = true;
    /**
     * Read as username, password and mobile only when it has exactly three entries.
     */
    public String[] verifyRcode = new String[0];
    public String preLoginType = null;
    public Object[] successArgs;
    NpcLoginView loginView;
    NpcFastLoginView fastLoginView;
    NpcUserNameRegisterView userNameRegisterView;
    NpcMobileRegisterView mobileRegisterView;
    NpcResetPwdView resetPwdView;
    NpcVerficationLoginView verficationLoginView;
    NpcPhoneQuickLogin npcPhoneQuickLogin;
    NpcGuestFastLoginView guestFastLoginView;
    SendVerification sendVerification;
    NpcLoginV2View npcLoginV2View;
    NpcInsideLogin oldPassportLogin;
    NpcPassportLoginView npcPassportLoginView;
    QuickLoginView quickLoginView;
    NpcInsideLogin npcInsideLogin;
    PhoneLoginView phoneLoginView;
    ViewManager manager;
    String QQ_Appid = null;
    String WB_AppKey = null;
    public Tencent mTencent;
    NpcLoginCodeView npcLoginCodeView;
    PopupWindow popwindow;
    private boolean finishing;
    /**
     * Built in initData from caParams taken two at a time, e.g. {agent, a1, channel, c1} gives
     * agent=a1 and channel=c1.
     */
    public Map<String, String> caParamsMap;
    private int lastOri;
    private int baseOri;
    /**
     * Bit flags copied from GlobalConfig.loginConfig in initData and tested by getConfigState.
     */
    int loginConfig = 0;

    /**
     * When non-null, getPassportAccount returns it unchanged instead of rebuilding the account
     * map.
     */
    public Map<String, String[]> passportMap = null;

    /**
     * Schedules closePopwindowRunnable after a popup opens; the runnable does nothing once
     * popwindow has already been cleared.
     */
    Handler timeHandler = new Handler();
    Runnable closePopwindowRunnable = new Runnable() {
        @Override
        public void run() {
            if (popwindow != null) {
                close_popwindow();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, so the window setup precedes
        // the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Set before the layout is inflated, so anything reading LoginActivity._this during setup
        // finds this instance.
        _this = this;
        // initData runs first because init's view choice and the tracking call below depend on
        // record, isFirstLogin and caParamsMap.
        initData();
        setContentView(R.layout.npc_sdk_activity_huo_login);

        // SYSTEM_UI_FLAG_IMMERSIVE_STICKY exists from KitKat on, so these flags are applied only
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 底部导航栏隐藏标志
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // 全屏显示
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // 沉浸模式
            getWindow().getDecorView().setSystemUiVisibility(uiOption);
            LogUtil.debug(TAG, "SYSTEM_UI_FLAG_HIDE_NAVIGATION|SYSTEM_UI_FLAG_IMMERSIVE");
        }

		// 保持屏幕唤醒
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // init needs the inflated layout, since it looks the sub-views up by id.
        init();

        // The sdkopen event takes agent, channel and deviceid from the launch args; caParamsMap
        // exists here only when the intent had extras.
        LogUtil.info(TAG, "DataTracking.data_common: sdkopen");
        // 数据收集
        DataTracking.data_common(this, false, "sdkopen", caParamsMap.get("agent"),
                caParamsMap.get("channel"), caParamsMap.get("deviceid"), null);

        WX_APP_ID = CAConstants.getString(this, "WX_APP_ID", "string");
        QQ_Appid = CAConstants.getString(this, "QQ_Appid", "string");
        WB_AppKey = CAConstants.getString(this, "WB_AppKey", "string");
        // The Tencent instance is created from QQ_Appid, so the ids are read first.
        mTencent = Tencent.createInstance(QQ_Appid, this);
    }

    /**
     * A missing "guestRecord", "passportRecord" or "verifyRcode" reads as the text "null", as
     * NPCSdkManager.login passes a record it does not have.
     */
    private void initData() {
        // Everything below, including caParamsMap and loginConfig, is set only when the intent has
        // extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String recordStr = bundle.getString("record");
            Log.i(TAG, "recordStr is null:" + (recordStr == null));
            // Each comma-joined extra is split into a flat array; the single entry "null" from a
            // missing one is too short for getPassportAccount's loops and for show's verify-code
            // check.
            guestRecord = String.valueOf(bundle.getString("guestRecord")).split(",");
            passportRecord = String.valueOf(bundle.getString("passportRecord")).split(",");
            String[] params = bundle.getStringArray("args");
            isFirstLogin = bundle.getBoolean("isFirstLogin");
            verifyRcode = String.valueOf(bundle.getString("verifyRcode")).split(",");

            // The saved-account string is filtered only when present and not the text "null";
            // otherwise record stays the empty array.
            if (recordStr != null && !recordStr.equals("null")) {
                filerRecord(recordStr);
            }
            preLoginType = bundle.getString("preLoginType");

            // caParams keeps its previous value when args is missing.
            if (params != null) {
                caParams = params;
            }
            recordNames = getRecordNameData();

            // Shares these values through NPCSdkManager's stackMap; the QQ, wx and wb login paths
            // and setDataTrackingPoint read "args" back from it.
            Map<String, Object> map = NPCSdkManager.getInstance().stackMap;
            //存起来
            map.put("record", record);
            map.put("guestRecord", guestRecord);
            map.put("args", params);
            map.put("recordNames", recordNames);

            LogUtil.debug(TAG, "初始化record size:"+record.length);
            caParamsMap = new HashMap<String, String>();
            if (caParams != null) {
                // Reads caParams two at a time, so it expects an even length with keys at even
                // indexes.
                for (int i = 0; i < caParams.length; i = i + 2) {
                    caParamsMap.put(caParams[i], caParams[i + 1]);
                }
            }

            loginConfig = GlobalConfig.loginConfig;
        }
    }

    /**
     * 获取护照里的数据
     */
    public Map<String, String[]> getPassportAccount(){

        if(passportMap !=null){
            return passportMap;
        }

        // Each entry maps a key to {type, display name, id, password}; a later source with the
        // same key overwrites an earlier one, so passport data wins over saved pairs, which win
        // over the verify-code entry.
        Map<String, String[]> map = new HashMap<>();
        List<String> sortList = new ArrayList<>();
        // Only an exact three-value verifyRcode adds a "mobile" entry keyed by the username.
        if (verifyRcode.length == 3) {
            String userName = verifyRcode[0];
            String password = verifyRcode[1];
            String mobile = verifyRcode[2];

            String key = userName;
            String[] data = {"mobile", mobile,userName,password};
            map.put(key, data);
        }

        // Stops at a trailing name with no password; the filtered-empty record [""] adds nothing.
        for (int i = 0; i < record.length; i = i+2) {
            if(i+1 >= record.length){
                break;
            }
            String username = record[i];
            String password = record[i+1];

            String key = username;
            String[] data = {"normal", username,username,password};
            map.put(key, data);
        }

        // Groups of four keyed by uid; a short trailing group is skipped. These uids go first in
        // the sort order, in their stored order.
        for (int i = 0; i < passportRecord.length; i = i+4) {
            if(i+3 >= passportRecord.length){
                break;
            }
            String type = passportRecord[i];
            String nick = passportRecord[i+1];
            String uid = passportRecord[i+2];
            String pwd = passportRecord[i+3];

            String key = uid;
            String[] data = {type, nick,uid,pwd};
            map.put(key, data);

            if (!sortList.contains(key)) {
                sortList.add(key);
            }
        }

        // Remaining keys follow in HashMap iteration order, which is not fixed. Example: record
        // [a, p1] and passportRecord [third, n1, u1, w1] give sort [u1, a].
        for (String key : map.keySet()) {
            if (!sortList.contains(key)) {
                sortList.add(key);
            }
        }
        String[] keyArray = new String[sortList.size()];
        sortList.toArray(keyArray);
        // The sort array lives in the same map under its own key, so callers walk entries through
        // it, and passportAccountContain("sort") returns true.
        map.put("sort", keyArray);
        LogUtil.info(TAG, "passport:"+Arrays.toString(keyArray));

        return map;
    }

    /**
     * Checks whether any entry is keyed by this value: a uid for passport entries, a username for
     * saved pairs or the verify-code entry.
     */
    public boolean passportAccountContain(String uid){
        Map<String, String[]> map = getPassportAccount();
        return map.containsKey(uid);
    }

    /**
     * Walks the sort order and stops at the first entry whose type equals "isGuest" ignoring case.
     */
    public boolean passportHasGuest(){
        boolean has = false;
        Map<String, String[]> map = getPassportAccount();
        String[] sort = map.get("sort");
        for (int i = 0; i < sort.length; i++) {
            String loginType =  map.get(sort[i])[0];
            if("isGuest"
                    .equalsIgnoreCase(loginType)){
                has = true;
                break;
            }
        }
        return has;
    }

    /**
     * Masks one bit of loginConfig and shifts it back to 0 or 1; e.g. loginConfig 5 (binary 101)
     * gives true for bits 0 and 2 and false for bit 1.
     */
    public boolean getConfigState(int bit) {
        boolean state = false;
        int config = loginConfig;
        //取指定位数的值是1还是0
        int value = config & (1 << bit);
        if ((value >> bit) == 1) {//为1的
            state = true;
        } else {
            state = false;
        }
        return state;
    }

    private void init() {
        finishing = false;
        manager = ViewManager.getInstance(this);
        // type is 1 with at most one record entry and 2 when this is not the first login, the
        // second check winning; e.g. no saved accounts on a later login gives 2.
        int type = 0;
        if (record.length <= 1) {
            type = 1;
        }
        if (!isFirstLogin) {
            type = 2;
        }

        fastLoginView = findViewById(R.id.view_fastLogin);
        loginView = findViewById(R.id.view_login);
        phoneLoginView = findViewById(R.id.phone_login_view);
        oldPassportLogin = findViewById(R.id.view_passport_old_login);
        userNameRegisterView = findViewById(R.id.view_userNameRegister);
        quickLoginView = findViewById(R.id.view_login_quick);
        npcPassportLoginView = findViewById(R.id.view_passport_login);
        sendVerification = findViewById(R.id.view_send_verification_login);
        npcInsideLogin = findViewById(R.id.view_inside_login);
        mobileRegisterView = findViewById(R.id.view_mobileRegister);
        resetPwdView = findViewById(R.id.view_resetPwd);
        verficationLoginView = findViewById(R.id.view_verficationLogin);
        npcPhoneQuickLogin = findViewById(R.id.view_phoneQuickLogin);
        guestFastLoginView = findViewById(R.id.view_guestFastLogin);
        npcLoginV2View = findViewById(R.id.view_loginV2);
        npcLoginCodeView = findViewById(R.id.view_loginCode);
        // Registers each looked-up sub-view with the manager before show runs; oldPassportLogin is
        // looked up but not registered.
        manager.addView(fastLoginView);
        manager.addView(loginView);
        manager.addView(npcInsideLogin);
        manager.addView(phoneLoginView);
        manager.addView(quickLoginView);
        manager.addView(userNameRegisterView);
        manager.addView(sendVerification);
        manager.addView(npcPassportLoginView);
        manager.addView(mobileRegisterView);
        manager.addView(resetPwdView);
        manager.addView(verficationLoginView);
        manager.addView(npcPhoneQuickLogin);
        manager.addView(guestFastLoginView);
        manager.addView(npcLoginV2View);
        manager.addView(npcLoginCodeView);
        // show handles every type in its default branch, so the first screen depends on
        // isFirstLogin and the saved accounts rather than on this value.
        show(type);
    }

    public void show(int type) {

        LogUtil.info(TAG, "preLoginType:" + preLoginType);
        // A verify-code pre-login needs at least two verifyRcode values; a missing extra gives the
        // one value "null", so preLoginType is cleared to an empty string.
        if ("isVerifyLogin".equalsIgnoreCase(preLoginType)) {
            if (verifyRcode.length < 2) {
                preLoginType = "";
            }
        }
        LogUtil.info(TAG, "isFirstLogin:" + isFirstLogin + " preLoginType:" + preLoginType);
        switch (type) {
            default:
                // First login: with a usable account the fast-login view is filled with its {type,
                // name, id, password} entry and shown; otherwise, or with no accounts, the
                // quick-login view appears.
                if (isFirstLogin) {
                    Map<String, String[]> passportAccMap = getPassportAccount();
                    String[] sort = passportAccMap.get("sort");
                    if(sort.length>0){
                        String[] val_sort = getFastLoginAccount(sort,passportAccMap);
                        if(val_sort !=null){
                            fastLoginView.setFastLoginAccountData(val_sort);
                            manager.showView(fastLoginView);
                        }else{
                            manager.showView(quickLoginView);
                        }
                    }else{
                        manager.showView(quickLoginView);
                    }

                } else {
                    // Later logins show the passport login view instead when a usable account
                    // exists, without passing it the entry.
                    Map<String, String[]> passportAccMap = getPassportAccount();
                    String[] sort = passportAccMap.get("sort");
                    if(sort.length>0){
                        String[] val_sort = getFastLoginAccount(sort,passportAccMap);
                        if(val_sort !=null){
                            manager.showView(npcPassportLoginView);
                        }else{
                            manager.showView(quickLoginView);
                        }
                    }else{
                        manager.showView(quickLoginView);
                    }

                }
                break;
        }
    }

    /**
     * Returns the first entry in sort order that is not of type "third", or is "third" with a
     * display name equal to GlobalConfig.natvieAgent; null when none. E.g. sort [u1, a] with u1 a
     * "third" entry of another agent returns a's entry.
     */
    public String[] getFastLoginAccount(String[] key_sort, Map<String, String[]> passportAccMap) {
        String[] fastLoginAcc = null;
        //取第一个隐藏掉第三方登录
        for (int i = 0; i < key_sort.length; i++) {
            String[] npcAcc = passportAccMap.get(key_sort[i]);
            String loginType = npcAcc[0];
            if(!loginType.equalsIgnoreCase("third")
                    || npcAcc[1].equalsIgnoreCase(GlobalConfig.natvieAgent) ){
                fastLoginAcc = npcAcc;
                break;
            }
        }
        return fastLoginAcc;
    }


    /**
     * Takes every even index of record, so [bob, pw1, amy, pw2] gives [bob, amy]; the
     * filtered-empty record gives a list holding one empty string.
     */
    private List<String> getRecordNameData() {
        List<String> data = new ArrayList<String>();
        for (int i = 0; i < record.length; i = i + 2) {
            data.add(record[i]);
        }
        return data;
    }

    public void filerRecord(String recordStr) {
        LogUtil.debug(TAG, "filerRecord, recordStr length:" + recordStr.length());

        boolean isGuestOpen = false;
        if (isGuestOpen) {
            record = recordStr.split(",");
        } else {
            // Drops every name/password pair whose name starts with "agent" and rejoins the rest
            // with commas, count deciding when a separator is needed; e.g. "agent7,x,bob,y"
            // becomes record [bob, y]. When nothing survives, splitting "" yields [""] rather than
            // an empty array.
            String[] fullrecord = recordStr.split(",");
            StringBuffer temp = new StringBuffer();
            int count = 0;
            if (fullrecord.length > 1) {
                for (int i = 0; i < fullrecord.length; i = i + 2) {
                    String acc = fullrecord[i];
                    String pwd = fullrecord[i + 1];

                    if (acc.startsWith("agent")) {
                    } else {
                        if (count == 0) {

                        } else {
                            temp.append(",");
                        }
                        temp.append(acc);
                        temp.append(",");
                        temp.append(pwd);
                        count++;
                    }
                }
            }

            record = temp.toString().split(",");
            LogUtil.debug(TAG, "record size:" + record.length);
        }
    }

    @Override
    public void onBackPressed() {
        View v = manager.getActivatedView();
        LogUtil.debug(TAG, "onBackPressed:" + v);
        // Back does nothing while either fast-login view is active; on any other view it goes to
        // the manager's popView, and super is never called, so the default back handling does not
        // finish the activity.
        if (v instanceof NpcFastLoginView || v instanceof NpcGuestFastLoginView) {
            // 强制需要自动登录
        } else {
            manager.popView();
        }
    }

    public NpcUserNameRegisterView getUserNameRegisterView() {
        return userNameRegisterView;
    }

    public NpcInsideLogin getNpcInsideLogin() {
        return npcInsideLogin;
    }

    public NpcFastLoginView getFastLoginView() {
        return fastLoginView;
    }

    public NpcMobileRegisterView getPhoneRegisterView() {
        return mobileRegisterView;
    }

    public NpcVerficationLoginView getPhoneCodeLoginView() {
        return verficationLoginView;
    }

    public NpcPhoneQuickLogin getPhoneQuickLoginView() {
        return npcPhoneQuickLogin;
    }

    public NpcResetPwdView getResetPasswordView() {
        return resetPwdView;
    }

    public NpcLoginView getLoginView() {
        return loginView;
    }

    public PhoneLoginView getPhoneView() {
        return phoneLoginView;
    }

    public NpcInsideLogin getOldPassportLogin() {
        return oldPassportLogin;
    }

    public SendVerification getSendVerification() {
        return sendVerification;
    }

    public NpcPassportLoginView getPassportLoginView() {
        return npcPassportLoginView;
    }

    public QuickLoginView getQuickLoginView() {
        return quickLoginView;
    }

    public NpcLoginCodeView getLoginCodeView() {
        return npcLoginCodeView;
    }

    public NpcLoginV2View getNpcLoginV2View() {
        return npcLoginV2View;
    }

    @Override
    protected void onDestroy() {
        // Once cleared, GuestLoginCancelCallback and other readers of _this see null.
        _this = null;
        LogUtil.info(TAG, "loginActiivity destory");
        super.onDestroy();
    }

    public void doFinish() {
        // The flag is set before finish() and reset only by init.
        finishing = true;
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);// Activity切换没有动画
    }

    public static void show(Context context, int type) {
        Intent it = new Intent(context, LoginActivity.class);
        // overridePendingTransition is an Activity method, so it is applied only when the caller
        // is one.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(0, 0);
        }
        it.putExtra("type", type);
        context.startActivity(it);
    }

    public void loginSuccess(final Map<String, String> map) {
        Intent intent = new Intent();
        // Flattens the map into "key,value,key,value" in the map's iteration order, e.g. {uid=7,
        // name=bob} may give "uid,7,name,bob"; an empty map gives an empty string.
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        StringBuffer buf = new StringBuffer();
        int i = 0;
        while (iterator.hasNext()) {
            if (i == 0) {

            } else {
                buf.append(",");
            }

            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            buf.append(key + ",");
            buf.append(value);
            i++;
        }
        String result = buf.toString();
        intent.putExtra("result", result);
        // The manager is cleared before the result is set and the activity finishes with
        // LOGIN_SUCCESS.
        manager.clear();
        setResult(LOGIN_SUCCESS, intent);
        finish();
    }

    /**
     * socket验证登录，登录成功后回调
     *
     * @param args    sdk传过来的参数
     * @param jsonStr token
     */
    public void loginSuccessSocket(Object[] args, String jsonStr) {

        try {
            // successArgs is kept even when parsing then fails. jsonStr must have "extra" and
            // "tokens"; a missing key throws JSONException, which is printed and leaves the
            // activity open.
            successArgs = args;
            JSONObject jsonObj = new JSONObject(jsonStr);
            extra = jsonObj.getString("extra");
            JSONArray tokensArr = jsonObj.getJSONArray("tokens");
            tokens = tokensArr.toString();
            // An empty token list toasts the no-account message through dealError (type -1 and a
            // null msg skip the server-code mapping) and, on the main thread, swaps the fast-login
            // view for the quick-login view instead of finishing.
            if (tokensArr.length() == 0) {
                dealError(-1, -11, null);
                runInThread(new Runnable() {
                    @Override
                    public void run() {
                        manager.removeView(fastLoginView);
                        manager.showView(quickLoginView);
                    }
                });

                return;
            }
            if (tokensArr.length() >= 1) {
            } else {
                return;
            }
            // tokens is passed on as the JSON array text, alongside extra and the caller's args as
            // "user".
            Intent intent = new Intent();
            intent.putExtra("token", tokens);
            intent.putExtra("extra", extra);
            intent.putExtra("user", args);

            manager.clear();
            setResult(LOGIN_SUCCESS_SOCKET, intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * socket返回的异常处理
     *
     * @return true表示已提示给用户，否则未处理
     */
    public boolean dealErrorMsg(int type, String msg) {
        boolean ret = false;
        String toastText = "登录失败";
        int code = -1;
        int msg_ret = -1;

        // A null msg is left unhandled, returning false so dealError picks a message from ret.
        if (msg != null) {
            // Unwraps a msg field sent as an escaped JSON string: {"code":3,"msg":"{\"ret\":1}"}
            // becomes {"code":3,"msg":{"ret":1}}, so getJSONObject("msg") can read it.
            String fix = msg.replace("\"{", "{").replace("}\"", "}").replace("\\\"", "\"");
            try {
                JSONObject jsonObj = new JSONObject(fix);

                // code and msg.ret must both be present; a missing one throws, and the method
                // returns false without toasting.
                code = jsonObj.getInt("code");
                JSONObject msgObj = jsonObj.getJSONObject("msg");
                msg_ret = msgObj.getInt("ret");
                // 根据type判断各种登录模式的错误类型
                if (type >= 2010 && type <= 2015) {
                } else {
                    return ret;
                }

                // Only types 2010 to 2015 reach this point; each maps its own codes, e.g. type
                // 2014 with code 5 gives "账号不存在", while type 2015 uses code 5 for "密码错误".
                if (type == 2010) {
                    if (code == 3) {
                        toastText = "账号异常";
                    }
                } else if (type == 2011) {
                    if (code == 3) {
                        toastText = "账号异常";
                    }

                } else if (type == 2012) {
                    if (code == 6) {
                        toastText = "账号异常";
                    }
                } else if (type == 2013) {
                    if (code == 3) {
                        toastText = "账号已存在";
                    } else {
                        toastText = "注册失败";
                    }
                } else if (type == 2014) {
                    if (code == 5) {
                        toastText = "账号不存在";
                    } else if (code == 3) {
                        toastText = "密码错误";
                    } else if (code == 4) {
                        toastText = "账号异常";
                    }
                } else if (type == 2015) {
                    if (code == 5) {
                        toastText = "密码错误";
                    } else if (code == 3) {
                        toastText = "账号异常";
                    } else if (code == 6) {
                        toastText = "账号不存在";
                    }
                }
                // toastText starts non-null, so a handled type always toasts, and falls back to the
                // generic failure text when the code has no match.
                if (toastText != null) {
                    ret = true;
                    toast("" + toastText);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 异常处理
     */
    public boolean dealError(int type, int ret, String msg) {
        // Server-code handling comes first; when it toasted, the method returns true.
        boolean deal = dealErrorMsg(type, msg);
        if (!deal) {
            String toastMsg = "操作异常，错误代码:" + ret;

            // ret 200 counts as handled with no toast, even though dealErrorMsg declined.
            if (ret == 200) {
                return true;
            }
            // Otherwise the toast names ret: known codes get specific text, the listed connection
            // codes give e.g. "连接异常，错误代码:505" for 505, and anything else keeps the generic text.
            if (ret == -10) {
                toastMsg = "网络连接错误，请稍后重试";
            } else if (ret == -20) {
                toastMsg = "网络连接错误，请稍后重试";
            } else if (ret == -11) {
                toastMsg = "没有可用的账号信息";
            } else if (ret == 5) {
                toastMsg = "账号信息不存在";
            } else if (ret == 3) {
                toastMsg = "密码错误";
            } else if (ret == -1002) {
                toastMsg = "验证码已经过期";
            } else if(ret == 501 || ret == 502 || ret == 503
                    || ret == 505 || ret == 507 || ret == 508
                    ||ret == 610|| ret == 611|| ret == 612|| ret == 613
                    || ret == 614|| ret == 615|| ret == 616|| ret == 617
                    ||ret == 601 || ret == 621|| ret == 619|| ret == 625
                    ||ret == 624|| ret == 626|| ret == 630|| ret == 590
                    || ret == 591
                    ){
                toastMsg = "连接异常，"+"错误代码:"+ret;
            }
            final String toastMsg2 = toastMsg;
            runInThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), toastMsg2, Toast.LENGTH_SHORT).show();
                }
            });
            // false tells the caller only a fallback toast was shown.
            return false;
        }
        return true;
    }

    /**
     * Shows msg on the main thread, so it can be called from any thread.
     */
    public void toastError(String msg) {
        runInThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public boolean dealCodeError(String errorCode, String msg) {

        LogUtil.info(TAG, "dealCodeError:" + errorCode + "  " + msg);

        // Always toasts: msg as given, or a network-unstable text when errorCode is null; only
        // errorCode "0" (any case) returns true and still shows msg, e.g. ("0", "ok") toasts "ok"
        // and returns true.
        boolean isSuc = false;
        String toastMsg = msg;
        if (errorCode == null) {
            toastMsg = "网络不稳定，请稍后再试";
        }

        if ("0".equalsIgnoreCase(errorCode)) {
            isSuc = true;
        }
        final String s = toastMsg;
        runInThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
            }
        });

        return isSuc;
    }

    public boolean dealErrorNull() {
        // Toasts the sdk_ca_error resource string and always returns false.
        String toastMsg = CAConstants.getString(this, "sdk_ca_error", "string");
        runInThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), toastMsg, Toast.LENGTH_SHORT).show();
            }
        });
        return false;
    }

    public void runInThread(Runnable runnable) {
        // Despite the name, posts to the main looper, so the runnable runs later on the UI thread
        // even when called from it; the toast helpers rely on this.
        new Handler(getMainLooper()).post(runnable);
    }

    public void runInSysThread(Runnable runnable) {
        // Starts a new background thread per call.
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * The sizes are MATCH_PARENT, and the popup is focusable, so it covers the screen and
     * swallows touches. A new one is created only when none is showing. Each creation schedules
     * its own 10-second close, replacing the close an earlier popup left pending.
     */
    public void show_popwindow(View parent) {
        try {

            if (popwindow == null || !popwindow.isShowing()) {
                View contentView = LayoutInflater.from(this).inflate(R.layout.popwindow_blank, null, false);
                popwindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

                popwindow.setTouchable(true);
                popwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
                // 10秒后自动关闭遮罩
                timeHandler.removeCallbacks(closePopwindowRunnable);
                timeHandler.postDelayed(closePopwindowRunnable, 1000 * 10);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close_popwindow() {

        // Dismisses and clears the popup on the main thread, whether reached from
        // closePopwindowRunnable or elsewhere; with no popup it does nothing, and a failing
        // dismiss is printed while the field is still cleared.
        runInThread(new Runnable() {
            @Override
            public void run() {
                if (popwindow != null) {
                    try {
                        popwindow.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popwindow = null;
                }
            }
        });

    }

    public void toast(final String str) {
        runInThread(new Runnable() {
            @Override
            public void run() {
                // Goes through ToastUtil.s rather than Toast directly like the helpers above.
                ToastUtil.s(LoginActivity.this, str);
            }
        });
    }

    public IUiListener qq_loginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // The response is cast to JSONObject; getInt("ret") only requires the key, as its
            // value is discarded, and any missing field ends in the catch with no request sent.
            JSONObject jsonObj = (JSONObject) response;
            Log.d("sdki", "onComplete: " + response.toString());
            try {
                jsonObj.getInt("ret");

                String openid = jsonObj.getString("openid");
                String access_token = jsonObj.getString("access_token");

                // Launch args stored by initData in stackMap feed Http_CA.initparams, which
                // supplies appid, agent and channel for the request.
                String[] stackArgs = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
                Http_CA.initparams(stackArgs);
                String appid = Http_CA.params.get("appid");
                String agent = Http_CA.params.get("agent");
                String channel = Http_CA.params.get("channel");
                String QQ_Type = CAConstants.getString(LoginActivity.this, "QQ_Type", "string");
                // Request 2011 carries {appid, agent, channel, openid, access token, "android",
                // QQ_Type}; the wx and wb paths send the same shape with their own values.
                String[] sendArgs = {appid, agent, channel, openid, access_token, "android", QQ_Type};
                MessageManager.getInstance(null).waitMessage(2011, sendArgs, new MessageCallback() {
                    @Override
                    public void operate(int type, int state, Object msg) {
                        // State 200 passes the reply to loginSuccessSocket with args {true, null,
                        // null, "QQ"}; -20 restarts the socket before the network toast; any other
                        // state shows its code.
                        if (state == 200) {
                            Object[] qq = {true, null, null, "QQ"};
                            loginSuccessSocket(qq, (String) msg);
                        } else {
                            if (state == -20) {
                                // 网络异常
                                MessageManager.getInstance(null).restatSocket();
                                ToastUtil.show(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.show(LoginActivity.this, "访问异常，错误代码:" + state, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Errors and cancellation from the QQ SDK are ignored, leaving the current view as it is.
        @Override
        public void onError(UiError error) {
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录回调
        if (requestCode == 11101) {
            // Only request code 11101 goes to the Tencent SDK, which reports to qq_loginListener;
            // every result still reaches super.
            Tencent.onActivityResultData(requestCode, resultCode, data, qq_loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set while a wx request is pending so repeated replies send nothing; the reply callback
     * clears it first, whatever the state.
     */
    boolean isWxLgoin = false;
    public void OnWxLoginReplay(String Wx_token) {

        LogUtil.info(TAG, "OnWxLoginReplay....");
        // A null token is ignored.
        if (Wx_token != null) {
            try {
                if (isWxLgoin) {
                    return;
                } else {
                    isWxLgoin = true;
                }

                String[] stackArgs = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
                Http_CA.initparams(stackArgs);
                String appid = Http_CA.params.get("appid");
                String agent = Http_CA.params.get("agent");
                String channel = Http_CA.params.get("channel");
                // The openid slot is empty and the type is "wx"; the rest matches the QQ request.
                String[] sendArgs = {appid, agent, channel, "", Wx_token, "android", "wx"};
                MessageManager.getInstance(null).waitMessage(2011, sendArgs, new MessageCallback() {
                    @Override
                    public void operate(int type, int state, Object msg) {
                        isWxLgoin = false;
                        if (state == 200) {
                            // Success reports "wx" as the login type in the args given to
                            // loginSuccessSocket.
                            Object[] wx = {true, null, null, "wx"};
                            loginSuccessSocket(wx, (String) msg);
                        } else {
                            if (state == -20) {
                                // 网络异常
                                MessageManager.getInstance(null).restatSocket();
                                ToastUtil.show(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.show(LoginActivity.this, "访问异常，错误代码:" + state, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }, 10000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 微博登录
    public void OnWBLogin(String uid, String token) {
        // Unlike OnWxLoginReplay there is no pending-request flag, so each call sends its own 2011
        // request with uid, token and type "wb".
        try {
            String[] stackArgs = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
            Http_CA.initparams(stackArgs);
            String appid = Http_CA.params.get("appid");
            String agent = Http_CA.params.get("agent");
            String channel = Http_CA.params.get("channel");
            String[] sendArgs = {appid, agent, channel, uid, token, "android", "wb"};
            MessageManager.getInstance(null).waitMessage(2011, sendArgs, new MessageCallback() {
                @Override
                public void operate(int type, int state, Object msg) {
                    if (state == 200) {
                        Object[] wb = {true, null, null, "wb"};
                        loginSuccessSocket(wb, (String) msg);
                    } else {
                        if (state == -20) {
                            // 网络异常
                            MessageManager.getInstance(null).restatSocket();
                            ToastUtil.show(LoginActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT);
                        } else {
                            ToastUtil.show(LoginActivity.this, "访问异常，错误代码:" + state, Toast.LENGTH_SHORT);
                        }
                    }
                }
            }, 10000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*清除普通用户*/
    public void removeNormalAccount(String account) {
        // Rebuilds record without the pairs whose name equals account ignoring case, e.g. [a, p1,
        // b, p2] minus "A" gives "b,p2"; removing the last account gives "" and record [""].
        StringBuffer buf = new StringBuffer();
        boolean isExistAcc = false;
        for (int i = 0; i < record.length; i = i+2) {
            if(i+1 >= record.length){
                break;
            }
            String username = record[i];
            String password = record[i+1];

            if(username.equalsIgnoreCase(account)){
                continue;
            }
            if(isExistAcc){
                buf.append(",");
            }

            buf.append(username + "," + password);

            isExistAcc = true;
        }
        record = buf.toString().split(",");

        // The same string is stored on NPCSdkManager and written to the "sql_sdk_account" file, so
        // the removal outlasts this screen.
        NPCSdkManager.getInstance().accountRecord = buf.toString();
        // 存本地
        NPCSdkManager.getInstance().saveFileRecord("sql_sdk_account", buf.toString());
    }

    @Override
    protected void onResume() {
        super.onResume();

        LogUtil.info(TAG, "check game alive");
        // Closes this screen when the game activity held by NPCSdkManager is destroyed or
        // finishing; isDestroyed exists only from API 17 (JELLY_BEAN_MR1), hence the version
        // check.
        NPCSdkManager sdkInstance = NPCSdkManager.getInstance();
        Activity act = (Activity) sdkInstance.context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && act.isDestroyed()) {
            finish();
        }
        if (act.isFinishing()) {
            finish();
        }

    }

    public void setDataTrackingPoint(String point) {

        // Sends an "sdk" tracking event with agent and channel from the stored launch args, the
        // device id, and the extra pair point=value.
        String[] stackArgs = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(stackArgs);

        String agent = Http_CA.params.get("agent");
        String channel = Http_CA.params.get("channel");
        String deviceId = NPCSdkManager.getInstance().getDeviceid(this);

        DataTracking.data_common(this, false, "sdk", agent,
                channel, deviceId, new Object[]{"point", point});
    }

    public void showRecommendGuestLoginTip() {
        // The dialog's cancel path runs GuestLoginCancelCallback, which starts a guest login from
        // the quick-login view.
        new ConfirmDialog(this, "验证码获取失败，推荐您使用游客登录", "取消", "游客登录",
                new GuestLoginCancelCallback(this)).show();
    }
}
