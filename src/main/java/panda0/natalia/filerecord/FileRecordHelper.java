/*
 * Saves, reads and clears device/account pairs by calling FileRecord.loadRecord with the notes
 * directory and paymsg.txt before each FileRecord operation.
 */
package panda0.natalia.filerecord;

import platform.common.FileRecord;

/**
 * 支付消息记录：按 设备、账号 保存在外部存储的记录文件中
 */
public class FileRecordHelper {
	static final String DIR = "notes";
	static final String FILE = "paymsg.txt";

	public static void savePayMessage(String dev, String acc) {
		FileRecord.loadRecord(DIR, FILE);
		FileRecord.saveFileRecord(dev, acc);
	}

	/** 返回 {条数, 设备1, 账号1, 设备2, 账号2 ...} */
	public static Object[] readPayMesssage() {
		FileRecord.loadRecord(DIR, FILE);
		return FileRecord.readFileRecord();
	}

	public static void deletePayMessage() {
		FileRecord.loadRecord(DIR, FILE);
		FileRecord.clearFileRecord();
	}
}
