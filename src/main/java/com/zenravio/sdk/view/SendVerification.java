/*
 * Runs the verification-code step of phone login: it shows the target number, takes the code the
 * user enters, and restarts a 60-second resend countdown each time the view becomes visible. A
 * completed code starts a two-request login. The first message sends the phone number and code and
 * returns an attach value, and only a response code of 200 leads to the second message, whose
 * reply carries the username and password handed to the activity. One Runnable on a Handler drives
 * the resend label: it reposts itself every second until the count reaches zero, and hiding or
 * detaching the view cancels it. Resend and login both read nowPhone, which stays empty until
 * setNowPhone is called.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

public class SendVerification extends FrameLayout implements View.OnClickListener {


    ImageView imageView_back, imageView_close;
    VerificationCodeInput verificationCodeInput;
    private TextView textView_nowPhone,txtView_resend;  // related nowphone's txt
    /**
     * Countdown length in seconds; the label reaches zero after this many one-second ticks.
     */
    public static final int INIT_DOWNCOUNT = 60;
    /**
     * Seconds left before a resend is allowed. It is reset to INIT_DOWNCOUNT on show and on
     * resend, and only countdownRunnable decrements it.
     */
    int downcount = INIT_DOWNCOUNT; // 重新发送单位S
    String verifyCode = ""; // 验证码
    String nowPhone = ""; // 当前手机号

    private LoginActivity loginActivity;
    private ViewManager manager;

    /**
     * Made with the no-argument constructor, so the Handler binds to the looper of the thread that
     * builds the view, and countdown ticks run on that thread.
     */
    Handler handler = new Handler();

    public SendVerification(@NonNull Context context) {
        super(context);
        init();
    }

    public SendVerification(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SendVerification(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    public void init() {
        // The children found below exist only after this inflate. The next line's cast requires a
        // LoginActivity context.
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_send_verfication_login, SendVerification.this);

        loginActivity = (LoginActivity) getContext();
        manager = ViewManager.getInstance(loginActivity);

        verificationCodeInput = (VerificationCodeInput) findViewById(R.id.verificationCodeInput);
        txtView_resend = (TextView) findViewById(R.id.text_sendveri_resend);

        txtView_resend.setOnClickListener(this);
        imageView_back = (ImageView) findViewById(R.id.image_sendveri_back);
        imageView_close = (ImageView) findViewById(R.id.image_sendveri_close);
        textView_nowPhone = (TextView) findViewById(R.id.text_sendveri_phone);

        imageView_back.setOnClickListener(this);
        imageView_close.setOnClickListener(this);

        //输入完成
        verificationCodeInput.setOnCompleteListener(new VerificationCodeInput.Listener() {

            @Override
            public void onComplete(String content) {
                // The code is stored in the field because do_phoneLogin reads verifyCode from
                // there and passes it on to step two.
                verifyCode = content;
                LogUtil.info(LoginActivity.TAG, "verifyCode received");
                do_phoneLogin();
            }
        });

        // The resend label starts unclickable; only countdownRunnable makes it clickable again,
        // once the count reaches zero.
        txtView_resend.setClickable(false) ;

    }


    /**
     * Stores the number that both resend and login requests use, and shows it. The "" prefix turns
     * a null phone into the text "null" rather than throwing.
     */
    public void setNowPhone(String phone) {
        nowPhone = phone;
        textView_nowPhone.setText("" + phone);

    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Each time the view is shown, the input is reset and the countdown restarts from 60, with
        // the first tick one second later; a tick still pending is dropped first. Hiding the view
        // cancels the pending tick.
        if (visibility == VISIBLE) {
            restCodeInput();
            downcount = INIT_DOWNCOUNT;
            txtView_resend.setText(downcount + "S后重新发送");
            txtView_resend.setTextColor(Color.parseColor("#BBBBBB"));
            LogUtil.info(LoginActivity.TAG, "sendverication visibility:" + visibility);
            handler.removeCallbacks(countdownRunnable);
            handler.postDelayed(countdownRunnable, 1000);
        } else {
            handler.removeCallbacks(countdownRunnable);
        }


    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.info(LoginActivity.TAG, "onDetachedFromWindow: sendverification");
        // Removing the pending tick on detach stops the Handler from running the Runnable, which
        // updates this view's label, after the view has left the window.
        handler.removeCallbacks(countdownRunnable);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == txtView_resend.getId()) {
            LogUtil.info(LoginActivity.TAG, "textView resend");
            resendVerifyCode(v);
        } else if (v.getId() == imageView_back.getId()) {
            manager.popView();
        } else if (v.getId() == imageView_close.getId()) {
            manager.clear();
            loginActivity.finish();
        }
    }


    /**
     * Each tick decrements the count and redraws the label. Starting from 60, the label shows 59
     * after the first second; on the 60th tick it switches to the resend prompt in the focus
     * color, becomes clickable, and no further tick is posted. Every tick also sets the label
     * unclickable, so a resend cannot start mid-countdown.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {

            //重新发送不可点击
            txtView_resend.setClickable(false) ;
            downcount--;
            txtView_resend.setText(downcount + "S后重新发送");
            Log.i(LoginActivity.TAG, "" + downcount);
            if (downcount == 0) {
                txtView_resend.setText("重新发送验证码");
                txtView_resend.setClickable(true); // 可以点击
                txtView_resend.setTextColor(getResources().getColor(R.color.focus));
                // The tick that reached zero is the one now running, so it is no longer pending;
                // this removal only drops any other tick that was also posted.
                handler.removeCallbacks(countdownRunnable);
            } else {

                handler.postDelayed(countdownRunnable, 1000);
            }

        }
    };


    public void resendVerifyCode(final View v) {
        // The countdown restarts before the number is checked, so even an invalid number locks the
        // resend label for another 60 seconds.
        downcount = INIT_DOWNCOUNT; // 重新发送单位S
        txtView_resend.setText(downcount + "S后重新发送");
        txtView_resend.setTextColor(Color.parseColor("#BBBBBB"));
        handler.postDelayed(countdownRunnable, 1000);
        String mobile = nowPhone;

        // RegUtil.pattern_mobile decides whether the stored number is acceptable. On failure, a
        // tip read from string resources is toasted and no request is sent.
        boolean regResult = RegUtil.pattern_mobile(mobile);
        if (!regResult) {
            String tip = CAConstants.getString(loginActivity, "sdk_tip_mReg_phone", "string");
            ToastUtil.show(this.getContext(), tip, Toast.LENGTH_SHORT);
            return;
        }

        // 重新发送验证码接口
        loginActivity.show_popwindow(v);

        String[] list = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(list);
        String appid = Http_CA.params.get("appid");
        String agent = Http_CA.params.get("agent");
        String channel = Http_CA.params.get("channel");
        String model = Http_CA.params.get("model");

        // Message 4000 carries appid, agent, channel, model and the mobile number, with the
        // integer 2012 as its last argument.
        Object[] sendArgs = new Object[]{appid, agent, channel, model, mobile, 2012};
        MessageManager.getInstance().waitMessage(4000, sendArgs, new MessageCallback() {

            @Override
            public void operate(int action, int state, Object message) {
                loginActivity.close_popwindow();
                if (state == 200) {
                    // 验证码发送成功
                    try {
                        JSONObject jsonObj = new JSONObject((String) message);
                        // On status 200 the body must be JSON with "code" and "msg"; if either is
                        // missing, getString throws, the toast is skipped and only the stack trace
                        // is printed.
                        jsonObj.getString("code");  // 200 不需要再处理了
                        final String info = jsonObj.getString("msg"); // 需要提示信息
                        loginActivity.runInThread(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(loginActivity, "" + info, Toast.LENGTH_SHORT);
                            }
                        });
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                } else {
                    // Status -20 also resets the socket before dealError runs; dealError handles
                    // every non-200 status here.
                    if (state == -20) {

                        MessageManager.getInstance().restatSocket();
                    }
                    loginActivity.dealError(action, state, (String) message);
                }
            }
        });
    }


    /**
     * 第一步登录
     */
    private void do_phoneLogin() {
        loginActivity.show_popwindow(this);
        String[] list = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(list);
        String appid = Http_CA.params.get("appid");
        String agent = Http_CA.params.get("agent");
        String channel = Http_CA.params.get("channel");
        String model = Http_CA.params.get("model");
        // Message 4001 sends the phone number and code with an empty string and the "codeLogin"
        // marker. Only a JSON "code" of 200 in a status-200 reply moves on to step two with the
        // returned "attach".
        Object args[] = {appid, agent, channel, model, nowPhone, verifyCode, "", "codeLogin"};
        MessageManager.getInstance().waitMessage(4001, args, new MessageCallback() {

            @Override
            public void operate(int action, int status, Object message) {

                loginActivity.close_popwindow();
                String errorInfo = null;

                if (status == 200) {
                    try {
                        JSONObject jsonObj = new JSONObject((String) message);
                        int code = jsonObj.getInt("code");
                        String attach = jsonObj.getString("attach");
                        if (code != 200) {

                            LogUtil.info(LoginActivity.TAG, "" + errorInfo);
                            errorInfo = jsonObj.getString("msg");
                        } else {
                            do_phoneLogin_step2(nowPhone, verifyCode, attach);
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } else {
                    // A non-200 status clears the entered code so the user can type it again.
                    restCodeInput();
                }

                // This block runs for every status. For -20 it resets the socket and sets a
                // timeout message; for any other status, 200 included, it parses the reply again
                // and takes its "msg" as the toast text, replacing the value set above.
                if (status == -20) {
                    MessageManager.getInstance(null).restatSocket();
                    errorInfo = "请求超时， 请稍后再试";
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject((String) message);
                        LogUtil.info(LoginActivity.TAG, "" + errorInfo);
                        errorInfo = jsonObj.getString("msg");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                if (errorInfo != null) {
                    final String toastSr = errorInfo;
                    loginActivity.runInThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(loginActivity, "" + toastSr, Toast.LENGTH_SHORT);
                        }
                    });

                }
            }
        });
    }

    /**
     * 第二步登录
     */
    private void do_phoneLogin_step2(final String mobile, String veritycode, String attach) {
        loginActivity.show_popwindow(this);
        String[] list = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(list);
        String appid = Http_CA.params.get("appid");
        String agent = Http_CA.params.get("agent");
        String channel = Http_CA.params.get("channel");

        // Step two sends message 2012 with appid, agent, channel, the mobile number, the code and
        // the attach value from step one; model is not sent here.
        Object args[] = {appid, agent, channel, mobile, veritycode, attach};
        MessageManager.getInstance().waitMessage(2012, args, new MessageCallback() {

            @Override
            public void operate(int action, int status, Object message) {

                loginActivity.close_popwindow();
                String errorInfo = null;
                if (status == 200) {
                    try {
                        JSONObject jsonObj = new JSONObject((String) message);
                        JSONObject extra = jsonObj.getJSONObject("extra");
                        String username = extra.getString("username");
                        String password = extra.getString("password");

                        // The false flag, the username and password from "extra", the
                        // "isVerifyLogin" marker and the mobile number as a fifth element go to
                        // the activity's loginSuccessSocket together with the raw response.
                        loginActivity.loginSuccessSocket(new Object[]{false, username, password, "isVerifyLogin", mobile}, (String) message);

                    } catch (Exception e) {
                        // If "extra", "username" or "password" is missing, the exception message
                        // becomes the toast text.
                        errorInfo = e.getMessage();
                        e.printStackTrace();
                    }

                } else {
                    //失败重置验证码输入
                    restCodeInput();

                }
                if (status == -20) {
                    errorInfo = "请求超时，请稍后再试";
                } else {
                    // dealError is called for every status except -20, including 200 after a
                    // successful login.
                    loginActivity.dealError(action, status, (String) message);
                }

                if (errorInfo != null) {
                    // This toast is shown directly, not through runInThread as in the other
                    // callbacks.
                    ToastUtil.show(loginActivity, errorInfo, Toast.LENGTH_SHORT);
                }
            }
        });

    }


    /**
     * 重置验证码输入
     */
    public void restCodeInput() {

        // Clearing goes through the input's onKeyDelete and, like the other UI updates in message
        // callbacks, is run through runInThread.
        loginActivity.runInThread(new Runnable() {
            @Override
            public void run() {
                verificationCodeInput.onKeyDelete();
            }
        });
    }
}
