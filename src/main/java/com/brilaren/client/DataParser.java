/*
 * Encodes and decodes a flat list of tagged values. Each value is a one-byte type tag followed by
 * a boolean byte, a 4-byte int, a 4-byte float, or a 2-byte length plus UTF-8 bytes. The
 * no-argument constructor makes a writer: its put calls append items, and toArray patches the item
 * count into the 3-byte header. The byte-array constructor makes a reader that skips that header,
 * and its get calls must follow the stored order of types. Every I/O or tag error surfaces as a
 * RuntimeException.
 */
package com.brilaren.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * 请求数据编码器
 */
public class DataParser {
	public static final int T_Null = 0x00;
	public static final int T_Boolean = 0x01;
	public static final int T_Number = 0x02;
	public static final int T_String = 0x03;
	public static final int T_Object = 0x04;
	public static final int T_Arrays = 0x05;	
	public static final int T_Refers = 0x06;
	public static final int T_Decimal = 0x07;

    private ByteArrayInputStream byteIn;
	private DataInputStream dataIn;
	
	private ByteArrayOutputStream byteOut;
	private DataOutputStream dataOut;
	private int itemCount;
    
	/**
	 * Skips the header's type byte and 2-byte count without checking them, so reading starts at
	 * offset 3.
	 */
	public DataParser(byte[] buf) {
		try {
			this.byteIn = new ByteArrayInputStream(buf);
			this.dataIn = new DataInputStream(this.byteIn);
			this.dataIn.readByte();
			this.dataIn.readShort();
	        this.byteIn.mark(0);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public DataParser() {
		try {
			this.byteOut = new ByteArrayOutputStream();
			this.dataOut = new DataOutputStream(byteOut);

			// The header is the T_Arrays tag followed by a zero count, which toArray later
			// overwrites.
			this.dataOut.writeByte(T_Arrays);
			this.dataOut.writeShort(0);
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public boolean getBoolean() {
		try {			
			// A tag mismatch throws, and the catch below wraps it in another RuntimeException; the
			// tag byte is consumed either way.
			if(this.dataIn.readByte() != T_Boolean) {
				throw new RuntimeException("invalid boolean value");
			}
			
			return this.dataIn.readBoolean();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public int getNumber() {
		try {
			if(this.dataIn.readByte() != T_Number) {
				throw new RuntimeException("invalid integer value");
			}
			
			return this.dataIn.readInt();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public float getFloat() {
		try {			
			if(this.dataIn.readByte() != T_Decimal) {
				throw new RuntimeException("invalid float value");
			}
			
			return this.dataIn.readFloat();
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String getString() {
		try {
			if(this.dataIn.readByte() != T_String) {
				throw new RuntimeException("invalue string");
			}
			
			// readUnsignedShort already returns 0..65535, so strings of up to 65535 bytes are
			// read.
			int len = this.dataIn.readUnsignedShort() & 0xFFFF;
			byte[] buf = new byte[len];
			this.dataIn.readFully(buf, 0, buf.length);
			
			return new String(buf, "utf-8"); 
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void putBoolean(boolean val) {
		try {
			this.dataOut.writeByte(T_Boolean);
			this.dataOut.writeBoolean(val);
			this.itemCount++;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public void putNumber(int val) {
		try {
			this.dataOut.writeByte(T_Number);
			this.dataOut.writeInt(val);
			this.itemCount++;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void putFloat(float val) {
		try {
			this.dataOut.writeByte(T_Decimal);
			this.dataOut.writeFloat(val);
			this.itemCount++;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void putString(String val) {
		try {
			this.dataOut.writeByte(T_String);
			byte[] buf = val.getBytes("utf-8");
			// The length prefix is two bytes and holds the low 16 bits of the UTF-8 byte length.
			this.dataOut.writeShort(buf.length & 0xFFFF);
			this.dataOut.write(buf);
			this.itemCount++;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * 写入元素个数后返回编码结果
	 */
	public byte[] toArray() {
		byte[] data = this.byteOut.toByteArray();
		// Writes the count big-endian into bytes 1..2; 300 items give data[1] = 1 and data[2] =
		// 44.
		data[2] = (byte)(this.itemCount & 0xFF);
		data[1] = (byte)(this.itemCount >> 8);
		return data;
	}
}
