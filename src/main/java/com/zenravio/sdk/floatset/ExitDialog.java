package com.zenravio.sdk.floatset;

import android.content.Context;

import com.zenravio.sdk.view.ConfirmDialog;

/**
 * 退出游戏确认框：确定时 exitListen，取消或返回键时 cannelListen（Callback 即 ConfirmDialog.Callback）
 */
public class ExitDialog extends ConfirmDialog {
	public ExitDialog(Context context, Callback callback) {
		super(context, "确定要退出游戏吗？", "退出", "取消", callback);
	}
}
