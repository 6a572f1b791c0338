/*
 * A password-reset panel that runs inside ModPwdActivity and supports a phone flow or an email
 * flow, chosen by modType. Text watchers copy the three inputs into phoneNum, code and pwd and
 * enable the submit button only when all three are non-empty. The get-code control sends request
 * 4000 (phone) or 5000 (email); a response with state 200 starts a 60-second countdown that blocks
 * further code requests. Submitting takes two round trips through MessageManager: request 4001 or
 * 5001 returns an "attach" value, which is then sent with the new password as request 2021 or
 * 2024. initData must run before any request, because it supplies appid, agent, channel, model,
 * account and modType.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.ui.ModPwdActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.RegUtil;
import com.zenravio.sdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import platform.network.MessageCallback;
import platform.network.MessageManager;

public class NpcModPwdView extends FrameLayout implements View.OnClickListener{
    /**
     * Log tag used by do_getCode and by the logging in both submit callbacks.
     */
    private static final String TAG = "SdkInvoker";
    View clickArea_code;
    ImageView imageView_phone;
    ImageView imageView_code;
    ImageView imageView_lock;
    EditText editText_phone;
    EditText editText_code;
    EditText editText_pwd;
    TextView textView_getCode;
    Button button_submit;

    ImageView imageView_close;
    ImageView imageView_back;

    /**
     * Holds the text of the first input field, which is a phone number in phone mode and an email
     * address in email mode; the email paths read it as the address.
     */
    String phoneNum = "";

    String code = "";
    String pwd = "";

    /**
     * Seconds left before another code may be requested; 0 allows a request. Set to 60 after a
     * code response with state 200 and decremented by countdownRunnable.
     */
    int codeCooling = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this view, so
     * countdownRunnable runs on that thread.
     */
    Handler handler = new Handler();
    /**
     * Each run decrements before it checks. From 60, the first run shows "59S" immediately and
     * reschedules every second down to "1S"; the run that reaches 0 restores the get-code label
     * and stops rescheduling. The format string holds no specifiers, so the extra argument is
     * ignored.
     */
    Runnable countdownRunnable = new Runnable() {
        public void run() {
            codeCooling-- ;
            if(codeCooling > 0){
                textView_getCode.setText(String.format(codeCooling + "S","" + codeCooling));
                handler.postDelayed(this, 1000);
            }else{
                codeCooling = 0;
                textView_getCode.setText("获取验证码");
            }
        }
    };

    /**
     * Set only by checkButtonState; both submit paths return silently while it is false.
     */
    boolean modButtonEnable = false;

    MessageManager messageManager;
    private ModPwdActivity modPwdActivity;

    public String appid, agent, channel, model;
    public String account;
    /**
     * initData changes the input only when this is exactly "email", while onClick and do_getCode
     * compare ignoring case.
     */
    public String modType;//email phone

    public NpcModPwdView(Context context)
    {
        super(context);
        init();
    }
    public NpcModPwdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    public NpcModPwdView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The cast requires the hosting Context to be a ModPwdActivity, or construction throws
     * ClassCastException. Inflating must come before the findViewById calls, which search the
     * inflated children of this FrameLayout.
     */
    public void init(){
        modPwdActivity = (ModPwdActivity) getContext();
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_inlude_mod_password,this);
        clickArea_code = findViewById(R.id.clickarea_mod_code);
        imageView_phone = (ImageView) findViewById(R.id.image_mod_phone);
        imageView_code = (ImageView) findViewById(R.id.image_mod_code);
        imageView_lock = (ImageView) findViewById(R.id.image_mod_lock);
        editText_phone = (EditText) findViewById(R.id.editText_mod_phone);
        editText_code = (EditText) findViewById(R.id.editText_mod_code);
        editText_pwd = (EditText) findViewById(R.id.editText_mod_pwd);
        textView_getCode = (TextView) findViewById(R.id.textView_mod_getCode);
        button_submit = (Button) findViewById(R.id.button_mod_submit);

        imageView_close = (ImageView) findViewById(R.id.image_mod_close);
        imageView_back = (ImageView) findViewById(R.id.image_mod_back);
        imageView_close.setOnClickListener(this);
        imageView_back.setOnClickListener(this);

        // This initial style is replaced at the end of init, because checkButtonState sees three
        // empty fields and applies the disabled selector.
        button_submit.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
        button_submit.setTextColor(Color.parseColor("#FDFDFD"));
        initEditTextMoniter(editText_phone);
        initEditTextMoniter(editText_code);
        initEditTextMoniter(editText_pwd);

        clickArea_code.setOnClickListener(this);
        button_submit.setOnClickListener(this);

        messageManager = MessageManager.getInstance();
        checkButtonState();
    }

    /**
     * Expects at least six String elements in the order appid, agent, channel, model, account,
     * modType; a shorter array or a non-String element throws. Email mode only widens the length
     * limit to 60 and changes the hint. The same field and phoneNum are reused for the address.
     */
    public void initData(Object[] params) {
        appid = (String) params[0];
        agent = (String) params[1];
        channel = (String) params[2];
        model = (String) params[3];
        account = (String) params[4];
        modType = (String) params[5];
        if("email".equals(modType)){
            //动态改变输入框为邮箱类
            editText_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
            editText_phone.setHint("邮箱地址");
        }
    }

    /**
     * Dispatches by view id. A tap on the get-code area is ignored during the countdown, and a
     * submit tap does nothing unless modButtonEnable is true.
     */
    @Override
    public void onClick(View v) {
        if(clickArea_code.getId() == v.getId()){
            do_getCode(v);
        }else if(button_submit.getId() == v.getId()){
            if("email".equalsIgnoreCase(modType)){
                do_email_modPwd(v);
            }else{
                do_phone_modPwd(v);//修改手机密码
            }
        }else if(v.getId() == imageView_back.getId() || v.getId() == imageView_close.getId()){
            // Back and close both finish the host activity. Any request still in flight can still
            // call back into it.
            modPwdActivity.finish();
        }
    }

    /**
     * Both code requests also check codeCooling themselves, so this outer check only avoids the
     * call.
     */
    private void do_getCode(View v) {
        Log.i(TAG, "do_getCode");
        if(codeCooling <= 0){
            // Like submit: "email" in any case requests a mail code, any other modType an SMS code.
            if(!"email".equalsIgnoreCase(modType)){
                get_phoneCode(v);
            }else{
                get_emailCode(v);
            }
        }
    }

    /**
     * Validates the number with RegUtil before showing the progress popup. An empty number gets
     * its own message ahead of the pattern check.
     */
    public void get_phoneCode(View v){
        if(codeCooling <= 0){
            if(phoneNum == null || phoneNum.length() == 0){
                modPwdActivity.showToast("请输入手机号");
            }else if(!RegUtil.pattern_mobile(phoneNum)){
                modPwdActivity.showToast("请输入正确的手机号");
            }else{
                modPwdActivity.show_popwindow(v);
                // Argument order for request 4000: app identifiers, the phone number, then the
                // constant 2021.
                Object[] args = {appid, agent, channel, model, phoneNum, 2021};
                messageManager.waitMessage(4000, args, new MessageCallback() {
                    @Override
                    public void operate(int reqCmd, int state, Object result) {
                        // The popup is closed first in every branch, including those that later
                        // throw JSONException.
                        modPwdActivity.close_popwindow();
                        if (state == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) result);
                                int retCode = jsonObject.getInt("code");
                                final String info = jsonObject.getString("msg");
                                // The countdown starts whenever the transport state is 200 and
                                // both "code" and "msg" parse; retCode is not checked, so a
                                // server-side refusal still locks the button for 60 seconds and
                                // shows its msg.
                                codeCooling = 60;
                                handler.post(countdownRunnable);
                                modPwdActivity.runInThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(modPwdActivity, ("" + info), Toast.LENGTH_SHORT);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if(state == -20){
                            MessageManager.getInstance().restatSocket();
                            ToastUtil.show(modPwdActivity, "网络超时，请稍后再试", Toast.LENGTH_SHORT);
                        } else {
                            // For any other state, the server's msg is shown. A body without
                            // "code" or "msg" is only logged, and the user sees nothing after the
                            // popup closes.
                            try {
                                JSONObject jsonObject = new JSONObject((String) result);
                                int retCode = jsonObject.getInt("code");
                                final String info = jsonObject.getString("msg");
                                modPwdActivity.runInThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.show(modPwdActivity, ("" + info), Toast.LENGTH_SHORT);
                                    }
                                });
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Unlike the phone path, the address is not checked locally before the request; validation is
     * left to the server, whose retCode -1 is mapped to the invalid-address message.
     */
    public void get_emailCode(View v){
        if(codeCooling <= 0){
            modPwdActivity.show_popwindow(v);
            // Request 5000 carries the logged-in account and the "mod" tag in addition to the
            // address.
            Object[] args = {appid, model, account, agent, channel, phoneNum, 2024,"mod"};
            messageManager.waitMessage(5000, args, new MessageCallback() {
                @Override
                public void operate(int reqCmd, int state, Object result) {
                    modPwdActivity.close_popwindow();
                    if (state == 200) {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result);
                            int retCode = jsonObject.getInt("code");
                            String info = jsonObject.getString("msg");
                            // retCode 0 replaces the server's msg with a fixed success text; any
                            // other retCode under state 200 still starts the countdown and shows
                            // the raw msg.
                            if(retCode == 0){
                                info = "验证码发送成功";
                            }
                            final String succ_info = info;
                            codeCooling = 60;
                            handler.post(countdownRunnable);
                            modPwdActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(modPwdActivity, ("" + succ_info), Toast.LENGTH_SHORT);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if(state == -20){
                        MessageManager.getInstance().restatSocket();
                        ToastUtil.show(modPwdActivity, "网络超时，请稍后再试", Toast.LENGTH_SHORT);
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject((String) result);
                            int retCode = jsonObject.getInt("code");
                            // Non-200 states show a generic failure text unless retCode is -1.
                            String info = "获取验证码失败";
                            if(retCode == -1){
                                info = "无效的邮箱地址";
                            }
                            final String errorInfo = info;
                            modPwdActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(modPwdActivity, ("" + errorInfo), Toast.LENGTH_SHORT);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Step one of the email reset: request 5001 checks the code and, on success, returns an
     * "attach" value that do_email_modPwd2 needs. Checks run in order: address, code, then a
     * minimum of 6 password characters, so "12345" is rejected with only the length message.
     */
    private void do_email_modPwd(final View v){
        if (modButtonEnable) {
            String email = phoneNum;
            if (email == null || email.length() == 0) {
                modPwdActivity.showToast("邮箱地址不能为空");
            } else if (code == null || code.length() == 0) {
                modPwdActivity.showToast("验证码不能为空");
            } else if (pwd == null || pwd.length() < 6) {
                modPwdActivity.showToast("密码长度不能小于6位");
            } else {
                modPwdActivity.show_popwindow(v);
                Object[] args = {appid, model, agent, channel, account, email, code};
                messageManager.waitMessage(5001, args, new MessageCallback() {
                    @Override
                    public void operate(int reqCmd, int state, Object result) {
                        modPwdActivity.close_popwindow();
                        // info stays null when step two starts or dealError handles the state, and
                        // then no toast is posted.
                        String info = null;
                        if (state == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) result);
                                int retCode = jsonObject.getInt("code");
                                // "attach" is read only when code is 200, so a failed check
                                // without it still shows its msg.
                                if (retCode != 200) {
                                    LogUtil.info(TAG, "" + info);
                                    info = jsonObject.getString("msg");
                                } else {
                                    String attach = jsonObject.getString("attach");
                                    do_email_modPwd2(v, attach);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else if (state == -20) {
                            MessageManager messageManager = MessageManager.getInstance(null);
                            messageManager.restatSocket();
                            info = "请求超时， 请稍后再试";
                        } else {
                            // Every state other than 200 and -20 is passed to the activity's
                            // dealError.
                            modPwdActivity.dealError(state);
                        }
                        if (info != null) {
                            final String toastSr = info;
                            modPwdActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(modPwdActivity,("" + toastSr), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Step two of the email reset: sends request 2024 with the new password, the address and the
     * attach value from step one. The account comes from user[1] of NPCSdkManager's logged-in user
     * data, not from the account passed to initData.
     */
    private void do_email_modPwd2(View v, String attach) {
        String email = phoneNum;
        String loginAccount = (String) NPCSdkManager.getInstance().loginedUserData.user[1];
        Object params[] = new Object[]{appid, agent, channel, loginAccount, pwd, email, attach};
        modPwdActivity.show_popwindow(v);
        messageManager.waitMessage(2024, params, new MessageCallback() {
            public void operate(int type, int state, Object msg) {
                modPwdActivity.close_popwindow();
                // Success shows a toast and closes the activity. State -20 only shows a toast,
                // without the socket restart done in step one.
                if (state == 200) {
                    modPwdActivity.showToast("密码重置成功");
                    modPwdActivity.finish();
                } else if (state == -20) {
                    modPwdActivity.showToast("网络超时，请稍后再试");
                }  else if (state == 504) {
                    // dealError runs here only if showToast throws.
                    try {
                        modPwdActivity.showToast("修改密码失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                        modPwdActivity.dealError(state);
                    }
                }
            }
        });
    }

    /**
     * Step one of the phone reset: request 4001 verifies the SMS code. The code is not rechecked
     * here, because modButtonEnable already requires it to be non-empty. The number must match
     * RegUtil.pattern_mobile, and the password needs at least 6 characters.
     */
    private void do_phone_modPwd(final View v){
        if (modButtonEnable) {
            if (!RegUtil.pattern_mobile(phoneNum)) {
                modPwdActivity.showToast("请输入正确的手机号码");
            } else if (pwd == null || pwd.length() < 6) {
                modPwdActivity.showToast("密码长度不能小于6位");
            } else {
                modPwdActivity.show_popwindow(v);
                // Request 4001 also carries the initData account and the "mod" tag.
                Object[] args = {appid, agent, channel, model, phoneNum, code, account,"mod"};
                messageManager.waitMessage(4001, args, new MessageCallback() {
                    @Override
                    public void operate(int reqCmd, int state, Object result) {
                        modPwdActivity.close_popwindow();
                        String info = null;
                        if (state == 200) {
                            try {
                                JSONObject jsonObject = new JSONObject((String) result);
                                int retCode = jsonObject.getInt("code");
                                // As in the email path, "attach" is read only when code is 200.
                                if (retCode != 200) {
                                    LogUtil.info(TAG, "" + info);
                                    info = jsonObject.getString("msg");
                                } else {
                                    String attach = jsonObject.getString("attach");
                                    do_phone_modPwd2(v, attach);
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        } else if (state == -20) {
                            MessageManager messageManager = MessageManager.getInstance(null);
                            messageManager.restatSocket();
                            info = "请求超时， 请稍后再试";
                        } else {
                            // Every state other than 200 and -20 is passed to the activity's
                            // dealError, and info stays null, so no toast is posted.
                            modPwdActivity.dealError(state);
                        }
                        if (info != null) {
                            final String toastSr = info;
                            modPwdActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(modPwdActivity,("" + toastSr), Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    /**
     * Step two of the phone reset: sends request 2021 with the logged-in account from
     * NPCSdkManager, the new password, the phone number and the attach value. Responses are
     * handled exactly as in do_email_modPwd2.
     */
    private void do_phone_modPwd2(View v, String attach) {
        String loginAccount = (String) NPCSdkManager.getInstance().loginedUserData.user[1];
        Object params[] = new Object[]{appid, agent, channel, loginAccount, pwd, phoneNum, attach};
        modPwdActivity.show_popwindow(v);
        messageManager.waitMessage(2021, params, new MessageCallback() {
            public void operate(int type, int state, Object msg) {
                modPwdActivity.close_popwindow();
                if (state == 200) {
                    modPwdActivity.showToast("密码重置成功");
                    modPwdActivity.finish();
                } else if (state == -20) {
                    modPwdActivity.showToast("网络超时，请稍后再试");
                }   else if (state == 504) {
                    try {
                        modPwdActivity.showToast("修改密码失败");
                    } catch (Exception e) {
                        e.printStackTrace();
                        modPwdActivity.dealError(state);
                    }
                }
            }
        });
    }

    /**
     * Checks only that each field is non-empty; format and length checks wait until submit. The
     * three fields start as "" and watchers assign toString() results, so none of them is null
     * here.
     */
    public void checkButtonState() {
        if (phoneNum.length() > 0 && code.length() > 0 && pwd.length() > 0) {
            button_submit.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2);
            button_submit.setTextColor(Color.parseColor("#FFFFFF"));
            modButtonEnable = true;
        } else {
            button_submit.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2_disable);
            button_submit.setTextColor(Color.parseColor("#FDFDFD"));
            modButtonEnable = false;
        }
    }

    /**
     * Installs one watcher per field, which finds its own field by comparing view ids, so the
     * three inputs must have distinct ids. Each change updates the matching String field and icon
     * and then recomputes the button state. For example, typing "1" into the phone field sets
     * phoneNum to "1" and turns the get-code text orange, but the button stays disabled until code
     * and pwd are also non-empty.
     */
    public void initEditTextMoniter(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (editText.getId() == editText_phone.getId()) {
                    // In email mode the address also lands here, so the orange highlight and phone
                    // icon apply to it too.
                    phoneNum = editText_phone.getText().toString();
                    if (phoneNum.length() > 0) {
                        textView_getCode.setTextColor(Color.parseColor("#FF6633"));
                        imageView_phone.setImageResource(R.mipmap.phonenumber_2_icon);
                    } else {
                        textView_getCode.setTextColor(Color.parseColor("#9D9D9D"));
                        imageView_phone.setImageResource(R.mipmap.phone_number_icon);
                    }
                } else if (editText.getId() == editText_code.getId()) {
                    code = editText_code.getText().toString();
                    if (code.length() > 0) {
                        imageView_code.setImageResource(R.mipmap.verification_1_icon);
                    } else {
                        imageView_code.setImageResource(R.mipmap.verification_2_icon);
                    }
                } else if (editText.getId() == editText_pwd.getId()) {
                    pwd = editText_pwd.getText().toString();
                    if (pwd.length() > 0) {
                        imageView_lock.setImageResource(R.mipmap.lock_circle_open_round);
                    } else {
                        imageView_lock.setImageResource(R.mipmap.password_2_icon);
                    }
                }
                // Runs after every edit to any of the three fields, so the button always reflects
                // the latest text.
                checkButtonState();
            }

            // Required by TextWatcher; all the work happens in afterTextChanged.
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });
    }
}
