/*
 * Collects device, app and environment strings through setters and serializes them with toJson
 * into a JSONObject under short keys such as "und", "av" and "tsd". Every string field starts as
 * "", so a value that was never set is sent as an empty string. Optional appArgs supplies extra
 * caller-defined pairs, which are written after the fixed keys. toJson builds a fresh object on
 * each call and returns whatever was filled before a JSONException, which is reported rather than
 * thrown.
 */
package npc.sdk.crasher.proto;

import android.util.Log;

import java.util.Arrays;

import npc.sdk.crasher.CrashExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo
{
/**
 * 
 * {"und":"fsafsaf-fsafsa-fsafsafsaf-fsaf", "av":"应用的版本号", "on":"Android",
 * 		"ov":"Android-version", "mt":"设备型号", "pro":"生产厂家", "sv":"4.4", "chid":"渠道"}
 */
	// unique device id
	private String uniqueDeviceId = "";
	// app version
	private String appVersion = "";
	// app package name
	private String packageName = "";
	// os name
	private String osName = "";
	// os version
	private String osVersion = "";
	// device model id
	private String model = "";
	// device producer
	private String product = "";
	// sdk version
	private String sdkVersion = "";
	// channel id
	private String chid = "";
	//appVersionCode
	private String versionCode="";
	//TotalStorage
	private String totalStorage="";
	//AvailableStorage
	private String availableStorage= "";
	//totalSystemStorage
	private String totalSystemStorage="";
	//AvailableSystemStorage
	private String assd="";
	//memory
	private String memory="";
	//cpu info
	private String cpu="";
	/**
	 * 供应用层传入的参数
	 */
	private String[] appArgs=null;
	/**
	 * Android's JSONObject.put removes the key when the value is null, so a setter given null
	 * makes that key disappear from the output instead of sending null.
	 */
	public JSONObject toJson()
	{
		JSONObject localJSONObject = new JSONObject();
		try
		{
			localJSONObject.put("und", this.uniqueDeviceId);
			localJSONObject.put("av", this.appVersion);
			localJSONObject.put("pgn", this.packageName);
			localJSONObject.put("on", this.osName);
			localJSONObject.put("ov", this.osVersion);
			localJSONObject.put("mt", this.model);
			localJSONObject.put("pro", this.product);
			localJSONObject.put("sv", this.sdkVersion);
			localJSONObject.put("chid", this.chid);
			localJSONObject.put("versionCode", this.versionCode);
			localJSONObject.put("tsd", this.totalStorage);
			localJSONObject.put("asd", this.availableStorage);
			localJSONObject.put("tssd", this.totalSystemStorage);
			localJSONObject.put("assd", this.assd);
			localJSONObject.put("memory", this.memory);
			localJSONObject.put("cpu", this.cpu);
			if(appArgs!=null){
				Log.i("SdkInvoker", "appArgs:"+Arrays.toString(appArgs));
				// appArgs holds key/value pairs one after another
				for(int i=0;i<appArgs.length;i+=2)
				{
					Log.i("SdkInvoker", i+"");
					// Each step reads i and i+1, so the array needs an even length. For
					// {"a","1","b","2"}, i takes 0 and 2 and adds a=1 and b=2. Because put
					// replaces existing keys, a pair named "av" or any other fixed key overrides
					// the value written above.
					String tempKey=appArgs[i];
					String tempValue=appArgs[i+1];
					localJSONObject.put(tempKey, tempValue);
				
				}
			}
			
			

			
		} catch (JSONException localJSONException)
		{
			CrashExceptionHandler.reportException(localJSONException);
		}
		return localJSONObject;
	}
	public String[] getAppArgs() {
		return appArgs;
	}
	public String getCpu() {
		return cpu;
	}
	
	public void setCpu(String cpu) {
		this.cpu = cpu;
	}
	/**
	 * The array is stored as given, with no copy, so later changes the caller makes to it show up
	 * in toJson.
	 */
	public void setAppArgs(String[] appArgs) {
		this.appArgs = appArgs;
	}
	public void setUnd(String paramString)
	{
		this.uniqueDeviceId = paramString;
	}

	public String getAv()
	{
		return this.appVersion;
	}

	public void setAv(String paramString)
	{
		this.appVersion = paramString;
	}

	public void setOn(String paramString)
	{
		this.osName = paramString;
	}

	/**
	 * setOV and setOv both write osVersion, so either one may be used.
	 */
	public void setOV(String paramString)
	{
		this.osVersion = paramString;
	}

	public String getMt()
	{
		return this.model;
	}

	public void setMt(String paramString)
	{
		this.model = paramString;
	}

	public void setPro(String paramString)
	{
		this.product = paramString;
	}

	public void setSv(String paramString)
	{
		this.sdkVersion = paramString;
	}

	public String getPgn()
	{
		return this.packageName;
	}

	public void setPgn(String paramString)
	{
		this.packageName = paramString;
	}

	/**
	 * setChannel and setChid both write chid, which toJson emits under "chid".
	 */
	public void setChannel(String paramString)
	{
		this.chid = paramString;
	}
	public String getOv() {
		return osVersion;
	}
	public void setOv(String ov) {
		this.osVersion = ov;
	}
	public String getChid() {
		return chid;
	}
	public void setChid(String chid) {
		this.chid = chid;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	/**
	 * Tsd maps to totalStorage and the "tsd" key; Asd, Tssd and Assd follow the same pattern for
	 * the other storage fields.
	 */
	public String getTsd() {
		return totalStorage;
	}
	public void setTsd(String tsd) {
		this.totalStorage = tsd;
	}
	public String getAsd() {
		return availableStorage;
	}
	public void setAsd(String asd) {
		this.availableStorage = asd;
	}
	public String getTssd() {
		return totalSystemStorage;
	}
	public void setTssd(String tssd) {
		this.totalSystemStorage = tssd;
	}
	public String getAssd() {
		return assd;
	}
	public void setAssd(String assd) {
		this.assd = assd;
	}
	public String getMemory() {
		return memory;
	}
	public void setMemory(String memory) {
		this.memory = memory;
	}
	public String getUnd() {
		return uniqueDeviceId;
	}
	public String getOn() {
		return osName;
	}
	public String getPro() {
		return product;
	}
	public String getSv() {
		return sdkVersion;
	}


	
}
