package game;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.zenravio.agent.HelperCallback;
import com.zenravio.agent.NpcSdkHelper;

import loopback.GameServer;
import platform.Platform;

/**
 * The start: opens the example game under Robolectric with the stand-ins on loopback, and runs
 * the steps given in -Dcalls (separated by ";"). A step is one of
 *   NAME a,b,c        an NpcSdkHelper call; the Activity and the HelperCallback are filled in
 *   action NAME a,b   Platform.doAction(NAME, {a,b}); prints state and result
 *   type ID=text      types into the top screen's view with that id name (a row of boxes gets a
 *                     character each); text sms:PHONE is the code the game server's log shows for PHONE
 *   click ID          presses the top screen's view with that id name
 *   pick TEXT         picks the row showing TEXT in the open drop-down list
 *   result CODE k=v,..  hands the top screen the result of the screen it started (a sign-in)
 *   back              presses back on the top screen
 *   wait SECONDS      lets the program run
 * Everything that reaches the game's Actionable, callbacks and log is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private final Deque<Intent> startedBy = new ArrayDeque<Intent>();
	private GameActivity game;
	private volatile boolean answered;
	private int toasts;

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Servers.startAll();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		screens.push(game);
		pump(2);
		String calls = System.getProperty("calls", "");
		for (String step : calls.split(";")) {
			step = step.trim();
			if (step.length() > 0) {
				System.out.println(">>> " + step);
				run(step);
				showTop();
			}
		}
	}

	private void run(String step) throws Exception {
		int sp = step.indexOf(' ');
		String name = sp < 0 ? step : step.substring(0, sp);
		String rest = sp < 0 ? "" : step.substring(sp + 1).trim();
		Activity top = screens.peek();
		if ("wait".equals(name)) {
			pump(Double.parseDouble(rest));
		} else if ("type".equals(name)) {
			int eq = rest.indexOf('=');
			View box = find(top, rest.substring(0, eq));
			String text = rest.startsWith("sms:", eq + 1) ? GameServer.codeFor(rest.substring(eq + 5)) : rest.substring(eq + 1);
			for (int i = 0; box instanceof ViewGroup && i < text.length(); i++) {
				((TextView) ((ViewGroup) box).getChildAt(i)).setText(text.substring(i, i + 1));
			}
			if (box instanceof TextView) {
				((TextView) box).setText(text);
			}
		} else if ("click".equals(name)) {
			find(top, rest).performClick();
			settle();
		} else if ("pick".equals(name)) {
			ListView list = (ListView) first(shadowOf(game.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
			for (int i = 0; i < list.getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				List<String> texts = new ArrayList<String>();
				collect(row, texts);
				if (texts.toString().contains(rest)) {
					list.performItemClick(row, i, list.getItemIdAtPosition(i));
					break;
				}
			}
			settle();
		} else if ("back".equals(name)) {
			top.onBackPressed();
			settle();
		} else if ("result".equals(name)) {
			String[] parts = rest.split(" ", 2);
			Intent data = new Intent();
			if (parts.length > 1) {
				for (String kv : parts[1].split(",")) {
					String[] p = kv.split("=", 2);
					data.putExtra(p[0], p.length > 1 ? p[1] : "");
				}
			}
			Intent asked = shadowOf(top).getNextStartedActivity();
			shadowOf(top).receiveResult(asked == null ? new Intent() : asked, Integer.parseInt(parts[0]), data);
			settle();
		} else if ("action".equals(name)) {
			Field f = NpcSdkHelper.class.getDeclaredField("platform");
			f.setAccessible(true);
			Platform platform = (Platform) f.get(game.sdk);
			platform.doAction(rest.split(" ")[0], args(rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1) : null));
			pump(3);
			System.out.println("<<< state " + platform.getState() + " result " + Arrays.deepToString(platform.getResult()));
		} else {
			callHelper(name, args(rest));
		}
	}

	private void callHelper(String name, Object[] given) throws Exception {
		for (Method m : NpcSdkHelper.class.getMethods()) {
			if (!m.getName().equals(name)) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] values = new Object[types.length];
			int next = 0;
			for (int i = 0; i < types.length; i++) {
				if (Activity.class.isAssignableFrom(types[i])) {
					values[i] = game;
				} else if (types[i] == HelperCallback.class) {
					values[i] = new HelperCallback() {
						public void callback(int state, Object param) {
							answered = true;
							System.out.println("<<< callback " + state + " "
									+ (param instanceof Object[] ? Arrays.deepToString((Object[]) param) : param));
						}
					};
				} else {
					String v = next < given.length ? String.valueOf(given[next++]) : "";
					values[i] = types[i] == boolean.class ? (Object) Boolean.parseBoolean(v)
							: types[i] == int.class ? (Object) Integer.parseInt(v) : v;
				}
			}
			answered = false;
			m.invoke(game.sdk, values);
			for (int t = 0; t < 300 && !answered; t++) {
				pump(0.05);
			}
			settle();
			return;
		}
		throw new IllegalArgumentException("no NpcSdkHelper call " + name);
	}

	private static Object[] args(String text) {
		return text == null || text.isEmpty() ? new Object[0] : text.split(",", -1);
	}

	/** Runs the main looper in step with real time, so that worker threads can answer. */
	private void pump(double seconds) throws InterruptedException {
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
			follow();
		} while (System.currentTimeMillis() < end);
	}

	private void settle() throws InterruptedException {
		pump(1);
	}

	/** Opens the screens that the top screen started, and closes the finished ones. */
	private void follow() {
		Activity top = screens.peek();
		Intent next = shadowOf(top).peekNextStartedActivityForResult() == null ? null
				: shadowOf(top).peekNextStartedActivityForResult().intent;
		if (next != null && next.getComponent() != null && isOwn(next)) {
			shadowOf(top).getNextStartedActivity();
			shadowOf(top).getNextStartedActivityForResult();
			Activity screen = (Activity) Robolectric.buildActivity(load(next), next).setup().get();
			startedBy.push(next);
			screens.push(screen);
			System.out.println("=== opened " + screen.getClass().getName());
		}
		while (screens.size() > 1 && screens.peek().isFinishing()) {
			Activity done = screens.pop();
			Intent how = startedBy.pop();
			System.out.println("=== closed " + done.getClass().getName());
			shadowOf(screens.peek()).receiveResult(how, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		}
	}

	private static boolean isOwn(Intent intent) {
		try {
			return Activity.class.isAssignableFrom(load(intent));
		} catch (RuntimeException e) {
			return false;
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> load(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static View find(Activity screen, String idName) {
		int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
		View v = id == 0 ? null : shown(screen.getWindow().getDecorView(), id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName + " on " + screen.getClass().getName());
		}
		return v;
	}

	/** The shown view with that id (screens may hide views with the same id). */
	private static View shown(View v, int id) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v.getId() == id) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = shown(((ViewGroup) v).getChildAt(i), id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View first(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Prints the shown texts of the top screen, as a person would read them. */
	private void showTop() {
		Activity top = screens.peek();
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("=== toast " + ShadowToast.getTextOfLatestToast());
		}
		if (top == game || top.getWindow() == null) {
			return;
		}
		List<String> shown = new ArrayList<String>();
		collect(top.getWindow().getDecorView(), shown);
		System.out.println("=== " + top.getClass().getSimpleName() + " shows " + shown);
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			String id = "";
			try {
				id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + ":" : "";
			} catch (RuntimeException e) {
				// a view with a generated id
			}
			out.add(id + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
