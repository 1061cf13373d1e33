/*
 * Drives the settings screen, the black and white lists, Help and About through the Info tab under
 * Robolectric, with a CampaignServer started for each test to supply the campaigns that a
 * simulated GCM push stores. Screens are opened with openFromInfo, which makes the Info tab
 * current, clicks a row and starts the activity that click queued, and results are checked both on
 * screen and in TestHost.db(). The filter BackgroundService applies to news from nearby phones is
 * reached by reflection in accepted, so each setting and list status is checked against the news
 * the service would keep.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import campaignserver.CampaignServer;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.detail.newsdetail.MerchantInfoScreen;
import vn.soldarix.womma.gui.list.GCMIntentService;
import vn.soldarix.womma.gui.list.HomeScreen;
import vn.soldarix.womma.gui.list.InfoScreen;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.service.bs.BackgroundService;

/** Issue 11: the settings, the black and white lists, Help and About, reached from the Info tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Campaign id asked of the server for the push extras; after a Home quick action its sender is
	 * expected to be the only entry on the black or white list.
	 */
	static final String VOUCHER = "02000000000100000001";
	private CampaignServer mServer;
	private TabBarActivity mTabs;

	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
		// The server uses the port named by the http.proxyPort system property; Integer.getInteger
		// yields null when that property is unset.
		mServer = CampaignServer.start(Integer.getInteger("http.proxyPort"));
		mTabs = TestHost.openTabs();
	}

	@After
	public void tearDown() {
		// Stopped after every test, so each test works against the server its own setUp started.
		mServer.stop();
	}


	/** The server pushes a campaign as GCM does; the app's service stores it on its own thread. */
	private void push(String aIdNews) throws Exception {
		// setClass sends the RECEIVE intent straight to GCMIntentService, which buildService then
		// creates, instead of going through a broadcast.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(TestHost.app(), GCMIntentService.class);
		// Every extra the server lists for the campaign is copied as a string extra, the form a
		// GCM message takes.
		for (Map.Entry<String, String> e : mServer.campaignExtras(aIdNews).entrySet()) {
			push.putExtra(e.getKey(), e.getValue());
		}
		// startCommand hands over the intent, but the news is stored on another thread, so the
		// database can't be checked right away.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		// Polls at most 100 times, each round giving the host 50 ms of idle time and 50 ms of real
		// sleep; if the news never shows, the assertion below fails with its message instead of a
		// later null.
		for (int i = 0; i < 100 && TestHost.db().getNews(aIdNews) == null; i++) {
			TestHost.idle(50);
			Thread.sleep(50);
		}
		assertNotNull("the pushed campaign is stored", TestHost.db().getNews(aIdNews));
	}

	/** Taps a row of the Info tab and starts the screen it opens. */
	private Activity openFromInfo(int aRowId) throws Exception {
		// Index 4 is the Info tab of the five-tab host, and making it current gives InfoScreen as
		// the current local activity.
		mTabs.getTabHost().setCurrentTab(4);
		TestHost.idle(10);
		InfoScreen info = (InfoScreen) mTabs.getLocalActivityManager().getCurrentActivity();
		// The click only queues the start, which startNext then builds; a second call therefore
		// opens a fresh screen, which the first test uses to see stored settings read back.
		info.findViewById(aRowId).performClick();
		TestHost.idle(10);
		return TestHost.startNext();
	}

	/** Picks a row of the open single-choice popup and presses OK. */
	private void choose(int aRow) {
		AlertDialog popup = TestHost.dialog();
		// The view is null because the click only needs the position; position and id are both the
		// row index.
		popup.getListView().performItemClick(null, aRow, aRow);
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(10);
	}

	/** Long-presses the first Home row and taps the given entry of its quick action. */
	private void homeAction(int aEntry) throws Exception {
		// Leaving for tab 1 and coming back makes Home current again after the push, and the 500
		// ms idle gives its list time to fill.
		mTabs.getTabHost().setCurrentTab(1);
		mTabs.getTabHost().setCurrentTab(0);
		TestHost.idle(500);
		HomeScreen home = (HomeScreen) mTabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) home.findViewById(R.id.list_view_news);
		// Raw 480 and 800 are taken as MeasureSpecs in UNSPECIFIED mode; some layout pass is
		// needed, since a ListView has no child rows before it.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		// The long click goes straight to the listener with position 0 and id 0, not through touch
		// events.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		// The quick action is the latest popup the application shadow recorded. Its tracks view
		// lists Delete, Share, Whitelist and Blacklist in that order, as TabsTest asserts, so 2 is
		// Whitelist and 3 is Blacklist.
		PopupWindow quick = shadowOf(TestHost.app()).getLatestPopupWindow();
		((ViewGroup) quick.getContentView().findViewById(R.id.tracks)).getChildAt(aEntry).performClick();
		TestHost.idle(10);
	}

	/** The user holds a finger on the first row until the long press fires, then lifts it. */
	private static void longPress(ListView aList) {
		aList.measure(480, 800);
		aList.layout(0, 0, 480, 800);
		View row = aList.getChildAt(0);
		// Both events share the down time t, so the UP ends the same gesture; a y of half the row
		// height puts the touch inside the first row.
		long t = SystemClock.uptimeMillis();
		aList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getHeight() / 2, 0));
		// Idle time longer than the tap timeout plus the long-press timeout, with 100 ms to spare,
		// lets the long press fire before the finger lifts; with timeouts of 100 and 500 ms this
		// is 700 ms.
		TestHost.idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		// Lifting the finger after the long press must not also count as a tap, which the callers
		// check by finding no started activity.
		aList.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getHeight() / 2, 0));
		TestHost.idle(10);
	}

	/** A news from another phone, as BackgroundService gets it over TCP. */
	private static ContentValues tcpNews(String aId, int aCategory, int aDaysOld) {
		ContentValues news = new ContentValues();
		news.put("Id_News", aId);
		// Category and IsVoucher are stored as bytes.
		news.put("Category", (byte) aCategory);
		news.put("IsVoucher", (byte) 0);
		// CreatedDate is now minus aDaysOld whole days, formatted in the default time zone; 10
		// days is 864000000 ms, past the 7-day lifetime the first test stores.
		news.put("CreatedDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - aDaysOld * 86400000L)));
		return news;
	}

	/** The ids of the news that BackgroundService keeps of those a nearby phone offers. */
	@SuppressWarnings("unchecked")
	private static List<String> accepted(ContentValues... aNews) throws Exception {
		// filterTCPNewsList is private, so it is found by name with its ArrayList parameter and
		// made accessible.
		Method filter = BackgroundService.class.getDeclaredMethod("filterTCPNewsList", ArrayList.class);
		filter.setAccessible(true);
		List<String> ids = new ArrayList<String>();
		// The argument is a new ArrayList because the method takes ArrayList, not List. The
		// unchecked cast reads the result back, and only each kept entry's Id_News is returned, in
		// the filter's order.
		for (ContentValues news : (ArrayList<ContentValues>) filter.invoke(BackgroundService.mBackgroundService, new ArrayList<ContentValues>(Arrays.asList(aNews)))) {
			ids.add(news.getAsString("Id_News"));
		}
		return ids;
	}

	@Test
	public void aSettingIsStoredAtOnceReadBackAndUsedByTheBackgroundService() throws Exception {
		Activity settings = openFromInfo(R.id.settingRow);
		// Clicking a row, not its checkbox, changes the setting; the values are read from the
		// database before any screen closes.
		settings.findViewById(R.id.restaurantsRow).performClick();
		settings.findViewById(R.id.dataTransmissionRow).performClick();
		settings.findViewById(R.id.blacklistDurationRow).performClick();
		// Row 0 of the blacklist duration popup is stored as 0 and shown as One day.
		choose(0);
		settings.findViewById(R.id.durationDateRow).performClick();
		// Row 0 of the lifetime popup is stored as 7, so rows are not stored as their index.
		choose(0);
		assertEquals(0, TestHost.db().getSettings("Restaurant"));
		assertEquals(0, TestHost.db().getSettings("DataTransmission"));
		assertEquals(0, TestHost.db().getSettings("BlacklistDefaultTimes"));
		assertEquals(7, TestHost.db().getSettings("NewsExistDuration"));

		// The reopened screen must build its checkboxes and labels from the stored values.
		settings = openFromInfo(R.id.settingRow);
		assertFalse(((CheckBox) settings.findViewById(R.id.restaurantsCheckbox)).isChecked());
		// Shopping was never touched and stays ticked, which the filter check below relies on.
		assertTrue(((CheckBox) settings.findViewById(R.id.shoppingCheckbox)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.dataTransmissionCheckbox)).isChecked());
		String shown = TestHost.texts(settings.getWindow().getDecorView());
		assertTrue(shown, shown.contains("One day") && shown.contains("7 days"));

		// news from a nearby phone: the unticked category and news older than the lifetime are refused
		assertEquals(Arrays.asList("02000000000900000002"), accepted(tcpNews("02000000000900000001", Common.GET_RESTAURANT, 0),
				tcpNews("02000000000900000002", Common.GET_SHOPPING, 0), tcpNews("02000000000900000003", Common.GET_SHOPPING, 10)));
	}

	@Test
	public void aSenderBlacklistedFromHomeIsListedItsPeriodChangedThenRemoved() throws Exception {
		push(VOUCHER);
		// Entry 3 is Blacklist, and its confirmation dialog is accepted on the next line.
		homeAction(3);
		TestHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(10);
		// blacklisted for a week, three days ago
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd"), shown = new SimpleDateFormat("MM/dd/yyyy");
		// Backdates the entry's start by three days (3 * 86400000 ms) with duration code 1, which
		// gives a week here: the end date shown below is start plus 7 days, so now plus 4.
		TestHost.db().updateBlacklistDuration("020000000001", day.format(new Date(System.currentTimeMillis() - 3 * 86400000L)), 1);
		Activity black = openFromInfo(R.id.blacklistRow);
		// Both list screens use the same list id, white_list_view_item.
		ListView list = (ListView) black.findViewById(R.id.white_list_view_item);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(TestHost.texts(list).contains("Pho Saigon"));
		// The long press must show the quick delete popup and start nothing; peek leaves the queue
		// as it is.
		longPress(list);
		assertTrue("the quick delete shows", shadowOf(TestHost.app()).getLatestPopupWindow().isShowing());
		assertNull("the long press opens no detail", shadowOf(TestHost.app()).peekNextStartedActivity());

		// A plain click opens the period setting screen for this entry.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity setting = TestHost.startNext();
		TextView end = (TextView) setting.findViewById(R.id.tv_end_date);
		// The end date shows as MM/dd/yyyy: start (now minus 3 days) plus 7 days is now plus 4
		// days.
		assertEquals("a week from the start", shown.format(new Date(System.currentTimeMillis() + 4 * 86400000L)), end.getText().toString());
		setting.findViewById(R.id.extention_button).performClick();
		// Row 1 of the extension popup sets a week counted from today, so the end becomes now plus
		// 7 days.
		choose(1);
		assertEquals("a week from today", shown.format(new Date(System.currentTimeMillis() + 7 * 86400000L)), end.getText().toString());
		setting.findViewById(R.id.extention_button).performClick();
		// Row 4 means no end: the label reads Forever and the stored duration becomes 4.
		choose(4);
		assertEquals("Forever", ((TextView) setting.findViewById(R.id.tv_end_date)).getText().toString());
		assertEquals(4, (int) TestHost.db().getListBlacklist(1).get(0).getmDuration());

		black = openFromInfo(R.id.blacklistRow);
		list = (ListView) black.findViewById(R.id.white_list_view_item);
		assertTrue(TestHost.texts(list).contains("Forever"));
		// btnDelete turns on delete mode, which shows a delete icon in each row; the list is laid
		// out again so that its row exists.
		black.findViewById(R.id.btnDelete).performClick();
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		// Removing the entry empties the blacklist, sets the sender's status back to 0 and brings
		// up the empty text.
		list.getChildAt(0).findViewById(R.id.RL_ic_delete).performClick();
		assertEquals(0, TestHost.db().getListBlacklist(1).size());
		assertEquals(0, TestHost.db().getUserStatus("020000000001"));
		assertTrue(TestHost.texts(black.getWindow().getDecorView()).contains("No items."));
	}

	@Test
	public void aWhitelistedSenderIsListedAndOpensTheMerchant() throws Exception {
		push(VOUCHER);
		// Entry 2 is Whitelist, which asks for no confirmation.
		homeAction(2);
		Activity white = openFromInfo(R.id.whitelistRow);
		ListView list = (ListView) white.findViewById(R.id.white_list_view_item);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(TestHost.texts(list).contains("Pho Saigon"));
		longPress(list);
		assertTrue("the quick delete shows", shadowOf(TestHost.app()).getLatestPopupWindow().isShowing());
		assertNull("the long press opens no merchant", shadowOf(TestHost.app()).peekNextStartedActivity());
		// A plain click opens MerchantInfoScreen with the sender's key in MAC_ADDRESS_KEY.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Activity merchant = TestHost.startNext();
		assertTrue(merchant instanceof MerchantInfoScreen);
		assertEquals("020000000001", merchant.getIntent().getStringExtra("MAC_ADDRESS_KEY"));
	}

	@Test
	public void aSenderOnBothListsIsRefusedUntilTakenOffTheBlackListAndThenStaysWhitelisted() throws Exception {
		push(VOUCHER);
		// The sender goes on both lists: white first, then black with its confirmation.
		homeAction(2);
		homeAction(3);
		TestHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(10);
		// The row turns on receiving news only from the whitelist, the mode in which the stranger
		// below is refused.
		openFromInfo(R.id.settingRow).findViewById(R.id.receiveNewsFromWhitelistRow).performClick();
		// 3 is the status of a sender on both lists; below, 2 is whitelisted only, and the
		// blacklist test shows 0 once no list is left.
		assertEquals(3, TestHost.db().getUserStatus("020000000001"));
		assertEquals(1, ((ListView) openFromInfo(R.id.whitelistRow).findViewById(R.id.white_list_view_item)).getAdapter().getCount());
		ContentValues merchant = tcpNews("02000000000100000009", Common.GET_SHOPPING, 0), stranger = tcpNews("02000000000900000001", Common.GET_SHOPPING, 0);
		// While the sender is blacklisted its news is refused even though it is whitelisted, and
		// the stranger is refused because only whitelisted senders are received.
		assertEquals(0, accepted(merchant, stranger).size());

		Activity black = openFromInfo(R.id.blacklistRow);
		ListView list = (ListView) black.findViewById(R.id.white_list_view_item);
		black.findViewById(R.id.btnDelete).performClick();
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).findViewById(R.id.RL_ic_delete).performClick();
		// Once the sender is off the blacklist its status is 2 and its news is kept, while the
		// stranger's news is still refused.
		assertEquals(2, TestHost.db().getUserStatus("020000000001"));
		assertEquals(Arrays.asList("02000000000100000009"), accepted(merchant, stranger));
	}

	@Test
	public void helpAndAboutShowTheirText() throws Exception {
		// The text of each screen's whole view tree must contain a known string resource.
		assertTrue(TestHost.texts(openFromInfo(R.id.helpRow).getWindow().getDecorView()).contains(TestHost.app().getString(R.string.HELP_Q1)));
		assertTrue(TestHost.texts(openFromInfo(R.id.aboutRow).getWindow().getDecorView()).contains(TestHost.app().getString(R.string.WOMMA_SOFTWARE)));
	}
}
