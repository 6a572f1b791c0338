/*
 * Shows a loading screen that automatically logs in a remembered account after a short delay. The
 * host passes the account with setFastLoginAccountData and then makes the view visible.
 * setVisibility(VISIBLE) displays a shortened nickname and schedules do_login on the handler two
 * seconds later. do_login maps the account type to a passport, normal or guest login on the
 * passport login view, with loginCallBack switching to that view when the result state is 1.
 * Tapping the change area before the login fires, or detaching the view, cancels the pending
 * login. With no account data, the view swaps itself for the quick login view instead.
 */
package com.zenravio.sdk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravio.caui.R;
import com.zenravio.sdk.ViewManager;
import com.zenravio.sdk.caui.Callback;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.utils.LogUtil;

import java.util.Arrays;

public class NpcFastLoginView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = "SdkInvoker";
    ImageView loadingImage;
    View clickarea_change;
    TextView textView_account;
    /**
     * The handler holds the delayed login runnable so that it can be cancelled by onClick and
     * onDetachedFromWindow.
     */
    Handler handler = new Handler();
    /**
     * Layout: [0] account type, [1] nickname, [2] uid, which is read only for the "third" type.
     */
    String[] fastLoginData = null;
    private LoginActivity loginActivity;
    private ViewManager manager;

    /**
     * Only state "1" acts: it removes this view and shows the passport login view. A non-numeric
     * state throws NumberFormatException.
     */
    Callback loginCallBack = new Callback() {
        @Override
        public void operate(String state, Object[] obj) {
            if(Integer.parseInt(state)==1){
                manager.removeView(NpcFastLoginView.this);
                manager.showView(loginActivity.getPassportLoginView());
            }
        }
    };

    public NpcFastLoginView(Context context) {
        super(context);
        this.init();
    }

    public NpcFastLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public NpcFastLoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init();
    }

    public void init() {
        // The cast requires this view to be created inside a LoginActivity.
        loginActivity = (LoginActivity) this.getContext();
        manager = ViewManager.getInstance(loginActivity);

        LayoutInflater.from(this.getContext()).inflate(R.layout.npc_sdk_include_fast_login, this);
        loadingImage = (ImageView) this.findViewById(R.id.imageView_loading);
        clickarea_change = this.findViewById(R.id.clickarea_f_change);
        textView_account = (TextView) this.findViewById(R.id.textView_f_user);

        clickarea_change.setOnClickListener(this);

        // The animation starts at construction. The layout's image drawable must be an
        // AnimationDrawable, or the cast throws.
        showLoading();

    }

    /**
     * 显示loading图片动画
     */
    private void showLoading() {
        AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
        anim.start();
    }

    /**
     * Must be called before setVisibility(VISIBLE), because that is where the data is read.
     */
    public void setFastLoginAccountData(String[] data) {
        fastLoginData = data;
    }


    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Only VISIBLE triggers work, and each such call schedules another login.
        if (visibility == View.VISIBLE) {
            if (fastLoginData != null) {
                String[] accData = fastLoginData;
                String accType = accData[0];
                String nick = accData[1];
                // A guest nickname of six or more characters becomes the guest prefix plus its
                // last six characters, e.g. "abc123456" becomes 游客 + "123456". Shorter nicknames
                // are shown unchanged, without the prefix.
                if (accType.equalsIgnoreCase("isGuest")) {
                    if (nick.length() >= 6) {
                        nick = "游客" + nick.substring(nick.length() - 6);
                    }
                } else if (accType.equalsIgnoreCase("third")) {
                    // The nickname becomes the sdk_name string plus the last six uid characters,
                    // e.g. uid "99887766" gives the name followed by "887766". A null uid keeps
                    // the original nickname.
                    String agentNick = CAConstants.getString(loginActivity, "sdk_name", "string");
                    String uid = accData[2];
                    if (uid != null) {
                        if (uid.length() >= 6) {
                            uid = uid.substring(uid.length() - 6);
                        }
                        nick = agentNick + uid;
                    }
                }
                textView_account.setText("" + nick);

                //在这里进行自动登录
                loginActivity.getPassportLoginView();
                this.do_login(accData);
            } else {
                // With no stored account, the view switches to the quick login view through
                // runInThread.
                loginActivity.runInThread(new Runnable() {
                    @Override
                    public void run() {
                        manager.showView(loginActivity.getQuickLoginView());
                        manager.removeView(NpcFastLoginView.this);
                    }
                });

            }

        }
    }

    /**
     * Set when the delayed login starts, and never cleared in this class. After that point the
     * change tap does nothing.
     */
    boolean isLogin = false;

    public void do_login(final String[] data) {
        LogUtil.info(TAG, "falst do_login:" + Arrays.toString(data));
        // The 2000 ms delay gives the user a window to tap the change area and cancel.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isLogin = true;
                String type = data[0];
                // Records the tracking point, e.g. "fast_wx" for WeChat-type data.
                loginActivity.setDataTrackingPoint("fast_" + type);
                int flag = 0;
                // "QQ" keeps flag 0 and shares the passport path with wx, wb and third. An unknown
                // type gets -1, which matches no case below, so only the tracking point is
                // recorded.
                switch (type) {
                    case "wx":
                        flag = 1;
                        break;
                    case "wb":
                        flag = 2;
                        break;
                    case "QQ":
                        break;
                    case "third":
                        flag = 3;
                        break;
                    case "mobile":
                        flag = 4;
                        break;
                    case "normal":
                        flag = 5;
                        break;
                    case "isGuest":
                        flag = 6;
                        break;
                    default:
                        flag = -1;
                        break;
                }
                switch (flag) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        loginActivity.getPassportLoginView().do_passportLogin(null, data, loginCallBack);
                        break;
                    case 4:
                    case 5:
                        loginActivity.getPassportLoginView().do_normalLogin(null, data, loginCallBack);
                        break;
                    case 6:
                        loginActivity.getPassportLoginView().do_guestLogin(null, data, loginCallBack);
                        break;
                }
            }
        }, 2000);
    }


    @Override
    public void onClick(View v) {
        final int btnid = v.getId();
        // The tap is honoured only before the delayed login has started.
        if (btnid == clickarea_change.getId() && !isLogin) {
            if (handler != null) {
                LogUtil.debug(TAG, "onClick change view");
                // Passing null removes every pending callback on this handler, which includes the
                // scheduled login.
                handler.removeCallbacksAndMessages(null);
            }
            manager.showView(loginActivity.getPassportLoginView());
            manager.removeView(this);
        }

    }


    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here stops a login from firing after the view has been removed, for example
        // after a change tap or a result callback.
        super.onDetachedFromWindow();
        LogUtil.debug(TAG, "onDetachedFromWindow:");
        if (handler != null) {
            LogUtil.debug(TAG, "removeCallbacksAndMessages");
            handler.removeCallbacksAndMessages(null);
        }
    }
}
