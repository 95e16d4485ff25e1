/*
 * Logging in with a seeded patient account must leave the patient home screen open, make
 * LoginActivity.getUserModel() return true, and store a login entity whose first user has that
 * phone.
 */
package com.telraria.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telraria.app.android.util.StringUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTest {

	@Test
	public void patientLogsInToThePatientTabs() {
		UserMainActivity home = logIn("13700000001", "123456", UserMainActivity.class);
		assertTrue(LoginActivity.getUserModel());
		assertEquals("13700000001", StringUtil.getLoginEntity(RuntimeEnvironment.getApplication()).user_info.get(0).phone);
		assertFalse(home.isFinishing());
	}
}
