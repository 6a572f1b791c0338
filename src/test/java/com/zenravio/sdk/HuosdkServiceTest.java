package com.zenravio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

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
		Intent started = shadowOf(app).getNextStartedService();
		HuosdkService service = Robolectric.buildService(HuosdkService.class, started).create().startCommand(0, 1).get();

		ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, dm.getRequestCount());
		DownloadManager.Request request = dm.getRequest(service.receiver.getDownloadId());
		assertEquals(url, shadowOf(request).getUri().toString());
		assertTrue(shadowOf(request).getDestination().getPath().endsWith("/game.apk"));
		assertTrue(shadowOf(app).getRegisteredReceivers().stream()
				.anyMatch(w -> w.getIntentFilter().hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)));

		HuosdkService.start(app);
		Robolectric.buildService(HuosdkService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
		assertEquals(1, dm.getRequestCount());
	}
}
