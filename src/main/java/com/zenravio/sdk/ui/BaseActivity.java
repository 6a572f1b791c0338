/*
 * Base for SDK activities. It hides the title, goes full screen when PayConstants allows it, sets
 * the shared screen type from the launcher's orientation, and registers itself in ActivityManager
 * under its simple class name until it is destroyed.
 */
package com.zenravio.sdk.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zenravio.sdk.manage.ActivityManager;
import com.zenravio.sdk.moudles.PayConstants;
import com.zenravio.sdk.moudles.ScreenType;

public class BaseActivity extends Activity{

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (PayConstants.FULL_SCREEN) {
       		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}   

		// getExtras() must be non-null. Missing parentOrientation defaults to landscape; any of
		// the four portrait values, such as REVERSE_PORTRAIT, gives SCREEN_PORT, and anything
		// else, including sensor or unspecified, gives SCREEN_LAND.
		int parentRequestedOrientation = this.getIntent().getExtras().getInt("parentOrientation", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		switch (parentRequestedOrientation) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
		case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
			PayConstants.CURRENT_SCREEN_TYPE = ScreenType.SCREEN_PORT;
			break;
		default:
			PayConstants.CURRENT_SCREEN_TYPE = ScreenType.SCREEN_LAND;
			break;
		}
		if (PayConstants.CURRENT_SCREEN_TYPE!=ScreenType.SCREEN_LAND) {
			// Only portrait is forced here; for landscape the requested orientation is left as it
			// is.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		// Keyed by simple class name, so a second instance of the same subclass replaces the
		// first, and destroying either one removes the shared entry.
		ActivityManager.getInstance().putActivity(getClass().getSimpleName(), this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().remove(getClass().getSimpleName());
	}
}
