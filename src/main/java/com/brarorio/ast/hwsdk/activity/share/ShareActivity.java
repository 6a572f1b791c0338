/*
 * Shows a loading dialog, then opens the Facebook share dialog for either a single link or a set
 * of photos, and reports the result through ShareManage.shareListener before finishing. The static
 * shareActivity methods store the content in static fields and then start the activity, so
 * onCreate reads whatever the last launch call stored. A non-empty url selects the link path on
 * the UI thread; otherwise a worker thread downloads the image URLs, adds the supplied bitmaps,
 * and posts the dialog back to the UI thread. Every outcome maps to shareSuccess(), shareFail(1)
 * for a user cancel or shareFail(2) for an error or exception, followed by finish().
 */
package com.brarorio.ast.hwsdk.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.ShareDialog;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.manager.ShareManage;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.StringUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * facebook分享容器
 */
public class ShareActivity extends BaseActivity {

    /**
     * Image addresses downloaded on the worker thread in onCreate; static so the launch method can
     * hand them to the new instance before it exists.
     */
    private static List<String> urls;

    /**
     * Ready-made images added after the downloaded ones; like urls, may be null, in which case
     * that loop is skipped.
     */
    private static List<Bitmap> bitmaps;

    /**
     * When non-empty, onCreate shares this link and ignores urls and bitmaps.
     */
    private static String url;

    /**
     * Receives activity results from onActivityResult and dispatches them to whichever
     * FacebookCallback was registered with it in onCreate.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Layout, ids, animation and style are all resolved by name at runtime through
        // getResIdByName rather than through generated R constants.
        View view = inflater.inflate(getResIdByName(getApplicationContext(), "layout", "ast_mob_sdk_dialogview"), null);
        LinearLayout loadingLayout = (LinearLayout)view.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_dialog_view"));
        ImageView spaceshipImage = (ImageView)view.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_img"));

        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), getResIdByName(getApplicationContext(), "anim", "ast_mob_sdk_loading_animation"));

        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        dialog = new Dialog(this, getResIdByName(getApplicationContext(), "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        // The content view is fixed at 500 pixels wide and as tall as its content.
        dialog.addContentView(loadingLayout, new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT));//设置布局
        dialog.show();
        // Touching outside the loading dialog cancels it, and the cancel listener below then
        // finishes the activity without calling the share listener.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        TextView textView = (TextView)loadingLayout.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_info"));
        textView.setText("请稍等。。。");

        // Must exist before either branch registers its share callback, and before any result
        // reaches onActivityResult.
        callbackManager = CallbackManager.Factory.create();

        // 有链接时分享链接，否则在后台线程加载图片后分享
        if (!StringUtil.isEmpty(url)) {
            try {
                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(url))
                        .build();

                // Callbacks map success to shareSuccess(), user cancel to shareFail(1) and a
                // Facebook error to shareFail(2); each then finishes the activity.
                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        if (null != ShareManage.shareListener) {
                            ShareManage.shareListener.shareSuccess();
                        }
                        finish();
                    }

                    @Override
                    public void onCancel() {
                        if (null != ShareManage.shareListener) {
                            ShareManage.shareListener.shareFail(1);
                        }
                        finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        LogUtils.e(ShareActivity.TAG, error.getMessage(), error);
                        if (null != ShareManage.shareListener) {
                            ShareManage.shareListener.shareFail(2);
                        }
                        finish();
                    }
                });
                shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
            } catch (Exception e) {
                LogUtils.i(ShareManage.class.getSimpleName(), e.getMessage(), e);
                if (null != ShareManage.shareListener) {
                    ShareManage.shareListener.shareFail(2);
                }
                finish();
            }
        } else {
            // Downloading images opens network streams, which Android does not allow on the main
            // thread, so the whole media build runs here.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();

                        // Downloaded images are added before the supplied bitmaps, so the shared
                        // media keeps that order.
                        if (null != ShareActivity.urls) {
                            for (String url : ShareActivity.urls) {
                                URL picUrl = new URL(url);
                                InputStream picStream = picUrl.openStream();
                                // BitmapFactory.decodeStream returns null when the bytes cannot be
                                // decoded; the stream is closed afterwards only when decoding
                                // returns normally.
                                Bitmap pngBM = BitmapFactory.decodeStream(picStream);
                                picStream.close();
                                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(pngBM).build();
                                builder.addMedium(sharePhoto);
                            }
                        }
                        if (null != ShareActivity.bitmaps) {
                            for (Bitmap bitmap : ShareActivity.bitmaps) {
                                SharePhoto sharePhoto = new SharePhoto.Builder().setBitmap(bitmap).build();
                                builder.addMedium(sharePhoto);
                            }
                        }
                        ShareContent shareContent = builder.build();
                        ShareDialog shareDialog = new ShareDialog(ShareActivity.this);
                        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                            @Override
                            public void onSuccess(Sharer.Result result) {
                                if (null != ShareManage.shareListener) {
                                    ShareManage.shareListener.shareSuccess();
                                }
                                finish();
                            }

                            @Override
                            public void onCancel() {
                                if (null != ShareManage.shareListener) {
                                    ShareManage.shareListener.shareFail(1);
                                }
                                finish();
                            }

                            @Override
                            public void onError(FacebookException error) {
                                LogUtils.e(ShareActivity.TAG, error.getMessage(), error);
                                // Only the media path shows this toast on a Facebook error; the
                                // link path just logs and reports failure.
                                Toast.makeText(getApplicationContext(), "您未安装Facebook原生app或facebook处于未登录状态，暂时无法分享", Toast.LENGTH_SHORT).show();
                                if (null != ShareManage.shareListener) {
                                    ShareManage.shareListener.shareFail(2);
                                }
                                finish();
                            }
                        });
                        // The dialog is shown from the UI thread, while building the content and
                        // registering the callback stay on the worker thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareDialog.show(shareContent, ShareDialog.Mode.AUTOMATIC);
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.i(ShareManage.class.getSimpleName(), e.getMessage(), e);
                        // Failures on the worker thread, such as a bad URL or a download error,
                        // are reported and the activity finished from the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != ShareManage.shareListener) {
                                    ShareManage.shareListener.shareFail(2);
                                }
                                finish();
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Clears url so that onCreate takes the media path; either list may be null.
     */
    public static void shareActivity(Context context, List<String> urls, List<Bitmap> bitmaps) {
        ShareActivity.url = null;
        ShareActivity.urls = urls;
        ShareActivity.bitmaps = bitmaps;
        Intent intent = new Intent(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Sets only url and leaves urls and bitmaps as the last call left them; if url is empty,
     * onCreate falls back to those lists.
     */
    public static void shareActivity(Context context, String url) {
        ShareActivity.url = url;
        Intent intent = new Intent(context, ShareActivity.class);
        context.startActivity(intent);
    }

    /**
     * Without forwarding here, the callbacks registered in onCreate would never learn the outcome
     * of the share dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
