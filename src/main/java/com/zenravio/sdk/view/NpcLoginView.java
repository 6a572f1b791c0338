/*
 * Builds the account-and-password login screen shown inside the SDK's login activity, with click
 * areas, text watchers and an optional drop-down of remembered accounts. init inflates the layout,
 * reads the registration switch and the saved "record" array from NPCSdkManager's stackMap, and
 * prefills the fields. Text watchers keep the user, lock and eye icons in step with what the
 * fields hold. The enter button runs do_login, which checks lengths, fills Http_CA.params and, on
 * the activity's system thread, sends message 2014 through MessageManager, handing the reply to
 * loginSuccessSocket or dealError. The remembered-account list is shared by the popup, its adapter
 * and the delete icon in each row.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.Http_CA;
import com.zenravio.sdk.floatset.util.DensityUtil;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ResourceUtil;
import com.zenravio.sdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import platform.network.MessageCallback;
import platform.network.MessageManager;

/**
 * Handles its own clicks: init registers this view as the listener on every clickable child, and
 * onClick tells them apart by view id.
 */
public class NpcLoginView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "SdkInvoker";

    public NpcLoginView(Context context) {
        super(context);
        init();
    }

    public NpcLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private LoginActivity loginActivity;
    private ViewManager manager;
    Button button_enter;
    TextView text_register;
    View clickArea_down, clickArea_pwd, clickArea_resetPwd, clickArea_register;
    EditText editText_name, editText_pwd;
    ImageView image_close, image_login_back;
    /**
     * Registration type read from string resources; onClick compares it with "email".
     */
    String accType = "";
    /**
     * Starts true, but init overwrites it from the activity's registration config before the
     * register link is laid out.
     */
    boolean enableReg = true;

    private PopupWindow popup;
    private UserInfoAdapter userAdapter;
    /**
     * Remembered accounts built in init; stays null when the record array is missing or has fewer
     * than two entries, and then the drop-down shows nothing.
     */
    private List<UserInfo> userList;

    // 密码框明文表示好密文表示再次切换
    boolean pwdStateHide = true;

    ImageView image_user, image_lock, image_dropDown, image_pwd;

    /**
     * Called from every constructor and must run before anything else, since it assigns every
     * field used by onClick, do_login and the watchers; the cast requires the Context to be a
     * LoginActivity, or a ClassCastException is thrown.
     */
    public void init() {
        loginActivity = (LoginActivity) getContext();
        manager = ViewManager.getInstance(loginActivity);

        LayoutInflater.from(getContext())
                .inflate(R.layout.npc_sdk_include_login, this);
        enableReg = loginActivity.getConfigState(LoginActivity.LoginConfig_reg);

        text_register = (TextView) findViewById(R.id.textView_register);
        String str_reg = CAConstants.getString(loginActivity, "sdk_login_ljzc", "string");
        SpannableStringBuilder builder = new SpannableStringBuilder(str_reg);
        LogUtil.info("SdkInvoker", "str_reg:" + str_reg);
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(Color.parseColor("#007AFF"));
        // The span covers characters 8 to 11 (end exclusive) of the registration text, so the
        // resource string must be at least 12 characters long or setSpan throws.
        builder.setSpan(greenSpan, 8, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text_register.setText(builder);

        clickArea_down = findViewById(R.id.clickarea_l_dropdown);
        clickArea_pwd = findViewById(R.id.clickarea_l_pwd);
        clickArea_resetPwd = findViewById(R.id.clickarea_l_restpwd);
        clickArea_register = findViewById(R.id.clickarea_l_register);
        editText_name = (EditText) findViewById(R.id.editText_verlogin_name);
        editText_pwd = (EditText) findViewById(R.id.editText_verlogin_pwd);
        button_enter = (Button) findViewById(R.id.button_l_enter);
        image_login_back = (ImageView) findViewById(R.id.imageView_login_back);

        image_close = (ImageView) findViewById(R.id.image_login_close);
        accType = CAConstants.getString(loginActivity, "reg_type", "string");
        button_enter.setOnClickListener(this);
        image_close.setOnClickListener(this);
        clickArea_down.setOnClickListener(this);
        clickArea_pwd.setOnClickListener(this);
        clickArea_resetPwd.setOnClickListener(this);
        clickArea_register.setOnClickListener(this);
        image_login_back.setOnClickListener(this);

        image_user = (ImageView) findViewById(R.id.image_l_user);
        image_lock = (ImageView) findViewById(R.id.image_l_lock);
        image_pwd = (ImageView) findViewById(R.id.image_l_pwd);
        image_dropDown = (ImageView) findViewById(R.id.image_l_dropdown);

        // With registration off, the register link and its click area are removed and the enter
        // button is shifted 20 dp up to close the gap.
        if (!enableReg) {
            button_enter.setTranslationY(DensityUtil.dip2px(loginActivity, -20));
            text_register.setVisibility(GONE);
            clickArea_register.setVisibility(GONE);
        }

        // The record array holds flat pairs: each even index is a username and the next index its
        // password, so {"a","p1","b","p2"} gives two UserInfo entries; the loop reads i+1 on every
        // step, so the length has to be even.
        String[] userRecord = (String[]) NPCSdkManager.getInstance().stackMap.get("record");
        LogUtil.debug(TAG, "获取userRecord:" + (userRecord == null ? "null" : String.valueOf(userRecord.length)));
        if (userRecord != null && userRecord.length > 1) {
            userList = new ArrayList<>();
            for (int i = 0; i < userRecord.length; i += 2) {
                userList.add(new UserInfo(userRecord[i], userRecord[i+1]));
            }
            // Only the first pair prefills the fields, and only when both its name and password
            // are non-empty; the icons are set by hand here because the text watchers are added
            // after this point and would not fire for these setText calls.
            if (!TextUtils.isEmpty(userRecord[0]) && !TextUtils.isEmpty(userRecord[1])) {
                LogUtil.debug(TAG, "初始化账号:" + userRecord[0]);
                editText_name.setText(userRecord[0]);
                editText_pwd.setText(userRecord[1]);
                image_user.setImageResource(R.mipmap.username_1_icon);
                image_lock.setImageResource(R.mipmap.lock_circle_open_round);
                image_dropDown.setImageResource(R.mipmap.arrow_down);
                image_pwd.setImageResource(R.mipmap.password_invisable_1_icon);
            }
        }


        editText_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed text decides the icons, so a name made only of spaces shows the
                // empty-state icons.
                String text = editText_name.getText().toString().trim();
                if (text.length() > 0) {
                    image_user.setImageResource(R.mipmap.username_1_icon);
                    image_dropDown.setImageResource(R.mipmap.arrow_down);
                } else {
                    image_user.setImageResource(R.mipmap.username_2_icon);
                    image_dropDown.setImageResource(R.mipmap.arrow_down_2_icon);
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
            public void afterTextChanged(Editable s) {
                String text = editText_pwd.getText().toString().trim();
                if (text.length() > 0) {
                    image_lock.setImageResource(R.mipmap.lock_circle_open_round);
                } else {
                    image_lock.setImageResource(R.mipmap.password_2_icon);
                }

                // The eye icon depends on both emptiness and the visibility flag, so it is
                // refreshed on every password change too.
                checkPwdImageState(text);
            }
        });
    }

    /**
     * Setting text here fires the watchers registered in init, so the icons update along with the
     * fields.
     */
    public void initDefaultAccount(String account, String pwd) {
        editText_name.setText(account);
        editText_pwd.setText(pwd);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the drop-down is anchored to the name field and takes its current
        // width.
        if (v.getId() == clickArea_down.getId()) {
            Log.i(TAG, "clickArea_down");
            showUserList(editText_name, editText_name.getWidth());
        } else if (v.getId() == clickArea_pwd.getId()) {
            Log.i(TAG, "clickArea_pwd");
            changePwdState();
        } else if (v.getId() == clickArea_resetPwd.getId()) {
            manager.showView(loginActivity.getResetPasswordView());
        } else if (v.getId() == clickArea_register.getId()) {
            if ("email".equals(accType)) {
                manager.showView(loginActivity.getUserNameRegisterView());
            } else {
                manager.showView(loginActivity.getUserNameRegisterView());
            }
        }
        else if (v.getId() == button_enter.getId()) {
            do_login(v);
        } else if (v.getId() == image_login_back.getId()) {
            // Back calls popView on the ViewManager, while close clears the manager and finishes
            // the whole activity.
            manager.popView();
        } else if (v.getId() == image_close.getId()) {
            manager.clear();
            loginActivity.finish();
        }
    }

    /**
     * Swaps the input type between the visible-password and password variations of the text class;
     * the flag is flipped first so checkPwdImageState reads the new state.
     */
    public void changePwdState() {
        Log.i(TAG, "pwdStateType:" + editText_pwd.getInputType());
        if (pwdStateHide) {
            pwdStateHide = false;
            // visible-password variation of the text class, so the text is shown in plain
            editText_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            pwdStateHide = true;
            editText_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        checkPwdImageState(editText_pwd.getText().toString());
    }

    /**
     * Picks one of four icons: masked or shown, crossed with empty or non-empty trimmed text; for
     * example masked with "  " gives the empty masked icon.
     */
    public void checkPwdImageState(String text) {
        if (pwdStateHide) {
            if (text.trim().length() > 0) {
                image_pwd.setImageResource(R.mipmap.password_invisable_1_icon);
            } else {
                image_pwd.setImageResource(R.mipmap.passwoed_invisable_icon);
            }
        } else {
            if (text.trim().length() > 0) {
                image_pwd.setImageResource(R.mipmap.password_visable_icon);
            } else {
                image_pwd.setImageResource(R.mipmap.password_visable_2_icon);
            }
        }
    }

    /**
     * Both fields are trimmed and must be at least 6 characters; the account is checked first, so
     * a 5-character account with a short password shows only the account tip.
     */
    private void do_login(View view) {
        LogUtil.debug(TAG, "do login");
        String account = editText_name.getText().toString().trim();
        String pwd = editText_pwd.getText().toString().trim();
        LogUtil.debug(TAG, account);
        if (account.length() < 6) {
            String tip = CAConstants.getString(loginActivity, "sdk_tip_login_acc", "string");
            ToastUtil.s(loginActivity, tip);
            return;
        } else if (pwd.length() < 6) {
            String tip = CAConstants.getString(loginActivity, "sdk_tip_login_pwd", "string");
            ToastUtil.s(loginActivity, tip);
            return;
        } else {
            // The waiting popup opens before the request, and the callback closes it first on
            // every reply, success or error.
            loginActivity.show_popwindow(view);
            String[] caParams = (String[]) NPCSdkManager.getInstance().stackMap.get("args");
            // Http_CA.initparams gets the stored launch args plus the typed username and password;
            // the worker below reads appid, agent, channel, username and password back out of
            // Http_CA.params.
            Http_CA.initparams(caParams, "username", account, "password", pwd);

            loginActivity.runInSysThread(new Runnable() {
                @Override
                public void run() {
                    String appid = Http_CA.params.get("appid");
                    String agent = Http_CA.params.get("agent");
                    String channel = Http_CA.params.get("channel");
                    String username = Http_CA.params.get("username");
                    String password = Http_CA.params.get("password");
                    // The request payload is built in a fixed order: appid, agent, channel,
                    // username, password.
                    String[] args = new String[]
                                    {appid
                                    ,agent
                                    ,channel
                                    ,username
                                    ,password
                    };
                    MessageManager.getInstance().waitMessage(2014, args, new MessageCallback() {
                        @Override
                        public void operate(int type, int state, Object msg) {
                            loginActivity.close_popwindow();
                            // Only status 200 counts as success; the credentials read from params
                            // go on in a four-element array with FALSE and "normal", together with
                            // the reply text.
                            if (state == 200) {
                                LogUtil.debug(TAG, "登录成功");
                                loginActivity.loginSuccessSocket(
                                        new Object[]{Boolean.FALSE,
                                                username,
                                                password,
                                                "normal"},
                                        (String) msg);
                            } else {
                                // A status of -20 restarts the socket before the error is
                                // reported; every non-200 status reaches dealError with the same
                                // message id.
                                if (state == -20) {
                                    MessageManager.getInstance().restatSocket();
                                }
                                loginActivity.dealError(2014, state, (String) msg);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Works as a toggle: a showing popup is dismissed; otherwise the popup and adapter are built
     * once and reused, with the adapter refreshed on later openings so deletions show; nothing
     * opens when no accounts are remembered.
     */
    private void showUserList(View anchorView, int width) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        } else {
            if (userList != null && !userList.isEmpty()) {
                // 构建弹窗
                if (userAdapter == null) {
                    userAdapter = new UserInfoAdapter();
                }
                if (popup == null) {
                    View contentView = LayoutInflater.from(loginActivity).inflate(ResourceUtil.getIdentifierByPath(loginActivity, "R.layout.npc_sdk_pop_record_account"), null);
                    ListView lv = (ListView) contentView.findViewById(ResourceUtil.getIdentifierByPath(loginActivity, "R.id.huo_sdk_lv_pw"));
                    lv.setCacheColorHint(Color.TRANSPARENT);

                    lv.setAdapter(userAdapter);
                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Picking a row fills both fields, which fires the text watchers and
                            // updates the icons.
                            popup.dismiss();

                            UserInfo userinfo = userList.get(position);
                            editText_name.setText(userinfo.username);
                            editText_pwd.setText(userinfo.password);
                        }
                    });
                    // Focusable popup as wide as the width passed in, with its height wrapping the
                    // list.
                    popup = new PopupWindow(contentView, width, LayoutParams.WRAP_CONTENT, true);
                    popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popup.setContentView(contentView);
                } else {
                    userAdapter.notifyDataSetChanged();
                }
                // 显示弹窗
                popup.showAsDropDown(anchorView, 0, 0);
            }
        }
    }

    /**
     * 最近登陆过的用户信息
     */
    class UserInfo {
        public String username;
        public String password;

        public UserInfo(String name, String pwd) {
            username = name;
            password = pwd;
        }
    }

    /**
     * Reads userList directly, so its count and rows follow removals made by the delete icons.
     */
    private class UserInfoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView, but a new delete listener is set on every call
            // so the captured position matches the row being shown.
            if (convertView == null) {
                convertView = LayoutInflater.from(loginActivity).inflate(
                        ResourceUtil.getIdentifierByPath(loginActivity, "R.layout.npc_sdk_pop_record_account_list_item"),
                        null);
            }
            TextView tv = (TextView) convertView.findViewById(ResourceUtil.getIdentifierByPath(loginActivity, "R.id.huo_sdk_tv_username"));
            ImageView iv = (ImageView) convertView.findViewById(ResourceUtil.getIdentifierByPath(loginActivity, "R.id.huo_sdk_iv_delete"));
            iv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the deleted account is the one in the name field, both fields are
                    // cleared; the entry is then removed, the popup closed once the list is empty,
                    // and the list refreshed.
                    if (editText_name.getText().toString().trim().equals(userList.get(position).username)) {
                        // 清掉输入框内容
                        editText_name.setText("");
                        editText_pwd.setText("");
                    }

                    userList.remove(position);

                    if (userList.isEmpty()) {
                        popup.dismiss();
                    }

                    userAdapter.notifyDataSetChanged();
                }
            });
            tv.setText(userList.get(position).username);
            return convertView;
        }
    }
}
