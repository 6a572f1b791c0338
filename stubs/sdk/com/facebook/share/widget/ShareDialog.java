// Stand-in for the Facebook SDK's ShareDialog (facebook-share). The share screen is the host's: show asks for it
// (action ACTION_SHARE, for result, with the link or the number of pictures) and the host's answer decides:
// RESULT_OK posts (extra "postId"), anything else is a cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMediaContent;

public class ShareDialog {
	public static final String ACTION_SHARE = "com.facebook.SHARE";
	public static final int REQUEST_CODE = 0xFB02;

	public enum Mode {
		AUTOMATIC
	}

	private final Activity activity;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public void onActivityResult(int resultCode, Intent data) {
				if (resultCode == Activity.RESULT_OK) {
					callback.onSuccess(new Sharer.Result(data == null ? null : data.getStringExtra("postId")));
				} else {
					callback.onCancel();
				}
			}
		});
	}

	public void show(ShareContent content, Mode mode) {
		Intent intent = new Intent(ACTION_SHARE);
		if (content instanceof ShareLinkContent) {
			intent.putExtra("link", String.valueOf(((ShareLinkContent) content).contentUrl));
		} else if (content instanceof ShareMediaContent) {
			intent.putExtra("pictures", ((ShareMediaContent) content).media.size());
		}
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
