/*
 * Provides a one-tap login screen inside a LoginActivity that displays a stored phone number and
 * logs in with stored credentials. Making the view visible reads the activity's verifyRcode array
 * to fill in and format the number. The enter button calls do_login, which sends the login message
 * through the activity's runInSysThread and reports the result back to the activity. The back and
 * change-number controls switch the ViewManager to other views held by the activity.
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

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;

import platform.network.MessageCallback;
import platform.network.MessageManager;

/**
 * 手机号自动登录
 */

public class NpcPhoneQuickLogin extends FrameLayout implements View.OnClickListener {
    private LoginActivity loginActivity;
    public static final String TAG = "SdkInvoker";

    private ViewManager manager;

    private ImageView imageView_back;
    private Button button_enter;
    private TextView textView_changePhone,textView_phoneNum;

    String phoneNum = "";
    /**
     * Shown as-is when verifyRcode has a third entry that is not exactly 11 characters long.
     */
    String phoneNumMask = "+86 XXX XXXX XXXX";

    public NpcPhoneQuickLogin(@NonNull Context context) {
        super(context);
        init();
    }

    public NpcPhoneQuickLogin(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcPhoneQuickLogin(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        // Requires a LoginActivity context; the cast throws otherwise.
        loginActivity = (LoginActivity) getContext();
        manager = ViewManager.getInstance(loginActivity);
        LayoutInflater.from(loginActivity).inflate(R.layout.npc_sdk_include_phone_quick_login, this);

        imageView_back = (ImageView) findViewById(R.id.imageView_phoneq_back);
        button_enter = (Button) findViewById(R.id.button_phoneqlogin_enter);
        textView_changePhone = (TextView)findViewById(R.id.textView_phoneq_change);
        textView_phoneNum = (TextView)findViewById(R.id.textView_phoneq_num);


        //返回事件监听
        imageView_back.setOnClickListener(this);
        //登录监听
        button_enter.setOnClickListener(this);
        //更换手机号监听
        textView_changePhone.setOnClickListener(this);

    }


    /**
     * 手机号显示/隐藏
     * @param visibility
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only becoming VISIBLE refreshes the number; hiding keeps phoneNum as last read, and
        // do_login later sends that value.
        if(visibility== View.VISIBLE){
            String[] verifyRcode = loginActivity.verifyRcode;
            if(verifyRcode.length>=3){
                phoneNum = verifyRcode[2];
                //手机号码脱敏处理 +86 XXX XXXX XXXX
                if(phoneNum.length()==11) {
                    phoneNumMask = "+86 " + phoneNum.substring(0, 3) +" "+ phoneNum.substring(3, 7)
                            +" "+ phoneNum.substring(7);
                }
                textView_phoneNum.setText(phoneNumMask);
            }
        }
    }


    /**
     * 1、返回  2、登录  3、更换手机号
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        //返回界面
        if (imageView_back.getId() == v.getId()) {
            manager.showView(loginActivity.getQuickLoginView());
        }
        //点击登录
        else if (button_enter.getId() == v.getId()) {
            do_login(v);

            //更换手机号
        }else if (textView_changePhone.getId() == v.getId()) {
            manager.showView(loginActivity.getPhoneCodeLoginView());

        }
    }

    /**
     * 动态码登录操作
     */
    public void do_login(View view) {
        LogUtil.info(TAG,"do_login");
        // The SDK manager's "args" entry must be a String array; it is loaded into Http_CA.params
        // before the background task reads appid, agent and channel from it.
        String[] caParams = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
        Http_CA.initparams(caParams);
        final String[] verifyRcode = loginActivity.verifyRcode;
        // verifyRcode holds the username at index 0 and the password at index 1; with fewer than
        // two entries the click does nothing and no popup appears.
        if(verifyRcode.length>=2)
        {
            final String username = verifyRcode[0];
            final String password = verifyRcode[1];

            loginActivity.show_popwindow(view);
            // The popup is shown on the calling thread first, and the message is then sent through
            // runInSysThread; the captured values are final so the anonymous classes can use them.
            loginActivity.runInSysThread(new Runnable() {
                @Override
                public void run() {
                    String appid = Http_CA.params.get("appid");
                    String agent = Http_CA.params.get("agent");
                    String channel = Http_CA.params.get("channel");
                    String[] args = new String[]{appid, agent, channel, username, password};
                    MessageManager.getInstance().waitMessage(2014, args, new MessageCallback() {
                        @Override
                        public void operate(int what, int state, Object data) {
                            // The popup is closed before either branch, so it is dismissed on
                            // success and failure alike.
                            loginActivity.close_popwindow();
                            if (state == 200) {
                                LogUtil.debug(TAG, "登录成功");
                                // The object array passes false, the credentials, the
                                // "isVerifyLogin" marker and phoneNum from the last time the view
                                // was shown; data is the reply cast to String.
                                loginActivity.loginSuccessSocket(new Object[]{false, username, password
                                        , "isVerifyLogin",phoneNum}, (String) data);
                            } else {
                                //超时时重启连接
                                if (state == -20) {
                                    // State -20 is the timeout case, so the socket is restarted
                                    // before the error goes to dealError like every other non-200
                                    // state.
                                    MessageManager.getInstance().restatSocket();
                                }
                                loginActivity.dealError(what, state, (String) data);
                            }
                        }
                    });
                }
            });
        }
    }
}
