/*
 * Drives the alarm and alert screens end to end under Robolectric, with Host as a JUnit rule that
 * starts the tracker server, logs in, launches screens from the intents the app started, and pumps
 * the main looper until a condition holds. The alarm test has the server push an alarm while the
 * map is open. It reads the alarm sound's state through the MediaPlayer shadow, then checks what
 * each alarm button does to started screens, AlarmCodeUtil.alarmIsHuLue, and the alarm icons in
 * the console and map lists.
 */
package com.pelbefen.kebang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.activity.GpsDetailActivity;
import com.pelbefen.kebang.activity.SetipActivity;
import com.pelbefen.kebang.custom.AlarmActivity;
import com.pelbefen.kebang.custom.AlertActivity;
import com.pelbefen.kebang.util.AlarmCodeUtil;
import com.pelbefen.kebang.vo.AlarmCodeVO;
import com.pelbefen.kebang.vo.ConsoleChildVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

	/**
	 * IMEI of the device the lists show as Van 1; the alarm is fed for it, and the intent extras
	 * and list rows are matched against it.
	 */
	private static final String VAN = "356000000000002";

	/**
	 * As a rule, Host runs before and after each test, so static app state is reset and the server
	 * is fresh every time.
	 */
	@Rule
	public final Host host = new Host();

	/** An alarm push while the map is open raises the alarm with its sound; ignore opens the map with the alarm, handle marks the device in the lists until its row on the map is tapped. */
	@Test
	public void alarmPush() {
		host.login("demo", "123456");
		// The console is launched from the intent the login started, since it is the console that
		// then starts the map screen awaited next.
		ConsoleActivity console = host.launch(host.startedScreen(ConsoleActivity.class));
		host.until("map opened by the console", () -> host.startedScreen(GpsDetailActivity.class) != null);
		GpsDetailActivity mapScreen = host.launch(host.startedScreen(GpsDetailActivity.class));
		// The push comes only after the map screen has been created, so it arrives with the map
		// open.
		host.server.feedAlarm(VAN, "HELP ME");
		host.until("alarm screen", () -> host.startedScreen(AlarmActivity.class) != null);
		// Kept so that a second alarm screen can be launched from the same intent once the first
		// has finished.
		Intent pushed = host.startedScreen(AlarmActivity.class);
		AlarmActivity alarm = host.launch(pushed);
		// STARTED means the alarm sound plays as soon as the screen is set up; Host registers the
		// bj sound so the shadow player can prepare it.
		assertEquals(State.STARTED, sound(alarm));
		alarm.findViewById(R.id.alarm_dialog_hulue).performClick();
		// Pumping moves the map intent started by the ignore button into host.started.
		host.pump();
		assertEquals(State.STOPPED, sound(alarm));
		assertTrue(alarm.isFinishing());
		// startedScreen returns the latest GpsDetailActivity intent, so this is the one from
		// ignore rather than the console's earlier one.
		Intent map = host.startedScreen(GpsDetailActivity.class);
		assertEquals(VAN, ((ConsoleChildVO) map.getSerializableExtra("gpsvo")).getIMEI());
		assertEquals("HELP ME", ((AlarmCodeVO) map.getSerializableExtra("alarmCodeVO")).getAlarmCode());

		// A second instance built from the same intent; its handle button puts the alarm into
		// alarmIsHuLue, read at index 0 because Host cleared that list before the test.
		host.launch(pushed).findViewById(R.id.alarm_dialog_chuli).performClick();
		assertEquals(VAN, AlarmCodeUtil.alarmIsHuLue.get(0).getImei());
		ExpandableListAdapter list = ((ExpandableListView) console.findViewById(R.id.console_activity_exlistview)).getExpandableListAdapter();
		// Group 0 lists every device, so the alarm icon must be visible on the alarmed IMEI's row
		// and gone on all others.
		for (int i = 0; i < list.getChildrenCount(0); i++) {
			boolean van = ((ConsoleChildVO) list.getChild(0, i)).getIMEI().equals(VAN);
			assertEquals(van ? View.VISIBLE : View.GONE, list.getChildView(0, i, false, null, null)
					.findViewById(R.id.console_activity_child_alarmImgV).getVisibility());
		}
		ExpandableListAdapter panel = ((ExpandableListView) mapScreen.findViewById(R.id.gpsdetail_activity_exlistview)).getExpandableListAdapter();
		View row = panel.getChildView(1, 0, false, null, null); // Van 1 in Cars
		assertEquals(View.VISIBLE, row.findViewById(R.id.console_activity_child_alarmImgV).getVisibility());
		row.findViewById(R.id.console_activity_child_titleTV).performClick();
		// The tapped row is passed back as the convertView, so the adapter rebinds that same view;
		// GONE shows the tap cleared the mark.
		assertEquals(View.GONE, panel.getChildView(1, 0, false, row, null).findViewById(R.id.console_activity_child_alarmImgV).getVisibility());
	}

	/** A screen's alert broadcast opens the alert with its text; OK closes it. */
	@Test
	public void alertBroadcastIsShown() {
		SetipActivity setip = host.launch(SetipActivity.class);
		// The submit click makes the screen send its alert; host.alert then waits for an
		// AlertActivity intent whose alertMsg contains the text.
		setip.findViewById(R.id.setip_activity_submit).performClick();
		String text = setip.getString(R.string.setip_msg_ok);
		host.alert(text);
		AlertActivity alert = host.launch(host.startedScreen(AlertActivity.class));
		assertEquals(text, ((TextView) alert.findViewById(R.id.alert_dialog_content)).getText().toString());
		alert.findViewById(R.id.alert_dialog_ok).performClick();
		assertTrue(alert.isFinishing());
	}

	/**
	 * The player is taken from the private mMediaPlayer field by reflection, and its shadow
	 * reports the state that Robolectric tracks.
	 */
	private static State sound(AlarmActivity alarm) {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(alarm, "mMediaPlayer")).getState();
	}
}
