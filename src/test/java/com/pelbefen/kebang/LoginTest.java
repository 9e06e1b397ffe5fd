package com.pelbefen.kebang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final Host host = new Host();

	/** J1: the launcher screen shows the login form; OK opens the console. */
	@Test
	public void loginOpensConsole() {
		LoginActivity login = host.launch(LoginActivity.class);
		assertEquals(login.getString(R.string.toptitle_login),
				((TextView) login.findViewById(R.id.base_activity_toptitleTV)).getText().toString());
		host.login("demo", "123456");
		assertNotNull(host.startedScreen(com.pelbefen.kebang.activity.ConsoleActivity.class));
	}
}
