/*
 * Runs the SDK's account flows: automatic login from the stored account history, quick
 * registration when that history is empty, creating a new account, unbinding a third-party link,
 * and opening the Google and Facebook login and bind screens. Each network flow posts a handler
 * with an HttpCallBack. On success the callback builds a GameAccount from the returned UserInfo,
 * saves it with GameUtils and hands the UserInfo to AstGamePlatform; it then tells the platform's
 * registered listener, or the caller's listener for unbinding. On failure only the failure
 * callback is told. Each flow also logs start, success or failed under one EventUtil event name.
 */
package com.brarorio.ast.hwsdk.manager;

import android.content.Context;
import android.content.Intent;

import com.brarorio.ast.hwsdk.activity.bind.FacebookBindActivity;
import com.brarorio.ast.hwsdk.activity.bind.GoogleBindActivity;
import com.brarorio.ast.hwsdk.activity.login.FacebookLoginActivity;
import com.brarorio.ast.hwsdk.activity.login.GoogleLoginActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.bind.UnBindDsfHandler;
import com.brarorio.ast.hwsdk.http.handler.login.LoginWithTokenHandler;
import com.brarorio.ast.hwsdk.http.handler.login.NewAccountHandler;
import com.brarorio.ast.hwsdk.http.handler.login.QuickRegHandler;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;

import java.util.List;

/**
 * 用户中心管理
 */
public class UserManager {
    /**
     * Log tag, used here only when printing the account history in autoLogin.
     */
    private static String TAG = UserManager.class.getSimpleName();
    /**
     * Eager singleton built when the class loads; the private constructor leaves getInstance as
     * the only way to reach it.
     */
    private static UserManager instance = new UserManager();
    /**
     * Read by unBindDsf and not assigned anywhere in this class; the callbacks' local userInfo
     * variables hide it rather than update it, so it must be set before unBindDsf is called.
     */
    public static UserInfo userInfo;
    private UserManager(){
    }
    public static UserManager getInstance(){
        return instance;
    }

    /**
     * Synchronized on the singleton, so concurrent calls enter one at a time; the response is
     * handled by the callbacks below.
     */
    synchronized void autoLogin(final Context context){
        EventUtil.log("loginSDK","","start");
        // The list is used without a null check, so GameUtils must return an empty list rather
        // than null when nothing is stored.
        List<GameAccount> accounts = GameUtils.getHistoryUserList(context);
        LogUtils.i(TAG,accounts.toString());
        // With no stored account the user is registered as a quick account, and the shared
        // quickRegHttpCallBack handles the reply.
        if (accounts.size() == 0){
            new QuickRegHandler(SdkInfoConfig.isDebugMode,quickRegHttpCallBack).post();
        }else {
            // Only the first history entry is tried; any others are ignored by this call.
            final GameAccount account   = accounts.get(0);
            new LoginWithTokenHandler(account.getUserId(), account.getToken(), SdkInfoConfig.isDebugMode, new HttpCallBack() {
                @Override
                public void onSuccess(int code, String msg, Object data) {
                    UserInfo userInfo = (UserInfo) data;
                    // Uses the platform's context rather than the context argument, since the
                    // callback may run after that argument is gone.
                    Context mContext = AstGamePlatform.getInstance().getmCtx();
                    // Saved as a COMMON account with an empty password and the token returned by
                    // the server, so later history reads see the fresh login.
                    GameAccount account = new GameAccount(GameAccount.COMMON,userInfo.getUserId(),userInfo.getUsername(),"",userInfo.getToken());
                    GameUtils.saveAccountInfo(mContext,account);
                    AstGamePlatform.getInstance().setUserInfo(userInfo);
                    LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                    if (loginCallbackListener !=null){
                        loginCallbackListener.loginSuccess(code,userInfo);
                    }
                    EventUtil.log("loginSDK",userInfo.getUserId(),"success");
                }
                @Override
                public void onFailure(int code, String msg, Object data) {
                    Context mContext = AstGamePlatform.getInstance().getmCtx();
                    // The stored entry is dropped from both the history and the remembered account
                    // under its username, so the failed token is not offered again.
                    GameUtils.removeByUsername(mContext,account.getUsername());
                    GameUtils.removeRememberAccount(mContext,account.getUsername());
                    LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                    if (loginCallbackListener !=null){
                        loginCallbackListener.loginFail(code,msg);
                    }
                    EventUtil.log("loginSDK","","failed");
                }
            }).post();
        }
    }

    /**
     * Only opens the bind screen; the binding result is handled by GoogleBindActivity.
     */
    void bindGoogle(Context context){
        Intent bindGoogleIntent = new Intent();
        bindGoogleIntent.setClass(context,GoogleBindActivity.class);
        // NEW_TASK lets a non-Activity context, such as the application context, start the
        // activity.
        bindGoogleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(bindGoogleIntent);
    }
    void bindFacebook(Context context){
        Intent bindFacebookIntent = new Intent();
        bindFacebookIntent.setClass(context,FacebookBindActivity.class);
        bindFacebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(bindFacebookIntent);
    }
    /**
     * Needs the static userInfo to be non-null; type is compared with each DsfInfo's getType,
     * which must not return null.
     */
    void unBindDsf(Context context, final String type, final BindDsfListener bindDsfListener){
        DsfInfo matchingInfo= null;
        List<DsfInfo> dsfInfos = userInfo.getDsfInfos();

        if (dsfInfos != null && dsfInfos.size()>0){
            // If several links share the type, the last one wins, e.g. types [google, google] with
            // ids [a, b] give dsfId b.
            for (DsfInfo dsfInfo : userInfo.getDsfInfos()){
                if (dsfInfo.getType().equals(type)){
                    matchingInfo = dsfInfo;
                }
            }
        }

        // With no match the id becomes an empty string; it is used only in the event logs, and the
        // unbind request is still sent with just the type.
        final String dsfId = matchingInfo==null?"":matchingInfo.getDsfId();
        EventUtil.log("unbind",userInfo.getUserId(),type,dsfId,"start");
        new UnBindDsfHandler(type,SdkInfoConfig.isDebugMode,new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                UserInfo userInfo = (UserInfo) data;
                Context mContext = AstGamePlatform.getInstance().getmCtx();
                // After unbinding, the account is stored as QUICK with a null password, unlike the
                // COMMON records saved by the login flows.
                GameAccount account = new GameAccount(GameAccount.QUICK,userInfo.getUserId(),userInfo.getUsername(),null,userInfo.getToken());
                GameUtils.saveAccountInfo(mContext,account);
                AstGamePlatform.getInstance().setUserInfo(userInfo);
                if (bindDsfListener != null){
                    bindDsfListener.bindSuccess(code,userInfo);
                }
                EventUtil.log("unbind",userInfo.getUserId(),type,dsfId,"success");
            }
            @Override
            public void onFailure(int code, String msg, Object data) {
                if (bindDsfListener != null){
                    bindDsfListener.bindFail(code,msg);
                }
                // The failure log uses the user id from the static userInfo, while the success log
                // uses the id from the server's reply.
                EventUtil.log("unbind",userInfo.getUserId(),type,dsfId,"failed");
            }
        }).post();
    }

    void facebookLogin(Context context){
        Intent facebookLoginIntent = new Intent();
        facebookLoginIntent.setClass(context, FacebookLoginActivity.class);
        facebookLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(facebookLoginIntent);
    }

    void googleLogin(Context context){
        Intent googleLoginIntent = new Intent();
        googleLoginIntent.setClass(context,GoogleLoginActivity.class);
        googleLoginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(googleLoginIntent);
    }

    /**
     * Replaces the current user: on success the game is told of a logout first and then of a login
     * with the new user, so it can clear the old session before loading the new one.
     */
    void  newAccount(Context context){
        EventUtil.log("newAccount","","start");
        new NewAccountHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                UserInfo userInfo = (UserInfo) data;
                Context mContext = AstGamePlatform.getInstance().getmCtx();
                GameAccount account = new GameAccount(GameAccount.COMMON,userInfo.getUserId(),userInfo.getUsername(),"",userInfo.getToken());
                GameUtils.saveAccountInfo(mContext,account);
                AstGamePlatform.getInstance().setUserInfo(userInfo);
                LogoutCallbackListener logoutCallbackListener = AstGamePlatform.getInstance().getLogoutCallbackListener();
                if (logoutCallbackListener!=null){
                    logoutCallbackListener.logoutSuccess();
                }
                LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                if (loginCallbackListener !=null){
                    loginCallbackListener.loginSuccess(code,userInfo);
                }
                EventUtil.log("newAccount",userInfo.getUserId(),"success");
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                // On failure only loginFail is sent; no logout is signalled, so the game keeps its
                // current session.
                LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                if (loginCallbackListener != null){
                    loginCallbackListener.loginFail(code,msg);
                }
                EventUtil.log("newAccount","","failed");
            }
        }).post();
    }

    /**
     * Shared callback for the quick registration started by autoLogin; it logs under the loginSDK
     * event, so quick registration is counted as a login.
     */
    private HttpCallBack quickRegHttpCallBack = new HttpCallBack() {
        @Override
        public void onSuccess(int code, String msg, Object data) {
            UserInfo userInfo = (UserInfo) data;
            Context mContext = AstGamePlatform.getInstance().getmCtx();
            // Quick accounts are saved with a null password and only the server token, which
            // autoLogin later uses to log in again.
            GameAccount account = new GameAccount(GameAccount.QUICK,userInfo.getUserId(),userInfo.getUsername(),null,userInfo.getToken());
            GameUtils.saveAccountInfo(mContext,account);
            AstGamePlatform astGamePlatform = AstGamePlatform.getInstance();
            astGamePlatform.setUserInfo(userInfo);
            LoginCallbackListener loginCallbackListener = astGamePlatform.getLoginCallbackListener();
            if (loginCallbackListener !=null){
                loginCallbackListener.loginSuccess(code,userInfo);
            }
            EventUtil.log("loginSDK",userInfo.getUserId(),"success");
        }

        @Override
        public void onFailure(int code, String msg, Object data) {
            LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
            if (loginCallbackListener != null){
                loginCallbackListener.loginFail(code,msg);
            }
            EventUtil.log("loginSDK","","failed");
        }
    };
}
