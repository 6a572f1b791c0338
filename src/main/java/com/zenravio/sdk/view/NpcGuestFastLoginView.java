/*
 * Automatically logs in as a guest behind a loading screen and welcome message. When the view
 * becomes visible, it reads any stored guest credentials from NPCSdkManager's stackMap and
 * schedules guestLogin two seconds later. guestLogin sets the HTTP parameters and runs the request
 * through runInSysThread. Stored credentials use http_login; otherwise http_gusetLogin is used.
 * The result, judged by dealError, is handled back through runInThread. Success records
 * registration tracking and calls loginSuccess; failure replaces this view with the login view.
 * Tapping the change area before the attempt starts, or detaching the view, cancels the pending
 * attempt.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;

import java.util.Map;

/**
 * @ClassName:自动登录游客账户
 */
public class NpcGuestFastLoginView extends FrameLayout implements View.OnClickListener {
    /**
     * True from the moment the delayed attempt starts until the HTTP result returns. While true,
     * the change tap is ignored.
     */
    public boolean isLogin = false;
    public static final String TAG = "SdkInvoker";
    ImageView loadingImage;
    View clickarea_change;
    TextView textView_welcome;
    /**
     * Holds the delayed login runnable so that onClick, a failed result and onDetachedFromWindow
     * can cancel it.
     */
    Handler handler = new Handler();

    private LoginActivity loginActivity;
    private ViewManager manager;

    public NpcGuestFastLoginView(Context context) {
        super(context);
        this.init();
    }

    public NpcGuestFastLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public NpcGuestFastLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public void init() {
        // The cast requires this view to be created inside a LoginActivity.
        loginActivity = (LoginActivity) this.getContext();
        manager = ViewManager.getInstance(loginActivity);

        LayoutInflater.from(this.getContext()).inflate(R.layout.npc_sdk_include_guest_fastlogin, this);
        loadingImage = (ImageView) this.findViewById(R.id.imageView_gf_loading);
        clickarea_change = this.findViewById(R.id.clickarea_gf_change);
        textView_welcome = (TextView) this.findViewById(R.id.textView_gf_welcome);

        clickarea_change.setOnClickListener(this);

        String gameName = CAConstants.getString(loginActivity, "app_name_cn", "string");
        String str_welcome = CAConstants.getString(loginActivity, "sdk_guest_welcome", "string");

        // The welcome template is formatted with the game name string, so its format specifiers
        // must match that single argument.
        str_welcome = String.format(str_welcome, gameName);
        textView_welcome.setText(str_welcome);

        // Starts at construction. The layout's image drawable must be an AnimationDrawable.
        showLoading();

    }

    /**
     * 显示loading图片动画
     */
    private void showLoading() {
        AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
        anim.start();
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            LogUtil.info(TAG, "guestLogin setVisibility");
            // The record is expected as a String[] of {name, password}. If it is missing or
            // shorter than two elements, the fields keep their earlier values, which start as
            // null.
            String[] userRecord = (String[]) NPCSdkManager.getInstance().stackMap.get("guestRecord");
            if(userRecord!=null && userRecord.length>=2){
                guestName = userRecord[0];
                guestPwd =  userRecord[1];
            }
            // Each VISIBLE call schedules another attempt.
            guestLogin();
        }
    }

    /**
     * Both must be non-null for the stored account login to be used. Otherwise a new guest login
     * is requested.
     */
    private String guestName = null;
    private String guestPwd = null;
    private void guestLogin() {
        LogUtil.info(TAG, "guestLogin...");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLogin = true;
                // The stored SDK args are passed together with username and password pairs, which
                // may be null for a fresh guest.
                String[] caParams = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
                Http_CA.initparams(caParams,"username",guestName,"password",guestPwd);
                // The HTTP request goes through runInSysThread, and all view changes come back
                // through runInThread.
                loginActivity.runInSysThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug(TAG, "http_gusetLogin...");
                        Map<String, String> camap = null;
                        if(guestName!=null&&guestPwd!=null){
                            camap = Http_CA.http_login(getContext());
                        }else{
                            camap = Http_CA.http_gusetLogin(getContext());
                        }
                        final Map<String, String> map = camap;
                        boolean ok = false;
                        // Cleared before the result is judged, so after a failure the change tap
                        // works again.
                        isLogin = false;
                        if (map != null) {
                            String ret = map.get("ret");
                            // A map without "ret" makes parseInt throw NumberFormatException.
                            // Otherwise ok is whatever dealError returns for that code.
                            ok = loginActivity.dealError(-1, Integer.parseInt(ret), null);
                        } else {
                            // A null response means ok stays false, so the failure branch below
                            // shows the login view.
                            loginActivity.dealErrorNull();
                        }
                        final boolean succ = ok;

                        loginActivity.runInThread(new Runnable() {
                            @Override
                            public void run() {
                                if (succ) {
                                    LogUtil.debug(TAG, "登录成功");
                                    // The registered uid comes from the response's "username".
                                    // Agent, channel and device id come from Http_CA.params, which
                                    // initparams filled.
                                    String uid = map.get("username");
                                    DataTracking.data_register(loginActivity, Http_CA.params.get("agent"), Http_CA.params.get("channel")
                                            , Http_CA.params.get("deviceid"), uid);
                                    loginActivity.loginSuccess(map);
                                } else {
                                    // On failure, any further pending callbacks are cleared before
                                    // this view is swapped for the login view.
                                    if (handler != null) {
                                        LogUtil.debug(TAG, "change view");
                                        handler.removeCallbacksAndMessages(null);
                                    }
                                    manager.showView(loginActivity.getLoginView());
                                    manager.removeView(NpcGuestFastLoginView.this);
                                }

                            }
                        });
                    }
                });

            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        final int btnid = v.getId();
        // The tap is honoured only while no attempt is in flight.
        if (btnid == clickarea_change.getId() && !isLogin) {
            if (handler != null) {
                LogUtil.debug(TAG, "onClick change view");
                // Passing null removes every pending callback on this handler, including the
                // scheduled login.
                handler.removeCallbacksAndMessages(null);
            }
            manager.showView(loginActivity.getLoginView());
            manager.removeView(this);
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.debug(TAG, "onDetachedFromWindow:");
        // Detaching cancels the delayed attempt. A request that has already been handed to
        // runInSysThread is not stopped by this.
        if (handler != null) {
            LogUtil.debug(TAG, "removeCallbacksAndMessages");
            handler.removeCallbacksAndMessages(null);
        }
    }
}
