/*
 * Links the signed-in game user to a Google account. onCreate logs a start event, shows a loading
 * dialog, signs the Google client out and, when that finishes, launches the Google sign-in screen
 * with request code 1000. onActivityResult reads the chosen account from the returned intent and
 * hands it to bindGoogle, which posts the account id and display name to the server and reports
 * the outcome to the platform's BindDsfListener, if one is set. The activity finishes as soon as
 * any activity result arrives, after the bind request has been posted or the sign-in error
 * reported.
 */
package com.brarorio.ast.hwsdk.activity.bind;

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
import com.brarorio.ast.hwsdk.http.handler.bind.BindDsfHandler;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;

/**
 * google绑定
 */
public class GoogleBindActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        // Needs a current UserInfo on the platform; the Google id in the start event is empty
        // because none is known yet.
        EventUtil.log("bind", userInfo.getUserId(), "google", "", "start");

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        View view = inflater.inflate(getResIdByName(getApplicationContext(), RES_LAYOUT, "ast_mob_sdk_dialogview"), null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(getResIdByName(getApplicationContext(), RES_ID, "ast_mob_sdk_dialog_view"));
        ImageView spaceshipImage = (ImageView) view.findViewById(getResIdByName(getApplicationContext(), RES_ID, "ast_mob_sdk_loading_img"));
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), getResIdByName(getApplicationContext(), RES_ANIM, "ast_mob_sdk_loading_animation"));
        spaceshipImage.startAnimation(hyperspaceJumpAnimation);
        // Kept in the inherited dialog field so BaseActivity.onDestroy dismisses it.
        dialog = new Dialog(this, getResIdByName(getApplicationContext(), RES_STYLE, "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        dialog.addContentView(linearLayout, new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // Touching outside cancels the dialog; the listener then finishes the activity with no
        // bind listener call.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        TextView loadingMsg = (TextView)linearLayout.findViewById(getResIdByName(getApplicationContext(), RES_ID, "ast_mob_sdk_loading_info"));
        loadingMsg.setText("请稍等。。。");

        // Default sign-in plus the email scope; the bind itself uses only the account id and
        // display name.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(GoogleBindActivity.this, gso);
        // The sign-in intent is launched only after the sign-out task completes, whether or not it
        // succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(GoogleBindActivity.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // Request code 1000 must match the case handled in onActivityResult.
                startActivityForResult(signInIntent, 1000);
            }
        });

    }

    /**
     * Posts the account's id and display name with the platform name and debug flag; neither
     * callback calls finish, because onActivityResult does that right after posting.
     */
    private void bindGoogle(final GoogleSignInAccount account) {
        BindDsfHandler dsfHandler = new BindDsfHandler(account.getId(), account.getDisplayName(), "google", SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                // data is the bound UserInfo; it is saved locally as a COMMON GameAccount and
                // becomes the platform's current user before the listener hears of success.
                UserInfo userInfo = (UserInfo) data;
                GameAccount gameAccount = new GameAccount(GameAccount.COMMON, userInfo.getUserId(), userInfo.getUsername(), "", userInfo.getToken());
                GameUtils.saveAccountInfo(GoogleBindActivity.this, gameAccount);

                AstGamePlatform.getInstance().setUserInfo(userInfo);
                BindDsfListener listener = AstGamePlatform.getInstance().getBindDsfListener();
                if (listener != null) {
                    listener.bindSuccess(code, userInfo);
                }

                EventUtil.log("bind", userInfo.getUserId(), "google", account.getId(), "success");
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
                EventUtil.log("bind", userInfo.getUserId(), "google", account.getId(), "failed");
            }
        });
        dsfHandler.post();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1000:
                // getResult throws ApiException when sign-in fails; a null account skips binding
                // with no listener call.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    if (account != null) {
                        bindGoogle(account);
                    }
                } catch (ApiException e) {
                    // Any sign-in error reaches the listener as code -1, with the status code kept
                    // only in the log.
                    BindDsfListener listener = AstGamePlatform.getInstance().getBindDsfListener();
                    if (listener != null) {
                        listener.bindFail(-1, "绑定失败");
                    }
                    LogUtils.e(TAG, "signInResult:failed code=" + e.getStatusCode(), e);
                    EventUtil.errorLog("GoogleBindException", e);
                }
                break;
        }

        // Runs for every request code and outcome, so the activity closes right after the bind
        // request is posted or the error is reported.
        finish();
    }

}
