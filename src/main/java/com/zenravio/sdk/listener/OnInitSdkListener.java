package com.zenravio.sdk.listener;

/**
 * SDK 初始化监听（NPCSdkManager 只声明了该类型的字段）
 */
public interface OnInitSdkListener {
}
