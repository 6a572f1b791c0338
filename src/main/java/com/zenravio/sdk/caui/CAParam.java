/*
 * Holds the parameters sent with SDK requests and flattens them into an alternating key/value
 * array. agent and channel mirror static fields on CAConstants: the setters write both places, and
 * the getters reload the instance field from CAConstants. sdktoken is derived lazily from
 * th3_userid and md5key when it has not been set. initParams applies caller-supplied key/value
 * pairs and an optional trailing loginConfig.
 */
package com.zenravio.sdk.caui;

import com.zenravio.sdk.moudles.CAConstants;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.MD5Util;

import java.util.Arrays;

public class CAParam {

	private String appid = "1";
	private String serverid;//服务器id
	private String accountname;//登录用户昵称
	private String roleid;   //角色id
	private String rolename; //角色名称
	private String agent; //父渠道id
	private String channel; //子渠道id
	private String type = "xml";
	private String os="1"; //1:android
	private String deviceid;//设备id
	private String th3_userid;//第三方用户唯一识别码
	private String sdktoken;//签名
	private String model="debug";
	private String md5key ="YOUR_MD5_KEY";

	private String paytoken;//充值签名
	private String loginConfig ="0";

	/**
	 * 参数数组，{key,value,key,value,...}
     */
	public String[] getParamArr() {
		// Every field is read directly except sdktoken, which goes through getSdktoken so it is
		// derived if missing; model, paytoken and md5key are not included.
		return new String[]{
				"appid",appid,
				"serverid", serverid,
				"accountname", accountname,
				"roleid", roleid,
				"rolename", rolename,
				"agent", agent,
				"channel", channel,
				"type", type,
				"os", os,
				"deviceid", deviceid,
				"th3_userid", th3_userid,
				"sdktoken", getSdktoken(),
				"loginConfig", loginConfig
		};
	}
	
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getServerid() {
		return serverid;
	}
	public void setServerid(String serverid) {
		this.serverid = serverid;
	}
	public String getRoleid() {
		return roleid;
	}
	public void setRoleid(String roleid) {
		this.roleid = roleid;
	}
	public String getAgent() {
		// Reading refreshes the field from the shared CAConstants value, so every instance sees
		// the last agent set anywhere.
		agent=CAConstants.Agent;
		return agent;
	}
	public void setAgent(String agent) {
		CAConstants.Agent=agent;
		this.agent = agent;
	}
	public String getChannel() {
		channel=CAConstants.Channel;
		return channel;
	}
	public void setChannel(String channel) {
		CAConstants.Channel=channel;
		this.channel = channel;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	public String getDeviceid() {
		return deviceid;
	}
	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}
	public String getTh3_userid() {
		return th3_userid;
	}
	public void setTh3_userid(String th3_userid) {
		this.th3_userid = th3_userid;
	}
	public String getSdktoken() {
		// The token is derived only while it is null or empty; once set it is cached, and a later
		// change to th3_userid has no effect unless setSdktoken clears it.
		if(sdktoken==null || "".equalsIgnoreCase(sdktoken) ){
			if (th3_userid!=null){
				// For th3_userid "42" the hashed text is "uid=42&key=" followed by md5key; with
				// th3_userid null the token stays unset.
				sdktoken= MD5Util.MD5("uid="+th3_userid+"&key="+md5key);
			}
		}
		return sdktoken;
	}
	public void setSdktoken(String sdktoken) {
		this.sdktoken = sdktoken;
	}
	public String getAccountname() {
		return accountname;
	}
	public void setAccountname(String accountname) {
		this.accountname = accountname;
	}
	public String getRolename() {
		return rolename;
	}
	public void setRolename(String rolename) {
		this.rolename = rolename;
	}
	public String getPaytoken() {
		return paytoken;
	}

	public String getLoginConfig() {
		return loginConfig;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setPaytoken(String paytoken) {
		this.paytoken = paytoken;
	}

	public void initParams(Object[] params){
		LogUtil.info("SdkInvoker","initParams:"+Arrays.toString(params));

		// 参数个数为奇数时，最后一个为loginConfig
		if(params.length%2!=0){
			// An odd-length array carries loginConfig last, so ["appid","7","os","1","1"] sets
			// loginConfig to "1" and leaves the pairs appid and os.
			loginConfig=(String)params[params.length-1];
		}

		// The copy drops that trailing element, leaving an even count so i+1 stays in bounds.
		Object[] kvparams=Arrays.copyOf(params,params.length%2==0 ? params.length:params.length-1);

		for(int i=0;i<kvparams.length;i+=2){
			// Each key and value must be a String, or the cast throws; a null key throws in the
			// switch. Unknown keys are ignored, and a repeated key keeps its last value.
			switch ((String)kvparams[i]){
				case "appid": setAppid((String) kvparams[i+1]);
					break;
				case "agent": setAgent((String) kvparams[i+1]);
					break;
				case "channel": setChannel((String) kvparams[i+1]);
					break;
				case "os": setOs((String) kvparams[i+1]);
					break;
				case "model": setModel((String) kvparams[i+1]);
					break;
				default:
					break;
			}
		}

	}
}
