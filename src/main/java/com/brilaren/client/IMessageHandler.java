package com.brilaren.client;

/**
 * 消息处理器, getType 返回它处理的消息类型
 */
public interface IMessageHandler {
	public boolean process(Message msg);

	public int[] getType();
}
