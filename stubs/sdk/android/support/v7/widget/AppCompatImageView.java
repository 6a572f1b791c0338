package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for appcompat's AppCompatImageView (android.support.v7.widget), an AAR not usable
 * here: a plain ImageView, as the login views (NpcLoginV2View, NpcLoginCodeView) use it.
 */
public class AppCompatImageView extends ImageView {

	public AppCompatImageView(Context context) {
		super(context);
	}

	public AppCompatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
