/*
 * Sits between application code and a TcpConnection. sendMessage frames a Message as a 4-byte
 * type, a 4-byte length and the payload, then queues it on the connection. A worker thread started
 * by start() polls the connection every 10 ms, turns each received packet back into a Message, and
 * passes it to the handler registered for its type, or to DefaultMessageHandler when none matches.
 * A received body starts with a 4-byte field that is 0 for raw content, or else holds the unpacked
 * length of GZIP content. Both threads share the socket reference, which is read and replaced only
 * under lock; call start() before sending and stop() to end the connection and the worker.
 */
package com.brilaren.client;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 *消息管理器
 */
public class BusinesstManager implements Runnable {
	/**
	 * 128 KiB, that is 131072 bytes; this is also the largest unpacked message length that
	 * receiveMessage accepts.
	 */
	public static final int Socket_ReceBuf = 128 * 1024;
	public static final int Socket_SendBuf = 16 * 1024;

	/**
	 * Static, so every instance shares one inflate buffer; decompress returns this buffer
	 * directly, and receiveMessage copies out its leading bytes before the next message can
	 * overwrite them.
	 */
	private static final byte[] receiveBuffer = new byte[Socket_ReceBuf];

    private TcpConnection socket;

    private boolean running = true;
    private Thread thread;

    private ConnectConfig config;

    /**
     * Maps each message type to the handler that claimed it; any type without an entry goes to
     * defaultHandler.
     */
    private HashMap<Integer, IMessageHandler> handlers = new HashMap<Integer, IMessageHandler>();
    private DefaultMessageHandler defaultHandler = new DefaultMessageHandler();

    private ISocketEventListener eventListener;
    
    /**
     * Guards every read and replacement of socket, so stop() cannot clear it between a null check
     * and the call that follows.
     */
    private Object lock = new Object();

    /**
     * create socket client
     */
    public BusinesstManager(
    		ConnectConfig cfg, 
    		List<IMessageHandler> processors,
    		ISocketEventListener eventListener) {
    	this.config = cfg;
    	this.eventListener = eventListener;
    	
    	// When two processors list the same type, the later one in the list wins because put
    	// replaces the earlier entry; a null type array registers nothing.
    	for(IMessageHandler handler: processors) {
    		int[] types = handler.getType();
    		if(types != null) {
    			for(int type: types) {
    				this.handlers.put(type, handler);
    			}
    		}
    	}
    }
    
    /**
     * Reads four bytes as a big-endian int, e.g. 00 00 01 02 gives 258.
     */
    private int readInt(byte[] buf, int off) {
    	return 
    		((buf[off++] & 0xFF) << 24) | 
    		((buf[off++] & 0xFF) << 16) |
    		((buf[off++] & 0xFF) << 8) |
    		((buf[off++] & 0xFF) << 0);
    }

    /**
     * start socket client
     */
    public synchronized void start() {
    	if(this.thread != null) {
    		System.err.println("already running");
    		return;
    	}

    	// If creating or starting the connection throws, socket stays null but the worker thread
    	// still starts, and receiveMessage then returns null on every poll.
    	synchronized(this.lock) {
	    	try {
	    		this.socket = new TcpConnection(config, eventListener);
	    		this.socket.start();
	    	} catch(Exception e) {
	    		this.socket = null;
	    		System.err.println("Cann't create socket");
	    	}
    	}

    	this.running = true;
    	this.thread = new Thread(null, this, "BusinesstManager", 256 * 1024);
    	this.thread.start();
    }

    /**
     * shutdown socket client
     */
    public synchronized void stop() {
    	if(this.thread == null) {
    		System.err.println("already close");
    		return;
    	}

    	// The connection is stopped before the worker is interrupted; join then waits for run() to
    	// leave its loop, which the interrupt ends through Thread.sleep.
    	synchronized(this.lock) {
    		if(this.socket != null) {
    			this.socket.stop();
    			this.socket = null;
    		}
    	}

    	this.running = false;
    	this.thread.interrupt();
		try {
        	this.thread.join();
		} catch(Exception e) {
		}

		this.thread = null;
    }

    /**
     * write byte stream into socket
     */
    private boolean writeMessage(Message msg) {
    	if(this.socket == null || msg == null) {
    		return false;
    	}

        boolean success = false;
        byte[] buffer = msg.getContent();
        int len = buffer.length;

    	// Frame layout is type at bytes 0..3, payload length at 4..7 and payload from 8; a 5-byte
    	// payload gives a 13-byte frame whose length field is 5.
    	byte[] data = new byte[8 + len];

        this.writeInt(data, 0, msg.getType());
        this.writeInt(data, 4, data.length - 8);

        System.arraycopy(buffer, 0, data, 8, len);

    	// Re-checks socket under the lock because stop() may clear it after the unlocked check
    	// above.
    	synchronized(this.lock) {
	        if(this.socket != null) {
	        	success = this.socket.enqueue(data);
	        }
    	}

        return success;
    }

    public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null for null or empty input; each byte becomes two lowercase hex digits, so
		// 0x0A gives "0a".
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	public static byte[] hexStringToBytes(String hexString) {
		byte[] result;

		if (hexString == null || hexString.equals("")) {
			result = null;
		} else {
			hexString = hexString.toUpperCase();
			// An odd trailing character is ignored, so "ABC" yields the single byte 0xAB.
			int length = hexString.length() / 2;
			char[] hexChars = hexString.toCharArray();
			byte[] d = new byte[length];

			for (int i = 0; i < length; i++) {
				int pos = i * 2;
				d[i] = (byte) (hexCharToNibble(hexChars[pos]) << 4 | hexCharToNibble(hexChars[pos + 1]));
			}

			result = d;
		}

		return result;
	}

	/**
	 * Returns the character's index in the digit string, so 'C' gives 12; the caller upper-cases
	 * the input first.
	 */
	private static byte hexCharToNibble(char hex) {
		String hexStr = "0123456789ABCDEF";
		return (byte) hexStr.indexOf(hex);
	}
	
    /**
     * send message
     */
    public boolean sendMessage(Message msg) {
        return this.writeMessage(msg);
    }

    /**
     * Attempt to read a message from the socket.
     * @return The message if successful, null otherwise.
     */
    private Message receiveMessage() {
    	if(this.socket == null) {
    		return null;
    	}

    	byte[] buf = null;
    	synchronized(this.lock) {
	        if(this.socket != null) {
	        	buf = this.socket.receive();
	        }
    	}
        
    	// TcpConnection.receive hands back an empty array when its queue is empty, so this is the
    	// normal no-message case.
    	if(buf == null || buf.length == 0) {
    		return null;
    	}
        
    	Message msg = null;
    	// The packet holds the type at 0..3 and the body's 4-byte compression field at 4..7, with
    	// content from 8.
    	int ty = this.readInt(buf, 0);
    	int ds = this.readInt(buf, 4);
    	
    	if(ds == 0) {
    		byte[] ct = new byte[buf.length - 8];
    		System.arraycopy(buf, 8, ct, 0, ct.length);

            msg = new Message(ty, ct);
    	} else {
    		// 非零时为解压后的长度
    		if(ds < 0 || ds > receiveBuffer.length) {
    			return null;
    		}

    		buf = this.decompress(buf, 8);

    		// Only the first ds bytes of the shared buffer belong to this message; the bytes after
    		// them may be left over from earlier messages.
    		byte[] ct = new byte[ds];
    		System.arraycopy(buf, 0, ct, 0, ct.length);
            msg = new Message(ty, ct);
    	}
        
        return msg;
    }

    public void run() {
        try {
        	while(this.running) {
	            try {
		            Message msg = this.receiveMessage();
		            if(msg != null) {
		            	IMessageHandler handler = this.handlers.get(msg.getType());
		            	if(handler != null) {
		            		handler.process(msg);
		            	} else {
		            		defaultHandler.process(msg);
		            	}
		            }
	            } catch(RuntimeException e) {
	            	// 单条消息解压或处理失败时只丢弃该消息，继续接收后续消息
	            	e.printStackTrace(System.out);
	            }

	            // Thread.sleep is where the interrupt from stop() lands, ending the loop through
	            // the InterruptedException branch.
	            Thread.sleep(10);
	        }
        } catch(InterruptedException e) {
        } catch(Exception e) {
        	e.printStackTrace(System.out);
        }
    }
    
    private byte[] decompress(byte[] buf, int off) {
			try {
	    		GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(buf, off, buf.length));
	    		
	    		int pos = 0;
	    		while(true) {
					// Reading stops when the stream ends or the buffer is full, because a
					// zero-length read returns 0; unpacked output beyond 131072 bytes is not kept.
					int num = gis.read(receiveBuffer, pos, receiveBuffer.length - pos);
					if(num <= 0) {
						break;
					}

					pos += num;
	    		}
	    		
	    		gis.close();
	    		return receiveBuffer;
			} catch(Exception e) {
				// Any read or format error becomes a RuntimeException, which run() catches, so
				// only this message is lost.
				throw new RuntimeException("Invaild message content");
			}
    }
    
    /**
     * Inverse of readInt: writes val at off as four big-endian bytes.
     */
    private void writeInt(byte[] buf, int off, int val) {
        buf[off++] = ((byte)((val >>> 24) & 0xFF));
        buf[off++] = ((byte)((val >>> 16) & 0xFF));
        buf[off++] = ((byte)((val >>> 8) & 0xFF));
        buf[off++] = ((byte)((val >>> 0) & 0xFF));
    }    
}
