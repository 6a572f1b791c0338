/*
 * Receives connection state changes; TcpConnection reports connected, reconnecting and closed.
 */
package com.brilaren.client;

/**
 * socket 连接事件的监听器
 */
public interface ISocketEventListener {
    public enum ConnectState {
        CONNCT_UNINITED,
        CONNECT_CLOSED,
        CONNECT_CONNECTED,
        CONNECT_RECONNECTED
    }

    /**
     * on connect event
     */
    public void onEvents(ConnectState event);
}
