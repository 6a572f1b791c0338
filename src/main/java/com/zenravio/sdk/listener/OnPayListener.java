package com.zenravio.sdk.listener;

import com.zenravio.sdk.domain.PaycallBack;

public interface OnPayListener {
	void PayEnd(PaycallBack callBack);
}
