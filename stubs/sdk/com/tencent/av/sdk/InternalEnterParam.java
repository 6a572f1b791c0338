package com.tencent.av.sdk;

/**
 * Stand-in for the Tencent AV SDK's enter-room parameters (com.tencent.av.sdk.InternalEnterParam),
 * not served as a jar: the parameters and the builder whose fields com.tencent.av.internal sets.
 */
public class InternalEnterParam {
	protected int relationId;
	protected int bussType;
	protected int relationType;
	protected byte[] extraData;
	protected byte[] freeFlowSignature;

	public InternalEnterParam(InternalEnterRoomParamBuilder builder) {
		this.relationId = builder.relationId;
		this.bussType = builder.bussType;
		this.relationType = builder.relationType;
		this.extraData = builder.extraData;
		this.freeFlowSignature = builder.freeFlowSignature;
	}

	public static class InternalEnterRoomParamBuilder {
		protected int relationId;
		protected int bussType;
		protected int relationType;
		protected byte[] extraData;
		protected byte[] freeFlowSignature;

		public InternalEnterRoomParamBuilder(int relationId) {
			this.relationId = relationId;
		}

		public InternalEnterParam build() {
			return new InternalEnterParam(this);
		}
	}
}
