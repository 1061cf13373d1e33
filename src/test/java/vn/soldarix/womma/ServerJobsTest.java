/*
 * Tests of the app's jobs that talk to a CampaignServer started for each test. Pushes go through
 * the GCM broadcast, network changes through the connectivity broadcast, and fixes and alarms
 * through Robolectric shadows. Each test then polls the database or the server's records with
 * waitFor. setUp resets BackgroundService's static flag and starts the server before
 * TestHost.prepare. It then enables the GPS feature, starts the app past its EULA and takes the
 * database; tearDown destroys the service and stops the server.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import campaignserver.CampaignServer;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.GCMIntentService;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

/** Issue 5: the jobs that talk to the campaign server (its replacement, started here). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
	/**
	 * PHO and CINEMA are merchant MACs: profiles and user info are stored under them.
	 */
	static final String VOUCHER = "02000000000100000001", FILMS = "02000000000300000001", PHO = "020000000001", CINEMA = "020000000003";

	private CampaignServer server;
	private DatabaseService db;

	@Before
	public void setUp() throws Exception {
		// each test is a new process of the app: its statics start over
		BackgroundService.mIsRunning = false;
		// Falls back to CampaignServer.DEFAULT_PORT when the http.proxyPort property is not set.
		server = CampaignServer.start(Integer.getInteger("http.proxyPort", CampaignServer.DEFAULT_PORT));
		TestHost.prepare();
		// the phone has GPS (Common.getLastKnownLocation asks)
		shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		TestHost.startAndAcceptEula();
		db = TestHost.db();
	}

	@After
	public void tearDown() {
		// Android stops the service: it closes its sockets and receivers
		BackgroundService.mBackgroundService.onDestroy();
		server.stop();
	}

	@Test
	public void aPushedCampaignIsStoredWithItsMediaBranchesAndProfileReportedReceivedAndNotified() throws Exception {
		push(server.campaignExtras(VOUCHER));
		// Waits for the branches to exist before reading the rest of the campaign.
		waitFor(() -> db.checkExistedBranch(VOUCHER));

		NewsDto news = db.getNews(VOUCHER);
		assertEquals("Lunch combo 20% off", news.getmTitle());
		// Both media of the campaign are saved as files named after the news id plus the index 0
		// or 1.
		for (int i = 0; i < 2; i++)
			assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.ivc.womma/" + VOUCHER + i + ".isp").length() > 0);
		assertEquals(2, db.getBranch(VOUCHER).size());
		assertTrue("the profile is stored under the merchant's MAC", db.checkExistedProfile(PHO));
		assertEquals("Pho Saigon", db.getProfile(PHO).getMerchantName());
		assertEquals(VOUCHER, server.received().get(0).get("idNews"));
		NotificationManager notifications = (NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification is shown after the first campaign.
		assertEquals(1, shadowOf(notifications).size());

		// a second campaign: the one notification names it and opens it
		push(server.campaignExtras(FILMS));
		waitFor(() -> db.checkExistedProfile(CINEMA));
		// The notification is fetched by id 1. After the second campaign it carries that
		// campaign's ticker text and opening intent.
		Notification shown = shadowOf(notifications).getNotification(1);
		assertEquals("Two tickets for one", shown.tickerText);
		assertEquals(FILMS, shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("ID_NEWS_KEY"));
	}

	@Test
	public void aChangeOfLocationIsStoredAndThePositionSent() throws Exception {
		push(Map.of("message", "msg_change_location", "phone", "028 1234 5678", "address", "1 Nguyen Hue"));
		waitFor(() -> server.device(mac()) != null);

		assertEquals("028 1234 5678", db.getSettingsStr("Phone"));
		assertEquals("1 Nguyen Hue", db.getSettingsStr("Location"));
		// The longitude sent is the last known fix that TestHost prepared.
		assertEquals(TestHost.LONGITUDE, (double) server.device(mac()).get("longitude"), 1e-9);
	}

	@Test
	public void aFixOnMobileDataSendsThePositionOnly() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) TestHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is down and mobile data is up, so the location is sent without the server sync.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		networkChanged();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(10.78);
		fix.setLongitude(106.70);
		shadowOf((LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitFor(() -> server.device(mac()) != null);

		assertEquals(10.78, (double) server.device(mac()).get("latitude"), 1e-9);
		// The absence of googleKey shows that the Wi-Fi-only sync did not run.
		assertFalse("no server sync without Wi-Fi", server.device(mac()).containsKey("googleKey"));
	}

	@Test
	public void wifiRegistersTheDeviceForPushesAndSendsItsId() throws Exception {
		networkChanged();
		// The connectivity broadcast starts GCM registration as a service, which runs only when
		// runStartedServices is called.
		waitFor(() -> shadowOf(TestHost.app()).peekNextStartedService() != null);
		TestHost.runStartedServices();
		String id = GCMRegistrar.getRegistrationId(TestHost.app());
		waitFor(() -> server.device(mac()) != null && id.equals(server.device(mac()).get("regId")));

		// Once the registration id has reached the server, the stored setting is emptied.
		assertEquals("the id was sent", "", db.getSettingsStr("RegistrationID"));
		assertEquals(TestHost.LATITUDE, (double) server.device(mac()).get("latitude"), 1e-9);
	}

	@Test
	public void theDailySyncSendsViewedReportsBringsInAnUnknownMerchantAndThePrices() throws Exception {
		NewsDto seen = news("02000000000399999999", CINEMA, 0);
		assertNotNull(db.insertNews(seen));
		// Marking the news read puts it on the list of viewed reports that the daily sync sends.
		db.updateIsRead(seen);
		// The merchant is unknown before the sync, so its name is empty.
		assertEquals("", db.getUserInfo(CINEMA).getMerchantName());

		networkChanged();
		waitFor(() -> "Saigon Cinema".equals(db.getUserInfo(CINEMA).getMerchantName()) && !server.viewed().isEmpty()
				&& db.getPrice("2") != null);

		assertEquals(seen.getmIdNews(), server.viewed().get(0).get("idNews"));
		// Reported news is removed from the read list after sending.
		assertTrue(db.getNewsIsRead(mac()).isEmpty());
		// the price table, from the server's prices
		assertEquals("0.99", db.getPrice("0")[1]);
		assertEquals("1.99", db.getPrice("1")[1]);
		assertEquals("4.99", db.getPrice("2")[1]);
		// The sync also fetches the new merchant's picture, named after its MAC.
		waitFor(() -> new File(Environment.getExternalStorageDirectory(), "Android/data/com.ivc.womma/" + CINEMA + ".isp").length() > 0);
	}

	@Test
	public void theDailyAlarmAndTheDateChangeRemoveExpiredNewsAndEndOldBlacklistPeriods() throws Exception {
		// Created 40 days ago, so the cleanup treats it as expired.
		NewsDto old = news("02000000000399999998", CINEMA, 40);
		assertNotNull(db.insertNews(old));
		assertEquals(1, Common.addBlacklist(db, old, Common.BLACK_LIST_ONE_UNRELIABLE));
		// Moves the blacklist period's start far into the past with a duration of 0, so the period
		// has already ended.
		db.updateBlacklistDuration(CINEMA, "2000-01-01", 0);

		AlarmManager alarms = (AlarmManager) TestHost.app().getSystemService(Context.ALARM_SERVICE);
		// Fires the daily alarm's PendingIntent directly.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		TestHost.idle(10);

		assertFalse(db.checkExistedNews(old.getmIdNews()));
		// Status 0 shows the blacklist period has ended.
		assertEquals(0, db.getUserStatus(CINEMA));

		// Stored again, so that the date-change path is tested on its own.
		assertNotNull(db.insertNews(old));
		TestHost.app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		TestHost.idle(10);
		assertFalse("the date change cleans up too", db.checkExistedNews(old.getmIdNews()));
	}

	/** A news as another phone passes it on: one picture, created aDaysAgo. */
	static NewsDto news(String aId, String aMac, int aDaysAgo) {
		SimpleDateFormat df = new SimpleDateFormat(Common.DATE_FORMAT);
		NewsDto news = new NewsDto();
		news.setmIdNews(aId);
		news.setmMacAddress(aMac);
		news.setmUserName("cinema");
		news.setmTitle("New films this week");
		news.setmPhone("028 3823 4004");
		// 86400000L is one day in milliseconds. The long literal matters: 40 × 86400000 =
		// 3,456,000,000 would overflow an int.
		news.setmCreatedDate(df.format(new Date(System.currentTimeMillis() - aDaysAgo * 86400000L)));
		news.setmReceiveDate(df.format(new Date()));
		MediaDto media = new MediaDto();
		media.setmMediaPath("/sdcard/Android/data/com.ivc.womma/" + aId + "0.isp");
		news.setmArrayListMedia(new ArrayList<>(java.util.List.of(media)));
		return news;
	}

	private String mac() {
		return Common.getMacAddress(TestHost.app());
	}

	/** Google's push: the GCM broadcast to the app, which hands it to its GCMIntentService. */
	private static void push(Map<String, String> aExtras) {
		// Restricting the implicit broadcast to the app's package lets its GCM receiver take it.
		// That receiver must start GCMIntentService, which the assertion checks before the service
		// is run.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(TestHost.app().getPackageName());
		aExtras.forEach(push::putExtra);
		TestHost.app().sendBroadcast(push);
		TestHost.idle(10);
		assertEquals(GCMIntentService.class.getName(), shadowOf(TestHost.app()).peekNextStartedService().getComponent().getClassName());
		TestHost.runStartedServices();
	}

	/** The network changed (Wi-Fi came up): Android's connectivity broadcast. */
	private static void networkChanged() {
		TestHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.idle(10);
	}

	/** Lets the app's threads work, up to 15 s, until aDone holds. */
	static void waitFor(BooleanSupplier aDone) throws InterruptedException {
		// Polls with a 15 s deadline, failing with "timed out" once it passes. Each round idles
		// the main looper and then sleeps 50 ms so that background threads can work.
		for (long end = System.currentTimeMillis() + 15000; !aDone.getAsBoolean(); Thread.sleep(50)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			TestHost.idle(10);
		}
	}
}
