/*
 * Tests the console screen against the tracker server. Most tests log in through Host, launch the
 * console from the intent the login started, and wait until its expandable list has rows. Helpers
 * turn the list into one string of group names with bracketed device names, read status icons by
 * the drawable resource a background was made from, and drive dialogs through the latest shadowed
 * dialog. Two tests launch inside a block synchronized on host.server, so the console is used
 * before its list has come. The last test points the app at a raw socket to check how replies
 * split or joined across reads are delivered.
 */
package com.pelbefen.kebang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.db.DBManager;
import com.pelbefen.kebang.util.AlarmCodeUtil;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {

	/**
	 * IMEIs of the devices the list shows as Van 1 and Rex.
	 */
	private static final String VAN = "356000000000002", REX = "356000000000003";

	@Rule
	public final Host host = new Host();

	/** Logs in as demo and opens the console the login started, once its list has come. */
	private ConsoleActivity console() {
		host.login("demo", "123456");
		ConsoleActivity c = host.launch(host.startedScreen(ConsoleActivity.class));
		// rows gives an empty string while the adapter is missing or empty, so this waits for the
		// first list reply.
		host.until("device list", () -> !rows(c).isEmpty());
		return c;
	}

	/** A row as the console's adapter makes it: a group's (child -1) or a device's. */
	private static View row(ConsoleActivity c, int group, int child) {
		ExpandableListView lv = c.findViewById(R.id.console_activity_exlistview);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// A negative child index selects the group's header view; the list view is passed as the
		// parent for inflation.
		return child < 0 ? a.getGroupView(group, false, null, lv) : a.getChildView(group, child, false, null, lv);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list as text: each group's name with its devices' names. */
	private static String rows(ConsoleActivity c) {
		ExpandableListAdapter a = ((ExpandableListView) c.findViewById(R.id.console_activity_exlistview)).getExpandableListAdapter();
		StringBuilder s = new StringBuilder();
		// The null check lets rows run before the console has set an adapter, returning "".
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			s.append(text(row(c, g, -1), R.id.console_activity_group_titleTV)).append('[');
			for (int i = 0; i < a.getChildrenCount(g); i++) {
				s.append(i > 0 ? "," : "").append(text(row(c, g, i), R.id.console_activity_child_titleTV));
			}
			s.append("] ");
		}
		// trim drops the space after the last group, so two groups give a string like "Cars[Van 1]
		// Family[Alice,Rex]".
		return s.toString().trim();
	}

	private static int statusIcon(View child) {
		// The resource the background was created from tells the online icon from the offline one.
		return shadowOf(child.findViewById(R.id.console_activity_child_statusImgV).getBackground()).getCreatedFromResId();
	}

	private static Dialog open(ConsoleActivity c, int button) {
		c.findViewById(button).performClick();
		// The dialog the button opened is the latest shadowed one, provided nothing else opened a
		// dialog after it.
		return ShadowDialog.getLatestDialog();
	}

	private static void type(Dialog d, int id, String s) {
		((EditText) d.findViewById(id)).setText(s);
	}

	/** The groups ("all devices" first) with their devices, online/offline icons and the alarm icon of an alarmed device. */
	@Test
	public void devicesByGroup() {
		// The alarm is added before login, so the console marks Van 1 when it first builds the
		// list.
		AlarmCodeVO alarm = new AlarmCodeVO("SPEED", "", true, true);
		alarm.setImei(VAN);
		AlarmCodeUtil.alarmIsHuLue.add(alarm);
		ConsoleActivity c = console();
		// The all-devices group comes first with Alice, Van 1 and Rex, followed by Cars and Family
		// with their own members.
		assertEquals(c.getString(R.string.console_alldevice) + "[Alice,Van 1,Rex] Cars[Van 1] Family[Alice,Rex]", rows(c));
		// Alice (child 0) is online and Rex (child 2) offline; Van 1 (child 1) carries the alarm
		// icon and Alice does not.
		assertEquals(R.drawable.base_icon_status_on, statusIcon(row(c, 0, 0)));
		assertEquals(R.drawable.base_icon_status_off, statusIcon(row(c, 0, 2)));
		assertEquals(View.VISIBLE, row(c, 0, 1).findViewById(R.id.console_activity_child_alarmImgV).getVisibility());
		assertEquals(View.GONE, row(c, 0, 0).findViewById(R.id.console_activity_child_alarmImgV).getVisibility());
	}

	/** A new group is added at the server and listed; a name in use is refused with the fail alert. */
	@Test
	public void addGroup() {
		ConsoleActivity c = console();
		String title = c.getString(R.string.add_group_dialog_title);
		Dialog d = open(c, R.id.console_activity_addGroupImgBtn);
		type(d, R.id.add_group_dialog_name, "Trucks");
		d.findViewById(R.id.add_group_dialog_okbtn).performClick();
		// The OK alert is the dialog title followed by comm_ok; a refusal uses comm_fail in the
		// same place.
		host.alert(title + c.getString(R.string.comm_ok));
		// The new group is listed last, with no devices.
		host.until("new group listed", () -> rows(c).endsWith("Trucks[]"));
		d = open(c, R.id.console_activity_addGroupImgBtn);
		type(d, R.id.add_group_dialog_name, "Cars");
		d.findViewById(R.id.add_group_dialog_okbtn).performClick();
		host.alert(title + c.getString(R.string.comm_fail));
		// Three groups remain (Cars, Family and Trucks), so the duplicate Cars was never added.
		assertEquals(3, host.server.groups("demo").size());
	}

	/** No group (the list not come yet), an empty IMEI and the "all devices" group are refused before sending; a full add reaches the server. */
	@Test
	public void addDevice() {
		host.login("demo", "123456");
		final ConsoleActivity c;
		Dialog d;
		// Launching and opening the dialog both happen inside the block, so the dialog opens while
		// the console has no groups, and the first OK gives the no-group alert.
		synchronized (host.server) { // the server busy, so the console's list has not come
			c = host.launch(host.startedScreen(ConsoleActivity.class));
			d = open(c, R.id.console_activity_addShebeiImgBtn);
		}
		type(d, R.id.add_device_dialog_imei, "356000000000009");
		type(d, R.id.add_device_dialog_sbmc, "Boat");
		d.findViewById(R.id.add_device_dialog_okbtn).performClick();
		String noGroup = c.getString(R.string.add_device_dialog_zbbm_null);
		// host.alert returns the whole alert text it found; equality shows the alert holds exactly
		// this message.
		assertEquals(noGroup, host.alert(noGroup));
		host.until("device list", () -> !rows(c).isEmpty());
		d = open(c, R.id.console_activity_addShebeiImgBtn);
		View ok = d.findViewById(R.id.add_device_dialog_okbtn);
		// With the IMEI still empty, OK gives the IMEI-null alert.
		ok.performClick();
		host.alert(c.getString(R.string.add_device_dialog_imei_null));
		type(d, R.id.add_device_dialog_imei, "356000000000009");
		type(d, R.id.add_device_dialog_sbmc, "Boat");
		type(d, R.id.add_device_dialog_tel, "13800000000");
		type(d, R.id.add_device_dialog_email, "boat@example.com");
		ok.performClick();
		// Position 0 of the group spinner is the all-devices group, which is refused.
		host.alert(c.getString(R.string.add_device_dialog_alert_add_group));
		((Spinner) d.findViewById(R.id.add_device_dialog_zbbm)).setSelection(1);
		// Position 1 is the first real group, so this time the request is sent.
		ok.performClick();
		host.alert(c.getString(R.string.add_device_dialog_title) + c.getString(R.string.comm_ok));
		assertEquals("Boat", host.server.device("356000000000009").get("Name").getAsString());
		// Exactly one AddIMEI request reached the server, so none of the refused attempts sent
		// anything.
		assertEquals(1, host.server.received().stream().filter(r -> r.contains("AddIMEI")).count());
	}

	/** Edit mode (chosen before the list has come) renames a device, keeping its type and group, deletes a device (the list follows) and deletes a group at the server. */
	@Test
	public void editMode() {
		host.login("demo", "123456");
		final ConsoleActivity c;
		synchronized (host.server) { // the server busy, so the console's list has not come
			c = host.launch(host.startedScreen(ConsoleActivity.class));
			// The top-right button turns on edit mode before the list has come, so the rows are
			// first built in edit mode.
			c.topRightBtn.performClick();
		}
		host.until("device list", () -> !rows(c).isEmpty());
		// Group 1, row 0 is Van 1 in Cars; tapping its title in edit mode opens the edit dialog,
		// read back as the latest dialog.
		row(c, 1, 0).findViewById(R.id.console_activity_child_titleTV).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.add_editimei_dialog_nameTV, "Van 2"); // type and group left as the dialog opens them
		d.findViewById(R.id.add_group_dialog_okbtn).performClick();
		host.alert(c.getString(R.string.add_editimei_dialog_title) + c.getString(R.string.comm_ok));
		host.until("renamed in the list", () -> rows(c).contains("Cars[Van 2]"));
		// still a car (type 1) in Cars (group 1)
		assertEquals("1 1", host.server.device(VAN).get("Type").getAsString() + " " + host.server.device(VAN).get("Group").getAsString());
		View del = row(c, 1, 0).findViewById(R.id.console_activity_child_delBtn);
		// The row's delete button is shown in edit mode.
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		host.alert(c.getString(R.string.comm_del_cg));
		host.until("deleted from the list", () -> rows(c).contains("Cars[]"));
		assertNull(host.server.device(VAN));
		// Clearing started means the group delete's alert is matched only against intents from
		// here on, not the device delete's alert with the same text.
		host.started.clear();
		// Group 2 is Family; its header's delete button removes that group at the server.
		row(c, 2, -1).findViewById(R.id.console_activity_group_delBtn).performClick();
		host.alert(c.getString(R.string.comm_del_cg));
		// Only Cars is left: Family was deleted, and Trucks is never added in this test.
		assertEquals("[{\"GroupID\":\"1\",\"GroupName\":\"Cars\"}]", host.server.groups("demo").toString());
	}

	/** The timer's heartbeat and list requests reach the server, the list shows a change made there, a TRACKER push is stored. */
	@Test
	public void backgroundLink() {
		// Host resets ableAlarm to false before each test, so it is on only here.
		BaseActivity.ableAlarm = true;
		ConsoleActivity c = console();
		// The server pushes a position report for Rex at 22.55, 114.05.
		host.server.feedReport(REX, 22.55, 114.05, 0, false);
		ConsoleChildVO rex = new ConsoleChildVO();
		rex.setIMEI(REX);
		// The stored record is looked up through a VO that has only the IMEI set; waiting for the
		// latitude to read 22.55 shows this push was written.
		host.until("TRACKER push stored", () -> {
			ConsoleChildVO r = DBManager.getInstance(c).findByGpsVo(rex);
			return r != null && "22.55".equals(r.getLat());
		});
		// Rex (child 2 of the all-devices group) starts out offline, so the online icon shows that
		// a refreshed list reached the screen.
		host.until("Rex shown online", () -> statusIcon(row(c, 0, 2)) == R.drawable.base_icon_status_on);
		String got = host.server.received().toString();
		int online = got.indexOf("Online");
		// The received requests, joined as text, must hold a heartbeat ("Online") followed later
		// by a GroupList request.
		assertTrue(got, online > 0 && got.indexOf("GroupList", online) > 0);
	}

	/** A bare {} does not stop the link; a reply split over two reads is delivered once; two replies joined in one read are both delivered, and a third begun behind them once its rest comes. */
	@Test
	public void splitAndJoinedReplies() throws Exception {
		// Bound on loopback with port 0, so the system picks a free port; the backlog holds one
		// connection.
		ServerSocket fake = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		CountDownLatch secondShown = new CountDownLatch(1);
		// This overrides the port Host stored, so the app's link connects to this socket instead
		// of the tracker server.
		new SystemSharedPreferences(Host.app()).setParams("rem_port", String.valueOf(fake.getLocalPort()));
		Thread t = new Thread(() -> {
			try (Socket s = fake.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				// Request text is gathered across reads, because one request can arrive in pieces.
				String got = "";
				byte[] b = new byte[1024];
				while (!got.contains("Login")) {
					got += new String(b, 0, in.read(b));
				}
				// A bare {} is sent first; the later alerts show that the link kept reading after
				// it.
				out.write("{}".getBytes());
				out.flush();
				// Half of a reply with no closing brace.
				out.write("{\"Login\":\"Fail\",".getBytes());
				out.flush();
				// the rest only after the next heartbeat, so the first half is read alone
				while (!got.contains("Online")) {
					got += new String(b, 0, in.read(b));
				}
				out.write("\"MSG\":\"split\"}".getBytes());
				out.flush();
				// Two whole replies and the start of a third, all in one write.
				out.write("{\"Login\":\"Fail\",\"MSG\":\"first\"}{\"Login\":\"Fail\",\"MSG\":\"second\"}{\"Login\":\"Fail\",\"MS".getBytes());
				out.flush();
				// the rest of the third only once the read holding its start has been handled
				secondShown.await();
				out.write("G\":\"third\"}".getBytes());
				// One more read keeps the socket open until the app sends again or closes the
				// link.
				in.read(b);
			} catch (Exception e) {
				// the app closed the link
			}
		});
		// A daemon thread that is left blocked cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		// Pressing login opens the link to this socket; the thread answers once it has read a
		// request containing Login.
		host.launch(LoginActivity.class).findViewById(R.id.login_activity_submit).performClick();
		host.alert("first");
		host.alert("second");
		secondShown.countDown();
		host.alert("third");
		host.alert("split");
		// Exactly one alert intent carries "split", so the two halves were joined and delivered
		// once.
		assertEquals(1, host.started.stream().filter(i -> "split".equals(i.getStringExtra("alertMsg"))).count());
		fake.close();
	}
}
