package platform.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Shared_Preferences 的封装
 * @总类名：SharedPreferencesUtil
 * @功能说明：这个类主要是对 android -》 SharedPreferences的封装
 *
 */
public class SharedPreferencesUtil {


	/**
	 * 
	 * 功能说明：保存一条记录
	 * @param cnt
	 * @param fileName
	 * @param key
	 * @param data
	 */
	public static void save(Context cnt ,String fileName,String key,String data){
		SharedPreferences preferences =cnt.getSharedPreferences(fileName , Context.MODE_PRIVATE);
		SharedPreferences.Editor  editor  =preferences.edit();
		editor.putString(key, data);
		editor.commit();
	}
	
	/**
	 * 功能说明：删除记录  根据key
	 * @param cnt
	 * @param fileName
	 * @param key
	 */
	public static void delete (Context cnt ,String fileName,String key){
		SharedPreferences preferences =cnt.getSharedPreferences(fileName , Context.MODE_PRIVATE);
		SharedPreferences.Editor  editor  =preferences.edit();
		editor.remove(key);
		editor.commit();
	}
	
	/**
	 * 
	 * 功能说明： 根据 key 查找记录，不存在时返回 null
	 * @param cnt
	 * @param fileName
	 * @param key
	 * @return
	 */
	public static String find (Context cnt ,String fileName,String key) {
		SharedPreferences preferences =cnt.getSharedPreferences(fileName , Context.MODE_PRIVATE);
		return preferences.getString(key,  null);
	}
	/**
	 * 功能说明： 获取本地所有的key value 
	 * @param cnt
	 * @param fileName
	 * @return
	 */
	public static Map<String, ?> getAll(Context cnt ,String fileName) {
		SharedPreferences preferences =cnt.getSharedPreferences(fileName , Context.MODE_PRIVATE);
		return preferences.getAll();
	}
}
