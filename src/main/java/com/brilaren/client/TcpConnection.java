/*
 * Keeps one TCP connection to a configured host alive on a daemon thread, and reconnects after a
 * delay whenever it drops. Other threads hand it complete frames through enqueue and take whole
 * incoming packets through receive; each of the two queues has its own lock. The socket thread
 * writes out the send queue and queues an 8-byte zero heartbeat after keepAliveInterval ms without
 * sending. It also splits incoming bytes into packets made of a 4-byte type plus the body
 * described by an 8-byte header. Connection state changes go to the listener; start() must come
 * before any traffic, and stop() ends the thread.
 */
package com.brilaren.client;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Deque;
import java.util.LinkedList;

/**
 * socket 连接器,主要用于收发数据
 */
public final class TcpConnection implements Runnable {
	/**
	 * Eight zero bytes read back as a header with type 0 and length 0, which readIncoming drops.
	 */
	public static final byte[] heartbeatPacket = new byte[8];
	
	/**
	 * Returned by receive when nothing is queued, so callers get a zero-length array rather than
	 * null.
	 */
	public static final byte[] emptyPacket = new byte[0];

	private Socket socket;
	private DataOutputStream output;
	private DataInputStream input;
    
	/**
	 * These three hold a parsed header across readIncoming calls, so a body that has not fully
	 * arrived is awaited on a later pass without reading the header again.
	 */
	private boolean headerRead;
	private int messageType;
	private int messageLength;

	private Thread thread;
	
	/**
	 * Every send, including each enqueue, moves lastSendTime forward, which postpones the next
	 * heartbeat.
	 */
	private long lastSendTime;
	private long lastReceiveTime;

	private Deque<byte[]> sendQueue = new LinkedList<byte[]>();
	private Deque<byte[]> receiveQueue = new LinkedList<byte[]>();

	private boolean running = true;
	
	private String host;
	private int port;
    private long timeout;
    private long keepAliveInterval;

    private int reconnectDelay;
    private ISocketEventListener listener;

    /**
     * 创建一个socket连接
     */
    public TcpConnection(ConnectConfig cfg, ISocketEventListener listener) {
    	this.host = cfg.getAddress();
    	this.port = cfg.getPort();
    	// timeout serves both as the connect timeout and as the socket read timeout, in
    	// milliseconds.
    	this.timeout = cfg.getOverTime();
    	this.keepAliveInterval = cfg.getKeepTime();
    	this.reconnectDelay = cfg.getReconnect();
    	this.listener = listener;
    }
    
    /**
     * 获得上一次接收网络数据的时间
     */
    public long getLastReceiveTime() {
    	return this.lastReceiveTime;
    }

    /**
     * 设置上一次接收网络数据的时间
     */
    public void setLastReceiveTime(long receiveTime) {
    	this.lastReceiveTime = receiveTime;
    }
    
    /**
     * 开启Socket连接
     */
    public synchronized void start() {
    	if(this.thread != null) {
    		System.err.println("already running");
    		return;
    	}
    	
    	this.running = true;
    	// Both timestamps start at now, so the first heartbeat waits a full keepAliveInterval.
    	this.lastSendTime = System.currentTimeMillis();
    	this.setLastReceiveTime(this.lastSendTime);

    	this.thread = new Thread(null, this, "TCPSocket", 256 * 1024);
    	// Daemon, so a running connection does not keep the JVM alive on its own.
    	this.thread.setDaemon(true);
    	this.thread.start();
    }

    /**
     * 关闭Socket连接
     */
    public synchronized void stop() {
    	if(this.thread == null) {
    		System.err.println("already close");
    		return;
    	}
    
    	this.running = false;
    	// The interrupt breaks the thread out of its 10 ms sleep or reconnect wait; join returns
    	// only after run() has sent CONNECT_CLOSED.
    	this.thread.interrupt();
		try {
        	this.thread.join();
		} catch(Exception e) {
		}

		this.thread = null;
    }
    
    /**
     * 把数据加入发送队列
     */
    public boolean enqueue(byte[] buf) {
    	// Always returns true; frames queued while disconnected wait for the next connection.
    	this.lastSendTime = System.currentTimeMillis();
    	synchronized(this.sendQueue) {
    		this.sendQueue.addLast(buf);
			return true;
		}
    }
    
    /**
     * 接收当前接收队列的消息
     */
    public byte[] receive() {
    	byte[] buf = null;

		synchronized(this.receiveQueue) {
    		if(this.receiveQueue.size() > 0) {
    			buf = this.receiveQueue.removeFirst();
    		}
		}
    	
		if(buf == null) {
			buf = TcpConnection.emptyPacket;
		}
    		
    	return buf;
    }
    
    /**
     * 把一个整数写进字节数组中
     */
    private void writeInt(byte[] buf, int off, int val) {
        buf[off++] = ((byte)((val >>> 24) & 0xFF));
        buf[off++] = ((byte)((val >>> 16) & 0xFF));
        buf[off++] = ((byte)((val >>> 8) & 0xFF));
        buf[off++] = ((byte)((val >>> 0) & 0xFF));
    }    
    
    /**
     * 发送数据队列
     */
    private void flushSendQueue() throws IOException {
    	byte[] packet = null;
    	while(true) {
        	// Only the removal is locked, so enqueue is not blocked while the write and flush run.
        	synchronized(this.sendQueue) {
        		if(this.sendQueue.size() <= 0) {
        			return;
        		}
        	
    			packet = this.sendQueue.removeFirst();
			}
        	
        	this.output.write(packet);
        	this.output.flush();
    	}
    }
    
    private void readIncoming() throws IOException {
    	// Loops while any bytes are buffered, consuming as many complete packets as have arrived.
    	while(this.input.available() > 0) {
    		this.setLastReceiveTime(System.currentTimeMillis());

    		// A header needs 8 buffered bytes, type then body length; type 0 marks a heartbeat and
    		// is skipped without waiting for a body.
    		if(!this.headerRead && this.input.available() >= 8) {
    			this.messageType = this.input.readInt();
    			this.messageLength = this.input.readInt();
    			if(this.messageType == 0) {
    				continue;
    			}
    			this.headerRead = true;
    		}

    		// With messageLength 12 the packet is 16 bytes, with the type at 0..3 and the 12-byte
    		// body at 4..15.
    		if(this.headerRead && this.input.available() >= this.messageLength) {
    			// 类型 4 字节 + 消息体(压缩标记 4 字节 + 数据)
    			byte[] packet = new byte[this.messageLength + 4];

    			this.writeInt(packet, 0, this.messageType);
    			this.input.read(packet, 4, this.messageLength);
    			
    			synchronized(this.receiveQueue) {
    				this.receiveQueue.addLast(packet);
    			}
    			this.headerRead = false;
    		} else {
    			break;
    		}
    	}
    }
    
    /**
     * The thread.
     */
    public void run() {
    	try {
    		while(this.running) {
    			// 尝试连接服务器 
    			try {
        			// Each pass of this loop is one connection attempt, and the host name is
        			// resolved again every time.
        			InetSocketAddress socketAddr = new InetSocketAddress(InetAddress.getByName(this.host), this.port);
        			this.socket = new Socket();
        			this.socket.setSendBufferSize(64 * 1024);
        			this.socket.setReceiveBufferSize(64 * 1024);
        			this.socket.setTcpNoDelay(true);
        			// setSoTimeout bounds each blocking read to timeout ms, after which an
        			// IOException ends this attempt.
        			this.socket.setSoTimeout((int)this.timeout);

        			this.socket.connect(socketAddr, (int)this.timeout);

        			this.output =new DataOutputStream(this.socket.getOutputStream());
        			this.input = new DataInputStream(this.socket.getInputStream());
        			
    				if(this.listener != null) {
    					this.listener.onEvents(ISocketEventListener.ConnectState.CONNECT_CONNECTED);
    				}

    				while(this.running) {
    					long time = System.currentTimeMillis();

    					// keep alive connection
    					if((time - this.keepAliveInterval) > this.lastSendTime) {
    						this.lastSendTime = time;
    						
							synchronized(this.sendQueue) {
			 					this.sendQueue.addLast(heartbeatPacket);
							}
    					}

    					// Each tick writes everything queued, then reads whatever has arrived,
    					// then sleeps 10 ms.
    					this.flushSendQueue();
    					this.readIncoming();
    					Thread.sleep(10);
    				}
    			} catch(InterruptedException e) {
    				// The interrupt from stop() usually lands here through the inner sleep;
    				// running is already false, so the check below ends the outer loop.
    				e.printStackTrace(System.err);
    			} catch(IOException e) {
    				e.printStackTrace(System.err);
    			} catch(Exception e) {
    				e.printStackTrace(System.err);
    				this.lastSendTime = 0;
    				this.setLastReceiveTime(0);
    			} finally {
    				// Runs after every attempt, whether it succeeded or failed, so a stale socket
    				// and its streams never carry into the next attempt.
    				try {
        				if(this.socket != null) {
        					this.socket.close();
        				}
    				} catch(Exception e) {
        				e.printStackTrace(System.err);
    				}

    				this.socket = null;
    				this.output = null;
    				this.input = null;
    			}

	            if(this.running == false) {
	                break;
	            }
	            
	            // 准备重连
				this.lastSendTime = System.currentTimeMillis();
				this.setLastReceiveTime(this.lastSendTime);

				if(this.listener != null) {
					this.listener.onEvents(ISocketEventListener.ConnectState.CONNECT_RECONNECTED);
				}
				
	            // 等待一段时间后再重连
	            Thread.sleep(this.reconnectDelay);
    		}
    	} catch(InterruptedException e) {
    		e.printStackTrace(System.err);
    	}
    	
		// Reached once the outer loop ends, through stop() or an interrupt during the reconnect
		// wait, so listeners get a single CONNECT_CLOSED.
		if(this.listener != null) {
			this.listener.onEvents(ISocketEventListener.ConnectState.CONNECT_CLOSED);
		}
    }
}
