/*
 * Runs one client socket session for an SDK. It opens the connection through BusinesstManager and
 * builds signed requests for login, registration, verification codes, account binding, server
 * lists and payment orders. Each reply is routed by its numeric type to an inner handler. Send
 * methods unpack a positional Object array, add a timestamp, derive a token from a formatted
 * string ending in a key, and write the fields with DataParser in a fixed order. Handlers read
 * replies back, sometimes update shared state, and pass a code and payload to the MessageManager.
 */
package platform.network;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.zenravio.sdk.manage.NPCSdkManager;
import com.zenravio.sdk.receiver.NetBroadcastReceiver;
import com.zenravio.sdk.utils.DeviceInfo;
import com.zenravio.sdk.utils.LogUtil;
import com.zenravio.sdk.utils.MD5Util;
import com.brilaren.client.BusinesstManager;
import com.brilaren.client.ConnectConfig;
import com.brilaren.client.DataParser;
import com.brilaren.client.IMessageHandler;
import com.brilaren.client.ISocketEventListener;
import com.brilaren.client.Message;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.json.JSONException;
import org.json.JSONObject;

import platform.common.Base64;
import platform.common.SharedPreferencesUtil;

public class GameSocket {
    /**
     * Set by InitializeSocket. It is used to look up the device id, and as the context for
     * SharedPreferences when the init reply stores or reads the app configuration.
     */
    public Activity activity;
    public static final String TAG = "SdkInvoker";
    /**
     * Default endpoint. InitializeSocket replaces both host and port before calling connect, and
     * connect reads them only when it builds a new manager.
     */
    private String ip = "192.168.1.119";
    private int port = 80;
    /**
     * Null until connect builds it, and null again after stop. Every send method calls
     * manager.sendMessage directly, so a send before connect or after stop throws a
     * NullPointerException.
     */
    private BusinesstManager manager;
    private MessageManager messageManager;
    /**
     * Created lazily by getInstance on the first call and then reused. The constructor is private,
     * so getInstance is the only way to obtain an instance.
     */
    private static GameSocket gameSocket;
    /**
     * Set true only when a type 3 or type 10 reply arrives, not when the socket event reports a
     * connection. Cleared by stop and by the CONNECT_CLOSED event.
     */
    public boolean connected = false;//网络是否已连接
    /**
     * Keys appended to the end of the signing string. sockKey_1 serves the account, binding and
     * most login requests; sockKey_2 serves the order requests and email login.
     */
    private String sockKey_1 = "YOUR_SOCK_KEY_1";
    private String sockKey_2 = "YOUR_SOCK_KEY_2";
    /**
     * Written as the version field of the type 1100 init request, and also formatted into that
     * request's token.
     */
    private int SDK_Version = 1;
    /**
     * Both stay null until a successful init reply with mode review, release or debug sets them.
     * Until then getModel and getReleaseVersion return the caller's default.
     */
    private String model = null;
    private String releaseVersion = null;
    /**
     * Configuration JSON from the init reply, or from the stored copy. It is kept only when it has
     * an "android" object; otherwise it is reset to null.
     */
    public JSONObject appConfig = null;
    Handler handler = new Handler();
    private GameSocket() {
    }

    /**
     * Results of parseServerXml for the 2000 and 2001 replies, keyed by XML tag name. Null before
     * the first reply or after a parse failure; read by getServerList and getServerPageLsit.
     */
    private Map<String, List<String>> serverListData, serverPageListData;

    public static GameSocket getInstance() {
        if (gameSocket == null) {
            gameSocket = new GameSocket();
        }
        return gameSocket;
    }

    /**
     * Must be called before connect, because the socket listener and every handler call
     * messageManager without a null check.
     */
    public void setMessageManager(MessageManager m) {
        this.messageManager = m;
    }

    /**
     * Does nothing while a manager exists, so repeated calls keep the current session;
     * restartSocket calls stop first so a fresh manager is built. connected is reset because the
     * new session has not yet received its handshake reply.
     */
    public void connect() {
        if (manager == null) {
            this.connected = false;
            // Passes the current ip and port together with three fixed numeric settings whose
            // meaning is defined by ConnectConfig.
            ConnectConfig config = new ConnectConfig(ip, port, 5000, 20000, 10000);
            // One handler per reply type: the type a handler returns from getType decides which
            // incoming messages it processes. LoginRegMessageHandler is added twice so one class
            // answers both 2013 and 2014.
            List<IMessageHandler> lists = new ArrayList<IMessageHandler>();
            lists.add(new sdkConfigMessageHandler());
            lists.add(new InitMessageHandler());
            lists.add(new CAStopMessageHandler());
            lists.add(new ServerMessageHandler());
            lists.add(new ServerPageMessageHandler());
            lists.add(new GuestLoginMessageHandler());
            lists.add(new LoginRegMessageHandler(2013));
            lists.add(new LoginRegMessageHandler(2014));
            lists.add(new ThirdLoginMessageHandler());
            lists.add(new OrderMessageHandler());
            lists.add(new PreOrderMessageHandler());
            lists.add(new ReqCodeMessageHandler());
            lists.add(new VerifyCodeMessageHandler());
            lists.add(new CodeLoginMessageHandler());
            lists.add(new VerifyOrderMessageHandler());
            lists.add(new InitCmdMessageHandler());
            lists.add(new ReqEmailCodeHandler());
            lists.add(new PhoneCodeBindHandler());
            lists.add(new VerifyEmailCodeHandler());
            lists.add(new EmailBindHandler());
            lists.add(new EmailModPwdHandler());
            lists.add(new PhoneModPwdHandler());
            lists.add(new RealNameAuthHandler());
            lists.add(new LoginEmailMessageHandler());
            lists.add(new LoginPassportMessageHandler());
            // The listener compares state names as strings. A closed socket clears connected and
            // notifies messageManager. A state containing CONNECTED starts the handshake by
            // sending type 3, whose reply InitMessageHandler handles.
            manager = new BusinesstManager(config, lists, new ISocketEventListener() {
                @Override
                public void onEvents(ConnectState state) {
                    Log.i(TAG, "socket state:" + state);
                    if (state.toString().equals("CONNECT_CLOSED")) {
                        connected = false;
                        messageManager.socketClosed();
                    } else if (state.toString().contains("CONNECTED")) {
                        send3Cmd(null);
                    }
                }
            });
            // Nothing is sent before start runs, and the handshake begins only from the listener
            // callback above.
            manager.start();
        }
    }

    /**
     * Handshake request. ps is only logged; the payload is the single string from
     * DeviceInfo.getGpId, and the type 3 reply is what sets connected.
     */
    public void send3Cmd(Object ps[]) {
        LogUtil.info(TAG, "send3Cmd:" + Arrays.toString(ps));
        String gpid = DeviceInfo.getGpId();
        DataParser dp = new DataParser();
        dp.putString(gpid);
        Message message = new Message(3, dp.toArray());
        manager.sendMessage(message);
        LogUtil.info(TAG, "send 3");
    }

    /**
     * Every sender expects ps elements to be Strings, or an Integer where noted, in fixed
     * positions. Numeric fields go through Integer.parseInt, so a non-numeric value throws
     * NumberFormatException, and a short array throws ArrayIndexOutOfBoundsException. Here the
     * positions are appid, agent, channel, mobile, code and attach; reply 2012 goes to
     * CodeLoginMessageHandler.
     */
    public void sendCodeLoginCmd(Object ps[]) {
        LogUtil.info(TAG, "sendCodeLoginCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String mobile = (String) ps[3];
        String veritycode = (String) ps[4];
        String attach = (String) ps[5];
        // Seconds since the epoch, truncated to int. The same value goes into both the token and
        // the payload, so the receiver can rebuild the signing string.
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_1;
        // The key follows the timestamp with no separator. attach is written to the payload but is
        // not part of the signed string.
        String str = String.format("appid=%d&agent=%d&channel=%d&mobile=%s&veritycode=%s&timestamp=%d%s",
                appid, agent, channel, mobile, veritycode, timestamp, key);
        // The token is the MD5Util.MD5 result of the signing string. The receiver can reproduce it
        // only from the same field values, format and key.
        String token = MD5Util.MD5(str);
        // The order of the put calls defines the wire layout. Changing it changes which field the
        // receiver reads at each position.
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(mobile);
        dp.putString(veritycode);
        dp.putString(attach);
        dp.putNumber(timestamp);

        dp.putString(token);
        Message message = new Message(2012, dp.toArray());
        manager.sendMessage(message);
        LogUtil.info(TAG, "send 2012");
    }

    /**
     * Requests a code for a mobile number, reply 4000. ps[3] is a fallback model, used only until
     * the init reply sets one. ps[5] must be an Integer object because it is unboxed directly, so
     * a String there throws ClassCastException and null throws NullPointerException.
     */
    public void sendReqCodeCmd(Object ps[]) {
        LogUtil.info(TAG, "sendReqCodeCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String model = getModel((String) ps[3]);
        String mobile = (String) ps[4];
        int type = (Integer) ps[5];
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // account is fixed to empty and operation to codeLogin, so every request sent from here
        // has the same account and operation values.
        String account = "";
        String key = "YOUR_BIND_KEY";
        String operation = "codeLogin";
        // The signing string is a plain concatenation with no names or separators. For example,
        // account "", agent 7, channel 3 and mobile "555" give "" + "7" + "3" + "555" + timestamp
        // + key. appid, model, type and operation are sent but not signed.
        String str = String.format("%s%d%d%s%d%s",
                account, agent, channel, mobile, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putString(model);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(account);
        dp.putString(mobile);
        dp.putString(operation);
        dp.putNumber(type);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(4000, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Checks a code the user received, reply 4001. The layout matches sendReqCodeCmd plus the code
     * in ps[5], with account and operation taken from ps[6] and ps[7] instead of fixed values.
     * Only account, agent, channel, mobile, timestamp and key are signed.
     */
    public void sendVerifyCodeCmd(Object ps[]) {
        LogUtil.info(TAG, "sendVerifyCodeCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String model = getModel((String) ps[3]);
        String mobile = (String) ps[4];
        String code = (String) ps[5];
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String account = (String) ps[6];
        String operation = (String) ps[7];
        String key = "YOUR_BIND_KEY";
        String str = String.format("%s%d%d%s%d%s",
                account, agent, channel, mobile, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putString(model);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(account);

        dp.putString(mobile);
        dp.putString(operation);
        // The code is written after operation, the reverse of their order in ps; the receiver
        // reads fields by position, not by ps order.
        dp.putString(code);

        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(4001, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Init request, reply 1100. Unlike most senders, the signing key comes from the caller in
     * ps[3]. nativeAgent and nativeChannel are written after the token, so the token does not
     * cover them.
     */
    public void sendInitCmd(Object ps[]) {
        LogUtil.info(TAG, "sendInitCmd");
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String key = (String) ps[3];
        String attatch = (String) ps[4];
        String nativeAgent = (String) ps[5];
        String nativeChannel = (String) ps[6];

        int timestamp = (int) (System.currentTimeMillis() / 1000);
        int version = SDK_Version;


        // version is an int formatted with %s, so SDK_Version 1 becomes the text "1", the same as
        // %d would give.
        String str = String.format("appid=%d&agent=%d&channel=%d&version=%s&attach=%s&timestamp=%d%s",
                appid, agent, channel, version, attatch, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putNumber(version);
        dp.putString(attatch);
        dp.putNumber(timestamp);
        dp.putString(token);
        dp.putString(nativeAgent);
        dp.putString(nativeChannel);
        Message message = new Message(1100, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Returns the mode set by the init reply, or the argument while that is null. Before init,
     * getModel("x") returns "x"; after a "release" reply it returns "release".
     */
    public String getModel(String default_model) {
        return model != null ? model : default_model;
    }

    /**
     * Same fallback rule for the release version set alongside model. After a "debug" init reply
     * this returns "1.0.9" whatever the argument.
     */
    public String getReleaseVersion(String default_releaseversion) {
        return releaseVersion != null ? releaseVersion : default_releaseversion;
    }

    /**
     * Sends real-name data for a user, reply 2022. Every field from username to realname is
     * included in the signing string, in payload order.
     */
    public void sendRealNameAuth(Object ps[]) {
        LogUtil.info(TAG, "sendRealNameAuth:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String username = (String) ps[3];
        String pid = (String) ps[4];
        String idcard = (String) ps[5];
        String realName = (String) ps[6];
        String key = sockKey_1;
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String str = String.format("appid=%d&agent=%d&channel=%d&username=%s" +
                "&pid=%s&idcard=%s&realname=%s&timestamp=%d%s",
                appid, agent, channel, username, pid, idcard, realName,
                timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(username);
        dp.putString(pid);
        dp.putString(idcard);
        dp.putString(realName);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2022, dp.toArray());
        manager.sendMessage(message);
    }

    //手机修改密码
    public void sendPhoneModPwd(Object ps[]) {
        // Reply 2021. The signing string covers only username, password and timestamp; phone and
        // veritycode travel in the payload unsigned.
        LogUtil.info(TAG, "sendPhoneModPwd");
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String username = (String) ps[3];
        String password = (String) ps[4];
        String phone = (String) ps[5];
        String veritycode = (String) ps[6];
        String key = sockKey_1;
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String str = String.format("appid=%d&agent=%d&channel=%d&username=%s&password=%s&timestamp=%d%s",
                appid, agent, channel, username, password,
                timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(username);
        dp.putString(password);
        dp.putString(phone);
        dp.putString(veritycode);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2021, dp.toArray());
        manager.sendMessage(message);
    }

    //邮箱修改密码
    public void sendEmailModPwd(Object ps[]) {
        // Same layout and signing as sendPhoneModPwd, with an email address in place of the phone
        // number; reply 2024.
        LogUtil.info(TAG, "sendEmailModPwd");
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String username = (String) ps[3];
        String password = (String) ps[4];
        String email = (String) ps[5];
        String veritycode = (String) ps[6];
        String key = sockKey_1;
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String str = String.format("appid=%d&agent=%d&channel=%d&username=%s&password=%s&timestamp=%d%s",
                appid, agent, channel, username, password,
                timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(username);
        dp.putString(password);
        dp.putString(email);
        dp.putString(veritycode);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2024, dp.toArray());
        manager.sendMessage(message);
    }

    //邮箱绑定
    public void sendEmailBind(Object ps[]) {
        // Binds an email to the account identified by unionid using a code, reply 2023. email,
        // unionid and code are all signed.
        LogUtil.info(TAG, "sendEmailBind:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String email = (String) ps[3];
        String unionid = (String) ps[4];
        String code = (String) ps[5];
        String key = sockKey_1;
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String str = String.format("appid=%d&agent=%d&channel=%d&email=%s&unionid=%s&code=%s&timestamp=%d%s",
                appid, agent, channel, email, unionid, code,
                timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(email);
        dp.putString(unionid);
        dp.putString(code);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2023, dp.toArray());
        manager.sendMessage(message);
    }


    //邮箱验证码校验
    public void sendVerifyEmailCodeCmd(Object ps[]) {
        // Positions differ from the phone variant: model is ps[1], and agent and channel move to
        // ps[2] and ps[3]. verification is always the string "true". The reply type is 5001.
        LogUtil.info(TAG, "sendVerifyEmailCodeCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        String model = getModel((String) ps[1]);
        int agent = Integer.parseInt((String) ps[2]);
        int channel = Integer.parseInt((String) ps[3]);
        String account = (String) ps[4];
        String email = (String) ps[5];
        String code = (String) ps[6];
        String verification = "true";
        String key = "YOUR_BIND_KEY";
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        // Signs account + agent + channel + email + timestamp + key with no separators. appid,
        // model and code are sent but not signed.
        String str = String.format("%s%d%d%s%d%s",
                account, agent, channel, email, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putString(model);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(account);
        dp.putString(email);
        dp.putString(verification);
        dp.putString(code);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(5001, dp.toArray());
        manager.sendMessage(message);
    }

    //绑定手机号码
    public void sendPhoneBindCmd(Object ps[]) {
        // Phone bind, reply 2020. It mirrors sendEmailBind with mobile in place of email, using
        // the same field order and signing pattern.
        LogUtil.info(TAG, "sendPhoneBindCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String mobile = (String) ps[3];
        String unionid = (String) ps[4];
        String code = (String) ps[5];
        String key = sockKey_1;
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String str = String.format("appid=%d&agent=%d&channel=%d&mobile=%s&unionid=%s&code=%s&timestamp=%d%s",
                appid, agent, channel, mobile, unionid, code,
                timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(mobile);
        dp.putString(unionid);
        dp.putString(code);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2020, dp.toArray());
        manager.sendMessage(message);
    }

    //发送邮箱验证码
    public void sendReqEmailCode(Object ps[]) {
        // Requests an email code, reply 5000. account sits at ps[2], before agent and channel, and
        // type at ps[6] must be an Integer object.
        LogUtil.info(TAG, "sendReqEmailCode:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        String model = getModel((String) ps[1]);
        String account = (String) ps[2];
        int agent = Integer.parseInt((String) ps[3]);
        int channel = Integer.parseInt((String) ps[4]);
        String email = (String) ps[5];
        int type = (Integer) ps[6];
        String operation = (String) ps[7];
        String key = "YOUR_BIND_KEY";
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String str = String.format("%s%d%d%s%d%s",
                account, agent, channel, email, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putString(model);

        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(account);

        dp.putString(email);
        dp.putString(operation);
        dp.putNumber(type);
        dp.putNumber(timestamp);
        dp.putString(token);

        Message message = new Message(5000, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Creates a payment order, reply 3000. The amount arrives as a decimal string and is converted
     * to hundredths: "6.00" gives Math.round(6.0f * 100) = 600, and "19.99" gives 1999 after
     * Math.round absorbs the float product's error.
     */
    public void sendPreOrderCmd(Object ps[]) {
        LogUtil.info(TAG, "sendPreOrderCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        String model = getModel((String) ps[1]);
        int agent = Integer.parseInt((String) ps[2]);
        int channel = Integer.parseInt((String) ps[3]);
        String uid = (String) ps[4];
        int serverid = Integer.parseInt((String) ps[5]);
        String roleid = (String) ps[6];
        int product = Integer.parseInt((String) ps[7]);
        int money = Math.round(Float.parseFloat((String) ps[8]) * 100);
        String extension = (String) ps[9];
        String title = (String) ps[10];
        String content = (String) ps[11];
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_2;

        // roleid is signed under the name rolepk. Fields are name=value pairs joined by & in
        // payload order, with the key appended straight after the timestamp.
        String str = String.format("appid=%d&model=%s&agent=%d&channel=%d&uid=%s" +
                        "&serverid=%d&rolepk=%s&productid=%d&money=%d&extension=%s" +
                        "&title=%s&content=%s&timestamp=%d%s",
                appid, model, agent, channel, uid, serverid, roleid, product, money,
                extension, title, content, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putString(model);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(uid);
        dp.putNumber(serverid);
        dp.putString(roleid);
        dp.putNumber(product);
        dp.putNumber(money);
        dp.putString(extension);
        dp.putString(title);
        dp.putString(content);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(3000, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Confirms an order, reply 3002. paytype stays a string and is signed with %s, whereas
     * sendThirdOrderCmd parses its paytype as an int.
     */
    public void sendVerifyOrderCmd(Object ps[]) {
        LogUtil.info(TAG, "sendPreOrderCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        String model = getModel((String) ps[1]);
        int agent = Integer.parseInt((String) ps[2]);
        int channel = Integer.parseInt((String) ps[3]);
        String orderid = (String) ps[4];
        String extra = (String) ps[5];
        String paytype = (String) ps[6];
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_2;
        String str = String.format("appid=%d&model=%s&agent=%d&channel=%d&orderid=%s" +
                        "&extra=%s&paytype=%s&timestamp=%d%s",
                appid, model, agent, channel, orderid, extra, paytype, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putString(model);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(orderid);
        dp.putString(extra);
        dp.putString(paytype);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(3002, dp.toArray());
        manager.sendMessage(message);
    }

    //通行证登录
    public void sendLoginPassportCmd(Object ps[]) {
        // Passport login, reply 2015, signed with sockKey_1 over unionid, password and timestamp.
        LogUtil.info(TAG, "sendLoginPassportCmd");
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String unionid = (String) ps[3];
        String password = (String) ps[4];
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_1;
        String str = String.format("appid=%d&agent=%d&channel=%d&unionid=%s&password=%s&timestamp=%d%s",
                appid, agent, channel, unionid, password, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(unionid);
        dp.putString(password);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2015, dp.toArray());
        manager.sendMessage(message);
    }

    //邮箱登录
    public void sendLoginEmailCmd(Object ps[]) {
        // Email-code login, reply 2016. Unlike the other logins it signs with sockKey_2, and
        // attach is sent but not signed.
        LogUtil.info(TAG, "sendLoginEmailCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String email = (String) ps[3];
        String veritycode = (String) ps[4];
        String attach = (String) ps[5];
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_2;
        String str = String.format("appid=%d&agent=%d&channel=%d&email=%s&veritycode=%s&timestamp=%d%s",
                appid, agent, channel, email, veritycode, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(email);
        dp.putString(veritycode);
        dp.putString(attach);
        dp.putNumber(timestamp);

        dp.putString(token);
        Message message = new Message(2016, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Reports an order, reply 3001. The amount is converted to hundredths as in sendPreOrderCmd,
     * and paytype ps[7] is parsed as an int and signed with %d.
     */
    public void sendThirdOrderCmd(Object ps[]) {
        LogUtil.info(TAG, "sendThirdOrderCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        String model = getModel((String) ps[1]);
        int agent = Integer.parseInt((String) ps[2]);
        int channel = Integer.parseInt((String) ps[3]);
        String order = (String) ps[4];
        int money = Math.round(Float.parseFloat((String) ps[5]) * 100);
        String extra = (String) ps[6];
        int type = Integer.parseInt((String) ps[7]);
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_2;
        String str = String.format("appid=%d&model=%s&agent=%d&channel=%d&orderid=%s&money=%d&" +
                        "extra=%s&paytype=%d&timestamp=%d%s",
                appid, model, agent, channel, order, money, extra, type, timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putString(model);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(order);
        dp.putNumber(money);
        dp.putString(extra);
        dp.putNumber(type);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(3001, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Requests the server list, reply 2000. ps[4] is not read: the device id comes from
     * NPCSdkManager using activity. The timestamp is taken from ps[7] rather than the clock, and
     * the key is the caller's AppKey in ps[10].
     */
    public void sendSeverList(Object ps[]) {
        LogUtil.info(TAG, "sendSeverList");
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        int os = Integer.parseInt((String) ps[3]);
        String deviceId = NPCSdkManager.getInstance().getDeviceid(activity);
        String version = getReleaseVersion((String) ps[5]);
        String build = (String) ps[6];
        int timestamp = Integer.parseInt((String) ps[7]);
        String oldserverids = (String) ps[8];
        int count = Integer.parseInt((String) ps[9]);
        String AppKey = (String) ps[10];

        // Plain concatenation in the order appid, agent, channel, os, deviceId, version, build,
        // oldserverids, count, timestamp, AppKey. count is signed before timestamp, although ps
        // carries the timestamp first.
        String str = String.format("%d%d%d%d%s%s%s%s%d%s%s",
                appid, agent, channel, os, deviceId, version, build, oldserverids, count, timestamp, AppKey);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putNumber(os);
        dp.putString(deviceId);
        dp.putString(version);
        dp.putString(build);
        dp.putString(oldserverids);
        dp.putNumber(count);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2000, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Paged server list, reply 2001. ps[7] is still the timestamp; page, pagesize and count are
     * ps[8] to ps[10] and AppKey is ps[11]. There is no oldserverids field.
     */
    public void sendSeverPageList(Object ps[]) {
        LogUtil.info(TAG, "sendSeverPageList");
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        int os = Integer.parseInt((String) ps[3]);
        String deviceId = NPCSdkManager.getInstance().getDeviceid(activity);
        String version = getReleaseVersion((String) ps[5]);
        String build = (String) ps[6];
        int page = Integer.parseInt((String) ps[8]);
        int pagesize = Integer.parseInt((String) ps[9]);
        int count = Integer.parseInt((String) ps[10]);
        int timestamp = Integer.parseInt((String) ps[7]);
        String AppKey = (String) ps[11];
        String str = String.format("%d%d%d%d%s%s%s%d%d%d%s%s",
                appid, agent, channel, os, deviceId, version, build, page, pagesize, count, timestamp, AppKey);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putNumber(os);
        dp.putString(deviceId);
        dp.putString(version);
        dp.putString(build);
        dp.putNumber(page);
        dp.putNumber(pagesize);
        dp.putNumber(count);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2001, dp.toArray());
        manager.sendMessage(message);

    }

    /**
     * Guest login by device id, reply 2010. idsign is the MD5Util.MD5 result of the id itself, and
     * both id and idsign are signed. The second log line prints the signing fields without the
     * key.
     */
    public void sendGuestLoginCmd(Object ps[]) {
        LogUtil.info(TAG, "sendGuestLoginCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String deviceId = (String) ps[3];
        String de_signed = MD5Util.MD5(deviceId);
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_1;
        String str = String.format("appid=%d&agent=%d&channel=%d&id=%s&idsign=%s&timestamp=%d%s",
                appid, agent, channel, deviceId, de_signed, timestamp, key);
        String token = MD5Util.MD5(str);
        LogUtil.info(TAG, String.format("appid=%d&agent=%d&channel=%d&id=%s&idsign=%s&timestamp=%d",
                appid, agent, channel, deviceId, de_signed, timestamp));
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(deviceId);
        dp.putString(de_signed);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2010, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Serves two request types. cmdType is used as the message type and comes back as the reply
     * type, matching the two LoginRegMessageHandler instances registered for 2013 and 2014.
     */
    public void sendLoginRegCmd(Object ps[], int cmdType) {
        LogUtil.info(TAG, "sendLoginRegCmd: " + cmdType);
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String username = (String) ps[3];
        String password = (String) ps[4];
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_1;
        String str = String.format("appid=%d&agent=%d&channel=%d&username=%s&password=%s&timestamp=%d%s",
                appid, agent, channel, username, password, timestamp, key);

        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(username);
        dp.putString(password);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(cmdType, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * stop clears manager first, so connect builds a new manager instead of returning early.
     */
    public void restartSocket() {
        stop();
        connect();
    }

    /**
     * Third-party login, reply 2011. The device id is looked up from activity rather than taken
     * from ps, and type stays a string in both the token and the payload.
     */
    public void sendThirdLoginCmd(Object ps[]) {
        LogUtil.info(TAG, "sendThirdLoginCmd:" + Arrays.toString(ps));
        int appid = Integer.parseInt((String) ps[0]);
        int agent = Integer.parseInt((String) ps[1]);
        int channel = Integer.parseInt((String) ps[2]);
        String id = (String) ps[3];
        String id_signed = (String) ps[4];
        String extra = (String) ps[5];
        String type = (String) ps[6];
        String deviceId = NPCSdkManager.getInstance().getDeviceid(activity);
        int timestamp = (int) (System.currentTimeMillis() / 1000);
        String key = sockKey_1;
        String str = String.format("appid=%d&agent=%d&channel=%d&id=%s" +
                        "&idsign=%s&extra=%s&deviceid=%s&type=%s" +
                        "&timestamp=%d%s",
                appid, agent, channel, id, id_signed, extra, deviceId, type,
                timestamp, key);
        String token = MD5Util.MD5(str);
        DataParser dp = new DataParser();
        dp.putNumber(appid);
        dp.putNumber(agent);
        dp.putNumber(channel);
        dp.putString(id);
        dp.putString(id_signed);
        dp.putString(extra);
        dp.putString(deviceId);
        dp.putString(type);
        dp.putNumber(timestamp);
        dp.putString(token);
        Message message = new Message(2011, dp.toArray());
        manager.sendMessage(message);
    }

    /**
     * Reads the map from the last parsed 2000 reply. Returns null when no list is parsed, when key
     * is null, or when the tag is absent.
     */
    public Object[] getServerList(String key) {
        Object[] datas = null;
        LogUtil.info(TAG, "getServerList: " + key);
        LogUtil.info(TAG, "getServerList:  1:" + serverListData);
        if (serverListData != null && key != null) {
            // The key "notices", in any case, returns a bundle: a four-slot array with the first
            // value of notice, platformnotice, othernotice and areanotice in that order. Any slot
            // whose tag was absent is null.
            if (key.equalsIgnoreCase("notices")) {
                datas = new Object[4];
                if (serverListData.get("notice") != null) {
                    datas[0] = serverListData.get("notice").get(0);
                }
                if (serverListData.get("platformnotice") != null) {
                    datas[1] = serverListData.get("platformnotice").get(0);
                }
                if (serverListData.get("othernotice") != null) {
                    datas[2] = serverListData.get("othernotice").get(0);
                }
                if (serverListData.get("areanotice") != null) {
                    datas[3] = serverListData.get("areanotice").get(0);
                }
            } else {
                // Any other key returns every value collected under that tag, for example the
                // child texts of a parent tag nested one level below msg.
                List<String> list = serverListData.get(key);
                if (list != null) {
                    LogUtil.info(TAG, "getServerList value: " + Arrays.toString(list.toArray()));
                    datas = list.toArray();
                }
            }
        }
        return datas;
    }

    /**
     * Same lookup on the 2001 map, without the notices bundle. Returns null when no page list is
     * parsed, when key is null, or when the tag is absent.
     */
    public Object[] getServerPageLsit(String key) {
        Object[] datas = null;
        if (serverPageListData != null && key != null) {
            List<String> list = serverPageListData.get(key);
            if (list != null) {
                datas = list.toArray();
            }
        }
        return datas;
    }

    /**
     * args[0] is the host and args[1] the port as a string. Any exception, such as a non-numeric
     * port, is logged and swallowed, leaving no connection and sending no callback.
     */
    public void InitializeSocket(Activity activity, Object[] args) {
        try {
            this.activity = activity;
            ip = (String) args[0];
            port = Integer.parseInt((String) args[1]);
            connect();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error(TAG, e.getMessage());
        }
    }

    /**
     * Works when nothing is running: the null check skips manager.stop, and connected and manager
     * are still reset.
     */
    public void stop() {
        LogUtil.info(TAG, "gamesocket stop");
        if (manager != null) {
            manager.stop();
        }
        connected = false;
        manager = null;
    }

    /**
     * Maps tag names to text values from the root's ret and msg children. Returns null for null
     * input or any parse error, including a root missing either child, because dom4j's element
     * returns null there and the next call throws.
     */
    public Map<String, List<String>> parseServerXml(String xml) {
        SAXReader reader = new SAXReader();
        Map<String, List<String>> data = new HashMap<String, List<String>>();
        if (xml == null) {
            data = null;
        } else {
            try {

                // Encodes the string as UTF-8 bytes before handing it to the XML reader.
                ByteArrayInputStream in = new ByteArrayInputStream(xml.getBytes("utf-8"));
                Document document = reader.read(in);
                Element element = document.getRootElement();
                Element ret = element.element("ret");
                // Both children start at depth 0 and share one map, so leaf tags with the same
                // name under ret and under msg collect into one list.
                parseXmlNode(ret, data, 0);
                Element msg = element.element("msg");
                parseXmlNode(msg, data, 0);
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            }
        }
        return data;
    }

    /**
     * Recursive walk, traced on
     * <msg><notice>hi</notice><server><id>1</id><name>A</name></server></msg> at depth 0. notice
     * is a depth-1 leaf and adds "hi" to data["notice"]. server's children sit at depth 2 and
     * return their texts, giving data["server"] = ["1","A"]. msg itself gets an empty list.
     */
    private String parseXmlNode(Element element, Map<String, List<String>> data, int xmlDeep) {
        String tag = element.getName();
        List<String> value;
        List<Element> childList = element.elements();

        // A leaf at depth 2 or more returns its text to its parent. A shallower leaf appends to
        // the list under its tag, so repeated sibling tags accumulate. A shallower leaf with no
        // content adds nothing.
        if (childList.size() == 0) {
            if (element.hasContent()) {
                if (xmlDeep >= 2) {
                    return element.getText();
                } else {
                    if (data.get(tag) != null) {
                        value = data.get(tag);
                    } else {
                        value = new ArrayList<String>();
                    }
                    value.add(element.getText());
                    if (!data.containsKey(tag))
                        data.put(tag, value);
                }
            }
        } else {
            // 有子节点
            value = new ArrayList<String>();
            // Children are parsed one level deeper, and their returned texts are collected only
            // when that level is above 1. A depth-0 parent therefore always ends with an empty
            // list.
            int nextDeep;
            nextDeep = xmlDeep;
            nextDeep += 1;

            for (int j = 0; j < childList.size(); j++) {
                Element tmpElement = childList.get(j);
                String tmpElementKey = tmpElement.getName();
                String result = parseXmlNode(tmpElement, data, nextDeep);
                if (nextDeep > 1) {
                    value.add(result);
                }
            }
            // A parent node replaces any existing entry for its tag, so when several sibling
            // parents share a name, only the last one's values remain.
            data.put(tag, value);
        }
        // Also reached by contentless leaves, so a contentless leaf at depth 2 or more adds an
        // empty string to its parent's list.
        return "";
    }

    /**
     * Returns the static flag kept by NetBroadcastReceiver. It says nothing about the socket,
     * which connected tracks.
     */
    public boolean netEnable() {
        return NetBroadcastReceiver.netEnable;
    }


    /**
     * Handlers of this shape read one number and then one string, in that order, and forward them
     * under their own type. Returning true marks the message as handled. This one answers
     * sendVerifyOrderCmd.
     */
    public class VerifyOrderMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s ", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{3002};
        }
    }

    /**
     * Reply to sendLoginEmailCmd, forwarded unchanged.
     */
    public class LoginEmailMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s ", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2016};//邮箱登录
        }
    }

    /**
     * Reply to sendLoginPassportCmd, forwarded unchanged.
     */
    public class LoginPassportMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();

            LogUtil.info(TAG, String.format("p1:%s p2:%s ", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2015};//通行证登录
        }
    }

    /**
     * Reply to sendThirdOrderCmd (type 3001), forwarded unchanged.
     */
    public class OrderMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();

            LogUtil.info(TAG, String.format("p1:%s p2:%s ", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{3001};
        }
    }

    /**
     * Reply to sendPreOrderCmd (type 3000), forwarded unchanged.
     */
    public class PreOrderMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();

            LogUtil.info(TAG, String.format("p1:%s p2:%s ", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{3000};
        }
    }

    /**
     * Reply to sendThirdLoginCmd, forwarded unchanged.
     */
    public class ThirdLoginMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();

            LogUtil.info(TAG, String.format("p1:%s p2:%s ", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2011};
        }
    }

    /**
     * One instance per type passed to the constructor. getType returns that value, so the reply is
     * forwarded under the same type the request used.
     */
    public class LoginRegMessageHandler implements IMessageHandler {
        private int type = 0;

        public LoginRegMessageHandler(int lrtype) {
            type = lrtype;
        }

        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();

            LogUtil.info(TAG, String.format("p1:%s p2:%s ", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{type};
        }
    }

    /**
     * Parses the list whatever the result code and replaces serverPageListData either way. A null
     * or unparsable payload is reported as -1; otherwise the code sent on is 200 regardless of p1.
     */
    public class ServerPageMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();//list

            LogUtil.info(TAG, String.format("p1:%s p2:%s ", p1, p2));
            serverPageListData = parseServerXml(p2);
            if (serverPageListData != null) {
                messageManager.receiveMessage(getType()[0], 200, p2);
            } else {
                messageManager.receiveMessage(getType()[0], -1, p2);
            }

            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2001};
        }
    }


    /**
     * Reply to sendGuestLoginCmd; the raw content is logged before it is parsed.
     */
    public class GuestLoginMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2010};
        }
    }

    /**
     * Only a 200 reply replaces serverListData; other codes are forwarded as they are and the
     * earlier list is kept. A 200 reply whose XML fails to parse is reported as -1 and leaves
     * serverListData null.
     */
    public class ServerMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();//list
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            int replayCode = p1;
            if (p1 == 200) {
                serverListData = parseServerXml(p2);
                if (serverListData == null) replayCode = -1;
            }
            messageManager.receiveMessage(getType()[0], replayCode, p2);

            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2000};
        }
    }

    /**
     * Reply to sendReqEmailCode (type 5000), forwarded unchanged.
     */
    public class ReqEmailCodeHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{5000};
        }
    }


    /**
     * Reply to sendPhoneBindCmd (type 2020), forwarded unchanged.
     */
    public class PhoneCodeBindHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2020};
        }
    }

    /**
     * Reply to sendVerifyEmailCodeCmd (type 5001), forwarded unchanged.
     */
    public class VerifyEmailCodeHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{5001};
        }
    }

    /**
     * Reply to sendEmailBind (type 2023), forwarded unchanged.
     */
    public class EmailBindHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2023};
        }
    }

    /**
     * Reply to sendEmailModPwd (type 2024), forwarded unchanged.
     */
    public class EmailModPwdHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2024};
        }
    }

    /**
     * Reply to sendPhoneModPwd (type 2021), forwarded unchanged.
     */
    public class PhoneModPwdHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2021};
        }
    }

    /**
     * Reply to sendRealNameAuth (type 2022), forwarded unchanged.
     */
    public class RealNameAuthHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2022};
        }
    }

    /**
     * Reply to sendInitCmd with four fields: a code, a status string, a mode and an optional
     * config JSON. Any status other than "success" (case ignored) is forwarded as -21 and nothing
     * else changes.
     */
    public class InitCmdMessageHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();
            String p3 = dp.getString();
            String p4 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s  p3:%s  p4:%s", p1, p2, p3, p4));

            if (!"success".equalsIgnoreCase(p2)) {
                messageManager.receiveMessage(getType()[0], -21, p2);
            } else {
                // The mode sets model and releaseVersion both here and in GlobalConfig, and any
                // other mode value leaves them as they were. A null mode throws
                // NullPointerException from the string switch.
                switch (p3) {
                    case "review":
                        model = p3;
                        releaseVersion = "1.0.0";
                        GlobalConfig.model = model;
                        GlobalConfig.releaseVersion = releaseVersion;
                        break;
                    case "release":
                        model = p3;
                        releaseVersion = "0.0.9";
                        GlobalConfig.model = model;
                        GlobalConfig.releaseVersion = releaseVersion;
                        break;
                    case "debug":
                        model = p3;
                        releaseVersion = "1.0.9";
                        GlobalConfig.model = model;
                        GlobalConfig.releaseVersion = releaseVersion;
                        break;
                }
                // Records whether fresh server config was applied. If it was not, the stored copy
                // is tried next.
                boolean resetAppConfig = false;
                if (p4 != null && !"".equalsIgnoreCase(p4)) {
                    try {
                        // The config is kept only if it has an "android" object. It is then
                        // applied through GlobalConfig and saved Base64-encoded under
                        // appconf/sdkconfig, so a later init without config can reuse it.
                        appConfig = new JSONObject(p4);
                        if (appConfig.has("android")) {
                            LogUtil.info(TAG, "使用serverconfig");
                            GlobalConfig.resetAppConfig(appConfig.getJSONObject("android"));
                            String value = Base64.encode(p4.getBytes());
                            LogUtil.info(TAG, "appconf encode:" + value);
                            SharedPreferencesUtil.save(activity, "appconf", "sdkconfig", value);
                            resetAppConfig = true;
                        } else {
                            appConfig = null;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs when p4 was null or empty, lacked "android", or failed to parse. It decodes
                // the stored copy and applies its android object the same way; failures here are
                // only printed.
                if (!resetAppConfig) {
                    String value = SharedPreferencesUtil.find(activity, "appconf", "sdkconfig");
                    if (value != null) {
                        try {
                            LogUtil.info(TAG, "读取本地appconf");
                            String cs = new String(Base64.decode(value));
                            LogUtil.info(TAG, "appconf decode:" + value);
                            appConfig = new JSONObject(cs);
                            if (!appConfig.has("android")) {
                                appConfig = null;
                            } else {
                                LogUtil.info(TAG, "没有serverConfig 使用本地存档");
                                GlobalConfig.resetAppConfig(appConfig.getJSONObject("android"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Forwarded after config handling, so the receiver sees model, releaseVersion and
                // GlobalConfig already updated.
                messageManager.receiveMessage(getType()[0], p1, p2);//success
            }
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{1100};
        }
    }

    /**
     * Reply to sendVerifyCodeCmd (type 4001), forwarded unchanged.
     */
    public class VerifyCodeMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg replay " + getType()[0]);
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{4001};
        }
    }

    /**
     * Reply to sendReqCodeCmd (type 4000), forwarded unchanged.
     */
    public class ReqCodeMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg replay " + getType()[0]);
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{4000};
        }
    }

    /**
     * Reply to sendCodeLoginCmd (type 2012), forwarded unchanged.
     */
    public class CodeLoginMessageHandler implements IMessageHandler {

        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());
            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2012};
        }
    }

    /**
     * Lists several reply types and returns false from process without reading the content.
     */
    public class TotalMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message message) {
            return false;
        }

        @Override
        public int[] getType() {
            return new int[]{2000, 2001, 2010, 2011, 2012, 2013, 2014, 3001, 3000, 4000, 4001};
        }
    }

    /**
     * Reply type 10 marks the connection usable, just as the type 3 reply does, then forwards its
     * code and text.
     */
    public class CAStopMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            GameSocket.this.connected = true;
            LogUtil.info(TAG, "InitMessageHandler msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{10};
        }
    }

    /**
     * Reply type 2 is forwarded unchanged, with no change to state.
     */
    public class sdkConfigMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            LogUtil.info(TAG, "sdkConfigMessageHandler msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());

            int p1 = dp.getNumber();
            String p2 = dp.getString();
            LogUtil.info(TAG, String.format("p1:%s p2:%s", p1, p2));
            messageManager.receiveMessage(getType()[0], p1, p2);
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{2};
        }
    }

    /**
     * Answers the type 3 handshake from send3Cmd. It reads six fields in order and forwards them
     * as an Object array under type 3, with a fixed code of 200 rather than a code from the
     * message.
     */
    public class InitMessageHandler implements IMessageHandler {
        @Override
        public boolean process(Message msg) {
            GameSocket.this.connected = true;
            LogUtil.info(TAG, "InitMessageHandler msg:" + msg.getContent().toString());
            DataParser dp = new DataParser(msg.getContent());

            String appKey = dp.getString();
            String uuid = dp.getString();
            String clientIp = dp.getString();
            // This local port shadows the outer field, so the port received here does not change
            // the endpoint used by connect.
            int port = dp.getNumber();
            int time = dp.getNumber();
            String encrypt = dp.getString();
            LogUtil.info(TAG, String.format("appKey:%s uuid:%s clientIp:%s port:%d time:%d encrypt:%s",
                    appKey, uuid, clientIp, port, time, encrypt));

            messageManager.receiveMessage(3, 200, new Object[]{appKey, uuid, clientIp, port, time, encrypt});
            return true;
        }

        @Override
        public int[] getType() {
            return new int[]{3};
        }
    }
}
