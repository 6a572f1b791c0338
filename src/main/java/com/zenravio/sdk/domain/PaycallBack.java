/*
 * Carries a payment result code and its message as public fields.
 */
package com.zenravio.sdk.domain;

public class PaycallBack {
    public PaycallBack(int code,String msg){
        this.code=code;
        this.msg=msg;
    }
    public int code;
    public String msg;
}
