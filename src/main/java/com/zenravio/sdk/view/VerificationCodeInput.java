package com.zenravio.sdk.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 验证码输入框：一排单字符输入框，输入后自动跳到下一格，填满时回调 onComplete；
 * 删除键在空格上回到前一格，onKeyDelete 清空全部重新输入。
 */
public class VerificationCodeInput extends LinearLayout implements TextWatcher, View.OnKeyListener {
	private static final int BOX_COUNT = 6;
	private Listener listener;

	public VerificationCodeInput(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < BOX_COUNT; i++) {
			EditText box = new EditText(context);
			box.setGravity(Gravity.CENTER);
			box.setInputType(InputType.TYPE_CLASS_NUMBER);
			box.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
			box.addTextChangedListener(this);
			box.setOnKeyListener(this);
			addView(box, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
	}

	public void setOnCompleteListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 清空全部输入，焦点回到第一格
	 */
	public void onKeyDelete() {
		for (int i = BOX_COUNT - 1; i >= 0; i--) {
			((EditText) getChildAt(i)).setText("");
		}
		getChildAt(0).requestFocus();
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() == 0) {
			return;
		}
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < BOX_COUNT; i++) {
			EditText box = (EditText) getChildAt(i);
			if (box.getText().length() == 0) {
				box.requestFocus();
				return;
			}
			code.append(box.getText());
		}
		if (listener != null) {
			listener.onComplete(code.toString());
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		int index = indexOfChild(v);
		if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
				&& ((EditText) v).getText().length() == 0 && index > 0) {
			EditText previous = (EditText) getChildAt(index - 1);
			previous.setText("");
			previous.requestFocus();
			return true;
		}
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public interface Listener {
		void onComplete(String content);
	}
}
