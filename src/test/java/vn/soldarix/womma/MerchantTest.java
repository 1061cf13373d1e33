/*
 * Drives the Merchant tab and the merchant detail screen under Robolectric against a campaign
 * server started for each test. downloadMerchants is the shared path: it accepts the EULA, reports
 * a network, opens the Merchant tab, and runs a radius download until the first page is no longer
 * empty. The other tests then open a merchant, vote, fetch an announced campaign, or add rows to
 * the database and broadcast an update so the grid reloads. BackgroundService keeps its instance
 * in static fields, so it is destroyed before and after every test to stop one test's service from
 * serving the next.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import campaignserver.CampaignServer;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.detail.newsdetail.MerchantInfoScreen;
import vn.soldarix.womma.gui.list.MerchantFragmantAdapter;
import vn.soldarix.womma.gui.list.MerchantScreen;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.dto.UserDto;

/** The Merchant tab and the merchant's own screen, against the campaign server replacement. */
@RunWith(RobolectricTestRunner.class)
public class MerchantTest {
	/**
	 * The merchant id that the first grid cell, the logo file and the server profile are all keyed
	 * by.
	 */
	private static final String PHO = "020000000001";
	private CampaignServer mServer;
	private MerchantScreen mScreen;

	@Before
	public void setUp() throws Exception {
		// Runs before prepare so that a service left over from a failed earlier test cannot act on
		// the new state.
		endService();
		TestHost.prepare();
		mServer = CampaignServer.start(Integer.getInteger("http.proxyPort"));
	}

	@After
	public void tearDown() {
		mServer.stop();
		endService();
	}

	/** The phone ends the app's process between runs: a service left by an earlier test is destroyed. */
	private static void endService() {
		// Destroys the service only if one exists and is still marked running. Otherwise this does
		// nothing.
		if (BackgroundService.mBackgroundService != null && BackgroundService.mIsRunning) {
			BackgroundService.mBackgroundService.onDestroy();
		}
	}


	/**
	 * Polls up to 200 times, idling the main looper and sleeping 20 ms each time. The final
	 * assertion turns a timeout into a test failure.
	 */
	private static void await(BooleanSupplier aDone) throws InterruptedException {
		for (int i = 0; i < 200 && !aDone.getAsBoolean(); i++) {
			TestHost.idle(100);
			Thread.sleep(20);
		}
		assertTrue(aDone.getAsBoolean());
	}

	/** The phone reports its Wi-Fi connection (a sticky broadcast on a phone): the service's server jobs run. */
	private static void networkUp() {
		// Sends the broadcast the service listens for when deciding whether to run its network
		// jobs.
		TestHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** From the start to the Merchant tab, then Profile → radius 5 km → Download. */
	private void downloadMerchants() throws Exception {
		TestHost.startAndAcceptEula();
		networkUp();
		TestHost.idle(2000);
		TabBarActivity tabs = (TabBarActivity) TestHost.startNext();
		// Tab index 3 is the Merchant tab.
		tabs.getTabHost().setCurrentTab(3);
		TestHost.idle(21000); // the service takes the last known fix when no fresh one comes
		mScreen = (MerchantScreen) tabs.getLocalActivityManager().getCurrentActivity();
		tabs.findViewById(R.id.btnProfile).performClick();
		TestHost.idle(100);
		AlertDialog popup = TestHost.dialog();
		((SeekBar) popup.findViewById(R.id.sb_radius)).setProgress(5000);
		popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !TestHost.texts(page(0)).contains("No items"));
	}

	private View page(int aIndex) {
		// The pager's pages carry their index as a view tag, which is how a page is found even
		// when it is not in front.
		return mScreen.findViewById(R.id.pager).findViewWithTag(aIndex);
	}

	private ListView grid() {
		return (ListView) page(0).findViewById(R.id.merchantfragment_listView);
	}

	/** Taps the left cell of the first row and starts the screen it opens. */
	private MerchantInfoScreen openFirstMerchant() throws Exception {
		grid().getChildAt(0).findViewById(R.id.ln_left).performClick();
		MerchantInfoScreen info = (MerchantInfoScreen) TestHost.startNext();
		await(() -> info.findViewById(R.id.loadingProgressBar).getVisibility() != View.VISIBLE);
		return info;
	}

	@Test
	public void theRadiusDownloadFillsTheGridWithTheMerchantsAndTheirLogos() throws Exception {
		downloadMerchants();
		// The counts are by type: three merchants in all (type 0) and one restaurant (type 1).
		assertEquals(3, TestHost.db().getCountUser(0));
		assertEquals(1, TestHost.db().getCountUser(1));
		// nearest first: Pho Saigon (here) and Saigon Cinema on the left, Ben Thanh Fashion on the right
		assertEquals("12 LIKES\n2 DISLIKES\n5 LIKES\n1 DISLIKES\n581 m\n0 LIKES\n0 DISLIKES\n564 m\n", TestHost.texts(grid()));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/data/com.ivc.womma/" + PHO + ".isp").length() > 0);
		// The page at index 1 lists only the one restaurant, so it shows just that merchant's
		// counts.
		assertEquals("12 LIKES\n2 DISLIKES\n", TestHost.texts(page(1)));
		// Map right after the download: every merchant of the page
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnMap).performClick();
		// Each downloaded merchant is passed to the map as one title.
		assertEquals(3, TestHost.startNext().getIntent().getStringArrayExtra("TITLE_NEWS_KEY").length);
	}

	@Test
	public void theMerchantScreenShowsTheServersProfileAndALikeCountsOnTheServer() throws Exception {
		downloadMerchants();
		MerchantInfoScreen info = openFirstMerchant();
		String shown = TestHost.texts(info.getWindow().getDecorView());
		assertTrue(shown, shown.contains("Pho Saigon\nCategory\nRestaurant\nAddress\n12 Le Loi, District 1, Ho Chi Minh City"));
		// the loyalty card: no points yet, so the bronze tier, kept for the grid
		assertTrue(shown, shown.startsWith("Merchant\nBronze card\nCumulative points:\n0\n"));
		// Card tier 1 is stored in the database along with what the screen shows.
		assertEquals(1, TestHost.db().getUserInfo(PHO).getAchivedCard());

		info.findViewById(R.id.buttonLikes).performClick();
		TestHost.idle(100);
		// One like takes the server's count from 12 to 13, and the screen then disables the like
		// button.
		assertEquals(13L, mServer.profile(PHO).get("like"));
		assertEquals("13 LIKES, 2 DISLIKES\n", TestHost.texts(info.findViewById(R.id.likeInfo)));
		assertFalse(info.findViewById(R.id.buttonLikes).isEnabled());

		info.findViewById(R.id.buttonMail).performClick();
		Intent mail = org.robolectric.Shadows.shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals("hello@phosaigon.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void anAnnouncedCampaignIsDownloadedIntoTheDatabase() throws Exception {
		downloadMerchants();
		// a new day: the service asks again for the stored merchants' announcements
		TestHost.app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		TestHost.idle(100);
		networkUp();
		await(() -> TestHost.db().getUserInfo(PHO).getAnnouncementStatus() == 1);
		await(() -> TestHost.texts(grid()).startsWith("1\n"));
		// both cells of the first row are announced; its view, reused for the second row (Saigon
		// Cinema alone, not announced), shows neither their badges nor the right cell's logo
		await(() -> grid().getChildAt(0).findViewById(R.id.announcement_right).getVisibility() == View.VISIBLE);
		ListAdapter cells = grid().getAdapter();
		// Row 1 is built from the view made for row 0. This checks that the adapter clears the
		// reused view's badges and right-hand logo rather than leaving row 0's.
		View row = cells.getView(1, cells.getView(0, null, grid()), grid());
		assertEquals("0 LIKES\n0 DISLIKES\n564 m\n", TestHost.texts(row));
		assertEquals(View.INVISIBLE, row.findViewById(R.id.announcement_left).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.announcement_right).getVisibility());
		assertNull(((ImageView) row.findViewById(R.id.row_right_img_logo)).getDrawable());

		MerchantInfoScreen info = openFirstMerchant();
		assertTrue(TestHost.texts(info.findViewById(R.id.RL_Announcement)).contains("Our new lunch combo is on."));
		info.findViewById(R.id.downloadNews).performClick();
		// Downloading the announced news stores it locally and resets the merchant's announcement
		// status to 0. The server records the download under the news id.
		await(() -> TestHost.db().checkExistedNews("02000000000100000001"));
		assertEquals(0, TestHost.db().getUserInfo(PHO).getAnnouncementStatus());
		await(() -> !mServer.received().isEmpty());
		assertEquals("02000000000100000001", mServer.received().get(0).get("idNews"));
	}

	@Test
	public void switchingFromLikeToDislikeMovesOneVoteOnTheServer() throws Exception {
		downloadMerchants();
		MerchantInfoScreen info = openFirstMerchant();
		info.findViewById(R.id.buttonLikes).performClick();
		// Disliking after liking moves the vote: likes go back from 13 to 12, dislikes go from 2
		// to 3, like is enabled again, and the stored like status becomes 2.
		info.findViewById(R.id.buttonDisLikes).performClick();
		TestHost.idle(100);
		assertEquals(12L, mServer.profile(PHO).get("like"));
		assertEquals(3L, mServer.profile(PHO).get("dislike"));
		assertEquals("12 LIKES, 3 DISLIKES\n", TestHost.texts(info.findViewById(R.id.likeInfo)));
		assertTrue(info.findViewById(R.id.buttonLikes).isEnabled());
		assertEquals(2, TestHost.db().getUserInfo(PHO).getLikeStatus());
	}

	/** Nine more merchants of one type reach the database, and the grid is told. */
	private static void addMerchants(String aName, int aType) {
		// The ids run from "030000000000" to "030000000008", so the same ids are written on every
		// call.
		for (int i = 0; i < 9; i++) {
			UserDto user = new UserDto();
			user.setMacAddress("03000000000" + i);
			user.setMerchantName(aName + " " + i);
			user.setMerchantType(aType);
			user.setMerchantLogo("");
			TestHost.db().updateMerInfo(user);
		}
		// Without this broadcast the grid would keep showing the rows it already loaded.
		TestHost.app().sendBroadcast(new Intent(Common.NOTIFICATION_HAS_UPDATE_MERCHANT));
		TestHost.idle(100);
	}

	@Test
	public void aNeighbouringPageLoadsMoreOfItsOwnCategory() throws Exception {
		downloadMerchants();
		// Type 1 with nine more gives ten restaurants: the one downloaded plus the nine added.
		addMerchants("Restaurant", 1);
		// All stays selected; the Restaurant page next to it reaches its end: 8 of its 10, then the other 2
		ListView restaurants = (ListView) page(1).findViewById(R.id.merchantfragment_listView);
		// The list wraps its adapter in a HeaderViewListAdapter because of the footer. The
		// merchant adapter underneath is the one that knows the loaded count.
		MerchantFragmantAdapter cells = (MerchantFragmantAdapter) ((HeaderViewListAdapter) restaurants.getAdapter()).getWrappedAdapter();
		// Selecting the last row is what triggers the next load, taking the count from 8 to 10.
		restaurants.setSelection(restaurants.getCount() - 1);
		await(() -> cells.getTotalCountItem() > 8);
		TestHost.idle(500);
		assertEquals(10, cells.getTotalCountItem());
	}

	@Test
	public void moreThanEightMerchantsLoadAsTheGridScrollsAndSurviveARefresh() throws Exception {
		downloadMerchants();
		addMerchants("Shop", 5);
		// 8 of 12 in four rows with the footer; reaching the end loads the other 4
		assertEquals(1, grid().getFooterViewsCount());
		grid().setSelection(grid().getCount() - 1);
		// Twelve merchants fill two cells per row, so all of them loaded make six rows plus the
		// footer, giving seven.
		await(() -> grid().getCount() == 7);
		TestHost.idle(500);
		// After the reload caused by the broadcast, scrolling to the end must still reach the last
		// row, so no loaded rows were lost.
		TestHost.app().sendBroadcast(new Intent(Common.NOTIFICATION_HAS_UPDATE_MERCHANT));
		TestHost.idle(500);
		grid().setSelection(grid().getCount() - 1);
		TestHost.idle(500);
		assertEquals(grid().getCount() - 1, grid().getLastVisiblePosition());
	}
}
