/*
 * Runs a full-screen camera that captures up to Common.MAXIMUM_PHOTO_OF_A_NEWS_K photos into the
 * shared Common.sPhotos list and records a position for each in two parallel arrays. The capture
 * button asks PreviewCam to autofocus with mPictureCallback. That callback decodes the frame and
 * stores it, then either restarts the preview or, once the limit is hit, opens CapturedMedia for
 * review; the Done button opens the same review early. onActivityResult acts on the review's
 * outcome. On save, the recorded latitudes and longitudes go back to this activity's caller, while
 * the bitmaps stay in Common.sPhotos. A handler reveals the controls after a delay, and screen-off
 * and SD card receivers live from onResume to onPause.
 */
package vn.soldarix.womma.gui.detail.camera;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.bs.BackgroundService;

public class CameraScreen extends Activity implements LocationListener {
	/**
	 * Set to true just before finishing for video mode, alongside the SWITCH_TO_VIDEO_MODE_K
	 * result.
	 */
	public static boolean mFlagScreen = false;

	private ImageButton mCaptureButton;
	private ImageButton mdoneButton;
	private ImageView mPhotosIcon;
	private ImageButton mVideoModeButton;
	/**
	 * Indexed like Common.sPhotos, so slot i holds the position of photo i. A slot is left as it
	 * was when no position is found, which is 0.0 if it was never written.
	 */
	private double mCurrentLongitude[];
	private double mCurrentLantitude[];
	private Camera.PictureCallback mPictureCallback;

	private PreviewCam mPreviewCam = null;
	private BroadcastReceiver m_brSDcardEvent = null;
	private LocationManager mLocationManager;
	/**
	 * True until the first picture arrives in this activity; that picture clears any photos left
	 * in Common.sPhotos from earlier use.
	 */
	private boolean isFirstTime;
	private RelativeLayout mPhotoBar;
	public ProgressDialog mProgressDialog;

	/**
	 * Counts the delayed showButton calls; the controls appear once it reaches 2.
	 */
	private int mDelaySwitchButton;

	private ShowButtonHandler mShowButtonHander;

	private BroadcastReceiver mBrScreenOff = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset here so the reveal started by showButton below takes two handler ticks.
		mDelaySwitchButton = 0;
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.camera_screen);

		mPreviewCam = (PreviewCam) findViewById(R.id.surface_camera);
		mPhotosIcon = (ImageView) findViewById(R.id.photoNumberIcon);
		isFirstTime = true;
		mCaptureButton = (ImageButton) findViewById(R.id.photoCapturingButton);
		mCaptureButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPreviewCam.autoFocus(mPictureCallback);
				// The buttons stay disabled until mPictureCallback re-enables them, so a second
				// tap cannot start another capture while one is in progress.
				mCaptureButton.setEnabled(false);
				mdoneButton.setEnabled(false);
				mVideoModeButton.setEnabled(false);
			}
		});
		// The controls start hidden; showButton reveals them.
		mCaptureButton.setVisibility(View.INVISIBLE);
		mdoneButton = (ImageButton) findViewById(R.id.doneButton);
		mdoneButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no photo taken here this ends without setting a result.
				if (isFirstTime || Common.sPhotos.size() == 0)
					finish();
				else {

					previewMedia(50);
				}

			}
		});

		mdoneButton.setVisibility(View.INVISIBLE);
		// Sized to the photo limit. getCurrentLocation writes at index size minus one, and that
		// index stays below the limit because reaching the limit hands off to the preview.
		mCurrentLongitude = new double[Common.MAXIMUM_PHOTO_OF_A_NEWS_K];
		mCurrentLantitude = new double[Common.MAXIMUM_PHOTO_OF_A_NEWS_K];
		mPictureCallback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] imageData, Camera c) {
				if (imageData != null) {
					if (isFirstTime) {
						isFirstTime = false;
						Common.sPhotos.clear();
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					Common.sPhotos.add(BitmapFactory.decodeByteArray(imageData, 0,
							imageData.length, options));
					// The position is stored at the new photo's index; for example, the second
					// photo's position goes to slot 1.
					getCurrentLocation(Common.sPhotos.size() - 1);
					// Video mode is hidden once a photo exists; the preview's cancel and
					// delete-all results bring it back.
					if (Common.sPhotos.size() == 1) {
						mVideoModeButton.setVisibility(View.INVISIBLE);
					}
					// Reaching the limit opens the preview directly. Below it, the camera preview
					// must be restarted, because Camera stops previewing after a picture, and the
					// count icon is refreshed.
					if (Common.sPhotos.size() == Common.MAXIMUM_PHOTO_OF_A_NEWS_K) {

						previewMedia(50);

					} else {
						c.startPreview();// go back to previewCam state
						viewCamera();
					}
					// Re-enabled on both branches, which undoes the disabling done in the capture
					// handler.
					mCaptureButton.setEnabled(true);
					mdoneButton.setEnabled(true);
					mVideoModeButton.setEnabled(true);
				}
			}
		};
		mVideoModeButton = (ImageButton) findViewById(R.id.VideoModeButton);
		mVideoModeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// switch to video mode
				setResult(Common.SWITCH_TO_VIDEO_MODE_K);
				mFlagScreen = true;
				finish();

			}
		});

		mVideoModeButton.setVisibility(View.INVISIBLE);

		mPhotoBar = (RelativeLayout) findViewById(R.id.camera_bar);

		mShowButtonHander = new ShowButtonHandler();

		showButton();

		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Prefers the background service's position and falls back to the last known one from
	 * LocationManager. If both are null, the slot at index is left untouched.
	 */
	private void getCurrentLocation(int index) {
		Location mLocation = null;
		if (BackgroundService.mBackgroundService != null)
			mLocation = BackgroundService.mBackgroundService.getMyLocation();
		if (mLocation == null && mLocationManager != null)
			mLocation = Common.getLastKnownLocation(
					CameraScreen.this.getApplicationContext(), mLocationManager);
		if (mLocation != null) {
			mCurrentLantitude[index] = mLocation.getLatitude();
			mCurrentLongitude[index] = mLocation.getLongitude();
		}
	}

	/* prepare for preview screen */
	private void previewMedia(int quality) {
		Intent mi = new Intent();
		mi.putExtra("MODE", Common.PHOTO_MODE_K);
		mi.putExtra("photo number", Common.sPhotos.size());
		mi.setClass(CameraScreen.this.getApplicationContext(),
				CapturedMedia.class);
		// The result comes back to onActivityResult under request code PHOTO_MODE_K.
		startActivityForResult(mi, Common.PHOTO_MODE_K);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates are removed whenever the screen leaves the foreground. Each receiver is
		// unregistered and its field set to null so onResume can register a new one.
		mLocationManager.removeUpdates(this);
		if (m_brSDcardEvent != null) {
			unregisterReceiver(m_brSDcardEvent);
			m_brSDcardEvent = null;
		}
		if (mBrScreenOff != null) {
			unregisterReceiver(mBrScreenOff);
			mBrScreenOff = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The null checks stop a repeated onResume from registering a receiver twice.
		if (mBrScreenOff == null)
			mBrScreenOff = Common.ScreenReceiver(this,
					CameraScreen.this);
		if (m_brSDcardEvent == null) {
			boolean isSDCardMissing = Common.checkSDcard(this, CameraScreen.this);

			if (!isSDCardMissing) {
				m_brSDcardEvent = Common.broadcastSDcard(this,
						CameraScreen.this);
			}
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		if (mCaptureButton != null) {
			mCaptureButton.setOnClickListener(null);
			mCaptureButton = null;
		}
		if (mdoneButton != null) {
			mdoneButton.setOnClickListener(null);
			mdoneButton = null;
		}

		mPhotosIcon = null;
		mVideoModeButton = null;
		mPictureCallback = null;
		mCurrentLongitude = null;
		mCurrentLantitude = null;
		mPreviewCam = null;
		mLocationManager = null;
		mProgressDialog = null;
		// Pending reveal messages are dropped so showButton does not run on a destroyed activity.
		if (mShowButtonHander != null)
			mShowButtonHander.removeMessages(0);
		mShowButtonHander = null;
		System.gc();
	}

	/* view the number of photos */
	public void viewCamera() {

		// Counts 0 to 2 each pick an icon; any other count leaves the current icon unchanged.
		switch (Common.sPhotos.size()) {
		case 0:
			mPhotosIcon.setImageResource(R.drawable.icon_1_3);
			break;
		case 1:
			mPhotosIcon.setImageResource(R.drawable.icon_2_3);
			break;
		case 2:
			mPhotosIcon.setImageResource(R.drawable.icon_3_3);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		if (requestCode == Common.PHOTO_MODE_K) {
			switch (resultCode) {
			// The photos are kept, though CapturedMedia empties a full list before cancelling; the
			// video button returns and the icon is refreshed.
			case Common.CANCEL_FROM_CAPTURED_MEDIA_K: // back from the preview
				if (mVideoModeButton.getVisibility() == View.INVISIBLE) {
					mVideoModeButton.setVisibility(View.VISIBLE);

				}
				viewCamera();
				break;
			case Common.DELETE_ALL_FROM_CAPTURED_MEDIA_K: // all photos deleted in the preview
				Common.sPhotos.clear();
				if (mVideoModeButton.getVisibility() == View.INVISIBLE) {
					mVideoModeButton.setVisibility(View.VISIBLE);

				}
				viewCamera();
				break;
			case Common.SAVE_PHOTOS_FROM_CAPTURED_MEDIA_K: // photos saved in the preview
				// data must carry a "size" extra, which CapturedMedia's save button supplies.
				bundle = data.getExtras();
					savePhotos(bundle.getInt("size"));
				break;
			// Any other result code closes this screen without setting a result.
			default:
				finish();
				break;
			}
		}

	}

	/* Return the photo locations to the caller */
	private void savePhotos(int size) {
		Intent mi = new Intent();
		double[] lans = new double[size];
		double[] lons = new double[size];
		// k advances with i, so entry i is copied to slot i while i is below size. With size 2 and
		// three slots, slots 0 and 1 are copied and slot 2 is skipped. A latitude equal to
		// Double.MIN_VALUE leaves both output slots for that index at 0.0.
		for (int i = 0, k = 0; i < mCurrentLantitude.length; i++, k++) {
			if (mCurrentLantitude[i] != Double.MIN_VALUE && k < size) {
				lans[k] = mCurrentLantitude[i];
				lons[k] = mCurrentLongitude[i];
			}
		}
		mi.putExtra("lantitudes", lans);
		mi.putExtra("longitudes", lons);
		// The caller receives only positions; the bitmaps themselves remain in Common.sPhotos.
		setResult(Common.SAVE_PHOTOS_FROM_CAPTURED_MEDIA_K, mi);
		finish();

	}

	public void showButton() {
		// Trace from 0: it becomes 1 and waits 1000 ms, then becomes 2 and waits again, and on the
		// third call the bar, capture and done buttons appear. The null checks cover a tick that
		// arrives after fields are cleared.
		if (mDelaySwitchButton < 2) {
			mDelaySwitchButton++;
			mShowButtonHander.sleep(1000);
		} else {
			if (mPhotoBar != null)
				mPhotoBar.setVisibility(View.VISIBLE);
			if (mCaptureButton != null)
				mCaptureButton.setVisibility(View.VISIBLE);
			if (mdoneButton != null)
				mdoneButton.setVisibility(View.VISIBLE);
			// The video button is shown only when PreviewCam reports the back-facing camera.
			if (mVideoModeButton != null)
				if (mPreviewCam.isBackFacingCamera()) {
					mVideoModeButton.setVisibility(View.VISIBLE);
				}
		}
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/* rotate the bitmap 90 degree */
	public Bitmap rotate90dgree(Bitmap bmp) {
		// A positive angle turns the image clockwise, so the output's width and height are
		// swapped. Filtering smooths the result, and bmp itself is not modified.
		Matrix mat = new Matrix();
		mat.postRotate(90);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
				mat, true);
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage, and therefore showButton, runs on
	 * the UI thread.
	 */
	class ShowButtonHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			showButton();
		}

		public void sleep(long delayMillis) {
			// Any pending message 0 is removed first, so at most one reveal tick is queued at a
			// time.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	}

}
