/*
 * Drives a sign-up screen where the user enters a phone number or an email address (picked by the
 * reg_type string resource), a verification code and a password. Text watchers copy each input
 * into a String field and refresh the icons and the register button's look. onClick routes taps to
 * navigation, the password visibility toggle, the code request or registration. Both network calls
 * validate the account first, show a popup, run their request through LoginActivity.runInSysThread
 * and report results through LoginActivity. A successful code request starts a countdown on a
 * Handler, and no new code can be requested until it reaches zero.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.DataTracking;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.RegUtil;
import com.zenravio.sdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机/邮箱注册界面
 */

public class NpcMobileRegisterView extends FrameLayout implements View.OnClickListener {
    /**
     * Also used for logging by the static setTouchDelegate, which has no instance to hold its own
     * tag.
     */
    public static final String TAG = "SdkInvoker";
    View clickArea_back,clickArea_code,clickArea_login,clickArea_nameRegister,clickarea__pwd;
    ImageView image_phone,image_code,image_lock,image_pwd;
    TextView textView_getCode,textView_login;
    EditText editText_phone,editText_code,editText_pwd;
    Button button_reg;
    /**
     * str_getcode is the idle label of the code button; str_codedown is a format template that
     * receives the remaining seconds as a string.
     */
    String str_getcode,str_codedown;
    private LoginActivity loginActivity;
    private ViewManager manager;

    /**
     * Copies of the three inputs, kept current by the text watchers; in email mode phoneNumber
     * holds the email address. Starting as empty strings lets checkButtonState and
     * checkPwdImageState call length() before any text has been typed.
     */
    String phoneNumber="";
    String phoneCode="";
    String password="";

    /**
     * Seconds left before another code may be requested; zero or less means a request is allowed.
     */
    int codeCooling =0;
    /**
     * Read once in init. Only the exact value "email" turns on the email rules; any other value,
     * including null, uses the mobile rules.
     */
    String regType = null;//区分邮箱注册 or 手机注册

    /**
     * Created when the view is constructed, so it is bound to that thread's looper. Countdown
     * ticks posted from the background runnable in http_requestCode therefore update the label on
     * that thread.
     */
    Handler handler = new Handler();
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick decrements before it checks. After http_requestCode sets 60 and posts, the
            // first tick shows 59 at once. The 60th tick, about 59 seconds later, reaches 0 and
            // restores the idle label.
            codeCooling--;
            if(codeCooling>0){
                textView_getCode.setText(String.format(str_codedown,codeCooling+""));
                handler.postDelayed(this,1000);
            }else{
                // Clamps the count back to exactly zero, so do_getCode's codeCooling<=0 gate opens
                // again.
                codeCooling=0;
                textView_getCode.setText(str_getcode);
            }
        }
    };


    /**
     * All three constructors end in the same init, so the view behaves the same whether it is
     * built in code or inflated from XML.
     */
    public NpcMobileRegisterView(Context context) {
        super(context);
        init();
    }
    public NpcMobileRegisterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public NpcMobileRegisterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init(){
        // The hosting context must be a LoginActivity; with any other context this cast throws
        // ClassCastException.
        loginActivity = (LoginActivity) getContext();
        manager = ViewManager.getInstance(loginActivity);
        // The layout is inflated into this view first, because every findViewById below depends on
        // it.
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_inlude_mobile_register,this);

        clickArea_back = findViewById(R.id.clickarea_m_back);
        clickArea_code = findViewById(R.id.clickarea_m_code);
        clickArea_login = findViewById(R.id.clickarea_m_login);
        clickArea_nameRegister = findViewById(R.id.clickarea_m_ureg);
        clickarea__pwd = findViewById(R.id.clickarea_m_pwd);

        textView_getCode = (TextView)findViewById(R.id.textView_m_getCode);
        textView_login = (TextView)findViewById(R.id.textView_m_login);

        String str_login = CAConstants.getString(loginActivity,"sdk_reg_login","string");
        SpannableStringBuilder ssb = new SpannableStringBuilder(str_login);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        // Colours characters 7 to 10 of the localized login string. setSpan throws if that string
        // is shorter than 11 characters.
        ssb.setSpan(foregroundColorSpan,7,11,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView_login.setText(ssb);
        str_getcode = CAConstants.getString(loginActivity,"sdk_reg_getcode","string");
        str_codedown = CAConstants.getString(loginActivity,"sdk_reg_codedown","string");

        regType = CAConstants.getString(loginActivity,"reg_type","string");

        editText_phone = (EditText)findViewById(R.id.editText_m_phone);
        if("email".equals(regType)){
            // setFilters replaces any filters declared in the layout, so in email mode the
            // 60-character cap is the only filter. Mobile mode keeps whatever the layout declares.
            editText_phone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(60)});
        }
        editText_code = (EditText)findViewById(R.id.editText_m_code);
        editText_pwd = (EditText)findViewById(R.id.editText_m_pwd);
        // The watcher bodies use image views that are assigned further down in init. This is fine
        // because watchers only fire on text changes, after init has finished.
        initEditTextListener();

        button_reg = (Button)findViewById(R.id.button_m_reg);
        button_reg.setOnClickListener(this);
        // Starts with the disabled look, matching the initial regButtonEnable=false.
        button_reg.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
        button_reg.setTextColor(Color.parseColor("#FDFDFD"));

        image_phone = (ImageView)findViewById(R.id.image_m_phone);
        image_code = (ImageView)findViewById(R.id.image_m_code);
        image_lock = (ImageView)findViewById(R.id.image_m_lock);
        image_pwd = (ImageView)findViewById(R.id.imageView_m_pwd);

        clickArea_back.setOnClickListener(this);
        clickArea_code.setOnClickListener(this);
        clickArea_login.setOnClickListener(this);
        clickArea_nameRegister.setOnClickListener(this);
        clickarea__pwd.setOnClickListener(this);
    }

    public void initEditTextListener(){
        editText_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                phoneNumber = editText_phone.getText().toString();
                if(phoneNumber.length()>0){
                    // The orange label only hints that a code can be requested; the real gates are
                    // codeCooling and checkAccount in do_getCode.
                    textView_getCode.setTextColor(Color.parseColor("#FF6633"));
                    image_phone.setImageResource(R.mipmap.phonenumber_2_icon);
                }else{
                    textView_getCode.setTextColor(Color.parseColor("#9D9D9D"));
                    image_phone.setImageResource(R.mipmap.phone_number_icon);
                }
                checkButtonState();
            }
        });
        editText_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                phoneCode = editText_code.getText().toString();
                if(phoneCode.length()>0){
                    image_code.setImageResource(R.mipmap.verification_1_icon);
                }else{
                    image_code.setImageResource(R.mipmap.verification_2_icon);
                }
                checkButtonState();
            }
        });
        editText_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                password = editText_pwd.getText().toString();
                if(password.length()>0){
                    image_lock.setImageResource(R.mipmap.lock_circle_open_round);
                }else{
                    image_lock.setImageResource(R.mipmap.password_2_icon);
                }
                checkButtonState();
                // The password watcher also refreshes the visibility icon, because that icon
                // depends on whether the field is empty.
                checkPwdImageState();
            }
        });
    }

    /**
     * Mirrors the button's styling. do_register checks this flag because the button itself is
     * never disabled here and stays clickable.
     */
    boolean regButtonEnable = false;

    public void checkButtonState(){
        // The enabled look needs a non-empty account and a non-empty code; the password field
        // plays no part in this condition.
        if(phoneCode.length()>0 && phoneNumber.length()>0){
            button_reg.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter);
            button_reg.setTextColor(Color.parseColor("#FFFFFF"));
            regButtonEnable=true;
        }else{
            button_reg.setBackgroundResource(R.drawable.npc_sdk_sdk_bg_btn_enter_disable);
            button_reg.setTextColor(Color.parseColor("#FDFDFD"));
            regButtonEnable=false;
        }
    }


    /**
     * true means the password is masked; it starts masked, matching the default password input
     * type.
     */
    boolean pwdStateHide = true;
    public void checkPwdImageState(){
        // Picks one of four icons from two facts: whether the field has text and whether it is
        // masked. For example, text present and unmasked gives password_visable_icon.
        if(password.length()>0){
            if(pwdStateHide){
                image_pwd.setImageResource(R.mipmap.password_invisable_1_icon);
            }else{
                image_pwd.setImageResource(R.mipmap.password_visable_icon);
            }
        }else{
            if(pwdStateHide){
                image_pwd.setImageResource(R.mipmap.passwoed_invisable_icon);
            }else{
                image_pwd.setImageResource(R.mipmap.password_visable_2_icon);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the tapped view by id. The back and login areas both lead to the same login
        // view.
        if(clickArea_back.getId() == v.getId()){
            manager.showView(loginActivity.getLoginView());
        }else if(clickArea_code.getId() == v.getId()){
            do_getCode(v);
        }else if(clickArea_login.getId() == v.getId()){
            manager.showView(loginActivity.getLoginView());
        }else if(clickArea_nameRegister.getId() == v.getId()){
            manager.showView(loginActivity.getUserNameRegisterView());
        }else if(clickarea__pwd.getId() == v.getId()){ //明文密文切换
            if(pwdStateHide){
                pwdStateHide = false;
                // Each branch flips the flag before changing the input type, so the icon refresh
                // below reads the new state.
                editText_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            }else{
                pwdStateHide = true;
                editText_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            checkPwdImageState();
        }else if(button_reg.getId() == v.getId()){
            LogUtil.info(TAG,"button_reg");
            do_register(v);
        }
    }


    /**
     * 注册操作
     * @param view
     */
    private void do_register(final View view){
        // Taps made while the button looks disabled are ignored with no message. Taps are also
        // ignored when the account fails validation, which shows its own toast.
        if(regButtonEnable){
            if(checkAccount()){
                loginActivity.show_popwindow(view);
                // The SDK's stored "args" must be a String[]. They fill Http_CA.params, which
                // DataTracking reads later for agent, channel and deviceid.
                String[] caParams = (String[])NPCSdkManager.getInstance().stackMap.get("args");
                Http_CA.initparams(caParams);
                loginActivity.runInSysThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = CAConstants.getString(loginActivity,"URL_phone_register","string");
                        // The request carries only the entered account and the verification code.
                        String reply = Http_CA.http_mobileRegister(getContext(),url,phoneNumber,phoneCode);
                        // 回包含密码和 token，不写入日志
                        LogUtil.info(TAG,"http_mobileRegister:"+(reply!=null));
                        loginActivity.close_popwindow();
                        if(reply==null){
                            loginActivity.dealErrorNull();
                        }else{
                            try {
                                JSONObject json = new JSONObject(reply);
                                // Prefixing "" lets a numeric 200 and the string "200" compare the
                                // same way. A missing "ret" or "msg" field throws JSONException,
                                // which ends up in the same handler as a null reply.
                                String ret = "" + json.get("ret");
                                if("200".equalsIgnoreCase(ret)){
                                    JSONObject msg = json.getJSONObject("msg");
                                    String uid = msg.getString("username");
                                    String pwd = msg.getString("password");
                                    String authtoken = msg.getString("authtoken");
                                    String data = msg.getString("data");
                                    // Gathered from the success payload and passed to
                                    // loginSuccess; "mobile" holds the account the user typed,
                                    // whether phone or email.
                                    Map<String,String> map = new HashMap<>();
                                    map.put("username",uid);
                                    map.put("password",pwd);
                                    map.put("authtoken",authtoken);
                                    map.put("data",data);
                                    map.put("mobile",phoneNumber);
                                    // Set before data_register and loginSuccess run, so code that
                                    // reads the static LoginType sees "mobile".
                                    Http_CA.LoginType="mobile";
                                    DataTracking.data_register(loginActivity, Http_CA.params.get("agent"),Http_CA.params.get("channel"),Http_CA.params.get("deviceid"),uid);
                                    loginActivity.loginSuccess(map);
                                }else{
                                    // On any ret other than 200, the server's msg text is shown to
                                    // the user as-is.
                                    String msg = "" +json.getString("msg");
                                    loginActivity.toastError(msg);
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
    }



    /**
     * 手机号获取验证码
     */
    private void do_getCode(final View view){
        Log.i(TAG,"click area clickArea_code");
        // While a countdown runs, for example with 30 seconds left, the tap is ignored with no
        // message.
        if(codeCooling<=0){
            if(checkAccount()){
                http_requestCode(view,phoneNumber);
            }
        }
    }

    /**
     * 校验账号，不符时提示
     */
    private boolean checkAccount(){
        boolean regResult;
        String tip = "";
        // The tip is chosen together with the pattern, so the toast names the account kind that
        // failed.
        if("email".equals(regType)){
            tip = CAConstants.getString(loginActivity,"sdk_tip_mReg_email","string");
            regResult = RegUtil.pattern_email(phoneNumber);
        }else{
            tip = CAConstants.getString(loginActivity,"sdk_tip_mReg_phone","string");
            regResult = RegUtil.pattern_mobile(phoneNumber);
        }
        if(!regResult){
            ToastUtil.show(getContext(),tip,Toast.LENGTH_SHORT);
        }
        return regResult;
    }


    /**
     * 获取验证码 HTTP 访问
     * @param view
     * @param phoneNum
     */
    private void http_requestCode(View view, final String phoneNum){
        // The popup is shown on the calling thread before the request is handed to the background
        // runnable.
        loginActivity.show_popwindow(view);
        String[] caParams = (String[])NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(caParams);
        loginActivity.runInSysThread(new Runnable() {
            @Override
            public void run() {
                boolean succ = false;
                String url = CAConstants.getString(loginActivity,"URL_getPhoneCode_register","string");
                Map<String,String> reply = Http_CA.http_getPhoneCode(getContext(),url,phoneNum);
                if(reply!=null){
                    String ret = reply.get("code");
                    String msg = reply.get("msg");
                    // LoginActivity decides success from the returned code and message; only a
                    // true result starts the countdown.
                    succ = loginActivity.dealCodeError(ret,msg);
                    if(succ){
                        // Setting 60 and then posting runs the first tick right away, so the label
                        // changes without waiting a full second.
                        codeCooling=60;
                        handler.post(countdownRunnable);
                    }
                }else{
                    loginActivity.dealErrorNull();
                }
                // The popup is closed on the success path and the error path alike, after the
                // outcome has been handled.
                loginActivity.close_popwindow();
                if(succ){
                    LogUtil.debug(TAG,"获取验证码成功");
                }
            }
        });
    }




    /**
     * 延长按钮点击范围的方法
     *
     * @param view  需要增大范围的view
     * @param expandTouchWidth 增大范围的大小
     */
    public static void setTouchDelegate(final View view, final int expandTouchWidth) {
        // The view must already have a View parent. With no parent, the post call below throws;
        // with a parent that is not a View, the cast throws.
        final View parentView = (View) view.getParent();
        // Posting to the parent waits until after layout, so getHitRect returns real bounds and
        // not an empty rectangle.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                Log.i(TAG," before:"+bounds.width()+" "+bounds.height());
                // Each side grows by expandTouchWidth pixels. For example, a 40x40 view with 10
                // gets a 60x60 touch area centred on it.
                bounds.top -= expandTouchWidth;
                bounds.bottom += expandTouchWidth;
                bounds.left -= expandTouchWidth;
                bounds.right += expandTouchWidth;
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                // A View holds a single TouchDelegate, so this replaces any delegate already set
                // on the parent.
                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
                Log.i(TAG,"after:"+bounds.width()+" "+bounds.height());
            }
        });
    }
}
