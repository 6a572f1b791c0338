/*
 * Tests the game-server socket link from the game's side against the shared loopback GameServer:
 * helper init, InitializeSocket and restartScoket, server lists, pre-orders, and config the server
 * sends. Before each test the MessageManager singleton is cleared by reflection and a new
 * GameActivity is opened, whose Platform is read from its sdk's private field. After each test the
 * server's adjustable fields return to defaults. HelperCallback answers can come from other
 * threads, so they go into a CopyOnWriteArrayList, and until polls while it moves the main
 * looper's clock forward.
 */
package platform.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.sdk.NPC_impl;
import com.zenravio.agent.HelperCallback;
import com.zenravio.agent.HelperCode;
import com.zenravio.caui.R;
import com.zenravio.sdk.ui.LoginActivity;
import com.zenravio.sdk.view.FinishDialog;

import game.GameActivity;
import loopback.AccountServer;
import loopback.GameServer;
import platform.Platform;
import platform.common.Base64;
import platform.common.SharedPreferencesUtil;

/** The game server link, from the game's side, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameLinkTest {
	private final GameServer server = GameServer.shared();
	private final List<Integer> answers = new CopyOnWriteArrayList<Integer>();
	private GameActivity game;
	private Platform platform;

	@Before
	public void startGame() throws Exception {
		AccountServer.start(); // takes the SDK's tracking posts
		// One process per start: the link's singleton belongs to this test's game.
		Field f = MessageManager.class.getDeclaredField("messageManager");
		f.setAccessible(true);
		f.set(null, null);
		open();
	}

	@After
	public void resetServer() {
		// GameServer.shared() is a single instance shared by all tests, so settings changed by one
		// test would otherwise carry over to the next.
		server.config = "";
		server.minVersion = 1;
		server.answerInit = true;
		// Keeps only the first three servers, dropping any added by a test such as the server-list
		// one.
		server.servers.retainAll(server.servers.subList(0, 3));
	}

	private void open() throws Exception {
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Reads the Platform held in the private "platform" field of the game's sdk object.
		platform = (Platform) field(game.sdk, "platform");
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private HelperCallback record() {
		return new HelperCallback() {
			public void callback(int state, Object param) {
				answers.add(state);
			}
		};
	}

	/** Lets the main looper and the socket threads run until the condition holds (at most 8 s). */
	private void until(BooleanSupplier done) throws Exception {
		// Each of up to 400 passes moves the looper clock 10 ms and sleeps 10 ms; the assert below
		// fails the test if the condition never holds.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	private int act(String action, Object... args) throws Exception {
		platform.doAction(action, args);
		until(() -> platform.getState() != Platform.State_Doing);
		return platform.getState();
	}

	private void init() throws Exception {
		game.sdk.init(game, record());
		// Init is done when the first callback answer arrives.
		until(() -> !answers.isEmpty());
	}

	@Test
	public void initRunsTheHandshakeThenInitialize() throws Exception {
		init();
		assertEquals(Arrays.asList(HelperCode.SUCCESS), answers);
	}

	@Test
	public void versionRefusalFailsInitAndInitializeSocket() throws Exception {
		// A minimum version above the client's makes the handshake fail: init answers FAIL, and a
		// later InitializeSocket ends in State_SocketVersionFail.
		server.minVersion = 2;
		init();
		assertEquals(Arrays.asList(HelperCode.FAIL), answers);
		assertEquals(Platform.State_SocketVersionFail, act("InitializeSocket", "sdk.example", "80", "18"));
	}

	@Test
	public void initFailsWhenTheServerIsSilent10s() throws Exception {
		server.answerInit = false;
		game.sdk.init(game, record());
		until(() -> GameSocket.getInstance().connected);
		Thread.sleep(300);
		// The server never answers init: the socket connects, and 8 s of looper time bring no
		// answer but 2 s more bring FAIL, which places the timeout between 8 and 10 s.
		shadowOf(Looper.getMainLooper()).idleFor(8, TimeUnit.SECONDS);
		assertTrue(answers.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(Arrays.asList(HelperCode.FAIL), answers);
	}

	@Test
	public void initializeSocketConnectsAndRestartShakesHandsAgain() throws Exception {
		assertEquals(Platform.State_SocketSuccess, act("InitializeSocket", "sdk.example", "80", "18"));
		// The state is reset first, so the wait below sees the restart's own SocketSuccess and not
		// the one left by the first connect.
		platform.setStateDoing();
		platform.doAction("restartScoket", new Object[]{"sdk.example", "80", "18"});
		until(() -> platform.getState() == Platform.State_SocketSuccess);
	}

	@Test
	public void serverListsAreFetchedAndReadBack() throws Exception {
		// A long list: the server sends it gzipped (flag = unpacked length).
		for (int i = 4; i < 60; i++) {
			// Adds 56 entries (i from 4 to 59), making 59 with the three kept ones.
			server.servers.add(i + "|区" + i + "|1|127.0.0.1|" + (8000 + i));
		}
		init();
		// The timestamp argument is in seconds.
		String ts = "" + System.currentTimeMillis() / 1000;
		assertEquals(Platform.State_Success, act("ServerList", "18", "20", "2", "1", "", "1.0", "1", ts, "2", "0", "k"));
		assertEquals(Platform.State_Success, act("GetServerList", "notices"));
		assertArrayEquals(server.notices.values().toArray(), platform.getResult());
		act("GetServerList", "server");
		assertArrayEquals(server.servers.toArray(), platform.getResult());
		act("GetServerList", "oldserver");
		assertArrayEquals(new Object[]{"2|二区|1|127.0.0.1|8002"}, platform.getResult());

		// The page read back holds list entries 10 to 19, ten servers.
		assertEquals(Platform.State_Success, act("ServerPageList", "18", "20", "2", "1", "", "1.0", "1", ts, "2", "10", "0", "k"));
		act("GetServerPageList", "server");
		assertArrayEquals(server.servers.subList(10, 20).toArray(), platform.getResult());
	}

	@Test
	public void preOrderIdIsTheResultAndReachesTheHandler() throws Exception {
		init();
		final List<Object> handled = new ArrayList<Object>();
		// The handler is replaced so the pay answer can be caught; its parameter is an Object[]
		// whose first item is the order id.
		game.sdk.helperCallback = new HelperCallback() {
			public void callback(int state, Object param) {
				handled.add(state);
				handled.add(((Object[]) param)[0]);
			}
		};
		assertEquals(Platform.State_Success, act("GeneratePreOrder", "18", "release", "20", "2", "u1", "1", "r1", "3", "6", "", "gem", ""));
		String id = (String) platform.getResult()[0];
		// The server stores the order under the id returned as the result, at 600 cents.
		assertEquals(600, GameServer.orders.get(id).cents);
		until(() -> !handled.isEmpty());
		assertEquals(Arrays.asList(HelperCode.SUCCESS, id), handled);
	}

	@Test
	public void serverConfigIsSavedAndAppliedOnTheNextStart() throws Exception {
		server.config = "{\"android\":{\"enableNpcLogin\":true,\"loginConfig\":5}}";
		game.sdk.init(game, record());
		// The switch to the official login needs a restart: Initialize only asks for it.
		until(() -> ShadowDialog.getLatestDialog() instanceof FinishDialog);
		assertTrue(answers.isEmpty());

		// The new start reads the saved config, so NPC_impl is used with agent "500".
		open();
		assertTrue(field(platform, "sdk") instanceof NPC_impl);
		assertEquals("500", platform.agent);
		init();
		assertEquals(Arrays.asList(HelperCode.SUCCESS), answers);
		game.sdk.login(game, record());
		// The login call starts an activity; building LoginActivity with that same intent lets the
		// test inspect its views.
		Intent login = shadowOf(game).getNextStartedActivity();
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// loginConfig 5 = bits 0 and 2: QQ shown, WeChat and Weibo hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.image_quick_qq_v3).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.image_quick_wx_v3).getVisibility());

		// A pushed config is kept for the start after.
		String back = "{\"android\":{\"enableNpcLogin\":false}}";
		server.push(back);
		// Waits until the saved value is exactly the Base64 of the pushed text.
		until(() -> Base64.encode(back.getBytes()).equals(SharedPreferencesUtil.find(game, "appconf", "sdkconfig")));
		open();
		assertFalse(field(platform, "sdk") instanceof NPC_impl);
	}

	@Test
	public void serverXmlBecomesListsByTag() {
		// Each tag name maps to its texts in document order; for a parent tag such as area, the
		// list holds its children's texts, and msg only has to be present.
		Map<String, List<String>> data = GameSocket.getInstance().parseServerXml(
				"<r><ret>200</ret><msg><server>1</server><server>2</server><area><a>x</a><b>y</b></area></msg></r>");
		assertEquals(Arrays.asList("200"), data.get("ret"));
		assertEquals(Arrays.asList("1", "2"), data.get("server"));
		assertEquals(Arrays.asList("x", "y"), data.get("area"));
		assertNotNull(data.get("msg"));
	}
}
