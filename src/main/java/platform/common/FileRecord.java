/*
 * Persists a String-to-String map in one file on external storage, located by the static filePath
 * and fileName fields. Every public operation reads and decodes the whole file, changes the map in
 * memory and, for writes, rewrites the whole file; no map is kept between calls. The file holds a
 * HashMap in Java serialization, gzip-compressed and Base64-encoded. The static readFailed flag,
 * shared by all callers, links readFile to saveFileRecord and reflects only the latest read.
 */
package platform.common;

import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.EncodingUtils;

/**
 * 
 * @总类名：FileRecord
 * @功能说明：这个类用于把 Key-Value 数据保存到外部存储的文件中
 *
 */
public class FileRecord {
	
	
	static final String TAG ="SdkInvoker";
	
	/**
	 * The default location is <external storage>/notes/data.txt until loadRecord changes it.
	 */
	public static String filePath="notes";
	public static String fileName="data.txt";
	// 最近一次读取记录文件是否出错
	private static boolean readFailed = false;
	
	
	/**
	 * Every later operation resolves the file from these static fields, so call this before
	 * reading or writing.
	 */
	public static void loadRecord(String filePath, String fileName){
		FileRecord.filePath=filePath;
		FileRecord.fileName=fileName;
	}
	
	/**
	 * Key-Value 式存储
	 * @param key
	 * @param value
	 */
	public static void saveFileRecord(String key, String value) {
		Map<String, String> fileRecrd = readRecord();
		if(readFailed){
			// 读取出错时不写入，以免空记录覆盖文件中原有的数据
			return;
		}
		// A new value replaces any earlier one under the same key, and the rewrite stores every
		// entry again.
		fileRecrd.put(key, value);
		saveRecord(fileRecrd);
	}
	
	/**
	 * Returns a flat array: the entry count as a string, then key and value pairs in map iteration
	 * order. For {a=1, b=2} it is ["2", "a", "1", "b", "2"], pair order varying; an empty or
	 * unreadable record gives ["0"].
	 */
	public static Object[] readFileRecord(){
		Map<String, String> fileRecrd = readRecord();
		int len = fileRecrd.size();
		List<String> list = new ArrayList<String>();		
		list.add(""+len);
		if(len==0){
			return list.toArray();
		}
		Iterator<Map.Entry<String, String>> itr= fileRecrd.entrySet().iterator();
		while(itr.hasNext()) {
			Map.Entry<String, String> entry =  itr.next();
			String keyRecord = entry.getKey();
			String valRecord = entry.getValue();
			list.add(keyRecord);
			list.add(valRecord);
		}
		return list.toArray();
	}
	
	/**
	 * Returns null both for a missing key and for a key stored with a null value.
	 */
	public static String readFileRecord(String key){
		Map<String, String> fileRecrd = readRecord();
		if(!fileRecrd.containsKey(key)){
			return null;
		}
		return fileRecrd.get(key);
	}
	
	public static Map<String, String> readFileRecordMap(){
		return readRecord();
	}
	
	/**
	 * Writes an empty map rather than deleting the file, so the file remains and decodes to an
	 * empty record.
	 */
	public static void clearFileRecord(){
		Map<String, String> fileRecrd = readRecord();
		fileRecrd.clear();
		saveRecord(fileRecrd);
	}
	
	/**
	 * Rewrites the file only when the key is present.
	 */
	public static void deleteFileRecord(String key){
		Map<String, String> fileRecrd = readRecord();
		if(fileRecrd.containsKey(key)){
			fileRecrd.remove(key);
			saveRecord(fileRecrd);
		}
	}
	
	private static void saveRecord(Map<String, String> fileRecrd) {
		if(fileRecrd!=null){
			String recrdStr = objectToString(fileRecrd);
			wirteFile(recrdStr);
		}
	}
	
	/**
	 * An empty file gives an empty map; content that fails to decode, including any class other
	 * than HashMap or String, also gives an empty map after printing the stack trace.
	 */
	private static Map<String,String> readRecord(){
		String recrdStr = readFile();
		Map<String, String> fileRecrd = null;
		if("".equals(recrdStr)){
			fileRecrd = new HashMap<String, String>();
		}else{
			try {
				fileRecrd = (Map<String, String>) stringToRecordMap(recrdStr);
			} catch (Exception e) {
				e.printStackTrace();
				fileRecrd = new HashMap<String, String>();
			}
		}
		return fileRecrd;
	}
	
    /**
     * Creates the folder and an empty file on first use; returns null only when creating the file
     * throws, and callers then skip the read or write.
     */
    private static File createFile() {
    	
    	 File sdFile =Environment.getExternalStorageDirectory();
    	 File dirFile=new File(sdFile.getPath()+"/"+filePath);
    	 if(!dirFile.exists()){
    		 dirFile.mkdirs();
    	 }
		 File sdioFile=new File(sdFile.getPath()+"/"+filePath+"/"+fileName);
        try {
         if(!sdioFile.exists()){
        	 sdioFile.createNewFile();
         }
        } catch (IOException e) {
       	 sdioFile=null;
         e.printStackTrace();
        }
        return sdioFile;
       }
    
	private static void wirteFile(String write_str){
			try {
				File file = createFile();
				if(file != null){
					// FileOutputStream truncates, so after each write the file holds only the new
					// string.
					FileOutputStream fout = new FileOutputStream(file);
					byte [] bytes = write_str.getBytes();
					fout.write(bytes);
					fout.close();
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
	}
	
	private static String readFile(){
		String res = "";
		// Cleared at the start of every read so it describes only this call; a null file returns
		// "" without setting it.
		readFailed = false;
		File fin = createFile();
		if(fin == null){
			return res;
		}
		try{
			InputStream fin2 = new FileInputStream(fin);
			int length = fin2.available();
			byte [] buffer = new byte[length];
			fin2.read(buffer);
			res = EncodingUtils.getString(buffer, "utf-8");
			fin2.close();
			} catch(Exception e){
				readFailed = true;
				e.printStackTrace();
			}
			return res;
	}

	/** 将对象序列化、gzip 压缩后转为 Base64 字符串 */
	public static String objectToString(Object obj) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(64 * 1024);
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			ObjectOutputStream oos = new ObjectOutputStream(gos);
			oos.writeObject(obj);
			// Closing the object stream first finishes the gzip trailer; reading bos before the
			// close would give an incomplete stream. Base64 DEFAULT inserts line breaks, which the
			// DEFAULT decoder accepts. Any failure is rethrown unchecked.
			oos.close();
			byte[] data = bos.toByteArray();
			return new String(android.util.Base64.encode(data, android.util.Base64.DEFAULT), "UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 从 Base64 字符串还原 Key-Value 记录，只接受 HashMap 与 String */
	private static Object stringToRecordMap(String str) {
		try {
			byte[] zip = android.util.Base64.decode(str.getBytes(), android.util.Base64.DEFAULT);
			GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(zip));
			ObjectInputStream ois = new ObjectInputStream(gis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					String name = desc.getName();
					if (!HashMap.class.getName().equals(name) && !String.class.getName().equals(name)) {
						throw new InvalidClassException(name);
					}
					return super.resolveClass(desc);
				}
			};
			Object ret = ois.readObject();
			ois.close();
			return ret;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 从 Base64 字符串还原对象 */
	public static Object stringToObject(String str) {
		try {
			byte[] zip = android.util.Base64.decode(str.getBytes(), android.util.Base64.DEFAULT);
			ByteArrayInputStream bis = new ByteArrayInputStream(zip);
			GZIPInputStream gis = new GZIPInputStream(bis);
			ObjectInputStream ois = new ObjectInputStream(gis);
			Object ret = ois.readObject();
			ois.close();
			return ret;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
