/*
 * Pairs a numeric payment error code with its message in public fields.
 */
package com.zenravio.sdk.domain;

public class PayErrorMsg {
    public PayErrorMsg(int code,String msg){
        this.code=code;
        this.msg=msg;
    }
    public int code;
    public String msg;
}
