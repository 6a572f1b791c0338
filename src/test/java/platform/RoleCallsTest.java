/*
 * Checks that the game's role calls and the CreateRole2 and Register actions reach the SDK adapter
 * with their arguments, in call order. The test starts the loopback servers and opens
 * GameActivity, then replaces Platform._this.sdk with an Agent_impl whose overrides log each call.
 * Each log entry includes the private argument array of the NPCRoleInfo it receives, read by
 * reflection.
 */
package platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.sdk.agent.Agent_impl;
import com.sdk.base.interfaces.NPCAntiAddictionQueryListerner;
import com.sdk.base.model.NPCRoleInfo;

import game.GameActivity;
import game.Servers;

@RunWith(RobolectricTestRunner.class)
public class RoleCallsTest {
	private final List<String> calls = new ArrayList<String>();

	@Test
	public void roleCallsKeepTheirArgumentsAndHandThemToTheAdapter() throws Exception {
		Servers.startAll();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		Platform platform = Platform._this;
		// The adapter is swapped after setup, so only the calls below are recorded.
		platform.sdk = new Agent_impl() {
			public void submitGameInfo(int type, NPCRoleInfo r) {
				calls.add("submit " + args(r, "submitArgs"));
			}

			public void doAntiAddictionQuery(NPCAntiAddictionQueryListerner l) {
				calls.add("antiAddiction");
			}

			public void onLevelUP(NPCRoleInfo r) {
				calls.add("levelup " + args(r, "levelupArgs"));
			}

			public void onCreateRole(NPCRoleInfo r) {
				calls.add("createRole " + args(r, "createRoleArgs"));
			}

			public void onRegister(NPCRoleInfo r) {
				calls.add("register " + args(r, "registerArgs"));
			}
		};
		game.sdk.createRole(game, "s1", "Server1", "r1", "Hero");
		// enterGame is expected to log a submit and then an anti-addiction query; the submit array
		// reorders the ten arguments and holds values not passed here, such as "Security" and a
		// null.
		game.sdk.enterGame(game, "s1", "Server1", "r1", "Hero", "10", "1", "guild", "0", "123");
		game.sdk.levelup(game, "s1", "Server1", "r1", "Hero", "11", "1");
		platform.doAction("CreateRole2", new Object[] { "r1", "Hero" });
		platform.doAction("Register", new Object[] { "u1" });
		// Runs the work the calls posted to the main looper, so the log is complete before it is
		// compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("submit [r1, Hero, 10, s1, Server1, guild, Security, 0, null, 1, 123]", "antiAddiction",
				"levelup [11, s1, Server1, r1, Hero, 1]", "createRole [r1, Hero]", "register [u1]"), calls);
		// The state is the one left by the last action, Register.
		assertEquals(Platform.State_Success, platform.getState());
	}

	/**
	 * Reads a private Object[] field of NPCRoleInfo by name and formats it with Arrays.toString. A
	 * missing field or refused access becomes an IllegalStateException, which fails the test.
	 */
	private static String args(NPCRoleInfo r, String name) {
		try {
			Field f = NPCRoleInfo.class.getDeclaredField(name);
			f.setAccessible(true);
			return Arrays.toString((Object[]) f.get(r));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
