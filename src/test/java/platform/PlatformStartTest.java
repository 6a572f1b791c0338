/*
 * Robolectric tests of the SDK adapter that Platform picks while it is built, and of the
 * InitializeConfig message. Each test builds a Platform whose Actionable stores every array it is
 * handed in actions, so the first message sent can be read back. With no saved config, the
 * Agent_impl adapter is used with agent "20". A Base64 JSON config saved under
 * "appconf"/"sdkconfig" that enables NPC login switches it to NPC_impl, agent "500" and channel
 * "10020". PackInitializeConfig must round-trip its array and refuse entries that do not form
 * triples.
 */
package platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

import com.sdk.NPC_impl;
import com.sdk.PackInitializeConfig;
import com.sdk.agent.Agent_impl;

import platform.common.Base64;
import platform.common.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class PlatformStartTest {
	/**
	 * JUnit makes a new test instance for each test, so each test starts with an empty list.
	 */
	private final List<Object[]> actions = new ArrayList<Object[]>();

	private Platform start(Activity activity) {
		return new Platform(activity, new Actionable() {
			public void putAction(Object[] args) {
				actions.add(args);
			}
		});
	}

	@Test
	public void firstStartRunsAgentImplAndSendsTheGlobalVariables() {
		Platform platform = start(Robolectric.buildActivity(Activity.class).setup().get());
		assertTrue(platform.sdk instanceof Agent_impl);
		assertEquals("20", platform.agent);
		// The config array is the action name followed by name/type/value triples, so the entries
		// after the name come in multiples of 3 and a variable's type sits right after its name.
		Object[] config = actions.get(0);
		assertEquals("InitializeConfig", config[0]);
		assertEquals(0, (config.length - 1) % 3);
		List<Object> triples = Arrays.asList(config);
		int lowDev = triples.indexOf("IsLowDev");
		assertEquals("Boolean", config[lowDev + 1]);
		assertTrue(triples.contains("ProductionTime"));
	}

	@Test
	public void savedConfigEnablingNpcLoginRunsNpcImpl() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The config has to be saved before Platform is built, because the adapter has already
		// been chosen when the constructor returns.
		SharedPreferencesUtil.save(activity, "appconf", "sdkconfig",
				Base64.encode("{\"android\":{\"enableNpcLogin\":true,\"loginConfig\":3}}".getBytes()));
		Platform platform = start(activity);
		assertTrue(platform.sdk instanceof NPC_impl);
		assertEquals("500", platform.agent);
		assertEquals("10020", platform.channel);
	}

	@Test
	public void initializeConfigRoundTripsAndRejectsBrokenTriples() {
		PackInitializeConfig config = new PackInitializeConfig();
		config.AppNeedPayOrder(true);
		config.setAgent("20");
		String[] sent = config.toArray();
		String[] back = new PackInitializeConfig().addArgsFromArray(sent).toArray();
		// The arrays are compared as sets, so the order of the triples may differ after the round
		// trip.
		assertEquals(new HashSet<String>(Arrays.asList(sent)), new HashSet<String>(Arrays.asList(back)));
		try {
			// One triple plus one stray entry: four entries after the name, which is not a
			// multiple of 3.
			new PackInitializeConfig().addArgsFromArray(new String[] { "InitializeConfig", "A", "Number", "1", "B" });
			throw new AssertionError("four leftover entries must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}
}
