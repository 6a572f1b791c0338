package com.brilaren.client;

/**
 * 网络消息: 类型和消息体
 */
public class Message {
	private int type;
	private byte[] content;

	public Message(int type, byte[] content) {
		this.type = type;
		this.content = content;
	}

	public int getType() {
		return this.type;
	}

	public byte[] getContent() {
		return this.content;
	}
}
