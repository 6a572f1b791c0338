package loopback;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the overseas SDK's web server (the com.brarorio.ast.hwsdk handlers): accounts (quick, new,
 * token and third-party login), their google/facebook bindings, orders and the Google Play purchase check,
 * and the event/error logs, all kept in memory. http on 127.0.0.3:80 and https on 127.0.0.3:443 with the
 * keystore named by javax.net.ssl.trustStore; stubs/hosts points the handlers' host names here.
 * Signed requests must carry ticket = md5(values in key order, then the shared key), else code 11001.
 */
public class AstServer implements WebServer.Route {
	public static final String HOST = "127.0.0.3";

	private static AstServer shared;

	private final String key;
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String> guests = new LinkedHashMap<String, String>();
	private final Map<String, String> orders = new LinkedHashMap<String, String>();
	/** Accepted purchases: order id to purchase data. */
	public final Map<String, String> paid = new LinkedHashMap<String, String>();
	/** Every request: path and its form fields. */
	public final List<String[]> requests = new CopyOnWriteArrayList<String[]>();
	/** Log lines received (error logs with their stack after a newline). */
	public final List<String> logs = new CopyOnWriteArrayList<String>();
	private int nextId = 100001;

	static class Account {
		String userId, token, username, password;
		/** type to {dsfUid, nickname} */
		final Map<String, String[]> dsf = new LinkedHashMap<String, String[]>();
	}

	private AstServer(String key) {
		this.key = key;
	}

	/** The server for the whole run, started on first use with the key requests are signed with. */
	public static synchronized AstServer shared(String key) throws Exception {
		if (shared == null) {
			AstServer server = new AstServer(key);
			new WebServer(HOST, 80).route("/", server);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(HOST, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			new WebServer(https).route("/", server);
			shared = server;
		}
		return shared;
	}

	@Override
	public synchronized String handle(WebServer.Request request) throws Exception {
		Map<String, String> f = request.form;
		String path = request.path.substring(request.path.lastIndexOf('/') + 1);
		requests.add(new String[] {path, f.toString()});
		if (path.equals("log.action") || path.equals("error.action")) {
			logs.add(f.containsKey("errorStack") ? f.get("log") + "\n" + f.get("errorStack") : f.get("log"));
			return code(1);
		}
		if (!signed(f)) {
			return code(11001);
		}
		Account a = accounts.get(f.get("userId"));
		switch (path) {
			case "firstActive.action":
				return code(1);
			case "quickLogin.action":
				String guest = guests.get(f.get("device"));
				if (guest == null) {
					guest = newAccount().userId;
					guests.put(f.get("device"), guest);
				}
				return user(accounts.get(guest));
			case "newPlayerLogin.action":
				return user(newAccount());
			case "tokenLogin.action":
				if (a == null) {
					return code(12002);
				}
				return a.token.equals(f.get("accessToken")) ? user(a) : code(11002);
			case "dsfLogin.action":
				Account owner = owner(f.get("type"), f.get("dsfUid"));
				if (owner == null) {
					owner = newAccount();
					owner.dsf.put(f.get("type"), new String[] {f.get("dsfUid"), f.get("nickname")});
				}
				return user(owner);
			case "dsfBind.action":
				if (a == null) {
					return code(12002);
				}
				if (owner(f.get("type"), f.get("dsfUid")) != null) {
					return code(13004);
				}
				if (a.dsf.containsKey(f.get("type"))) {
					return code(13001);
				}
				a.dsf.put(f.get("type"), new String[] {f.get("dsfUid"), f.get("nickname")});
				return user(a);
			case "dsfUnBind.action":
				if (a == null) {
					return code(12002);
				}
				String[] bound = a.dsf.get(f.get("type"));
				if (bound == null || !bound[0].equals(f.get("dsfUid"))) {
					return code(13002);
				}
				a.dsf.remove(f.get("type"));
				return user(a);
			case "createOrder.action":
				if (a == null) {
					return code(12002);
				}
				String orderId = "AST" + (nextId++);
				orders.put(orderId, f.get("item"));
				JSONObject order = new JSONObject().put("orderId", orderId).put("sign", md5(orderId + f.get("money") + key));
				return new JSONObject().put("state", 1).put("code", 1).put("data", order).toString();
			case "googlePay.action":
				JSONObject purchase = new JSONObject(f.get("purchaseData"));
				String payload = purchase.optString("developerPayload");
				if (!purchase.optString("productId").equals(orders.get(payload))) {
					return code(11004);
				}
				paid.put(payload, f.get("purchaseData"));
				return code(1);
			case "commonRegist.action":
				for (Account each : accounts.values()) {
					if (f.get("username").equals(each.username)) {
						return new JSONObject().put("state", 0).put("code", 13001)
								.put("data", new JSONObject().put("message", "用户名已存在")).toString();
					}
				}
				Account reg = newAccount();
				reg.username = f.get("username");
				reg.password = f.get("password");
				return user(reg);
			case "userNameExist.action":
				for (Account each : accounts.values()) {
					if (f.get("username").equals(each.username)) {
						return code(1);
					}
				}
				return code(12002);
			default:
				return null;
		}
	}

	private boolean signed(Map<String, String> form) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(form).entrySet()) {
			if (!e.getKey().equals("ticket")) {
				sb.append(e.getValue());
			}
		}
		return md5(sb.append(key).toString()).equals(form.get("ticket"));
	}

	private Account newAccount() {
		Account a = new Account();
		a.userId = String.valueOf(nextId++);
		a.token = UUID.randomUUID().toString();
		accounts.put(a.userId, a);
		return a;
	}

	private Account owner(String type, String dsfUid) {
		for (Account each : accounts.values()) {
			String[] bound = each.dsf.get(type);
			if (bound != null && bound[0].equals(dsfUid)) {
				return each;
			}
		}
		return null;
	}

	private String user(Account a) throws Exception {
		long ts = System.currentTimeMillis();
		JSONArray dsf = new JSONArray();
		for (Map.Entry<String, String[]> e : a.dsf.entrySet()) {
			dsf.put(new JSONObject().put("type", e.getKey()).put("dsfUid", e.getValue()[0]).put("nickname", e.getValue()[1]));
		}
		JSONObject data = new JSONObject().put("userId", a.userId).put("uniqueId", md5("unique" + a.userId))
				.put("accessToken", a.token).put("sign", md5(a.userId + ts + key)).put("ts", ts)
				.put("isBinded", dsf.length() > 0 ? 1 : 0).put("dsfInfos", dsf);
		return new JSONObject().put("state", 1).put("code", 1).put("data", data).toString();
	}

	private static String code(int code) {
		return "{\"state\":" + (code == 1 ? 1 : 0) + ",\"code\":" + code + "}";
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
