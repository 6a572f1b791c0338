/*
 * Collects a phone number and requests a verification code for it inside a LoginActivity. A text
 * watcher dims the next-step button until at least 11 characters are typed; tapping it with
 * exactly 11 stores the number and calls do_getCode, which checks a cooldown counter and RegUtil's
 * mobile pattern before http_requestCode. That method shows a progress popup, prepares Http_CA
 * params from the shared "args" array, then on the activity's worker thread reads the code URL
 * from resources, makes the request, passes the code and msg fields to dealCodeError or calls
 * dealErrorNull on a null result, and closes the popup. The WeChat and QQ buttons only log.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class NpcLoginV2View extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "SdkInvoker";
    private ViewManager manager;
    private LoginActivity loginActivity;
    private AppCompatImageView image_exit, image_nextstep, image_wx, image_qq;
    private EditText editText_phone;

    public NpcLoginV2View(@NonNull Context context) {
        super(context);
        init();
    }

    public NpcLoginV2View(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcLoginV2View(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        loginActivity = (LoginActivity)getContext();
        manager = ViewManager.getInstance(loginActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_login_v2, this);
        image_exit = findViewById(R.id.image_loginv2_exit);// 退出登录界面
        image_nextstep = findViewById(R.id.image_loginv2_nextstep);// 下一步--
        image_wx = findViewById(R.id.image_loginv2_wx);// 微信登录
        image_qq = findViewById(R.id.image_loginv2_qq);// qq登录
        editText_phone = findViewById(R.id.editText_loginv2_phone); // 手机号输入框

        image_exit.setOnClickListener(this);
        image_nextstep.setOnClickListener(this);
        image_wx.setOnClickListener(this);
        image_qq.setOnClickListener(this);
        editText_phone.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == image_exit.getId()){
            LogUtil.info(TAG, "image_exit");
            manager.popView();
        }else if(id == image_nextstep.getId()){
            LogUtil.info(TAG, "image_nextstep");
            String phone = editText_phone.getText().toString();
            // The length is checked untrimmed and must be exactly 11; 10 or 12 characters do
            // nothing and show no message.
            if(phone.length() == 11){
                phoneNum = phone;
                do_getCode(v);
            }
        }else if(id == image_wx.getId()){
            LogUtil.info(TAG, "image_wx");
        }else if(id == image_qq.getId()){
            LogUtil.info(TAG, "image_qq");
        }
    }

    /**
     * Assigned only just before do_getCode, so it stays null until the first 11-character tap.
     */
    private String phoneNum = null;

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            LogUtil.info(TAG, "输入完成");
            String enterContent = editable.toString();
            // Under 11 characters the button drops to 0.6 alpha, otherwise full; it stays
            // clickable either way, and onClick does the real length check, so 12 characters look
            // enabled yet are ignored.
            if (enterContent.length() < 11) {
                image_nextstep.setAlpha(0.6f);
            }
            else
                image_nextstep.setAlpha(1.0f);
        }
    };

    /**
     * Any positive value makes do_getCode return at once; it starts at 0.
     */
    public int codeCooling = 0;
    
    private void do_getCode(View v)
    {
        Log.i(TAG, "click area clickArea_code");
        if (codeCooling > 0)
            return;

        String tip = CAConstants.getString(loginActivity, "sdk_tip_mReg_phone", "string");

        // Only numbers matching RegUtil.pattern_mobile are requested; anything else shows the
        // sdk_tip_mReg_phone tip.
        if(RegUtil.pattern_mobile(phoneNum))
        {
            http_requestCode(v, phoneNum);
        }
        else
        ToastUtil.show(getContext(), tip, Toast.LENGTH_SHORT);
    }
    
    private void http_requestCode(View view, final String numb)
    {
        loginActivity.show_popwindow(view);

        String[] params = (String[])NPCSdkManager.getInstance().stackMap.get("args");
        // Only the shared "args" go into the params here, because the phone number is passed
        // straight to http_getPhoneCode.
        Http_CA.initparams(params);

        loginActivity.runInSysThread(new Runnable(){

            @Override
            public void run()
            {
                String url = CAConstants.getString(loginActivity, "URL_getPhoneCode_register", "string");
                Map<String, String> result = Http_CA.http_getPhoneCode(getContext(), url, numb);

                boolean succ = false;

                if(result != null)
                {
                    String errCode = result.get("code");
                    String errMsg = result.get("msg");
                    // dealCodeError's boolean decides success; a null result map goes to
                    // dealErrorNull and leaves succ false.
                    succ = loginActivity.dealCodeError(errCode, errMsg);
                }
                else
                {
                    loginActivity.dealErrorNull();
                }

                // The popup is closed after either branch, so it is dismissed whatever the result.
                loginActivity.close_popwindow();

                if(succ)
                {
                    LogUtil.debug(TAG, "获取验证码成功");
                }
            }
        });
    }
}
