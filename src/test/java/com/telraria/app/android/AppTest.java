package com.telraria.app.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.function.BooleanSupplier;

import ihealth.IhealthServer;

/** The app under its host, against the stand-in server that ihealth.url names; the screens are driven as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static IhealthServer server;

	@Before
	public void startServer() {
		// One server per test JVM, kept across tests and classes. Its port comes from ihealth.url.
		if (server == null) {
			server = IhealthServer.start(URI.create(System.getProperty("ihealth.url")).getPort());
		}
	}

	/** Leaves the app, as its tab screen's poll timer would otherwise still fire in the next test. */
	@After
	public void leaveApp() {
		if (UserMainActivity.instance != null && !UserMainActivity.instance.isFinishing()) {
			ShadowInstrumentation.getInstrumentation().callActivityOnPause(UserMainActivity.instance);
		}
		// Cleared even when already finishing, so the next test starts without it.
		UserMainActivity.instance = null;
	}

	/** Runs these steps with the stand-in server stopped, so that requests fail; then a fresh one starts on its port. */
	protected static void withServerStopped(Runnable steps) {
		int port = server.port();
		server.stop();
		try {
			steps.run();
		} finally {
			// In finally, so a failing step still leaves a server on the same port for later
			// tests.
			server = IhealthServer.start(port);
		}
	}

	/** Runs the main looper until the condition holds, as the replies from the server arrive there. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// Waits up to 15 s, checking every 20 ms. The looper is idled first on each pass so that
		// replies get handled.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the screen through create, start and resume, so it is shown.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The next screen that the app started, now shown. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Class<T> expected) {
		// getNextStartedActivity takes the intent off the queue, so each started screen is
		// consumed once.
		waitUntil("a started " + expected.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Any other started screen fails the test, naming both classes.
		if (!intent.getComponent().getClassName().equals(expected.getName())) {
			fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
		}
		return launch(expected, intent);
	}

	protected static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	protected static void click(Activity screen, int id) {
		View view = screen.findViewById(id);
		assertNotNull("view " + screen.getResources().getResourceEntryName(id), view);
		view.performClick();
		// Runs whatever the click posted before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String latestToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Logs in through the launcher screen and returns the screen the app goes to. */
	protected static <T extends Activity> T logIn(String phone, String password, Class<T> home) {
		// Ends in next(home), so the test fails if log-in leads anywhere else.
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.et_user_phone, phone);
		type(login, R.id.et_user_pwd, password);
		click(login, R.id.btn_login);
		return next(home);
	}
}
