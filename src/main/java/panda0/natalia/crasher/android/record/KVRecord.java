/*
 * Holds one key and its string value, and converts between an argument array and the single
 * JSON-array string stored as that value.
 */
package panda0.natalia.crasher.android.record;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 一条键值记录。多个参数作为一个值保存时编码为 JSON 数组字符串。
 */
public class KVRecord {
	private String key;
	private String value;

	public KVRecord(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/** 参数数组编码为一个值 */
	public static String getValueFromArgs(Object[] args) {
		JSONArray array = new JSONArray();
		for (Object arg : args) {
			array.put(String.valueOf(arg));
		}
		return array.toString();
	}

	/** 由值还原参数数组（元素为字符串） */
	public static Object[] getArgsFromValue(String value) {
		try {
			JSONArray array = new JSONArray(value);
			Object[] args = new Object[array.length()];
			for (int i = 0; i < args.length; i++) {
				// Every element comes back as a String, so an argument 5 returns as "5" after a
				// round trip.
				args[i] = array.getString(i);
			}
			return args;
		} catch (JSONException e) {
			// 不是参数数组编码的值，整体作为一个参数
			return new Object[] { value };
		}
	}
}
