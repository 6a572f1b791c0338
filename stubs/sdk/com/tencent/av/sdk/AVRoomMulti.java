package com.tencent.av.sdk;

/**
 * Stand-in for the Tencent AV SDK's room class (com.tencent.av.sdk.AVRoomMulti), not served as a
 * jar: only the change-room info and its builder, which com.tencent.av.internal extends.
 */
public class AVRoomMulti {

	public static class ChangeRoomInfo {
		protected int relationId;

		public ChangeRoomInfo(Builder builder) {
			this.relationId = builder.relationId;
		}

		public static class Builder {
			protected int relationId;

			public Builder(int relationId) {
				this.relationId = relationId;
			}

			public ChangeRoomInfo build() {
				return new ChangeRoomInfo(this);
			}
		}
	}
}
