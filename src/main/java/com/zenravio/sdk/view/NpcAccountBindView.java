/*
 * Drives an account-binding screen that attaches a phone number or email address to the current
 * account, using a two-step exchange over a `MessageManager` socket. The hosting
 * `AccountBindActivity` supplies the request fields and the popups, toasts and `finish()`.
 * `initType` picks phone or email mode, and two text watchers mirror the inputs into fields that
 * gate the submit button. Requesting a code starts a countdown that blocks repeat requests.
 * Submitting sends the address and code first, and a success reply's `attach` value is passed as
 * the token to a second request that completes the bind. After a phone bind, the stored login
 * records and the manager's in-memory user and token are rewritten.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.ui.AccountBindActivity;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.RegUtil;
import com.zenravio.sdk.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import platform.network.MessageCallback;
import platform.network.MessageManager;

public class NpcAccountBindView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "SdkInvoker";
    /**
     * Input fields for the address (phone or email) and the verification code; `init` wires them
     * from the inflated layout.
     */
    private EditText editText_bind_address, editText_bind_code;
    private View clickarea_bind_code;
    private Button button_bind_submit;
    private TextView textView_bind_getCode;
    private ImageView image_bind_phone, image_bind_code;

    /**
     * Start as empty strings rather than null, so the length checks in `checkButtonState` and
     * `get_phoneCode` work before the user has typed anything.
     */
    private String bind_address = "", bind_code = "";
    /**
     * Stays null until `initType` runs; any value other than "phone" (case-insensitive), including
     * null, takes the email path in `onClick`.
     */
    private String bindType = null;
    private AccountBindActivity accountBindActivity;

    private MessageManager messageManager;
    /**
     * Set only by `checkButtonState`; true exactly when both inputs are non-empty. The button is
     * still clickable when this is false, so both bind methods return early instead.
     */
    boolean enterButtonEnable = false;

    public NpcAccountBindView(@NonNull Context context) {
        super(context);
        init();
    }

    public NpcAccountBindView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NpcAccountBindView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * Counts the code cooldown down once a second. The get-code handlers set `codeCooling` to 60
     * and post this, so the first run shows "59S". The label then steps down to "1S", and on the
     * run that reaches 0 it goes back to the send-code text. That gives roughly 60 seconds during
     * which `get_phoneCode` and `get_emailCode` return at once.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            codeCooling--;
            if (codeCooling > 0) {
                // The format string holds no specifiers, so the label is just the number followed
                // by "S" and the extra argument is ignored.
                textView_bind_getCode.setText(String.format(codeCooling + "S", "" + codeCooling));
                handler.postDelayed(this, 1000);
            } else {
                codeCooling = 0;
                textView_bind_getCode.setText("发送验证码");
            }
        }
    };
    /**
     * Remaining cooldown seconds; 0 means a new code may be requested.
     */
    int codeCooling = 0;
    /**
     * Created during field initialisation, so it posts to the looper of the thread that constructs
     * the view.
     */
    Handler handler = new Handler();
    ImageView imageView_back, imageView_colse;

    /**
     * Called by every constructor.
     */
    public void init() {
        // The view only works inside an `AccountBindActivity`; any other host context throws
        // `ClassCastException` here, and every later method reads that activity's fields.
        accountBindActivity = (AccountBindActivity) getContext();
        // Inflation must come before the `findViewById` lookups below, which search the children
        // it adds to this layout.
        LayoutInflater.from(accountBindActivity).inflate(R.layout.npc_sdk_inlude_account_bind, this);
        editText_bind_address = (EditText) findViewById(R.id.editText_bind_address);
        editText_bind_code = (EditText) findViewById(R.id.editText_bind_code);
        clickarea_bind_code = findViewById(R.id.clickarea_bind_code);
        button_bind_submit = (Button) findViewById(R.id.button_bind_submit);
        textView_bind_getCode = (TextView) findViewById(R.id.textView_bind_getCode);
        clickarea_bind_code.setOnClickListener(this);
        button_bind_submit.setOnClickListener(this);

        image_bind_phone = (ImageView) findViewById(R.id.image_bind_phone);
        image_bind_code = (ImageView) findViewById(R.id.image_bind_code);
        imageView_colse = (ImageView) findViewById(R.id.image_bind_close);
        imageView_back = (ImageView) findViewById(R.id.image_bind_back);
        imageView_colse.setOnClickListener(this);
        imageView_back.setOnClickListener(this);

        messageManager = MessageManager.getInstance();
        initEditTextListener();
        // Both fields are still empty here, so this applies the disabled look and leaves
        // `enterButtonEnable` false.
        checkButtonState();
    }

    /**
     * Must be called before the user clicks; until then `bindType` is null and clicks take the
     * email path.
     */
    public void initType(String bindType) {
        this.bindType = bindType;
        if ("phone".equalsIgnoreCase(bindType)) {
            editText_bind_address.setHint("手机号码");
        } else {
            editText_bind_address.setHint("邮箱地址");
            // Only the email mode caps input at 60 characters; phone mode keeps whatever filters
            // the layout defines.
            InputFilter[] filters = {new InputFilter.LengthFilter(60)};
            editText_bind_address.setFilters(filters);
        }

    }

    /**
     * Dispatches on view id. The code area and submit button branch on `bindType`, and both close
     * and back end the activity.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == clickarea_bind_code.getId()) {
            if ("phone".equalsIgnoreCase(bindType)) {
                get_phoneCode(view);
            } else {
                get_emailCode(view);
            }
        } else if (view.getId() == button_bind_submit.getId()) {
            if ("phone".equalsIgnoreCase(bindType)) {
                do_phoneBind(view);
            } else {
                do_emailBind(view);
            }
        } else if (view.getId() == imageView_colse.getId() || view.getId() == imageView_back.getId()) {
            accountBindActivity.finish();
        }
    }


    public void initEditTextListener() {

        // Each edit copies the full text into `bind_address`. It also switches the phone icon and
        // the get-code label colour (orange when text is present, grey when empty), then
        // re-evaluates the submit state.
        editText_bind_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                NpcAccountBindView.this.bind_address = editText_bind_address.getText().toString();
                if (NpcAccountBindView.this.bind_address.length() > 0) {
                    image_bind_phone.setImageResource(R.mipmap.phonenumber_2_icon);
                    textView_bind_getCode.setTextColor(Color.parseColor("#FF6633"));
                } else {
                    image_bind_phone.setImageResource(R.mipmap.phone_number_icon);
                    textView_bind_getCode.setTextColor(Color.parseColor("#9D9D9D"));
                }
                checkButtonState();
            }
        });

        // Mirrors the code field into `bind_code`, swaps its icon by emptiness, and re-evaluates
        // the submit state.
        editText_bind_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                NpcAccountBindView.this.bind_code = editText_bind_code.getText().toString();
                if (NpcAccountBindView.this.bind_code.length() > 0) {
                    image_bind_code.setImageResource(R.mipmap.verification_1_icon);
                } else {
                    image_bind_code.setImageResource(R.mipmap.verification_2_icon);
                }
                checkButtonState();
            }
        });
    }

    /**
     * Sets the button's look and the `enterButtonEnable` flag together, so the two always agree.
     * It is called after every edit of either field and once at the end of `init`.
     */
    public void checkButtonState() {
        if (NpcAccountBindView.this.bind_code.length() > 0 && bind_address.length() > 0) {
            button_bind_submit.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2);
            button_bind_submit.setTextColor(Color.parseColor("#FFFFFF"));
            enterButtonEnable = true;
        } else {
            button_bind_submit.setBackgroundResource(R.drawable.npc_sdk_btn_selector_v2_disable);
            button_bind_submit.setTextColor(Color.parseColor("#FDFDFD"));
            enterButtonEnable = false;
        }
    }


    /**
     * Requests a phone verification code. It returns silently while the cooldown runs and toasts
     * for an empty or badly formed number.
     */
    public void get_phoneCode(View view) {
        if (codeCooling > 0) return;
        String appid = accountBindActivity.appid;
        String agent = accountBindActivity.agent;
        String channel = accountBindActivity.channel;
        String model = accountBindActivity.model;
        String mobile = bind_address;

        if (mobile == null || mobile.length() == 0) {
            accountBindActivity.showToast("请输入手机号");
            return;
        }

        // Format validation is delegated to `RegUtil.pattern_mobile`; only numbers it accepts
        // reach the network.
        if (!RegUtil.pattern_mobile(mobile)) {
            accountBindActivity.showToast("请输入正确的手机号");
            return;
        }

        accountBindActivity.show_popwindow(view);
        // Request type 4000 carries the fields in this fixed order, with the number 2020 as the
        // last element.
        Object[] send = {appid, agent, channel, model, mobile, 2020};
        messageManager.waitMessage(4000, send, new MessageCallback() {
            @Override
            public void operate(int type, int state, Object msg) {
                // Closing the popup first means every reply path, including timeout and parse
                // failure, removes it.
                accountBindActivity.close_popwindow();
                if (state == 200) {
                    try {

                        // If the reply is not JSON or lacks "code" or "msg", the exception skips
                        // the lines below. `codeCooling` then stays 0 and no countdown starts, so
                        // the user can try again at once.
                        JSONObject jo = new JSONObject((String) msg);
                        int code = jo.getInt("code");
                        String info = jo.getString("msg");
                        // The cooldown starts on any 200 state, whatever the "code" value; the
                        // server's "msg" is shown as the toast.
                        codeCooling = 60;
                        handler.post(countdownRunnable);
                        accountBindActivity.runInThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(accountBindActivity, "" + info, Toast.LENGTH_SHORT);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // State -20 is handled as a timeout: the shared socket is restarted through
                    // `restatSocket` before the toast.
                    if (state == -20) {//超时
                        MessageManager.getInstance().restatSocket();
                        ToastUtil.show(accountBindActivity, "网络超时，请稍后再试", Toast.LENGTH_SHORT);
                    } else {
                        try {
                            // Other failure states are expected to carry a JSON body whose "msg"
                            // is shown; an unparseable body only prints a stack trace.
                            JSONObject jo = new JSONObject((String) msg);
                            int code = jo.getInt("code");
                            String info = jo.getString("msg");
                            accountBindActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(accountBindActivity, "" + info, Toast.LENGTH_SHORT);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Email counterpart of `get_phoneCode`, with request type 5000. The address is not
     * format-checked here; an empty one is still sent.
     */
    public void get_emailCode(View view) {
        if (codeCooling > 0) return;
        String appid = accountBindActivity.appid;
        String model = accountBindActivity.model;
        String account = accountBindActivity.account;
        String agent = accountBindActivity.agent;
        String channel = accountBindActivity.channel;
        String mail = bind_address;
        accountBindActivity.show_popwindow(view);
        // The field order differs from the phone request: account is included, and the array ends
        // with 2023 and "bind".
        Object[] send = {appid, model, account, agent, channel, mail, 2023, "bind"};
        messageManager.waitMessage(5000, send, new MessageCallback() {
            @Override
            public void operate(int type, int state, Object msg) {
                accountBindActivity.close_popwindow();
                if (state == 200) {
                    try {
                        JSONObject jo = new JSONObject((String) msg);
                        int code = jo.getInt("code");
                        String info = jo.getString("msg");
                        // A "code" of 0 shows a fixed success text; any other code shows the
                        // server's "msg". The cooldown starts in both cases.
                        String succInfo = code == 0 ? "验证码发送成功" : info;
                        codeCooling = 60;
                        handler.post(countdownRunnable);
                        accountBindActivity.runInThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.show(accountBindActivity, "" + succInfo, Toast.LENGTH_SHORT);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (state == -20) {//超时
                        MessageManager.getInstance().restatSocket();

                        ToastUtil.show(accountBindActivity, "网络超时，请稍后再试", Toast.LENGTH_SHORT);
                    } else {
                        try {
                            JSONObject jo = new JSONObject((String) msg);
                            int code = jo.getInt("code");
                            // For failure states the server text is ignored: code -1 maps to the
                            // invalid-email message, and every other code maps to the generic
                            // failed-to-get-code message.
                            String info = "获取验证码失败";
                            if (code == -1) {
                                info = "无效的邮箱地址";
                            }
                            String finalInfo = info;
                            accountBindActivity.runInThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(accountBindActivity, "" + finalInfo, Toast.LENGTH_SHORT);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * First step of the phone bind: it sends number, code and account as request 4001. Only a
     * reply whose JSON "code" is 200 proceeds to `do_phoneBind_step2`, carrying the reply's
     * "attach" value as the token.
     */
    public void do_phoneBind(final View view) {
        if (enterButtonEnable == false) return;
        String appid = accountBindActivity.appid;
        String account = accountBindActivity.account;
        String agent = accountBindActivity.agent;
        String channel = accountBindActivity.channel;
        String model = accountBindActivity.model;
        // The number is re-validated here because it may have been edited after the code was
        // requested.
        if (!RegUtil.pattern_mobile(bind_address)) {
            accountBindActivity.showToast("请输入正确手机号");
            return;
        }

        Object[] send = {appid, agent, channel, model, bind_address, bind_code, account, "bind"};
        accountBindActivity.show_popwindow(view);
        MessageManager.getInstance().waitMessage(4001, send, new MessageCallback() {
            @Override
            public void operate(int what, int state, Object obj) {
                accountBindActivity.close_popwindow();
                // Stays null on paths that already handle the user, such as proceeding to step 2,
                // a parse failure on a 200 reply, or `dealError`. The toast block at the end then
                // shows nothing for them.
                String toastSr = null;
                if (state == 200) {
                    try {
                        JSONObject jo = new JSONObject((String) obj);
                        int code = jo.getInt("code");
                        // `optString` yields an empty string when "attach" is absent, so step 2
                        // may receive "" as its token.
                        String attach = jo.optString("attach");
                        if (code != 200) {
                            toastSr = jo.getString("msg");
                            LogUtil.info("SdkInvoker", "" + toastSr);
                        } else {
                            do_phoneBind_step2(view, attach);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (state == -20) {//超时
                        MessageManager.getInstance(null).restatSocket();
                        toastSr = "请求超时， 请稍后再试";
                    } else {
                        try {
                            JSONObject jo = new JSONObject((String) obj);
                            toastSr = jo.getString("msg");
                            LogUtil.info("SdkInvoker", "" + toastSr);
                        } catch (Exception e1) {
                            // When a failure body cannot be read as JSON, the raw state goes to
                            // the activity's `dealError` instead of a toast.
                            accountBindActivity.dealError(state);
                        }
                    }
                }
                if (toastSr != null) {
                    String finalToastSr = toastSr;
                    accountBindActivity.runInThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(accountBindActivity, "" + finalToastSr, Toast.LENGTH_SHORT);
                        }
                    });

                }
            }
        });
    }


    /**
     * Second step of the phone bind, sent as request 2020 with the token from step 1. On success
     * it rewrites the locally stored login identity so later logins use the returned credentials.
     */
    public void do_phoneBind_step2(final View view, String token) {
        String appid = accountBindActivity.appid;
        String agent = accountBindActivity.agent;
        String channel = accountBindActivity.channel;
        String verifymobile = bind_address;
        String bdunionid = accountBindActivity.account;
        Object[] send = {appid, agent, channel, verifymobile, bdunionid, token};

        accountBindActivity.show_popwindow(view);
        messageManager.waitMessage(2020, send, new MessageCallback() {
            @Override
            public void operate(int type, int state, Object msg) {
                accountBindActivity.close_popwindow();
                if (state == 200) { // 绑定成功
                    // The success toast is shown before the reply is parsed, so a malformed reply
                    // produces it followed by the failure toast.
                    accountBindActivity.showToast("绑定成功");
                    try {
                        JSONObject reply = new JSONObject((String) msg);
                        // The reply must contain an "account" object with "username" and
                        // "password"; if either is missing, the catch below shows the failure
                        // toast and returns without finishing the activity.
                        JSONObject jaAccount = reply.getJSONObject("account");
                        if (jaAccount == null) {
                            accountBindActivity.showToast("获取账号信息失败");
                            return;
                        }
                        String username = jaAccount.getString("username");
                        String pwd = jaAccount.getString("password");
                        String verifyMobile = bind_address;

                        NPCSdkManager.LoginedUserData userData = NPCSdkManager.getInstance().loginedUserData;
                        Object[] user = userData.user;
                        // A guest account's record is saved as a bind keyed by the guest
                        // identifier and the guest record is then removed. Any other account gets
                        // a fresh passport record.
                        if ("isGuest".equalsIgnoreCase((String) user[3])) {
                            NPCSdkManager.getInstance().saveBindPassportRecord(new String[]{"mobile", verifyMobile, username, pwd}, (String) user[1]);
                            removeGuestPassportRecord(user);//移除游客数据
                        } else {
                            NPCSdkManager.getInstance().savePassportRecord(new String[]{"mobile", verifyMobile, username, pwd});
                        }

                        // Stores the credentials and mobile as one comma-joined string, e.g.
                        // "user1,pw,13800000000", and marks the next login type as verify login.
                        NPCSdkManager.getInstance().saveFileRecord("sql_sdk_verifyloginaccount", username + "," + pwd + "," + verifyMobile);
                        NPCSdkManager.getInstance().saveFileRecord("sql_sdk_pre_login_type", "isVerifyLogin");

                        // New layout: `[false, username, password, "isVerifyLogin", mobile]`,
                        // matching the indices read above.
                        NPCSdkManager.getInstance().loginedUserData.user = new Object[]{false, username, pwd, "isVerifyLogin", verifyMobile};
                        JSONObject jo = NPCSdkManager.getInstance().loginedUserData.token;
                        if (jo != null) {
                            // Updates the cached token only when one exists, so a session without
                            // a token is left unchanged.
                            jo.put("isBindMobile", true);
                            jo.put("bindMobile", verifyMobile);
                        }

                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                        accountBindActivity.showToast("获取账号信息失败");
                        return;
                    }
                    accountBindActivity.finish();
                } else {
                    if (state == -20) {//超时
                        accountBindActivity.showToast("网络超时，请稍后再试");
                    } else {
                        try {
                            // The reply body is checked for the server's already-bound phrase
                            // before the state code, so that text wins even when the state is 504.
                            if (msg != null && ((String) msg).contains("mobile is already bindinged")) {
                                accountBindActivity.showToast("手机号已经被绑定了");
                                return;
                            }
                            // Failure states other than -20, 504 and the already-bound reply show
                            // nothing to the user.
                            if (state == 504) {
                                accountBindActivity.showToast("绑定失败");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reached if `msg` is not a `String`; the state is then handed to
                            // `dealError`.
                            accountBindActivity.dealError(state);
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes the stored passport record whose identifier sits at index 1 of the given user array.
     */
    public void removeGuestPassportRecord(Object[] olduser) {
        String uid = (String) olduser[1];
        NPCSdkManager.getInstance().removePassportRecord(uid);
    }

    /**
     * Applies the same record and in-memory updates as a successful phone bind, using fixed values
     * and no network call, but does not remove the guest record.
     */
    public void test_bindSuccess() {
        String username = "0";
        String pwd = "abcd";
        String verifyMobile = "13800000000";
        NPCSdkManager.LoginedUserData userData = NPCSdkManager.getInstance().loginedUserData;
        Object[] user = userData.user;
        if ("isGuest".equalsIgnoreCase((String) user[3])) {
            NPCSdkManager.getInstance().saveBindPassportRecord(new String[]{"mobile", verifyMobile, username, pwd}, (String) user[1]);
        } else {
            NPCSdkManager.getInstance().savePassportRecord(new String[]{"mobile", verifyMobile, username, pwd});
        }

        NPCSdkManager.getInstance().saveFileRecord("sql_sdk_verifyloginaccount", username + "," + pwd + "," + verifyMobile);
        NPCSdkManager.getInstance().saveFileRecord("sql_sdk_pre_login_type", "isVerifyLogin");

        NPCSdkManager.getInstance().loginedUserData.user = new Object[]{false, username, pwd, "isVerifyLogin", verifyMobile};

        JSONObject jo = NPCSdkManager.getInstance().loginedUserData.token;
        if (jo != null) {
            try {
                jo.put("isBindMobile", true);
                jo.put("bindMobile", verifyMobile);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * First step of the email bind, sent as request 5001 with address and code. As with phone,
     * only JSON "code" 200 proceeds to `do_emailBind_2` with "attach" as the token. There is no
     * format check on the address.
     */
    public void do_emailBind(final View view) {
        if (enterButtonEnable == false) return;
        String appid = accountBindActivity.appid;
        String agent = accountBindActivity.agent;
        String channel = accountBindActivity.channel;
        String bindemail = bind_address;
        String bdunionid = accountBindActivity.account;
        String code = bind_code;
        String model = accountBindActivity.model;
        Object[] send = {appid, model, agent, channel, bdunionid, bindemail, code};
        accountBindActivity.show_popwindow(view);
        messageManager.waitMessage(5001, send, new MessageCallback() {
            @Override
            public void operate(int what, int state, Object obj) {
                accountBindActivity.close_popwindow();
                String toastSr = null;
                if (state == 200) {
                    try {
                        JSONObject jo = new JSONObject((String) obj);
                        int code = jo.getInt("code");
                        String attach = jo.optString("attach");
                        if (code != 200) {
                            toastSr = jo.getString("msg");
                            LogUtil.info(TAG, "" + toastSr);
                        } else {
                            do_emailBind_2(view, attach);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    if (state == -20) {//超时
                        MessageManager.getInstance(null).restatSocket();
                        toastSr = "请求超时， 请稍后再试";
                    } else {
                        // Unlike the phone path, non-timeout failures skip the body and go
                        // straight to `dealError`.
                        accountBindActivity.dealError(state);
                    }
                }
                if (toastSr != null) {
                    String finalToastSr = toastSr;
                    accountBindActivity.runInThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(accountBindActivity, "" + finalToastSr, Toast.LENGTH_SHORT);
                        }
                    });

                }
            }
        });
    }

    /**
     * Second step of the email bind, sent as request 2023. Success only toasts and finishes; no
     * login records or token fields are changed, unlike the phone path.
     */
    public void do_emailBind_2(View view, String attach) {
        LogUtil.info(TAG, "开始邮箱绑定");
        String appid = accountBindActivity.appid;
        String agent = accountBindActivity.agent;
        String channel = accountBindActivity.channel;
        String verifymail = bind_address;
        String bdunionid = accountBindActivity.account;
        String token = attach;
        Object[] send = {appid, agent, channel, verifymail, bdunionid, token};
        accountBindActivity.show_popwindow(view);
        messageManager.waitMessage(2023, send, new MessageCallback() {
            @Override
            public void operate(int what, int state, Object obj) {
                accountBindActivity.close_popwindow();
                if (state == 200) {
                    //绑定成功回调
                    accountBindActivity.showToast("账号绑定成功");
                    accountBindActivity.finish();
                } else {
                    if (state == -20) {//超时
                        accountBindActivity.showToast("网络超时，请稍后再试");
                    } else {
                        // Only state 504 gets a message (already bound); other non-timeout
                        // failures show nothing.
                        if (state == 504) {
                            try {
                                accountBindActivity.showToast("账号已经绑定");
                            } catch (Exception e) {
                                e.printStackTrace();
                                accountBindActivity.dealError(state);
                            }
                        }
                    }
                }
            }
        });
    }
}
