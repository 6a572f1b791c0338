/*
 * Multiplies the available block count by the block size from StatFs on the external storage
 * directory to give free bytes.
 */
package platform.common;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储空间查询
 */
public class MemorySpaceCheck {

	/** 外部存储可用空间，单位字节 */
	public static long getSDAvailableSize() {
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
	}
}
