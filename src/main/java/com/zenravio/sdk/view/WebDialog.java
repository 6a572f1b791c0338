/*
 * Dialog that shows a payment web page in a WebView, sized to the screen minus configurable dp
 * margins, with an optional title bar whose close icon dismisses it. Its WebViewClient steers
 * navigation: two known result paths close the dialog, and app, mail and phone schemes go to
 * another app through an ACTION_VIEW intent. Every other URL is reloaded with a Referer header. A
 * spinner covers each page load, load errors close the dialog, and when the WebView leaves the
 * window a PayActivity host is told the payment ended. setDimensions changes static settings that
 * dialogs created afterwards read.
 */
package com.zenravio.sdk.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenravio.caui.R;
import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.ui.PayActivity;
import com.zenravio.sdk.utils.CommonTool;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：微信H5支付对话框
 */
public class WebDialog extends Dialog {

    /**
     * 是否显示标题栏。
     */
    public static boolean showTitile = true;

    /**
     * 获得的上下文对象。
     */
    public Context context;
    /**
     * 显示支付页面的Web视图。
     */
    private WebView mWebView;
    /**
     * 显示等待加载页面
     */
    private ProgressDialog mSpinner;
    /**
     * 对话框的内容容器。
     */
    private LinearLayout mContent;
    /**
     * 标题文本
     */
    private TextView mTitle;
    /**
     * 要加载的网址
     */
    private String mUrl;
    static final int PADDING = 1;
    static final int MARGIN = 1;

    static final String DISPLAY_STRING = "touch";

    /**
     * Width and height in dp subtracted from the screen size; these are static, so setDimensions
     * changes them for every later onCreate.
     */
    static float[] DIMENSIONS_DIFF_LANDSCAPE = {80, 80};
    static float[] DIMENSIONS_DIFF_PORTRAIT = {80, 80};

    /**
     * Headers sent with each navigation that the client reloads itself; only Referer is set.
     */
    final Map extraHeaders = new HashMap<String, String>();

    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    static String TAG = "SdkInvoker";
    static final int BLUE = 0xFF6D84B4;

    public WebDialog(Context context, String url) {
        // The theme is resolved at run time from the style name through CommonTool.getID rather
        // than from the R class.
        super(context, CommonTool.getID(context, "panda0_web_dialog", "style"));
        LogUtil.debug("SdkInvoker",CommonTool.getID(context, "panda0_web_dialog", "style") + "");
        this.context = context;
        mUrl = url;
        extraHeaders.put("Referer", CAConstants.URL_Pay_wxh5_Referer);
    }

    /**
     * 设置对话框相对屏幕缩小的宽高（dp）以及是否显示标题栏
     */
    public static void setDimensions(Object[] args) {
        // Fewer than four arguments leave everything unchanged. args[0] is not read, args[1] and
        // args[2] must be integer Strings, and args[3] is parsed as a boolean, where anything
        // other than "true" in any case gives false. Non-numeric text makes parseInt throw, and a
        // non-String element throws ClassCastException.
        if (args.length >= 4) {
            LogUtil.debug(TAG, Arrays.toString(args));
            int w = Integer.parseInt((String) args[1]);
            int h = Integer.parseInt((String) args[2]);
            // Both orientations receive the same pair.
            DIMENSIONS_DIFF_LANDSCAPE = new float[]{w, h};
            DIMENSIONS_DIFF_PORTRAIT = new float[]{w, h};
            showTitile = Boolean.parseBoolean((String) args[3]);//是否显示CAUI头部视图.
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 加载进度条
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(CommonTool.getString(getContext(), "panda0_web_loading"));
        // 创建LinearLayout对话框内容(相当于父容器
        mContent = new LinearLayout(getContext());
        final Display display = this.getWindow().getWindowManager()
                .getDefaultDisplay();

        int orientation = getContext().getResources().getConfiguration().orientation;
        mContent.setOrientation(LinearLayout.VERTICAL);

        // The title is added first, so it sits above the web view in the vertical layout.
        if (showTitile) {
            setUpTitle();
        }

        setUpWebView();
        //布局属性
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Picks margins by the orientation current when the dialog is created.
        float[] dimensions = orientation == Configuration.ORIENTATION_LANDSCAPE ? DIMENSIONS_DIFF_LANDSCAPE : DIMENSIONS_DIFF_PORTRAIT;
        // Converts dp to px with rounding: 80 dp at density 2.0 is 160 px, so a 1080 px wide
        // screen gives a 920 px wide content view.
        addContentView(mContent, new LinearLayout.LayoutParams(display.getWidth() - ((int) (dimensions[0] * scale + 0.5f)), display.getHeight() - ((int) (dimensions[1] * scale + 0.5f))));
    }

    private void setUpTitle() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with no parent; the close icon inside it dismisses the dialog.
        View view = inflater.inflate(R.layout.npc_sdk_webdialog_title, null);
        ImageView imageView_exit = (ImageView) view.findViewById(R.id.iamge_webdialog_exit);
        imageView_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//UIDialog 手动点击退出逻辑
                WebDialog.this.dismiss();
            }
        });
        mContent.addView(view);
    }

    private void setUpWebView() {
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new DialogWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        System.out.println(" mURL = " + mUrl);
        // The first load goes out without extraHeaders; only URLs that pass through
        // shouldOverrideUrlLoading carry the Referer.
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        mContent.addView(mWebView);
        mWebView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Dismissing the dialog by any of the paths here detaches the view, so a
                // PayActivity host learns the payment ended whatever closed the dialog.
                if (context instanceof PayActivity) ((PayActivity) context).payEnd();

            }
        });
    }

    /**
     * 覆盖URL加载逻辑
     */
    private class DialogWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; a null URL returns
            // false and is left to the WebView.
            boolean result = false;

            LogUtil.info(TAG, url);
            if (url != null) {
                // These two result pages close the dialog instead of being loaded.
                if (url.endsWith("Static/Platform/V1/AliPay/RM.php")) {
                    WebDialog.this.dismiss();
                    result = true;
                } else if (url.contains("Static/Platform/V1/AliPay/RW.php")) {
                    WebDialog.this.dismiss();
                    result = true;
                } else {
                    LogUtil.info(TAG, "web view url:" + url);
                    try {
                        // A WebView cannot load these schemes, so they open an external app and
                        // the dialog closes.
                        if (url.startsWith("weixin://") || url.startsWith("alipays://") || url.startsWith("mailto:") || url.startsWith("tel:")) {
                            Intent intent = new android.content.Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            context.startActivity(intent);
                            WebDialog.this.dismiss();
                            return true;                    }

                    } catch (Exception e) {
                        // If no app accepts the intent, startActivity throws; a toast says no app
                        // can open the link, and the dialog stays open.
                        ToastUtil.s(context, "未安装可以打开此链接的应用");
                        return true;
                    }

                    // All other URLs are loaded here by hand so that each one carries the Referer
                    // header.
                    view.loadUrl(url, extraHeaders);

                    result = true;
                }
            }
            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            LogUtil.info(TAG, "onReceivedError:" + errorCode + " " + description + " " + failingUrl);
            // Any reported load error closes the dialog, which also triggers payEnd through the
            // detach listener.
            WebDialog.this.dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtil.info(TAG, "webview onPageStarted");
            // Shown at each page start and hidden again in onPageFinished.
            mSpinner.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
           mSpinner.dismiss();

        }
    }




}
