/*
 * Runs a Google sign-in behind a loading dialog and turns its result into a game-platform login.
 * onCreate shows the dialog and builds a sign-in client that asks for the default profile plus
 * email. It signs out any cached account and, once that finishes, opens the Google sign-in screen
 * with request code 1000. onActivityResult reads the signed-in account for that code, and when one
 * is present googleLogin posts its id and display name to the server through DsfLoginHandler.
 * Outcomes go to the AstGamePlatform singleton, which holds the current UserInfo and the host
 * app's login and logout listeners.
 */
package com.brarorio.ast.hwsdk.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

/**
 *
 * 游戏平台Google登陆界面
 */
public class GoogleLoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the start of a third-party login; success and failure are logged later with the
        // same first tag.
        EventUtil.log("thirdLoginSDK", "google", "", "start");
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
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
        dialog.addContentView(linearLayout, new LinearLayout.LayoutParams(500,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // Turning on cancel-on-touch-outside also makes the dialog cancelable again, so a back
        // press or an outside touch closes the activity through the listener below.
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
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleSignInClient with the options specified by gso.
        final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // The sign-in intent is built only after the sign-out finishes, so the user picks an
        // account instead of the cached one being reused.
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // The 1000 here must match the case in onActivityResult, or the result is not read
                // and the activity just finishes.
                startActivityForResult(signInIntent, 1000);
            }
        });

    }

    /**
     * 完成登录
     * @param account
     */
    private void googleLogin(GoogleSignInAccount account) {
        // Kept in a final local so both server callbacks can log the Google id.
        final String dsfId = account.getId();
        new DsfLoginHandler(account.getId(), account.getDisplayName(), "google", SdkInfoConfig.isDebugMode,
                new HttpCallBack() {

                    @Override
                    public void onSuccess(int code, String msg, Object data) {
                        UserInfo newUser = (UserInfo) data;
                        UserInfo oldUser = AstGamePlatform.getInstance().getUserInfo();
                        EventUtil.log("thirdLoginSDK", newUser.getUserId(), "google", dsfId, "success");
                        // A returned user id equal to the current one means the account did not
                        // change: no save and no listener call, only a notice and finish.
                        if (oldUser != null && oldUser.getUserId().equals(newUser.getUserId())) {
                            LogUtils.i(TAG, "登录成功" + oldUser.getUserId());
                            Toast.makeText(GoogleLoginActivity.this, "当前帐号已登录", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            // Saved and made current before any listener runs, so listeners that
                            // read AstGamePlatform see the new user.
                            GameAccount account = new GameAccount(GameAccount.COMMON, newUser.getUserId(), newUser.getUsername(), "", newUser.getToken());
                            GameUtils.saveAccountInfo(GoogleLoginActivity.this, account);
                            AstGamePlatform.getInstance().setUserInfo(newUser);
                            // The logout listener runs before loginSuccess, so the host app hears
                            // that the old account has ended before it gets the new one.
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
                        // The server's own code and message are passed straight to the host app's
                        // login listener.
                        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                        if (loginCallbackListener != null) {
                            loginCallbackListener.loginFail(code, msg);
                        }
                        EventUtil.log("thirdLoginSDK", "google", dsfId, "failed");
                        finish();
                    }
                }
        ).post();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // Gets the account or the sign-in error carried in the returned intent.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    // With a null account no server login is made, and the activity still finishes
                    // below.
                    if (account != null) {
                        googleLogin(account);
                    }
                } catch (ApiException e) {
                    // A failed or cancelled sign-in is reported to the login listener as code -1;
                    // the Google status code only goes to the log.
                    EventUtil.errorLog("googleLogin", e);
                    LogUtils.e(TAG, "google 登录失败 signInResult:failed code=" + e.getStatusCode(), e);
                    LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                    if (loginCallbackListener != null) {
                        loginCallbackListener.loginFail(-1, "google 登录失败");
                    }
                }
                break;
            default:
        }
        // Runs for every request code and outcome; any server login already started finishes later
        // through its callback.
        finish();
    }
}
