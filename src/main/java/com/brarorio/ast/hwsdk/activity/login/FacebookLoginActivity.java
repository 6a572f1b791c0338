/*
 * Runs a Facebook sign-in behind a loading dialog and turns its result into a game-platform login.
 * onCreate shows the dialog, drops any live Facebook session, registers callbacks on a new
 * CallbackManager and starts the login. The result returns through onActivityResult, which hands
 * it to that manager so one callback fires. On success, getUserInfo fetches the user's id and name
 * from the Graph "me" endpoint, and facebookLogin posts them to the server through
 * DsfLoginHandler. Outcomes go to the AstGamePlatform singleton, which holds the current UserInfo
 * and the host app's login and logout listeners.
 */
package com.brarorio.ast.hwsdk.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.login.DsfLoginHandler;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONObject;

/**
 *
 * 游戏平台Facebook登陆界面
 */
public class FacebookLoginActivity extends BaseActivity {

    /**
     * Created in onCreate before the login starts, and given each activity result in
     * onActivityResult; it routes the Facebook result to the callback registered below.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventUtil.log("thirdLoginSDK", "facebook", "", "start");
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Layout, view, anim and style ids are resolved at runtime from a type string and a name
        // string.
        View view = inflater.inflate(getResIdByName(getApplicationContext(), "layout",
                "ast_mob_sdk_dialogview"), null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(getResIdByName(getApplicationContext(), "id",
                "ast_mob_sdk_dialog_view"));
        ImageView spaceshipImage = (ImageView) view.findViewById(getResIdByName(getApplicationContext(), "id",
                "ast_mob_sdk_loading_img"));
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                getResIdByName(getApplicationContext(), "anim",
                        "ast_mob_sdk_loading_animation"));
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        dialog = new Dialog(this,
                getResIdByName(getApplicationContext(), "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        // The content is 500 pixels wide, because LayoutParams sizes are in pixels, and as tall as
        // its content.
        dialog.addContentView(linearLayout, new LinearLayout.LayoutParams(500,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // On Android, turning on cancel-on-touch-outside also makes the dialog cancelable again,
        // so a back press or an outside touch cancels it and the listener below closes the
        // activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        TextView text = (TextView) linearLayout.findViewById(getResIdByName(getApplicationContext(), "id",
                "ast_mob_sdk_loading_info"));
        text.setText("请稍等。。。");

        //第一次进来检测是不是登录过
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A token counts as a live session only when it is present and not expired; such a session
        // is logged out so the login below starts with no Facebook session.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }

        callbackManager = CallbackManager.Factory.create();

        // Registered before the login call, so the result that arrives through callbackManager has
        // a receiver.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getUserInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        // A cancel reports code 0 to the host app and an SDK error reports -1, so
                        // listeners can tell the two apart.
                        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                        if (loginCallbackListener != null) {
                            loginCallbackListener.loginFail(0, "登录取消");
                        }
                        Toast.makeText(FacebookLoginActivity.this, "登录取消", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Toast.makeText(FacebookLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                        if (loginCallbackListener != null) {
                            loginCallbackListener.loginFail(-1, "登录失败");
                        }
                        LogUtils.e(TAG, exception.getMessage(), exception);
                        EventUtil.errorLog("facebookLoginException", exception);
                        finish();
                    }
                });
        // Opens the Facebook login screen; its result comes back to this activity's
        // onActivityResult.
        LoginManager.getInstance().logInWithPublishPermissions(this, null);
    }

    /**
     * Asks the Graph API for the current user with the given token; the callback runs after the
     * reply arrives.
     */
    private void getUserInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the reply carried no user data; then no server login is made
                // and no listener is called.
                if (object != null) {
                    LogUtils.i(TAG, object.toString());
                    String name = object.optString("name");
                    String userId = object.optString("id");
                    facebookLogin(userId, name);
                }
            }
        });
        request.executeAsync();
    }

    /**
     * Sends the Facebook user id and name to the game server with the platform tag "facebook" and
     * the debug flag, then maps the reply to a platform login.
     */
    private void facebookLogin(String userId, String username) {
        new DsfLoginHandler(userId, username, "facebook", SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                UserInfo newUser = (UserInfo) data;
                UserInfo oldUser = AstGamePlatform.getInstance().getUserInfo();
                EventUtil.log("thirdLoginSDK", newUser.getUserId(), "facebook", userId, "success");
                // Signing in again as the current account only shows a notice and finishes. For
                // example, a current user id "42" with a returned id "42" takes this branch, while
                // a returned "43" saves and switches accounts.
                if (oldUser != null && oldUser.getUserId().equals(newUser.getUserId())) {
                    Toast.makeText(FacebookLoginActivity.this, "当前帐号已登录", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    // The account is saved and made current before any listener runs, so a
                    // listener that reads AstGamePlatform sees the new user.
                    GameAccount account = new GameAccount(GameAccount.COMMON, newUser.getUserId(), newUser.getUsername(), "", newUser.getToken());
                    GameUtils.saveAccountInfo(FacebookLoginActivity.this, account);
                    AstGamePlatform.getInstance().setUserInfo(newUser);

                    // The logout listener runs first, so the host app learns that the old account
                    // has ended before loginSuccess delivers the new user.
                    LogoutCallbackListener logoutCallbackListener = AstGamePlatform.getInstance().getLogoutCallbackListener();
                    if (logoutCallbackListener != null) {
                        logoutCallbackListener.logoutSuccess();
                    }
                    LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                    if (loginCallbackListener != null) {
                        loginCallbackListener.loginSuccess(code, newUser);
                    }
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                if (loginCallbackListener != null) {
                    loginCallbackListener.loginFail(code, msg);
                }
                EventUtil.log("thirdLoginSDK", "facebook", userId, "failed");
                finish();
            }
        }).post();
    }

    /**
     * callbackManager gets the result first and passes it to the registered FacebookCallback; only
     * after that is the activity finished.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
