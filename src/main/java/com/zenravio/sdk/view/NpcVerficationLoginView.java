/*
 * Implements a sign-in form where the user types a mobile number and an SMS code. Text watchers
 * keep phoneNum and phoneCode in step with the two fields and recompute enterButtonEnable through
 * checkButtonState. The request button validates the number and sends message 4000; a reply with
 * state 200 starts a 60-second countdown that blocks new requests until it ends. The login button
 * sends message 4001 to check the code, and the attach value it returns feeds message 2012, whose
 * reply supplies the account name and password passed to loginActivity.loginSuccessSocket. The
 * host context must be a LoginActivity, since init casts it.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
 * Clicks from all three controls arrive through onClick, which dispatches on the view id.
 */
public class NpcVerficationLoginView extends FrameLayout implements View.OnClickListener {

    private LoginActivity loginActivity;
    private ViewManager manager;
    private Button verifyLogin;
    EditText editText_phoneNum;
    EditText editText_phoneCode;
    /**
     * Starts empty so that checkButtonState sees length 0 before anything is typed; after that the
     * watcher overwrites it on every edit.
     */
    private String phoneNum="";
    /**
     * Same rule as phoneNum, kept in step by the second watcher.
     */
    private String phoneCode="";
    /**
     * Only checkButtonState sets this, and do_phoneLogin does nothing while it is false, so the
     * grey-styled button stays inert.
     */
    private boolean enterButtonEnable = false;      //登录按钮是否可以点击
    ImageView image_phone;
    ImageView image_code;
    ImageView image_verify_back;
    Button button_reqCode;
    /**
     * Zero means a code may be requested; a successful code request sets it to 60 and
     * countdownRunnable lowers it once per tick.
     */
    int codeCooling = 0;  //验证码冷却时间,单位是秒
    public static final String TAG = "SdkInvoker";
    /**
     * Created with no Looper argument, so its posts run on the Looper of the thread that
     * constructs this view.
     */
    Handler handler = new Handler();
    /**
     * Each run lowers the counter first and reschedules itself only while it is still positive.
     * Starting from 60, the first run shows 59S, and the run that takes it from 1 to 0 restores
     * the label, so the countdown lasts about 59 seconds.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            codeCooling--;
            if (codeCooling > 0) {
                button_reqCode.setText(String.format(codeCooling + "S", codeCooling + ""));
                handler.postDelayed(this, 1000);
            } else {
                // Clamps to zero, so a run that starts at zero still leaves the counter at zero
                // rather than negative.
                codeCooling = 0;
                button_reqCode.setText("发送验证码");
            }
        }
    };

    public NpcVerficationLoginView(@NonNull Context context) {
        super(context);
        init();
    }


    public NpcVerficationLoginView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcVerficationLoginView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // The cast throws ClassCastException if this view is created in any context other than a
        // LoginActivity.
        loginActivity = (LoginActivity) getContext();
        manager = ViewManager.getInstance(loginActivity);
        // Inflating with this as the root attaches the layout's children to this FrameLayout, so
        // the findViewById calls below search inside it.
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_verfication_login, this);
        verifyLogin = (Button) findViewById(R.id.button_verlogin_enter);
        editText_phoneNum = (EditText) findViewById(R.id.editText_verlogin_name);
        editText_phoneCode = (EditText) findViewById(R.id.editText_verlogin_pwd);
        image_phone = (ImageView) findViewById(R.id.image_verlogin_user);
        image_code = (ImageView) findViewById(R.id.image_verlogin_lock);
        button_reqCode = (Button)findViewById(R.id.button_verlogin_reqcode);
        image_verify_back = (ImageView) findViewById(R.id.imageView_verify_back);
        button_reqCode.setOnClickListener(this);
        verifyLogin.setOnClickListener(this);
        image_verify_back.setOnClickListener(this);
        initEditTextListener();
        // Runs once at construction so the button starts in its disabled style while both fields
        // are empty.
        checkButtonState();
    }

    public void initEditTextListener() {
        editText_phoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNum = editText_phoneNum.getText().toString();
                if (phoneNum.length() > 0) {
                    // The icon switches between its filled and empty variants on each edit, and
                    // the button state is then recomputed from both cached values.
                    image_phone.setImageResource(R.mipmap.phonenumber_2_icon);
                } else {
                    image_phone.setImageResource(R.mipmap.phone_number_icon);
                }
                checkButtonState();
            }
        });

        editText_phoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneCode = editText_phoneCode.getText().toString();
                if (phoneCode.length() > 0) {
                    image_code.setImageResource(R.mipmap.verification_1_icon);
                } else {
                    image_code.setImageResource(R.mipmap.verification_2_icon);
                }
                checkButtonState();
            }
        });
    }

    //监听两个editText,判断他们的字符长度,来控制登陆按钮样式
    public void checkButtonState() {
        // Only the lengths are checked here; the mobile format is checked later with
        // RegUtil.pattern_mobile when a button is tapped.
        if (phoneCode.length() > 0
                && phoneNum.length() > 0) {
            verifyLogin.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter);
            verifyLogin.setTextColor(Color.parseColor("#FFFFFF"));
            enterButtonEnable = true;
        } else {
            verifyLogin.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
            verifyLogin.setTextColor(Color.parseColor("#FDFDFD"));
            enterButtonEnable = false;
        }
    }

    /**
     * 手机验证码获取
     */
    private void do_getCode(View v) {
        Log.i(TAG, "click area clickArea_code");
        // While a countdown is running the tap is ignored silently, with no toast.
        if (codeCooling > 0) {
            return;
        }
        String tip = CAConstants.getString(loginActivity, "sdk_tip_mReg_phone", "string");
        // Validates the cached phoneNum, which holds the field's text as of its last edit.
        boolean regResult = RegUtil.pattern_mobile(phoneNum);
        if (!regResult) {
            ToastUtil.show(getContext(), tip, Toast.LENGTH_SHORT);
            return;
        }
        sock_requestCode(v, phoneNum);

    }

    /**
     * 短信验证码请求
     *
     * @param v
     * @param mobile
     */
    private void sock_requestCode(View v, final String mobile) {
        // Shows a popup anchored to the tapped view; each branch of the callback closes it first.
        loginActivity.show_popwindow(v);
        // Request parameters are rebuilt on every call from the args entry in
        // NPCSdkManager.stackMap; the cast requires that entry to be a String array.
        String[] args = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(args);
        String appid = Http_CA.params.get("appid");
        String agent = Http_CA.params.get("agent");
        String channel = Http_CA.params.get("channel");
        String model = Http_CA.params.get("model");

        // Message 4000 carries the app identity, the device model and the mobile number, with the
        // trailing 2012 sent as it is.
        Object[] reqs = new Object[]{appid, agent, channel, model, mobile, 2012};
        MessageManager.getInstance().waitMessage(4000, reqs, new MessageCallback() {
            @Override
            public void operate(int type, int state, Object msg) {
                loginActivity.close_popwindow();
                if (state == 200) {
                    try {
                        JSONObject retObj = new JSONObject((String) msg);
                        // getInt throws JSONException when code is missing or not an integer,
                        // which skips the countdown and the toast. Its value is not used
                        // otherwise, so any reply with state 200 and an integer code starts the
                        // cooldown.
                        retObj.getInt("code");
                        final String info = retObj.getString("msg");
                        codeCooling = 60;
                        // Posting through handler moves the countdown onto the handler's thread
                        // instead of the callback's; the first run happens at once and shows 59S.
                        handler.post(countdownRunnable);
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
                    // A timeout state of -20 restarts the socket before the error is reported;
                    // every non-200 state is passed to dealError.
                    if (state == -20) {//超时
                        MessageManager.getInstance().restatSocket();
                    }
                    loginActivity.dealError(type, state, (String) msg);
                }
            }
        });
    }


    /**
     * 手机验证码登陆-点击事件
     */
    private void do_phoneLogin(final View v) {
        // Does nothing unless both fields are non-empty, as last worked out by checkButtonState.
        if (enterButtonEnable) {   //是否符合请求的基本条件
            //检测输入框内容是否合法
            String tip = CAConstants.getString(loginActivity, "sdk_tip_mReg_phone", "string");
            boolean regResult = RegUtil.pattern_mobile(phoneNum);
            if (!regResult) {
                ToastUtil.show(getContext(), tip, Toast.LENGTH_SHORT);
                return;
            }
            //手机验证码检查请求
            loginActivity.show_popwindow(v);
            String[] args = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
            Http_CA.initparams(args);
            String appid = Http_CA.params.get("appid");
            String agent = Http_CA.params.get("agent");
            String channel = Http_CA.params.get("channel");
            String model = Http_CA.params.get("model");

            // Message 4001 carries the number, the typed code, an empty string and the mode label
            // codeLogin.
            Object[] reqs = new Object[]{appid, agent, channel, model, phoneNum, phoneCode, "", "codeLogin"};
            MessageManager.getInstance().waitMessage(4001, reqs, new MessageCallback() {
                @Override
                public void operate(int type, int state, Object msg) {
                    loginActivity.close_popwindow();
                    String info_text = null;
                    // info_text stays null when the check succeeds or when the reply cannot be
                    // parsed, so no toast follows in those cases; the other failure paths set it
                    // to a message.
                    if (state == 200) {
                        try {
                            JSONObject js_result = new JSONObject((String) msg);
                            int code = js_result.getInt("code");
                            // attach is read only once code is 200, so a failed check without it
                            // still shows its msg.
                            if (code != 200) {
                                LogUtil.info(TAG, "" + info_text);
                                info_text = js_result.getString("msg");
                            } else {
                                String Attach = js_result.getString("attach");  //拿到验证反馈
                                // phoneNum and phoneCode are read when the reply arrives, not when
                                // the request was sent.
                                do_phoneLogin_step2(v, phoneNum, phoneCode, Attach);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A timeout restarts the socket and sets a fixed message; other states try
                        // to read msg from the reply body, and a body that is not JSON leaves
                        // info_text null.
                        if (state == -20) { //超时
                            MessageManager.getInstance(null).restatSocket();
                            info_text = "请求超时， 请稍后再试";
                        } else {
                            try {
                                JSONObject js_result = new JSONObject((String) msg);
                                LogUtil.info(TAG, "" + info_text);
                                info_text = js_result.getString("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (info_text != null) {
                        // Copied into a final local so that the anonymous Runnable can capture it.
                        final String toastSr = info_text;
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

    }

    /**
     * 手机验证码登陆-请求
     */
    private void do_phoneLogin_step2(final View v, final String mobile, String veritycode, String attach) {
        // Opens a fresh popup because the 4001 callback has already closed its own.
        loginActivity.show_popwindow(v);
        String[] args = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(args);
        String appid = Http_CA.params.get("appid");
        String agent = Http_CA.params.get("agent");
        String channel = Http_CA.params.get("channel");

        // Unlike the two earlier requests, message 2012 leaves out the model and adds the attach
        // token returned by the check.
        Object[] reqs = new Object[]{appid, agent, channel, mobile, veritycode, attach};
        MessageManager.getInstance().waitMessage(2012, reqs, new MessageCallback() {
            @Override
            public void operate(int type, int state, Object msg) {
                loginActivity.close_popwindow();
                String errorInfo = null;
                if (state == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(((String) msg));
                        // A missing extra object, username or password throws, and the exception's
                        // message becomes the toast.
                        JSONObject extra = jsonObject.getJSONObject("extra");
                        String CAuser = extra.getString("username");
                        String CApwd = extra.getString("password");
                        // Passes false, the returned username and password, the isVerifyLogin
                        // marker and the mobile number, together with the raw reply string.
                        loginActivity.loginSuccessSocket(new Object[]{false, CAuser, CApwd, "isVerifyLogin", mobile},(String)msg);
                    } catch (Exception e) {
                        errorInfo = e.getMessage();
                        e.printStackTrace();
                    }
                } else {
                    // A timeout here only sets a toast message and does not restart the socket as
                    // the earlier requests do; other failures go to dealError.
                    if (state == -20) { //超时
                        errorInfo = "请求超时，请稍后再试";
                    } else {
                        loginActivity.dealError(type, state, (String) msg);
                    }
                }
                if (errorInfo != null) {
                    ToastUtil.show(loginActivity, errorInfo, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares ids, so the three controls need distinct ids in the layout.
        if (v.getId() == button_reqCode.getId()) {
            do_getCode(v);
        } else if (v.getId() == verifyLogin.getId()) {
            do_phoneLogin(v);
        } else if (v.getId() == image_verify_back.getId()) {
            manager.popView();
        }
    }
}
