// Stand-in for the Facebook SDK's SharePhoto (facebook-share): one picture to post.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
	public final Bitmap bitmap;

	private SharePhoto(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public static class Builder {
		private Bitmap bitmap;

		public Builder setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto(bitmap);
		}
	}
}
