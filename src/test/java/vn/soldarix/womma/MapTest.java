/*
 * Drives the app's map screens end to end under Robolectric, against a campaign server started per
 * test and a shadowed Geocoder. setUp resets the geocoder's static state, turns on both location
 * providers with one fix at LAT/LON, and starts the server; tearDown stops it. The helpers chain
 * up: push stores a campaign through a GCM intent, start and restaurants reach the Restaurant
 * category, homeMap or the news detail opens a MapScreen, and tapMarker and route act on that
 * screen. Several steps happen off the main thread, so the helpers wait in bounded loops of idling
 * and sleeping rather than assuming results are already there.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import campaignserver.CampaignServer;
import vn.soldarix.womma.gui.detail.map.DirectionsScreen;
import vn.soldarix.womma.gui.detail.map.GoogleParser;
import vn.soldarix.womma.gui.detail.map.MapScreen;
import vn.soldarix.womma.gui.detail.map.MapSelectLocation;
import vn.soldarix.womma.gui.detail.map.Route;
import vn.soldarix.womma.gui.detail.newsdetail.MerchantInfoScreen;
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.gui.list.GCMIntentService;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;

/** The map screens: markers and balloons, directions, the location picker. */
@Config(shadows = MapTest.HostGeocoder.class)
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	static final String LUNCH = "02000000000100000001";
	/** The user stands about a kilometre south-west of the merchants. */
	static final double LAT = 10.7700, LON = 106.6930;
	/**
	 * Points are in microdegrees, the degree value times 1E6: LAT 10.7700 gives 10770000 and LON
	 * 106.6930 gives 106693000. USER therefore matches the location fix that setUp installs.
	 */
	static final GeoPoint USER = new GeoPoint(10770000, 106693000), LUNCH_POINT = new GeoPoint(10776900, 106700900), BRANCH_2 = new GeoPoint(10783000, 106688000);
	/**
	 * This is a fresh server for each test; setUp starts it and tearDown stops it.
	 */
	CampaignServer server;

	/** The host's geocoder: the address it knows (set by the test), and the last point it was asked about. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * These fields are static because Robolectric creates the shadow instances itself. Their
		 * values would carry over between tests, so setUp resets sAddresses and sOffline.
		 */
		static List<Address> sAddresses = List.of();
		/**
		 * This stays null until the app first asks for a location. Reading it before then throws.
		 */
		static double[] sAsked;
		static boolean sOffline;

		/**
		 * Each argument becomes one address line, at indexes 0, 1 and so on. Calling this again
		 * replaces the single address rather than adding another.
		 */
		static void address(String... aLines) {
			Address address = new Address(Locale.getDefault());
			for (int i = 0; i < aLines.length; i++)
				address.setAddressLine(i, aLines[i]);
			sAddresses = List.of(address);
		}

		@Implementation
		protected List<Address> getFromLocation(double aLatitude, double aLongitude, int aMax) throws IOException {
			sAsked = new double[] { aLatitude, aLongitude };
			if (sOffline)
				throw new IOException("network unreachable");
			return sAddresses;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestHost.prepare();
		HostGeocoder.sAddresses = List.of();
		// Clears any offline flag left by a test that failed before resetting it.
		HostGeocoder.sOffline = false;
		// The host's location settings: providers on, and a fix from both of them.
		Settings.Secure.putString(TestHost.app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(LAT);
		fix.setLongitude(LON);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) TestHost.app().getSystemService(android.content.Context.LOCATION_SERVICE);
		// The same fix is given to both providers, so whichever one the app reads it gets LAT/LON.
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The port comes from the http.proxyPort system property.
		server = CampaignServer.start(Integer.getInteger("http.proxyPort"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The start as a user goes through it: EULA accepted, the tabs open on Home. */
	TabBarActivity start() throws Exception {
		return TestHost.openTabs();
	}

	/** The campaign server pushes a campaign through GCM; waits (bounded) until the app stored it. */
	void push(String aIdNews) throws Exception {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
		for (Map.Entry<String, String> e : server.campaignExtras(aIdNews).entrySet())
			gcm.putExtra(e.getKey(), e.getValue());
		Robolectric.buildService(GCMIntentService.class, gcm).create().startCommand(0, 1);
		// Storing happens off the main thread, so this polls for up to 100 rounds of waitABit. The
		// assertion then fails the test instead of letting it hang.
		for (int i = 0; i < 100 && TestHost.db().getNews(aIdNews) == null; i++)
			waitABit();
		assertNotNull(TestHost.db().getNews(aIdNews));
	}

	static void waitABit() throws InterruptedException {
		// Runs queued main-thread work first, then gives background threads real time to finish.
		TestHost.idle(100);
		Thread.sleep(100);
	}

	/** The Home tab on the Restaurant category. */
	static Activity restaurants(TabBarActivity aTabs) {
		Activity home = aTabs.getLocalActivityManager().getCurrentActivity();
		ViewGroup categories = (ViewGroup) home.findViewById(R.id.horizontal_listview);
		// The second child of the category strip is Restaurant. The tap lands 5 pixels inside its
		// left edge.
		tap(categories, categories.getChildAt(1).getLeft() + 5, 5);
		TestHost.idle(2000);
		return home;
	}

	/** Opens the map of the Restaurant news from the Home tab. */
	static MapScreen homeMap(TabBarActivity aTabs) throws Exception {
		restaurants(aTabs);
		aTabs.findViewById(R.id.btnMap).performClick();
		return (MapScreen) TestHost.startNext();
	}

	/** Waits (bounded) until the route MapScreen asked for is drawn; returns the bottom bar. */
	static View route(MapScreen aMap) throws Exception {
		for (int i = 0; i < 100 && !aMap.getmDirectionControl().isShown(); i++)
			waitABit();
		return aMap.getmBottombar();
	}

	/**
	 * DOWN and UP come at the same point 50 ms apart, which the view handles as a tap rather than
	 * a drag or long press.
	 */
	static void tap(View aView, float aX, float aY) {
		long t = SystemClock.uptimeMillis();
		aView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, aX, aY, 0));
		aView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, aX, aY, 0));
		TestHost.idle(100);
	}

	/** Taps the marker standing on aPoint; returns the balloon's tappable part. */
	static View tapMarker(Activity aMap, GeoPoint aPoint) {
		MapView mapView = (MapView) aMap.findViewById(R.id.myGMap);
		Point p = mapView.getProjection().toPixels(aPoint, null);
		// Taps five pixels above the projected point rather than exactly on it.
		tap(mapView, p.x, p.y - 5);
		// The balloon's inner layout exists only once the tap has opened a balloon. If the marker
		// was missed, this returns null.
		return aMap.findViewById(R.id.balloon_inner_layout);
	}

	/** The screen shows a frame of the activity: its views draw themselves. */
	static void draw(Activity aActivity) {
		View decor = aActivity.getWindow().getDecorView();
		// Painting the decor onto a bitmap runs every overlay's draw code, and the picker's
		// address lookup depends on it. The decor must already be laid out, because
		// Bitmap.createBitmap rejects a zero width or height.
		decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		TestHost.idle(100);
	}

	/**
	 * Projects the point to pixels and checks it against the map view's bounds. A negative value
	 * or one at the width or height counts as off screen.
	 */
	static boolean onScreen(MapView aMap, GeoPoint aPoint) {
		Point p = aMap.getProjection().toPixels(aPoint, null);
		return p.x >= 0 && p.y >= 0 && p.x < aMap.getWidth() && p.y < aMap.getHeight();
	}

	@Test
	public void homeMapShowsTheNewsAndTheUserAndTheBalloonOpensThatNews() throws Exception {
		push(LUNCH);
		MapScreen map = homeMap(start());
		assertEquals("Restaurant\n", TestHost.texts(map.findViewById(R.id.title_map_text)));
		// one news: the route to it is asked for at once, and the map frames the news and the user
		assertEquals("10.7769,106.700897\n2 mins\n1.6 km\n", TestHost.texts(route(map)));
		MapView mapView = (MapView) map.findViewById(R.id.myGMap);
		assertTrue(onScreen(mapView, LUNCH_POINT) && onScreen(mapView, USER));
		// Zooming in one step must push one of the two points out of view. This shows the chosen
		// zoom was the closest that still holds both; zoomOut then restores it.
		mapView.getController().zoomIn();
		assertFalse("the closest zoom that holds both", onScreen(mapView, LUNCH_POINT) && onScreen(mapView, USER));
		mapView.getController().zoomOut();

		View balloon = tapMarker(map, LUNCH_POINT);
		assertEquals("Lunch combo 20% off\n", TestHost.texts(balloon));
		assertTrue("the news' picture", map.findViewById(R.id.balloon_item_image).isShown());
		// Tapping inside the balloon opens the news it stands for.
		tap(balloon, 5, 5);
		NewsDetailScreen detail = (NewsDetailScreen) TestHost.startNext();
		assertTrue(TestHost.texts(detail.getWindow().getDecorView()).contains("LUNCH COMBO 20% OFF"));
	}

	@Test
	public void theDrawLineButtonDrawsTheRouteToTheTappedBranchAndItsStepsAreWalkedAndListed() throws Exception {
		push(LUNCH);
		ListView list = (ListView) restaurants(start()).findViewById(R.id.list_view_news);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestHost.startNext().findViewById(R.id.btnMapNewsDetail).performClick();
		// The detail screen starts the map asynchronously, so this waits until some activity start
		// is queued before taking it.
		for (int i = 0; i < 100 && shadowOf(TestHost.app()).peekNextStartedActivity() == null; i++)
			waitABit();
		MapScreen map = (MapScreen) TestHost.startNext();
		// The balloon is kept for the end of the test, after the route and steps have been
		// checked.
		View balloon = tapMarker(map, BRANCH_2);
		assertFalse("no route yet: no bar", map.getmBottombar().isShown());
		map.findViewById(R.id.btnDrawLine).performClick();
		assertEquals("10.783,106.688\n3 mins\n2.0 km\n", TestHost.texts(route(map)));

		View next = map.findViewById(R.id.next_step), previous = map.findViewById(R.id.previous_step);
		MapView mapView = (MapView) map.findViewById(R.id.myGMap);
		// Each next moves one step along the route, and its text appears on the map. At the last
		// of the two steps next is disabled, and back at the first step previous is disabled.
		next.performClick();
		assertTrue(TestHost.texts(mapView).contains("Head north - [1.4 km]"));
		next.performClick();
		assertTrue(TestHost.texts(mapView).contains("Turn west to 10.783,106.688 - [546 m]"));
		assertFalse(next.isEnabled());
		previous.performClick();
		assertTrue(TestHost.texts(mapView).contains("Head north - [1.4 km]"));
		assertFalse(previous.isEnabled());

		// Tapping the bottom bar opens the full list of steps, bounded by the start and end
		// points.
		map.getmBottombar().performClick();
		DirectionsScreen steps = (DirectionsScreen) TestHost.startNext();
		assertEquals("Directions\n10.77,106.693\n1.\nHead north\n1.4 km\n2.\nTurn west to 10.783,106.688\n546 m\n10.783,106.688\n",
				TestHost.texts(steps.getWindow().getDecorView()));
		// a branch's balloon leads to its merchant
		tap(balloon, 5, 5);
		Intent merchant = shadowOf(TestHost.app()).getNextStartedActivity();
		assertEquals(MerchantInfoScreen.class.getName(), merchant.getComponent().getClassName());
		assertEquals("020000000001", merchant.getStringExtra("MAC_ADDRESS_KEY"));
	}

	@Test
	public void withoutAFixTheDrawLineButtonSaysSoAndAMapClosedWhileItsRouteLoadsIsLeftAlone() throws Exception {
		push(LUNCH);
		TabBarActivity tabs = start();
		ListView list = (ListView) restaurants(tabs).findViewById(R.id.list_view_news);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestHost.startNext().findViewById(R.id.btnMapNewsDetail).performClick();
		for (int i = 0; i < 100 && shadowOf(TestHost.app()).peekNextStartedActivity() == null; i++)
			waitABit();
		// location is off: the map opens with no fix
		Settings.Secure.putString(TestHost.app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
		MapScreen map = (MapScreen) TestHost.startNext();
		tapMarker(map, BRANCH_2);
		map.findViewById(R.id.btnDrawLine).performClick();
		assertEquals(map.getString(R.string.CAN_NOT_GET_LOCATION), ShadowToast.getTextOfLatestToast());

		// with location on, the Home map asks for its route at once; the phone turns before the answer comes
		Settings.Secure.putString(TestHost.app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
		tabs.findViewById(R.id.btnMap).performClick();
		List<Runnable> pending = new ArrayList<Runnable>();
		// AsyncTasks started while the activity is set up are held in the list instead of running.
		// Only the route request made during setup is captured.
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
		ActivityController<MapScreen> turned = Robolectric.buildActivity(MapScreen.class, shadowOf(TestHost.app()).getNextStartedActivity()).setup();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// The activity is destroyed before its task runs. Running the held task afterwards checks
		// that a late answer to a closed map does not throw.
		turned.pause().stop().destroy();
		pending.forEach(Runnable::run);
		TestHost.idle(100);
		// Exactly one task was held, so the Home map asks for its route once when it opens.
		assertEquals(1, pending.size());
	}

	@Test
	public void thePickedAddressReachesTheEditor() throws Exception {
		TabBarActivity tabs = start();
		restaurants(tabs);
		tabs.findViewById(R.id.btnAdd).performClick();
		Activity editor = TestHost.startNext();
		editor.findViewById(R.id.btn_map_select).performClick();
		// The intent is peeked, not taken, so it can be handed back with the result at the end.
		Intent pick = shadowOf(TestHost.app()).peekNextStartedActivity();
		MapSelectLocation picker = (MapSelectLocation) TestHost.startNext();
		MapView mapView = (MapView) picker.findViewById(R.id.map_select_location);
		HostGeocoder.address("12 Le Loi", "District 1");
		draw(picker);
		assertEquals("12 Le Loi, District 1\n", TestHost.texts(mapView));
		// The first lookup is made at the user's fix, as the recorded latitude shows.
		assertEquals(LAT, HostGeocoder.sAsked[0], 1E-6);

		// the network drops out during a drop: the earlier address is not put on the new point, and one marker stays
		HostGeocoder.sOffline = true;
		// With the geocoder throwing, the pin is dropped again. The two draws let the failed
		// lookup finish before the text and the overlay count are checked.
		picker.findViewById(R.id.button_on_map_title).performClick();
		draw(picker);
		draw(picker);
		assertFalse(TestHost.texts(mapView).contains("Le Loi"));
		assertEquals(1, mapView.getOverlays().size());
		HostGeocoder.sOffline = false;
		picker.findViewById(R.id.refresh_button).performClick();

		// the user moves the map and drops the pin on its centre
		long t = SystemClock.uptimeMillis();
		// Dragging from (100,100) to (160,140) pans the map, so the centre read afterwards differs
		// from the user's point.
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 140, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160, 140, 0));
		GeoPoint centre = mapView.getMapCenter();
		HostGeocoder.address("80 Vo Van Tan", "District 3");
		picker.findViewById(R.id.button_on_map_title).performClick();
		draw(picker);
		assertEquals("80 Vo Van Tan, District 3\n", TestHost.texts(mapView));

		// Going back sets the result: the centre converted from microdegrees to degrees, for
		// example 10770000 becomes 10.77.
		picker.onBackPressed();
		Intent answer = shadowOf(picker).getResultIntent();
		assertEquals(centre.getLatitudeE6() / 1E6, answer.getDoubleExtra("pointLatitudeParam", 0), 1E-9);
		assertEquals(centre.getLongitudeE6() / 1E6, answer.getDoubleExtra("pointLongitudeParam", 0), 1E-9);
		// Robolectric does not route the result back to the caller on its own. It is delivered
		// here with the original request intent and the picker's result code.
		shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), answer);
		// Add on the Restaurant category opened the Restaurant form: the place goes to its address
		assertEquals("80 Vo Van Tan, District 3", ((TextView) editor.findViewById(R.id.adv_address)).getText().toString());
	}

	@Test
	public void refreshRecentresOnTheUserOrWithLocationOffLeadsToTheLocationSettings() throws Exception {
		push(LUNCH);
		MapScreen map = homeMap(start());
		route(map);
		MapView mapView = (MapView) map.findViewById(R.id.myGMap);
		// The map is moved away to BRANCH_2 so that refresh has something to undo.
		mapView.getController().setCenter(BRANCH_2);
		map.findViewById(R.id.refresh_button).performClick();
		assertEquals(USER, mapView.getMapCenter());

		Settings.Secure.putString(map.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "");
		map.findViewById(R.id.refresh_button).performClick();
		// With no provider allowed, refresh shows a dialog. Its positive button opens the system
		// location settings for a result.
		TestHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(100);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void aDirectionsAnswerWithoutARouteGivesNoRoute() {
		// The request has neither origin nor destination, so the answer holds no route. The parser
		// must then report it unavailable, with no segments, rather than fail.
		Route route = new GoogleParser("http://maps.googleapis.com/maps/api/directions/json?sensor=false").parse();
		assertFalse(route.isIsmAvailabel());
		assertTrue(route.getSegments().isEmpty());
	}

	@Test
	public void withoutANetworkTheMapScreenSaysSo() throws Exception {
		push(LUNCH);
		TabBarActivity tabs = start();
		restaurants(tabs);
		// Setting a null active network makes the connectivity service report no connection.
		shadowOf((android.net.ConnectivityManager) TestHost.app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tabs.findViewById(R.id.btnMap).performClick();
		MapScreen map = (MapScreen) TestHost.startNext();
		// With no network the map view is never created; only the title and a message are shown.
		assertNull(map.findViewById(R.id.myGMap));
		assertEquals("Restaurant\nNo network connection.\n", TestHost.texts(map.getWindow().getDecorView()));
	}
}
