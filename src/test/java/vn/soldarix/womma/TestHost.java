/*
 * Plays the phone's side of the app under Robolectric. prepare() fakes mounted storage, a
 * connected Wi-Fi and a GPS fix through the shadows. Robolectric only records the activities and
 * services the app starts, so launch, startNext and runStartedServices build those components from
 * the recorded intents. startAndAcceptEula and openTabs chain these calls in the order a first
 * start needs: launcher, EULA answer, started services, a 2 s wait, then the next activity. idle
 * advances the main looper, and dialog and texts read the screen back; prepare must run before
 * launch so the app sees network and storage from its first step.
 */
package vn.soldarix.womma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.service.db.DatabaseService;

/**
 * The phone's part, which Android does for the app: storage, Wi-Fi, a position, starting the components
 * that the app asks for, and the launcher. The app's own code does the rest.
 */
public final class TestHost {
	/**
	 * The MAC that WifiInfo reports after prepare(); TwoPhonesTest replaces it with each phone's
	 * own.
	 */
	public static final String MAC = "02:00:00:00:00:aa";
	/**
	 * Coordinates of the only last-known fix that prepare() installs.
	 */
	public static final double LATITUDE = 10.7769, LONGITUDE = 106.7009;

	private TestHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** External storage mounted, Wi-Fi connected with this phone's MAC, and a position fix. */
	public static void prepare() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
		// WifiInfo has no public constructor, so the shadow makes an empty one and sets its MAC.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(MAC);
		shadowOf(wifi).setConnectionInfo(info);
		wifi.setWifiEnabled(true);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi, subtype 0, available; it is registered both by type and as the active network, so
		// getNetworkInfo(TYPE_WIFI) and getActiveNetworkInfo() both report it connected.
		NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		shadowOf(cm).setActiveNetworkInfo(wifiInfo);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(LATITUDE);
		fix.setLongitude(LONGITUDE);
		// Stamped with the current time so the fix is as new as the test run.
		fix.setTime(System.currentTimeMillis());
		// Both providers report enabled, but only GPS has a last known location.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Lets the main thread run what is due within the given time. */
	public static void idle(long millis) {
		// Advances the paused main looper's clock by millis and runs every task that becomes due;
		// tasks posted for later stay queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Creates and starts each service that the app asked Android to start, as Android would. */
	public static void runStartedServices() {
		Intent intent;
		// Each call to getNextStartedService consumes one recorded intent, so a service started
		// from another's onStartCommand is picked up on a later round and the loop ends when none
		// are left.
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			try {
				// The intent must name a component: an implicit one gives a NullPointerException
				// on getComponent().
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				// Every service gets flags 0 and start id 1.
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			// Lets what the new service posted to the main thread run before the next service is
			// built.
			idle(10);
		}
	}

	/** The launcher: starts the activity of the manifest's MAIN/LAUNCHER entry. */
	public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
		// Takes the first match; a manifest without a launcher entry throws
		// IndexOutOfBoundsException here.
		ResolveInfo entry = app().getPackageManager().queryIntentActivities(main, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(entry.activityInfo.name);
		// setClassName makes the intent explicit; setup() runs create, start, post-create, resume
		// and makes the activity visible.
		return Robolectric.buildActivity(cls, main.setClassName(app(), entry.activityInfo.name)).setup();
	}

	/** A user's first start: the launcher, Accept on the EULA, then the services that the app started. */
	public static void startAndAcceptEula() throws ClassNotFoundException {
		launch();
		// Needs the EULA to be the latest open AlertDialog; with none showing, dialog() is null
		// and this throws.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		// The Accept handler may start services, so they are run only after the looper has handled
		// the click.
		runStartedServices();
	}

	/** The first start up to the tab host that opens after the splash. */
	public static TabBarActivity openTabs() throws ClassNotFoundException {
		startAndAcceptEula();
		// 2000 ms of looper time lets what the splash schedules within that time run; the cast
		// fails if the next started activity is not the tab host.
		idle(2000);
		return (TabBarActivity) startNext();
	}

	/** The app's one database. */
	public static DatabaseService db() {
		// Only works while the application object is the app's GlobalInformation.
		return ((GlobalInformation) app()).getmDatabaseService();
	}

	/** Starts the activity that the app started last, as Android would, and returns it. */
	public static Activity startNext() throws ClassNotFoundException {
		// Null when the app has started no activity since the last call, which ends in a
		// NullPointerException below.
		Intent next = shadowOf(app()).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** The dialog that is open, or null. */
	public static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may already be dismissed; only a showing one counts.
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts that a view tree shows, one per line. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	/**
	 * Depth-first in child order. An INVISIBLE or GONE view drops its whole subtree, and only the
	 * given view's own visibility is checked, not its parents'. Empty TextViews add nothing, while
	 * buttons and edit fields add their text since they are TextViews; a visible list with rows
	 * "A" and "B" gives "A\nB\n".
	 */
	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
