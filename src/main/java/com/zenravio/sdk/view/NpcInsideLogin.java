/*
 * Builds an account-and-password login panel inside the LoginActivity that hosts it, inflating its
 * layout in init and routing every wired tap through onClick. Text watchers on the two fields swap
 * icons as the fields fill or empty. changePwdState toggles password masking, and
 * checkPwdImageState keeps the eye icon in step with both the mask flag and whether any password
 * is typed. On submit, do_login checks that both fields are at least 6 characters, stores them
 * through Http_CA.initparams together with the shared "args" array, then sends a message on the
 * activity's worker thread and handles the callback by its state code.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import platform.network.MessageCallback;
import platform.network.MessageManager;

public class NpcInsideLogin extends FrameLayout implements View.OnClickListener
{
    /**
     * Log tag; the other login views use the same value.
     */
    private static final String TAG = "SdkInvoker";
    Button button_enter;
    View clickArea_down;
    View clickArea_pwd;
    EditText editText_name;
    EditText editText_pwd;
    ImageView image_inside_back;
    ImageView image_close;

    private LoginActivity loginActivity;
    private ViewManager manager;
    private PopupWindow popup;
    
    String accType = "";
    /**
     * True means the field is treated as masked; it starts true, only changePwdState flips it, and
     * checkPwdImageState reads it to choose the eye icon.
     */
    boolean pwdStateHide = true;//密码可见或隐藏
    
    
    public NpcInsideLogin(Context context)
    {
        super(context);
        init();
    }
    
    public NpcInsideLogin(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
    public NpcInsideLogin(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }
    
    public void init()
    {
        // The cast ties this view to a LoginActivity host; any other context throws
        // ClassCastException here, before anything is inflated.
        loginActivity = (LoginActivity)getContext();
        manager = ViewManager.getInstance(loginActivity);
        // Inflating with this as root attaches the layout's children to this FrameLayout, so the
        // findViewById calls below search that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_passport_login, this);
        clickArea_down = findViewById(R.id.clickarea_inside_dropdown);
        clickArea_pwd = findViewById(R.id.clickarea_inside_pwd);
        editText_name = (EditText)findViewById(R.id.editText_inside_name);
        editText_pwd = (EditText)findViewById(R.id.editText_inside_pwd);
        button_enter = (Button)findViewById(R.id.button_inside_enter);
        image_inside_back = (ImageView)findViewById(R.id.imageView_inside_return);
        image_close = (ImageView)findViewById(R.id.image_inside_shut);
        accType = CAConstants.getString(loginActivity, "reg_type", "string");

        button_enter.setOnClickListener(this);
        image_close.setOnClickListener(this);
        clickArea_down.setOnClickListener(this);
        clickArea_pwd.setOnClickListener(this);
        image_inside_back.setOnClickListener(this);
        // The watchers added below dereference these icons, so they must be assigned before any
        // text is set in either field.
        image_user = (ImageView)findViewById(R.id.image_inside_user);
        image_lock = (ImageView)findViewById(R.id.image_inside_lock);
        image_pwd = (ImageView)findViewById(R.id.image_inside_pwd);

        editText_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The trimmed text decides the icon, so a name made only of spaces still shows the
                // empty-state icon.
                String name = editText_name.getText().toString().trim();
                if(name.length() > 0){
                    image_user.setImageResource(R.mipmap.username_1_icon);
                }else{
                    image_user.setImageResource(R.mipmap.username_2_icon);
                }
            }
        });

        editText_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trimmed like the name, so an all-space password counts as empty for both the
                // lock icon and checkPwdImageState.
                String pwd = editText_pwd.getText().toString().trim();
                if(pwd.length() > 0){
                    image_lock.setImageResource(R.mipmap.lock_circle_open_round);
                }else{
                    image_lock.setImageResource(R.mipmap.password_2_icon);
                }

                checkPwdImageState(pwd);
            }
        });

    }

    ImageView image_lock;
    ImageView image_user;
    ImageView image_pwd;
    
    //设置已保存账号
    public void initDefaultAccount(String old_acc, String old_pwd){
        editText_name.setText(old_acc);
        editText_pwd.setText(old_pwd);
    }
    
    //点击事件
    public void onClick(View v)
    {
        // Views are matched by resource id; the dropdown area only logs.
        if (v.getId() == clickArea_down.getId())
        {
            Log.i(TAG, "clickArea_down");
        }
        else if (v.getId() == clickArea_pwd.getId())
        {
            Log.i(TAG, "clickArea_pwd");
            changePwdState();
        }
        else if (v.getId() == button_enter.getId())
        {
            do_login(v);
        }
        else if (v.getId() == image_inside_back.getId())
        {
            // Back goes one view back through the ViewManager, while close empties it and finishes
            // the whole activity.
            manager.popView();
        }
        else if (v.getId() == image_close.getId())
        {
            manager.clear();
            loginActivity.finish();
        }
    }

    //密码可见/隐藏
    public void changePwdState(){
    	Log.i(TAG, "pwdStateType:"+editText_pwd.getInputType());
        // Switching between the visible-password and password variations of TYPE_CLASS_TEXT is
        // what reveals or masks the characters; the icon refresh afterwards passes the untrimmed
        // text, which checkPwdImageState trims itself.
        if(pwdStateHide){
        	pwdStateHide = false;//可见
            editText_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
        	pwdStateHide = true;
            editText_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        checkPwdImageState(editText_pwd.getText().toString());
    }

    /**
     * @param pwd :密码
     */
    public void checkPwdImageState(String pwd){
        // Four icons cover masked or visible crossed with empty or filled; for example masked with
        // "abc" shows password_invisable_1_icon, and visible with "" shows
        // password_visable_2_icon.
        if(pwdStateHide){
            if(pwd.trim().length() > 0){
                image_pwd.setImageResource(R.mipmap.password_invisable_1_icon);
            }else{
                image_pwd.setImageResource(R.mipmap.passwoed_invisable_icon);
            }
        }else{
            if(pwd.trim().length() > 0){
                image_pwd.setImageResource(R.mipmap.password_visable_icon);
            }else{
                image_pwd.setImageResource(R.mipmap.password_visable_2_icon);
            }
        }
    }

    
    //登录动作
    private void do_login(View view)
    {
        LogUtil.debug(TAG, "do login");
        String account = editText_name.getText().toString().trim();
        String pwd = editText_pwd.getText().toString().trim();
        LogUtil.debug(TAG, account);

        // Both checks use trimmed lengths and stop at the first failure, so a 5-character account
        // shows only the account tip even if the password is also short, while "abcdef" with
        // "12345" fails on the password tip.
        if(account.length()<6){
            String msg = CAConstants.getString(loginActivity, "sdk_tip_login_acc", "string");
            ToastUtil.s(loginActivity, msg);
        }else if(pwd.length()<6)
        {
            String msg = CAConstants.getString(loginActivity, "sdk_tip_login_pwd", "string");
            ToastUtil.s(loginActivity, msg);
        }
        else
        {
            // The progress popup opens before the request; the callback closes it first thing,
            // whatever the state.
            loginActivity.show_popwindow(view);

            // The "args" entry of NPCSdkManager's stackMap is cast to String[]; initparams
            // combines it with the username and password pairs into Http_CA.params, which the
            // worker reads back.
            String[] params = (String[])NPCSdkManager.getInstance().stackMap.get("args");

            Http_CA.initparams(params, "username", account, "password", pwd);

            // The work runs through the activity's runInSysThread and reads the static
            // Http_CA.params there, so another initparams call before it runs would change what is
            // sent.
            loginActivity.runInSysThread(new Runnable(){

                @Override
                public void run()
                {
                    String appid = Http_CA.params.get("appid");
                    String agent = Http_CA.params.get("agent");
                    String channel = Http_CA.params.get("channel");
                    String username = Http_CA.params.get("username");
                    String password = Http_CA.params.get("password");
                    // The order appid, agent, channel, username, password is the argument order
                    // handed to waitMessage.
                    String[] args = new String[]{appid, agent, channel, username, password};

                    MessageCallback callback = new MessageCallback(){
                        @Override
                        public void operate(int type, int state, Object msg)
                        {
                            loginActivity.close_popwindow();
                            // State 200 passes the reply string to loginSuccessSocket along with
                            // false, the sent credentials and "normal".
                            if (state == 200)
                            {
                                LogUtil.debug(TAG, "登录成功");
                                loginActivity.loginSuccessSocket(new Object[] {false , username, password, "normal"},(String)msg);
                            }
                            else
                            {
                                // State -20 restarts the socket and then still falls through to
                                // dealError below.
                                if (state == -20)
                                {
                                    MessageManager.getInstance().restatSocket();
                                }
                                else if(msg != null)
                                {
                                    try
                                    {
                                        // A reply whose "msg" contains "pw error" or "The account
                                        // does not exist" gets its own toast and returns before
                                        // dealError; unparseable JSON or a missing "msg" key is
                                        // caught and falls through to dealError.
                                        JSONObject loginDataJO = new JSONObject((String)msg);
                                        String info = loginDataJO.getString("msg");
                                        if(info.contains("pw error"))
                                        {
                                            loginActivity.toast("密码错误,请重新输入");
                                            return;
                                        }
                                        if(info.contains("The account does not exist"))
                                        {
                                            loginActivity.toast("账号错误，请重新输入");
                                            return;
                                        }
                                    }
                                    catch (JSONException e){e.printStackTrace();}
                                }
                                loginActivity.dealError(type, state, (String)msg);
                            }
                        }
                    };
                    // Hands the five arguments and the callback to MessageManager under type 2015;
                    // the outcome arrives in operate above.
                    MessageManager.getInstance().waitMessage(2015, args, callback);
                }
            });
        }
    }
}
