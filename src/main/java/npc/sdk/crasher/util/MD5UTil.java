/*
 * Computes the MD5 digest of a string's UTF-8 bytes as lowercase hex, 32 characters for the
 * 16-byte digest, or returns "" if hashing fails.
 */
package npc.sdk.crasher.util;

import java.security.MessageDigest;

import npc.sdk.crasher.CrashExceptionHandler;

public class MD5UTil {
	public static String md5(String paramString) {
		String returnStr = "";
		try {
			MessageDigest localMessageDigest = MessageDigest.getInstance(
					"MD5");
				localMessageDigest.update(paramString.getBytes("UTF-8"));
			byte[] arrayOfByte = localMessageDigest.digest();
			StringBuilder localStringBuilder = new StringBuilder(
					arrayOfByte.length * 2);
			for (int i = 0; i < arrayOfByte.length; i++) {
				// Integer.toHexString drops leading zeros, so values below 16 get a "0" first:
				// 0x0A becomes "0a", keeping two characters per byte.
				if (((arrayOfByte[i]) & 0xFF) < 16)
					localStringBuilder.append("0");
				localStringBuilder.append(Integer.toHexString(0xFF & arrayOfByte[i]));
			}
			returnStr = localStringBuilder.toString();
		} catch (Exception exception) {
			CrashExceptionHandler.reportException(exception);
		}
		return returnStr;
	}

}
