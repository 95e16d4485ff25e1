package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telraria.app.android.doctor.ui.HomeActivity;
import com.telraria.app.android.user.ui.UserHomePageActivity;
import com.telraria.app.android.user.ui.UserMoreActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DoctorJobsTest extends AppTest {

	@Test
	public void doctorChoosesPlansOrHomeVisits() {
		HomeActivity home = logIn("13800000003", "123456", HomeActivity.class);
		assertFalse(LoginActivity.getUserModel());
		click(home, R.id.tv_send_video);
		assertTrue(home.isFinishing());
		DoctorMainActivity main = next(DoctorMainActivity.class);
		UserMoreActivity more = (UserMoreActivity) tab(main, 4);
		assertEquals(View.VISIBLE, more.findViewById(R.id.layout_header).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.ll_coupon_info).getVisibility());

		UserHomePageActivity page = (UserHomePageActivity) tab(main, 0);
		assertEquals("首页", text(page, R.id.tv_title_Text));
		click(page, R.id.tv_header_left);
		next(TechnicianMainActivity.class);

		home = launch(HomeActivity.class);
		click(home, R.id.tv_go_home);
		next(TechnicianMainActivity.class);
	}

	@Test
	public void homeVisitsOfADoctorWithoutApprovalAskForACall() {
		HomeActivity home = logIn("13800000002", "123456", HomeActivity.class);
		click(home, R.id.tv_go_home);
		assertEquals("上门技师需要审核，请拨打客服电话", dialogText());
		assertFalse(home.isFinishing());
		DoctorMainActivity main = launch(DoctorMainActivity.class);
		ShadowDialog.reset();
		click(tab(main, 0), R.id.tv_header_left);
		assertEquals("上门技师需要审核，请拨打客服电话", dialogText());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The activity of a tab of the doctor's shell, after a click on its button. */
	private static Activity tab(DoctorMainActivity main, int index) {
		((ViewGroup) main.findViewById(R.id.main_radio)).getChildAt(index).performClick();
		waitUntil("tab " + index, () -> main.getLocalActivityManager().getActivity(index + "") != null);
		return main.getLocalActivityManager().getActivity(index + "");
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog", dialog);
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
	}

	/** The row of a list that shows the text, once the list holds it. */
	private static View row(ListView list, String text) {
		waitUntil("a row " + text, () -> find(list, text) != null);
		return find(list, text);
	}

	private static View find(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (holds(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean holds(View view, String text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (holds(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
