/*
 * Gives SDK activities a shared loading-dialog field and resource lookups by name, resolved at
 * runtime against the host app's package, and dismisses that dialog when an activity is destroyed.
 */
package com.brarorio.ast.hwsdk.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.brarorio.ast.hwsdk.util.LogUtils;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {

    protected final static String TAG = BaseActivity.class.getSimpleName();

    protected View backButton;
    protected Dialog dialog;

    /**
     * Resource type names passed as the defType argument of getIdentifier.
     */
    public final static String RES_STRING = "string";
    public final static String RES_ID = "id";
    public final static String RES_LAYOUT = "layout";
    public final static String RES_ANIM = "anim";
    public final static String RES_STYLE = "style";
    public final static String RES_DRAWABLE = "drawable";
    public final static String RES_COLOR = "color";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns 0 and logs an error when no resource of that type and name exists in the app
     * package; no exception is thrown here.
     */
    public static int getResIdByName(Context context, String resClassName, String resourceName) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(resourceName, resClassName, context.getPackageName());
        if (resId == 0) {
            LogUtils.e(TAG, "读取资源文件失败，resourceName:" + resourceName);
        }
        return resId;
    }

    public static String getStringByName(Context context, String resourceName) {
        // A missing name yields id 0, for which getString throws Resources.NotFoundException.
        return context.getString(getResIdByName(context, RES_STRING, resourceName));
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = null;
        super.onDestroy();
    }

}
