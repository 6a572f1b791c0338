/*
 * Runs the password-reset screen shown inside the login activity. The user enters a phone number
 * or an email address (chosen by the "reg_type" string resource), a verification code and a new
 * password. Text watchers copy each field into phoneNum, code and pwd, update the icons and
 * recompute the submit button state, while onClick routes taps to going back, requesting a code or
 * submitting the reset. Each request shows a popup, loads params from the manager's stackMap
 * "args", runs the HTTP call inside runInSysThread and reports through toasts. A successful code
 * request sets codeCooling to 60 and starts countdownRunnable, which blocks new requests until it
 * reaches zero.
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
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.RegUtil;
import com.zenravio.sdk.utils.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back area, the code area and the submit button, telling
 * them apart by view id in onClick.
 */
public class NpcResetPwdView extends FrameLayout implements View.OnClickListener{
    private final static String TAG = "SdkInvoker";
    private ViewManager manager ;
    View clickArea_back ;
    View clickArea_code ;
    ImageView imageView_phone ;
    ImageView imageView_code ;
    ImageView imageView_lock ;
    EditText editText_phone ;
    EditText editText_code ;
    EditText editText_pwd ;
    TextView textView_getCode ;
    Button button_submit ;
    /**
     * Host activity taken from the view's Context; init casts it, so building this view in any
     * other Context throws ClassCastException.
     */
    private LoginActivity loginActivity ;
    /**
     * Label for the code link when no countdown is running; str_codedown is a format pattern that
     * countdownRunnable fills with the remaining seconds as a string.
     */
    String str_getcode ;
    String str_codedown ;

    /**
     * Copies of the three fields, refreshed in afterTextChanged. They start empty, not null, so
     * the length checks in checkButtonState work before any typing. phoneNum holds the email
     * address when accType is "email".
     */
    String phoneNum = "" ;
    String code = "" ;
    String pwd = "" ;
    /**
     * Seconds left before another code may be requested; 0 or less lets do_getCode send a request.
     */
    int codeCooling = 0 ;
    String accType="";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so
     * countdown ticks run on that thread and can update textView_getCode.
     */
    Handler handler = new Handler() ;

    /**
     * Set only by checkButtonState; while false, do_phone_resetPwd does nothing at all.
     */
    boolean resetButtonEnable = false ;

    public NpcResetPwdView(Context context) {
        super(context);
        init();
    }

    public NpcResetPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcResetPwdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors: inflates the layout into this FrameLayout, looks up the
     * views, reads accType and the labels, then attaches watchers and listeners.
     */
    public void init(){
        loginActivity = (LoginActivity) getContext() ;
        manager = ViewManager.getInstance(loginActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_inlude_reset_password,this);
        clickArea_back = findViewById(R.id.clickarea_rest_back);
        clickArea_code = findViewById(R.id.clickarea_rest_code);
        imageView_phone = (ImageView) findViewById(R.id.image_reset_phone);
        imageView_code = (ImageView) findViewById(R.id.image_reset_code);
        imageView_lock = (ImageView) findViewById(R.id.image_reset_lock);
        editText_phone = (EditText) findViewById(R.id.editText_reset_phone);
        //手机号登录，登录类型是 mobile
        //邮箱登录，登录类型为 email
        accType= CAConstants.getString(loginActivity,"reg_type","string")  ;
        // Email addresses get a 60-character cap; setFilters replaces any filters the layout
        // already gave this field.
        if("email".equals(accType)) {
            editText_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        }
        editText_code = (EditText) findViewById(R.id.editText_reset_code);
        editText_pwd = (EditText) findViewById(R.id.editText_reset_pwd);
        textView_getCode = (TextView) findViewById(R.id.textView_reset_getCode);

        button_submit = (Button)findViewById(R.id.button_reset_submit);
        // Starts with the disabled look because every field is empty; checkButtonState switches
        // between this look and the enabled one.
        button_submit.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
        button_submit.setTextColor(Color.parseColor("#FDFDFD"));

        str_getcode = CAConstants.getString(loginActivity,"sdk_reset_getcode","string");
        str_codedown = CAConstants.getString(loginActivity,"sdk_reset_codedown","string");

        // Watchers are attached only after every view is found, because each callback touches the
        // phone text, the code link and all three icons.
        initEditTextMoniter(editText_phone);
        initEditTextMoniter(editText_code);
        initEditTextMoniter(editText_pwd);
        clickArea_code.setOnClickListener(this);
        clickArea_back.setOnClickListener(this);
        button_submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(clickArea_back.getId() == v.getId()){
            manager.showView(loginActivity.getLoginView());
        }else if(clickArea_code.getId() == v.getId()){
            do_getCode(v);
        }else if(button_submit.getId()==v.getId()){
            // The submit path is picked by accType alone; the email path runs its own checks and
            // ignores resetButtonEnable.
            if("email".equalsIgnoreCase(accType)){
                do_email_resetPwd(v);
            }else {
                do_phone_resetPwd(v) ;
            }
        }

    }

    /**
     * Each tick decrements first, then shows the result: starting from 60, the first run shows 59
     * and reposts itself one second later, and when the decrement reaches 0 the label goes back to
     * str_getcode and no repost is made.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            codeCooling--;
            if(codeCooling>0){
                textView_getCode.setText(String.format(str_codedown ,""+codeCooling) );
                handler.postDelayed(this,1000) ;
            }else{
                // Forces the value back to exactly 0 so the next do_getCode sees the cooldown as
                // over.
                codeCooling = 0 ;
                textView_getCode.setText(str_getcode);
            }
        }
    } ;

    private void http_requestPhoneCode(View view , final String phoneNum){
        // The popup is shown on the calling thread before the work is handed off; the task closes
        // it on both success and failure.
        loginActivity.show_popwindow(view );
        // Request parameters are loaded into Http_CA from the manager's stackMap before each
        // request.
        String[] caParams = (String[])NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(caParams);
        loginActivity.runInSysThread(new Runnable() {
            @Override
            public void run() {
                String url = CAConstants.getString(loginActivity, "URL_getPhoneCode_resetpwd", "string") ;
                // The reply is a map with "code" and "msg" entries; null stands for no reply and
                // goes to dealErrorNull.
                Map<String, String> reply = Http_CA.http_getPhoneCode(getContext(), url, phoneNum);
                boolean succ = false ;
                if (reply != null) {
                    String ret = reply.get("code");
                    String msg = reply.get("msg");

                    // The activity decides success from code and msg and handles any error message
                    // itself.
                    succ = loginActivity.dealCodeError(ret, msg);
                    if(succ){
                        codeCooling = 60 ;
                        // Posting the countdown to the handler makes its label updates run on the
                        // handler's thread, not inside this task.
                        handler.post(countdownRunnable) ;
                    }
                } else {
                    loginActivity.dealErrorNull();
                }
                loginActivity.close_popwindow();
                if(succ){
                    LogUtil.debug(TAG,"获取验证码成功") ;
                }
            }
        });
    }

    /**
     * Does nothing while codeCooling is above zero. Otherwise it checks phoneNum with the email or
     * mobile pattern based on accType and shows the matching tip on failure. A valid mobile number
     * goes to http_requestPhoneCode, and other account types request an email code inline.
     */
    private void do_getCode(View view) {
        Log.i(TAG, "clickArea_code");
        if(codeCooling<=0){
            boolean regResult = false ;
            String tip = null ;
            if("email".equals(accType)){
                regResult = RegUtil.pattern_email(phoneNum) ;
                tip = CAConstants.getString(loginActivity,"sdk_tip_mReg_email","string") ;
            }else{
                regResult = RegUtil.pattern_mobile(phoneNum) ;
                tip = CAConstants.getString(loginActivity,"sdk_tip_mReg_phone","string") ;
            }
            if(!regResult){
                ToastUtil.show(getContext(), tip, Toast.LENGTH_SHORT);
            }
            else{
                if("mobile".equals(accType)) {
                    http_requestPhoneCode(view, phoneNum);
                }else{
                    //搜集基本信息
                    loginActivity.show_popwindow(view);
                    String[] caParams = (String[])NPCSdkManager.getInstance().stackMap.get("args");
                    Http_CA.initparams(caParams);
                    loginActivity.runInSysThread(new Runnable() {
                        @Override
                        public void run() {
                            String resp = Http_CA.http_getEmailCode(getContext(),phoneNum) ;
                            boolean succ = false;
                            if(resp!=null){
                                try {
                                    JSONObject jsonObject = new JSONObject(resp) ;
                                    String tip = null ;
                                    if(jsonObject!=null){
                                        // "ret" is concatenated into a string so numeric and
                                        // string values compare the same way. A missing "ret"
                                        // throws JSONException, handled like a missing reply.
                                        String ret = ""+jsonObject.get("ret") ;
                                        // Only "200" starts the 60-second cooldown. "0", "1" and
                                        // "2" choose a tip, and any other value shows nothing.
                                        if("200".equalsIgnoreCase(ret)){
                                            codeCooling = 60 ;
                                            handler.post(countdownRunnable) ;
                                            loginActivity.toast("驗證碼已經發送，請注意查收");
                                        } else if("0".equalsIgnoreCase(ret)){
                                            tip = "驗證失敗" ;
                                        }else if("2".equalsIgnoreCase(ret)){
                                            tip = "此郵箱未綁定賬號" ;
                                        }else if("1".equalsIgnoreCase(ret)){
                                            tip = "獲取失敗" ;
                                        }
                                    }else{
                                        tip = "網絡不穩定，請稍後再試" ;
                                    }

                                    // The tip is shown through runInThread, because this code runs
                                    // in the task handed to runInSysThread.
                                    if(tip!=null){
                                        final String _tip = tip ;
                                        loginActivity.runInThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtil.s(loginActivity,_tip);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    // A reply that cannot be parsed, or has no "ret", is reported
                                    // the same way as no reply.
                                    e.printStackTrace();
                                    loginActivity.dealErrorNull();
                                }
                            }else{
                                loginActivity.dealErrorNull();
                            }
                            // Runs after every outcome, including a parse failure, so the popup is
                            // always closed.
                            loginActivity.close_popwindow();
                            if(succ){
                                LogUtil.debug(TAG,"获取验证码成功") ;
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs only when all three fields are non-empty. The format checks run in order (mobile
     * pattern, length of at least 6, allowed characters), and the first failure shows its toast
     * and returns, so the user sees one message at a time.
     */
    private void do_phone_resetPwd(View view){
        LogUtil.info(TAG,"do_resetPwd");
        if(resetButtonEnable) {
            //先check格式
            if (!RegUtil.pattern_mobile(phoneNum)) {
                loginActivity.toast("请输入正确的手机号码");
                return;
            }
            if (pwd == null || pwd.length() < 6) {
                loginActivity.toast("密码长度不能小于6位");
                return;
            }
            if (!RegUtil.pattern_pwd(pwd)) {
                loginActivity.toast("密码只能包含字母，数字，下划线和中横线");
                return;
            }

            //搜集基本信息
            loginActivity.show_popwindow(view);
            String[] caParams = (String[])NPCSdkManager.getInstance().stackMap.get("args");
            Http_CA.initparams(caParams);
            loginActivity.runInSysThread(new Runnable() {
                @Override
                public void run() {
                    String url = CAConstants.getString(loginActivity, "URL_phoneResetPwd", "string");
                    // Sends the number, code and new password; the reply is a JSON string whose
                    // "ret" value picks the toast.
                    String reply = Http_CA.http_phoneResetPwd(getContext(), url, phoneNum, code, pwd);
                    // The popup is closed before the reply is parsed, so every outcome below runs
                    // with it already gone.
                    loginActivity.close_popwindow();
                    if (reply == null) {
                        loginActivity.dealErrorNull();
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(reply);
                            String ret = "" + jsonObject.get("ret");
                            if ("0".equalsIgnoreCase(ret)) {
                                loginActivity.toast("数据验证失败");
                            } else if ("2".equalsIgnoreCase(ret)) {
                                loginActivity.toast("该手机没有绑定账号");
                            } else if ("5".equalsIgnoreCase(ret)) {
                                loginActivity.toast("验证码错误");
                            } else if ("200".equalsIgnoreCase(ret)) {
                                // Saves the new credentials as alternating key/value entries
                                // ("username", number, "password", password) before going back to
                                // the login screen.
                                NPCSdkManager.getInstance().saveLoginRecord(new String[]{"username", phoneNum, "password", pwd});
                                loginActivity.toast("密码重置成功");
                                // The view switch runs through runInThread; the login fields are
                                // pre-filled after showView makes that view current.
                                loginActivity.runInThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        manager.showView(loginActivity.getLoginView());
                                        loginActivity.getLoginView().initDefaultAccount(phoneNum,pwd);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginActivity.dealErrorNull();
                        }
                    }
                }
            });
        }
    }
    /**
     * Validates on its own instead of relying on resetButtonEnable: an empty email or code gets
     * its own message, then the email pattern, a password of at least 6 characters and the allowed
     * characters are checked in order, stopping at the first failure.
     */
    private void do_email_resetPwd(View view){
        LogUtil.info(TAG,"do_resetPwd");
        // The address lives in phoneNum because the same field serves both account types.
        String email = phoneNum;
        if(email==null||email.length()==0){
            loginActivity.toast("郵箱地址不能為空");
            return ;
        }
        if (!RegUtil.pattern_email(email)) {
            loginActivity.toast("郵箱地址不合法");
            return;
        }

        if(code==null||code.length()==0){
            loginActivity.toast("驗證碼不能為空");
            return ;
        }

        // For example, a 5-character password stops here even when it uses only allowed
        // characters.
        if (pwd == null || pwd.length() < 6) {
            loginActivity.toast("密碼長度不能小於6位");
            return;
        }
        if (!RegUtil.pattern_pwd(pwd)) {
            loginActivity.toast("密碼只能包含字母，數位，底線和中橫線");
            return;
        }
        //搜集基本信息
        loginActivity.show_popwindow(view);
        String[] caParams = (String[])NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(caParams);
        loginActivity.runInSysThread(new Runnable() {
            @Override
            public void run() {
                String resp = Http_CA.http_emaiRestPwd(getContext(),phoneNum,code,pwd) ;
                loginActivity.close_popwindow();
                if(resp==null){
                    // A missing reply and an unparsable one both show the same network toast,
                    // unlike the phone path, which calls dealErrorNull.
                    loginActivity.toast("網絡不穩定，請稍後再試");
                }else{
                    try {
                        JSONObject jsonObject = new JSONObject(resp);
                        String ret = "" + jsonObject.get("ret");
                        if ("0".equalsIgnoreCase(ret)) {
                            loginActivity.toast("數據驗證失敗");
                        } else if ("2".equalsIgnoreCase(ret)) {
                            loginActivity.toast("此郵箱未綁定賬號");
                        } else if ("5".equalsIgnoreCase(ret)) {
                            loginActivity.toast("驗證碼錯誤");
                        } else if ("200".equalsIgnoreCase(ret)) {
                            // Unlike the phone path, success here saves no login record and
                            // pre-fills nothing; it only returns to the login view.
                            loginActivity.toast("密碼重置成功");
                            loginActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    manager.showView(loginActivity.getLoginView());
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loginActivity.toast("網絡不穩定，請稍後再試");
                    }

                }
            }
        });
    }

    /**
     * The button counts as enabled only when all three fields are non-empty. For example, a filled
     * number and password with an empty code leave it disabled and resetButtonEnable false. No
     * format is checked here.
     */
    public void checkButtonState(){
        if(phoneNum.length()>0&&code.length()>0&&pwd.length()>0){
            button_submit.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter);
            button_submit.setTextColor(Color.parseColor("#FFFFFF"));
            resetButtonEnable = true ;
        }else{
            button_submit.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
            button_submit.setTextColor(Color.parseColor("#FDFDFD"));
            resetButtonEnable = false ;
        }
    }

    /**
     * Attaches one watcher per field. All watchers share this callback and tell fields apart by
     * comparing ids, so the three EditTexts need distinct ids.
     */
    public void initEditTextMoniter(final EditText editText){
        final NpcResetPwdView me = this ;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(editText.getId()==me.editText_phone.getId()){
                    me.phoneNum = me.editText_phone.getText().toString() ;
                    if(me.phoneNum.length()>0){
                        // The code link's color follows only whether the phone field is empty;
                        // do_getCode still checks the format on tap.
                        me.textView_getCode.setTextColor(Color.parseColor("#FF6633"));
                        me.imageView_phone.setImageResource(R.mipmap.phonenumber_2_icon);
                    }else{
                        me.textView_getCode.setTextColor(Color.parseColor("#9D9D9D"));
                        me.imageView_phone.setImageResource(R.mipmap.phone_number_icon);
                    }
                }else if(editText.getId()==me.editText_code.getId()){
                    me.code = me.editText_code.getText().toString() ;
                    if(me.code.length()>0){
                        me.imageView_code.setImageResource(R.mipmap.verification_1_icon);
                    }else{
                        me.imageView_code.setImageResource(R.mipmap.verification_2_icon);
                    }
                }else if(editText.getId()==me.editText_pwd.getId()){
                    me.pwd = me.editText_pwd.getText().toString() ;
                    if(me.pwd.length()>0){
                        me.imageView_lock.setImageResource(R.mipmap.lock_circle_open_round);
                    }else{
                        me.imageView_lock.setImageResource(R.mipmap.password_2_icon);
                    }
                }
                // Runs after every edit to any of the three fields, so the button state always
                // matches the current text.
                checkButtonState() ;
            }
        });
    }
}
