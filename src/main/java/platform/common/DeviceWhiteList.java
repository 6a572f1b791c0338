/*
 * Decides whether the current device model is on a low-end device list and records the answer in
 * the static isLowDev flag. The list holds one model name per line and is read from an update file
 * on external storage when that exists, otherwise from the bundled "lowdev" asset.
 */
package platform.common;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

public class DeviceWhiteList {
	/**
	 * Only ever set to true in this class, so once a match is found later calls keep returning
	 * true.
	 */
	static public boolean isLowDev = false;
	static public boolean initDeviceList(Activity activity){
		
		Set<String> devSet = new HashSet<String>();
		Resources localResources = activity.getResources();
		String pkgName = activity.getPackageName();
		// The folder name comes from the "app_name_en" string resource, which must exist in the
		// app package.
		String appName = activity.getString(localResources.getIdentifier("app_name_en", "string", pkgName));

		// 外部存储中有更新的列表时优先使用，否则读 assets 中的列表
		String directory = Environment.getExternalStorageDirectory() + "/" + appName+"/";
		String storageFolderAbsolutePath = directory + "update";
		File lowDevFile = new File(storageFolderAbsolutePath + "/" + "lowdev");
		if(lowDevFile.exists()) {
			devSet = readUpdateList(lowDevFile);
		}
		else{
			devSet = readAssetsList(activity);
		}
		String phoneType = android.os.Build.MODEL;
		// Exact, case-sensitive comparison with Build.MODEL; an empty set, as after a read error,
		// never matches.
		if(devSet.contains(phoneType)){
			isLowDev = true;
		}
		
		return isLowDev;
	}
	
	static private Set<String> readAssetsList(Activity activity){
		Set<String> ret = new HashSet<String>();
			try {
			    AssetManager am = activity.getAssets();
				InputStream is = am.open("lowdev");
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = "";
				// Lines are trimmed before adding, so surrounding spaces do not block a match, and
				// a blank line adds an empty entry. A read error is printed and the lines already
				// read are kept.
				while ((line = br.readLine()) != null) {
					line = line.trim();
				    ret.add(line);
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	
	/**
	 * Same line format as readAssetsList, read from the update file instead of the asset.
	 */
	static private Set<String> readUpdateList(File fin){
		Set<String> ret = new HashSet<String>();
			try {
				FileInputStream is = new FileInputStream(fin);
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line = "";
				while ((line = br.readLine()) != null) {
					line = line.trim();
				    ret.add(line);
				}
				br.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return ret;
	}
	
	
}
