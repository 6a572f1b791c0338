package com.brilaren.client;

/**
 * socket 连接配置
 */
public class ConnectConfig {
	private String address;
	private int port;
	private int overTime;
	private int keepTime;
	private int reconnect;

	/**
	 * @param overTime  连接和读取超时(毫秒)
	 * @param keepTime  心跳间隔(毫秒)
	 * @param reconnect 重连延迟(毫秒)
	 */
	public ConnectConfig(String address, int port, int overTime, int keepTime, int reconnect) {
		this.address = address;
		this.port = port;
		this.overTime = overTime;
		this.keepTime = keepTime;
		this.reconnect = reconnect;
	}

	public String getAddress() {
		return this.address;
	}

	public int getPort() {
		return this.port;
	}

	public int getOverTime() {
		return this.overTime;
	}

	public int getKeepTime() {
		return this.keepTime;
	}

	public int getReconnect() {
		return this.reconnect;
	}
}
