/*
 * Robolectric tests that drive the news detail screen against a CampaignServer started for each
 * test. Each test pushes campaigns through GCMIntentService and waits until they reach the
 * database. It then opens them from the Home list and acts through the detail screen's custom
 * menu, its gallery, the rating popup and the More info tabs. setUp must finish first: it resets
 * BackgroundService's static flag, places a GPS fix next to the merchant, starts the server and
 * the tab host, and waits for the service's start-up sync thread. The tests share the server, the
 * tab host and static lists such as HomeScreen.listNews, and tearDown destroys the service before
 * it stops the server.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.VideoView;

import campaignserver.CampaignServer;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPalActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.detail.CheckInScreen;
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.gui.detail.newsdetail.StatisticMapScreen;
import vn.soldarix.womma.gui.list.GCMIntentService;
import vn.soldarix.womma.gui.list.HomeScreen;
import vn.soldarix.womma.gui.list.NewsHandler;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.dto.CheckInDto;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

/** Issue 8: the news detail, its menu and the more-info tabs, on news pushed by the campaign server. */
@RunWith(RobolectricTestRunner.class)
public class NewsDetailTest {
	/**
	 * Campaign ids that the server knows; the tests use them both for the push extras and as
	 * database keys.
	 */
	static final String VOUCHER = "02000000000100000001", YOUTUBE = "02000000000200000001", CINEMA = "02000000000300000001";
	private CampaignServer mServer;
	private TabBarActivity mTabs;

	@Before
	public void setUp() throws Exception {
		BackgroundService.mIsRunning = false; // each test is a new process of the app: its statics start over
		TestHost.prepare();
		// The phone stands 11 m north of the merchant: check-in needs a distance over 0 and up to 30 m.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 0.0001 degree of latitude is about 0.0001 × 111 km ≈ 11 m, which is over 0 and inside
		// the 30 m check-in radius.
		fix.setLatitude(TestHost.LATITUDE + 0.0001);
		fix.setLongitude(TestHost.LONGITUDE);
		fix.setTime(System.currentTimeMillis());
		// The phone's Google account gives the user name that check-ins and comments carry.
		shadowOf(AccountManager.get(TestHost.app())).addAccount(new Account("minh@example.com", "com.google"));
		LocationManager lm = (LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The port comes from the http.proxyPort system property, and no default is given here,
		// unlike in ServerJobsTest.
		mServer = CampaignServer.start(Integer.getInteger("http.proxyPort"));
		// The tab host opens with HomeScreen as its current activity, and openFromHome relies on
		// that.
		mTabs = TestHost.openTabs();
		// Android tells the receivers that Wi-Fi is up, then the GPS gets its fix.
		TestHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.idle(10);
		shadowOf(lm).simulateLocation(fix);
		TestHost.idle(10);
		// The service's start-up sync with the server (check-in counts among it) ends before the campaigns come.
		Field sync = BackgroundService.class.getDeclaredField("mSerThread");
		sync.setAccessible(true);
		Thread thread = (Thread) sync.get(BackgroundService.mBackgroundService);
		if (thread != null) {
			// join returns after 30 s even if the thread is still running, so a slow sync does not
			// fail the test here. When the field is null, no sync thread was started and there is
			// nothing to wait for.
			thread.join(30000);
		}
	}

	@After
	public void tearDown() {
		// Android stops the service: it closes its sockets and receivers
		BackgroundService.mBackgroundService.onDestroy();
		mServer.stop();
	}


	/** The server pushes a campaign: GCM hands it to the app's service, which stores it on its own thread. */
	private void push(String aIdNews) throws Exception {
		push(aIdNews, null);
	}

	/** aMerchant, when given, is the MAC of the merchant who published it (this phone's, for its own news). */
	private void push(String aIdNews, String aMerchant) throws Exception {
		// setClass addresses GCMIntentService directly, so no broadcast receiver takes part;
		// ServerJobsTest.push goes through the broadcast instead.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(TestHost.app(), GCMIntentService.class);
		// Copies every extra the server would send for this campaign.
		for (Map.Entry<String, String> e : mServer.campaignExtras(aIdNews).entrySet()) {
			push.putExtra(e.getKey(), e.getValue());
		}
		if (aMerchant != null) {
			// putExtra on an existing key replaces the value, so this overrides any macAddress
			// that the server's extras carried.
			push.putExtra("macAddress", aMerchant);
		}
		// Delivers the intent once, with flags 0 and start id 1. Storing happens on the service's
		// own thread, so the next line polls the database until the news appears.
		Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
		await(() -> TestHost.db().getNews(aIdNews) != null);
		// Lets the main-looper work that was queued after the store run before the caller reads
		// the Home list.
		TestHost.idle(100);
	}

	/** Taps the given row of the Home list and opens the detail screen that it starts. */
	private NewsDetailScreen openFromHome(int aRow) throws Exception {
		HomeScreen home = (HomeScreen) mTabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) home.findViewById(R.id.list_view_news);
		// listNews is filled asynchronously. Without this wait, getView below could ask for a row
		// that does not exist yet.
		await(() -> HomeScreen.listNews.size() > aRow);
		// A fresh row view is built from the adapter because the ListView may not have laid out
		// its children. The click only records the intent it starts.
		list.performItemClick(list.getAdapter().getView(aRow, null, list), aRow, 0);
		TestHost.idle(10);
		// The cast fails unless the row click started NewsDetailScreen.
		return (NewsDetailScreen) TestHost.startNext();
	}

	/** Opens the CustomMenu (MENU key) and taps its item at the given place. */
	private void menu(NewsDetailScreen aDetail, int aItem) {
		// A null KeyEvent is passed, so the screen's handler must only look at the key code.
		aDetail.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		TestHost.idle(10);
		// The custom menu is a PopupWindow, and only the first TableRow is read. aItem is
		// therefore a column in that row: 1 opens check-in and 4 opens comments.
		TableRow row = (TableRow) ((TableLayout) shadowOf(TestHost.app()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.custom_menu_table)).getChildAt(0);
		row.getChildAt(aItem).performClick();
		TestHost.idle(10);
	}

	/**
	 * Polls at most 600 rounds of 50 ms idling plus a 50 ms sleep, about 60 s in all. Idling runs
	 * main-looper work, and sleeping gives background threads time. A timeout ends in the final
	 * assertion failing.
	 */
	private void await(BooleanSupplier aDone) throws InterruptedException {
		for (int i = 0; i < 600 && !aDone.getAsBoolean(); i++) {
			TestHost.idle(50);
			Thread.sleep(50);
		}
		assertTrue(aDone.getAsBoolean());
	}

	@Test
	public void pagingMarksEachShownNewsReadAndGivesItsMerchantALoyaltyPoint() throws Exception {
		push(VOUCHER);
		push(YOUTUBE);
		NewsDetailScreen detail = openFromHome(0);
		// The ids are read from the list rather than assumed, because the Home order is not fixed
		// by the test.
		String first = HomeScreen.listNews.get(0).getmIdNews(), second = HomeScreen.listNews.get(1).getmIdNews();
		// Opening the detail marks only the news it shows as read.
		assertTrue(TestHost.db().getNews(first).ismIsRead());
		assertFalse(TestHost.db().getNews(second).ismIsRead());
		assertEquals(1, TestHost.db().getUserInfo(TestHost.db().getNews(first).getmMacAddress()).getUserCumPoints());
		((Gallery) detail.findViewById(R.id.newsDetailGallery)).setSelection(1);
		TestHost.idle(100);
		assertTrue(TestHost.db().getNews(second).ismIsRead());
		assertEquals(1, TestHost.db().getUserInfo(TestHost.db().getNews(second).getmMacAddress()).getUserCumPoints());
	}

	@Test
	public void aRatingFromThePopupIsStored() throws Exception {
		push(VOUCHER);
		NewsDetailScreen detail = openFromHome(0);
		// The current count is taken first, so the assertion checks for exactly one new dialog
		// whatever was shown before.
		int shown = ShadowDialog.getShownDialogs().size();
		// A DOWN and then an UP at (1,1) make a tap on the rating bar; the screen reacts to the
		// touch, not to a rating change.
		detail.findViewById(R.id.ratingBarShow).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		detail.findViewById(R.id.ratingBarShow).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		TestHost.idle(10);
		assertEquals("a tap opens one popup", shown + 1, ShadowDialog.getShownDialogs().size());
		((RatingBar) TestHost.dialog().findViewById(R.id.ratingBar1)).setRating(4);
		TestHost.idle(10);
		assertEquals(4f, TestHost.db().getNews(VOUCHER).getmGUIRate(), 0.01);
	}

	/**
	 * Check-in is menu item 1. It opens a dialog with a comment field, and its positive button
	 * sends the check-in.
	 */
	private void checkIn(NewsDetailScreen aDetail, String aComment) {
		menu(aDetail, 1);
		AlertDialog dialog = TestHost.dialog();
		((EditText) dialog.findViewById(R.id.checkinComment)).setText(aComment);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Joins the text of every row. A null adapter yields an empty string, so callers can poll
	 * before the list has loaded.
	 */
	private static String rows(ListView aList) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; aList.getAdapter() != null && i < aList.getAdapter().getCount(); i++) {
			out.append(TestHost.texts(aList.getAdapter().getView(i, null, aList)));
		}
		return out.toString();
	}

	@Test
	public void checkInAndCommentReachTheServerAndTheirCountsShow() throws Exception {
		push(VOUCHER);
		NewsDetailScreen detail = openFromHome(0);
		checkIn(detail, "Great pho");
		// The count is updated only after the server round-trip, hence the wait.
		await(() -> TestHost.db().getNews(VOUCHER).getmCheckIn() == 1);
		assertEquals("Great pho", mServer.checkIns().get(0).get("comment"));
		assertEquals("first check-in: 6 points off the 10 the voucher needs", 4, TestHost.db().getNews(VOUCHER).getmUserPoint());

		// Menu item 4 starts the comments screen.
		menu(detail, 4);
		Activity comments = TestHost.startNext();
		((EditText) comments.findViewById(R.id.commentContent)).setText("Nice lunch");
		comments.findViewById(R.id.doneButton).performClick();
		// The comments screen finishes itself after posting.
		await(comments::isFinishing);
		// Two server comments: the check-in's text counts as one and the comment screen's text as
		// the other. The list below expects both.
		assertEquals(2, mServer.comments().size());
		// Robolectric does not deliver activity results by itself, so the comment screen's result
		// is fed back to the detail screen here. This lets the detail screen update its comment
		// count.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, shadowOf(comments).getResultCode(),
				shadowOf(comments).getResultIntent());
		detail.onKeyDown(KeyEvent.KEYCODE_MENU, null);
		String menuTexts = TestHost.texts(shadowOf(TestHost.app()).getLatestPopupWindow().getContentView());
		// Right after a check-in the 15-minute wait shows as a countdown such as 14:5x. The
		// comment count shows as (2).
		assertTrue("the next check-in waits 15 min; comments counted: " + menuTexts, menuTexts.contains("(14:5") && menuTexts.contains("(2)"));

		// moreInfo returns the tab host, and its current activity is the first tab.
		Activity info = moreInfo(detail).getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) info.findViewById(R.id.more_info_listview);
		await(() -> rows(list).contains("Nice lunch") && rows(list).contains("Great pho"));
		// Each summary row renders its label and count on separate lines.
		assertTrue(rows(list).contains("Check-ins\n1\nComments\n2"));
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkIn).performClick();
		Activity checkIns = TestHost.startNext();
		await(() -> TestHost.texts(checkIns.getWindow().getDecorView()).contains("minh"));
		// The user name is the part of the phone's Google account name before the @.
		assertEquals("minh", mServer.comments().get(1).get("userName"));

		// the user leaves the check-ins while they load: the loading dialog goes with the screen, which gets no rows after it
		list.getAdapter().getView(0, null, list).findViewById(R.id.checkIn).performClick();
		// Background work of AsyncTasks is collected here instead of run, so the check-ins load
		// stays pending while the screen is built and destroyed.
		List<Runnable> pending = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		ActivityController<CheckInScreen> left = Robolectric.buildActivity(CheckInScreen.class, shadowOf(TestHost.app()).getNextStartedActivity()).setup();
		// Restores the normal executor so that later tasks run again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The latest dialog is the loading dialog that the screen showed during setup.
		Dialog loading = ShadowDialog.getLatestDialog();
		left.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// The held work runs only after the destroy, and idle then delivers its result. The
		// destroyed screen must ignore that result and keep a null adapter.
		pending.forEach(Runnable::run);
		TestHost.idle(100);
		assertNull(((ListView) left.get().findViewById(R.id.checkin_view_item)).getAdapter());
	}

	@Test
	public void checkInGivesSixThreeOrOnePointsAndNeedsFifteenMinutesAndThirtyMetres() throws Exception {
		// A check-in from another phone is posted straight to the server before this phone's first
		// check-in. That makes this phone's first check-in worth 3 points, not 6.
		CheckInDto other = new CheckInDto();
		other.setmIDNews(VOUCHER);
		other.setmMacAddress("020000000077");
		other.setmUserName("lan");
		other.setmComment("");
		assertNotNull("another phone checked in first", NetworkConnection.insertCheckIn(other));
		push(VOUCHER);
		push(YOUTUBE);
		// Finds the VOUCHER row, because the Home order of the two pushes is not fixed.
		int voucher = HomeScreen.listNews.get(0).getmIdNews().equals(VOUCHER) ? 0 : 1;
		NewsDetailScreen detail = openFromHome(voucher);
		checkIn(detail, "");
		await(() -> TestHost.db().getNews(VOUCHER).getmCheckIn() == 2);
		assertEquals("own first check-in after others': 3 points", 7, TestHost.db().getNews(VOUCHER).getmUserPoint());
		menu(detail, 1);
		// Within the 15 minutes the check-in menu item opens no dialog at all.
		assertNull("no second check-in within 15 minutes", TestHost.dialog());

		// 15 minutes later
		HomeScreen.listNews.get(voucher).setmCheckInDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		checkIn(detail, "");
		await(() -> TestHost.db().getNews(VOUCHER).getmCheckIn() == 3);
		// 7 minus 1 point for a later check-in leaves 6.
		assertEquals("later check-ins: 1 point", 6, TestHost.db().getNews(VOUCHER).getmUserPoint());

		((Gallery) detail.findViewById(R.id.newsDetailGallery)).setSelection(1 - voucher);
		TestHost.idle(100);
		menu(detail, 1);
		assertNull("the fashion shop is 590 m away: no check-in", TestHost.dialog());
		// Three stored check-ins: the other phone's and this phone's two. The refused attempts
		// added none.
		assertEquals(3, mServer.checkIns().size());

		// lan checks in again: two each, so minh's row comes second and is drawn into the row that showed lan's good icon
		assertNotNull(NetworkConnection.insertCheckIn(other));
		// CheckInScreen is built directly with the news id, without going through the detail
		// screen.
		Activity checkIns = Robolectric.buildActivity(CheckInScreen.class, new Intent().putExtra("ID_NEWS_KEY", VOUCHER)).setup().get();
		ListView rows = (ListView) checkIns.findViewById(R.id.checkin_view_item);
		await(() -> rows.getAdapter() != null);
		// Passing row 0's view as convertView makes row 1 reuse it. The adapter must reset the
		// icon rather than keep the one row 0 set.
		View recycled = rows.getAdapter().getView(1, rows.getAdapter().getView(0, null, rows), rows);
		assertEquals(R.drawable.ic_nomal_checkin, shadowOf(recycled.findViewById(R.id.img).getBackground()).getCreatedFromResId());
	}

	/** The More info button, then the tab at the given place; returns the tab host. */
	private TabActivity moreInfo(NewsDetailScreen aDetail) throws Exception {
		// The click only records the intent; startNext builds the tab activity it named.
		aDetail.findViewById(R.id.btnMoreNewsDetail).performClick();
		TestHost.idle(10);
		return (TabActivity) TestHost.startNext();
	}

	@Test
	public void statisticsOfOwnNewsMapAndChartTheServersEventsAndOthersNewsHasNoStatisticsTab() throws Exception {
		// Pushing under this phone's own MAC makes VOUCHER its own news, which gets the Statistics
		// tab.
		String mine = Common.getMacAddress(TestHost.app());
		push(VOUCHER, mine);
		push(YOUTUBE);
		NewsDetailScreen detail = openFromHome(HomeScreen.listNews.get(0).getmIdNews().equals(VOUCHER) ? 0 : 1);
		TabActivity more = moreInfo(detail);
		assertEquals(3, more.getTabWidget().getTabCount());
		StatisticMapScreen map = statistics(more, true);
		MapView view = (MapView) map.findViewById(R.id.statistic_map);
		await(() -> !view.getOverlays().isEmpty());
		// Counts the server's received reports for VOUCHER; the map must show one overlay item for
		// each.
		long received = mServer.received().stream().filter(e -> VOUCHER.equals(e.get("idNews"))).count();
		assertEquals(received, ((ItemizedOverlay<?>) view.getOverlays().get(0)).size());

		// The map's options menu opens the chart screen.
		map.onOptionsItemSelected(new RoboMenuItem(R.id.line_chart_screen));
		Activity chart = TestHost.startNext();
		await(() -> ((ViewGroup) chart.findViewById(R.id.chart)).getChildCount() > 0);
		GraphicalView graph = (GraphicalView) ((ViewGroup) chart.findViewById(R.id.chart)).getChildAt(0);
		// Series 1 is the received line, and its last point must equal the total number of
		// receipts.
		XYSeries receivedLine = graph.getDataset().getSeriesAt(1);
		assertEquals(received, (long) receivedLine.getY(receivedLine.getItemCount() - 1));
		// receipts only (views come with the daily sync): the axis spans the days of the receipts
		assertEquals(receivedLine.getX(0), graph.getRenderer().getXAxisMin(), 0);
		assertEquals(receivedLine.getX(receivedLine.getItemCount() - 1), graph.getRenderer().getXAxisMax(), 0);
		assertTrue(TestHost.texts(chart.getWindow().getDecorView()).contains(String.valueOf(received)));

		detail.finish();
		// Opens the YOUTUBE news, which is neither own nor paid.
		NewsDetailScreen others = openFromHome(HomeScreen.listNews.get(0).getmIdNews().equals(YOUTUBE) ? 0 : 1);
		assertEquals("no statistics tab for news neither own nor paid", 2, moreInfo(others).getTabWidget().getTabCount());
	}

	/** The Statistics tab: its payment popup's PayPal checkout, answered paid or unpaid by the PayPal stand-in. */
	private StatisticMapScreen statistics(TabActivity aMore, boolean aPaid) throws Exception {
		// Tab 1 is Statistics. Opening it shows a payment dialog before any map.
		aMore.getTabHost().setCurrentTab(1);
		// Waits until the dialog exists and contains a CheckoutButton; findCheckout returns null
		// until then.
		await(() -> TestHost.dialog() != null && findCheckout(TestHost.dialog().getWindow().getDecorView()) != null);
		StatisticMapScreen map = (StatisticMapScreen) aMore.getLocalActivityManager().getCurrentActivity();
		// The spaces around the price make sure the whole amount matches and not part of a longer
		// number.
		assertTrue("the server's price", TestHost.texts(TestHost.dialog().getWindow().getDecorView()).contains(" 0.99 "));
		findCheckout(TestHost.dialog().getWindow().getDecorView()).performClick();
		TestHost.idle(10);
		// This is set before the PayPal activity is built, so the result it returns follows aPaid.
		PayPalActivity.setAnswerPaidForTest(aPaid);
		Intent checkout = shadowOf(map).getNextStartedActivityForResult().intent;
		Activity paypal = Robolectric.buildActivity(PayPalActivity.class, checkout).setup().get();
		// Feeds PayPal's result back by hand, as Robolectric does not deliver it.
		shadowOf(map).receiveResult(checkout, shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
		TestHost.idle(10);
		return map;
	}

	@Test
	public void statisticsPricedByTheSyncStayLockedWhilePayPalAnswersUnpaid() throws Exception {
		push(VOUCHER, Common.getMacAddress(TestHost.app()));
		StatisticMapScreen map = statistics(moreInfo(openFromHome(0)), false);
		// Unpaid, the screen keeps its locked layout: there is no map view, only a refresh view.
		assertNull("the map stays locked", map.findViewById(R.id.statistic_map));
		assertNotNull(map.findViewById(R.id.refresh));
		// No payment is recorded for the news.
		assertEquals(0, TestHost.db().getPayMent(VOUCHER));
	}

	@Test
	public void moreNewsListsTheMerchantsOtherNewsAndLeavingWhileItLoadsIsSafe() throws Exception {
		push(VOUCHER);
		push(YOUTUBE, "020000000001");
		int voucher = HomeScreen.listNews.get(0).getmIdNews().equals(VOUCHER) ? 0 : 1;
		TabActivity more = moreInfo(openFromHome(voucher));
		more.getTabHost().setCurrentTab(1);
		// Destroying the tab activities while the More news list loads checks that a late result
		// does not reach a dead screen.
		more.getLocalActivityManager().dispatchDestroy(true); // the user leaves while the list loads
		// The sleep gives the background load time to finish, and the idle delivers its result.
		// The test only needs nothing to fail here.
		Thread.sleep(500);
		TestHost.idle(100);
		more = moreInfo(openFromHome(voucher));
		more.getTabHost().setCurrentTab(1);
		ListView list = (ListView) more.getLocalActivityManager().getCurrentActivity().findViewById(R.id.moreNewsList);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("Summer collection", ((NewsDto) list.getAdapter().getItem(0)).getmTitle());

		// the list lets the item click follow a long press that its listener leaves untaken
		assertTrue("a long press opens the quick actions only", list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
	}

	@Test
	public void theStripOfAVideoNewsPlaysItsFileInVideoPlayer() throws Exception {
		File video = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ivc.womma/v1.isp");
		video.getParentFile().mkdirs();
		// Writes a 2048-byte file of zeros so the media path exists and has a size.
		Files.write(video.toPath(), new byte[2048]);
		MediaDto media = new MediaDto();
		media.setmMediaPath(video.getPath());
		media.setmType(1);
		media.setmSize(video.length());
		NewsDto news = new NewsDto();
		news.setmMacAddress("020000000001");
		news.setmUserName("lan");
		news.setmTitle("Street band");
		news.setmCategory(5);
		news.setmCreatedDate("2026-01-02 10:00:00");
		news.setmReceiveDate("2026-01-02 10:00:00");
		news.setmArrayListMedia(new ArrayList<MediaDto>(Collections.singletonList(media)));
		// The news is stored straight through NewsHandler, without a push or the server, so it is
		// the only row on Home.
		new NewsHandler(TestHost.app()).insertNews(news);
		NewsDetailScreen detail = openFromHome(0);
		Gallery strip = (Gallery) detail.findViewById(R.id.picGallery);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.menuPlay).getVisibility());
		strip.performItemClick(strip.getAdapter().getView(0, null, strip), 0, 0);
		Activity player = TestHost.startNext();
		VideoView view = (VideoView) player.findViewById(R.id.videoView);
		// The player must have been given exactly the media file's path.
		assertEquals(video.getPath(), shadowOf(view).getVideoPath());
		assertTrue(view.isPlaying());
	}

	/** The phone's wallpaper service: it keeps the bitmap set last. */
	@Implements(WallpaperManager.class)
	public static class HostWallpaper {
		static Bitmap set;

		@Implementation
		protected void setBitmap(Bitmap aBitmap) {
			set = aBitmap;
		}
	}

	@Test
	@Config(shadows = HostWallpaper.class)
	public void aFullScreenPictureIsSetAsWallpaperFromThePhotoMenu() throws Exception {
		push(VOUCHER);
		NewsDetailScreen detail = openFromHome(0);
		Gallery strip = (Gallery) detail.findViewById(R.id.picGallery);
		// Row 1 of the picture strip opens the full-screen picture.
		strip.performItemClick(strip.getAdapter().getView(1, null, strip), 1, 0);
		Activity full = TestHost.startNext();
		TestHost.idle(100);
		full.onOptionsItemSelected(new RoboMenuItem(R.id.wallpaper));
		// Setting the wallpaper runs off the main thread, so the test polls the recorded bitmap.
		await(() -> HostWallpaper.set != null);
		TestHost.idle(10);
		assertTrue(ShadowToast.showedToast(TestHost.app().getString(R.string.WALL_PAPER_TOAST)));
	}

	@Test
	public void aTapOnTheVoucherFindsNobodyNearAndALongPressExchangesItOnceAllPointsAreEarned() throws Exception {
		push(CINEMA);
		Location cinema = new Location(LocationManager.GPS_PROVIDER);
		cinema.setLatitude(10.7801);
		cinema.setLongitude(106.705);
		cinema.setTime(System.currentTimeMillis());
		// The phone comes 11 m from the cinema: Wi-Fi is up again, then the GPS gets its fix.
		TestHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.idle(10);
		shadowOf((LocationManager) TestHost.app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(cinema);
		TestHost.idle(10);
		NewsDetailScreen detail = openFromHome(0);
		View voucher = detail.findViewById(R.id.FL_Voucher);
		// A long press while points are still missing must not open an exchange dialog.
		voucher.performLongClick();
		TestHost.idle(10);
		assertNull("5 points still to earn: nothing to exchange", TestHost.dialog());
		assertEquals("5\npoints left", ((TextView) detail.findViewById(R.id.txt_count_down)).getText().toString());
		checkIn(detail, "");
		// The one check-in earns more than the 5 points still needed, and the count ends at 0, not
		// below it.
		await(() -> TestHost.db().getNews(CINEMA).getmUserPoint() == 0);
		View before = voucher;
		await(() -> detail.findViewById(R.id.FL_Voucher) != before); // the page is built again with the new points
		voucher = detail.findViewById(R.id.FL_Voucher);
		// A short tap looks for nearby phones to share with and finds none.
		voucher.performClick();
		TestHost.idle(10);
		assertTrue(ShadowToast.showedToast(detail.getString(R.string.SHARE_NO_FRIEND_AROUND)));
		voucher.performLongClick();
		TestHost.idle(10);
		// Confirms the exchange that the long press offered once no points were missing.
		TestHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(10);
		// The stored voucher state and the visible used mark both change after the exchange.
		assertEquals(3, TestHost.db().getNews(CINEMA).getmIsVoucher());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.used).getVisibility());
	}

	/**
	 * Depth-first search of the view tree for the first CheckoutButton. It returns null when there
	 * is none, which the polling in statistics relies on.
	 */
	private static View findCheckout(View aView) {
		if (aView instanceof CheckoutButton) {
			return aView;
		}
		if (aView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) aView).getChildCount(); i++) {
				View found = findCheckout(((ViewGroup) aView).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
