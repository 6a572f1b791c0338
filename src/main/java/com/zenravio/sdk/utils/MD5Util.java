package com.zenravio.sdk.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.MessageDigest;

public class MD5Util {
	private static final String TAG = "SdkInvoker";

	/**
	 * 字符串的 MD5，32 位小写十六进制
	 */
	public static String MD5(String str) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * The account server's token. Its salt lives in a native library that is not part of this
	 * build, so none is added: the MD5 is taken over the data alone.
	 */
	public static String nativeMD5(Context context, String str) {
		return MD5(str);
	}

	/**
	 * 文件的 MD5，读取失败时返回 null
	 */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		FileInputStream in = new FileInputStream(file);
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md.update(buffer, 0, n);
			}
			return hex(md.digest());
		} catch (Exception e) {
			LogUtil.info(TAG, "getMd5ByFile:" + e);
			return null;
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
		}
		return sb.toString();
	}
}
