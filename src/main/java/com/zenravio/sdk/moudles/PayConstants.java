package com.zenravio.sdk.moudles;

/**
 * The pay screens' names for the values kept in CAConstants. CURRENT_SCREEN_TYPE starts from
 * CAConstants' value and is then set and read by ui/BaseActivity alone.
 */
public class PayConstants {
	public static final boolean FULL_SCREEN = CAConstants.FULL_SCREEN;
	public static int CURRENT_SCREEN_TYPE = CAConstants.CURRENT_SCREEN_TYPE;
	public static final int PAY_TYPE_ALIPAY = CAConstants.PAY_TYPE_ALIPAY;
	public static final int PAY_TYPE_WEIXIN = CAConstants.PAY_TYPE_WEIXIN;
	public static final int PAY_TYPE_CARDPAY = CAConstants.PAY_TYPE_CARDPAY;
}
