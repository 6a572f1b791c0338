/*
 * Extends the SDK's internal enter-room parameters with a chainable builder. Its setters write
 * fields that are not declared here, so they come from the inherited builder. build() passes the
 * builder to the constructor, which leaves all reading of those values to the superclass
 * constructor.
 */
package com.tencent.av.internal;

import com.tencent.av.sdk.InternalEnterParam;

public class AVInternalEnterParam extends InternalEnterParam
{
    public static class AVInternaEnterRoomParamBuilder extends InternalEnterRoomParamBuilder
    {
        /**
         * The relation id goes straight to the superclass builder and has no setter of its own
         * here.
         */
        public AVInternaEnterRoomParamBuilder(int _relationId)
        {
            super(_relationId);
        }

        public AVInternaEnterRoomParamBuilder bussType(int _bussType)
        {
            bussType = _bussType;
            return this;
        }

        public AVInternaEnterRoomParamBuilder relationType(int _relationType)
        {
            relationType = _relationType;
            return this;
        }

        public AVInternaEnterRoomParamBuilder extraData(byte[] _extraData)
        {
            extraData = _extraData;
            return this;
        }

        public AVInternaEnterRoomParamBuilder freeFlowSignature(byte[] _freeFlowSignature)
        {
            freeFlowSignature = _freeFlowSignature;
            return this;
        }

        @Override
        public AVInternalEnterParam build()
        {
            return new AVInternalEnterParam(this);
        }
    }

    public AVInternalEnterParam(AVInternaEnterRoomParamBuilder builder)
    {
        // Nothing is copied locally; every builder value reaches this object through the
        // superclass constructor.
        super(builder);
    }

}
