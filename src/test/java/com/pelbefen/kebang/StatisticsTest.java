/*
 * Tests the device statistics menu and the screens it opens. menu builds the menu's intent with
 * the device record the test server holds, converted by Gson to ConsoleChildVO. open clicks a menu
 * entry and launches the intent it started, and query also presses the submit button these screens
 * share. Requests are checked in the server's received text, results in GoogleMap's lists and in
 * the chart and list views.
 */
package com.pelbefen.kebang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.pelbefen.kebang.activity.GpsTjActivity;
import com.pelbefen.kebang.activity.tj.GjhfActivity;
import com.pelbefen.kebang.activity.tj.GzsjtjActivity;
import com.pelbefen.kebang.activity.tj.LctjActivity;
import com.pelbefen.kebang.activity.tj.LsjlActivity;
import com.pelbefen.kebang.activity.tj.LsjlGpsDetailActivity;
import com.pelbefen.kebang.activity.tj.SddwActivity;
import com.pelbefen.kebang.activity.tj.YltjActivity;
import com.pelbefen.kebang.util.AlarmCodeUtil;
import com.pelbefen.kebang.vo.ConsoleChildVO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

	private static final String VAN = "356000000000002";

	@Rule
	public final Host host = new Host();

	private GpsTjActivity menu(String imei) {
		return host.launch(new Intent(Host.app(), GpsTjActivity.class)
				.putExtra("gpsvo", new Gson().fromJson(host.server.device(imei), ConsoleChildVO.class)));
	}

	/** Opens a statistics screen through the menu entry, as the app starts it. */
	private Activity open(int entry, Class<?> cls, String imei) {
		menu(imei).findViewById(entry).performClick();
		host.pump();
		return host.launch(host.startedScreen(cls));
	}

	/** Opens a statistics screen and submits its default window. */
	private Activity query(int entry, Class<?> cls, String imei) {
		Activity a = open(entry, cls, imei);
		// All statistics screens share this submit id, so one helper serves the track, alarm and
		// chart screens.
		a.findViewById(R.id.gps_tj_gjhf_activity_submitBTN).performClick();
		return a;
	}

	private static GoogleMap map(Activity a, int id) {
		return ((MapFragment) a.getFragmentManager().findFragmentById(id)).getMap();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String today() {
		// Today's date in the pattern the track request is checked against; Locale.US keeps the
		// digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/** Each statistics entry opens its screen with the device. */
	@Test
	public void menuOpensEachScreenWithDevice() {
		GpsTjActivity menu = menu(VAN);
		int[] entries = {R.id.gps_tj_activity_gjhfTV, R.id.gps_tj_activity_lsjlTV, R.id.gps_tj_activity_yltjTV,
				R.id.gps_tj_activity_lctjTV, R.id.gps_tj_activity_gzsjtjTV, R.id.gps_tj_activity_sgdwTV};
		// entries and screens pair by index, so the sgdwTV entry must open SddwActivity.
		Class<?>[] screens = {GjhfActivity.class, LsjlActivity.class, YltjActivity.class, LctjActivity.class,
				GzsjtjActivity.class, SddwActivity.class};
		for (int i = 0; i < entries.length; i++) {
			menu.findViewById(entries[i]).performClick();
			host.pump();
			// No login is needed here: only the device extra of each started intent is checked.
			Intent started = host.startedScreen(screens[i]);
			assertEquals(VAN, ((ConsoleChildVO) started.getSerializableExtra("gpsvo")).getIMEI());
		}
	}

	/** Track playback asks for today 00:00-23:59, draws the car's track and moves the marker to its end. */
	@Test
	public void trackPlaybackDrawsAndPlaysTrack() {
		host.login("demo", "123456");
		Activity a = query(R.id.gps_tj_activity_gjhfTV, GjhfActivity.class, VAN);
		String day = today();
		// The default window is the whole current day, 00:00:00 to 23:59:59, sent as one JSON
		// ReportTrack array.
		host.until("ReportTrack", () -> host.server.received().contains(
				"{\"ReportTrack\":[\"" + VAN + "\",\"" + day + " 00:00:00\",\"" + day + " 23:59:59\"]}"));
		// The map fragment is waited for because it is not there when the submit click returns.
		host.until("track map", () -> a.getFragmentManager().findFragmentById(R.id.gps_tj_gjhf_map_activity_map) != null);
		GoogleMap map = map(a, R.id.gps_tj_gjhf_map_activity_map);
		List<LatLng> line = map.polylines.get(0).getPoints();
		// Eight track points, from 22.5285,114.0525 to the van's current 22.5445,114.081; the
		// playback marker starts on the first.
		assertEquals(8, line.size());
		assertEquals(new LatLng(22.5285, 114.0525), line.get(0));
		assertEquals(1, map.markers.size());
		assertEquals(line.get(0), map.markers.get(0).getPosition());
		LatLng end = new LatLng(22.5445, 114.081);
		assertEquals(end, line.get(7));
		host.until("marker at the last point", () -> {
			// Each time the condition is checked, the main looper's clock moves 500 ms ahead so
			// the playback steps run, until the marker reaches the last point.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return end.equals(map.markers.get(0).getPosition());
		});
	}

	/** The alarm history lists the car's alarms; a row shows its record on the map with the place name. */
	@Test
	public void alarmHistoryListsAndShowsRecord() {
		host.login("demo", "123456");
		Activity a = query(R.id.gps_tj_activity_lsjlTV, LsjlActivity.class, VAN);
		host.until("alarm list", () -> a.findViewById(R.id.gps_tj_lsjl_list_activity_listview) != null);
		ListView list = a.findViewById(R.id.gps_tj_lsjl_list_activity_listview);
		assertEquals(3, list.getAdapter().getCount());
		// Row 1's view is passed back as the convert view for row 0, so every field must be
		// overwritten on reuse.
		View row = list.getAdapter().getView(0, list.getAdapter().getView(1, null, list), list); // a reused row
		assertEquals(AlarmCodeUtil.searchAlarmCode("SPEED").getDescription(),
				text(row, R.id.gps_tj_lsjl_list_activity_item_alarmNameTV));
		assertEquals(today(), text(row, R.id.gps_tj_lsjl_list_activity_item_dateTV));
		assertEquals("08:45:00", text(row, R.id.gps_tj_lsjl_list_activity_item_timeTV));

		// Tapping the row's box opens the record's map.
		row.findViewById(R.id.gps_tj_lsjl_list_activity_item_boxTL).performClick();
		host.pump();
		Activity detail = host.launch(host.startedScreen(LsjlGpsDetailActivity.class));
		GoogleMap map = map(detail, R.id.gpsdetail_activity_map);
		assertEquals(1, map.markers.size());
		assertEquals(new LatLng(22.5431, 114.0579), map.markers.get(0).getPosition());
		// The record's marker sits at 22.5431,114.0579 with its info window already open, naming
		// the place.
		assertTrue(map.markers.get(0).isInfoWindowShown());
		assertEquals(detail.getString(R.string.gpsdetail_info_address) + "Central Station",
				text(map.infoWindowAdapter.getInfoWindow(map.markers.get(0)), R.id.gpsdetail_activity_info_windows_address));
	}

	/** Fuel, mileage and working time chart a title and the stand-in's rows; no data alerts and keeps the form. */
	@Test
	public void chartsShowRowsOrNoData() {
		host.login("demo", "123456");
		// Columns: menu entry, screen, chart title, row count, child index checked, expected value
		// text, unit string. Child 0 of the chart is the title, so it has 1 + rows children; for
		// fuel, 8 rows give 9 children and child 1 reads "08:00  80" plus the unit.
		Object[][] screens = {
				{R.id.gps_tj_activity_yltjTV, YltjActivity.class, R.string.gpstj_yltj_ylqx, 8, 1, "08:00  80", R.string.gpstj_yltj_bfj},
				{R.id.gps_tj_activity_lctjTV, LctjActivity.class, R.string.gpstj_lctj_lcqx, 4, 1, "08:00  1.7", R.string.gpstj_lctj_gl},
				// ACC on from 08:45 to 09:10 counts in both hours
				{R.id.gps_tj_activity_gzsjtjTV, GzsjtjActivity.class, R.string.gpstj_gzsjtj_gzsjqx, 4, 2, "09:00  40", R.string.gpstj_gzsjtj_fz}};
		for (Object[] s : screens) {
			Activity a = query((Integer) s[0], (Class<?>) s[1], VAN);
			host.until("chart of " + s[1], () -> a.findViewById(R.id.barchart) != null);
			ViewGroup chart = a.findViewById(R.id.barchart);
			assertEquals(a.getString((Integer) s[2]), ((TextView) chart.getChildAt(0)).getText().toString());
			assertEquals(1 + (Integer) s[3], chart.getChildCount());
			// Within a row view, child 1 holds the value label.
			assertEquals(s[5] + " " + a.getString((Integer) s[6]),
					((TextView) ((ViewGroup) chart.getChildAt((Integer) s[4])).getChildAt(1)).getText().toString());
		}
		// This third IMEI has no mileage rows: an alert appears and the submit button stays shown,
		// so the form is not left.
		Activity pet = query(R.id.gps_tj_activity_lctjTV, LctjActivity.class, "356000000000003");
		host.alert(pet.getString(R.string.gpstj_lctj_zwlctj));
		assertTrue(pet.findViewById(R.id.gps_tj_gjhf_activity_submitBTN).isShown());
	}

	/** Locate now puts the marker at the last position, sends Control Tracker and follows the TRACKER push. */
	@Test
	public void locateNowFollowsTrackerPush() {
		host.login("demo", "123456");
		Activity a = open(R.id.gps_tj_activity_sgdwTV, SddwActivity.class, VAN);
		GoogleMap map = map(a, R.id.gps_tj_sddw_activity_map);
		// Before any push the marker sits on the van's last known position.
		assertEquals(new LatLng(22.5445, 114.081), map.markers.get(0).getPosition());
		host.until("Control Tracker", () -> host.server.received().contains("{\"Control\":[\"" + VAN + "\",\"Tracker\"]}"));
		host.server.feedReport(VAN, 22.55, 114.07, 30, true);
		host.until("marker at the pushed position", () -> new LatLng(22.55, 114.07).equals(map.markers.get(0).getPosition()));
	}
}
