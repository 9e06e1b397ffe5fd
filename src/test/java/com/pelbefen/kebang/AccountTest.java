/*
 * Robolectric tests that drive the account screens through the Host rule: log in, launch
 * activities and click views, then check both the widgets and host.server's record of requests and
 * stored data. Work started by a click finishes later, so each check follows host.until or
 * host.pump rather than the click itself. logOutAndExit installs a SecurityManager that turns
 * System.exit into a SecurityException.
 */
package com.pelbefen.kebang;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.activity.GpsTjActivity;
import com.pelbefen.kebang.activity.UserinfoActivity;
import com.pelbefen.kebang.activity.ZzhglActivity;
import com.pelbefen.kebang.activity.ZzhglXgzzhActivity;
import com.pelbefen.kebang.activity.ZzhglXzsbActivity;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.security.Permission;
import java.util.Arrays;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * IMEI expected for child 0 of group 1, and the key for the permission stored at host.server.
	 */
	private static final String VAN = "356000000000002";

	@Rule
	public final Host host = new Host();

	/**
	 * Reads the text of a TextView below v; the cast throws if id names a view of another type.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	/**
	 * Opens the sub-account screen and returns its list once an adapter is set, so callers can
	 * count and build rows at once.
	 */
	private ListView subAccounts() {
		ListView list = host.launch(ZzhglActivity.class).findViewById(R.id.zzhgl_activity_listview);
		host.until("sub-account list", () -> list.getAdapter() != null);
		return list;
	}

	/** Confirms the AlertDialog; the app then stops the service and calls System.exit, refused here. */
	private void confirmExit() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		try {
			// Pumping runs the queued exit work; reaching fail means System.exit was never
			// attempted.
			host.pump();
			fail("no exit");
		} catch (SecurityException exit) {
			// getNextStoppedService takes one recorded stop, so each confirmExit call checks its
			// own stop.
			assertEquals(TCPSocketService.class.getName(),
					shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
		}
	}

	/** User info shows the account. */
	@Test
	public void userInfoShowsAccount() {
		host.login("demo", "123456");
		UserinfoActivity a = host.launch(UserinfoActivity.class);
		assertEquals("demo", text(a.getWindow().getDecorView(), R.id.userinfo_activity_account));
	}

	/** Differing new passwords alert and send nothing; a good change reaches the server and the stored (remembered) password. */
	@Test
	public void changePassword() {
		// remname_pwd is set to "1" before login, so the password is remembered and the wait below
		// can read the new one from login_pwd.
		new SystemSharedPreferences(Host.app()).setParams("remname_pwd", "1");
		host.login("demo", "123456");
		UserinfoActivity a = host.launch(UserinfoActivity.class);
		a.findViewById(R.id.userinfo_activity_alterpwd).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.userinfo_alterpwd_dialog_dqmm, "123456");
		type(d, R.id.userinfo_alterpwd_dialog_xmm, "abc111");
		// The confirmation differs in the last character, so this OK must only raise
		// userinfo_dialog_msg_01 and send nothing.
		type(d, R.id.userinfo_alterpwd_dialog_cfmm, "abc112");
		d.findViewById(R.id.userinfo_alterpwd_dialog_okbtn).performClick();
		host.alert(a.getString(R.string.userinfo_dialog_msg_01));
		// Only the confirmation is retyped; the current and new passwords keep their text from the
		// failed attempt.
		type(d, R.id.userinfo_alterpwd_dialog_cfmm, "abc111");
		d.findViewById(R.id.userinfo_alterpwd_dialog_okbtn).performClick();
		host.until("stored new password",
				() -> "abc111".equals(new SystemSharedPreferences(Host.app()).getParams("login_pwd")));
		// The server's stored password proves the change was applied, not only sent.
		assertEquals("abc111", host.server.password("demo"));
		// Exactly one ChangePassword request, carrying the user, old and new password in that
		// order, shows that the rejected attempt sent none.
		assertEquals(Arrays.asList("{\"ChangePassword\":[\"demo\",\"123456\",\"abc111\"]}"), host.server.received()
				.stream().filter(r -> r.startsWith("{\"ChangePassword\"")).collect(Collectors.toList()));
	}

	/** Console back exits; log out clears the user, stops the service, finishes open screens and opens the login. */
	@Test
	public void logOutAndExit() {
		host.login("demo", "123456");
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Allowing every permission keeps Robolectric and reflection working; only exit is
			// refused.
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			// Pressing back on the console asks for confirmation; confirmExit accepts it and
			// expects the exit attempt, after which the console is finishing.
			ConsoleActivity console = host.launch(host.startedScreen(ConsoleActivity.class));
			console.onBackPressed();
			confirmExit();
			assertTrue(console.isFinishing());

			GpsTjActivity open = host.launch(GpsTjActivity.class);
			host.launch(UserinfoActivity.class).findViewById(R.id.userinfo_activity_exitBTN).performClick();
			// Earlier starts are dropped, so the LoginActivity check below sees only what log out
			// starts.
			host.started.clear();
			confirmExit();
			// The user ID is already cleared when the exit is refused.
			assertNull(Cache.User.USER_ID);
			host.pump();
			assertNotNull(host.startedScreen(LoginActivity.class));
			String exit = "com.pelbefen.kebang.exitapp";
			assertTrue(shadowOf(Host.app()).getBroadcastIntents().stream().anyMatch(b -> exit.equals(b.getAction())));
			// Android hands a screen's receiver the screen itself; Robolectric passes a ContextImpl, so deliver as Android does.
			BroadcastReceiver r = ReflectionHelpers.getField(open, "exitBroadcastReceiver");
			// The receiver in the field must be the one registered for the exit action, so calling
			// it directly still tests the real registration.
			assertTrue(shadowOf(Host.app()).getReceiversForIntent(new Intent(exit)).contains(r));
			r.onReceive(open, new Intent(exit));
			assertTrue(open.isFinishing());
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** The list shows sub1; a sub-account added through the dialog is listed, edit mode's delete removes it, the last one too. */
	@Test
	public void addAndDeleteSubAccount() {
		host.login("demo", "123456");
		ListView list = subAccounts();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("sub1", text(list.getAdapter().getView(0, null, list), R.id.zzhgl_activity_item_accountID));

		ZzhglActivity a = (ZzhglActivity) list.getContext();
		a.findViewById(R.id.zzhgl_activity_addBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.add_subaccount_dialog_nameTV, "sub2");
		type(d, R.id.add_subaccount_dialog_pwdTV, "222222");
		d.findViewById(R.id.add_group_dialog_okbtn).performClick();
		// Both the list and the server's own list are checked, so the add must be sent and the
		// list reloaded.
		host.until("sub2 listed", () -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("sub1", "sub2"), host.server.subAccounts("demo"));

		// topRightBtn switches to edit mode; rows built after this show a delete button.
		a.topRightBtn.performClick();
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("sub2", text(row, R.id.zzhgl_activity_item_accountID));
		row.findViewById(R.id.zzhgl_activity_item_delBtn).performClick();
		host.alert(a.getString(R.string.comm_del_cg));
		host.until("sub2 gone", () -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("sub1"), host.server.subAccounts("demo"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.zzhgl_activity_item_delBtn).performClick();
		// After the last delete the list may have no adapter or an empty one; either passes,
		// because SubAccountParser gives null for an empty list.
		host.until("the last one gone", () -> list.getAdapter() == null || list.getAdapter().getCount() == 0);
		assertEquals(Arrays.asList(), host.server.subAccounts("demo"));
	}

	/** A sub-account's device shows its current view/control; a change reaches the server. */
	@Test
	public void editDevicePermission() {
		host.login("demo", "123456");
		host.launch(host.startedScreen(ConsoleActivity.class));
		// The console must have set ConsoleActivity.mChildList before the sub-account screens are
		// used.
		host.until("console lists", () -> ConsoleActivity.mChildList != null);
		ListView list = subAccounts();
		// Clicking sub1's row starts the device screen; pump lets the start be recorded.
		list.getAdapter().getView(0, null, list).performClick();
		host.pump();
		ZzhglXzsbActivity devices = host.launch(host.startedScreen(ZzhglXzsbActivity.class));
		ExpandableListView groups = devices.findViewById(R.id.zzhgl_xzsb_activity_exlistview);
		ExpandableListAdapter adapter = groups.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		// Row 0 of group 1, out of three groups, must be the VAN device, as the IMEI extra checked
		// below confirms.
		View van = adapter.getChildView(1, 0, true, null, groups);
		van.findViewById(R.id.console_activity_child_titleTV).performClick();
		host.pump();
		Intent i = host.startedScreen(ZzhglXgzzhActivity.class);
		assertEquals("sub1", i.getStringExtra("accountID"));
		assertEquals(VAN, i.getStringExtra("IMEI"));

		ZzhglXgzzhActivity p = host.launch(i);
		Spinner view = p.findViewById(R.id.zzhgl_xgzzh_activity_viewSpinner);
		Spinner control = p.findViewById(R.id.zzhgl_xgzzh_activity_controlSpinner);
		// Both spinners first reach position 1 from the stored permission, so moving control to 0
		// is a real change.
		host.until("current permission", () -> view.getSelectedItemPosition() == 1 && control.getSelectedItemPosition() == 1);
		control.setSelection(0);
		// topRightBtn saves; the wait ends when the stored control value is "0", and view must
		// still be "1".
		p.topRightBtn.performClick();
		host.until("permission at the server", () -> "0".equals(host.server.permission("sub1", VAN)[1]));
		assertArrayEquals(new String[] {"1", "0"}, host.server.permission("sub1", VAN));
	}
}
