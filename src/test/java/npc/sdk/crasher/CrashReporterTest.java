/*
 * Tests the crash reporter end to end against a loopback CrashServer. An uncaught exception is
 * reported with its message, stack, device fields and other threads' stacks. When the server
 * refuses, the record stays in CrashDB until CacheUploader sends it. ParamPref settings limit
 * storage and whether sending happens at all. setUp clears the static handler_ and
 * GlobalValue.value_ so each init installs a fresh handler. It also sets a default handler that
 * releases the latch once the reporter passes the crash on.
 */
package npc.sdk.crasher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import loopback.CrashServer;
import npc.sdk.crasher.conf.NetConfig;
import npc.sdk.crasher.conf.ParamPref;
import npc.sdk.crasher.db.CrashDB;
import npc.sdk.crasher.util.CommitUtil;
import npc.sdk.crasher.util.StringUtil;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {
	private Context context;
	private String url;
	private CrashServer server;
	/**
	 * Released by the handler the reporter chains to, so waiting on it means the report was
	 * attempted.
	 */
	private final CountDownLatch chained = new CountDownLatch(1);

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		server = CrashServer.start();
		Field handler = CrashExceptionHandler.class.getDeclaredField("handler_");
		handler.setAccessible(true);
		// handler_ is static; without this reset a handler from an earlier test would stay
		// installed.
		handler.set(null, null);
		GlobalValue.value_ = null;
		url = context.getString(context.getResources().getIdentifier("URL_listenCrash", "string", context.getPackageName()));
		NetConfig.setUrl(url);
		// the handler the reporter chains to after reporting
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.countDown());
	}

	@After
	public void tearDown() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** ListenCrash's call: init against the crash URL, then a thread dies of an uncaught exception. */
	private void initAndCrash() throws Exception {
		CrashReporterApi.init(context, "1001", "1-2", url, false,
				new String[]{"devid", "d1", "imei", "", "mac", "m", "resolution", "720x1280"});
		// Waits at most 500 × 10 ms = 5 s for init to install a CrashExceptionHandler as default.
		// A crash before that would skip the reporter.
		for (int i = 0; i < 500 && !(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashExceptionHandler); i++) {
			Thread.sleep(10);
		}
		Thread crasher = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crasher.start();
		assertTrue(chained.await(30, TimeUnit.SECONDS));
	}

	private static void assertCrash(JSONObject record) throws Exception {
		String et = record.getJSONObject("data").getString("et");
		assertTrue(et, et.startsWith("java.lang.IllegalStateException: boom"));
		// A lambda frame of this class shows the stack is the crasher thread's own.
		assertTrue(et, et.contains("at npc.sdk.crasher.CrashReporterTest.lambda$"));
		assertEquals("d1", record.getJSONObject("dei").getString("devid"));
		// a crash carries the other threads' stacks
		assertTrue(record.getJSONObject("data").has("oti"));
	}

	@Test
	public void uncaughtExceptionReachesServerWithClassAndStack() throws Exception {
		initAndCrash();
		assertEquals(1, server.records.size());
		assertCrash(server.records.get(0));
		// A record the server accepted is not kept in the database.
		assertEquals(0, new CrashDB(context).getAll().size());
	}

	@Test
	public void refusedCrashIsKeptAndSentLater() throws Exception {
		server.refuse = true;
		initAndCrash();
		// With the server refusing, nothing arrives, but the crash is stored instead of lost.
		assertEquals(0, server.records.size());
		assertEquals(1, new CrashDB(context).getAll().size());

		server.refuse = false;
		// run() is called on the test thread, so the upload is finished when the asserts below
		// run.
		CacheUploader.getUploader(context).run();
		assertEquals(1, server.records.size());
		assertCrash(server.records.get(0));
		assertEquals(0, new CrashDB(context).getAll().size());
	}

	@Test
	public void storedExceptionIsSentWithItsMessage() throws Exception {
		new CrashDB(context).storeException(CommitUtil.makeRecord(context, 0, 11, "bad input", "java.lang.Error: x\n", ""));
		CacheUploader.getUploader(context).run();
		assertEquals(1, server.records.size());
		// The message given to makeRecord reaches the server as data.msg.
		assertEquals("bad input", server.records.get(0).getJSONObject("data").getString("msg"));
	}

	@Test
	public void uploadTypeOneOnlyStores() throws Exception {
		// With po set to 1, submitCrashInfo only stores the record.
		ParamPref.setPo(context, 1);
		CrashExceptionHandler.get(context).submitCrashInfo(0, StringUtil.descStackTrace(new IllegalStateException("boom")), "");
		assertEquals(0, server.records.size());
		assertEquals(1, new CrashDB(context).getAll().size());
	}

	@Test
	public void storedCrashesAreCappedAndDroppedAfterRefusedResends() throws Exception {
		// With rc 2 only two of the three stores remain, and the oldest (Error: 0) is gone.
		ParamPref.setRc(context, 2);
		ParamPref.setMc(context, 0);
		for (int i = 0; i < 3; i++) {
			CommitUtil.storeSubmit(context, CommitUtil.makeRecord(context, 0, 10, "", "java.lang.Error: " + i + "\n", ""));
		}
		CrashDB db = new CrashDB(context);
		assertEquals(2, db.getAll().size());
		// The stored text is form-encoded: "java.lang.Error: 1\n" becomes
		// "java.lang.Error%3A+1%0A".
		assertEquals("java.lang.Error%3A+1%0A", db.getAll().get(0).getEt());

		server.refuse = true;
		CacheUploader.getUploader(context).run();
		// With these settings, records survive one refused upload run and are dropped after the
		// second.
		assertEquals(2, db.getAll().size());
		CacheUploader.getUploader(context).run();
		assertEquals(0, db.getAll().size());
	}
}
