/*
 * Prints the test server's URL, launches the log-in screen and prints its visible texts. With the
 * login system property set as phone:password, it types both in and clicks log-in. It then waits
 * until the screen finishes or a toast appears, and prints any toast. On success it prints the
 * texts of the home screen for the session's role; without the property it prints how to pass one.
 */
package com.telraria.app.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/**
 * The start command (README): the stand-in server runs, and the launcher screen shows in the host. With
 * -Dlogin=PHONE:PASSWORD it logs in and shows the screen that follows.
 */
public class AppStart extends AppTest {

	@Test
	public void start() {
		System.out.println("stand-in server: " + System.getProperty("ihealth.url") + "ihealth/");
		LoginActivity login = launch(LoginActivity.class);
		show(login);
		String account = System.getProperty("login");
		if (account != null) {
			// Splits at the first colon only, so the password may itself contain colons.
			String[] parts = account.split(":", 2);
			type(login, R.id.et_user_phone, parts[0]);
			type(login, R.id.et_user_pwd, parts[1]);
			click(login, R.id.btn_login);
			// Either outcome ends the wait: finishing means the log-in was accepted, and a toast
			// means a refusal or an error.
			waitUntil("the reply to the log-in", () -> login.isFinishing() || latestToast() != null);
			if (latestToast() != null) {
				System.out.println("toast: " + latestToast());
			}
			if (login.isFinishing()) {
				// A true getUserModel picks the patient main screen; otherwise the doctor home is
				// expected.
				Class<? extends Activity> home = LoginActivity.getUserModel() ? UserMainActivity.class : com.telraria.app.android.doctor.ui.HomeActivity.class;
				show(next(home));
			}
		} else {
			System.out.println("log in with -Dlogin=PHONE:PASSWORD, e.g. -Dlogin=13700000001:123456 (accounts: README)");
		}
	}

	private static void show(Activity screen) {
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("== " + screen.getClass().getSimpleName() + ":" + texts);
	}

	/**
	 * Skips any view that is not VISIBLE, together with its whole subtree. A TextView adds its
	 * text, or its hint when the text is empty, as a bracketed item in tree order.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
			if (shown != null && shown.length() > 0) {
				texts.append(" [").append(shown).append(']');
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
