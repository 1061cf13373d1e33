/*
 * Records one video clip at a time from the camera that PreviewCam owns, then hands it to
 * CapturedMedia for review. A first click calls recordVideo: it unlocks the camera, configures and
 * starts a MediaRecorder, and starts a one-second countdown. stopRecord runs on a second click, or
 * when the countdown ends while storage is mounted. It releases the recorder, relocks the camera,
 * builds a rotated thumbnail and opens CapturedMedia for a result. onActivityResult then resets
 * for another take, returns the file path and record-time location to the caller, or finishes. The
 * buttons appear only after short chains of delayed handler messages.
 */
package vn.soldarix.womma.gui.detail.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.bs.BackgroundService;

/**
 * VideoScreen class
 */
public class VideoScreen extends Activity implements LocationListener {
	private MediaRecorder mMediaRecorder;
	private Camera.Size mSize;
	private PreviewCam mPreviewCam;
	private ImageButton mRecordButton;
	/**
	 * Set true only after start() succeeds and back to false on stop. The click listener, onPause
	 * and onBackPressed all branch on it.
	 */
	private boolean mRecording = false;
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	/**
	 * Counts the one-second waits in visibleButton. The code never resets it, so once it reaches
	 * 3, later calls show the record button at once.
	 */
	private int mDelay = 0;

	private LocationManager mLocationManager;
	/**
	 * Position taken when recording starts. It stays 0 when no location is found and is reset to 0
	 * when a take is cancelled or interrupted.
	 */
	private double mCurrentLantitude, mCurrentLongitude;
	private ImageButton mPhotoModeButton;

	private RelativeLayout mVideoBar;
	/**
	 * Counts the one-second waits in showButton before the bar and buttons become visible.
	 */
	private int mDelaySwitchButton = 0;
	private ShowButtonHandler mShowButtonHander;
	private Camera mCamera = null;
	/**
	 * False means the next recordVideo takes the camera and preview size from PreviewCam; true
	 * means it reuses mCamera through reconnect. It is reset to false whenever a fresh recorder
	 * replaces one released by stopRecord.
	 */
	private boolean mIsInitialize = false;

	TextView tv = null;
	private ProgressBar mTimeline;

	/**
	 * Countdown for one recording, ticking every second. The tick shows elapsed seconds, not
	 * remaining ones.
	 */
	private class ProgessTime extends CountDownTimer {

		public ProgessTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			tv = (TextView) findViewById(R.id.time20s);
		}

		@Override
		public void onFinish() {
			// The automatic stop happens only while external storage is mounted; otherwise the
			// countdown just ends.
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				stopRecord();
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			int maxDuration;

			if (!Common.FLG_VOUCHER) {
				maxDuration = 20;
			} else {
				maxDuration = 40;
			}
			// Integer division truncates. With a 20 s limit and 14500 ms left, 14500/1000 is 14,
			// so the bar shows 6 and the label shows "6 s".
			mTimeline
					.setProgress(maxDuration - (int) (millisUntilFinished / 1000));
			tv.setText(String.valueOf(maxDuration
					- (int) (millisUntilFinished / 1000)) + " s");
		}

	}

	/**
	 * save path of video
	 */
	private String mVideoPath;
	/**
	 * Thumbnail of the last clip, public and static so other screens can read it. It is set in
	 * stopRecord and recycled in onDestroy.
	 */
	public static Bitmap sVideoThumbnaill;

	/**
	 * receiver for check sdcard is mounted or no mounted
	 */
	private BroadcastReceiver m_brSDcardEvent = null;

	/**
	 * broadcast receiver for Screen on/off event
	 */
	private BroadcastReceiver mBrScreenOff = null;

	/**
	 * called on create
	 * 
	 * @param savedInstanceState
	 *            saved instance
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Lets the screen show over the keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		setContentView(R.layout.video_screen);
		mPreviewCam = (PreviewCam) findViewById(R.id.surface_video);

		File sdcard = Environment.getExternalStorageDirectory();
		// Every recording writes to this one fixed file, so each new take overwrites the last.
		mVideoPath = sdcard.getPath() + "/Android/data/com.ivc.womma/"
				+ "video.isp";
		File file = new File(mVideoPath);
		File parentDir = file.getParentFile();

		/* check and create folder */
		if (!parentDir.exists())
			parentDir.mkdirs();

		mMediaRecorder = new MediaRecorder();
		mTimeline = (ProgressBar) findViewById(R.id.timebar);

		// This limit in seconds matches the countdown length and the recorder's setMaxDuration in
		// milliseconds.
		if (!Common.FLG_VOUCHER) {
			mTimeline.setMax(20);
		} else {
			mTimeline.setMax(40);
		}

		mRecordButton = (ImageButton) findViewById(R.id.recordButton);
		mRecordButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!mRecording) {
					recordVideo();
				} else {
					// Disabled before stopping so a second tap cannot call stopRecord twice. A
					// cancel result from CapturedMedia enables it again.
					mRecordButton.setEnabled(false);
					stopRecord();
				}
			}
		});
		mRecordButton.setVisibility(View.INVISIBLE);

		mPhotoModeButton = (ImageButton) findViewById(R.id.PhotoModeButton);
		mPhotoModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the caller to switch to photo mode, then closes this screen.
				setResult(Common.SWITCH_TO_PHOTO_MODE_K);
				CameraScreen.mFlagScreen = false;
				finish();
			}
		});
		mPhotoModeButton.setVisibility(View.INVISIBLE);
		mVideoBar = (RelativeLayout) findViewById(R.id.videoBar);
		mShowButtonHander = new ShowButtonHandler();
		// Starts the delayed reveal of the video bar and both buttons.
		showButton();
		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * called on pause
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering in onPause pairs with the registration in onResume. Each field is nulled
		// so the next onResume registers again.
		mLocationManager.removeUpdates(this);
		// un register receiver
		if (m_brSDcardEvent != null) {
			unregisterReceiver(m_brSDcardEvent);
			m_brSDcardEvent = null;
		}
		if (mBrScreenOff != null) {
			unregisterReceiver(mBrScreenOff);
			mBrScreenOff = null;
		}

		// Leaving the screen mid-recording discards the take. The recorder is stopped and
		// released, the camera is locked back for the preview, and the activity finishes instead
		// of opening CapturedMedia.
		if (mRecording) {
			mMediaRecorder.stop();
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mPreviewCam.getmCamera().lock();
			mMediaRecorder = null;
			mCamera = null;

			// stop time line
			progessTime.cancel();
			mRecording = false;
			this.finish();
		}
		System.gc();
	}

	/**
	 * resume using camera
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// register receiver of check sdcard is mounted
		if (m_brSDcardEvent == null) {
			// The SD card receiver is registered only when checkSDcard reports false.
			boolean isSDCardMissing = Common.checkSDcard(this, this);
			if (!isSDCardMissing) {
				m_brSDcardEvent = Common.broadcastSDcard(this, this);
			}
		}

		if (mBrScreenOff == null) {
			mBrScreenOff = Common.ScreenReceiver(this, this);
		}
	}

	/**
	 * stop record video
	 */
	@SuppressWarnings("deprecation")
	protected void stopRecord() {

		// Hidden state from recordVideo is undone here so the buttons show behind CapturedMedia.
		// mRecording must be false before stop() so the click handler and onPause no longer treat
		// this as recording.
		mPhotoModeButton.setImageResource(R.drawable.ic_dlg_camera);
		mRecordButton.setVisibility(View.VISIBLE);
		// stop timeline
		progessTime.cancel();
		// record flg
		mRecording = false;
		// stop record video
		mMediaRecorder.stop();
		mMediaRecorder.reset();
		mMediaRecorder.release();
		// Releasing the recorder gives the camera back. lock() lets the preview use it again, and
		// the null recorder makes onActivityResult build a new one for the next take.
		mPreviewCam.getmCamera().lock();

		mMediaRecorder = null;
		mCamera = null;

		sVideoThumbnaill = Common.getFrameVideo(mVideoPath, this);
		// Rotates the frame by 90 degrees, so a 640x480 frame becomes a 480x640 bitmap. A null
		// frame is left as null.
		if (Build.VERSION.SDK_INT >= 8) {
			if (sVideoThumbnaill != null) {
				Matrix mat = new Matrix();
				mat.postRotate(90);
				
				sVideoThumbnaill = Bitmap.createBitmap(sVideoThumbnaill, 0, 0, sVideoThumbnaill.getWidth(), sVideoThumbnaill.getHeight(), mat, true);
			}
		}

		// set intent
		Intent mi = new Intent();
		mi.putExtra("MODE", Common.VIDEO_MODE_K);
		mi.setClass(getApplicationContext(), CapturedMedia.class);
		// The VIDEO_MODE_K request code routes the reply to onActivityResult.
		startActivityForResult(mi, Common.VIDEO_MODE_K);
	}

	@SuppressWarnings("deprecation")
	protected boolean recordVideo() {

		try {
			mRecordButton.setImageResource(R.drawable.ic_dlg_stop_record);
			mRecordButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.video_button_stop_record_selector));
			mRecordButton.setVisibility(View.INVISIBLE);
			mPhotoModeButton.setVisibility(View.INVISIBLE);
			// Starts the delayed reveal of the button that now acts as stop.
			visibleButton();

			Location location = null;
			// take the location from the background service if it is running
			if (BackgroundService.mBackgroundService != null) {
				location = BackgroundService.mBackgroundService.getMyLocation();
			}

			if (location == null) {
				location = Common.getLastKnownLocation(getApplicationContext(),
						mLocationManager);
			}
			if (location != null) {
				mCurrentLantitude = location.getLatitude();
				mCurrentLongitude = location.getLongitude();
			}

			if (!mIsInitialize) {
				mCamera = mPreviewCam.getmCamera();
				mSize = mPreviewCam.getmPreviewSize();
				// The camera must be unlocked before setCamera so MediaRecorder can take it over.
				mCamera.unlock();
				mIsInitialize = true;
			} else {
				mCamera.reconnect();
				mCamera.unlock();
			}

			// MediaRecorder enforces this order: camera and sources, then output format, then
			// duration, file, size and encoders, then prepare and start. Changing the order throws
			// IllegalStateException, which makes this method return false.
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			// set max duration record video
			if (!Common.FLG_VOUCHER) {
				mMediaRecorder.setMaxDuration(20000);
			} else {
				mMediaRecorder.setMaxDuration(40000);
			}
			mMediaRecorder.setOutputFile(mVideoPath);

			if (Build.VERSION.SDK_INT < 8) {
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://" + mVideoPath)));
			}

			mMediaRecorder.setVideoFrameRate(Common.VIDEO_FRAMES_PER_SECOND_K);
			mMediaRecorder.setVideoSize(mSize.width, mSize.height);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
			mMediaRecorder.setPreviewDisplay(mPreviewCam.getmHolder()
					.getSurface());
			mMediaRecorder.setMaxFileSize(Common.VIDEO_FILE_SIZE_MAX);

			mMediaRecorder.prepare();
			mMediaRecorder.start();
			// Set only once start() returns, so a failure above leaves the screen in its idle
			// state. The countdown is started through timelineHandler.
			mRecording = true;
			// start time line
			timelineHandler.sendEmptyMessage(0);

		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * callling back when opening other activity form video screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == Common.VIDEO_MODE_K) {

			// Cancel keeps the screen open for another take. The location, timeline and label are
			// cleared, and a released recorder is replaced. mIsInitialize=false makes the next
			// take re-read the camera and preview size from PreviewCam.
			if (resultCode == Common.CANCEL_FROM_CAPTURED_MEDIA_K) {
				mCurrentLantitude = 0;
				mCurrentLongitude = 0;
				mPhotoModeButton.setVisibility(View.VISIBLE);
				mRecordButton.setImageResource(R.drawable.ic_dlg_record);
				mRecordButton.setEnabled(true);
				mTimeline.setProgress(0);
				TextView text = (TextView) findViewById(R.id.time20s);
				text.setText("0s");

				if (mMediaRecorder == null) {
					mMediaRecorder = new MediaRecorder();
					mIsInitialize = false;
				}
			} else if (resultCode == Common.SAVE_VIDEO_FROM_CAPTURED_MEDIA_K) {
				// Save returns the path under "video path" and again as one-element arrays under
				// "arrayPath", "lantitude" and "longitudes", with the result code passed through
				// unchanged.
				Intent intent = new Intent();
				intent.putExtra("video path", mVideoPath);

				String[] paths = new String[1];
				paths[0] = mVideoPath;

				double[] lantitude = new double[1];
				double[] longitude = new double[1];
				// get current lantitude and longitude when video is shooting
				lantitude[0] = mCurrentLantitude;
				longitude[0] = mCurrentLongitude;

				intent.putExtra("lantitude", lantitude);
				intent.putExtra("longitudes", longitude);
				intent.putExtra("arrayPath", paths);
				setResult(resultCode, intent);

				finish();
			} else {
				finish();
			}
		}

	}

	/**
	 * timeline handler
	 */
	Handler timelineHandler = new Handler() {
		// Builds a fresh countdown for each take, 20000 or 40000 ms with 1000 ms ticks, matching
		// the recorder's max duration.
		public void handleMessage(android.os.Message msg) {
			int milisinFuture;
			if (!Common.FLG_VOUCHER) {
				milisinFuture = 20000;
			} else {
				milisinFuture = 40000;
			}
			progessTime = new ProgessTime(milisinFuture, 1000);
			progessTime.start();
		};
	};

	ProgessTime progessTime = null;

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * display shutter button after sometimes
	 */
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			visibleButton();
		}

		public void sleep(long delayMillis) {
			// Removing the pending message first keeps at most one tick queued, so repeated calls
			// do not speed up the chain.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	/**
	 * display shutter button after sometimes
	 */
	private void visibleButton() {
		// The first call schedules itself through mRedrawHandler, and so do the next two. The
		// fourth call, about 3 s after the first, shows the record button.
		if (mDelay < 3) {
			mDelay++;
			mRedrawHandler.sleep(1000);
		} else {
			if (mRecordButton != null)
				mRecordButton.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * show the video bar and buttons after a short delay
	 */
	public void showButton() {
		// The onCreate call and one later tick schedule follow-ups. The third call, about 2 s
		// after onCreate, shows the bar and both buttons.
		if (mDelaySwitchButton < 2) {
			mDelaySwitchButton++;
			mShowButtonHander.sleep(1000);
		} else {
			if (mVideoBar != null)
				mVideoBar.setVisibility(View.VISIBLE);
			if (mPhotoModeButton != null)
				mPhotoModeButton.setVisibility(View.VISIBLE);
			if (mRecordButton != null)
				mRecordButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * this class used for show button's camera
	 */
	class ShowButtonHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			showButton();
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	@Override
	public void onBackPressed() {
		// if you are recording, you can stop record video and
		// if you are'nt recording, you can go back
		if (mRecording) {
			// Back during a recording only stops the recorder and resets the timeline and label.
			// The activity stays open and CapturedMedia is not opened.
			mMediaRecorder.stop();
			mCurrentLantitude = 0;
			mCurrentLongitude = 0;
			mPhotoModeButton.setVisibility(View.VISIBLE);
			mRecordButton.setImageResource(R.drawable.ic_dlg_record);
			progessTime.cancel();
			mTimeline.setProgress(0);
			TextView text = (TextView) findViewById(R.id.time20s);
			text.setText("0s");
			mRecording = false;
		} else {
			// When not recording, the recorder is reset and released and the camera is locked back
			// before the screen closes.
			super.onBackPressed();
			if (mMediaRecorder != null) {
				mMediaRecorder.reset();
				mMediaRecorder.release();
				mPreviewCam.getmCamera().lock();
				mMediaRecorder = null;
				mCamera = null;
			}
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// mCamera is non-null only while a recorder is set up, so the camera is relocked only when
		// this screen still holds it.
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			if (mCamera != null)
				mCamera.lock();

			mMediaRecorder = null;
			mCamera = null;
		}
		if (mRecordButton != null) {
			mRecordButton.setOnClickListener(null);
			mRecordButton = null;
		}
		if (mPhotoModeButton != null) {
			mPhotoModeButton.setOnClickListener(null);
			mPhotoModeButton = null;
		}
		mVideoPath = null;
		mTimeline = null;
		mPreviewCam = null;
		mLocationManager = null;
		// Removing pending messages stops delayed ticks from touching views after destroy.
		if (mRedrawHandler != null)
			mRedrawHandler.removeMessages(0);
		mRedrawHandler = null;
		if (mShowButtonHander != null)
			mShowButtonHander.removeMessages(0);
		mShowButtonHander = null;
		tv = null;
		progessTime = null;

		// The shared thumbnail is recycled here, so any other holder of sVideoThumbnaill must not
		// draw it after this screen is destroyed.
		if (sVideoThumbnaill != null) {
			sVideoThumbnaill.recycle();
			sVideoThumbnaill = null;
		}
		System.gc();
	}
}
