/*
 * Shows a screen for the mobile number held in text_login_account and asks the server to text a
 * code to it. The enter button records the codeverify tracking point, validates the number and
 * sends message 4000. A reply whose code is 200 sets the number on the activity's
 * send-verification view and shows that view through the ViewManager. Any other code, a reply that
 * cannot be parsed or a failed state makes the activity show its guest-login tip. Back pops this
 * view, while close also clears the manager and finishes the activity.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.RegUtil;
import com.zenravio.sdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import platform.network.MessageCallback;
import platform.network.MessageManager;

/**
 * 手机号验证登录界面
 */

public class PhoneLoginView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "SdkInvoker";
    ImageView image_login_back;
    ImageView image_close;
    TextView text_login_account;
    Button button_enter;
    private ViewManager manager;
    /**
     * Obtained by casting the context in init, so the view must be created inside a LoginActivity.
     */
    private LoginActivity loginActivity;

    public PhoneLoginView(@NonNull Context context) {
        super(context);
        init();
    }

    public PhoneLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        loginActivity = (LoginActivity) getContext();
        manager = ViewManager.getInstance(loginActivity);
        // Inflates into this FrameLayout so that the lookups below find the layout's controls.
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_phone_verfity_login, this);
        image_login_back = (ImageView) findViewById(R.id.image_vlogin_back);
        button_enter = (Button) findViewById(R.id.button_vlogin_login);
        image_close = (ImageView) findViewById(R.id.image_vlogin_close);
        text_login_account = (TextView) findViewById(R.id.text_vlogin_account);
        image_close.setOnClickListener(this);
        image_login_back.setOnClickListener(this);
        button_enter.setOnClickListener(this);
        text_login_account.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == image_login_back.getId()) {
            manager.popView();
        } else if (v.getId() == image_close.getId()) {
            // Close clears every view held by the manager before finishing the activity, whereas
            // back only pops this one.
            manager.clear();
            loginActivity.finish();
        } else if (v.getId() == button_enter.getId()) {
            // The tracking point is recorded before validation, so it is set even when the number
            // is then rejected.
            loginActivity.setDataTrackingPoint("codeverify");
            sock_requestCode(v);
        }

    }

    /**
     * 短信验证码请求
     *
     * @param v
     */
    private void sock_requestCode(View v) {
        LogUtil.info(TAG, "requestCode");
        // The number comes from the displayed text, trimmed, not from an input field.
        final String mobile = text_login_account.getText().toString().trim();
        boolean regResult = RegUtil.pattern_mobile(mobile);
        if (!regResult) {
            String tip = CAConstants.getString(loginActivity, "sdk_tip_mReg_phone", "string");
            ToastUtil.show(getContext(), tip, Toast.LENGTH_SHORT);
            return;
        }
        // Popup anchored to the tapped button; each branch of the callback closes it first.
        loginActivity.show_popwindow(v);
        String[] args = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(args);
        String appid = Http_CA.params.get("appid");
        String agent = Http_CA.params.get("agent");
        String channel = Http_CA.params.get("channel");
        String model = Http_CA.params.get("model");

        // Same request shape as the code request on the verification form: app identity, model,
        // mobile and the trailing 2012.
        Object[] reqs = new Object[]{appid, agent, channel, model, mobile, 2012};
        MessageManager.getInstance().waitMessage(4000, reqs, new MessageCallback() {
            @Override
            public void operate(int type, int state, Object msg) {
                loginActivity.close_popwindow();
                if (state == 200) {
                    try {
                        JSONObject retObj = new JSONObject((String) msg);
                        // code is read as a string and compared with 200 ignoring case, so both a
                        // numeric 200 and the text 200 pass the check below.
                        String code = retObj.getString("code");
                        final String info = retObj.getString("msg");
                        // The server's msg is toasted whatever the code, before the branch on it.
                        loginActivity.runInThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(loginActivity, "" + info, Toast.LENGTH_SHORT);
                            }
                        });
                        if ("200".equalsIgnoreCase(code)) {
                            loginActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The number is set on the send-verification view before that
                                    // view is shown.
                                    loginActivity.getSendVerification().setNowPhone(mobile);
                                    manager.showView(loginActivity.getSendVerification());
                                }
                            });
                        } else {
                            loginActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    loginActivity.showRecommendGuestLoginTip();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // An unreadable reply is handled like a failed request.
                        e.printStackTrace();
                        loginActivity.toast("获取验证码失败，请稍后再试");
                        loginActivity.runInThread(new Runnable() {
                            @Override
                            public void run() {
                                loginActivity.showRecommendGuestLoginTip();
                            }
                        });
                    }
                } else {
                    // A timeout state of -20 also restarts the socket; every failed state ends
                    // with the same toast and guest-login tip.
                    if (state == -20) {//超时
                        MessageManager.getInstance().restatSocket();
                    }
                    loginActivity.toast("获取验证码失败，请稍后再试");
                    loginActivity.runInThread(new Runnable() {
                        @Override
                        public void run() {
                            loginActivity.showRecommendGuestLoginTip();
                        }
                    });
                }
            }
        });
    }
}
