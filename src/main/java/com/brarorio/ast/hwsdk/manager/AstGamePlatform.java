/*
 * Single entry point the game calls for SDK setup, login, logout, payment and third-party account
 * binding. init copies the app settings into the static SdkInfoConfig and marks the first launch.
 * It looks up the advertising id on a background thread, then reports success, checks pending
 * orders and logs an event. The logged-in user lives in UserManager.userInfo: pay, bind and unbind
 * refuse with a toast while it is null, and login flows are handed to UserManager. Listeners are
 * kept on the singleton for other code to fetch through the getters, and init should run first
 * because later calls read the stored context and config fields.
 */
package com.brarorio.ast.hwsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.brarorio.ast.hwsdk.activity.pay.PayActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.FirstActiveHandler;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.listener.GetGaidListener;
import com.brarorio.ast.hwsdk.listener.InitCallbackListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.pay.PayCheck;
import com.brarorio.ast.hwsdk.pojo.AstAppInfo;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.DeviceUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;

import java.util.List;
import java.util.Map;

public class AstGamePlatform {

    private static final String TAG = AstGamePlatform.class.getSimpleName();

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AstGamePlatform instance = new AstGamePlatform();

    /**
     * Context given to init; it is null until init runs, and the background threads read it
     * through getmCtx.
     */
    private Context mCtx;

    private BindDsfListener bindDsfListener;
    private LoginCallbackListener loginCallbackListener;
    private LogoutCallbackListener logoutCallbackListener;
    private GetGaidListener getGaidListener;
    private PayCallbackListener payCallbackListener;

    private AstGamePlatform() {

    }

    public static AstGamePlatform getInstance() {
        return instance;
    }

    public void init(final Context context, AstAppInfo astAppInfo, InitCallbackListener initCallbackListener) {

        this.mCtx = context;
        // The device id is filled even when the game id check below fails.
        SdkInfoConfig.deviceId = DeviceUtil.getDeviceId(context);

        int gameId = astAppInfo.getGameId();
        // The failure branch needs both a listener and a zero game id; with a null listener, a
        // zero id goes on through the full setup.
        if (initCallbackListener != null && gameId == 0) {
            initCallbackListener.initFail("GameId 为空");
        } else {
            SdkInfoConfig.gameId = gameId;
            SdkInfoConfig.gameName = astAppInfo.getGameName();
            SdkInfoConfig.source = astAppInfo.getSource();
            SdkInfoConfig.subSource = astAppInfo.getSubSource();
            SdkInfoConfig.isDebugMode = astAppInfo.isDebug();
            SdkInfoConfig.orientationType = astAppInfo.getOrientationType();

            // First launch: marks the app active, then does the advertising-id lookup and
            // activation report on a new thread, so init returns without waiting.
            if (!GameUtils.isActived(context)) {
                GameUtils.active(context);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
                        // Prepares a Looper so that code on this thread which builds a Handler or
                        // Toast does not throw.
                        Looper.prepare();
                        // The advertising id is read only when Google Play services report
                        // SUCCESS; otherwise gaid keeps its previous value and the listener is not
                        // called.
                        if (resultCode == ConnectionResult.SUCCESS) {
                            SdkInfoConfig.gaid = DeviceUtil.getGaid(context);
                            GameUtils.saveGaid(getmCtx());
                            if (AstGamePlatform.getInstance().getGaidListener != null) {
                                AstGamePlatform.getInstance().getGaidListener.success(SdkInfoConfig.gaid);
                            }
                        }
                        // Both callbacks are empty, so the result of the activation report is
                        // ignored.
                        FirstActiveHandler firstActiveHandler = new FirstActiveHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {
                            @Override
                            public void onSuccess(int code, String msg, Object d) {

                            }

                            @Override
                            public void onFailure(int code, String msg, Object d) {

                            }
                        });
                        firstActiveHandler.post();
                        // Logged after post returns; gaid here can be null if Play services were
                        // unavailable.
                        EventUtil.log("active", DeviceUtil.getIMEI(getmCtx()), SdkInfoConfig.gaid, Build.MODEL, Build.VERSION.SDK_INT);

                        GameUtils.active(context);
                        // loop blocks this thread from here on, as nothing in this method quits
                        // the Looper.
                        Looper.loop();
                    }
                }).start();
            } else {
                // Later launches reuse the id saved earlier by saveGaid.
                SdkInfoConfig.gaid = GameUtils.getGaid(getmCtx());


                // Nothing was saved yet, so the lookup is retried in the background.
                if (SdkInfoConfig.gaid == null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
                            int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
                            if (resultCode == ConnectionResult.SUCCESS) {
                                SdkInfoConfig.gaid = DeviceUtil.getGaid(context);
                                GameUtils.saveGaid(getmCtx());
                                Looper.prepare();
                                if (AstGamePlatform.getInstance().getGaidListener != null) {
                                    AstGamePlatform.getInstance().getGaidListener.success(SdkInfoConfig.gaid);
                                }
                                // quitSafely is queued before loop, so loop returns at once and
                                // the thread ends.
                                Looper.myLooper().quitSafely();
                                Looper.loop();
                            }
                        }
                    }).start();
                }

                // Runs right away, even when gaid is still null and the retry above has just
                // started; the listener can then be called a second time with the found id.
                if (AstGamePlatform.getInstance().getGaidListener != null) {
                    AstGamePlatform.getInstance().getGaidListener.success(SdkInfoConfig.gaid);
                }

            }


            // Success is reported before the background work finishes, so gaid may not be set yet.
            if (initCallbackListener != null) {
                initCallbackListener.initSuccess();
            }

            // Runs on every successful init, whether or not this is the first launch.
            PayCheck.checkOrder(getmCtx());
            EventUtil.log("initSDK");
        }

    }


    public void login(Context context) {
        UserManager.getInstance().autoLogin(context);
    }


    /**
     * Local only: it shows a toast, clears the stored user and notifies the logout listener, and
     * sends no request from here.
     */
    public void logout(Context context) {
        Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show();
        setUserInfo(null);
        if (logoutCallbackListener != null) {
            logoutCallbackListener.logoutSuccess();
        }
    }

    public UserInfo getUserInfo() {
        return UserManager.userInfo;
    }

    /**
     * Returns the first bound account whose type equals the given string, or null when no user is
     * logged in or none matches.
     */
    public DsfInfo getBindInfo(String type) {
        DsfInfo dsf = null;
        if (UserManager.userInfo != null) {
            List<DsfInfo> dsfInfos = UserManager.userInfo.getDsfInfos();
            for (DsfInfo d : dsfInfos)
                if (d.getType().equals(type)) {
                    dsf = d;
                    break;
                }
        }
        return dsf;
    }

    /**
     * Stores the user shared with UserManager and copies its user id into the username on that
     * same object; passing null logs the user out.
     */
    public void setUserInfo(UserInfo u) {
        UserManager.userInfo = u;
        if (u != null) {
            UserManager.userInfo.setUsername(u.getUserId());
        }

    }

    public void pay(Activity activity, Map<String, Object> pay) {
        // A null or empty order map returns silently, with no toast or callback.
        if (pay == null || pay.size() == 0) {
            return;
        }
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            PayActivity.pay(pay, activity);
        }

    }

    /**
     * The listener is stored on the singleton before the login check, so it replaces the previous
     * one even when the call is refused.
     */
    public void bindGoogle(Context context, BindDsfListener bindDsfListener) {
        setBindDsfListener(bindDsfListener);
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            UserManager.getInstance().bindGoogle(context);
        }

    }

    public void bindFacebook(Context context, BindDsfListener bindDsfListener) {
        setBindDsfListener(bindDsfListener);
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            UserManager.getInstance().bindFacebook(context);
        }
    }

    public BindDsfListener getBindDsfListener() {
        return bindDsfListener;
    }

    public void setBindDsfListener(BindDsfListener bindDsfListener) {
        this.bindDsfListener = bindDsfListener;
    }

    /**
     * Unlike binding, the listener goes straight to UserManager along with the provider name and
     * is not stored here.
     */
    public void unBindGoogle(Context context, BindDsfListener listener) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            UserManager.getInstance().unBindDsf(context, "google", listener);
        }
    }

    public void unBindFacebook(Context context, BindDsfListener listener) {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
        } else {
            UserManager.getInstance().unBindDsf(context, "facebook", listener);
        }
    }

    /**
     * ===========第三方（google facebook）登录========
     */

    public void googleLogin(Context context) {
        UserManager.getInstance().googleLogin(context);
    }

    public void facebookLogin(Context context) {
        UserManager.getInstance().facebookLogin(context);
    }


    public void newAccount(Context context) {
        UserManager.getInstance().newAccount(context);
    }

    /**
     * set get
     */

    public void setLoginCallbackListener(LoginCallbackListener loginCallbackListener) {
        this.loginCallbackListener = loginCallbackListener;
    }

    public LoginCallbackListener getLoginCallbackListener() {
        return loginCallbackListener;
    }

    public LogoutCallbackListener getLogoutCallbackListener() {
        return logoutCallbackListener;
    }

    public void setLogoutCallbackListener(LogoutCallbackListener logoutCallbackListener) {
        this.logoutCallbackListener = logoutCallbackListener;
    }

    public PayCallbackListener getPayCallbackListener() {
        return payCallbackListener;
    }

    public void setPayCallbackListener(PayCallbackListener payCallbackListener) {
        this.payCallbackListener = payCallbackListener;
    }

    public GetGaidListener getGetGaidListener() {
        return getGaidListener;
    }

    public void setGetGaidListener(GetGaidListener getGaidListener) {
        this.getGaidListener = getGaidListener;
    }

    public String getSource() {
        return SdkInfoConfig.source;
    }

    public String getSubSource() {
        return SdkInfoConfig.subSource;
    }

    public int getGameId() {
        return SdkInfoConfig.gameId;
    }

    public Context getmCtx() {
        return mCtx;
    }

    /**
     * Writes straight into the static config, overwriting any earlier value.
     */
    public void setAppsflyerId(String appsflyer_id) {
        SdkInfoConfig.appsflyer_id = appsflyer_id;
    }
}
