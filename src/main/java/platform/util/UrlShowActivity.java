/*
 * Builds a WebView as the whole content view and loads into it the url string extra of the
 * starting intent.
 */
package platform.util;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 全屏显示 extra "url" 指向的网页
 */
public class UrlShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
