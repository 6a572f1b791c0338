/*
 * Links the signed-in game user to a Facebook account. onCreate logs a start event, shows a
 * loading dialog, clears any live Facebook session, registers a login callback and starts the
 * Facebook login, while onActivityResult feeds the login result back to the callback manager. A
 * successful login leads to getUserInfo, which fetches the profile id and name through the Graph
 * API and passes them to goBind, which posts them to the server. Cancel, error, bind success and
 * bind failure each go to the platform's BindDsfListener, if one is set, and then finish the
 * activity.
 */
package com.brarorio.ast.hwsdk.activity.bind;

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
import com.brarorio.ast.hwsdk.http.handler.bind.BindDsfHandler;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONObject;

/**
 * 绑定facebook
 */
public class FacebookBindActivity extends BaseActivity {

    /**
     * Created in onCreate and used by onActivityResult to route the login screen's result to the
     * callback registered there.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        // Needs a current UserInfo on the platform; its id tags the start event, with an empty
        // Facebook id since none is known yet.
        EventUtil.log("bind", userInfo.getUserId(), "facebook", "", "start");

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // The layout is inflated only to pull out its inner LinearLayout as the dialog content;
        // every id here is resolved by name through getResIdByName.
        View view = inflater.inflate(getResIdByName(getApplicationContext(), RES_LAYOUT, "ast_mob_sdk_dialogview"), null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(getResIdByName(getApplicationContext(), RES_ID, "ast_mob_sdk_dialog_view"));
        ImageView spaceshipImage = (ImageView) view.findViewById(getResIdByName(getApplicationContext(), RES_ID, "ast_mob_sdk_loading_img"));
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), getResIdByName(getApplicationContext(), RES_ANIM, "ast_mob_sdk_loading_animation"));
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // Stored in the inherited dialog field so BaseActivity.onDestroy dismisses it.
        dialog = new Dialog(this, getResIdByName(getApplicationContext(), RES_STYLE, "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        // Fixed width of 500 pixels; the height wraps the content.
        dialog.addContentView(linearLayout, new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // Touching outside cancels the dialog, and the cancel listener below then finishes the
        // activity without calling the bind listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        TextView loadingMsg = (TextView)linearLayout.findViewById(getResIdByName(getApplicationContext(), RES_ID, "ast_mob_sdk_loading_info"));
        loadingMsg.setText("请稍等。。。");


        // An unexpired cached token is logged out first so the login below starts without the
        // earlier session.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }

        callbackManager = CallbackManager.Factory.create();
        // These callbacks fire only after onActivityResult forwards the login result to
        // callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // A cancelled login is reported to the listener with code -1.
                Toast.makeText(FacebookBindActivity.this, "cancel", Toast.LENGTH_SHORT).show();
                BindDsfListener listener = AstGamePlatform.getInstance().getBindDsfListener();
                if (listener != null) {
                    listener.bindFail(-1, "绑定取消");
                }
                finish();
            }

            @Override
            public void onError(FacebookException exception) {
                Toast.makeText(FacebookBindActivity.this, "facebook error", Toast.LENGTH_SHORT).show();
                BindDsfListener listener = AstGamePlatform.getInstance().getBindDsfListener();
                if (listener != null) {
                    listener.bindFail(-1, "facebook绑定失败");
                }
                LogUtils.e(TAG, exception.getMessage(), exception);
                EventUtil.errorLog("facebookBindException", exception);
                finish();
            }
        });

        // Starts the Facebook login screen; its result comes back through onActivityResult.
        LoginManager.getInstance().logInWithPublishPermissions(FacebookBindActivity.this, null);
    }

    /**
     * Asks the Graph API for the token owner's profile asynchronously; a null JSON object returns
     * with no further steps, otherwise optString gives empty strings for a missing id or name.
     */
    private void getUserInfo(AccessToken accessToken) {
        GraphRequest graphRequest = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object == null) {
                    return;
                }
                LogUtils.i(TAG, object.toString());
                String name = object.optString("name");
                String id = object.optString("id");
                goBind(id, name);
            }
        });
        graphRequest.executeAsync();
    }

    private void goBind(final String facebookId, String name) {
        // The platform name and debug flag go with the Facebook id and name; the handler's
        // callback decides which outcome is reported.
        BindDsfHandler dsfHandler = new BindDsfHandler(facebookId, name, "facebook", SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // On success data is the bound UserInfo; it is saved locally as a COMMON
                // GameAccount and replaces the platform's current user before the listener hears
                // of success.
                UserInfo userInfo = (UserInfo) data;
                GameAccount gameAccount = new GameAccount(GameAccount.COMMON, userInfo.getUserId(), userInfo.getUsername(), "", userInfo.getToken());
                GameUtils.saveAccountInfo(FacebookBindActivity.this, gameAccount);

                AstGamePlatform.getInstance().setUserInfo(userInfo);
                BindDsfListener listener = AstGamePlatform.getInstance().getBindDsfListener();
                if (listener != null) {
                    listener.bindSuccess(code, userInfo);
                }

                EventUtil.log("bind", userInfo.getUserId(), "facebook", facebookId, "success");
                finish();
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                BindDsfListener listener = AstGamePlatform.getInstance().getBindDsfListener();
                if (listener != null) {
                    listener.bindFail(code, msg);
                }
                // Failure leaves the platform user unchanged; that user's id tags the failed
                // event.
                UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
                EventUtil.log("bind", userInfo.getUserId(), "facebook", facebookId, "failed");

                finish();
            }
        });
        dsfHandler.post();
        // The Facebook session is logged out once post returns; the bind only uses the id and name
        // already taken from it.
        LoginManager.getInstance().logOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must run for Facebook login results to reach the callback registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
