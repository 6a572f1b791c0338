package com.sdk.base.model;

import com.zenravio.sdk.manage.NPCSdkManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录用户：参数按 名称、值 成对保存，uid 与 token 也在其中
 */
public class NPCUser {
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public NPCUser() {
	}

	public NPCUser(String uid, String token) {
		setUid(uid);
		setToken(token);
	}

	public String getUid() {
		return params.get("uid");
	}

	public void setUid(String uid) {
		params.put("uid", uid);
	}

	public String getToken() {
		return params.get("token");
	}

	public void setToken(String token) {
		params.put("token", token);
	}

	/** 登录附加信息，没有时为空串 */
	public String getExtra() {
		return params.containsKey("extra") ? params.get("extra") : "";
	}

	/** 登录类型，没有时为空串 */
	public String getType() {
		return params.containsKey("type") ? params.get("type") : "";
	}

	/**
	 * 按 名称、值 成对加入参数，同名覆盖；奇数个时忽略最后一个
	 */
	public void setAllParams(Object[] args) {
		for (int i = 0; i + 1 < args.length; i += 2) {
			params.put((String) args[i], (String) args[i + 1]);
		}
	}

	/** 全部参数，名称、值 交替排列 */
	public Object[] getAllParams() {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(entry.getKey());
			list.add(entry.getValue());
		}
		return list.toArray();
	}

	/** JSON 对象转为 名称、值 交替的数组 */
	public static String[] jsonToArr(JSONObject jsonObject) {
		return NPCSdkManager.getInstance().jsonToArr(jsonObject);
	}
}
