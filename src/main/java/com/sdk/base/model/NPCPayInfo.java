/*
 * Payment request built from a positional argument array whose layout depends on the running game,
 * as given by Platform.GAME_TYPE. The constructor and setArgs both store the array and run
 * parseArgs, which casts each slot to String and copies it into named fields. It also derives the
 * amount in hundredths, the item name, the description and the extension strings. For a game type
 * matching no branch the array is stored but nothing is derived, and a later setter call overrides
 * what parsing produced.
 */
package com.sdk.base.model;

import android.util.Log;

import platform.Platform;

public class NPCPayInfo extends CallbackInfo {
	private static final String TAG = "SdkInvoker";
	private String url;
	/**
	 * Amount in hundredths of the price unit, derived from a decimal string by parseArgs.
	 */
	private int total;//金额
	private String itemName;//商品名
	private int count;//钻石数量
	private String payToken;
	private String order;//订单号
	private String accName;//帐号
	private String serverid;//服务器ID
	private String productid;//商品编号
	private String servername;//服务器名
	private String model;
	private String appkey;
	private String rolePK;//角色ID（PK）
	private String roleName;//角色名称
	private String price;//购买价格
	private String basePrice;//购买单价
	private String num;//购买数量
	public String version;
	public String title;
	public String agent;
	public String channel;
	public String os;
	public String money;
	public String appid;
	public String preOrder;
	private Object[] args;
	public String extra;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Replacing the array reparses it, overwriting the fields that the current game type's branch
	 * sets.
	 */
	public void setArgs(Object[] args) {
		this.args = args;
		parseArgs();
	}

	public String getPayToken() {
		return payToken;
	}

	public void setPayToken(String payToken) {
		this.payToken = payToken;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getRolePK() {
		return rolePK;
	}

	public void setRolePK(String rolePK) {
		this.rolePK = rolePK;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getServerid() {
		return serverid;
	}

	public void setServerid(String serverid) {
		this.serverid = serverid;
	}

	public String getServername() {
		return servername;
	}

	public void setServername(String servername) {
		this.servername = servername;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(String basePrice) {
		this.basePrice = basePrice;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getAccName() {
		return accName;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String toString() {
		return "mTotal=" + this.total + ", mItemName='" + this.itemName + '\'' + ", mCount=" + this.count + ", " + super
				.toString();
	}

	public NPCPayInfo(NPCRoleInfo roleInfo, Object[] args) {
		setRoleInfo(roleInfo);
		this.args = args;
		parseArgs();
	}

	public Object[] getArgs() {
		return args;
	}
 
	public static String getTAG() {
		return TAG;
	} 


	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getPreOrder() {
		return preOrder;
	}

	public void setPreOrder(String preOrder) {
		this.preOrder = preOrder;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	/** 按游戏类型解析支付参数 */
	private void parseArgs()
	{
		// This layout needs at least 13 String slots. Fewer slots throw
		// ArrayIndexOutOfBoundsException, and a non-String slot throws ClassCastException.
		if ((Platform.GAME_TYPE == Platform.GAME_80S) || (Platform.GAME_TYPE == Platform.GAME_gril))
		{
			setPayToken((String)this.args[0]);
			setOrder((String)this.args[1]);
			setProductid((String)this.args[2]);
			setPrice((String)this.args[3]);
			setRolePK((String)this.args[4]);setRoleName((String)this.args[5]);
			setServerid((String)this.args[6]);
			setServername((String)this.args[7]);
			setModel((String)this.args[8]);
			setBasePrice((String)this.args[9]);
			setNum((String)this.args[10]);
			setAccName((String)this.args[11]);
			setAppkey((String)this.args[12]);

			// The int cast truncates toward zero. Example: price "6" gives total 600, count 60 and
			// description "购买60钻石", while "12.5" gives 1250 and 125.
			int total = (int)(Float.parseFloat((String)this.args[3]) * 100.0F);
			// ext1 joins payToken, product id, role PK and server id with underscores; ext2
			// appends the account name from slot 11.
			String ext1 = this.args[0] + "_" + this.args[2] + "_" + this.args[4] + "_" + this.args[6];
			String ext2 = this.args[0] + "_" + this.args[2] + "_" + this.args[4]
					+ "_" + this.args[6] + "_" + this.args[11];
			setTotal(total);
			setItemName("钻石");
			setCount(total / 10);
			setDesc("购买" + total / 10 + "钻石");
			setExt(ext1);
			setExt2(ext2);
			Log.i(TAG, "ext2:" + ext2);
		}
		else if (Platform.GAME_TYPE == Platform.GAME_longwen)
		{
			// This layout reads slots 2, 4, 5 and 6, so it needs at least 7. The price in slot 6
			// becomes total as above, e.g. "30" gives 3000.
			int total = (int)(Float.parseFloat((String)this.args[6]) * 100.0F);
			// Example: slots 2, 4 and 5 holding "a", "s1" and "u9" give "a_-10_s1_u9"; the "-10"
			// segment is fixed text.
			String ext = this.args[2] + "_-10_" + this.args[4] + "_" + this.args[5];
			setTotal(total);
			setAccName((String)this.args[5]);
			setServerid((String)this.args[4]);
			setExt(ext);
		}
		else if (Platform.GAME_TYPE == Platform.GAME_chenyuan)
		{
			setAppid((String)this.args[0]);
			setVersion((String)this.args[1]);
			setModel((String)this.args[2]);
			setServerid((String)this.args[3]);
			setRolePK((String)this.args[4]);
			setRoleName((String)this.args[5]);
			setTitle((String)this.args[6]);
			setProductid((String)this.args[7]);
			setAgent((String)this.args[8]);
			setChannel((String)this.args[9]);
			setOs((String)this.args[10]);
			setMoney((String)this.args[11]);
			// Must follow setMoney, because the amount is parsed from that field. Example: money
			// "1.5" gives total 150.
			this.total = ((int)(Float.parseFloat(this.money) * 100.0F));
			setBasePrice((String)this.args[12]);
			setNum((String)this.args[13]);
			setAppkey((String)this.args[14]);
			setPreOrder((String)this.args[15]);
			setExtra((String)this.args[16]);
			setOrder((String)this.args[17]);
			setExt(this.preOrder);
			setItemName(this.title);
			setDesc("购买游戏道具");
		}
	}
}
