/*
 * Exercises the Home, Favorites, Search and Info tabs and the home-screen widget against campaigns
 * that a CampaignServer supplies and a simulated GCM push stores. push waits for the
 * NOTIFICATION_HAS_NEW_MESSAGES broadcast, and homeList waits until HomeScreen has dropped its
 * progress dialog, so the assertions run after background loads finish. laidOut gives each list a
 * fixed size so that its rows exist. Results are read from rows, from intents queued by clicks,
 * from the dialogs and popups Robolectric records, and from the database in mDb.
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
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import campaignserver.CampaignServer;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.detail.EditNewsScreen;
import vn.soldarix.womma.gui.detail.map.MapScreen;
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.gui.list.GCMIntentService;
import vn.soldarix.womma.gui.list.HomeScreen;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.gui.list.WommaWidgetProvider;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.NewsDto;

/** The Home, Favorites, Search and Info tabs and the widget, on campaigns pushed to the app. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	/**
	 * The category counts in the first test show VOUCHER as the Restaurant news and VIDEO as the
	 * Shopping one.
	 */
	static final String VOUCHER = "02000000000100000001", VIDEO = "02000000000200000001";
	private CampaignServer mServer;
	private TabBarActivity mTabs;
	private DatabaseService mDb;

	@Before
	public void setUp() throws Exception {
		mServer = CampaignServer.start(Integer.getInteger("http.proxyPort"));
		TestHost.prepare();
		mTabs = TestHost.openTabs();
		mDb = TestHost.db();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** Delivers the campaign as GCM would and waits until the app has stored it and told the screens. */
	private void push(String aId) throws Exception {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(TestHost.app(), GCMIntentService.class);
		for (Map.Entry<String, String> e : mServer.campaignExtras(aId).entrySet())
			gcm.putExtra(e.getKey(), e.getValue());
		// A one-element array lets the anonymous receiver set a flag the lambda can read, since
		// captured locals must be effectively final.
		boolean[] told = { false };
		// The receiver is registered before the service starts, so the broadcast can't be missed;
		// it is never unregistered.
		TestHost.app().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				told[0] = true;
			}
		}, new IntentFilter(Common.NOTIFICATION_HAS_NEW_MESSAGES));
		Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
		// Waiting for the broadcast, not only for the database row, makes sure the screens have
		// been told before the list is read.
		await(() -> told[0]);
		assertTrue(mDb.checkExistedNews(aId));
	}

	private static void await(BooleanSupplier aDone) throws InterruptedException {
		// At most 200 rounds of 100 ms idle time and 25 ms of sleep; the assertion fails the test
		// if the condition never held.
		for (int i = 0; i < 200 && !aDone.getAsBoolean(); i++) {
			TestHost.idle(100);
			Thread.sleep(25);
		}
		assertTrue(aDone.getAsBoolean());
	}

	private Activity tab(int aIndex) {
		mTabs.getTabHost().setCurrentTab(aIndex);
		TestHost.idle(100);
		return mTabs.getLocalActivityManager().getCurrentActivity();
	}

	private ListView homeList() throws InterruptedException {
		ListView list = (ListView) tab(0).findViewById(R.id.list_view_news);
		TestHost.idle(100);
		// The list exists before it is filled. Waiting until mProgressDialog is null shows the
		// load has ended, and tab(0) is fetched again on every round.
		await(() -> ((HomeScreen) tab(0)).mProgressDialog == null);
		return laidOut(list);
	}

	private static ListView laidOut(ListView aList) {
		// EXACTLY specs fix the list at 480 by 800 pixels, so the layout creates rows to fill it.
		aList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		aList.layout(0, 0, 480, 800);
		return aList;
	}

	/** A tap on the category strip at this position. */
	private ListView category(int aPosition) throws InterruptedException {
		AdapterView<?> strip = (AdapterView<?>) tab(0).findViewById(R.id.horizontal_listview);
		// Calls the strip's selection listener directly with the position; the tests below show
		// position 1 as Restaurant and 8 as Daily.
		strip.getOnItemSelectedListener().onItemSelected(strip, strip.getChildAt(0), aPosition, 0);
		return homeList();
	}

	private void click(int aId) {
		// Title bar buttons live in the host window, so they are found on mTabs.
		mTabs.findViewById(aId).performClick();
		TestHost.idle(100);
	}

	private String shown(Activity aScreen) {
		return TestHost.texts(aScreen.getWindow().getDecorView());
	}

	/** Picks a row of the open list popup and confirms it. */
	private static void choose(int aRow) {
		AlertDialog d = TestHost.dialog();
		// clickOnItem on the dialog's shadow checks the row, then OK confirms it.
		shadowOf(d).clickOnItem(aRow);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(100);
	}

	@Test
	public void homeListsPushedNewsByCategoryOpensOneAndMapsTheCategory() throws Exception {
		push(VOUCHER);
		push(VIDEO);
		ListView list = homeList();
		String shown = shown(tab(0));
		assertTrue(shown, shown.contains("Lunch combo 20% off") && shown.contains("Summer collection"));
		// Counts read unread/total; the All count is the one after the spaces, and an empty
		// category shows 0/0.
		assertTrue("unread/total per category", shown.contains("       2/2") && shown.contains("Restaurant\n1/1") && shown.contains("Shopping\n1/1") && shown.contains("Housing\n0/0"));

		// The click only queues an intent; getNextStartedActivity reads it and takes it off the
		// queue.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestHost.idle(100);
		Intent detail = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(NewsDetailScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals(0, detail.getIntExtra("POSITION_NEWS_KEY", -1));
		assertEquals("All", detail.getStringExtra("CATEGORY_NAME_KEY"));

		// Restaurant keeps only the voucher, so the map gets that category name with the voucher's
		// title first.
		list = category(1);
		assertEquals(1, list.getAdapter().getCount());
		click(R.id.btnMap);
		Intent map = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(MapScreen.class.getName(), map.getComponent().getClassName());
		assertEquals("Restaurant", map.getStringExtra("CATEGORY_NAME_KEY"));
		assertEquals("Lunch combo 20% off", map.getStringArrayExtra("TITLE_NEWS_KEY")[0]);
	}

	@Test
	public void longPressOffersQuickActionsTheBlacklistAsksFirstAndDeleteRemovesTheNews() throws Exception {
		push(VOUCHER);
		push(VIDEO);
		ListView list = homeList();
		// Returning true consumes the long press, so no item click and no detail screen follow it.
		assertTrue("the long press is consumed: no detail screen under the popup",
				list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		PopupWindow popup = shadowOf(TestHost.app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup tracks = (ViewGroup) popup.getContentView().findViewById(R.id.tracks);
		assertEquals("Delete\nShare\nWhitelist\nBlacklist\n", TestHost.texts(tracks));

		// Entry 3, Blacklist, changes nothing until the dialog is accepted: the status is still 0
		// before OK.
		tracks.getChildAt(3).performClick();
		TestHost.idle(100);
		AlertDialog ask = TestHost.dialog();
		assertNotNull("the blacklist asks first", ask);
		assertEquals(0, mDb.getUserStatus("020000000001"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(100);
		assertEquals(Common.USER_STATUS_BLACKLIST_K, mDb.getUserStatus("020000000001"));

		// Blacklisting moves the author's news to Unreliable, so the reloaded list keeps one item.
		list = homeList();
		assertEquals("the author's news moved to Unreliable", 1, list.getAdapter().getCount());
		assertTrue(shown(tab(0)).contains("Unreliable\n1/1"));
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		tracks = (ViewGroup) shadowOf(TestHost.app()).getLatestPopupWindow().getContentView().findViewById(R.id.tracks);
		// Entry 0, Delete, removes the news from the database (2 becomes 1) and empties the list.
		tracks.getChildAt(0).performClick();
		TestHost.idle(100);
		assertEquals(1, mDb.getCountNewsInDatabase());
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(shown(tab(0)).contains("No news yet."));
	}

	@Test
	public void sortPopupOrdersVouchersFirstOrNewestFirst() throws Exception {
		// VIDEO is pushed first, so it is the default vouchers-first order, not insertion order,
		// that puts the voucher on top.
		push(VIDEO);
		push(VOUCHER);
		ListView list = homeList();
		assertEquals("vouchers first by default", "Lunch combo 20% off", ((NewsDto) list.getAdapter().getItem(0)).getmTitle());
		click(R.id.btnSort);
		// The button stays disabled while the popup is open and is enabled again after a choice.
		assertFalse(mTabs.findViewById(R.id.btnSort).isEnabled());
		// Row 2 sorts by creation date, newest first.
		choose(2);
		list = homeList();
		assertEquals("newest created first", "Summer collection", ((NewsDto) list.getAdapter().getItem(0)).getmTitle());
		assertTrue(mTabs.findViewById(R.id.btnSort).isEnabled());
		click(R.id.btnSort);
		// OK with no new row keeps the row that is checked.
		TestHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(100);
		assertEquals("OK keeps the checked row", "Summer collection", ((NewsDto) homeList().getAdapter().getItem(0)).getmTitle());
		click(R.id.btnSort);
		// Row 0 brings back vouchers first.
		choose(0);
		assertEquals("Lunch combo 20% off", ((NewsDto) homeList().getAdapter().getItem(0)).getmTitle());
	}

	@Test
	public void minusShowsDeleteButtonsThatDeleteAndDoneLeaves() throws Exception {
		push(VOUCHER);
		push(VIDEO);
		homeList();
		assertEquals(View.VISIBLE, mTabs.findViewById(R.id.btnMinus).getVisibility());
		// Minus starts delete mode: Done replaces Minus, Add is hidden and each row shows its
		// delete menu.
		click(R.id.btnMinus);
		ListView list = homeList();
		assertEquals(View.VISIBLE, mTabs.findViewById(R.id.btnDone).getVisibility());
		assertEquals(View.GONE, mTabs.findViewById(R.id.btnAdd).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.LL_menuDelete).getVisibility());
		// Deleting one item leaves one news in the database and an All count of 1/1.
		list.getChildAt(0).findViewById(R.id.menuDelete).performClick();
		TestHost.idle(100);
		assertEquals(1, mDb.getCountNewsInDatabase());
		assertTrue(shown(tab(0)).contains("       1/1"));
		click(R.id.btnDone);
		list = homeList();
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.LL_menuDelete).getVisibility());
		assertEquals(View.VISIBLE, mTabs.findViewById(R.id.btnMinus).getVisibility());
	}

	@Test
	public void addOpensTheDailyEditorAndADraftReopensIt() throws Exception {
		homeList();
		// In the All category, Add opens the editor titled with the menu_daily string.
		click(R.id.btnAdd);
		Intent add = shadowOf(TestHost.app()).peekNextStartedActivity();
		assertEquals(TestHost.app().getString(R.string.menu_daily), add.getStringExtra("titleName"));
		assertTrue(TestHost.startNext() instanceof EditNewsScreen);
		// a draft as the editor stores it
		NewsDto draft = new NewsDto();
		draft.setmMacAddress(Common.getMacAddress(TestHost.app()));
		draft.setmUserName("me");
		draft.setmTitle("Street food tonight");
		draft.setmCategory(Common.GET_DAILY);
		draft.setmCreatedDate("2026-12-01 10:00:00");
		draft.setmReceiveDate("2026-12-01 10:00:00");
		// Marked as a draft, the news opens in the editor rather than in the detail screen.
		draft.setmIsDraft(true);
		// The intent below must carry the id the draft holds after insertNews.
		assertNotNull(mDb.insertNews(draft));

		// Category 8 is Daily, where the draft is listed.
		ListView list = category(8);
		assertTrue(shown(tab(0)).contains("Street food tonight"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent edit = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(EditNewsScreen.class.getName(), edit.getComponent().getClassName());
		assertEquals(draft.getmIdNews(), edit.getStringExtra("idNews"));
		assertEquals("Daily", edit.getStringExtra("titleName"));

		// Add in a category opens the editor for that category
		category(1);
		// After Restaurant is selected, Add titles the editor Restaurant.
		click(R.id.btnAdd);
		assertEquals("Restaurant", shadowOf(TestHost.app()).peekNextStartedActivity().getStringExtra("titleName"));
		assertTrue(TestHost.startNext() instanceof EditNewsScreen);
	}

	@Test
	public void favoritesListsFavouritesAndMinusRemovesOne() throws Exception {
		push(VOUCHER);
		push(VIDEO);
		// Only VIDEO is marked as a favourite, with index 1.
		mDb.updateNewsFavoriteIndex(VIDEO, 1);
		Activity favorites = tab(1);
		ListView list = (ListView) favorites.findViewById(R.id.list_favorite);
		// Waits until the list has exactly one row, laying it out on every round so rows appear
		// once the data arrives.
		await(() -> laidOut(list).getChildCount() == 1);
		assertTrue(shown(favorites), shown(favorites).contains("Summer collection"));
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(NewsDetailScreen.class.getName(), detail.getComponent().getClassName());
		assertEquals("Favorites", detail.getStringExtra("CATEGORY_NAME_KEY"));
		assertTrue("the long press is consumed", list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0));
		// The popup is dismissed so that it no longer shows over the list.
		shadowOf(TestHost.app()).getLatestPopupWindow().dismiss();

		click(R.id.btnMinus);
		// Delete in Favorites only unmarks the favourite: the database still holds both news.
		laidOut(list).getChildAt(0).findViewById(R.id.menuDelete).performClick();
		TestHost.idle(100);
		assertEquals(0, mDb.getCountNewsListFavorites());
		assertEquals(2, mDb.getCountNewsInDatabase());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void searchFindsTitlesAndContentsAndAnEmptySearchClearsTheList() throws Exception {
		push(VOUCHER);
		push(VIDEO);
		Activity search = tab(2);
		// The input and button are in the host's title bar; the result list is in the search
		// activity.
		EditText input = (EditText) mTabs.findViewById(R.id.search_input);
		ListView list = (ListView) search.findViewById(R.id.search_list_news);
		input.setText("collection");
		click(R.id.search_button);
		// Results are filled in asynchronously, so the test waits for an adapter.
		await(() -> list.getAdapter() != null);
		assertEquals("Summer collection", ((NewsDto) list.getAdapter().getItem(0)).getmTitle());
		assertTrue("the long press is consumed", list.getOnItemLongClickListener().onItemLongClick(list, laidOut(list).getChildAt(0), 0, 0));
		shadowOf(TestHost.app()).getLatestPopupWindow().dismiss();
		// No title contains spring rolls, so finding the voucher shows that contents are searched
		// as well.
		input.setText("spring rolls");
		click(R.id.search_button);
		await(() -> "Lunch combo 20% off".equals(((NewsDto) list.getAdapter().getItem(0)).getmTitle()));
		assertEquals(1, list.getAdapter().getCount());
		input.setText("");
		click(R.id.search_button);
		// An empty search clears the adapter at once, with no wait.
		assertNull("an empty search drops the results", list.getAdapter());
		input.setText("nothing like this");
		click(R.id.search_button);
		await(() -> shown(search).contains("No news found."));
	}

	@Test
	public void closingTheTabsWhileTheirListsLoadDropsTheLoads() throws Exception {
		push(VOUCHER);
		homeList();
		mDb.updateNewsFavoriteIndex(VOUCHER, 1);
		// a Home category, the Favorites list and a search start loading, and Android closes the tabs
		AdapterView<?> strip = (AdapterView<?>) tab(0).findViewById(R.id.horizontal_listview);
		strip.getOnItemSelectedListener().onItemSelected(strip, strip.getChildAt(0), 1, 0);
		mTabs.getTabHost().setCurrentTab(1);
		mTabs.getTabHost().setCurrentTab(2);
		((EditText) mTabs.findViewById(R.id.search_input)).setText("lunch");
		mTabs.findViewById(R.id.search_button).performClick();
		// dispatchDestroy(true) destroys every tab activity while the three loads are still
		// pending.
		mTabs.getLocalActivityManager().dispatchDestroy(true);
		// the loads end with the screens: none of them fills a closed screen
		for (int i = 0; i < 10; i++) {
			// The test passes if these rounds drain without an exception from a load touching a
			// destroyed screen.
			Thread.sleep(50);
			TestHost.idle(100);
		}
	}

	@Test
	public void infoShowsTheStorageAndItsRowsOpenTheirScreens() throws Exception {
		push(VOUCHER);
		Activity info = tab(4);
		String shown = shown(info);
		// The storage lines show used, maximum and free counts; with one pushed news they are 1,
		// max and max - 1, so 1, 500 and 499 if max were 500.
		int max = mDb.getSettings("MaximumNewsNumber");
		assertTrue(shown, shown.contains(": 1 ") && shown.contains(": " + max + " ") && shown.contains(": " + (max - 1) + " "));
		// Rows and expected class names are paired by index; each click queues an intent that
		// getNextStartedActivity takes off the queue.
		int[] rows = { R.id.settingRow, R.id.whitelistRow, R.id.blacklistRow, R.id.helpRow, R.id.aboutRow };
		String[] screens = { "setting.SettingScreen", "detail.WhiteListScreen", "detail.BlackListScreen", "setting.HelpScreen", "setting.AboutScreen" };
		for (int i = 0; i < rows.length; i++) {
			info.findViewById(rows[i]).performClick();
			assertEquals("vn.soldarix.womma.gui." + screens[i], shadowOf(TestHost.app()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void widgetShowsTheReceivedCountUntilTheListIsShown() throws Exception {
		AppWidgetManager manager = AppWidgetManager.getInstance(TestHost.app());
		// createWidget adds a widget of this provider with the widget_screen layout and returns
		// its id.
		int id = shadowOf(manager).createWidget(WommaWidgetProvider.class, R.layout.widget_screen);
		Intent received = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(Common.WIDGET_RECEIVED_NEWS_NUMBER, 2);
		// Two update broadcasts of 2 each add up to 4, so the provider adds each count to the one
		// shown.
		TestHost.app().sendBroadcast(received);
		TestHost.app().sendBroadcast(received);
		TestHost.idle(100);
		TextView count = (TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget);
		assertEquals("4", count.getText().toString());
		push(VOUCHER);
		homeList();
		// HomeScreen's "lastConnect" started the count again; the host gives each context its own widget
		// manager, so the widget shows it with the next count sent from the application.
		TestHost.app().sendBroadcast(received.putExtra(Common.WIDGET_RECEIVED_NEWS_NUMBER, 1));
		TestHost.idle(100);
		assertEquals("1", ((TextView) shadowOf(manager).getViewFor(id).findViewById(R.id.widget)).getText().toString());
	}
}
