package com.zenravio.sdk.floatset.ui;

import android.content.Context;
import android.view.View;

/**
 * 浮标上的提示标记（SettingFloat 只声明了该类型的字段）
 */
public class DraggableFlagView extends View {
	public DraggableFlagView(Context context) {
		super(context);
	}
}
