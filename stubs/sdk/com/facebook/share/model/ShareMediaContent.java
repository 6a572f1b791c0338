// Stand-in for the Facebook SDK's ShareMediaContent (facebook-share): pictures to post together.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

public class ShareMediaContent extends ShareContent {
	/**
	 * A public field here; the real class exposes it through getMedia().
	 */
	public final List<SharePhoto> media;

	private ShareMediaContent(List<SharePhoto> media) {
		this.media = media;
	}

	public static class Builder {
		private final List<SharePhoto> media = new ArrayList<SharePhoto>();

		public Builder addMedium(SharePhoto photo) {
			media.add(photo);
			return this;
		}

		public ShareMediaContent build() {
			return new ShareMediaContent(new ArrayList<SharePhoto>(media));
		}
	}
}
