/*
 * Shows a verification-code entry screen inside a LoginActivity, inflating its layout in init and
 * wiring three image buttons to one onClick. Back shows the activity's NpcLoginV2View through
 * ViewManager.showView, exit clears the view manager and then pops, and the request-code button
 * only logs.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;

public class NpcLoginCodeView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "SdkInvoker";
    private ViewManager manager;
    private LoginActivity loginActivity;
    AppCompatImageView image_back, image_exit, image_reqcode;
    EditText editText_code;

    public NpcLoginCodeView(@NonNull Context context) {
        super(context);
        init();
    }

    public NpcLoginCodeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcLoginCodeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Like the other login views, the hosting context must be a LoginActivity or this cast
        // throws.
        loginActivity = (LoginActivity)getContext();
        manager = ViewManager.getInstance(loginActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.npc_sdk_include_login_code, this);
        image_back = findViewById(R.id.image_login_code_back);//返回
        image_exit = findViewById(R.id.image_login_code_exit);//关闭
        image_reqcode = findViewById(R.id.image_login_code_reqcode);//获取验证码
        editText_code = findViewById(R.id.editText_login_code_v);//验证码编辑框

        image_back.setOnClickListener(this);
        image_exit.setOnClickListener(this);
        image_reqcode.setOnClickListener(this);
    }

    private String phoneNum;//手机号
    private String phoneCode;//验证码
    boolean regButtonEnable = false;//注册按钮可否点击

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == image_back.getId()){
            LogUtil.info(TAG, "image_back");
            // Back shows the view returned by getNpcLoginV2View rather than popping, so it always
            // lands on the phone-entry screen.
            manager.showView(loginActivity.getNpcLoginV2View());
        }else if(id == image_exit.getId()){
            LogUtil.info(TAG, "image_exit");
            manager.clear();
            manager.popView();
        }else if(id == image_reqcode.getId()){
            LogUtil.info(TAG, "image_reqcode");

        }
    }
}
