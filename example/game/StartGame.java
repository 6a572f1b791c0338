package game;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.BillingStandIn;

import com.zenravio.agent.HelperCallback;
import com.zenravio.agent.NpcSdkHelper;
import com.zenravio.sdk.manage.NPCSdkManager;

import loopback.GameServer;
import platform.Platform;

/**
 * The start: opens the example game under Robolectric with the stand-ins on loopback, and runs
 * the steps given in -Dcalls (separated by ";"). A step is one of
 *   NAME a,b,c        an NpcSdkHelper call; the Activity and the HelperCallback are filled in
 *   action NAME a,b   Platform.doAction(NAME, {a,b}); prints state and result
 *   type ID=text      types into the top screen's view with that id name (a row of boxes gets a
 *                     character each); text sms:TO is the code the game server's log shows for the
 *                     phone or email TO
 *   click ID          presses the view with that id name on the top screen (or its shown dialog)
 *   pick TEXT         picks the row showing TEXT in the open drop-down list
 *   result CODE k=v,..  hands the top screen the result of the screen it started (a sign-in)
 *   back              presses back on the top screen
 *   product ID,price,currency  adds a product to the Play Store's catalogue (nothing is paid)
 *   wait SECONDS      lets the program run
 *   server NAME=value sets a setting of the game server stand-in (mode, config, minVersion, answerInit)
 *   server push TEXT  the game server pushes a server config (type 2)
 *   later SECONDS     moves the game's clock on at once (its timers due by then run)
 *   set C.FIELD=value sets a stand-in's static switch, e.g. loopback.AccountServer.failTracking=true
 *   manager NAME a,b  an NPCSdkManager call, filled in as an NpcSdkHelper call
 * Everything that reaches the game's Actionable, callbacks and log is printed. A web page shown
 * in a dialog is fetched and its text printed; its refresh is followed as a browser would.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {
	private final Deque<Activity> screens = new ArrayDeque<Activity>();
	private final Deque<Intent> startedBy = new ArrayDeque<Intent>();
	private final Deque<ActivityController<? extends Activity>> built = new ArrayDeque<ActivityController<? extends Activity>>();
	private GameActivity game;
	private volatile boolean answered;
	private BillingStandIn store;

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Servers.startAll();
		game = Robolectric.buildActivity(GameActivity.class).setup().get();
		screens.push(game);
		store = new BillingStandIn(game.getApplicationContext());
		shadowOf(game.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "Billing"), store);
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
		} else if ("later".equals(name)) {
			shadowOf(Looper.getMainLooper()).idleFor((long) (Double.parseDouble(rest) * 1000), TimeUnit.MILLISECONDS);
			settle();
		} else if ("set".equals(name)) {
			int eq = rest.indexOf('='), dot = rest.lastIndexOf('.', eq);
			Field f = Class.forName(rest.substring(0, dot)).getField(rest.substring(dot + 1, eq));
			f.set(null, f.getType() == boolean.class ? (Object) Boolean.parseBoolean(rest.substring(eq + 1)) : rest.substring(eq + 1));
		} else if ("manager".equals(name)) {
			String[] parts = rest.split(" ", 2);
			callHelper(NPCSdkManager.getInstance(), parts[0], args(parts.length > 1 ? parts[1] : null));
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
			List<View> lists = new ArrayList<View>();
			find(shadowOf(game.getApplication()).getLatestPopupWindow().getContentView(), ListView.class, lists);
			ListView list = (ListView) lists.get(0);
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
		} else if ("product".equals(name)) {
			String[] p = rest.split(",");
			store.addProduct(p[0], p[1], p[2]);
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
		} else if ("server".equals(name)) {
			if (rest.startsWith("push ")) {
				GameServer.shared().push(rest.substring(5));
			} else {
				Field f = GameServer.class.getField(rest.substring(0, rest.indexOf('=')));
				String v = rest.substring(rest.indexOf('=') + 1);
				f.set(GameServer.shared(), f.getType() == int.class ? (Object) Integer.parseInt(v)
						: f.getType() == boolean.class ? (Object) Boolean.parseBoolean(v) : v);
			}
			settle();
		} else if ("action".equals(name)) {
			Field f = NpcSdkHelper.class.getDeclaredField("platform");
			f.setAccessible(true);
			Platform platform = (Platform) f.get(game.sdk);
			platform.doAction(rest.split(" ")[0], args(rest.contains(" ") ? rest.substring(rest.indexOf(' ') + 1) : null));
			pump(3);
			System.out.println("<<< state " + platform.getState() + " result " + Arrays.deepToString(platform.getResult()));
		} else {
			callHelper(game.sdk, name, args(rest));
		}
	}

	private void callHelper(Object target, String name, Object[] given) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(name)) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] values = new Object[types.length];
			int next = 0;
			for (int i = 0; i < types.length; i++) {
				if (types[i].isAssignableFrom(Activity.class)) {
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
			answered = !Arrays.asList(types).contains(HelperCallback.class);
			m.invoke(target, values);
			for (int t = 0; t < 300 && !answered; t++) {
				pump(0.05);
			}
			settle();
			return;
		}
		throw new IllegalArgumentException("no " + target.getClass().getSimpleName() + " call " + name);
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
		Intent next = shadowOf(top).peekNextStartedActivity();
		if (next != null && next.getComponent() != null && isOwn(next)) {
			shadowOf(top).getNextStartedActivity();
			if (shadowOf(top).peekNextStartedActivityForResult() != null
					&& shadowOf(top).peekNextStartedActivityForResult().intent.filterEquals(next)) {
				shadowOf(top).getNextStartedActivityForResult();
			}
			ActivityController<? extends Activity> made = Robolectric.buildActivity(load(next), next).setup();
			Activity screen = made.get();
			built.push(made);
			startedBy.push(next);
			screens.push(screen);
			System.out.println("=== opened " + screen.getClass().getName());
		}
		while (screens.size() > 1 && screens.peek().isFinishing()) {
			Activity done = screens.pop();
			Intent how = startedBy.pop();
			System.out.println("=== closed " + done.getClass().getName());
			shadowOf(screens.peek()).receiveResult(how, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
			built.pop().pause().stop().destroy();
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
		if (v == null && id != 0 && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			v = ShadowDialog.getLatestDialog().findViewById(id);
		}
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

	/** Prints the shown texts of the top screen, as a person would read them. */
	private void showTop() throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		List<View> web = new ArrayList<View>();
		if (dialog != null && dialog.isShowing()) {
			List<String> texts = new ArrayList<String>();
			collect(dialog.getWindow().getDecorView(), texts);
			System.out.println("=== " + dialog.getClass().getSimpleName() + " shows " + texts);
			find(dialog.getWindow().getDecorView(), WebView.class, web);
		}
		for (int hops = 0; !web.isEmpty() && dialog.isShowing() && hops < 5; hops++) {
			WebView page = (WebView) web.get(0);
			String url = shadowOf(page).getLastLoadedUrl();
			String text;
			try (InputStream in = new java.net.URL(url).openStream()) {
				text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			}
			System.out.println("=== page " + url + " shows " + text.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
			java.util.regex.Matcher refresh = java.util.regex.Pattern.compile("url=([^'\"]+)").matcher(text);
			if (!refresh.find()) {
				break;
			}
			if (!shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, refresh.group(1))) {
				page.loadUrl(refresh.group(1));
			}
			settle();
		}
		Activity top = screens.peek();
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("=== toast " + ShadowToast.getTextOfLatestToast());
			ShadowToast.reset();
		}
		if (top == game || top.getWindow() == null) {
			return;
		}
		List<String> shown = new ArrayList<String>();
		collect(top.getWindow().getDecorView(), shown);
		System.out.println("=== " + top.getClass().getSimpleName() + " shows " + shown);
	}

	private static void find(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), type, out);
			}
		}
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
