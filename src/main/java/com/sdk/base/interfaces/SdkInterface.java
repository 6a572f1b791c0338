/*
 * Base class that a channel SDK adapter extends to plug into the game platform. The host wires it
 * up in order: appAttachBaseContext stores the activity, appOnCreate stores the Platform, and
 * setUserListener stores the callback that receives login and logout results. Subclasses must
 * supply global-variable building, initialization, login, pay, exit and doAction, while the
 * lifecycle and game-event hooks default to doing nothing. The static checkSdkConfig reads a
 * cached app configuration from shared preferences and returns GlobalConfig.enableNpcLogin for low
 * agent ids.
 */
package com.sdk.base.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.zenravio.sdk.utils.LogUtil;
import com.sdk.PackInitializeConfig;
import com.sdk.base.model.NPCChargeInfo;
import com.sdk.base.model.NPCPayInfo;
import com.sdk.base.model.NPCRoleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONObject;

import platform.Platform;
import platform.common.Base64;
import platform.common.SharedPreferencesUtil;
import platform.network.GlobalConfig;

/**
 * sdk 接口
 *
 */
@SuppressWarnings("deprecation")
public abstract class SdkInterface {
    public static final String TAG = "SdkInvoker";
    public Platform platform;
    public Activity activity;
    /**
     * Receives login and logout results. It must be set before logout or any callback that reports
     * to it runs, or those calls throw NullPointerException.
     */
    public NPCUserListener userListener;

    public void appAttachBaseContext(Activity parent) {
        activity = parent;
    }

    public void appOnCreate(Platform platform) {
        this.platform = platform;
    }

    public void setUserListener(NPCUserListener l) {
        userListener = l;
    }

    /**
     * 获取全局参数
     *
     * @param agent   渠道信息
     * @param channel 子渠道
     */
    public abstract String[] getGlobalVarStr(PackInitializeConfig args, String agent, String channel);

    /**
     * 初始化
     */
    public abstract void Initialize(boolean isLandscape, final boolean paySwitch, NPCInitSDKListener listener);

    public void onCreateRole(NPCRoleInfo roleInfo) {
    }

    public void onRegister(NPCRoleInfo roleInfo) {

    }

    public void onLevelUP(NPCRoleInfo roleInfo) {
    }

    public void loginCAReply(String alertMsg) {
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void logout() {
        // The default just reports a finished logout to the listener with no extra data;
        // subclasses with a real channel logout override it.
        userListener.onLogout(null);
    }

    /**
     * 登陆到SDK（打开渠道SDK的登录窗口），结果通过userListener回调
     */
    public abstract void login();

    public void charge(NPCChargeInfo chargeInfo, NPCPayResultListener listener) {
    }

    public abstract void pay(NPCPayInfo payInfo, NPCPayResultListener listener);

    public void submitGameInfo(int type, NPCRoleInfo roleInfo) {
    }

    /**
     * 使用SDK内置方式进行退出处理
     */
    public abstract void exit(NPCExitListener listener);

    public void enterUserCenter() {
    }

    public void doAntiAddictionQuery(NPCAntiAddictionQueryListerner callback) {
    }

    /**
     * 调度其他指令到SDK
     */
    public abstract void doAction(String methodName, Object[] args);

    /**
     * 调度其他指令到SDK，返回是否已处理；默认不处理
     */
    public boolean doAction_cover(String methodName, Object[] args) {
        // Returning true tells the caller the subclass handled the command; the default false
        // leaves it to other handling.
        return false;
    }

    /**
     * 切换帐号时，重新初始化资源及界面（如有必要）
     */
    public void reInitialize() {
    }

    /**
     * 在主线程中执行
     */
    public void runInThread(Runnable runnable) {
        // Requires appAttachBaseContext to have run, since the Handler is bound to the stored
        // activity's main looper. The runnable runs later, not before this method returns.
        new Handler(activity.getMainLooper()).post(runnable);
    }

    /**
     * 在新线程中执行
     */
    public void runInSysThread(Runnable runnable) {
        // Each call starts a new, unpooled thread.
        new Thread(runnable).start();
    }

    /**
     * 返回SDK标识，默认"0"
     */
    public String getSDKId() {
        return "0";
    }

    /**
     * 判断是否存在【有效】的读取【appconf】 ---判断是否有本地存档
     * sdkconfig
     */
    public static boolean checkSdkConfig(Activity context, String agent, String channel) {
        LogUtil.info(TAG, "checkSdkConfig: agent:" + agent);
        // The stored value is Base64-encoded JSON; a missing entry returns false at once.
        String sdkconfig = SharedPreferencesUtil.find(context, "appconf", "sdkconfig");
        if (sdkconfig != null) {
            try {
                LogUtil.info(TAG, "读取本地appconf");
                String decodeconfig = new String(Base64.decode(sdkconfig));
                LogUtil.info(TAG, "appconf decode:" + sdkconfig);
                JSONObject o = new JSONObject(decodeconfig);
                if (o.has("android")) {
                    LogUtil.info(TAG, "使用本地存档");
                    JSONObject androidObj = o.getJSONObject("android");
                    // A config with an "android" object is applied to GlobalConfig before the
                    // agent is checked, so the global settings change even when the result is
                    // false.
                    GlobalConfig.resetAppConfig(androidObj);
                    // A non-numeric agent throws NumberFormatException, which the catch below
                    // turns into false, the same as for bad Base64 or JSON.
                    int agentId = Integer.parseInt(agent);

                    // Example: agent "12" returns GlobalConfig.enableNpcLogin, while "600" returns
                    // false whatever the config says.
                    if (agentId < 500) {
                        return GlobalConfig.enableNpcLogin;
                    }
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private static String readFile(File f) {
        String str = "";

        if (f == null) {
            return str;
        }

        try {
            InputStream instream = new FileInputStream(f);

            int size = instream.available();
            byte[] buffer = new byte[size];
            instream.read(buffer);
            instream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return str;
    }
}
