/*
 * Collects global SDK parameters as name-to-(type, value) pairs and turns them into a flat string
 * array. Values arrive through addGlobalVar, either directly, through the typed setters, or from a
 * flat array via addArgsFromArray. toArray produces the reverse form: a leading "InitializeConfig"
 * marker followed by name, type, value triples, which addArgsFromArray accepts again. All setters
 * share the one map, so a later write to the same name replaces the earlier one.
 */
package com.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import platform.Platform;

public class PackInitializeConfig {
	/**
	 * Key is the parameter name; the value is always a two-element array holding the type and then
	 * the value as a string.
	 */
	Map<String, String[]> _args = new HashMap<String, String[]>();

	/**
	 * 添加全局参数 可先创建该对象，再次任意添加
	 * 
	 * @param k
	 *            参数名
	 * @param type
	 *            类型
	 * @param v
	 *            值 String形式
	 */
	public void addGlobalVar(String k, String type, String v) {
		// Put replaces any earlier entry with the same name, so the last write for a name wins.
		_args.put(k, new String[] { type, v });
	}

	/**
	 * 从数组中按 名称、类型、值 三个一组添加参数，跳过"InitializeConfig"标记；
	 * 数量不是3的倍数时抛出IllegalArgumentException
	 */
	public PackInitializeConfig addArgsFromArray(String[] args) {
		if (args == null || args.length == 0) {
			return this;
		}
		List<String> list_args = new ArrayList<String>();
		// Elements must be non-null, since each one is compared with equals. The marker is dropped
		// wherever it appears, and the match is made before trimming, so a padded marker is kept
		// as data.
		for (String arg : args) {
			if (!arg.equals("InitializeConfig")) {
				list_args.add(arg.trim());
			}
		}
		// Example: {"InitializeConfig", "Agent", "Number", "12"} leaves three items and stores
		// Agent as [Number, 12], while four leftover items would throw.
		if (list_args.size() % 3 != 0) {
			throw new IllegalArgumentException(
					"the length of array should be 3x but the act length is :: "
							+ args.length);
		} else {
			for (int i = 0; i < list_args.size(); i = i + 3) {
				addGlobalVar(list_args.get(i), list_args.get(i + 1),
						list_args.get(i + 2));
			}
		}
		return this;
	}

	public PackInitializeConfig setAgent(String v){
		addGlobalVar("Agent", "Number",v);
		return this;
	}
	public PackInitializeConfig setChannel(String v){
		addGlobalVar("Channel", "Number",v);
		return this;
	}

	public PackInitializeConfig setExtractPlugin(){
		addGlobalVar("HasPluginInSdk", "Boolean", "true");
		return this;
	}
	/** 是否使用官方SDK界面 */
	public void useOfficialSDK(boolean b) {
		// The key written depends on Platform.GAME_TYPE; for a game type matching neither check
		// the call adds nothing.
		if(Platform.GAME_TYPE==Platform.GAME_80S||Platform.GAME_TYPE==Platform.GAME_gril){
			addGlobalVar("NPC_SDK", "Boolean", b + "");
		}
		if (Platform.GAME_TYPE == Platform.GAME_longwen) {
			// 使用官方SDK时不启用自定义界面
			addGlobalVar("AppCustomUI", "Boolean", (b ? false : true) + "");
		}
	}
	

	/**
	 * 是否显示其他LOGO信息
	 */
	public void AppWillShowLogo(boolean b) {
		addGlobalVar("AppWillShowLogo", "Boolean", b + "");
	}

	public void AppWillCheckExit(boolean b) {
		addGlobalVar("AppWillCheckExit", "Boolean", b + "");
	}

	public void AppNeedPayOrder(boolean b) {
		addGlobalVar("AppNeedPayOrder", "Boolean", b + "");
	}

	public void EnablePayMessage(boolean b) {
		addGlobalVar("EnablePayMessage", "Boolean", b + "");
	}

	public void HadLoginCacel(boolean b) {
		addGlobalVar("HadLoginCacel", "Boolean", b + "");
	}

	public void EnableOfficalPay(boolean b) {
		addGlobalVar("EnableOfficalPay", "Boolean", b + "");
	}
	
	public void AppNeedVerify(boolean b) {
		addGlobalVar("AppNeedVerify", "Boolean", b + "");
	}

	public String[] toArray() {
		List<String> args_list = new ArrayList<String>();
		args_list.add("InitializeConfig");
		// Triples come out in HashMap iteration order, not insertion order, so consumers must read
		// them by name rather than by position.
		Iterator<Map.Entry<String, String[]>> iter_ = _args.entrySet().iterator();
		while (iter_.hasNext()) {
			Map.Entry<String, String[]> entry_ = iter_.next();
			args_list.add(entry_.getKey());
			args_list.add(entry_.getValue()[0]);
			args_list.add(entry_.getValue()[1]);
		}
		return args_list.toArray(new String[0]);
	}
}
