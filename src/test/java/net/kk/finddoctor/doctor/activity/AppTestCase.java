/*
 * Base for Robolectric tests that drive the screens against a local HTTP server. Each test gets a
 * fresh server in @Before and opens screens through controller or open, which records them for
 * teardown. waitFor advances asynchronous work by draining the main looper, where Volley delivers
 * answers. Helpers read and set views, follow started intents and click dialog views by their
 * text, and logIn and openMain chain them into a full login with the code the server hands out.
 */
package net.kk.finddoctor.doctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.kk.finddoctor.doctor.R;
import net.kk.finddoctor.doctor.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Starts the backend stand-in on the app's base_url and drives the app's screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static final String DOCTOR = "13800000001";
	StubServer server;
	BaseApplication app;
	/**
	 * Holds every screen built by controller, so stopServer can destroy them.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		app = BaseApplication.getInstance();
		// The port is taken from base_url, so the app's requests reach this server. The data file
		// path is resolved against the working directory.
		server = new StubServer(Uri.parse(app.getString(R.string.base_url)).getPort(), Paths.get("stubs/server/data.json"));
	}

	/** Closes the test's screens, so that timers and answers arriving late touch no window of the next test. */
	@After
	public void stopServer() {
		for (ActivityController<?> controller : controllers) {
			// Destroying runs each screen's onDestroy before the server stops.
			controller.destroy();
		}
		// The shown-dialog list also holds dialogs closed earlier; dismissing one that is already
		// closed does nothing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds, failing after 10 s. */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs everything posted to the main looper, including responses Volley posted
			// from its network threads.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked after the condition, so a condition that already holds passes even past the
			// deadline.
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// The short sleep lets the network threads progress between polls.
			Thread.sleep(5);
		}
	}

	Intent nextStarted() throws InterruptedException {
		// A one-slot array, because the lambda cannot assign a local variable.
		Intent[] next = new Intent[1];
		// Each call takes the returned intent out of Robolectric's record of started activities,
		// so successive calls see successive starts.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	Intent assertStarted(Class<?> activity) throws InterruptedException {
		Intent next = nextStarted();
		// Compares the target class name taken from the intent's component.
		assertEquals(activity.getName(), next.getComponent().getClassName());
		return next;
	}

	<T extends Activity> ActivityController<T> controller(Class<T> activity, Intent intent) {
		// setup() drives the screen through create, start, resume and visible.
		ActivityController<T> controller = Robolectric.buildActivity(activity, intent).setup();
		controllers.add(controller);
		return controller;
	}

	<T extends Activity> T open(Class<T> activity, Intent intent) {
		return controller(activity, intent).get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static CharSequence error(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getError();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static <T> T field(Object owner, String name) {
		// Reads a private field by reflection; the unchecked cast follows the type the caller
		// expects.
		return ReflectionHelpers.getField(owner, name);
	}

	/** Clicks the view showing this text in an open dialog; false when no open dialog shows it. */
	static boolean clickInDialog(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View view = find(dialog.getWindow().getDecorView(), text);
			// Only dialogs still showing count, and the first matching one gets the click.
			if (dialog.isShowing() && view != null) {
				view.performClick();
				return true;
			}
		}
		return false;
	}

	static View find(View view, String text) {
		// Button extends TextView, so buttons match by their label too. Each view is tested before
		// its children, depth first.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		// Views that are not groups skip the loop, so a leaf returns null unless it matched above.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Logs in on the login screen with the code the server issued; the main screen is then started. */
	LoginActivity logIn(String mobile) throws InterruptedException {
		return logIn(open(LoginActivity.class, null), mobile);
	}

	LoginActivity logIn(LoginActivity login, String mobile) throws InterruptedException {
		type(login, R.id.et_mobile, mobile);
		login.findViewById(R.id.get_code).performClick();
		// Polls until the server has recorded a code for this number after the get-code click.
		waitFor(() -> server.issuedCode(mobile) != null);
		type(login, R.id.et_code, server.issuedCode(mobile));
		login.findViewById(R.id.btn_login).performClick();
		// Robolectric only records started screens, so success is checked through the started
		// intent.
		assertStarted(MainActivity.class);
		return login;
	}

	/** Logs in and opens the main screen once its first page of orders has arrived. */
	MainActivity openMain(String mobile) throws InterruptedException {
		logIn(mobile);
		// The recorded start is not launched, so the main screen is built here.
		MainActivity main = open(MainActivity.class, null);
		waitFor(() -> (int) field(main, "pageIndex") == 2);
		return main;
	}
}
