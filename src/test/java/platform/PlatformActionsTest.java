/*
 * Calls Platform.doAction on a Robolectric GameActivity and checks the state and result Platform
 * reports. It also checks the side effects: files under external storage, dialogs, the clipboard,
 * network receivers, and actions passed back through the callback. run idles the main looper after
 * each action so posted work is done before getState is read. GAME_TYPE is static, so
 * restoreGameType sets it back to GAME_chenyuan after every test; without that, a change would
 * carry into later tests.
 */
package platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.zenravio.caui.R;
import com.zenravio.sdk.receiver.NetBroadcastReceiver;
import com.zenravio.sdk.view.WebDialog;

import game.GameActivity;
import platform.common.DeviceState;

@RunWith(RobolectricTestRunner.class)
public class PlatformActionsTest {
	private ActivityController<GameActivity> controller;
	private Platform platform;
	/**
	 * Each array Platform sends back through the callback given in setUp. Tests count them by
	 * their first element, the action name.
	 */
	private final List<Object[]> actions = new ArrayList<Object[]>();

	@Before
	public void setUp() {
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		// A fresh Platform for each test, so state and result never carry over.
		platform = new Platform(controller.get(), actions::add);
	}

	@After
	public void restoreGameType() {
		Platform.GAME_TYPE = Platform.GAME_chenyuan;
	}

	private int run(String action, Object... args) {
		platform.doAction(action, args);
		shadowOf(Looper.getMainLooper()).idle();
		return platform.getState();
	}

	@Test
	public void saveThenSelectForBothGameTypesAndDelete() {
		// package_app "chenyuan": the FileRecord file keeps the whole array, key included.
		assertEquals(Platform.State_Success, run("saveDB", "k", "a", "b"));
		assertEquals(Platform.State_Success, run("selectDB", "k"));
		// Under the default game type the whole saved array comes back, key first.
		assertArrayEquals(new Object[]{"k", "a", "b"}, platform.getResult());
		assertEquals(Platform.State_Fail, run("selectDB", "none"));
		// deleteDB is called directly with a null argument list; after it the key can no longer be
		// selected.
		platform.deleteDB("deleteDB", null);
		assertEquals(Platform.State_Fail, run("selectDB", "k"));

		Platform.GAME_TYPE = Platform.GAME_80S;
		assertEquals(Platform.State_Success, run("saveDB", "k", "a,b", "c"));
		assertEquals(Platform.State_Success, run("selectDB", "k"));
		assertArrayEquals(new Object[]{"k", "a,b", "c"}, platform.getResult());
		// Under GAME_80S a missing key still reports success, with an empty result instead of
		// Fail.
		assertEquals(Platform.State_Success, run("selectDB", "none"));
		assertEquals(0, platform.getResult().length);
	}

	@Test
	public void deviceActions() {
		assertEquals(Platform.State_Success, run("DeviceInfo", "devid"));
		// The result is the same value kept in Platform's static deviceInfo map for that key.
		assertEquals(Platform.deviceInfo.get("devid"), platform.getResult()[0]);
		assertFalse(((String) platform.getResult()[0]).isEmpty());
		// An unknown key is reported as Fail.
		assertEquals(Platform.State_Fail, run("DeviceInfo", "nokey"));
		assertEquals(Platform.State_Success, run("DeviceInfo", "baseband"));
		assertFalse(((String) platform.getResult()[0]).isEmpty());
		// the wifi mac is the fixed 02:00:00:00:00:00 here, which no device id may be
		assertNotEquals("020000000000", new DeviceState().getDeviceId(controller.get()));
		assertEquals(Platform.State_Success, run("FreeDisk"));
		// parseInt throws if FreeDisk's result is not a plain integer string, which fails the
		// test.
		Integer.parseInt((String) platform.getResult()[0]);

		Context app = controller.get().getApplicationContext();
		// A one-row contacts cursor. moveToNext is true only for row 0, and column 0 gives the
		// name while any other gives the number. Contacts joins them as "name:number".
		shadowOf(app.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new BaseCursor() {
			int row = -1;

			public boolean moveToNext() {
				return ++row < 1;
			}

			public String getString(int column) {
				return column == 0 ? "张三" : "13800000000";
			}

			public void close() {
			}
		});
		assertEquals(Platform.State_Success, run("Contacts"));
		assertArrayEquals(new Object[]{"张三:13800000000"}, platform.getResult());

		// The copied text is trimmed, as the assert below shows.
		run("SetClipboardTxt", " copied ");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void machineStateGivesNetworkKindAndRoot() {
		ConnectivityManager cm = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(Platform.State_Success, run("MachineState"));
		// The first element is the network kind: wifi gives "1", mobile "2", and no active network
		// "0".
		assertArrayEquals(new Object[]{"1", "0"}, platform.getResult());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		run("MachineState");
		assertEquals("2", platform.getResult()[0]);
		shadowOf(cm).setActiveNetworkInfo(null);
		run("MachineState");
		assertEquals("0", platform.getResult()[0]);
	}

	@Test
	public void extractPluginCopiesOnceAndRestarts() throws Exception {
		File update = new File(Environment.getExternalStorageDirectory(), "Security/update/lowdev");
		// Action 459 copies the lowdev asset to Security/update/lowdev and passes exactly one
		// RestartGame back to the game.
		assertEquals(Platform.State_Success, run("ExtractPlugin", "459"));
		String asset = new String(readAsset("lowdev"), StandardCharsets.UTF_8);
		assertEquals(asset, new String(Files.readAllBytes(update.toPath()), StandardCharsets.UTF_8));
		assertEquals(1, actions.stream().filter(a -> "RestartGame".equals(a[0])).count());

		run("ExtractPlugin", "459");
		// A second extract with the same number adds no second restart.
		assertEquals(1, actions.stream().filter(a -> "RestartGame".equals(a[0])).count());

		assertEquals("尘缘", platform.getGameInfo("gamename"));
	}

	@Test
	public void newerPluginOverwritesOnlyWhenTheClientIsOlder() throws Exception {
		File update = new File(Environment.getExternalStorageDirectory(), "Security/update/lowdev");
		File marker = new File(Environment.getExternalStorageDirectory(), "Security/fststartgame_1");
		update.getParentFile().mkdirs();
		Files.write(update.toPath(), "old".getBytes(StandardCharsets.UTF_8));
		// With a file already in place, 460 leaves its contents alone.
		run("ExtractPlugin", "460");
		assertEquals("old", new String(Files.readAllBytes(update.toPath()), StandardCharsets.UTF_8));
		// delete() returning true shows the 460 run left the fststartgame_1 marker. Once it is
		// removed, 459 overwrites the file with the asset.
		assertTrue(marker.delete());
		run("ExtractPlugin", "459");
		assertArrayEquals(readAsset("lowdev"), Files.readAllBytes(update.toPath()));
	}

	private byte[] readAsset(String name) throws Exception {
		return controller.get().getAssets().open(name).readAllBytes();
	}

	@Test
	public void miniWebOpensAndClosesWithoutCrash() {
		// The test only checks the dialog opens and closes; the numeric arguments are passed as
		// given.
		run("ShowMiniWeb", "http://127.0.0.1:18080/usercenter", "40", "40", "true");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof WebDialog);
		assertTrue(dialog.isShowing());
		// The exit image closes the dialog but must not finish the game's activity.
		dialog.findViewById(R.id.iamge_webdialog_exit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(controller.get().isFinishing());
	}

	@Test
	public void exitConfirmFinishesOnlyOnYes() {
		platform.exitConfirm_();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getTitle().toString());
		// The negative button leaves the game running; only the positive one finishes the
		// activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(controller.get().isFinishing());
		platform.exitConfirm_();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void lifecycleAndHandOffs() {
		// GetQrCode is still in progress when run returns. The following hand-offs are only
		// required not to throw.
		assertEquals(Platform.State_Doing, run("GetQrCode"));
		run("CreateQrCode", "http://127.0.0.1:18080/qr");
		run("EnableThirdSdk");
		run("EnableDataTrack");
		run("Intent", new android.content.Intent());
		run("Result", 1, 0, null);
		// Two NetBroadcastReceivers are registered at this point. Destroying the activity removes
		// one, and the Destroy action removes the other.
		assertEquals(2, netReceivers());
		controller.pause().stop().destroy();
		assertEquals(1, netReceivers());
		run("Destroy");
		assertEquals(0, netReceivers());
	}

	private int netReceivers() {
		int n = 0;
		ShadowApplication app = Shadow.extract(controller.get().getApplication());
		// Only receivers of type NetBroadcastReceiver are counted; others registered by the app
		// are ignored.
		for (ShadowApplication.Wrapper w : app.getRegisteredReceivers()) {
			BroadcastReceiver r = w.getBroadcastReceiver();
			n += r instanceof NetBroadcastReceiver ? 1 : 0;
		}
		return n;
	}
}
