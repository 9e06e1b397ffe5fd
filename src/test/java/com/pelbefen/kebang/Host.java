/*
 * Gives each test a fresh tracker server and reset app state. before starts the server and routes
 * HTTP and HTTPS through its proxy ports with its TLS socket factory. It also points the app's
 * stored connection settings at the server's TCP port and clears static screen, cache and alarm
 * state. Tests move forward through pump, which runs services the app started, idles the main
 * looper and collects started activity intents into started; until repeats pump until a condition
 * holds, and launch, alert and login build on these. after destroys activities and services, stops
 * every service's timer and waits until no timer round is still running.
 */
package com.pelbefen.kebang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.pelbefen.kebang.activity.ConsoleActivity;
import com.pelbefen.kebang.activity.GpsDetailActivity;
import com.pelbefen.kebang.activity.ZzhglActivity;
import com.pelbefen.kebang.net.TCPSocketService;
import com.pelbefen.kebang.util.AlarmCodeUtil;
import com.pelbefen.kebang.util.Cache;
import com.pelbefen.kebang.util.store.SystemSharedPreferences;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import tracker.TrackerServer;

/**
 * The host's part for the tests: the tracker stand-in, the app pointed at it, screens launched as
 * the system would, TCPSocketService run when the app starts it, and the main looper idled until
 * a reply has come.
 */
public class Host extends ExternalResource {

	public TrackerServer server;
	/**
	 * Intents of every activity the app started, in order; tests clear it when earlier intents
	 * must be ignored.
	 */
	public final List<Intent> started = new ArrayList<Intent>();
	private final List<ActivityController<?>> activities = new ArrayList<ActivityController<?>>();
	/**
	 * Services now running; everyService keeps every instance ever made, so after can stop the
	 * timers of ones already destroyed.
	 */
	private final List<ServiceController<TCPSocketService>> services = new ArrayList<ServiceController<TCPSocketService>>();
	private final List<TCPSocketService> everyService = new ArrayList<TCPSocketService>();

	@Override
	protected void before() throws Throwable {
		server = TrackerServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.httpPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.httpsProxyPort()));
		// HTTPS connections use the server's TLS context, so requests through its proxy port can
		// complete the handshake.
		HttpsURLConnection.setDefaultSSLSocketFactory(TrackerServer.tls().getSocketFactory());
		SystemSharedPreferences perfer = new SystemSharedPreferences(app());
		// These stored settings aim the app's TCP link at the local server;
		// ConsoleTest.splitAndJoinedReplies overrides rem_port afterwards.
		perfer.setParams("ip_port", "1");
		perfer.setParams("rem_ip", "127.0.0.1");
		perfer.setParams("rem_port", String.valueOf(server.tcpPort()));
		perfer.setParams("rem_server_name", "Local test server");
		// Registers the bj sound with a 100 ms duration and no preparation delay, so the shadow
		// MediaPlayer can prepare and start it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.pelbefen.kebang/" + R.raw.bj),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		// Static fields keep their values across tests in one JVM, so they are reset here before
		// each test.
		Cache.clearUser();
		Cache.addressInfoList.clear();
		ConsoleActivity.mGroupList = null;
		ConsoleActivity.mChildList = null;
		ConsoleActivity.mGpsList = null;
		ConsoleActivity.delStatus = false;
		ZzhglActivity.delStatus = false;
		GpsDetailActivity.changeGpsFlag = false;
		GpsDetailActivity.gpslistStatusFlag = false;
		BaseActivity.ableAlarm = false;
		AlarmCodeUtil.alarmIsHuLue.clear();
		TCPSocketService.setBackHandler(null);
	}

	@Override
	protected void after() {
		for (ActivityController<?> c : activities) {
			try {
				c.destroy();
			} catch (RuntimeException e) {
				// already destroyed
			}
		}
		server.stop();
		for (ServiceController<TCPSocketService> s : services) {
			s.destroy();
		}
		// A reply that a link was handing on as its service stopped can restart that service's timer
		// (TCPSocketService.backMsg); every instance's timer is stopped, and a round under way ends.
		for (TCPSocketService s : everyService) {
			s.stopTimer();
		}
		// Scans every thread's stack for a run frame in a TCPSocketService inner class, and waits
		// until none is left so that no timer round outlives the test.
		until("the service's timer round", () -> Thread.getAllStackTraces().values().stream().noneMatch(
				trace -> Arrays.stream(trace).anyMatch(f -> f.getClassName().startsWith(TCPSocketService.class.getName() + "$")
						&& f.getMethodName().equals("run"))));
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public <T extends Activity> T launch(Class<T> cls) {
		return launch(new Intent(app(), cls));
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T launch(Intent intent) {
		try {
			// The class is taken from the intent's component, so intents the app started can be
			// launched as the system would launch them; the controller is kept so after can
			// destroy it.
			ActivityController<T> c = Robolectric.buildActivity(
					(Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
			activities.add(c);
			// setup takes the activity through create, start, resume and visible before returning
			// it.
			return c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the services the app asked for, then what is due on the main looper, and records started screens. */
	public void pump() {
		Intent i;
		// A stop request destroys all running services at once, whichever one it named.
		while ((i = shadowOf(app()).getNextStoppedService()) != null) {
			for (ServiceController<TCPSocketService> s : services) {
				s.destroy();
			}
			services.clear();
		}
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			// Created and started before the looper runs, so a request the app queued with the
			// start goes to the new connection.
			ServiceController<TCPSocketService> service = Robolectric.buildService(TCPSocketService.class, i);
			service.get().onCreate();
			// Start ids count up from 1 with the number of services running.
			service.get().onStartCommand(i, 0, services.size() + 1);
			services.add(service);
			everyService.add(service.get());
		}
		// Runs the tasks now due on the main looper, which is where posted replies and UI updates
		// are handled.
		shadowOf(Looper.getMainLooper()).idle();
		// Draining the shadow's queue into started means each started intent is recorded only
		// once.
		while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
			started.add(i);
		}
	}

	/** Pumps until the condition holds; fails after 20 s. */
	public void until(String what, BooleanSupplier condition) {
		// A 20 s deadline; the condition is checked after every pump, so one that already holds
		// returns without sleeping.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			pump();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("waited for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The last started screen of that class, or null. */
	public Intent startedScreen(Class<?> cls) {
		// Searching from the end gives the most recent match.
		for (int i = started.size() - 1; i >= 0; i--) {
			// Intents without a component are skipped.
			if (started.get(i).getComponent() != null && started.get(i).getComponent().getClassName().equals(cls.getName())) {
				return started.get(i);
			}
		}
		return null;
	}

	/** Waits for an alert (AlertActivity started by the alert broadcast) whose text contains the given text. */
	public String alert(String text) {
		// A one-element array lets the lambda hand the found message out.
		String[] found = new String[1];
		until("alert '" + text + "'", () -> {
			// All recorded intents are scanned, including earlier ones, so a test expecting the
			// same text twice clears started first.
			for (Intent i : started) {
				String msg = i.getStringExtra("alertMsg");
				if (msg != null && msg.contains(text) && i.getComponent().getClassName().endsWith("AlertActivity")) {
					found[0] = msg;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	/** Logs in through the login screen and waits for the console to be started. */
	public LoginActivity login(String user, String pwd) {
		LoginActivity login = launch(LoginActivity.class);
		((android.widget.EditText) login.findViewById(R.id.login_activity_username)).setText(user);
		((android.widget.EditText) login.findViewById(R.id.login_activity_password)).setText(pwd);
		login.findViewById(R.id.login_activity_submit).performClick();
		until("console after login", () -> startedScreen(com.pelbefen.kebang.activity.ConsoleActivity.class) != null);
		return login;
	}
}
