package com.sdk.base.model;

/**
 * 支付、充值请求的公共部分：角色、透传参数与描述
 */
public class CallbackInfo {
	private NPCRoleInfo roleInfo;
	private String ext;
	private String ext2;
	private String desc;

	public CallbackInfo() {
	}

	public CallbackInfo(NPCRoleInfo roleInfo, String ext, String desc) {
		setRoleInfo(roleInfo);
		setExt(ext);
		setDesc(desc);
	}

	public void setRoleInfo(NPCRoleInfo roleInfo) {
		this.roleInfo = roleInfo;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String toString() {
		return "mExt='" + this.ext + '\'' + ", mExt2='" + this.ext2 + '\'' + ", mDesc='" + this.desc + '\'';
	}
}
