/*
 * Extends the SDK's change-room info with a free-flow signature. The nested builder collects the
 * signature alongside the parent builder's settings, and build() hands the builder to the
 * constructor, which copies the signature into the new object.
 */
package com.tencent.av.internal;

import com.tencent.av.sdk.AVRoomMulti;

public class AVChangeRoomInfoInternal extends AVRoomMulti.ChangeRoomInfo
{

    public static class AVChangeRoomInfoInternalBuilder extends AVRoomMulti.ChangeRoomInfo.Builder
    {
        protected byte[] freeFlowSignature;
        protected long authBits;
        protected int relationId;
        protected byte[] authBuffer;

        public AVChangeRoomInfoInternalBuilder(int _relationId)
        {
            super(_relationId);
        }

        public AVChangeRoomInfoInternalBuilder freeFlowSignature(byte[] freeFlowSignature)
        {
            this.freeFlowSignature = freeFlowSignature;
            return this;
        }

        @Override
        public AVChangeRoomInfoInternal build()
        {
            return new AVChangeRoomInfoInternal(this);
        }
    }

    protected byte[] freeFlowSignature;

    public AVChangeRoomInfoInternal(AVChangeRoomInfoInternalBuilder builder)
    {
        super(builder);
        // Only the array reference is copied, so later writes to the builder's array show through
        // in this object.
        this.freeFlowSignature = builder.freeFlowSignature;
    }
}
