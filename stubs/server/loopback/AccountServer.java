package loopback;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import loopback.GameServer.Account;
import loopback.GameServer.Order;

/**
 * Stand-in for the game's account, tracking and pay web servers (com.zenravio.sdk.caui.Http_CA,
 * DataTracking, NPCSdkManager's real-name, pay-token and report calls, HttpPostcy, the SMS,
 * register, reset and real-name URLs of the string resources) and for the payment provider's page,
 * all on {@link WebServer#shared()}. It answers from its inputs and from the accounts, codes and
 * orders that {@link GameServer} keeps. Tracking posts are kept in {@link #events};
 * {@link #failTracking} makes them fail. The pay page always answers unpaid.
 */
public class AccountServer {
	public static final String BASE = "http://" + WebServer.HOST + ":" + WebServer.PORT;
	/** The tracking signature key, the same placeholder the code signs with. */
	static final String TRACKING_KEY = "YOUR_TRACKING_MD5_KEY";

	/** One tracking or report post: its path, its fields and whether its signature held. */
	public static class Event {
		public final String path;
		public final Map<String, String> form;
		public final boolean signed;

		Event(String path, Map<String, String> form, boolean signed) {
			this.path = path;
			this.form = form;
			this.signed = signed;
		}
	}

	public static final List<Event> events = new CopyOnWriteArrayList<Event>();
	/** When set, tracking and report posts are refused (HTTP 503) and kept only in {@link #refused}. */
	public static volatile boolean failTracking;
	/** The refused posts (their signatures unchecked). */
	public static final List<Event> refused = new CopyOnWriteArrayList<Event>();
	static final Map<String, String> payTokens = new LinkedHashMap<String, String>();
	static final Set<String> verified = new HashSet<String>();
	private static boolean started;

	/** Registers the paths on the shared web server (once per run). */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		WebServer w = WebServer.shared();
		w.route("/ca/", locked(AccountServer::ca));
		w.route("/sms/", locked(AccountServer::sms));
		w.route("/mobile/", locked(AccountServer::mobile));
		w.route("/mail/", locked(AccountServer::mail));
		w.route("/realname", locked(AccountServer::realname));
		w.route("/indentify", locked(AccountServer::identify));
		w.route("/usercenter", locked(AccountServer::userCenter));
		w.route("/paytoken", locked(AccountServer::payToken));
		w.route("/api/v1/getorder", locked(AccountServer::getOrder));
		w.route("/pay/", locked(AccountServer::pay));
		w.route("/Static/Platform/V1/AliPay/", locked(AccountServer::payReturn));
		w.route("/log/", r -> track(r, true));
		w.route("/report/", r -> track(r, false));
		w.route("/download/", AccountServer::download);
	}

	private static WebServer.Route locked(final WebServer.Route route) {
		return r -> {
			synchronized (GameServer.class) {
				return route.handle(r);
			}
		};
	}

	/** Http_CA: URL_CA + login/login, login/mobilelogin, register/autoregister, register/register, register/thirty. */
	static String ca(WebServer.Request r) {
		Map<String, String> f = r.form;
		String method = r.path.substring("/ca/".length());
		Account a = null;
		switch (method) {
		case "login/login":
		case "login/mobilelogin": {
			boolean mobile = method.endsWith("mobilelogin");
			String key = f.get(mobile ? "mobile" : "username");
			List<Account> list = GameServer.find(key);
			if (mobile) {
				list.removeIf(x -> !x.mobile.equals(key));
			}
			if (list.isEmpty()) {
				return caXml(mobile ? "626" : "5", null, "The account does not exist");
			}
			for (Account x : list) {
				if (x.password.equals(f.get("password"))) {
					return caXml("200", x, "success");
				}
			}
			return caXml("3", null, "pw error");
		}
		case "register/autoregister":
			for (Account g : GameServer.accounts.values()) {
				if (g.guest && g.device != null && g.device.equals(f.get("deviceid"))) {
					a = g;
				}
			}
			if (a == null) {
				a = GameServer.create(null, null);
				a.guest = true;
				a.device = f.get("deviceid");
				a.username = "guest" + a.uid;
			}
			return caXml("200", a, "success");
		case "register/register":
			if (!GameServer.find(f.get("username")).isEmpty()) {
				return caXml("4", null, "username existed");
			}
			return caXml("200", GameServer.create(f.get("username"), f.get("password")), "success");
		case "register/thirty": {
			String third = "thirty:" + f.get("username");
			for (Account t : GameServer.accounts.values()) {
				if (third.equals(t.third)) {
					a = t;
				}
			}
			if (a == null) {
				a = GameServer.create(null, null);
				a.third = third;
			}
			return caXml("200", a, "success");
		}
		default:
			return null;
		}
	}

	private static String caXml(String ret, Account a, String msg) {
		StringBuilder x = new StringBuilder("<root>").append(GameServer.el("ret", ret));
		if (a != null) {
			x.append(GameServer.el("username", a.username)).append(GameServer.el("password", a.password))
					.append(GameServer.el("authtoken", GameServer.md5(a.uid + a.password + System.nanoTime())))
					.append(GameServer.el("data", a.uid));
		}
		return x.append(GameServer.el("msg", msg)).append("</root>").toString();
	}

	/** URL_getPhoneCode_register / _resetpwd + the game name: data = base64 of the form. */
	static String sms(WebServer.Request r) {
		Map<String, String> f = new LinkedHashMap<String, String>();
		String data = r.form.get("data");
		if (data != null) {
			WebServer.parseForm(new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8), f);
		}
		String mobile = f.get("mobile");
		String x;
		if (mobile == null || !mobile.matches("1[3-9]\\d{9}")) {
			x = GameServer.el("code", "1") + GameServer.el("msg", "手机号码格式错误");
		} else if (r.path.startsWith("/sms/resetpwd/") && GameServer.find(mobile).isEmpty()) {
			x = GameServer.el("code", "2") + GameServer.el("msg", "该手机没有绑定账号");
		} else {
			GameServer.issueCode(mobile);
			x = GameServer.el("code", "0") + GameServer.el("msg", "验证码已发送");
		}
		return "<root>" + x + "</root>";
	}

	/** URL_phone_register (account bound to the phone) and URL_phoneResetPwd, each + the game name. */
	static String mobile(WebServer.Request r) {
		Map<String, String> f = r.form;
		String mobile = "" + f.get("mobile");
		if (r.path.startsWith("/mobile/register/")) {
			if (!GameServer.takeCode(mobile, f.get("code"))) {
				return "{\"ret\":5,\"msg\":\"验证码错误\"}";
			}
			Account a = GameServer.create(null, null);
			a.mobile = mobile;
			return "{\"ret\":200,\"msg\":{\"username\":" + GameServer.q(a.username) + ",\"password\":" + GameServer.q(a.password)
					+ ",\"authtoken\":" + GameServer.q(GameServer.md5(a.uid + System.nanoTime())) + ",\"data\":" + GameServer.q(a.uid) + "}}";
		}
		return resetPassword(mobile, f, true);
	}

	/** URL_getEmailCode and URL_emailResetPwd. */
	static String mail(WebServer.Request r) {
		String mail = "" + r.form.get("mail");
		if (r.path.startsWith("/mail/resetpwd")) {
			return resetPassword(mail, r.form, false);
		}
		if (!mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return "{\"ret\":1,\"msg\":\"invalid email\"}";
		}
		if (bound(mail, false).isEmpty()) {
			return "{\"ret\":2,\"msg\":\"email not bound\"}";
		}
		GameServer.issueCode(mail);
		return "{\"ret\":200,\"msg\":\"sent\"}";
	}

	private static String resetPassword(String to, Map<String, String> f, boolean phone) {
		List<Account> list = bound(to, phone);
		String pwd = "" + f.get("pwd");
		if (list.isEmpty()) {
			return "{\"ret\":2,\"msg\":\"not bound\"}";
		}
		if (!pwd.matches("[a-zA-Z0-9_\\-]{6,32}")) {
			return "{\"ret\":0,\"msg\":\"bad password\"}";
		}
		if (!GameServer.takeCode(to, f.get("coder"))) {
			return "{\"ret\":5,\"msg\":\"code error\"}";
		}
		for (Account a : list) {
			a.password = pwd;
		}
		return "{\"ret\":200,\"msg\":\"success\"}";
	}

	private static List<Account> bound(String to, boolean phone) {
		List<Account> list = GameServer.find(to);
		list.removeIf(a -> !to.equals(phone ? a.mobile : a.email));
		return list;
	}

	/**
	 * URL_Realname: GET token = base64 of the form, a random character before every 5 characters
	 * (the request's encoding). With code and name it verifies; otherwise it answers the state.
	 */
	static String realname(WebServer.Request r) {
		String token = ("" + r.form.get("token")).replace(' ', '+');
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < token.length(); i++) {
			if (i % 6 != 0) {
				b.append(token.charAt(i));
			}
		}
		Map<String, String> f = new LinkedHashMap<String, String>();
		WebServer.parseForm(new String(Base64.getMimeDecoder().decode(b.toString()), StandardCharsets.UTF_8), f);
		String uid = f.get("uid"), ret;
		if (f.containsKey("code")) {
			String name = new String(Base64.getMimeDecoder().decode("" + f.get("name")), StandardCharsets.UTF_8);
			ret = verify(uid, f.get("code"), name) ? "200" : "400";
		} else {
			ret = isVerified(uid) ? "200" : "500";
		}
		return "<root>" + GameServer.el("ret", ret) + GameServer.el("msg", uid) + "</root>";
	}

	/** URL_web_realName: the real-name page (a form; its post verifies). */
	static String identify(WebServer.Request r) {
		String text;
		if ("POST".equals(r.method)) {
			text = verify(r.form.get("uid"), r.form.get("idcard"), r.form.get("name")) ? "实名认证成功" : "身份证号码或姓名错误";
		} else {
			text = "<form method='post'>账号 <input name='uid' value='" + esc(r.form.get("uid")) + "'><br>姓名 <input name='name'><br>"
					+ "身份证 <input name='idcard'><br><input type='submit' value='提交'></form>";
		}
		return html(r, "实名认证", text);
	}

	private static boolean verify(String uid, String idcard, String name) {
		if (uid == null || uid.isEmpty() || !GameServer.idCardOk(idcard) || name == null || name.trim().isEmpty()) {
			return false;
		}
		verified.add(uid);
		for (Account a : GameServer.find(uid)) {
			a.idcard = idcard;
			a.realname = name;
		}
		return true;
	}

	private static boolean isVerified(String uid) {
		if (verified.contains(uid)) {
			return true;
		}
		for (Account a : GameServer.find(uid)) {
			if (a.idcard != null) {
				return true;
			}
		}
		return false;
	}

	/** URL_userCenter: the account's page. */
	static String userCenter(WebServer.Request r) {
		List<Account> list = GameServer.find(r.form.get("accountNumber"));
		if (list.isEmpty()) {
			r.status = 404;
			return html(r, "用户中心", "账号不存在");
		}
		Account a = list.get(0);
		return html(r, "用户中心", "账号：" + esc(a.username) + "<br>手机：" + esc(a.mobile) + "<br>邮箱：" + esc(a.email)
				+ "<br>实名：" + (a.idcard != null ? "已认证" : "未认证"));
	}

	/** URL_PayToken: a pay token for the account and role. */
	static String payToken(WebServer.Request r) {
		String user = r.form.get("username");
		if (user == null || user.isEmpty()) {
			return "<root>" + GameServer.el("ret", "400") + GameServer.el("msg", "no username") + "</root>";
		}
		String token = GameServer.md5(user + r.form.get("roleid") + r.form.get("serverid") + System.nanoTime());
		payTokens.put(token, user);
		return "<root>" + GameServer.el("ret", "200") + GameServer.el("msg", token) + "</root>";
	}

	/** HttpPostcy's order address: an order for a pay token this server issued; answers its id. */
	static String getOrder(WebServer.Request r) {
		Map<String, String> f = r.form;
		String user = payTokens.get(f.get("paytoken"));
		if (user == null) {
			r.status = 403;
			return "invalid paytoken";
		}
		int cents;
		try {
			cents = Math.round(Float.parseFloat(f.get("money")) * 100);
		} catch (Exception e) {
			cents = 0;
		}
		int serverid = f.getOrDefault("serverid", "").matches("\\d+") ? Integer.parseInt(f.get("serverid")) : 0;
		return GameServer.newOrder(user, serverid, f.get("roleid"), 0, cents, f.get("title")).id;
	}

	/**
	 * The payment provider: /pay/page shows the order unpaid, offers the wallet app's link and
	 * then sends the browser to the return URL; /pay/wxh5?url= forwards to the H5 pay URL.
	 */
	static String pay(WebServer.Request r) {
		if (r.path.startsWith("/pay/wxh5")) {
			String url = r.form.get("url");
			if (url == null) {
				r.status = 400;
				return "no url";
			}
			r.exchange.getResponseHeaders().set("Location", url);
			r.status = 302;
			return "";
		}
		Order o = GameServer.orders.get(r.form.get("order"));
		if (o == null) {
			r.status = 404;
			return html(r, "收银台", "订单不存在");
		}
		String back = BASE + "/Static/Platform/V1/AliPay/RW.php?order=" + o.id + "&status=" + o.status;
		String app = o.paytype == 3 ? "weixin://wap/pay?prepayid=" + o.id : "alipays://platformapi/startapp?orderId=" + o.id;
		return html(r, "收银台", "<meta http-equiv='refresh' content='3;url=" + back + "'>订单号：" + o.id + "<br>金额：¥"
				+ String.format("%d.%02d", o.cents / 100, o.cents % 100) + "<br>状态：未支付<br><a href='" + app + "'>打开支付</a>");
	}

	/** The return URL the pay page sends the browser to: the order's state. */
	static String payReturn(WebServer.Request r) {
		Order o = GameServer.orders.get(r.form.get("order"));
		return html(r, "支付结果", o == null ? "订单不存在" : "订单 " + o.id + "：" + ("paid".equals(o.status) ? "已支付" : "未支付"));
	}

	/**
	 * URL_log_common + active / action/&lt;name&gt; (sign over the sorted k=v pairs) and the
	 * report URLs (token over the values in key order); the signing key is appended to both.
	 */
	static String track(WebServer.Request r, boolean common) {
		String path = r.path;
		if (failTracking) {
			refused.add(new Event(path, new LinkedHashMap<String, String>(r.form), false));
			r.status = 503;
			return "{\"ret\":\"503\"}";
		}
		TreeMap<String, String> sorted = new TreeMap<String, String>(r.form);
		String given = sorted.remove(common ? "sign" : "token");
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			if (common) {
				b.append(b.length() > 0 ? "&" : "").append(e.getKey()).append('=');
			}
			b.append(e.getValue());
		}
		boolean signed = given != null && given.equalsIgnoreCase(GameServer.md5(b + TRACKING_KEY));
		events.add(new Event(path, new LinkedHashMap<String, String>(r.form), signed));
		GameServer.log("tracking " + path + (signed ? " signed" : " with a bad signature"));
		return "{\"ret\":\"" + (!signed ? "401" : common ? "200" : "0") + "\"}";
	}

	/** /download/&lt;name&gt;.apk: a package file for HuosdkService's download. */
	static String download(WebServer.Request r) throws java.io.IOException {
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (!name.endsWith(".apk")) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"" + name.replace(".apk", "") + "\"/>").getBytes(StandardCharsets.UTF_8));
		}
		r.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		r.raw = out.toByteArray();
		return "";
	}

	private static String html(WebServer.Request r, String title, String body) {
		r.exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;");
	}
}
