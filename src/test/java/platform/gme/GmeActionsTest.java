/*
 * Runs Platform's GME_ voice actions against the shared loopback VoiceServer under Robolectric and
 * checks each outcome through getState and getResult. setUp builds a Platform whose Actionable
 * drops everything, then runs GME_init for user "u1". An action may finish on another thread, so
 * run keeps idling the main looper until the state leaves State_Doing. The tests cover the record,
 * upload, download, length and play chain, room and microphone state, and actions that must fail.
 */
package platform.gme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import loopback.VoiceServer;
import platform.Actionable;
import platform.Platform;

@RunWith(RobolectricTestRunner.class)
public class GmeActionsTest {
	private Platform platform;

	@Before
	public void setUp() {
		VoiceServer.shared();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		platform = new Platform(activity, new Actionable() {
			public void putAction(Object[] as) {
			}
		});
		platform.doAction("GME_init", new Object[]{"u1"});
	}

	/** Runs an action, lets the main looper and the voice calls finish, returns the state. */
	private int run(String action, Object... args) throws Exception {
		platform.doAction(action, args);
		// Makes at most 500 passes with a 10 ms sleep each, about 5 s of real time; a state still
		// at Doing is returned as is, not failed.
		for (int i = 0; i < 500 && platform.getState() == Platform.State_Doing; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return platform.getState();
	}

	@Test
	public void recordedMessageIsUploadedDownloadedAndMeasured() throws Exception {
		run("GME_audio_start_record");
		assertEquals(Platform.State_Success, run("GME_audio_stop_record"));
		// The stop result is a URL-encoded path to the recorded file, so it is decoded before the
		// file is written.
		Object recorded = platform.getResult()[0];
		// MediaRecorder is shadowed and writes nothing: put the recording's bytes in its place.
		byte[] voice = {35, 33, 65, 77, 82, 10, (byte) 0xf0, 0};
		Files.write(Paths.get(URLDecoder.decode((String) recorded)), voice);

		assertEquals(Platform.State_Success, run("GME_audio_upload", recorded));
		// The upload result is passed straight to the download action.
		assertEquals(Platform.State_Success, run("GME_audio_downlaod", platform.getResult()[0]));
		Object local = platform.getResult()[0];
		// The download stores its copy under a path other than the recording's, and the byte
		// comparison below proves that the content survived the trip through the server.
		assertNotEquals(recorded, local);
		String localPath = URLDecoder.decode((String) local);
		assertArrayEquals(voice, Files.readAllBytes(Paths.get(localPath)));

		// The shadowed retriever reads no file: give it the duration a real one would read.
		ShadowMediaMetadataRetriever.addMetadata(localPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "1500");
		assertEquals(Platform.State_Success, run("GME_audio_length", local));
		// The result is the duration as the retriever reports it, in milliseconds.
		assertEquals("1500", platform.getResult()[0]);

		// A play stopped midway ends as its completion would end it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(localPath), new ShadowMediaPlayer.MediaInfo(1500, 0));
		platform.doAction("GME_audio_play", new Object[]{local});
		assertEquals(Platform.State_Doing, platform.getState());
		// A play that replaces it keeps the state until the new one ends.
		platform.doAction("GME_audio_play", new Object[]{local});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Platform.State_Doing, platform.getState());
		// Stopping the replacement play is what finally moves the state to Success.
		assertEquals(Platform.State_Success, run("GME_audio_stop_play"));
	}

	@Test
	public void roomShowsUserAndMicState() throws Exception {
		// The room must be entered before the microphone and user queries can succeed.
		assertEquals(Platform.State_Success, run("GME_Real_time_enableRoom", "u1", "6", "1", "room7", "1700000000"));
		run("GME_Real_time_openMic");
		assertEquals(Platform.State_Success, run("GME_Real_time_getMicState"));
		// openMic's own state is not checked; its effect shows here as mic state "1".
		assertEquals("1", platform.getResult()[0]);
		assertEquals(Platform.State_Success, run("GME_Get_userState"));
		// The user state is JSON text that contains the user id.
		assertTrue(((String) platform.getResult()[0]).contains("\"userid\":\"u1\""));
		assertEquals(Platform.State_Success, run("GME_Real_time_exitRoom"));
		// Once the room is left, the mic state query fails.
		assertEquals(Platform.State_Fail, run("GME_Real_time_getMicState"));
	}

	@Test
	public void failuresLeaveStateFail() throws Exception {
		assertEquals(Platform.State_Fail, run("GME_audio_text", "http%3A%2F%2F127.0.0.1%3A18080%2Fgme%2Ffile%2F1.amr"));
		// Stopping a recording that was never started fails.
		assertEquals(Platform.State_Fail, run("GME_audio_stop_record"));
	}
}
