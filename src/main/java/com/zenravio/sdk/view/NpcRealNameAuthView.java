/*
 * Collects a real name and an ID card number inside a RealNameAuthActivity and submits them for
 * verification. Text watchers on both fields keep realName and idcard trimmed and call
 * checkButtonState, which styles the submit button and sets the enterButtonEnable flag that
 * do_realNameAuth checks. initData must supply appid, agent, channel and pid before a submit,
 * since the request is built from them. Guest users are marked verified locally; other users send
 * message 2022 and handle the reply in a callback that closes the progress popup and, on success,
 * finishes the activity.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenravio.caui.R;
import com.zenravio.sdk.floatset.IDCardValidate;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.ui.RealNameAuthActivity;

import platform.network.MessageCallback;
import platform.network.MessageManager;

public class NpcRealNameAuthView extends FrameLayout implements View.OnClickListener {

    public static final String TAG = "SdkInvoker";

    private RealNameAuthActivity realNameAuthActivity;
    private MessageManager messageManager;

    private Button button_submit;
    ImageView imageView_back;
    ImageView imageView_close;
    private EditText editText_realname, editText_idcard;

    private String appid;
    private String agent;
    private String channel;
    private String username;
    private String realName = "";
    private String pid;
    private String idcard = "";

    /**
     * Gates submission in do_realNameAuth; the button itself stays enabled, and only its
     * background and text colour change.
     */
    boolean enterButtonEnable = false;

    public NpcRealNameAuthView(Context context) {
        super(context);
        init();
    }

    public NpcRealNameAuthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcRealNameAuthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化控件
     */
    public void init() {
        // Requires a RealNameAuthActivity context; any other context makes the cast throw.
        realNameAuthActivity = (RealNameAuthActivity) getContext();
        LayoutInflater.from(realNameAuthActivity).inflate(R.layout.npc_sdk_include_realname_auth, this);
        //提交按钮
        button_submit = (Button) findViewById(R.id.button_realname_submit);
        //真实姓名
        editText_realname = (EditText) findViewById(R.id.editText_realname_name);
        //身份证号码
        editText_idcard = (EditText) findViewById(R.id.editText_realname_idcard);
        //监听提交
        button_submit.setOnClickListener(this);


        imageView_back = (ImageView) findViewById(R.id.image_realname_back);
        imageView_close = (ImageView) findViewById(R.id.image_realname_close);
        imageView_close.setOnClickListener(this);
        imageView_back.setOnClickListener(this);
        //初始化网络管理器
        messageManager = MessageManager.getInstance();
        //初始化输入框监听
        initEditTextListener();
        //检测按钮状态
        checkButtonState();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == button_submit.getId()) {
            do_realNameAuth(view);
        }
        // A separate if, not else-if; both back and close end the activity without submitting.
        if (view.getId() == imageView_back.getId() || view.getId() == imageView_close.getId()) {
            realNameAuthActivity.finish();
        }

    }

    /**
     * 初始化监听
     */
    public void initEditTextListener() {
        editText_realname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read from the field and trimmed, so input made only of spaces counts
                // as empty and keeps the button in its disabled style.
                realName = editText_realname.getText().toString().trim();
                //检测按钮状态
                checkButtonState();
            }
        });

        editText_idcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                idcard = editText_idcard.getText().toString().trim();
                //检测按钮状态
                checkButtonState();
            }
        });
    }

    /**
     * 检测按钮状态
     */
    public void checkButtonState() {
        // Both trimmed fields must be non-empty; during init both are "", so the view starts in
        // the disabled style.
        if (idcard.length() > 0 && realName.length() > 0) {
            button_submit.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2);
            button_submit.setTextColor(Color.parseColor("#FFFFFF"));
            enterButtonEnable = true;
        } else {
            button_submit.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2_disable);
            button_submit.setTextColor(Color.parseColor("#FDFDFD"));
            enterButtonEnable = false;
        }
    }

    public void initData(final Object[] params) {
        // params needs at least four String entries in the order appid, agent, channel, pid; a
        // shorter array throws, and a non-String entry throws ClassCastException.
        appid = (String) params[0];
        agent = (String) params[1];
        channel = (String) params[2];
        pid = (String) params[3];
        //当前登录用户名
        username = (String) NPCSdkManager.getInstance().loginedUserData.user[1];
    }


    /**
     * 提交实名认证
     *
     * @param view
     */
    public void do_realNameAuth(View view) {
        if (enterButtonEnable) {
            // The result of validate_effective is compared with the input, ignoring case; any
            // different string is shown as the toast text and the submit stops.
            String validIdCard = IDCardValidate.validate_effective(idcard);
            if (!idcard.equalsIgnoreCase(validIdCard)) {
                realNameAuthActivity.showToast("" + validIdCard);
                return;
            }

            //游客账号不请求认证，直接记为已认证
            NPCSdkManager.LoginedUserData userData = NPCSdkManager.getInstance().loginedUserData;
            Object[] curUser = userData.user;
            // A user whose entry at index 1 is null, or whose index 3 reads "isGuest", skips the
            // request; finish only schedules closing, so saveRealNameVerifyState still runs after
            // it.
            if (null == curUser[1] ||"isGuest".equalsIgnoreCase(curUser[3]+"") ) {
                realNameAuthActivity.showToast("实名认证成功");
                realNameAuthActivity.finish();
                realNameAuthActivity.saveRealNameVerifyState();
                return;
            }

            realNameAuthActivity.show_popwindow(view);

            // Arguments go in the order appid, agent, channel, username, pid, idcard, realName,
            // with username taken in initData from the logged-in user.
            Object[] args = new Object[]{appid, agent, channel, username, pid,idcard,realName};
            messageManager.waitMessage(2022, args, new MessageCallback() {
                @Override
                public void operate(int what, int state, Object data) {
                    // The popup is closed for every reply; only states 200, -20 and 504 show a
                    // toast, and any other state just closes it.
                    realNameAuthActivity.close_popwindow();
                    String result;
                    if (state == 200) {
                        result = "实名认证成功";
                        realNameAuthActivity.showToast(result);
                        // On success the activity is finished and the verified state saved, in the
                        // same order as the guest path.
                        realNameAuthActivity.finish();
                        realNameAuthActivity.saveRealNameVerifyState();

                    } else if (state == -20) {
                        result = "网络超时，请稍后再试";
                        realNameAuthActivity.showToast(result);
                    } else if (state == 504) {
                        // If showing the failure toast throws, the state is passed to dealError
                        // instead.
                        try {
                            result = "认证失败";
                            realNameAuthActivity.showToast(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            realNameAuthActivity.dealError(state);
                        }
                    }
                }
            });
        }
    }
}
