/*
 * Builds the quick-login page that the login activity hosts. It inflates a fixed layout and hides
 * the QQ, WeChat, Weibo and game-account buttons whose login config is off, then sends every
 * button click through one onClick. A click starts a third-party login on the activity, pushes
 * another page onto the shared ViewManager stack, pops back, or clears the stack and finishes the
 * activity. The view needs a LoginActivity as its context, because init casts getContext() to it
 * and every handler calls into it. A guest-login path sends its request through MessageManager and
 * hands a successful response to the activity.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.ToastUtil;

import java.util.Map;

import platform.network.GlobalConfig;
import platform.network.MessageCallback;
import platform.network.MessageManager;

public class QuickLoginView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "SdkInvoker";
    ImageView qq_login, wx_login, wb_login, preUser_login,phone_login; // 方法一界面
    ImageView imageView_back, imageView_close;
    boolean hadLayout = false;
    /**
     * Time of the last accepted WeChat click in milliseconds; zero means no click has been
     * accepted yet, and checkClickTime treats that as the first click.
     */
    long clickTime = 0;

    private LoginActivity loginActivity;
    private ViewManager manager;

    public QuickLoginView(@NonNull Context context) {
        super(context);
        init();
    }

    public QuickLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QuickLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init() {
        // The cast throws ClassCastException in any other context, so every constructor, each of
        // which calls init, requires a LoginActivity host.
        loginActivity = (LoginActivity) getContext();
        manager = ViewManager.getInstance(loginActivity);

        // The layout must be inflated into this view before the findViewById calls below, because
        // those lookups search only this view's children.
        LayoutInflater.from(getContext()).inflate(R.layout.npc_login_page_v3, this);

        qq_login = (ImageView) findViewById(R.id.image_quick_qq_v3);
        wx_login = (ImageView) findViewById(R.id.image_quick_wx_v3);
        wb_login = (ImageView) findViewById(R.id.image_quick_wb_v3);
        preUser_login = (ImageView) findViewById(R.id.image_quick_jle_v3);
        phone_login = (ImageView) findViewById(R.id.image_quick_phone3);


        // 隐藏
        if (!loginActivity.getConfigState(LoginActivity.LoginConfig_qq)) { // QQ
            qq_login.setVisibility(GONE);
        }

        if (!loginActivity.getConfigState(LoginActivity.LoginConfig_wx)) { // 微信
            wx_login.setVisibility(GONE);
        }

        if (!loginActivity.getConfigState(LoginActivity.LoginConfig_wb)) { // 微博
            wb_login.setVisibility(GONE);
        }

        // 游客配置只查询，不影响界面
        if (!loginActivity.passportHasGuest()) {
            loginActivity.getConfigState(LoginActivity.LoginConfig_guset);
        }

        //方法三隐藏
        if (!loginActivity.getConfigState(LoginActivity.LoginConfig_preuser)) {
            preUser_login.setVisibility(GONE);
        }

        imageView_back = (ImageView) findViewById(R.id.image_vlogin_back_v3);
        imageView_close = (ImageView) findViewById(R.id.image_vlogin_close_v3);

        imageView_close.setOnClickListener(this);
        imageView_back.setOnClickListener(this);

        wb_login.setOnClickListener(this);
        qq_login.setOnClickListener(this);
        wx_login.setOnClickListener(this);


        preUser_login.setOnClickListener(this);
        phone_login.setOnClickListener(this);

    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * 检查button点击时间
     */
    public boolean checkClickTime() {
        // Debounces clicks that come within 1500 ms of the last accepted one; a rejected click
        // does not move clickTime. With clicks at t, t+1000 and t+1600 ms, the first is accepted
        // and recorded, the second fails because 1000 < 1500, and the third passes because 1600 ≥
        // 1500 and becomes the new reference.
        boolean isContinue = true;
        if (clickTime == 0) {
            clickTime = System.currentTimeMillis();
        } else {

            long nowTime = System.currentTimeMillis();
            if (nowTime - clickTime < 1500L) {

                Log.i(TAG, "false");
                isContinue = false;
            } else {
                clickTime = nowTime;
            }
        }
        return isContinue;
    }


    @Override
    public void onClick(View v) {
        // Buttons are matched by view id. Only the WeChat branch goes through checkClickTime; the
        // other buttons act on every tap.
        if (v.getId() == qq_login.getId()) {
            loginActivity.setDataTrackingPoint("qq") ;
            do_qq_login(v);
        } else if (v.getId() == wx_login.getId()) {
            if (checkClickTime()) {

                do_wx_login(v);
            }
        } else if (v.getId() == wb_login.getId()) {
            loginActivity.setDataTrackingPoint("weibo") ;
            do_wb_login(v);
        } else if (v.getId() == preUser_login.getId()) {
            loginActivity.setDataTrackingPoint("preuser") ;
            do_gameAccLogin(v);
        } else if (v.getId() == imageView_close.getId()) {
            // Closing empties the whole view stack before finishing, so no page is left on it when
            // the activity goes away.
            manager.clear();
            loginActivity.finish();
        } else if (v.getId() == imageView_back.getId()) {

            // Back opens the passport login page instead of the previous page only when the stored
            // passport map has more than one entry and getFastLoginAccount finds an account for
            // its "sort" order; otherwise it simply pops.
            Map<String, String[]> passportMap = loginActivity.getPassportAccount();
            if (passportMap.size() > 1) {
                String[] sortArr = passportMap.get("sort");
                String[] fastLoginData = loginActivity.getFastLoginAccount(sortArr, passportMap);
                if (fastLoginData == null) {
                    manager.popView();
                } else {
                    manager.showView(loginActivity.getPassportLoginView());
                }
            } else {
                manager.popView();
            }

        } else if (v.getId() == phone_login.getId()) {
           phone_Login(v);
        }
    }


    // 游客登录
    public void do_guestLogin(View view) {
        Log.i(TAG, "do_guestLogin");
        // The popup shown here is closed at the start of the callback, whatever the status.
        loginActivity.show_popwindow(view);

        loginActivity.runInSysThread(new Runnable() {

            @Override
            public void run() {
                // Request parameters come from the "args" array stored in the SDK manager's
                // stackMap. Http_CA.initparams parses that array into Http_CA.params before appid,
                // agent and channel are read.
                String[] list = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
                Http_CA.initparams(list);
                String appid = Http_CA.params.get("appid");
                String agent = Http_CA.params.get("agent");
                String channel = Http_CA.params.get("channel");
                final String deviceId = NPCSdkManager.getInstance().getDeviceid(loginActivity);
                Object[] sendArgs = new Object[]{appid, agent, channel, deviceId};
                // Message 2010 carries appid, agent, channel and the device id. The callback has
                // three outcomes: status 200 logs in as a guest, -20 resets the socket and toasts
                // a timeout, and any other status goes to the activity's dealError.
                MessageManager.getInstance().waitMessage(2010, sendArgs, new MessageCallback() {
                    @Override
                    public void operate(int action, int status, Object message) {

                        loginActivity.close_popwindow();
                        String errorInfo = null;
                        if (status == 200) {
                            GlobalConfig.SDK_ENTRY = "quicklogin_guest" ;
                            // The device id is passed as the account identifier, with no password
                            // and the "isGuest" marker, together with the raw response string.
                            loginActivity.loginSuccessSocket(new Object[]{true, deviceId, null, "isGuest"}, (String) message);

                        } else if (status == -20) {
                            errorInfo = "请求超时，请稍后再试";
                            MessageManager.getInstance().restatSocket();
                        } else {
                            loginActivity.dealError(action, status, (String) message);
                        }
                        if (errorInfo != null) {
                            final String errorText = errorInfo;
                            loginActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(loginActivity, "" + errorText, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    // 游戏账号登录
    private void do_gameAccLogin(View v) {
        Log.i(TAG, "do_gameAccLogin");
        // Game-account and phone login only push a page that the activity supplies; the login
        // itself happens on that page.
        manager.showView(loginActivity.getLoginView());
    }


    //手机号登录
    private void phone_Login(View v){
        Log.i(TAG,"phone_Login") ;
        manager.showView(loginActivity.getPhoneView());
    }

    // 微信登录
    private void do_wx_login(View v) {
    }

    // QQ登录
    private void do_qq_login(View v) {
        Log.i(TAG, "do_qq_login");
        String SCOPE = "all";
        // Starts the Tencent login with the "all" scope; the result comes back through the
        // activity's qq_loginListener, not through this view.
        loginActivity.mTencent.login(loginActivity, SCOPE, loginActivity.qq_loginListener);
    }

    // 微博登录
    private void do_wb_login(View v) {
    }


}
