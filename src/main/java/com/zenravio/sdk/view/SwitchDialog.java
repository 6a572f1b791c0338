package com.zenravio.sdk.view;

import android.content.Context;

/**
 * 切换账号确认框：确定时关闭并 exitListen，取消时只关闭
 */
public class SwitchDialog extends ConfirmDialog {
	public SwitchDialog(Context context, final Callback callback) {
		super(context, "确定要切换账号吗？", "确定", "取消", new ConfirmDialog.Callback() {
			@Override
			public void exitListen() {
				callback.exitListen();
			}

			@Override
			public void cannelListen() {
			}
		});
	}

	public interface Callback {
		void exitListen();
	}
}
