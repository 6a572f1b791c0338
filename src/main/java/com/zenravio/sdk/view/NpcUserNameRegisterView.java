/*
 * Builds the username-and-password sign-up screen that a LoginActivity hosts inside a ViewManager
 * view stack. init inflates the layout, wires the click targets, and attaches text watchers that
 * copy each field into the username, pwd1 and pwd2 fields and then refresh the button and icon
 * styling. A tap on the register button runs do_register. It checks the trimmed input locally and
 * writes the credentials into Http_CA.params. Then, on the activity's system thread, it sends them
 * through MessageManager and hands the reply to the activity's login or error handlers, closing
 * the popup it opened before sending.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.util.Map;

import platform.network.MessageCallback;
import platform.network.MessageManager;

public class NpcUserNameRegisterView extends FrameLayout implements View.OnClickListener {

    /**
     * Used only as the log tag for the failure reply logged in the register callback.
     */
    private static final String TAG = "SdkInvoker";
    View clickArea_back,clickArea_login,clickArea_register,clickArea_pwd1,clickArea_pwd2;
    EditText editText_name,editText_pwd1,editText_pwd2;
    Button button_register;
    TextView textView_mobileReg,textView_login;
    ImageView imageView_pwd1,imageView_pwd2,imageView_user,imageView_lock1,imageView_lock2;
    ImageView imageView_close;
    /**用户输入的名字*/
    String username = "";
    /**用户输入的密码1*/
    String pwd1 = "";
    /**用户输入的密码2*/
    String pwd2 = "";

    /**
     * True means the matching field is masked; each flip in onClick is followed by
     * checkPwdImageState, so the input type and the eye icon follow the flag.
     */
    boolean pwd1_hide = true,pwd2_hide = true;

    /**
     * Read once in init from the reg_type string resource. The value "email" hides the
     * mobile-registration text and makes a click on the register click area do nothing.
     */
    String accType = "";

    private LoginActivity loginActivity;
    private ViewManager manager;

    public NpcUserNameRegisterView(Context context) {
        super(context);
        init();
    }

    public NpcUserNameRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcUserNameRegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // The view must be created with a LoginActivity as its Context, because this cast throws
        // ClassCastException for any other context.
        loginActivity = (LoginActivity) getContext();
        manager = ViewManager.getInstance(loginActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_user_register, this);

        clickArea_back = findViewById(R.id.clickarea_uname_bakc);
        clickArea_login = findViewById(R.id.clickarea_uname_login);
        clickArea_register = findViewById(R.id.clickarea_uname_mreg);

        clickArea_pwd1 = findViewById(R.id.clickarea_uname_pwd1);
        clickArea_pwd2 = findViewById(R.id.clickarea_uname_pwd2);

        editText_name = (EditText) findViewById(R.id.editText_uname_name);

        editText_pwd1 = (EditText) findViewById(R.id.editText_uname_pwd1);
        editText_pwd2 = (EditText) findViewById(R.id.editText_uname_pwd2);

        button_register = (Button) findViewById(R.id.button_uname_register);
        textView_login = (TextView) findViewById(R.id.textView_uname_login);

        imageView_pwd1 = (ImageView) findViewById(R.id.imageView_uanme_pwd1);
        imageView_pwd2 = (ImageView) findViewById(R.id.imageView_uanme_pwd2);
        imageView_user = (ImageView) findViewById(R.id.imageView_uname_user);
        imageView_lock1 = (ImageView) findViewById(R.id.imageView_uname_lock1);
        imageView_lock2 = (ImageView) findViewById(R.id.imageView_uname_lock2);

        imageView_close = (ImageView) findViewById(R.id.image_ureg_close);
        imageView_close.setOnClickListener(this);

        textView_mobileReg = (TextView) findViewById(R.id.textView_uname_mobileReg);

        accType = CAConstants.getString(loginActivity,"reg_type","string");

        if("email".equals(accType)) {
            textView_mobileReg.setVisibility(GONE);
        }

        clickArea_back.setOnClickListener(this);
        clickArea_login.setOnClickListener(this);
        clickArea_register.setOnClickListener(this);
        clickArea_pwd1.setOnClickListener(this);
        clickArea_pwd2.setOnClickListener(this);
        button_register.setOnClickListener(this);
        button_register.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
        button_register.setTextColor(Color.parseColor("#FDFDFD"));

        String str_login = CAConstants.getString(loginActivity,"sdk_uname_login","string");
        SpannableStringBuilder builder = new SpannableStringBuilder(str_login);
        ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        // The span covers character indexes 7 to 10, since the end is exclusive. The login string
        // must be at least 11 characters long, or setSpan throws IndexOutOfBoundsException.
        builder.setSpan(blueSpan,7,11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_login.setText(builder);

        editText_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Caching the text in the field lets checkButtonState and do_register use the
                // latest input without reading the views again.
                username = editText_name.getText().toString();
                checkButtonState();
                if(username.length() > 0) {
                    imageView_user.setImageResource(R.mipmap.username_1_icon);
                }else{
                    imageView_user.setImageResource(R.mipmap.username_2_icon);
                }
            }
        });
        editText_pwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd1 = editText_pwd1.getText().toString();
                checkButtonState();
                // Reapplied on every edit with the current mask flag, so the eye icon switches
                // between its empty and non-empty variants as the field fills or empties.
                checkPwdImageState(pwd1,pwd1_hide,imageView_pwd1,editText_pwd1);

                if(pwd1.length() > 0) {
                    imageView_lock1.setImageResource(R.mipmap.lock_circle_open_round);
                }else{
                    imageView_lock1.setImageResource(R.mipmap.password_2_icon);
                }
            }
        });
        editText_pwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                pwd2 = editText_pwd2.getText().toString();
                checkButtonState();
                checkPwdImageState(pwd2,pwd2_hide,imageView_pwd2,editText_pwd2);

                if(pwd2.length() > 0) {
                    imageView_lock2.setImageResource(R.mipmap.lock_circle_open_round);
                }else{
                    imageView_lock2.setImageResource(R.mipmap.password_2_icon);
                }
            }
        });

        // Runs once after the watchers are attached, so the button style matches the still-empty
        // fields; it replaces the background set earlier in init.
        checkButtonState();
    }

    /**
     * This only changes the button's look; the button stays clickable, so do_register repeats the
     * emptiness checks. Lengths here are untrimmed, so whitespace-only input shows the enabled
     * style.
     */
    public void checkButtonState() {
        if(pwd1.length() > 0 && pwd2.length()>0&&username.length()>0) {
            button_register.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2);
            button_register.setTextColor(Color.parseColor("#FFFFFF"));
        }else{
            button_register.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2_disable);
            button_register.setTextColor(Color.parseColor("#FDFDFD"));
        }
    }

    /**
     * A true state masks the text, and false shows it. The icon is one of four, chosen by the mask
     * flag and by whether the cached pwd string is empty. For example, masked and empty gives
     * passwoed_invisable_icon, while shown and non-empty gives password_visable_icon.
     */
    public void checkPwdImageState(String pwd,boolean state,ImageView img,EditText editText) {

        if(state == true) {
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }else{
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }

        if(pwd.length() > 0) {
            if(state==true) {
                img.setImageResource(R.mipmap.password_invisable_1_icon);
            }else{
                img.setImageResource(R.mipmap.password_visable_icon);
            }
        }else{
            if(state == true) {
                img.setImageResource(R.mipmap.passwoed_invisable_icon);
            }else{
                img.setImageResource(R.mipmap.password_visable_2_icon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id and the first matching branch wins, so each clickable view
        // in the layout needs a distinct id.
        if(v.getId() == clickArea_back.getId()) {
            manager.popView();
        }else if (v.getId() == clickArea_login.getId()){
            manager.showView(loginActivity.getLoginView());
        }else if(v.getId() == clickArea_register.getId()) {

            if(!"email".equals(accType)) {
                manager.showView(loginActivity.getPhoneRegisterView());
            }
        }else if(button_register.getId() == v.getId()) {
            do_register(v);
        }else if(clickArea_pwd1.getId() == v.getId()) {
            // The flag is flipped before the restyle call, so checkPwdImageState applies the new
            // state to both the input type and the icon.
            pwd1_hide = !pwd1_hide;
            checkPwdImageState(pwd1,pwd1_hide,imageView_pwd1,editText_pwd1);
        }else if(clickArea_pwd2.getId() == v.getId()) {
            pwd2_hide = !pwd2_hide;
            checkPwdImageState(pwd2,pwd2_hide,imageView_pwd2,editText_pwd2);
        }else if(imageView_close.getId() == v.getId()) {
            // Empties the ViewManager stack, then finishes the hosting activity.
            manager.clear();
            loginActivity.finish();
        }
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure. An empty trimmed field
     * returns silently; otherwise the first failing check among account pattern, password length,
     * password pattern and password match shows one toast. For example, "abc123" and "abc123 "
     * trim to the same value, so they pass the match check.
     */
    private void do_register(View view) {
        final String user = username.trim(),pwd = pwd1.trim(),repwd = pwd2.trim();

        if(user.length() == 0||pwd.length() == 0||repwd.length() == 0) {
            return;
        }

        // Results 1, 2 and 3 each map to their own account tip; any other value lets registration
        // continue.
        int result = RegUtil.pattern_account_multi(user);
        if(result == 1) {
            Toast.makeText(loginActivity, CAConstants.getString(loginActivity,"sdk_tip_login_acc","string"),
                    Toast.LENGTH_SHORT).show();
            return;
        }else if(result == 2) {
            Toast.makeText(loginActivity, CAConstants.getString(loginActivity,"sdk_tip_uname_pureNum","string"),
                    Toast.LENGTH_SHORT).show();
            return;
        }else if(result == 3) {
            Toast.makeText(loginActivity, CAConstants.getString(loginActivity,"sdk_tip_uname_accContain","string"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Length is counted after trim, so " 12345 " is rejected because it has only five
        // characters left.
        if(pwd.length() < 6){
            Toast.makeText(loginActivity, CAConstants.getString(loginActivity,"sdk_tip_login_pwd","string"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if(!RegUtil.pattern_pwd(pwd)) {
            Toast.makeText(loginActivity, CAConstants.getString(loginActivity,"sdk_tip_login_pwd_contain","string"),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if(!pwd.equals(repwd)) {
            Toast.makeText(loginActivity, CAConstants.getString(loginActivity,"sdk_tip_uname_repeatPwdError","string"),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The popup is shown on the calling thread, and the only close_popwindow call in this view
        // is at the start of the reply callback.
        loginActivity.show_popwindow(view);

        // The "args" entry is cast to String[], so a value of any other type throws
        // ClassCastException here. It is passed to initparams along with the username and password
        // pairs.
        Map<String,Object> stack = NPCSdkManager.getInstance().stackMap;
        String[] params = (String[]) stack.get("args");
        Http_CA.initparams(params,"username",user,"password",pwd);

        loginActivity.runInSysThread(new Runnable() {
            @Override
            public void run() {

                // These values are read back from the static Http_CA.params map rather than from
                // the local user and pwd, so they hold whatever that map contains when this
                // runnable runs.
                String appid = Http_CA.params.get("appid");
                String agent = Http_CA.params.get("agent");
                String channel = Http_CA.params.get("channel");
                // This local username shadows the field of the same name. It and password are
                // final so that the callback can capture them for the success branch.
                final String username = Http_CA.params.get("username");
                final String password = Http_CA.params.get("password");

                String[] params = {appid,agent,channel,username,password};
                // 2013: 用户名注册消息
                MessageManager.getInstance().waitMessage(2013, params, new MessageCallback() {
                    @Override
                    public void operate(int type, int state, Object data) {
                        loginActivity.close_popwindow();
                        // On 200 the captured credentials go to loginSuccessSocket with false and
                        // "normal", and the reply data is cast to String.
                        if(state == 200) {
                            loginActivity.loginSuccessSocket(new Object[] {
                                    false,username,password,"normal"}, (String) data );
                        }else{
                            // A -20 state restarts the socket and then still falls through to the
                            // error handling below.
                            if(state  == -20) {
                                MessageManager.getInstance().restatSocket();
                            }
                            int code = 0;
                            LogUtil.info(TAG,(String)data);
                            // Only a reply containing "username existed" gets the local toast;
                            // every other failure (a timeout has no reply) goes to dealError with
                            // message type 2013.
                            if(("" + data).contains("username existed")) {
                                code = 3;
                            }
                            if(code == 3) {
                                // The code variable only marks this case. Instead of a resource
                                // string, the toast uses fixed text set in this call.
                                loginActivity.toastError("账号已经存在");
                            }else {
                                loginActivity.dealError(2013,state,(String)data);
                            }
                        }
                    }
                });
            }
        });
    }
}
