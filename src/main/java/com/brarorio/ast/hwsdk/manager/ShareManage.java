/*
 * Checks share requests for Facebook and, when they pass, stores the caller's listener in a static
 * field and opens ShareActivity with the content. Image shares allow at most 6 items. Empty or
 * oversized requests only show a toast and leave the previous listener in place. market opens the
 * app's page in a store through a market URI.
 */
package com.brarorio.ast.hwsdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.brarorio.ast.hwsdk.activity.share.ShareActivity;
import com.brarorio.ast.hwsdk.listener.CommonListener;
import com.brarorio.ast.hwsdk.listener.ShareListener;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.util.List;

public class ShareManage {

    /**
     * Shared by every share call; each accepted request overwrites it, so only the latest listener
     * is held.
     */
    public static ShareListener shareListener;
    public static CommonListener commonListener;

    /**
     * 分享图片
     *
     * @param context
     * @param bitMap  分享的图片资源
     */
    public static void shareBitMapToFacebook(Context context, List<Bitmap> bitMap, ShareListener shareListener) {

        // A rejected request shows a toast and never calls the listener.
        if (bitMap == null || bitMap.size() == 0) {
            Toast.makeText(context, "分享内容为空", Toast.LENGTH_SHORT).show();
        } else if (bitMap.size() > 6) {
            Toast.makeText(context, "分享图片过多，不可以超过6张", Toast.LENGTH_SHORT).show();
        } else {
            ShareManage.shareListener = shareListener;
            ShareActivity.shareActivity(context, null, bitMap);
        }


    }

    /**
     * 分享图片
     *
     * @param context
     * @param pathList 分享图片的路径
     */
    public static void sharePicToFacebook(Context context, List<String> pathList, ShareListener shareListener) {
        if (pathList == null || pathList.size() == 0) {
            Toast.makeText(context, "分享内容为空", Toast.LENGTH_SHORT).show();
        } else if (pathList.size() > 6) {
            Toast.makeText(context, "分享图片过多，不可以超过6张", Toast.LENGTH_SHORT).show();
        } else {
            ShareManage.shareListener = shareListener;
            ShareActivity.shareActivity(context, pathList, null);
        }

    }

    /**
     * 分享图片
     *
     * @param context
     * @param pathList 分享图片的路径
     */
    public static void sharePicToFacebook(Context context, List<String> pathList, List<Bitmap> bitMap, ShareListener shareListener) {
        // Only both lists being null counts as empty, so two empty lists are passed on. Each list
        // is capped at 6 alone and also together, so 4 paths plus 3 bitmaps (7) is refused.
        if (pathList == null && bitMap == null) {
            Toast.makeText(context, "分享内容为空", Toast.LENGTH_SHORT).show();
        } else if (pathList != null && pathList.size() > 6) {
            Toast.makeText(context, "分享图片过多，不可以超过6张", Toast.LENGTH_SHORT).show();
        } else if (bitMap != null && bitMap.size() > 6) {
            Toast.makeText(context, "分享图片过多，不可以超过6张", Toast.LENGTH_SHORT).show();
        } else if (pathList != null && bitMap != null && (pathList.size() + bitMap.size()) > 6) {
            Toast.makeText(context, "分享图片过多，不可以超过6张", Toast.LENGTH_SHORT).show();
        } else {
            ShareManage.shareListener = shareListener;
            ShareActivity.shareActivity(context, pathList, bitMap);
        }

    }

    /**
     * 分享网页
     *
     * @param context
     * @param sharemessge 链接
     */
    public static void shareLinkToFacebook(Context context, String sharemessge, ShareListener shareListener) {

        // A rejected link shows a toast and keeps the previous listener.
        if (StringUtil.isEmpty((sharemessge))) {
            Toast.makeText(context, "分享内容为空", Toast.LENGTH_SHORT).show();
        } else {
            ShareManage.shareListener = shareListener;
            ShareActivity.shareActivity(context, sharemessge);
        }


    }

    /**
     * 跳转到应用商店
     *
     * @param activity
     */
    public static void market(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            // An empty package name skips the jump without a toast.
            if (!StringUtil.isEmpty(pkg)) {
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // NEW_TASK lets the store open in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(activity.getApplicationContext(), "暂时无法跳转应用商店", Toast.LENGTH_SHORT).show();
        }
    }

}
