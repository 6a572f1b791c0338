/*
 * Shows a draggable floating button in an overlay window, with a menu row whose user item opens a
 * user-center web page. show() inflates and adds the overlay once, wires the touch and click
 * handlers, and docks the button to the nearer side edge. A delayed handler message then collapses
 * the menu and swaps in an edge-pull image. The single instance keeps the window params, views and
 * last drop position. remove() detaches the view, so the next show() rebuilds it.
 */
package com.zenravio.sdk.floatset;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenravio.caui.R;
import com.zenravio.sdk.floatset.ui.DraggableFlagView;
import com.zenravio.sdk.floatset.ui.FloatWebActivity;
import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.utils.LogUtil;

public class SettingFloat implements FloatWindow {
    private WindowManager WindowManage;
    public RelativeLayout Rlayout;
    private LinearLayout itemLayout,user,layout_more;
    private WindowManager.LayoutParams LayoutParams;
    private ImageView image_float,itemIcon;
    /**
     * Position from the last touch release: downX picks the edge and downY sets the docked height.
     * Both start at 0, so the first dock is top left.
     */
    private int downX,downY;
    private DraggableFlagView mDraggableFlagView;

    protected static final String simpleName = SettingFloat.class.getSimpleName();
    private static SettingFloat _this = null;
    private Context context; //当前应用的上下文
    private Context curentContext; //当前函数调用的上下文
    private static final String TAG = "SdkInvoker";
    private final int hideMsgWhat = 1;
    private boolean atLeftEdge = true;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs one, normally the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case hideMsgWhat:
                    if (!NPCSdkManager.keepFloatImage){
                        image_float.setImageResource(atLeftEdge ? R.drawable.npc_sdk_pull_left : R.drawable.npc_sdk_pull_right);
                    }
                    itemLayout.setVisibility(View.GONE);
                    if (WindowManage != null && Rlayout != null) {
                        WindowManage.updateViewLayout(Rlayout, LayoutParams);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When true, the user item shows a toast instead of opening the user center.
     */
    Boolean isClose = false; //浮标禁用状态
    private SettingFloat(Context context) {
        this.context = context.getApplicationContext();
        curentContext = context.getApplicationContext();
    }

    /**
     * Created on the first call; later calls ignore their context and return the same instance.
     */
    public static synchronized SettingFloat getInstance(Context context) {
        if (_this == null)
            _this = new SettingFloat(context);
        return _this;
    }

    /**
     * Skipped while Rlayout exists, so repeated show() calls never add a second overlay.
     */
    private void addFloatView() {
        if (Rlayout == null) {
            LayoutParams = new WindowManager.LayoutParams();
            WindowManage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);// 初始化对象
            LogUtil.debug(simpleName, "mWindowManager--->" + WindowManage);
            // From API 26 app overlays must use TYPE_APPLICATION_OVERLAY; older releases use
            // TYPE_SYSTEM_ALERT.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                LayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                LayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            LayoutParams.format = PixelFormat.RGBA_8888;
            LayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            LayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            LayoutParams.x = 0;
            LayoutParams.y = 0;
            LayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            LayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 初始化布置文件对象
            Rlayout = (RelativeLayout) inflate.inflate(R.layout.npc_sdk_float_layout, null);
            WindowManage.addView(Rlayout, LayoutParams);
            SetonListener();
        }
    }
    private void SetonListener() {
        image_float = (ImageView)Rlayout.findViewById(R.id.huo_sdk_iv_float);
        //默认显示布置的文件
        itemLayout = (LinearLayout) Rlayout.findViewById(R.id.huo_sdk_item_lay);
        itemIcon = (ImageView) Rlayout.findViewById(R.id.huo_sdk_float_item_id);
        user = (LinearLayout) Rlayout.findViewById(R.id.huo_sdk_float_item_user_lay);
        layout_more = (LinearLayout) Rlayout.findViewById(R.id.float_item_more_lay);

        // Measuring with no size limit gives image_float a measured size before layout, which the
        // touch handler needs to center the button.
        Rlayout.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));
        itemLayout.setVisibility(View.VISIBLE);
        if (!NPCSdkManager.keepFloatImage){
            image_float.setImageResource(R.drawable.npc_sdk_fload);
        }

        // Every touch event re-centers the button on the finger, raised by 25 more pixels: with
        // rawX 300 and measured width 100, x becomes 250.
        image_float.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!NPCSdkManager.keepFloatImage){
                    image_float.setImageResource(R.drawable.npc_sdk_fload);
                }
                LayoutParams.alpha = 10;
                //设置在当前点触摸的左上右下
                LayoutParams.x = (int) event.getRawX() - image_float.getMeasuredWidth() / 2;
                LayoutParams.y = (int) event.getRawY() - image_float.getMeasuredHeight() / 2 - 25;
                WindowManage.updateViewLayout(Rlayout, LayoutParams);
                // On release the centered position is stored, and the button docks with its
                // collapse due 3000 ms later.
                switch (event.getAction()){
                    case MotionEvent.ACTION_UP:
                        downX = (int)event.getRawX() - image_float.getMeasuredWidth() / 2;
                        downY = (int) event.getRawY() - image_float.getMeasuredHeight() / 2 - 25;
                        itemLayout.setVisibility(View.GONE);
                        _this.snapToEdge(3000);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so a tap still reaches the click
                // listener.
                return false;
            }
        });
        image_float.setOnClickListener(onClickListener);
        itemIcon.setOnClickListener(onClickListener);
        user.setOnClickListener(onClickListener);
        layout_more.setOnClickListener(onClickListener);

        snapToEdge(3000);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == image_float.getId()){
                itemLayout.setVisibility(View.VISIBLE);
            }else if (v.getId() == itemIcon.getId()){
                // 此项点击不做处理
            }else if (v.getId() == user.getId()){
                if (isClose) {
                    Toast.makeText(context, "暂未开启此服务", Toast.LENGTH_LONG).show();
                } else {
                    // The overlay is removed before the page opens, and it comes back only when
                    // show() is called again.
                    remove();
                    String params = NPCSdkManager.getInstance().getUserCenterParams();
                    String src = CAConstants.URL_userCenter+"?"+params;
                    LogUtil.info(TAG,"用户中心:" + src);
                    FloatWebActivity.intentActivity(context,"用户中心",src);
                }
            }else if (v.getId() == layout_more.getId()){
                Toast.makeText(context, "暂未开启此服务", Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * Docks at x 0, or at x = screenWidth when downX is past mid-screen, hides the menu and
     * schedules the collapse. With width 1080 and downX 700, x is 1080 and atLeftEdge is false. It
     * needs addFloatView to have run first.
     */
    private void snapToEdge(int delayMillis) {
        int screenWidth = WindowManage.getDefaultDisplay().getWidth();//获取屏幕宽度

        LayoutParams.x = 0;
        LayoutParams.y = downY;

        itemLayout.setVisibility(View.GONE);
        int x = 0;
        atLeftEdge = true;
        if (downX > screenWidth / 2) {
            x = screenWidth;
            atLeftEdge = false;
        }
        LayoutParams.x = x;
        WindowManage.updateViewLayout(Rlayout, LayoutParams);
        // Clearing pending hide messages first means only the latest dock's timer fires.
        handler.removeMessages(hideMsgWhat);
        Message msg = handler.obtainMessage(hideMsgWhat);
        handler.sendMessageDelayed(msg, delayMillis);
    }



    @Override
    public void show() {
        if (_this != null){
            addFloatView();
            // Replaces the 3000 ms timer set while the view was built with an immediate collapse.
            snapToEdge(0);
        }
    }

    @Override
    public void remove() {
        // Cancels any pending collapse so it cannot run after the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (Rlayout != null) {
            Rlayout.removeAllViews();
            if (WindowManage == null) {
                WindowManage = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            }
            WindowManage.removeView(Rlayout);
            // A null Rlayout makes the next addFloatView inflate and wire a fresh layout.
            Rlayout = null;
        }
    }
}
