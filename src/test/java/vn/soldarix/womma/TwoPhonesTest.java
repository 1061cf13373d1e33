/*
 * Runs the same name-ordered tests in two JVMs, one per phone, so job1 and then job2 run in step
 * on both. setUp gives each phone its Wi-Fi address and MAC from system properties, an account, a
 * camera, a media store and a campaign server, then takes the app through its first start to the
 * tab host. In each job a phone writes a file named after itself and the job, holding its MAC,
 * once its sweep is done, and the other waits for that file. Result files (got1, answered2) tell
 * one phone what the other saw. await mixes looper idling with real sleep because the exchange
 * runs on real threads.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWifiInfo;

import campaignserver.CampaignServer;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.detail.EditNewsScreen;
import vn.soldarix.womma.gui.detail.PhotoLibrary;
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.gui.list.GCMIntentService;
import vn.soldarix.womma.gui.list.HomeScreen;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.dto.NewsDto;
import vn.soldarix.womma.host.MediaStoreRows;

/**
 * Two phones, each a copy of the app in a JVM and network namespace of its own (.ci/two-phones runs this class as
 * -Dphone=A and -Dphone=B, with -Dphone.ip, -Dphone.mac and -Dphone.dir). They meet only through the app's own UDP
 * sweep and TCP exchange; "ready" files under phone.dir only tell A that B is listening.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TwoPhonesTest {
	/**
	 * True only for -Dphone=A; any other value, or none, makes this phone B.
	 */
	static final boolean A = "A".equals(System.getProperty("phone"));
	/**
	 * Used both as the campaign id the server pushes and as the news id looked up in the database.
	 */
	static final String VOUCHER = "02000000000300000001"; // a voucher campaign (IsVoucher 2, 5 points)
	/**
	 * Both JVMs must get the same directory, because its files are their only contact outside the
	 * app's own traffic.
	 */
	static final File DIR = new File(System.getProperty("phone.dir", "target/two-phones"));

	private CampaignServer mServer;
	/**
	 * Kept as a controller so writeDailyNews can pause and resume the tab host.
	 */
	private ActivityController<TabBarActivity> mTabs;

	/** The phone's part: Wi-Fi on its /24 with its own MAC and address, storage, a Google account. */
	@Before
	public void setUp() throws Exception {
		// prepare() sets up a default Wi-Fi first; the lines below replace its WifiInfo with this
		// phone's own.
		TestHost.prepare();
		WifiManager wifi = (WifiManager) TestHost.app().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(System.getProperty("phone.mac"));
		shadowOf(info).setInetAddress(InetAddress.getByName(System.getProperty("phone.ip")));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		// Same int as WifiInfo's address; ipAddress & netmask keeps the first three octets, the
		// /24.
		dhcp.ipAddress = info.getIpAddress();
		dhcp.netmask = 0x00ffffff; // 255.255.255.0, first octet in the lowest byte as Android keeps it
		shadowOf(wifi).setDhcpInfo(dhcp);
		// B's account name without its domain is what job2 expects to find in A's account list.
		shadowOf(AccountManager.get(TestHost.app())).addAccount(new Account(A ? "an.nguyen@example.com" : "binh.le@example.com", "com.google"));
		shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Routes MediaStore inserts and queries, such as those in writeDailyNews, to
		// MediaStoreRows.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
		// A new server per test; its port comes from the http.proxyPort property, which Java's
		// HTTP clients also read as their proxy port.
		mServer = CampaignServer.start(Integer.getInteger("http.proxyPort"));
		TestHost.startAndAcceptEula();
		TestHost.idle(2000);
		// Does what TestHost.openTabs does but keeps the controller instead of only the activity.
		mTabs = Robolectric.buildActivity(TabBarActivity.class, shadowOf(TestHost.app()).getNextStartedActivity()).setup();
	}

	/** The app's process ends: Android destroys its service, which closes its sockets. */
	@After
	public void tearDown() {
		// The static field is set only once the app's service has run, which setUp's
		// startAndAcceptEula ensures.
		BackgroundService.mBackgroundService.onDestroy();
		mServer.stop();
	}

	/** Lets the main thread and the app's threads run until the condition holds or the seconds are over. */
	static boolean await(int aSeconds, BooleanSupplier aDone) throws InterruptedException {
		// The condition is checked before each round, so one that already holds returns at once.
		// Each round moves the looper clock 50 ms and sleeps 50 ms of real time so the app's
		// threads can progress; the last check counts even past the deadline. The 1000L keeps the
		// product a long.
		for (long end = System.currentTimeMillis() + aSeconds * 1000L; !aDone.getAsBoolean() && System.currentTimeMillis() < end;) {
			TestHost.idle(50);
			Thread.sleep(50);
		}
		return aDone.getAsBoolean();
	}

	/** Wi-Fi comes up as Android announces it; the first sweep and the location fix follow; then this phone says so. */
	private void wifiConnected(String aJob) throws Exception {
		// Robolectric delivers the broadcast to registered receivers when the main looper runs.
		TestHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only the simulated main-looper clock moves here, not real time.
		TestHost.idle(21000); // the location request falls back to the last known fix
		// A condition that never holds just waits the full 8 s: 254 × 20 ms is about 5.1 s, plus 2
		// s for answers, which stays under 8 s.
		await(8, () -> false); // the sweep of the /24 (254 hellos 20 ms apart, then 2 s for answers)
		// Written after the sweep, so a file such as "A1" means this phone is listening; it holds
		// the MAC the app itself reports.
		Files.writeString(new File(DIR, (A ? "A" : "B") + aJob).toPath(), Common.getMacAddress(TestHost.app()));
	}

	/** Waits until the other phone is listening; returns its MAC. */
	private String awaitPeer(String aJob) throws Exception {
		// On A this is B's file for the job, and on B it is A's.
		File ready = new File(DIR, (A ? "B" : "A") + aJob);
		assertTrue("the other phone is ready", await(120, ready::exists));
		return Files.readString(ready.toPath());
	}

	/** The first view of the given type in the open dialog. */
	@SuppressWarnings("unchecked")
	private static <T extends View> T inDialog(Class<T> aType) {
		// Breadth-first from the dialog's decor view, so the shallowest match wins; it throws a
		// NullPointerException when no dialog is open.
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(java.util.List.of(TestHost.dialog().getWindow().getDecorView()));
		for (View v; (v = views.poll()) != null;) {
			if (aType.isInstance(v)) {
				return (T) v;
			}
			for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
				views.add(((ViewGroup) v).getChildAt(i));
			}
		}
		throw new AssertionError("no " + aType.getSimpleName() + " in the dialog");
	}

	private boolean has(String aAction) {
		// Robolectric keeps every broadcast of this test, so one sent at any earlier point counts.
		return shadowOf(TestHost.app()).getBroadcastIntents().stream().anyMatch(i -> aAction.equals(i.getAction()));
	}

	private String homeTexts() {
		// The cast holds only while Home, tab 0, is the current tab.
		HomeScreen home = (HomeScreen) mTabs.get().getLocalActivityManager().getCurrentActivity();
		return TestHost.texts(home.findViewById(R.id.list_view_news));
	}

	@Test
	public void job1_aDailyNewsWrittenOnAReachesB() throws Exception {
		if (!A) { // B's user unticks "No notice of received news" in the settings
			mTabs.get().getTabHost().setCurrentTab(4);
			TestHost.idle(10);
			mTabs.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.settingRow).performClick();
			TestHost.idle(10);
			TestHost.startNext().findViewById(R.id.receivingNewsCheckbox).performClick();
			// Back to tab 0 so that homeTexts finds HomeScreen as the current tab activity.
			mTabs.get().getTabHost().setCurrentTab(0);
			TestHost.idle(10);
		}
		wifiConnected("1");
		awaitPeer("1");
		if (A) {
			String id = writeDailyNews("Street food", "Cheap and good");
			// The sent time reads 1 once the news has gone to one peer.
			assertTrue("A sends it to B", await(90, () -> TestHost.db().getNews(id).getmSentTime() == 1));
			File got = new File(DIR, "got1");
			assertTrue("B has it", await(60, got::exists));
			// B writes the id it stored into got1, so this checks that B stored the very news A
			// wrote.
			assertEquals(id, Files.readString(got.toPath()));
		} else {
			// B waits longer than A's 90 s so that A's sending and B's storing both fit; exactly
			// one news must be stored.
			assertTrue("the news reaches B", await(150, () -> TestHost.db().getCountNewsInDatabase() == 1));
			assertTrue(await(30, () -> has("HaveNewMsg")));
			assertTrue("B's notification", await(10, () -> shadowOf((NotificationManager) TestHost.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1) != null));
			// With one news stored, the first of the list is that news.
			NewsDto news = TestHost.db().getNews(TestHost.db().getNewsListSortByBS().get(0).getmIdNews());
			Files.writeString(new File(DIR, "got1").toPath(), news.getmIdNews());
			assertEquals("Street food", news.getmTitle());
			assertEquals(5, news.getmCategory());
			assertEquals("passed on once", 1, news.getmPassedNodeNumber());
			File photo = new File(news.getmArrayListMedia().get(0).getmMediaPath());
			assertTrue(photo.length() > 0);
			// The recorded size equals the file's length, so the whole photo arrived.
			assertEquals(news.getmArrayListMedia().get(0).getmSize(), photo.length());
			assertTrue(await(10, () -> homeTexts().contains("Street food")));
		}
	}

	@Test
	public void job2_voucherPointsOfferedFromAToB() throws Exception {
		if (A) {
			// The voucher is in A's database before A waits and sweeps, so it can go out at the
			// first contact; A sweeps only after B's "B2" file exists.
			push(VOUCHER);
			String peer = awaitPeer("2");
			wifiConnected("2");
			assertTrue("A passes the voucher to B", await(90, () -> TestHost.db().getNews(VOUCHER).getmSentTime() == 1));
			// A's voucher reads 4 user points after passing it on, while B's copy arrives with 5.
			assertEquals("one point earned", 4, TestHost.db().getNews(VOUCHER).getmUserPoint());
			// The database records B's MAC, read from B's ready file, as a receiver of this news.
			assertTrue(TestHost.db().checkSentNews(VOUCHER, peer));
			assertArrayEquals(new String[] { "binh.le" }, BackgroundService.getAccountNameList());
			// After the offer of 1 point, A reads 5 and B reads 4.
			offerPoints(1);
			assertTrue("B took the point", await(30, () -> TestHost.db().getNews(VOUCHER).getmUserPoint() == 5 && has("HasUpdateVoucher")));
			Files.writeString(new File(DIR, "answered2").toPath(), "");
		} else {
			wifiConnected("2");
			assertTrue("the voucher reaches B", await(150, () -> TestHost.db().getNews(VOUCHER) != null));
			assertEquals(5, TestHost.db().getNews(VOUCHER).getmUserPoint());
			assertTrue("A's point arrives", await(90, () -> TestHost.db().getNews(VOUCHER).getmUserPoint() == 4 && has("HasUpdateVoucher")));
			// The result is ignored: B only stays up to 30 s longer so its answer can reach A.
			await(30, new File(DIR, "answered2")::exists); // B stays on until its answer has reached A
		}
	}

	/** On A: Home, the voucher news, a tap on its voucher, B in the list, the amount, OK. */
	private void offerPoints(int aPoints) throws Exception {
		TestHost.idle(100);
		HomeScreen home = (HomeScreen) mTabs.get().getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) home.findViewById(R.id.list_view_news);
		assertTrue(await(10, () -> HomeScreen.listNews.size() > 0));
		// Row 0 must be the voucher news; the row view passed in is newly built by the adapter,
		// not the one on screen.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TestHost.idle(10);
		NewsDetailScreen detail = (NewsDetailScreen) TestHost.startNext();
		TestHost.idle(100);
		detail.findViewById(R.id.FL_Voucher).performClick();
		TestHost.idle(10);
		ListView accounts = inDialog(ListView.class);
		// Picks the first account in the dialog's list.
		accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
		TestHost.idle(10);
		EditText amount = inDialog(EditText.class);
		amount.setText(String.valueOf(aPoints));
		TestHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(10);
	}

	/** The server pushes a campaign through GCM to the app's service. */
	private void push(String aIdNews) throws Exception {
		// An explicit intent with the GCM receive action; the service is built directly rather
		// than reached through a broadcast receiver.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(TestHost.app(), GCMIntentService.class);
		for (Map.Entry<String, String> e : mServer.campaignExtras(aIdNews).entrySet()) {
			push.putExtra(e.getKey(), e.getValue());
		}
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		// Storing may finish off the main thread, hence the wait rather than a direct check.
		assertTrue("the pushed campaign is stored", await(20, () -> TestHost.db().getNews(aIdNews) != null));
	}

	/** On A: Home's Add, the daily form, a photo from the library, Done; returns the stored news' id. */
	private String writeDailyNews(String aTitle, String aContent) throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real 320×240 JPEG, so the library and the later transfer read a non-empty file.
			Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DATA, picture.getPath());
		// MediaStoreRows gives this row _ID 1.
		TestHost.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

		mTabs.get().findViewById(R.id.btnAdd).performClick();
		TestHost.idle(10);
		// Paused as Android would when the editor covers it; resumed only after the editor's
		// result is handed back.
		mTabs.pause();
		EditNewsScreen editor = (EditNewsScreen) TestHost.startNext();
		type(editor, R.id.inTitle, aTitle);
		type(editor, R.id.inComment, aContent);
		android.widget.Gallery gallery = (android.widget.Gallery) editor.findViewById(R.id.galleryDailyNews);
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		TestHost.idle(10);
		// The first gallery cell opens a choice dialog; item 1 leads to the photo library started
		// next.
		shadowOf(TestHost.dialog()).clickOnItem(1);
		TestHost.idle(10);
		PhotoLibrary library = (PhotoLibrary) TestHost.startNext();
		// The first cell's first child is the one image inserted above.
		GridView grid = (GridView) library.findViewById(R.id.PhoneImageGrid);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick();
		library.findViewById(R.id.selectBtn).performClick();
		answer(editor, library);
		editor.findViewById(R.id.btnDone).performClick();
		assertTrue(await(10, editor::isFinishing));
		answer(mTabs.get(), editor);
		mTabs.resume();
		// Takes the news id from the first HasCreatedMsg broadcast of this test.
		for (Intent i : shadowOf(TestHost.app()).getBroadcastIntents()) {
			if ("HasCreatedMsg".equals(i.getAction())) {
				return i.getStringExtra("Id_News");
			}
		}
		throw new AssertionError("no news was created");
	}

	/** The user taps a field of the form and types into it. */
	private static void type(Activity aScreen, int aId, String aText) {
		EditText field = (EditText) aScreen.findViewById(aId);
		field.requestFocus();
		// Focus is set on the view and recorded in the shadow too, so getCurrentFocus() returns
		// the field.
		shadowOf(aScreen).setCurrentFocus(field);
		field.setText(aText);
	}

	/** The host hands the finished activity's result to its caller. */
	private static void answer(Activity aCaller, Activity aCallee) {
		// Passing the callee's own intent lets Robolectric find the request code the caller used
		// when it started that activity.
		shadowOf(aCaller).receiveResult(aCallee.getIntent(), shadowOf(aCallee).getResultCode(), shadowOf(aCallee).getResultIntent());
		TestHost.idle(10);
	}

}
