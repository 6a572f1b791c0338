package com.zenravio.sdk.floatset.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.utils.LogUtil;

/**
 * 网页页面（用户中心、实名认证）：标题栏带关闭按钮，页面关闭时通过 NPCSdkManager.exitUserCenter 结束用户中心
 */
public class FloatWebActivity extends Activity {
	private static final String TAG = "SdkInvoker";

	public static void intentActivity(Context context, String title, String url) {
		LogUtil.info(TAG, "FloatWebActivity:" + url);
		Intent intent = new Intent(context, FloatWebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		LinearLayout titleBar = new LinearLayout(this);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		titleBar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(this);
		close.setText("关闭");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(close);
		layout.addView(titleBar);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NPCSdkManager.getInstance().exitUserCenter();
	}
}
