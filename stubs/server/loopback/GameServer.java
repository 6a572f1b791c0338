package loopback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.GZIPOutputStream;

import com.brilaren.client.DataParser;

/**
 * Stand-in for the game's TCP server that platform.network.GameSocket talks to over
 * com.brilaren.client, on loopback only. Client frames are {@code type | len | body}; its own
 * frames are {@code type | N | flag | data}, flag > 0 meaning gzip with that unpacked length.
 * Bodies use DataParser's codec. Each reply is computed from the request and from what the server
 * keeps: accounts, SMS/email codes (written to its log), verification tickets and orders. The web
 * stand-in (AccountServer) shares these.
 */
public class GameServer {
	public static final String HOST = "127.0.0.2";
	public static final int PORT = 80;

	/** One account as the server keeps it. */
	public static class Account {
		public String uid, username, password, mobile = "", email = "", device, third, nickname, idcard, realname;
		/** The app whose third login (2011) made or last checked the account. */
		public String appid;
		public boolean guest;
	}

	/** One pre-order (3000), later priced by 3001. */
	public static class Order {
		public String id, uid, roleid, title, status = "unpaid";
		public int serverid, productid, cents, paytype;
	}

	static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	static final Map<String, String> codes = new LinkedHashMap<String, String>();
	static final Map<String, String> tickets = new LinkedHashMap<String, String>();
	public static final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private static int lastUid = 100000, lastOrder;
	private static GameServer shared;

	/** The mode and config the 1100 reply carries (mode: release, review or debug; config: "" or JSON). */
	public volatile String mode = "release", config = "";
	/** Versions below this are refused (1100 answers something other than "success": -21 on the client). */
	public volatile int minVersion = 1;
	/** When false, 1100 gets no answer (the client's timeout path). */
	public volatile boolean answerInit = true;
	/** A phone or email whose code requests (4000/5000) are refused, as when no code can be sent to it. */
	public volatile String refuseCodeTo = "";
	/** Server entries "id|name|state|ip|port", oldest first, and the notices of the 2000 list. */
	public final List<String> servers = new CopyOnWriteArrayList<String>(Arrays.asList(
			"1|一区|1|127.0.0.1|8001", "2|二区|1|127.0.0.1|8002", "3|三区|2|127.0.0.1|8003"));
	public final Map<String, String> notices = new LinkedHashMap<String, String>();

	private final ServerSocket socket;
	private final List<Conn> conns = new CopyOnWriteArrayList<Conn>();

	/** The server at {@link #HOST}:{@link #PORT} (where stubs/hosts sends sdk.example), started once per run. */
	public static synchronized GameServer shared() {
		if (shared == null) {
			shared = start(HOST, PORT);
		}
		return shared;
	}

	public static GameServer start(String host, int port) {
		return new GameServer(host, port);
	}

	public GameServer(String host, int port) {
		notices.put("notice", "欢迎来到游戏");
		notices.put("platformnotice", "平台公告：请妥善保管账号");
		notices.put("othernotice", "活动公告：首充双倍");
		notices.put("areanotice", "新区今日开放");
		try {
			socket = new ServerSocket();
			socket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on " + host + ":" + port, e);
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!socket.isClosed()) {
					try {
						final Socket s = socket.accept();
						Thread c = new Thread(new Runnable() {
							public void run() {
								serve(s);
							}
						}, "GameServer-conn");
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		}, "GameServer");
		t.setDaemon(true);
		t.start();
	}

	public int port() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
			for (Conn c : conns) {
				c.sock.close();
			}
		} catch (IOException e) {
			// closing anyway
		}
	}

	/** Pushes the server config (type 2: code 200 and the config text) to every connected client. */
	public void push(String cfg) {
		for (Conn c : conns) {
			c.send(2, 200, cfg);
		}
	}

	private class Conn {
		final Socket sock;
		final OutputStream out;
		String appKey = "";

		Conn(Socket s) throws IOException {
			sock = s;
			out = s.getOutputStream();
		}

		void send(int type, Object... items) {
			try {
				DataParser dp = new DataParser();
				for (Object o : items) {
					if (o instanceof Integer) {
						dp.putNumber((Integer) o);
					} else {
						dp.putString(String.valueOf(o));
					}
				}
				byte[] body = dp.toArray();
				int flag = 0;
				if (body.length > 1024) {
					flag = body.length;
					ByteArrayOutputStream z = new ByteArrayOutputStream();
					GZIPOutputStream gz = new GZIPOutputStream(z);
					gz.write(body);
					gz.close();
					body = z.toByteArray();
				}
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				DataOutputStream d = new DataOutputStream(frame);
				d.writeInt(type);
				d.writeInt(body.length + 4);
				d.writeInt(flag);
				d.write(body);
				synchronized (this) {
					out.write(frame.toByteArray());
					out.flush();
				}
			} catch (IOException e) {
				log("send " + type + " failed: " + e);
			}
		}
	}

	private void serve(Socket s) {
		Conn c = null;
		try {
			c = new Conn(s);
			conns.add(c);
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				int type = in.readInt();
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				if (type == 0) {
					continue; // heartbeat
				}
				Object[] reply;
				synchronized (GameServer.class) {
					reply = answer(c, type, decode(body));
				}
				if (reply != null) {
					c.send(type, reply);
				}
			}
		} catch (IOException e) {
			// client gone
		} finally {
			conns.remove(c);
			try {
				s.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	/** Reads a DataParser body into its items (Integer, String, Boolean, Float) in order. */
	static List<Object> decode(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		in.readByte();
		int n = in.readUnsignedShort();
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < n; i++) {
			int t = in.readByte();
			if (t == DataParser.T_Number) {
				items.add(in.readInt());
			} else if (t == DataParser.T_String) {
				byte[] b = new byte[in.readUnsignedShort()];
				in.readFully(b);
				items.add(new String(b, StandardCharsets.UTF_8));
			} else if (t == DataParser.T_Boolean) {
				items.add(in.readBoolean());
			} else if (t == DataParser.T_Decimal) {
				items.add(in.readFloat());
			} else {
				throw new IOException("unknown item type " + t);
			}
		}
		return items;
	}

	private Object[] answer(Conn c, int type, List<Object> f) {
		log("<- " + type);
		switch (type) {
		case 3: {
			String gpid = s(f, 0);
			c.appKey = md5(gpid + System.nanoTime()).substring(0, 16);
			String uuid = UUID.nameUUIDFromBytes(gpid.getBytes(StandardCharsets.UTF_8)).toString();
			return new Object[]{c.appKey, uuid, c.sock.getInetAddress().getHostAddress(), c.sock.getPort(),
					(int) (System.currentTimeMillis() / 1000), "0"};
		}
		case 1100: {
			if (!answerInit) {
				return null;
			}
			int version = n(f, 3);
			String sign = String.format("appid=%d&agent=%d&channel=%d&version=%s&attach=%s&timestamp=%d%s",
					n(f, 0), n(f, 1), n(f, 2), version, s(f, 4), n(f, 5), c.appKey);
			if (!md5(sign).equalsIgnoreCase(s(f, 6))) {
				return new Object[]{403, "token error", "", ""};
			}
			if (version < minVersion) {
				return new Object[]{-21, "version " + version + " is below " + minVersion, "", ""};
			}
			return new Object[]{200, "success", mode, config};
		}
		case 2000:
		case 2001: {
			StringBuilder x = new StringBuilder("<r><ret>200</ret><msg>");
			List<String> list = servers;
			if (type == 2000) {
				for (Map.Entry<String, String> e : notices.entrySet()) {
					x.append(el(e.getKey(), e.getValue()));
				}
				int count = n(f, 8);
				if (count > 0 && count < list.size()) {
					list = list.subList(list.size() - count, list.size());
				}
				List<String> old = Arrays.asList(s(f, 7).split(","));
				for (String sv : servers) {
					if (old.contains(sv.split("\\|")[0])) {
						x.append(el("oldserver", sv));
					}
				}
			} else {
				int page = Math.max(1, n(f, 7)), size = Math.max(1, n(f, 8));
				int from = Math.min(list.size(), (page - 1) * size);
				list = list.subList(from, Math.min(list.size(), from + size));
				x.append(el("page", "" + page)).append(el("pagesize", "" + size));
			}
			for (String sv : list) {
				x.append(el("server", sv));
			}
			return new Object[]{200, x.append(el("total", "" + servers.size())).append("</msg></r>").toString()};
		}
		case 2010: {
			String dev = s(f, 3);
			if (!md5(dev).equalsIgnoreCase(s(f, 4))) {
				return loginError(3, "sign error");
			}
			Account a = null;
			for (Account g : accounts.values()) {
				if (g.guest && dev.equals(g.device)) {
					a = g;
				}
			}
			if (a == null) {
				a = create(null, null);
				a.guest = true;
				a.device = dev;
				a.username = "guest" + a.uid;
			}
			return loginOk(Arrays.asList(a), a);
		}
		case 2011: {
			String third = s(f, 7) + ":" + s(f, 3);
			if (s(f, 3).isEmpty() || s(f, 4).isEmpty()) {
				return loginError(3, "third token error");
			}
			Account a = null;
			for (Account t : accounts.values()) {
				if (third.equals(t.third)) {
					a = t;
				}
			}
			if (a == null) {
				a = create(null, null);
				a.third = third;
				a.username = s(f, 7) + a.uid;
			}
			a.appid = s(f, 0);
			String extra = s(f, 5);
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"(nickname|screen_name)\"\\s*:\\s*\"([^\"]*)\"").matcher(extra);
			if (m.find()) {
				a.nickname = m.group(2);
			}
			return loginOk(Arrays.asList(a), a);
		}
		case 2012: {
			String mobile = s(f, 3);
			if (!mobile.equals(tickets.remove(s(f, 5)))) {
				return loginError(6, "verify ticket error");
			}
			List<Account> list = new ArrayList<Account>();
			for (Account a : accounts.values()) {
				if (mobile.equals(a.mobile)) {
					list.add(a);
				}
			}
			if (list.isEmpty()) {
				Account a = create(null, null);
				a.mobile = mobile;
				list.add(a);
			}
			return loginOk(list, list.get(0));
		}
		case 2013: {
			String user = s(f, 3);
			if (!find(user).isEmpty()) {
				return loginError(3, "username existed");
			}
			Account a = create(user, s(f, 4));
			return loginOk(Arrays.asList(a), a);
		}
		case 2014:
		case 2015: {
			List<Account> list = find(s(f, 3));
			if (list.isEmpty()) {
				return loginError(type == 2014 ? 5 : 6, "The account does not exist");
			}
			for (Account a : list) {
				if (a.password.equals(s(f, 4))) {
					return loginOk(Arrays.asList(a), a);
				}
			}
			return loginError(type == 2014 ? 3 : 5, "pw error");
		}
		case 4000:
		case 5000: {
			String to = s(f, 5);
			boolean mail = type == 5000;
			if (mail ? !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") : !to.matches("1[3-9]\\d{9}")) {
				return refuse(400, mail ? -1 : 400, mail ? "invalid email" : "手机号码格式错误");
			}
			if (to.equals(refuseCodeTo)) {
				return refuse(400, 400, "验证码发送失败");
			}
			int purpose = n(f, 7);
			if ((purpose == 2021 || purpose == 2024) && find(to).isEmpty()) {
				return refuse(400, 2, mail ? "此邮箱未绑定账号" : "该手机没有绑定账号");
			}
			issueCode(to);
			return new Object[]{200, "{\"code\":200,\"msg\":" + q("验证码已发送至" + to) + "}"};
		}
		case 4001:
		case 5001: {
			String to = s(f, 5);
			if (!takeCode(to, s(f, 7))) {
				return new Object[]{401, "{\"code\":401,\"attach\":\"\",\"msg\":\"验证码错误\"}"};
			}
			String ticket = md5(to + System.nanoTime());
			tickets.put(ticket, to);
			return new Object[]{200, "{\"code\":200,\"attach\":" + q(ticket) + ",\"msg\":\"验证成功\"}"};
		}
		case 2020:
		case 2023: {
			String to = s(f, 3);
			List<Account> list = find(s(f, 4));
			if (!to.equals(tickets.remove(s(f, 5)))) {
				return refuse(504, 504, "verify ticket error");
			}
			if (list.isEmpty()) {
				return refuse(504, 504, "The account does not exist");
			}
			Account a = list.get(0);
			if (!(type == 2020 ? a.mobile : a.email).isEmpty()) {
				return refuse(504, 504, type == 2020 ? "mobile is already bindinged" : "email is already bindinged");
			}
			if (a.password == null) {
				a.password = md5(a.uid + System.nanoTime()).substring(0, 8);
			}
			if (type == 2020) {
				a.mobile = to;
			} else {
				a.email = to;
			}
			return new Object[]{200, "{\"account\":{\"username\":" + q(a.username) + ",\"password\":" + q(a.password) + "}}"};
		}
		case 2021:
		case 2024: {
			List<Account> list = find(s(f, 3));
			String to = s(f, 5);
			if (list.isEmpty() || !to.equals(tickets.remove(s(f, 6)))
					|| !to.equals(type == 2021 ? list.get(0).mobile : list.get(0).email) || s(f, 4).length() < 6) {
				return refuse(504, 504, "modify password failed");
			}
			list.get(0).password = s(f, 4);
			return new Object[]{200, "success"};
		}
		case 2022: {
			List<Account> list = find(s(f, 3));
			if (list.isEmpty() || !idCardOk(s(f, 5)) || s(f, 6).trim().isEmpty()) {
				return refuse(504, 504, "idcard error");
			}
			list.get(0).idcard = s(f, 5);
			list.get(0).realname = s(f, 6);
			return new Object[]{200, "success"};
		}
		case 3000: {
			if (n(f, 8) <= 0) {
				return refuse(400, 400, "money error");
			}
			return new Object[]{200, newOrder(s(f, 4), n(f, 5), s(f, 6), n(f, 7), n(f, 8), s(f, 10)).id};
		}
		case 3001: {
			Order o = orders.get(s(f, 4));
			if (o == null) {
				return refuse(404, 404, "order not found");
			}
			o.cents = n(f, 5);
			o.paytype = n(f, 7);
			String url = "http://" + WebServer.HOST + ":" + WebServer.PORT + "/pay/page?order=" + o.id
					+ "&amount=" + String.format("%d.%02d", o.cents / 100, o.cents % 100) + "&paytype=" + o.paytype;
			return new Object[]{200, o.paytype == 3 ? "{\"mweb_url\":" + q(url) + "}" : url};
		}
		default:
			log("no answer for type " + type);
			return null;
		}
	}

	private static Object[] loginOk(List<Account> list, Account who) {
		StringBuilder t = new StringBuilder();
		for (Account a : list) {
			t.append(t.length() > 0 ? "," : "").append("{\"status\":1,\"uid\":").append(q(a.uid))
					.append(",\"token\":").append(q(md5(a.uid + a.password + System.nanoTime())))
					.append(",\"aliasName\":").append(q(a.username))
					.append(a.third != null ? ",\"pwd\":" + q(a.password) : "")
					.append(",\"isBindMobile\":").append(!a.mobile.isEmpty()).append(",\"bindMobile\":").append(q(a.mobile))
					.append(",\"isBindEmail\":").append(!a.email.isEmpty()).append(",\"bindEmail\":").append(q(a.email))
					.append(",\"isRealNameVerity\":").append(a.idcard != null).append("}");
		}
		String nick = who.nickname != null ? who.nickname : who.username;
		return new Object[]{200, "{\"extra\":{\"nickname\":" + q(nick) + ",\"username\":" + q(who.username)
				+ ",\"password\":" + q(who.password) + "},\"tokens\":[" + t + "]}"};
	}

	/** Login errors as the login views read them: code, and msg holding ret and the error text. */
	private static Object[] loginError(int code, String info) {
		return new Object[]{code, "{\"code\":" + code + ",\"msg\":{\"ret\":" + code + ",\"info\":" + q(info) + "}}"};
	}

	private static Object[] refuse(int state, int code, String msg) {
		return new Object[]{state, "{\"code\":" + code + ",\"msg\":" + q(msg) + "}"};
	}

	// ---- what the server keeps; AccountServer uses the same ----

	static synchronized Account create(String username, String password) {
		Account a = new Account();
		a.uid = "" + (++lastUid);
		a.username = username != null ? username : "u" + a.uid;
		a.password = password != null ? password : md5(a.uid + System.nanoTime()).substring(0, 8);
		accounts.put(a.uid, a);
		log("account " + a.uid + " " + a.username);
		return a;
	}

	static synchronized Order newOrder(String uid, int serverid, String roleid, int productid, int cents, String title) {
		Order o = new Order();
		o.id = (System.currentTimeMillis() / 1000) + String.format("%04d", ++lastOrder);
		o.uid = uid;
		o.serverid = serverid;
		o.roleid = roleid;
		o.productid = productid;
		o.cents = cents;
		o.title = title;
		orders.put(o.id, o);
		log("order " + o.id + " for " + uid + ": " + cents + " cents");
		return o;
	}

	/** Accounts whose uid, username, bound mobile or email, or guest device is {@code key}. */
	public static synchronized List<Account> find(String key) {
		List<Account> list = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (key != null && !key.isEmpty() && (key.equals(a.uid) || key.equals(a.username) || key.equals(a.mobile)
					|| key.equals(a.email) || key.equals(a.device))) {
				list.add(a);
			}
		}
		return list;
	}

	/** Issues a 6-digit code to a phone number or email address and writes it to the log. */
	static synchronized String issueCode(String to) {
		String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
		codes.put(to, code);
		log("verification code for " + to + ": " + code);
		return code;
	}

	/** The last code issued to {@code to} and not used yet, as the log shows it. */
	public static synchronized String codeFor(String to) {
		return codes.get(to);
	}

	static synchronized boolean takeCode(String to, String code) {
		if (code == null || !code.equals(codes.get(to))) {
			return false;
		}
		codes.remove(to);
		return true;
	}

	/** An 18-digit resident ID number with a valid check digit. */
	static boolean idCardOk(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * w[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	static String md5(String text) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				b.append(String.format("%02x", x));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String q(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder b = new StringBuilder("\"");
		for (char ch : s.toCharArray()) {
			if (ch == '"' || ch == '\\') {
				b.append('\\').append(ch);
			} else if (ch < 0x20) {
				b.append(String.format("\\u%04x", (int) ch));
			} else {
				b.append(ch);
			}
		}
		return b.append('"').toString();
	}

	static String el(String tag, String text) {
		return "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + tag + ">";
	}

	static void log(String line) {
		System.out.println("[loopback] " + line);
	}

	private static String s(List<Object> f, int i) {
		return i < f.size() ? String.valueOf(f.get(i)) : "";
	}

	private static int n(List<Object> f, int i) {
		return i < f.size() && f.get(i) instanceof Integer ? (Integer) f.get(i) : 0;
	}
}
