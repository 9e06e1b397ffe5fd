/*
 * Tests the device control screen and the screens it opens against the tracker server. kz() logs
 * in once per test, waiting until the console has started the map, then launches GpsKzActivity
 * with the device's ConsoleChildVO from ConsoleActivity.mGpsList as "gpsvo". open() clicks an item
 * on that screen and launches the screen it started. The spinner screens share spinnerJob, which
 * checks the selected item's key against the value the server stored under a setting name. The map
 * screens are checked through the GoogleMap from their MapFragment, whose markers, circles and
 * polygons lists the tests read directly.
 */
package com.pelbefen.kebang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.activity.GpsDetailActivity;
import com.pelbefen.kebang.activity.GpsKzActivity;
import com.pelbefen.kebang.activity.kz.CsbjActivity;
import com.pelbefen.kebang.activity.kz.DzzlActivity;
import com.pelbefen.kebang.activity.kz.QqtxActivity;
import com.pelbefen.kebang.activity.kz.SzsqActivity;
import com.pelbefen.kebang.activity.kz.YwbjActivity;
import com.pelbefen.kebang.activity.kz.ZdlxdwActivity;
import com.pelbefen.kebang.activity.kz.ZjdwActivity;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.vo.ConsoleChildVO;
import com.pelbefen.kebang.vo.SpinnerItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

	/**
	 * Van 1's IMEI, and the IMEI of a second device whose commands the server answers with Fail in
	 * commandsAndSwitches.
	 */
	private static final String VAN = "356000000000002", PET = "356000000000003";

	@Rule
	public final Host host = new Host();

	/** A command and a switch reach the device with their OK alerts; a Fail reply rolls the switch back, no reverse command; a Fail on a command leaves the switches working. */
	@Test
	public void commandsAndSwitches() throws Exception {
		GpsKzActivity kz = kz(VAN);
		kz.findViewById(R.id.gps_kz_activity_tzbj).performClick();
		host.alert(kz.getString(R.string.gpskz_tzbj_cg));
		// A non-null setting shows the stop-alarm command reached the device.
		assertNotNull(host.server.setting(VAN, "alarmStopped"));
		CheckBox bf = kz.findViewById(R.id.gps_kz_activity_bf);
		bf.performClick();
		host.alert(kz.getString(R.string.gpskz_bf_bfcg));
		assertTrue(bf.isChecked());
		// "1" is the armed state the server stores after the arm switch.
		assertEquals("1", host.server.setting(VAN, "armed"));

		GpsKzActivity pet = kz(PET);
		pet.findViewById(R.id.gps_kz_activity_qxdw).performClick(); // Fail, and no switch to roll back
		host.until("CancelTrack sent", () -> host.server.received().contains(control(PET, "CancelTrack")));
		// No alert is awaited for the CancelTrack Fail, so the test pumps for 300 ms to let that
		// reply be handled before the next step.
		long replied = System.currentTimeMillis() + 300;
		host.until("its reply handled", () -> System.currentTimeMillis() > replied);
		CheckBox petBf = pet.findViewById(R.id.gps_kz_activity_bf);
		petBf.performClick();
		// The failed-arm alert is the arm label followed by comm_fail, and the checkbox is left
		// unchecked again.
		host.alert(pet.getString(R.string.gpskz_bf_bf) + pet.getString(R.string.comm_fail));
		assertFalse(petBf.isChecked());
		pet.findViewById(R.id.gps_kz_activity_tzbj).performClick();
		host.until("StopAlarm sent", () -> host.server.received().contains(control(PET, "StopAlarm")));
		// These three requests are the only ones for PET, in this order: no reverse command
		// followed the rolled-back switch, and StopAlarm still went out after both failures.
		assertEquals(Arrays.asList(control(PET, "CancelTrack"), control(PET, "StartARM"), control(PET, "StopAlarm")),
				host.server.received().stream().filter(s -> s.contains(PET)).collect(Collectors.toList()));
	}

	/** The picked time interval is sent as TrackerByTime and kept by the device. */
	@Test
	public void trackByTime() throws Exception {
		// Position 5 of the interval spinner; the device keeps it under "TrackerByTime".
		spinnerJob(R.id.gps_kz_activity_zdlxdw, ZdlxdwActivity.class, R.id.gps_kz_zdlxdw_activity_spinner,
				R.id.gps_kz_zdlxdw_activity_submiyBTN, 5, R.string.gpskz_zdlxdw, "TrackerByTime");
	}

	/** The picked distance interval is sent as TrackerByDistance and kept by the device. */
	@Test
	public void trackByDistance() throws Exception {
		spinnerJob(R.id.gps_kz_activity_zjdw, ZjdwActivity.class, R.id.gps_kz_zjdw_activity_spinner,
				R.id.gps_kz_zjdw_activity_submiyBTN, 1, R.string.gpskz_zjdw, "TrackerByDistance");
	}

	/** The picked speed limit is sent as Speed and kept by the device. */
	@Test
	public void speedAlarm() throws Exception {
		spinnerJob(R.id.gps_kz_activity_csbj, CsbjActivity.class, R.id.gps_kz_csbj_activity_spinner,
				R.id.gps_kz_csbj_activity_submiyBTN, 5, R.string.gpskz_csbj, "speedLimit");
	}

	/** The picked time zone is sent as TerminalTime; the GPSTime reply gives the OK alert. */
	@Test
	public void timeZone() throws Exception {
		// The time-zone screen reuses the zjdw spinner and submit ids; position 40 picks one zone
		// entry.
		spinnerJob(R.id.gps_kz_activity_szsq, SzsqActivity.class, R.id.gps_kz_zjdw_activity_spinner,
				R.id.gps_kz_zjdw_activity_submiyBTN, 40, R.string.gpskz_szsq, "timeZone");
	}

	/** Dragging the radius marker resizes the circle and label; the top-right button sets the device's move circle. */
	@Test
	public void moveAlarmRadius() {
		YwbjActivity a = open(kz(VAN), R.id.gps_kz_activity_ywbj, YwbjActivity.class);
		GoogleMap map = map(a, R.id.gps_kz_ywbj_activity_map);
		// Two markers: the first at 22.5445, 114.081 and the second, draggable, setting the
		// radius.
		assertEquals(2, map.markers.size());
		Circle c = map.circles.get(0);
		assertEquals(200, c.getRadius(), 0); // the radius that the label shows and OK sends
		assertEquals(new LatLng(22.5445, 114.081), map.markers.get(0).getPosition());
		Marker m = map.markers.get(1);
		assertTrue(m.isDraggable());
		m.setPosition(new LatLng(22.5445, 114.091));
		// onMarkerDrag is called by hand; a move of 0.01° east at latitude 22.5445 is about 0.01 ×
		// 111.32 km × cos 22.5445° ≈ 1028 m, matched within 5 m.
		a.onMarkerDrag(m);
		assertEquals(1028, c.getRadius(), 5);
		// Truncated to an int, which is how both the label and the sent circle show the radius.
		int r = (int) c.getRadius();
		assertEquals(a.getString(R.string.gpskz_ywbj_bj) + r + a.getString(R.string.gpskz_ywbj_bjfw),
				((TextView) a.findViewById(R.id.gps_kz_ywbj_activity_radius)).getText().toString());
		a.topRightBtn.performClick();
		host.alert(a.getString(R.string.gpskz_ywbj) + a.getString(R.string.comm_ok));
		// Stored as latitude and longitude to four decimals, then the integer radius, e.g.
		// "22.5445,114.0810,1028".
		assertEquals("22.5445,114.0810," + r, host.server.device(VAN).get("MoveAlarmCircle").getAsString());
	}

	/** Dragging a corner keeps the fence a rectangle; the top-right button sets the device's fence corners. */
	@Test
	public void fenceRectangle() {
		DzzlActivity a = open(kz(VAN), R.id.gps_kz_activity_dzzl, DzzlActivity.class);
		GoogleMap map = map(a, R.id.gps_kz_dzzl_activity_map);
		// Five markers; index 1 is the left-top corner.
		assertEquals(5, map.markers.size());
		Marker leftTop = map.markers.get(1);
		leftTop.setPosition(new LatLng(22.6, 114.0));
		// onMarkerDragEnd is called by hand, and the polygon is redrawn from the moved corner.
		a.onMarkerDragEnd(leftTop);
		assertEquals(1, map.polygons.size());
		List<LatLng> p = map.polygons.get(0).getPoints(); // left-top, left-bottom, right-bottom, right-top
		// Right-top takes the new latitude 22.6 and left-bottom the new longitude 114.0, while
		// both bottom corners share a latitude and both right corners a longitude, so the shape
		// stays a rectangle.
		assertEquals(22.6, p.get(3).latitude, 0);
		assertEquals(114.0, p.get(1).longitude, 0);
		assertEquals(p.get(1).latitude, p.get(2).latitude, 0);
		assertEquals(p.get(2).longitude, p.get(3).longitude, 0);
		a.topRightBtn.performClick();
		host.alert(a.getString(R.string.gpskz_dzzl) + a.getString(R.string.comm_ok));
		// Stored as right-top latitude and longitude, then left-bottom latitude and longitude.
		assertEquals(p.get(3).latitude + "," + p.get(3).longitude + "," + p.get(1).latitude + "," + p.get(1).longitude,
				host.server.device(VAN).get("StockadePoint").getAsString());
	}

	/** Request image reaches the device and is confirmed; its image reply opens the image screen, from the control screen before the map is open and as a VR push with the map open; the screen loads the image. */
	@Test
	public void cameraImage() {
		GpsKzActivity kz = kz(VAN);
		// The map intent the console started; it is launched later so that the second request runs
		// with the map open.
		Intent map = host.startedScreen(GpsDetailActivity.class);
		// The URL in the server's image reply; loading it goes through the HTTP proxy that Host
		// points at the server.
		String url = "http://tracker.stub/image/" + VAN + ".png";
		kz.findViewById(R.id.gps_kz_activity_qqtx).performClick();
		host.alert(kz.getString(R.string.gpskz_qqtx_cg));
		host.until("image screen", () -> host.startedScreen(QqtxActivity.class) != null);
		assertEquals(url, host.startedScreen(QqtxActivity.class).getStringExtra("imgURL"));
		// Cleared so the second wait sees only the image screen opened by this round.
		host.started.clear();
		host.launch(map);
		kz.findViewById(R.id.gps_kz_activity_qqtx).performClick();
		host.until("image screen", () -> host.startedScreen(QqtxActivity.class) != null);
		assertTrue(host.server.received().contains(control(VAN, "RequestImage")));
		Intent i = host.startedScreen(QqtxActivity.class);
		assertEquals(url, i.getStringExtra("imgURL"));
		ImageView img = host.launch(i).findViewById(R.id.gps_kz_qqtx_activity_img);
		// The image loads asynchronously, so the test pumps until the view has a drawable.
		host.until("image shown", () -> img.getDrawable() != null);
	}

	/** Opens the control screen for a device of the demo account, as GpsInfoActivity does. */
	private GpsKzActivity kz(String imei) {
		// mGpsList is static and Host nulls it before each test, so the login runs once per test
		// and later calls reuse the list.
		if (ConsoleActivity.mGpsList == null) {
			host.login("demo", "123456");
			host.launch(host.startedScreen(ConsoleActivity.class));
			// The wait, named for the device list, ends once the console has started the map
			// screen.
			host.until("device list", () -> host.startedScreen(GpsDetailActivity.class) != null);
		}
		for (ConsoleChildVO vo : ConsoleActivity.mGpsList) {
			if (vo.getIMEI().equals(imei)) {
				// Passed under "gpsvo", the same key the alarm's map intent uses.
				return host.launch(new Intent(Host.app(), GpsKzActivity.class).putExtra("gpsvo", vo));
			}
		}
		// The IMEI is not among the account's devices.
		throw new AssertionError(imei);
	}

	private <T extends Activity> T open(Activity kz, int item, Class<T> cls) {
		kz.findViewById(item).performClick();
		// Pumping records the intent the click started, so startedScreen can find it.
		host.pump();
		return host.launch(host.startedScreen(cls));
	}

	/** Picks a spinner entry on a kz screen, submits it, waits for the OK alert and checks the device's stored value. */
	private void spinnerJob(int item, Class<? extends Activity> cls, int spinner, int submit, int pos, int title, String key)
			throws Exception {
		Activity a = open(kz(VAN), item, cls);
		Spinner s = a.findViewById(spinner);
		s.setSelection(pos);
		a.findViewById(submit).performClick();
		host.alert(a.getString(title) + a.getString(R.string.comm_ok));
		// The server stores the selected SpinnerItem's key, not its label, under the given setting
		// name.
		assertEquals(((SpinnerItem) s.getSelectedItem()).getKey(), host.server.setting(VAN, key));
	}

	private static GoogleMap map(Activity a, int id) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(id)).getMap();
	}

	private static String control(String imei, String type) {
		// The exact JSON the app sends for a control command, e.g.
		// {"Control":["<imei>","StopAlarm"]}, compared with the server's received requests.
		return "{\"Control\":[\"" + imei + "\",\"" + type + "\"]}";
	}
}
