/*
 * Exercises the device map screen and the device info screen by going through login and the
 * console list as a user would, with the Host rule's test server replying to requests and pushing
 * reports. What the app draws is read back from GoogleMap's public marker, polygon and circle
 * lists and its camera. Its listeners are called directly to stand for taps. mapIntent yields the
 * intent the console starts for a device, and send writes a raw request over a screen's socket.
 */
package com.pelbefen.kebang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.activity.GpsDetailActivity;
import com.pelbefen.kebang.activity.GpsInfoActivity;
import com.pelbefen.kebang.activity.GpsKzActivity;
import com.pelbefen.kebang.db.DBManager;
import com.pelbefen.kebang.net.Packet;
import com.pelbefen.kebang.requset.GpsKzRequest;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.ConsoleChildVOUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	/**
	 * IMEIs of two devices the test server knows; the asserts below show ALICE named Alice in the
	 * third group of the device panel.
	 */
	private static final String ALICE = "356000000000001", VAN = "356000000000002";

	@Rule
	public final Host host = new Host();

	/** A device opened from the console list is centred with its marker, fence polygon and move circle; the top-right button goes to the list. */
	@Test
	public void mapShowsDeviceFenceAndCircle() {
		LoginActivity login = host.login("demo", "123456");
		// Fence and move circle are set over the app's own socket before the map is opened, so the
		// map must show them at opening.
		send(login, GpsKzRequest.stockade(VAN, "22.54,114.06,22.55,114.09"));
		send(login, GpsKzRequest.move(VAN, "22.5445", "114.081", 2000));
		// Only the later move request is waited for, and the check reads the test server's record
		// of the van, not the app.
		host.until("fence and circle set", () -> !host.server.device(VAN).get("MoveAlarmCircle").getAsString().isEmpty());
		GpsDetailActivity act = host.launch(mapIntent(VAN));
		GoogleMap map = map(act);
		assertAt(22.5445, 114.081, map.markers.get(0).getPosition());
		assertAt(22.5445, 114.081, map.getCameraPosition().target);
		assertEquals(1, map.polygons.size());
		// The fence string gives two corners as lat,lng,lat,lng; the first vertex pairs 22.54 with
		// 114.09 and the third pairs 22.55 with 114.06, so vertices mix the two corners' values.
		assertAt(22.54, 114.09, map.polygons.get(0).getPoints().get(0));
		assertAt(22.55, 114.06, map.polygons.get(0).getPoints().get(2));
		assertAt(22.5445, 114.081, map.circles.get(0).getCenter());
		// Radius 2000 comes straight from the move request; delta 0 demands it unchanged.
		assertEquals(2000, map.circles.get(0).getRadius(), 0);
		// the top-right button goes back to the one device list (the system keeps a single task for it)
		act.topRightBtn.performClick();
		host.pump();
		// Rather than look for a second console, the check reads the manifest launch mode of the
		// console screen the button started.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK,
				host.startedScreen(ConsoleActivity.class).resolveActivityInfo(Host.app().getPackageManager(), 0).launchMode);
	}

	/** The list row's device gets its pushes; the device panel lists the groups; a name there, after a push, locates it now; a TRACKER push moves it; the info window shows the address. */
	@Test
	public void panelLocatesAndPushMovesDevice() {
		host.login("demo", "123456");
		GpsDetailActivity act = host.launch(mapIntent(VAN));
		GoogleMap map = map(act);
		act.topLeftBtn.performClick();
		View box = act.findViewById(R.id.gpsdetail_activity_gpsbox);
		assertEquals(View.VISIBLE, box.getVisibility());
		host.server.feedReport(VAN, 22.545, 114.082, 5, true); // opened from the list, its pushes come to the map
		host.until("marker on the report", () -> map.markers.get(0).getPosition().latitude == 22.545);
		ExpandableListAdapter panel = ((ExpandableListView) act.findViewById(R.id.gpsdetail_activity_exlistview)).getExpandableListAdapter();
		// Three groups; Alice is the first child of group 2, whose title is tapped below.
		assertEquals(3, panel.getGroupCount());
		assertEquals("Alice", ((ConsoleChildVO) panel.getChild(2, 0)).getName());
		panel.getChildView(2, 0, false, null, null).findViewById(R.id.console_activity_child_titleTV).performClick();
		ConsoleChildVO alice = ConsoleChildVOUtil.searchConsoleChildByImei(ALICE);
		// A stored record for Alice is taken as the sign that the TRACKER reply was handled; only
		// then is the exact Control request text checked.
		host.until("TRACKER reply stored", () -> DBManager.getInstance(Host.app()).findByGpsVo(alice) != null);
		assertTrue(host.server.received().contains("{\"Control\":[\"" + ALICE + "\",\"Tracker\"]}"));
		assertEquals("Alice", act.topTitleTV.getText().toString());
		assertEquals(View.GONE, box.getVisibility());
		// 22.5465,114.0642 is Alice's position from the reply; the same pair is her location on
		// the info screen in deviceInfoAndSubAccountControl.
		assertAt(22.5465, 114.0642, map.getCameraPosition().target);

		host.server.feedReport(ALICE, 22.547, 114.065, 5, false);
		// Alice is now followed, so her own push moves the camera and the first marker.
		host.until("camera on the report", () -> map.getCameraPosition().target.latitude == 22.547);
		assertAt(22.547, 114.065, map.markers.get(0).getPosition());
		// The marker is clicked only once the address is cached, so the info window can show it.
		host.until("address", () -> Cache.addressInfoList.containsKey(ALICE));
		map.onMarkerClickListener.onMarkerClick(map.markers.get(0));
		host.pump();
		View window = map.infoWindowAdapter.getInfoWindow(map.markers.get(0));
		assertEquals(act.getString(R.string.gpsdetail_info_name) + "Alice", text(window, R.id.gpsdetail_activity_info_windows_name));
		assertEquals(act.getString(R.string.gpsdetail_info_imei) + ALICE, text(window, R.id.gpsdetail_activity_info_windows_imei));
		assertTrue(text(window, R.id.gpsdetail_activity_info_windows_address).startsWith(act.getString(R.string.gpsdetail_info_address) + "City Hall"));
	}

	/** A device whose position is stored is followed: the record is updated and the camera moves to it. */
	@Test
	public void storedDeviceIsFollowed() {
		host.login("demo", "123456");
		Intent intent = mapIntent(VAN);
		ConsoleChildVO stored = new ConsoleChildVO();
		stored.setIMEI(VAN);
		// An older position, 22.5,114.0, is stored first; the asserts show it replaced by the
		// van's current 22.5445,114.081 on the camera and in the database.
		stored.setLat("22.5");
		stored.setLng("114.0");
		DBManager db = DBManager.getInstance(Host.app());
		db.insertByGpsVo(stored);
		GoogleMap map = map(host.launch(intent));
		assertAt(22.5445, 114.081, map.getCameraPosition().target);
		// The database keeps the latitude as a string, so the check is on "22.5445".
		assertEquals("22.5445", db.findByGpsVo(stored).getLat());
	}

	/** Paused, the map refreshes nothing: one refresh timer runs, and pausing stops it. */
	@Test
	public void pausedMapRefreshesNothing() throws Exception {
		host.login("demo", "123456");
		// Launching the console after login opens the map by itself; the test waits for that
		// intent instead of tapping a row.
		host.launch(host.startedScreen(ConsoleActivity.class));
		host.until("map opened by the console", () -> host.startedScreen(GpsDetailActivity.class) != null);
		// setup() runs the activity through create, start and resume with the console's intent,
		// then pause() stops it before the sleep.
		ActivityController<GpsDetailActivity> c = Robolectric.buildActivity(GpsDetailActivity.class,
				host.startedScreen(GpsDetailActivity.class)).setup().pause();
		ExpandableListView panel = c.get().findViewById(R.id.gpsdetail_activity_exlistview);
		ExpandableListAdapter shown = panel.getExpandableListAdapter();
		Thread.sleep(1500); // past the timer's first run
		host.pump();
		// The same adapter object after the sleep means the panel was not rebuilt while paused.
		assertSame(shown, panel.getExpandableListAdapter());
		c.destroy();
	}

	/** The info window opens the device info (with its own time, not that of another device's last push); a sub-account is refused control of the person and may control the car. */
	@Test
	public void deviceInfoAndSubAccountControl() {
		host.login("sub1", "654321");
		GoogleMap map = map(host.launch(mapIntent(ALICE)));
		host.server.feedReport(VAN, 22.545, 114.082, 5, true); // the last push is another device's
		// Waiting for the van's new latitude makes sure that push was handled before the click, so
		// the van's push is the latest one.
		host.until("push shown", () -> ConsoleChildVOUtil.searchConsoleChildByImei(VAN).getLat().startsWith("22.545"));
		map.onInfoWindowClickListener.onInfoWindowClick(map.markers.get(0));
		host.pump();
		// The time carried to the info screen must be Alice's own DateTime on the server, not the
		// van's newer one.
		assertEquals(host.server.device(ALICE).get("DateTime").getAsString(),
				((ConsoleChildVO) host.startedScreen(GpsInfoActivity.class).getSerializableExtra("gpsvo")).getDateTime());
		GpsInfoActivity info = host.launch(host.startedScreen(GpsInfoActivity.class));
		String lines = text(info.getWindow().getDecorView(), R.id.gpsinfo_activity_infoTV);
		assertTrue(lines, lines.startsWith("[Name]:\tAlice\n[IMEI]:\t" + ALICE + "\n[Location]:\t22.5465,114.0642\n"));
		// The spinner also hides on the service's own list replies, so the refusal is waited for where it is kept.
		host.until("permission reply", () -> !(boolean) ReflectionHelpers.getField(info, "isControl"));
		info.findViewById(R.id.gpsinfo_activity_kzBtn).performClick();
		host.alert(info.getString(R.string.gpskz_zhz_no_permission));
		assertNull(host.startedScreen(GpsKzActivity.class));
		// The car's record is taken from the app's device cache by IMEI, not from the map.
		GpsInfoActivity car = host.launch(new Intent(Host.app(), GpsInfoActivity.class)
				.putExtra("gpsvo", ConsoleChildVOUtil.searchConsoleChildByImei(VAN)));
		host.until("permission reply", () -> car.mLoadingView.getVisibility() == View.GONE);
		car.findViewById(R.id.gpsinfo_activity_kzBtn).performClick();
		host.pump();
		assertNotNull(host.startedScreen(GpsKzActivity.class));
	}

	/** After login: opens the console and taps the device's row there, as a user opens the map. */
	private Intent mapIntent(String imei) {
		ConsoleActivity console = host.launch(host.startedScreen(ConsoleActivity.class));
		// The static mGpsList being set is the sign the console has loaded its devices.
		host.until("device list", () -> ConsoleActivity.mGpsList != null);
		ExpandableListAdapter list = ((ExpandableListView) console.findViewById(R.id.console_activity_exlistview)).getExpandableListAdapter();
		// Only group 0 is searched; every child whose IMEI matches has its title clicked.
		for (int i = 0; i < list.getChildrenCount(0); i++) {
			if (((ConsoleChildVO) list.getChild(0, i)).getIMEI().equals(imei)) {
				list.getChildView(0, i, false, null, null).findViewById(R.id.console_activity_child_titleTV).performClick();
			}
		}
		host.pump();
		// Returns the map intent that click started; callers launch it themselves.
		return host.startedScreen(GpsDetailActivity.class);
	}

	/**
	 * Sends a request string, such as one built by GpsKzRequest, through the given screen's
	 * socket, so server state is set without opening the control screen.
	 */
	private void send(BaseActivity screen, String request) {
		Packet p = new Packet();
		p.pack(request);
		screen.sendSocketData(p, false);
		host.pump();
	}

	private static GoogleMap map(GpsDetailActivity act) {
		return ((MapFragment) act.getFragmentManager().findFragmentById(R.id.gpsdetail_activity_map)).getMap();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void assertAt(double lat, double lng, LatLng at) {
		// A 1e-9 tolerance allows for double rounding while still telling apart coordinates that
		// differ in the fourth decimal.
		assertEquals(lat, at.latitude, 1e-9);
		assertEquals(lng, at.longitude, 1e-9);
	}
}
