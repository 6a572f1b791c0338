/*
 * Single-method callback that receives a response as an untyped Object.
 */
package com.brilaren.client;

/**
 * 响应回调接口
 */
public interface ResponseCallback {
	public void onResponse(Object resp);
}
