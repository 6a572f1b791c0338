/*
 * Persists one String-to-String map in a file under the activity's internal files directory,
 * stored as a Java-serialized, gzip-compressed, Base64-encoded string. Each public operation reads
 * the whole file into a map, changes it and writes it all back. filePath and fileName are static
 * and set by loadRecord, so that call must come first for a custom location.
 * Platform._this.activity must already be set, since every file access resolves the directory
 * through it.
 */
package com.zenravio.sdk.caui;

import android.util.Base64;

import com.zenravio.sdk.utils.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.EncodingUtils;

import platform.Platform;

public class FileRecord {
	
	final static String TAG = "SdkInvoker";

	/**
	 * This is a subdirectory relative to getFilesDir, not an absolute path.
	 */
	public static String filePath = "notes";
	public static String fileName = "data.txt";
	// 最近一次读取记录文件是否出错
	private static boolean readFailed = false;
	
	public static void loadRecord(String path,String recordname){
		filePath=path;
		fileName=recordname;
	}
	

	
	//存储记录
	public static void saveFileRecord(String key,String value){
		LogUtil.info(TAG,"saveFileRecord:"+value);
		Map<String, String> map = readRecord();
		// Only an exception in readFile sets readFailed; content that fails to deserialize gives
		// an empty map in readRecord, and the write then replaces it.
		if(readFailed){
			// 读取出错时不写入，以免空记录覆盖文件中原有的数据
			return;
		}
		map.put(key, value);
		saveRecord(map);
	}
	
	//读取记录：{数量,key,value,key,value,...}
	public static Object[] readFileRecord(){
		
		Map<String, String> map = readRecord();
		int num = map.size();
		List<String> ojlist = new ArrayList<String>();
		// The first element is the entry count as a string, so {a=1} gives ["1","a","1"] and an
		// empty map gives ["0"]; pair order follows HashMap iteration.
		ojlist.add(""+num);
		if(num==0){

			return ojlist.toArray();
		};
		
		Iterator iter = map.entrySet().iterator();
		while (iter.hasNext()) {
		    Map.Entry entry = (Map.Entry) iter.next();
		    Object key = entry.getKey();
		    Object val = entry.getValue();
		    ojlist.add((String)key);
		    ojlist.add((String)val);
		    
		}
		
		return ojlist.toArray();
	}
	
	//读取记录
	public static String readFileRecord(String name){
		String value = null;
		Map<String, String> map = readRecord();
		// This returns null when the key is absent.
		if(map.containsKey(name)){
			value = map.get(name);
		}
		return value;

	}

	//读取记录 Map
	public static Map<String,String> readFileRecordMap(){

		return readRecord();

	}
	
	//清空信息
	public static void clearFileRecord(){
		// Clearing writes an empty serialized map; the file itself is kept.
		Map<String, String> map = readRecord();
		LogUtil.debug(TAG, "清除记录:"+map);
		map.clear();
		saveRecord(map);
	}
	
	//删除记录
	public static void deleteFileRecord(String key){
		// The file is rewritten only if the key was present.
		Map<String, String> map = readRecord();
		if(map.containsKey(key)){
			map.remove(key);
			saveRecord(map);
		}
	}
	
	//存储信息到数据文件
	public static void saveRecord(Map<String,String> map){
		// A null map is ignored; serialization errors propagate as RuntimeException.
		if(map!=null){
			LogUtil.debug(TAG, "存储记录:"+map);
			String objectStr = objectToString(map);
			wirteFile(objectStr);
		}
	}
	
	//读取存储的信息
	private static Map<String,String> readRecord(){
		String objectstr = readFile();
		Map<String,String> map = null;
		// An empty string comes from a new empty file, a failed read or a file that could not be
		// created, and each of these starts a fresh map.
		if("".equals(objectstr)){
			//----文件为空，新建记录
			map = new HashMap<String, String>();
		}else{
			// The cast assumes the stored object is a Map of strings; any decoding or
			// deserialization failure falls back to an empty map.
			try {
				//----文件存在读取记录
				map = (Map<String,String>)stringToObject(objectstr);
			} catch (Exception e) {
				e.printStackTrace();
				map = new HashMap<String, String>();
			}

		}


		LogUtil.debug(TAG, "读取记录:"+map);
		return map;
	}

	private static File createFile() {
		// 得到如果是相对路径，files是指/data/data/<package name>/files/notes
		// 如果是绝对路径，files是指根目录。
		File sd = Platform._this.activity.getFilesDir();
		String path = sd.getPath()+"/"+filePath;
		File dFile= new File(path);
		
		if(!dFile.exists()){
			dFile.mkdirs();
		}
		
		String path2 = sd.getPath()+"/"+filePath+"/"+fileName;
		LogUtil.debug(TAG, "path:"+path2);
		File Fpath =new File(path2);
		
		// createFile returns null only when creating the file throws.
		if(!Fpath.exists()){
			try {
				LogUtil.debug(TAG, "开始创建文件");
				Fpath.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			LogUtil.debug(TAG, "创建成功");
			
		}
		
		return Fpath;
	}

	// 写入文件内的数据
	private static void wirteFile(String write_str) {
		try {
			File fpath = createFile();
			if(fpath!=null){
				// FileOutputStream truncates the file, so each write replaces the whole record.
				FileOutputStream fout = new FileOutputStream(fpath);
				byte[] bytes = write_str.getBytes();
				fout.write(bytes);
				fout.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 读取文件内的数据
	private static String readFile() {
		readFailed = false;
		File fpath = createFile();
		if(fpath == null){
			return "";
		}
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fpath);
			// available() sizes the buffer, and the contents are read in one call and decoded as
			// UTF-8.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "utf-8");
			fin.close();
		} catch (Exception e) {
			readFailed = true;
			e.printStackTrace();
		}
		LogUtil.debug(TAG, "读取文件:"+res);
		return res;
	}
	
	
	//////////////////////////////////////////////////////////////////////
	
	/** 把对象转化为字符串 */
	public static String objectToString(Object obj) {
		try {
			// The 64 KiB initial capacity grows as needed.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(64 * 1024);
			GZIPOutputStream zos = new GZIPOutputStream(bos);
			ObjectOutputStream oos = new ObjectOutputStream(zos);
			oos.writeObject(obj);
			// Closing the ObjectOutputStream also closes the gzip stream, which writes its
			// trailer; the bytes are taken only after this.
			oos.close();
			byte[] data = bos.toByteArray();
			// Base64.DEFAULT inserts line breaks, which stringToObject's DEFAULT decoding accepts.
			return new String(Base64.encode(data, android.util.Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			// Failures are wrapped unchecked; readRecord catches the decoding side, while
			// saveRecord lets this one propagate.
			throw new RuntimeException(e);
		}
	}

	/** 把字符串转化为对象 */
	public static Object stringToObject(String str) {
		try {
			byte[] data = Base64.decode(str.getBytes(), android.util.Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			GZIPInputStream zis = new GZIPInputStream(bis);
			ObjectInputStream ois = new ObjectInputStream(zis);
			Object result = ois.readObject();
			ois.close();
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
