/*
 * Drives the app end to end under Robolectric. setUp adds an account, a back camera, GPS, a
 * geocoder that knows one address and a media store provider, then accepts the EULA and brings up
 * the tab host from the intent the splash left. Helpers click through the editor, camera, video
 * and photo-library screens, pass results back with answer, and wait for the editor's save thread
 * with awaitFinish. Tests check what reached the database, the Home list and the broadcasts.
 * tearDown destroys the background service the app started.
 */
package vn.soldarix.womma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaRecorder;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaRecorder;

import vn.soldarix.womma.gui.detail.EditNewsScreen;
import vn.soldarix.womma.gui.detail.PhotoLibrary;
import vn.soldarix.womma.gui.detail.camera.CameraScreen;
import vn.soldarix.womma.gui.detail.camera.CapturedMedia;
import vn.soldarix.womma.gui.detail.camera.PreviewCam;
import vn.soldarix.womma.gui.detail.camera.VideoScreen;
import vn.soldarix.womma.gui.list.HomeScreen;
import vn.soldarix.womma.gui.list.HorizontialListView;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.NewsDto;
import vn.soldarix.womma.host.MediaStoreRows;

/** Writing a news item from the Home tab's Add button: the daily form, its media and its place. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EditorTest.HostGeocoder.class)
public class EditorTest {
	/**
	 * Kept so a test can pause the tab host while an editor covers it and resume it when the
	 * editor answers, as Android would.
	 */
	private ActivityController<TabBarActivity> hostController;
	private TabBarActivity host;

	@Before
	public void setUp() throws Exception {
		// each test is a new process of the app: its statics start over
		BackgroundService.mIsRunning = false;
		TestHost.prepare();
		// The account is added before the app starts, so it is already on the device on first run.
		shadowOf(AccountManager.get(TestHost.app())).addAccount(new Account("lan.tran@example.com", "com.google"));
		// Camera and GPS features are reported as present, and a back-facing camera is registered
		// with id 0, so the camera screens find a camera to open.
		shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		shadowOf(TestHost.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		Address address = new Address(Locale.getDefault());
		address.setAddressLine(0, "Le Loi");
		address.setAddressLine(1, "District 1");
		address.setLatitude(TestHost.LATITUDE);
		address.setLongitude(TestHost.LONGITUDE);
		// The geocoder answers with this two-line address only near TestHost.LATITUDE and
		// LONGITUDE. The camera test expects its lines joined in the location field.
		HostGeocoder.known = address;
		// MediaStoreRows answers the media store authority, so the rows that photoInLibrary
		// inserts can be queried back.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows());
		TestHost.startAndAcceptEula();
		TestHost.idle(2000);
		// The two seconds of idle above let the splash start TabBarActivity. That started intent
		// is built with setup, which runs it through create, start and resume.
		hostController = Robolectric.buildActivity(TabBarActivity.class, shadowOf(TestHost.app()).getNextStartedActivity()).setup();
		host = hostController.get();
	}

	@After
	public void tearDown() {
		// Android stops the service: it closes its sockets and receivers
		BackgroundService.mBackgroundService.onDestroy();
	}


	/** The host's answer: the activity that was started for a result finishes and its caller gets the result. */
	private static void answer(Activity caller, Activity callee) {
		// Asserting isFinishing first makes a callee that never finished fail here, instead of
		// delivering a result it never set.
		assertTrue(callee.isFinishing());
		// receiveResult matches the callee's start intent to the caller's startActivityForResult
		// request, so onActivityResult gets that request code along with the callee's result code
		// and data.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		TestHost.idle(10);
	}

	/** A picture in the phone's media store, as the camera app of the phone would have left it. */
	private static String photoInLibrary(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		// A real 320 by 240 JPEG is written, so decoding the file works and any copy made of it
		// has bytes.
		Bitmap bmp = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ContentValues row = new ContentValues();
		// Only the DATA column is set, and it holds the file's path.
		row.put(MediaStore.Images.Media.DATA, file.getPath());
		TestHost.app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// The path is returned so a test can check that the original still exists after it is
		// copied.
		return file.getPath();
	}

	/** The phone's geocoder: it knows one address and answers for points near it. */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		static Address known;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Both coordinates must lie within 0.001 degrees of the known address. For example, a
			// point 0.0005 off in latitude gets the address, and a point 0.002 off gets an empty
			// list.
			boolean near = known != null && Math.abs(known.getLatitude() - latitude) < 1e-3 && Math.abs(known.getLongitude() - longitude) < 1e-3;
			return near ? Collections.singletonList(known) : Collections.<Address>emptyList();
		}
	}

	/** The phone's recorder while another app holds the camera: it cannot start. */
	@Implements(MediaRecorder.class)
	public static class BusyRecorder extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// Throwing from start makes any recording attempt fail, which the video test relies
			// on.
			throw new IllegalStateException("camera busy");
		}
	}

	/** The camera's preview surface comes up, as the phone's window brings it. */
	private static PreviewCam surface(Activity aScreen, int aId) {
		PreviewCam preview = (PreviewCam) aScreen.findViewById(aId);
		// Each callback the preview registered on its holder is called the way a window would call
		// it: first created, then changed to 480 by 800 in RGBX_8888.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
			c.surfaceChanged(preview.getHolder(), PixelFormat.RGBX_8888, 480, 800);
		}
		return preview;
	}

	/** The capture button once the camera is up, the camera's focus, then Done: the photo's preview. */
	private static CapturedMedia capture(CameraScreen aCamera, PreviewCam aPreview) throws Exception {
		// The 2.5 s of idle let the camera screen open the camera before the capture button is
		// tapped.
		TestHost.idle(2500);
		aCamera.findViewById(R.id.photoCapturingButton).performClick();
		// The focus result is delivered by hand, as a success, on the preview's own camera.
		shadowOf(aPreview.getmCamera()).invokeAutoFocusCallback(true, aPreview.getmCamera());
		TestHost.idle(10);
		aCamera.findViewById(R.id.doneButton).performClick();
		TestHost.idle(10);
		// Done starts CapturedMedia, which is returned as the photo's preview.
		return (CapturedMedia) TestHost.startNext();
	}

	private EditNewsScreen openEditor() throws Exception {
		host.findViewById(R.id.btnAdd).performClick();
		TestHost.idle(10);
		// The host is paused as Android would pause it when the editor covers it, so the later
		// resume in backHome matches.
		hostController.pause();
		return (EditNewsScreen) TestHost.startNext();
	}

	/** The user taps a field of the form and types into it. */
	private static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		field.requestFocus();
		// The shadow's current focus is set as well, so code that asks the screen for its focused
		// view finds this field.
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	/** A tap on the editor's media, then the popup's row: 0 takes a photo, 1 picks from the library. */
	private Activity chooseMedia(EditNewsScreen editor, int row) throws Exception {
		Gallery gallery = (Gallery) editor.findViewById(R.id.galleryDailyNews);
		// A tap on the gallery's first child opens the media choice dialog; clickOnItem then picks
		// the row, and the activity that row starts is returned.
		gallery.performItemClick(gallery.getChildAt(0), 0, 0);
		TestHost.idle(10);
		shadowOf(TestHost.dialog()).clickOnItem(row);
		TestHost.idle(10);
		return TestHost.startNext();
	}

	/** Waits for the editor's save thread: the editor finishes once the news is stored. */
	private static void awaitFinish(Activity screen) throws InterruptedException {
		// Up to 100 rounds of 50 ms looper time plus a 20 ms real sleep, about 7 s at most. The
		// looper runs posted work while the sleep gives the save thread time to run.
		for (int i = 0; i < 100 && !screen.isFinishing(); i++) {
			TestHost.idle(50);
			Thread.sleep(20);
		}
		assertTrue(screen.isFinishing());
	}

	/** The editor's answer reaches the Home tab, which comes to the front again. */
	private HomeScreen backHome(EditNewsScreen editor) {
		answer(host, editor);
		hostController.resume();
		TestHost.idle(100);
		// The Home tab is the TabHost's current child activity, read from the local activity
		// manager.
		return (HomeScreen) host.getLocalActivityManager().getCurrentActivity();
	}

	private String createdId() {
		// The editor announces a finished news item with a HasCreatedMsg broadcast whose Id_News
		// extra holds the new id. Null means no such broadcast was sent, as with a draft.
		List<Intent> sent = shadowOf(TestHost.app()).getBroadcastIntents();
		for (Intent i : sent) {
			if ("HasCreatedMsg".equals(i.getAction())) {
				return i.getStringExtra("Id_News");
			}
		}
		return null;
	}

	private void pickFromLibrary(EditNewsScreen editor) throws Exception {
		PhotoLibrary library = (PhotoLibrary) chooseMedia(editor, 1);
		GridView grid = (GridView) library.findViewById(R.id.PhoneImageGrid);
		((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick(); // the thumbnail
		library.findViewById(R.id.selectBtn).performClick();
		// Select finishes the library with the chosen picture, and answer hands it to the editor.
		answer(editor, library);
	}

	/** The user taps the Draft category, then the first news of its list. */
	private EditNewsScreen openFirstDraft(HomeScreen home) throws Exception {
		HorizontialListView categories = (HorizontialListView) home.findViewById(R.id.horizontal_listview);
		// Draft is at position 8 of the category list. The selection listener is called directly
		// with that position and with the view the adapter builds for it.
		categories.getOnItemSelectedListener().onItemSelected(categories, categories.getAdapter().getView(8, null, categories), 8, 8);
		TestHost.idle(100);
		ListView list = (ListView) home.findViewById(R.id.list_view_news);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TestHost.idle(10);
		hostController.pause();
		// The tap on the first news opens it in the editor, so the host is paused as in
		// openEditor.
		return (EditNewsScreen) TestHost.startNext();
	}

	@Test
	public void dailyNewsWithALibraryPhotoIsStoredWithItsMediaAndListedOnHome() throws Exception {
		// The original's path is kept to check that saving copies the picture instead of moving
		// it.
		String picture = photoInLibrary("p1.jpg");
		EditNewsScreen editor = openEditor();
		type(editor, R.id.inTitle, "Street food");
		type(editor, R.id.inLocation, "Ben Thanh");
		type(editor, R.id.inComment, "Cheap and good");
		pickFromLibrary(editor);
		editor.findViewById(R.id.btnDone).performClick();
		awaitFinish(editor);

		// createdId reads the id from the broadcast, so finding the news also proves it was
		// announced.
		NewsDto news = TestHost.db().getNews(createdId());
		assertEquals("Street food", news.getmTitle());
		assertEquals("Ben Thanh", news.getmAddress());
		assertEquals(1, news.getmArrayListMedia().size());
		File copy = new File(news.getmArrayListMedia().get(0).getmMediaPath());
		// The media path points at a copy in the app's folder on external storage, and that copy
		// has bytes.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.ivc.womma"), copy.getParentFile());
		assertTrue(copy.length() > 0);
		assertTrue(new File(picture).exists());
		HomeScreen home = backHome(editor);
		// Home's list shows the new title once the editor's result has reached it.
		assertTrue(TestHost.texts(home.findViewById(R.id.list_view_news)).contains("Street food"));
	}

	@Test
	public void anEmptyTitleIsRefusedWithItsFieldError() throws Exception {
		photoInLibrary("p1.jpg");
		EditNewsScreen editor = openEditor();
		// A title of only spaces counts as empty. The media is picked, so the title is the only
		// part missing.
		type(editor, R.id.inTitle, "  ");
		pickFromLibrary(editor);
		editor.findViewById(R.id.btnDone).performClick();
		TestHost.idle(100);

		assertFalse(editor.isFinishing());
		assertEquals(editor.getString(R.string.MSG_ERR_REQUIRE), ((EditText) editor.findViewById(R.id.inTitle)).getError().toString());
		assertTrue("Done can be tapped again", editor.findViewById(R.id.btnDone).isEnabled());
		// Nothing was stored, not even part of a news item.
		assertEquals(0, TestHost.db().getCountNewsInDatabase());
	}

	@Test
	public void aDraftIsStoredWithoutMediaAndReopensFromTheDraftCategory() throws Exception {
		EditNewsScreen editor = openEditor();
		type(editor, R.id.inTitle, "Half written");
		type(editor, R.id.inComment, "to finish later");
		// The draft button saves without any media.
		editor.findViewById(R.id.btnDraf).performClick();
		awaitFinish(editor);
		assertNull("a draft is not sent to the peers", createdId());
		assertEquals(1, TestHost.db().getCountNewsInDatabase());

		// The draft reopens from its category with both fields as they were typed.
		EditNewsScreen again = openFirstDraft(backHome(editor));
		assertEquals("Half written", ((EditText) again.findViewById(R.id.inTitle)).getText().toString());
		assertEquals("to finish later", ((EditText) again.findViewById(R.id.inComment)).getText().toString());
	}

	@Test
	public void aPhotoTakenWithTheCameraComesBackWithItsPlace() throws Exception {
		EditNewsScreen editor = openEditor();
		type(editor, R.id.inTitle, "Sunset");

		// Row 0 opens CameraScreen. Here only surfaceCreated is sent, without surfaceChanged,
		// unlike in the surface helper.
		CameraScreen camera = (CameraScreen) chooseMedia(editor, 0);
		PreviewCam preview = (PreviewCam) camera.findViewById(R.id.surface_camera);
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(preview.getHolder());
		}
		CapturedMedia captured = capture(camera, preview);
		// Save answers the camera screen, which then answers the editor, so the photo reaches the
		// editor in two hops.
		captured.findViewById(R.id.saveButton).performClick();
		answer(camera, captured);
		answer(editor, camera);

		EditText place = (EditText) editor.findViewById(R.id.inLocation);
		// The place is filled in later from the geocoder, so the loop waits up to about 7 s for
		// the field to get text.
		for (int i = 0; i < 100 && place.length() == 0; i++) {
			TestHost.idle(50);
			Thread.sleep(20);
		}
		// The two address lines, "Le Loi" and "District 1", are joined with a space; trim ignores
		// any surrounding spaces.
		assertEquals("Le Loi District 1", place.getText().toString().trim());
		editor.findViewById(R.id.btnDone).performClick();
		awaitFinish(editor);
		MediaDto photo = TestHost.db().getNews(createdId()).getmArrayListMedia().get(0);
		// The photo keeps the device position to within 1e-4 degrees.
		assertEquals(TestHost.LATITUDE, photo.getmLatitude(), 1e-4);
		assertEquals(TestHost.LONGITUDE, photo.getmLongitude(), 1e-4);
		assertTrue(new File(photo.getmMediaPath()).length() > 0);
	}

	@Test
	public void theCameraOpenedAgainFromTheVideoScreenOffersNoEarlierPhoto() throws Exception {
		EditNewsScreen editor = openEditor();
		type(editor, R.id.inTitle, "Night market");
		CameraScreen camera = (CameraScreen) chooseMedia(editor, 0);
		PreviewCam preview = surface(camera, R.id.surface_camera);
		CapturedMedia captured = capture(camera, preview);
		// Cancel on the preview throws the photo away.
		captured.findViewById(R.id.cancelButton).performClick();
		answer(camera, captured);
		// the user switches to video, then back to photos
		camera.findViewById(R.id.VideoModeButton).performClick();
		answer(editor, camera);
		VideoScreen video = (VideoScreen) TestHost.startNext();
		surface(video, R.id.surface_video);
		TestHost.idle(2500);
		video.findViewById(R.id.PhotoModeButton).performClick();
		answer(editor, video);
		CameraScreen again = (CameraScreen) TestHost.startNext();
		TestHost.idle(2500);
		// With no new photo taken, Done must start nothing, and the camera screen finishes.
		again.findViewById(R.id.doneButton).performClick();
		TestHost.idle(10);
		assertNull("no preview of the earlier photo", shadowOf(TestHost.app()).peekNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	@Config(shadows = BusyRecorder.class)
	public void theVideoScreenLeftAtOnceClosesAndARecordingThatCannotStartIsNotPreviewed() throws Exception {
		// A VideoScreen is left at once: its surface comes up, Back is pressed and it is
		// destroyed. The 2.5 s of idle then run anything it had posted before the next screen
		// opens.
		ActivityController<VideoScreen> left = Robolectric.buildActivity(VideoScreen.class).setup();
		surface(left.get(), R.id.surface_video);
		left.get().onBackPressed();
		left.pause().stop().destroy();
		TestHost.idle(2500);

		VideoScreen video = Robolectric.buildActivity(VideoScreen.class).setup().get();
		surface(video, R.id.surface_video);
		TestHost.idle(2500);
		// Two taps 3.5 s apart start and stop a recording, and BusyRecorder makes the start throw.
		video.findViewById(R.id.recordButton).performClick();
		TestHost.idle(3500);
		video.findViewById(R.id.recordButton).performClick();
		TestHost.idle(10);
		assertNull("nothing was recorded", shadowOf(TestHost.app()).peekNextStartedActivity());
	}

	@Test
	public void aFullNewsBoxRefusesNewNewsButADraftCanStillBeFinishedAndIsAddedToFavourites() throws Exception {
		// A news box of one with automatic favourites, so the draft alone fills the box.
		TestHost.db().updateSettings("MaximumNewsNumber", 1);
		TestHost.db().updateSettings("AddFavorite", 1);
		photoInLibrary("p1.jpg");
		EditNewsScreen editor = openEditor();
		type(editor, R.id.inTitle, "Market");
		editor.findViewById(R.id.btnDraf).performClick();
		awaitFinish(editor);
		HomeScreen home = backHome(editor);

		host.findViewById(R.id.btnAdd).performClick();
		TestHost.idle(10);
		assertNull("no editor opens", shadowOf(TestHost.app()).peekNextStartedActivity());
		assertTrue(TestHost.texts(TestHost.dialog().getWindow().getDecorView()).contains(home.getString(R.string.NEWS_BOX_IS_FULL)));
		// OK closes the full-box dialog before the draft is opened.
		TestHost.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idle(10);

		EditNewsScreen draft = openFirstDraft(home);
		type(draft, R.id.inComment, "Fresh fruit");
		pickFromLibrary(draft);
		draft.findViewById(R.id.btnDone).performClick();
		awaitFinish(draft);
		// There is still only one news item: finishing the draft updates its row instead of adding
		// one, so the full box does not stop it.
		assertEquals(1, TestHost.db().getCountNewsInDatabase());
		NewsDto news = TestHost.db().getNews(createdId());
		assertFalse(news.ismIsDraft());
		assertEquals("the draft is updated in place", "Market", news.getmTitle());
		// AddFavorite set to 1 gives the finished news favourite index 1.
		assertEquals(1, news.getmFavoriteIndex());
	}
}
