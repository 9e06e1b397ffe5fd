/*
 * Drives the login, server-list and manual server-setup screens through their views under
 * Robolectric, against the server held by the Host rule. Results are checked in the same
 * SystemSharedPreferences store the screens write. The tests choose the address the app uses by
 * writing rem_ip, rem_port and ip_port before a screen acts. A click only starts work, so anything
 * that follows a server reply is waited for with host.until rather than read at once.
 */
package com.pelbefen.kebang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.activity.SelectServerActivity;
import com.pelbefen.kebang.activity.SetipActivity;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final Host host = new Host();

	/**
	 * Built on the same application as the screens, so its reads see what the screens store; every
	 * value compared below is a string.
	 */
	private final SystemSharedPreferences perfer = new SystemSharedPreferences(Host.app());

	/**
	 * Launches a fresh login screen and fills both fields without submitting; each caller ticks
	 * options and clicks OK itself.
	 */
	private LoginActivity form(String user, String pwd) {
		LoginActivity login = host.launch(LoginActivity.class);
		((EditText) login.findViewById(R.id.login_activity_username)).setText(user);
		((EditText) login.findViewById(R.id.login_activity_password)).setText(pwd);
		return login;
	}

	/** The launcher is the login form; OK opens the console; with "remember" ticked the name and password are stored and fill the form, box ticked, next time; unticked, the password is not kept. */
	@Test
	public void loginRemembersPassword() {
		// Opening the package's launch intent and assigning the result to LoginActivity checks
		// that the launcher entry is this screen.
		LoginActivity launcher = host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
		assertEquals(launcher.getString(R.string.toptitle_login), launcher.topTitleTV.getText().toString());
		LoginActivity login = form("demo", "123456");
		((CheckBox) login.findViewById(R.id.login_activity_jzmm)).setChecked(true);
		login.findViewById(R.id.login_activity_submit).performClick();
		host.until("console", () -> host.startedScreen(ConsoleActivity.class) != null);
		// The three stored values are joined by spaces, so "demo 123456 1" reads as name demo,
		// password 123456 and remember flag 1.
		assertEquals("demo 123456 1", perfer.getParams("login_name") + " " + perfer.getParams("login_pwd") + " "
				+ perfer.getParams("remname_pwd"));
		LoginActivity again = host.launch(LoginActivity.class);
		assertEquals("123456", ((EditText) again.findViewById(R.id.login_activity_password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.login_activity_jzmm)).isChecked()); // so the next OK keeps it
		((CheckBox) again.findViewById(R.id.login_activity_jzmm)).setChecked(false);
		again.findViewById(R.id.login_activity_submit).performClick();
		// The flag is waited for, not read right after the click, because the earlier login left
		// it at 1.
		host.until("login not remembered", () -> perfer.getParams("remname_pwd").equals("0"));
		// Name and password are joined with no separator, so "demo" holds only if the stored
		// password is now an empty string.
		assertEquals("demo", perfer.getParams("login_name") + perfer.getParams("login_pwd"));
	}

	/** A wrong password shows the server's MSG; no server shows the network error and sends the exit broadcast. */
	@Test
	public void loginErrors() throws Exception {
		LoginActivity login = form("demo", "wrong");
		login.findViewById(R.id.login_activity_submit).performClick();
		host.alert("Wrong user name or password");
		// Port 0 lets the system pick a free port; closing the socket at once leaves a port with
		// no listener, so the next connect is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// Only the port changes, so the same form, still holding demo and wrong, now fails at the
		// network instead of at the password check.
		perfer.setParams("rem_port", String.valueOf(closed.getLocalPort()));
		login.findViewById(R.id.login_activity_submit).performClick();
		host.alert(login.getString(R.string.comm_net_error_01));
		assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.pelbefen.kebang.exitapp".equals(i.getAction())));
		assertNull(host.startedScreen(ConsoleActivity.class));
	}

	/** The server list comes over HTTPS (no plain HTTP proxy here); tapping a server stores its address and name and shows it on the login screen. */
	@Test
	public void pickServerFromList() {
		System.clearProperty("http.proxyHost");
		// Both address keys are emptied so the values asserted below can only come from the tapped
		// list entry.
		perfer.setParams("rem_ip", "");
		perfer.setParams("rem_port", "");
		host.launch(LoginActivity.class);
		LoginActivity.selectServerTV.performClick();
		host.pump();
		// Under Robolectric the click only records the started intent; launching it is what
		// creates the server list screen.
		SelectServerActivity select = host.launch(host.startedScreen(SelectServerActivity.class));
		ListView list = select.findViewById(R.id.select_server_activity_listview);
		// The list is filled after launch; a count of 1 means the single entry the test server
		// offers.
		host.until("server list", () -> list.getAdapter() != null && list.getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertEquals("127.0.0.1:" + host.server.tcpPort() + " Local test server",
				perfer.getParams("rem_ip") + ":" + perfer.getParams("rem_port") + " " + perfer.getParams("rem_server_name"));
		assertEquals("Local test server", LoginActivity.selectServerTV.getText().toString());
		assertTrue(select.isFinishing());
	}

	/** The address typed on the setup screen is stored, confirmed, and used by the next login. */
	@Test
	public void setServerAddressByHand() {
		perfer.setParams("ip_port", "");
		perfer.setParams("rem_port", "");
		SetipActivity setip = host.launch(SetipActivity.class);
		((EditText) setip.findViewById(R.id.setip_activity_ip)).setText("127.0.0.1");
		((EditText) setip.findViewById(R.id.setip_activity_port)).setText(String.valueOf(host.server.tcpPort()));
		setip.findViewById(R.id.setip_activity_submit).performClick();
		host.alert(setip.getString(R.string.setip_msg_ok));
		// ip_port is cleared above, so the leading 1 proves the submit set it; then
		// rem_ip:rem_port as typed.
		assertEquals("1 127.0.0.1:" + host.server.tcpPort(),
				perfer.getParams("ip_port") + " " + perfer.getParams("rem_ip") + ":" + perfer.getParams("rem_port"));
		host.login("demo", "123456");
	}
}
