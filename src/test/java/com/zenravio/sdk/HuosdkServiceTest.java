/*
 * Runs HuosdkService under Robolectric. The first test checks that a start carrying an APK URL
 * queues one DownloadManager request, saved to a file named after the URL's last path segment, and
 * registers for download completion. The second checks that a finished download starts an install
 * activity for its content URI.
 */
package com.zenravio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import loopback.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class HuosdkServiceTest {

	@Test
	public void startDownloadQueuesTheApkAndStartAlone() {
		Application app = RuntimeEnvironment.getApplication();
		String url = AccountServer.BASE + "/download/game.apk";
		HuosdkService.startDownload(app, url);
		// The request is checked only after the service has been created and handed the start
		// command.
		Intent started = shadowOf(app).getNextStartedService();
		HuosdkService service = Robolectric.buildService(HuosdkService.class, started).create().startCommand(0, 1).get();

		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		DownloadManager.Request request = dm.getRequest(service.receiver.getDownloadId());
		assertEquals(url, shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/game.apk"));
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));

		// A plain start without a URL leaves the request count at 1, so no second download is
		// queued.
		HuosdkService.start(app);
		Robolectric.buildService(HuosdkService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
		assertEquals(1, dm.getRequestCount());
	}

	@Test
	public void aDownloadedApkIsOfferedForInstall() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The service is started with the URL extra set directly. The query string does not carry
		// into the file name, so the destination is still game.apk.
		Intent start = new Intent(app, HuosdkService.class).putExtra(HuosdkService.DOWNLOAD_APK_URL_KEY, AccountServer.BASE + "/download/game.apk?v=2");
		long id = Robolectric.buildService(HuosdkService.class, start).create().startCommand(0, 1).get().receiver.getDownloadId();
		DownloadManager.Request request = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
		File apk = new File(shadowOf(request).getDestination().getPath());
		assertEquals("game.apk", apk.getName());
		apk.getParentFile().mkdirs(); // what the download manager writes
		apk.createNewFile();
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals("content://downloads/all_downloads/" + id, install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
	}
}
