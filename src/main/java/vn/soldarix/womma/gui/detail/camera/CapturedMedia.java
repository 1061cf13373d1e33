/*
 * Shows a full-screen gallery preview of either the photos in Common.sPhotos or the video
 * thumbnails in VideoScreen.sVideoThumbnaill, chosen by the MODE extra, and reports the user's
 * choice back through result codes. In photo mode, a count icon follows the selected item, and a
 * delete button removes photos from the shared list. It ends with DELETE_ALL_FROM_CAPTURED_MEDIA_K
 * once that list is empty. Save returns SAVE_PHOTOS_FROM_CAPTURED_MEDIA_K with the remaining count
 * under "size", or SAVE_VIDEO_FROM_CAPTURED_MEDIA_K in video mode. Cancel and back return
 * CANCEL_FROM_CAPTURED_MEDIA_K. Because the list is shared, CameraScreen sees every removal made
 * here.
 */
package vn.soldarix.womma.gui.detail.camera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ImageView;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.OneStepGallery;
import vn.soldarix.womma.gui.list.R;

public class CapturedMedia extends Activity {
	private OneStepGallery mMediaGallery;
	private PhotoAdapter mPhotoAdapter;
	private ImageView mPhotosIcon;
	private ImageButton mCancelButton;
	private ImageButton mSaveButton;

	/**
	 * Fixed once in onCreate from MODE; both buttons and the back key branch on it.
	 */
	private Boolean mIsPhoto = true;

	private ImageView mRecycle;

	private BroadcastReceiver m_brSDcardEvent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preview_screen);
		Intent mi = getIntent();
		// getExtras() is read before the try block, so the caller must pass extras containing
		// MODE; CameraScreen passes PHOTO_MODE_K.
		mIsPhoto = mi.getExtras().getInt("MODE") == Common.PHOTO_MODE_K;
		mCancelButton = (ImageButton) findViewById(R.id.cancelButton);
		mCancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsPhoto) {
					comeback();
				} else {
					setResult(Common.CANCEL_FROM_CAPTURED_MEDIA_K);
					finish();
				}
			}
		});
		mSaveButton = (ImageButton) findViewById(R.id.saveButton);
		mSaveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mIsPhoto) {
					Intent mi = new Intent();
					// CameraScreen's savePhotos uses this count as the number of locations to
					// return.
					mi.putExtra("size", Common.sPhotos.size());
					setResult(Common.SAVE_PHOTOS_FROM_CAPTURED_MEDIA_K, mi);
				} else {
					setResult(Common.SAVE_VIDEO_FROM_CAPTURED_MEDIA_K);
				}
				finish();
			}
		});
		// Any exception while filling the gallery closes the screen without setting a result.
		try {
			if (mIsPhoto)
				lauchPhotoPreview(mi);
			else
				lauchVideoPreview(mi);
		} catch (Exception e) {
			finish();
		}

	}

	protected void comeback() {
		// A full list is emptied on cancel so that CameraScreen's next capture counts from zero.
		// Otherwise the list would grow past the limit, and the next location write would go past
		// the end of CameraScreen's arrays.
		if (Common.sPhotos.size() == Common.MAXIMUM_PHOTO_OF_A_NEWS_K)
			Common.sPhotos.clear();
		Intent mi = new Intent();
		setResult(Common.CANCEL_FROM_CAPTURED_MEDIA_K, mi);
		finish();
	}

	private void lauchVideoPreview(Intent mi) {
		mMediaGallery = (OneStepGallery) findViewById(R.id.previewGallery);
		// Video mode shows only the thumbnails; no count icon or delete button is set up.
		mPhotoAdapter = new PhotoAdapter(this, VideoScreen.sVideoThumbnaill);
		mMediaGallery.setAdapter(mPhotoAdapter);
		mMediaGallery.setCallbackDuringFling(false);
	}

	private void lauchPhotoPreview(Intent mi) {
		findViewById(R.id.clip_icon)
				.setVisibility(View.INVISIBLE);
		mPhotosIcon = (ImageView) findViewById(R.id.photoNumberIcon);
		mPhotosIcon.setVisibility(View.VISIBLE);

		mMediaGallery = (OneStepGallery) findViewById(R.id.previewGallery);

		mPhotoAdapter = new PhotoAdapter(this, Common.sPhotos);
		mMediaGallery.setAdapter(mPhotoAdapter);
		// Selection callbacks, and so the icon updates, fire only once a fling settles rather than
		// during it.
		mMediaGallery.setCallbackDuringFling(false);

		mMediaGallery
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						viewPhotoNumberIcon(position);

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		mRecycle = (ImageButton) findViewById(R.id.deleteButton);
		mRecycle.setVisibility(View.VISIBLE);

		mRecycle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes the photo under the gallery's current selection from the shared list.
				int p = mMediaGallery.getSelectedItemPosition();
				Common.sPhotos.remove(p);
				if (Common.sPhotos.size() == 0) {
					Intent mi = new Intent();
					setResult(Common.DELETE_ALL_FROM_CAPTURED_MEDIA_K, mi);
					finish();
				} else {

					// The gallery is refreshed, and the icon is redrawn for the same index p
					// against the new list size.
					mPhotoAdapter.notifyDataSetChanged();
					viewPhotoNumberIcon(p);
				}
			}
		});
	}

	protected void viewPhotoNumberIcon(int p) {
		Bitmap bmp;
		// The icon is picked by position and list size, then decoded and rotated 90 degrees; for
		// example, position 1 of 3 shows icon_2_3. A single photo hides the icon, and position 2
		// uses icon_3_3 whatever the size.
		switch (p) {
		case 0:
			if (Common.sPhotos.size() == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_1_2);
				bmp = Common.rotate90dgree(bmp);
				mPhotosIcon.setImageBitmap(bmp);
			} else if (Common.sPhotos.size() == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_1_3);
				bmp = Common.rotate90dgree(bmp);
				mPhotosIcon.setImageBitmap(bmp);
			} else if (Common.sPhotos.size() == 1) {
				mPhotosIcon.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (Common.sPhotos.size() == 2) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_2_2);
				bmp = Common.rotate90dgree(bmp);
				mPhotosIcon.setImageBitmap(bmp);
			} else if (Common.sPhotos.size() == 3) {
				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.icon_2_3);
				bmp = Common.rotate90dgree(bmp);
				mPhotosIcon.setImageBitmap(bmp);
			}
			break;
		case 2:
			bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.icon_3_3);
			bmp = Common.rotate90dgree(bmp);
			mPhotosIcon.setImageBitmap(bmp);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back behaves exactly like the cancel button.
		if (mIsPhoto) {
			comeback();
		} else {
			setResult(Common.CANCEL_FROM_CAPTURED_MEDIA_K);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_brSDcardEvent == null) {
			boolean isSDCardMissing = Common.checkSDcard(this, CapturedMedia.this);

			if (!isSDCardMissing) {
				m_brSDcardEvent = Common.broadcastSDcard(this,
						CapturedMedia.this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the null check in onResume so each registered receiver is unregistered once.
		if (m_brSDcardEvent != null) {
			unregisterReceiver(m_brSDcardEvent);
			m_brSDcardEvent = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Click listeners are detached and view references dropped before the activity goes away.
		if (mRecycle != null) {
			mRecycle.setOnClickListener(null);
			mRecycle = null;
		}
		if (mCancelButton != null) {
			mCancelButton.setOnClickListener(null);
			mCancelButton = null;
		}
		if (mSaveButton != null) {
			mSaveButton.setOnClickListener(null);
			mSaveButton = null;
		}

		mMediaGallery = null;
		mPhotosIcon = null;
		mPhotoAdapter = null;
		System.gc();
	}
}
