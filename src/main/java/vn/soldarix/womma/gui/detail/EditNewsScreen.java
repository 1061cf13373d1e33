/*
 * Lets the user compose a new news item, or edit a stored one, in one of two forms: a daily form
 * (title, location, comment) or an advert form (title, price, currency, discount with start and
 * expiration dates, address, phone, link, content and a voucher section). onCreate picks the form
 * from the "titleName" extra and, when an "idNews" extra is present, initialize loads that item.
 * Media arrive through onActivityResult from the library, camera or video screens, which fill
 * arrPathSelect or the shared Common.sPhotos list plus coordinate arrays that the gallery adapter
 * reads. Saving validates, builds a NewsDto, copies it into mNewsDtoTrans, stores it on a worker
 * thread, then finishes when the progress dialog is dismissed.
 */
package vn.soldarix.womma.gui.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import vn.soldarix.womma.common.BitmapCache;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.OneStepGallery;
import vn.soldarix.womma.gui.detail.camera.CameraScreen;
import vn.soldarix.womma.gui.detail.camera.VideoScreen;
import vn.soldarix.womma.gui.detail.map.MapSelectLocation;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.setting.PaymentProgress;
import vn.soldarix.womma.gui.setting.Popup;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

public class EditNewsScreen extends Activity {

	/**
	 * Advert-only date fields holding yyyy-MM-dd text; checkDate compares them as strings, so the
	 * text format is what keeps the ordering correct.
	 */
	private EditText mStartDate;
	private EditText mExpirationDate;
	/**
	 * Shared by all four date pickers: each field's click handler replaces it with a calendar
	 * parsed from that field's text, and the date-set listeners write into it before updateLabel
	 * reads it back.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	private Display mDisplay;
	/**
	 * Taken from the "titleName" extra; compared with the menu_daily string to pick the form, and
	 * for adverts turned into a category id by Common.getCategoryId when saving.
	 */
	private String returnTitle = "";
	private ImageAdapter mImageAdapter;
	/**
	 * Id of the stored item being edited; set only when the "idNews" extra is not blank, and
	 * written into the NewsDto so the worker thread can update that row.
	 */
	private String mIdNews;
	/**
	 * The most recently opened date picker; the four date fields reuse this one field, so it only
	 * ever refers to the last dialog shown.
	 */
	private DatePickerDialog dialogDate;

	// for Daily
	private EditText mInTitle;
	private EditText mInLocation;
	private EditText mInComment;

	// for Advert
	private EditText mAdvTitle;
	private EditText mPrice;
	private Button mCurrencyUnit;
	private EditText mDiscount;
	private EditText mAddress;
	private EditText mPhone;
	private EditText mLink;
	private EditText mContent;
	/**
	 * Spinner dialog shown while the worker thread saves; its dismissal runs dismissListener,
	 * which sets the result and finishes the activity.
	 */
	private ProgressDialog mProgressDB;

	// for Voucher
	private EditText mVoucherQuantity;
	private EditText mVoucherPoint;
	/**
	 * The media strip of whichever form was loaded; its adapter is mImageAdapter and its selection
	 * drives the page indicator.
	 */
	private OneStepGallery gallery;

	/**
	 * Stops the add-photo popup from opening twice; set when the popup is shown, cleared when an
	 * item is chosen or the popup is cancelled.
	 */
	private boolean mFlgDoubclick = false;
	/**
	 * True when a stored item is being edited: the worker thread then updates instead of
	 * inserting, checkMaximumNews skips the limit, and the voucher point is copied into the user
	 * point.
	 */
	private boolean mFlgFromDraft = false;
	/**
	 * Id written by the worker thread after insert or update; dismissListener treats a blank value
	 * as a failed save and shows a toast.
	 */
	private String mIdNewsReturn;

	/**
	 * Shown by BackgoundAsynctask while a place name is looked up; dismissed in onPostExecute and
	 * again at the end of onActivityResult if still set.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * The single coordinate pair handed to the geocoding task; set from the first captured media
	 * item or from the first library photo with EXIF GPS tags.
	 */
	private double mLantitudes = 0;
	private double mLongitudes = 0;

	/**
	 * Page indicator image that shows which of two or three media items is selected; viewFlow sets
	 * its picture and visibility.
	 */
	private ImageView viewFlow;

	/**
	 * Last selected gallery position, reused to redraw the indicator after a media result changes
	 * the count.
	 */
	private int mLastPosition;

	/**
	 * The item handed to the worker thread and to dismissListener; it is refilled by
	 * Common.copyProperties from a freshly built NewsDto on each save.
	 */
	private NewsDto mNewsDtoTrans = new NewsDto();

	/**
	 * Paths of the selected media files (library, video or stored item). When null, captured
	 * bitmaps in Common.sPhotos are shown if isFromTakePhoto is set, otherwise the placeholder.
	 */
	private String[] arrPathSelect;

	/**
	 * True after camera photos are returned; the media then live as bitmaps in Common.sPhotos and
	 * are written to files only when the item is saved.
	 */
	private boolean isFromTakePhoto = false;

	/**
	 * True when paths came from the library or a stored item, so saving reads GPS from each file's
	 * EXIF; false for captured media, which use the coordinate arrays returned with them.
	 */
	private boolean mTypeScreenResult; // true select photo; flase take photo
	/**
	 * Marks the media as videos: thumbnails are video frames, the play overlay is shown, media
	 * type is video and files are moved rather than copied when saving.
	 */
	private boolean mVideoModeFlg;
	private ImageButton btnMapSelect;

	/**
	 * SD-card receiver registered in onResume when the card check fails and unregistered in
	 * onPause, so it exists only while the activity is in the foreground.
	 */
	private BroadcastReceiver m_brSDcardEvent = null;
	private DatabaseService mDatabaseService = null;

	/**
	 * True for the daily form; decides whether a map address goes into the location field or the
	 * advert address field.
	 */
	private boolean flgDaily = false;
	/**
	 * Per-item coordinates returned by the camera or video screen, indexed in step with the media
	 * so item i uses element i when no map point is set.
	 */
	private double[] mArrLantitudes;
	private double[] mArrLongitudes;

	/**
	 * Point picked on the map. When both values are non-zero it overrides the per-item coordinates
	 * for every media item; the location and address watchers reset both to 0 when the field is
	 * emptied.
	 */
	private double dbLatitude = 0;
	private double dbLongitude = 0;
	/**
	 * True when arrPathSelect came from a stored item: such files are reused as they are on save,
	 * and deletUnusedFiles deletes them when new media replace them.
	 */
	private boolean draftMediaFlg; // true = draft; false - from taking photo
									// screen

	// for voucher
	private LinearLayout lnLayoutVoucher;
	private EditText mVoucherFrom;
	private EditText mVoucherTo;
	private EditText mVoucherContent;

	/**
	 * Each flag blocks a second voucher date picker while one is open; set on click and cleared
	 * when that dialog is dismissed.
	 */
	private boolean flgClickFromDate = false;
	private boolean flgClickToDate = false;

	private Spinner countrySpinner = null;
	/**
	 * False until the currency button is clicked; lets the spinner listener tell its first layout
	 * callback apart from a choice the user made.
	 */
	private Boolean isRun = false;
	private String[] arrCountryName;
	private String[] arrCountryIso;

	/**
	 * Preference key under which the last chosen currency code is stored by setStringIso.
	 */
	public final String KEY_ISO = "c_iso";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The database service comes from the application object, so the application class must be
		// GlobalInformation for this cast to succeed.
		super.onCreate(savedInstanceState);
		mDatabaseService = ((GlobalInformation) getApplicationContext())
				.getmDatabaseService();
		// A window feature has to be requested before setContentView, which is why this call comes
		// before either layout is chosen.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// Layout, widgets and gallery are all set up inside this branch, and both extras are read
		// only when the intent carries extras.
		if (getIntent() != null && getIntent().getExtras() != null) {

			// get current screen
			returnTitle = getIntent().getExtras().getString("titleName");
			String returnIdNews = getIntent().getExtras().getString("idNews");
			// check case daily or advert
			if (returnTitle.equals(this.getString(R.string.menu_daily))) { // for
																			// daily
				setContentView(R.layout.daily_news);
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.adv_news_edit_title);

				gallery = (OneStepGallery) findViewById(R.id.galleryDailyNews);
				getWidgetsForDaily();
				// initialize writes into the widgets that getWidgetsForDaily has just bound, so it
				// has to follow it.
				initialize(returnIdNews, true);
				flgDaily = true;

				// Clear field errors when the form is touched
				ScrollView screenView = (ScrollView) findViewById(R.id.scroll_view);
				// Returning false lets the scroll view keep handling the touch; the listener only
				// clears the error popups that the text watchers use as character counters.
				screenView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mInTitle.setError(null, null);
						mInLocation.setError(null, null);
						mInComment.setError(null, null);
						return false;
					}
				});
			} else { // for advert
				flgDaily = false;
				setContentView(R.layout.adv_news_edit);
				getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.adv_news_edit_title);
				gallery = (OneStepGallery) findViewById(R.id.adv_gallery);
				TextView titleCategory = (TextView) findViewById(R.id.id_adv_title);
				titleCategory.setText(returnTitle);
				titleCategory.setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));

				// Render widget for adv
				getWidgetsForAdvert();

				// Start Date and Expiration Date pickers
				setStartDate();
				setExpirationDate();

				// get widget voucher
				getWidgetVoucher();

				initialize(returnIdNews, false);

				// Clear field errors and focus when the form is touched
				ScrollView screenView = (ScrollView) findViewById(R.id.scroll_view);
				screenView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						mAdvTitle.setError(null, null);
						mAddress.setError(null, null);
						mLink.setError(null, null);
						mContent.setError(null, null);
						mVoucherContent.setError(null, null);

						mAdvTitle.clearFocus();
						mAddress.clearFocus();
						mLink.clearFocus();
						mContent.clearFocus();
						mVoucherContent.clearFocus();
						mPrice.clearFocus();
						mDiscount.clearFocus();
						mPhone.clearFocus();
						mVoucherPoint.clearFocus();
						mVoucherQuantity.clearFocus();
						mVoucherContent.clearFocus();

						return false;
					}
				});
			}
			viewFlow = (ImageView) findViewById(R.id.index_pic);
		}

		// Both layouts contain this map button; the picked point comes back in the
		// MAP_LOCATION_REQUEST branch of onActivityResult.
		btnMapSelect = (ImageButton) findViewById(R.id.btn_map_select);
		btnMapSelect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				forwardMapSelectLocation();
			}
		});
		
		// Show ad unless voucher mode
		if(!Common.FLG_VOUCHER){
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(new AdRequest());
		}

		// The adapter reads arrPathSelect, isFromTakePhoto and mVideoModeFlg directly from the
		// activity, so each change to them is followed by notifyDataSetChanged.
		mImageAdapter = new ImageAdapter(this);
		gallery.setAdapter(this.mImageAdapter);
		gallery.setOnItemClickListener(new OnItemClickListener() { // Define
																	// Action
																	// Show
																	// Dialog
																	// for User
																	// Select
																	// Item

			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// With a camera the user chooses between library and camera in a popup; without
				// one the library opens directly.
				boolean isCameraExisted = Common
						.checkCameraHardware(getApplicationContext());
				if (isCameraExisted) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(), 0);

					Popup mPopup = new Popup(EditNewsScreen.this, Common.POPUP_TAP_TO_ADD_PHOTO_K);
					mPopup.setmPopupListener(new OnPopupItemSelectedListener() {
						String keyPopup;

						@Override
						public void PopupItemSelectedEvent(String aItem) {
							keyPopup = aItem;
							mFlgDoubclick = false;
							// The shared bitmap list is emptied before either screen opens so
							// captured photos from an earlier pick are not mixed in.
							Common.sPhotos.clear();
							if (getString(R.string.photo).equals(keyPopup)) {
								Intent intent = new Intent(
										getApplicationContext(),
										PhotoLibrary.class);
								intent.putExtra("flgShowCheckbox", true);
								startActivityForResult(intent, Common.LIBRARY_MODE_K);
							} else {
								Intent intent = new Intent();
								intent.setClass(getApplicationContext(),
										CameraScreen.class);
								startActivityForResult(intent, Common.PHOTO_MODE_K);
							}
						}
					});
					mPopup.getmAlertDialog().setOnCancelListener(
							new OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									mFlgDoubclick = false;
								}
							});

					// Only the first tap shows the popup; a second tap before a choice or cancel
					// finds mFlgDoubclick set and does nothing.
					if (!mFlgDoubclick) {
						mPopup.showPopup();
						mFlgDoubclick = true;
					}
				} else {
					Intent intent = new Intent(getApplicationContext(),
							PhotoLibrary.class);
					intent.putExtra("flgShowCheckbox", true);
					startActivityForResult(intent, Common.LIBRARY_MODE_K); // Start gallery picker
				}

			}
		});

		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the position for later redraws and updates the indicator for the current
				// count.
				mLastPosition = position;
				viewFlow(gallery.getCount(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	protected void onDestroy() {
		super.onDestroy();
		// Common.sPhotos is static and outlives this activity, so each captured bitmap is recycled
		// and the list cleared here.
		int photoSize = Common.sPhotos.size();
		for (int index = 0; index < photoSize; index++) {
			if (Common.sPhotos.get(index) != null
					&& !Common.sPhotos.get(index).isRecycled()) {
				Common.sPhotos.get(index).recycle();
			}
		}
		Common.sPhotos.clear();
		if (mExpirationDate != null) {
			this.mExpirationDate.setOnClickListener(null);
			mExpirationDate = null;
		}
		if (mStartDate != null) {
			this.mStartDate.setOnClickListener(null);
			mStartDate = null;
		}
		// The adapter is detached from the gallery and its finalize is called directly, which
		// evicts the thumbnail cache.
		if (gallery != null) {
			gallery.setAdapter(null);
			gallery = null;
		}
		if (mImageAdapter != null) {
			try {
				mImageAdapter.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			mImageAdapter = null;
		}
		returnTitle = null;
		mArrLantitudes = null;
		mArrLongitudes = null;
		arrPathSelect = null;
		myCalendar = null;
		mAdvTitle = null;
		mPrice = null;
		mCurrencyUnit = null;
		mDiscount = null;
		mAddress = null;
		mPhone = null;
		mLink = null;
		mContent = null;
		mInTitle = null;
		mInLocation = null;
		mInComment = null;
		viewFlow = null;
		mProgressDialog = null;
		dialogDate = null;
		mProgressDB = null;
		mNewsDtoTrans = null;
		System.gc();
	}

	protected void onPause() {
		super.onPause();
		// Paired with onResume: the receiver is unregistered only when one was registered.
		if (m_brSDcardEvent != null) {
			unregisterReceiver(m_brSDcardEvent);
			m_brSDcardEvent = null;
		}
	}

	protected void onResume() {
		super.onResume();
		// A receiver is registered only when Common.checkSDcard returns false; when it returns
		// true nothing is registered.
		if (m_brSDcardEvent == null) {
			if (Common.checkSDcard(this, this) == true) {
			} else {
				m_brSDcardEvent = Common.broadcastSDcard(this, this);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Each media source follows one pattern: a switch-mode result opens the other capture
		// screen and returns, a save result updates the media fields, and any other result
		// discards the media.
		if (requestCode == Common.PHOTO_MODE_K) {
			// The early return skips the progress-dialog dismissal and later branches; the camera
			// and video screens can hand control back and forth until one saves or exits.
			if (resultCode == Common.SWITCH_TO_VIDEO_MODE_K) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), VideoScreen.class);
				startActivityForResult(intent, Common.VIDEO_MODE_K);
				return;
			} else if (resultCode == Common.SAVE_PHOTOS_FROM_CAPTURED_MEDIA_K) {
				// Get photos info (include place name)
				mTypeScreenResult = false;
				isFromTakePhoto = true;
				mVideoModeFlg = false;

				// Call delete files
				this.deletUnusedFiles();
				arrPathSelect = null;

				mArrLantitudes = data.getDoubleArrayExtra("lantitudes");
				mArrLongitudes = data.getDoubleArrayExtra("longitudes");
				this.viewFlow(gallery.getCount(), mLastPosition);
				mImageAdapter.notifyDataSetChanged();

				// A place name is looked up only when the location or address field is blank and
				// coordinates came back. With latitudes {10.77, 10.78} the task uses 10.77 and its
				// paired longitude.
				if (((mInLocation != null && mInLocation.getText().toString()
						.trim().equals("")) || (mAddress != null && mAddress
						.getText().toString().trim().equals("")))
						&& mArrLantitudes != null
						&& mArrLongitudes != null
						&& mArrLantitudes.length > 0
						&& mArrLongitudes.length > 0) {

					mLantitudes = mArrLantitudes[0];
					mLongitudes = mArrLongitudes[0];
					new BackgoundAsynctask().execute();
				}

			} else {
				// First, call delete files
				this.deletUnusedFiles();
				arrPathSelect = null;

				Common.sPhotos.clear();
				this.viewFlow(gallery.getCount(), mLastPosition);
				mImageAdapter.notifyDataSetChanged();
			}
		}

		// This test is separate from the photo branch above, and the library branch below hangs
		// off it as an else-if.
		if (requestCode == Common.VIDEO_MODE_K) {
			if (resultCode == Common.SWITCH_TO_PHOTO_MODE_K) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), CameraScreen.class);
				startActivityForResult(intent, Common.PHOTO_MODE_K);
				return;
			} else if (resultCode == Common.SAVE_VIDEO_FROM_CAPTURED_MEDIA_K) {
				// Get photos info (include place name)
				mTypeScreenResult = false;
				mVideoModeFlg = true;
				isFromTakePhoto = false;

				// Call delete files
				this.deletUnusedFiles();
				// Video results carry file paths, so the strip shows video frames and the
				// indicator is hidden.
				arrPathSelect = data.getExtras().getStringArray("arrayPath");

				mArrLantitudes = data.getExtras().getDoubleArray("lantitude");
				mArrLongitudes = data.getExtras().getDoubleArray("longitudes");

				viewFlow.setVisibility(View.INVISIBLE);
				mImageAdapter.notifyDataSetChanged();

				if (((mInLocation != null && mInLocation.getText().toString()
						.trim().equals("")) || (mAddress != null && mAddress
						.getText().toString().trim().equals("")))
						&& mArrLantitudes != null
						&& mArrLongitudes != null
						&& mArrLantitudes.length > 0
						&& mArrLongitudes.length > 0) {

					mLantitudes = mArrLantitudes[0];
					mLongitudes = mArrLongitudes[0];
					new BackgoundAsynctask().execute();
				}

			} else {
				// Call delete files
				this.deletUnusedFiles();
				arrPathSelect = null;

				Common.sPhotos.clear();
				this.viewFlow(gallery.getCount(), mLastPosition);
				mImageAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == Common.LIBRARY_MODE_K) {
			// Only result 61 keeps the library selection; every other result discards media as in
			// the other sources.
			if (resultCode == 61) {
				mTypeScreenResult = true;
				mVideoModeFlg = false;
				// Call delete files
				this.deletUnusedFiles();
				arrPathSelect = data.getExtras().getStringArray("arrayPath");
				viewFlow.setVisibility(View.VISIBLE);
				this.viewFlow(gallery.getCount(), mLastPosition);
				mImageAdapter.notifyDataSetChanged();

				// Scans the selected files in order; the first with both EXIF GPS tags is
				// converted by Common.convertToDegree, narrowed to float, and sent to geocoding,
				// and the loop stops there. Without any tagged file nothing is looked up.
				if ((mInLocation != null
						&& mInLocation.getText().toString().trim().equals("") || (mAddress != null && mAddress
						.getText().toString().trim().equals("")))) {
					// Auto get text place name
					int size = arrPathSelect.length;
					if (size > 0) {
						for (int i = 0; i < size; i++) {
							ExifInterface exif = null;
							try {
								exif = new ExifInterface(arrPathSelect[i]);
							} catch (IOException e) {
								e.printStackTrace();
							}
							if (exif != null) {
								String longitude = exif
										.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
								String latitude = exif
										.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
								if (longitude != null && latitude != null) {
									mLantitudes = Common
											.convertToDegree(latitude)
											.floatValue();
									mLongitudes = Common
											.convertToDegree(longitude)
											.floatValue();

									new BackgoundAsynctask().execute();
									break;
								}
							}
						}
					}
				}
			} else {
				// Call delete files
				this.deletUnusedFiles();
				arrPathSelect = null;
				Common.sPhotos.clear();
				this.viewFlow(gallery.getCount(), mLastPosition);
				mImageAdapter.notifyDataSetChanged();
			}

		}

		// The map result is read on RESULT_CANCELED too. The address text is set after the point,
		// so an empty address lets the field's watcher reset the point to 0.
		if (requestCode == Common.MAP_LOCATION_REQUEST
				&& (resultCode == Common.MAP_LOCATION_RESULT || resultCode == RESULT_CANCELED)) {
			String address = data.getExtras().getString("addressSelect");

			// Longitude and Latitude of address
			dbLatitude = data.getExtras().getDouble("pointLatitudeParam");
			dbLongitude = data.getExtras().getDouble("pointLongitudeParam");

			if (flgDaily) {
				mInLocation.setText(address);
			} else {
				mAddress.setText(address);
			}
		}

		// Any geocoding dialog still open is closed once a result has been handled.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		// For request 45, RESULT_OK saves the advert as final with voucher flag 2 and result 2
		// shows a failure toast; request 46 only handles RESULT_OK the same way.
		if (requestCode == 45) {
			switch (resultCode) {
			case RESULT_OK:
				insertAdvertNews(false, 2);
				break;
			case 2:
				Toast.makeText(getBaseContext(),
						getApplicationContext().getString(R.string.FAIL),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

		if (requestCode == 46) {
			switch (resultCode) {
			case RESULT_OK:
				insertAdvertNews(false, 2);
				break;
			}
		}
	}
	
	/**
	 * Writes into a private preferences file named after this class; commit writes before
	 * returning.
	 */
	public void setStringIso (String key, String value){
		   SharedPreferences settings = getSharedPreferences(EditNewsScreen.class.getSimpleName(),0);   
		   Editor editor = settings.edit();
		   editor.putString(key,value);
		   editor.commit();
		 }
	
	
		/**
		 * Returns "USD" when no code has been stored yet.
		 */
		public String getStringIso (String key){
		   SharedPreferences settings = getSharedPreferences(EditNewsScreen.class.getSimpleName(),0);  
		   return settings.getString(key, "USD");
		 }
	
	
	
	 /**
	  * The country spinner stays invisible and is opened only through the currency button; the ISO
	  * text of the chosen row becomes the button label and is stored.
	  */
	 private void initSprinnerCountry() {
		      isRun = false;
		      arrCountryName = getResources().getStringArray(R.array.country_name);
		      arrCountryIso = getResources().getStringArray(R.array.country_iso);

		      countrySpinner = (Spinner) findViewById(R.id.spinner);
		      
		      countrySpinner.setAdapter(new CountryAdapter(this,
		        R.layout.sprinner_country_row_item, arrCountryName,arrCountryIso));
		      
		      // These fields are nulled right after the adapter is built, so they are not
		      // available for later use.
		      arrCountryIso=null;
		      arrCountryName=null;
		      countrySpinner.setVisibility(View.INVISIBLE);
		      countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		       @Override
		       public void onItemSelected(AdapterView<?> parentView,
		         android.view.View view, int postion, long id) {

		        TextView tvIso = (TextView) view.findViewById(R.id.country_iso);
		        
		        // Android calls this once when the spinner is first laid out, while isRun is still
		        // false, so the stored code is restored instead of the first row's. After a button
		        // click every selection is shown and stored.
		        if(isRun)
		        {
		         mCurrencyUnit.setText(tvIso.getText());
		         setStringIso(KEY_ISO,tvIso.getText().toString());
		        }else {
		         mCurrencyUnit.setText(getStringIso(KEY_ISO));
		        }
		       }
		       @Override
		       public void onNothingSelected(AdapterView<?> parent) {
		       }
		      });

		      mCurrencyUnit.setOnClickListener(new View.OnClickListener() {
		       @Override
		       public void onClick(View v) {
		        isRun = true;
		        countrySpinner.performClick();
		       }
		      });
		 }



	private void getWidgetsForAdvert() {
		mAdvTitle = (EditText) findViewById(R.id.adv_title_news);


		mPrice = (EditText) findViewById(R.id.adv_price);
		// Price, discount and both dates share processListener, which handles discount
		// normalisation and hides the keyboard for date fields.
		mPrice.setOnFocusChangeListener(processListener);
		mCurrencyUnit = (Button) findViewById(R.id.adv_price_unit);
		// initSprinnerCountry attaches a listener to mCurrencyUnit, so the button must be bound
		// first.
		initSprinnerCountry();
		mDiscount = (EditText) findViewById(R.id.adv_discount);
		mDiscount.setOnFocusChangeListener(processListener);

		mStartDate = (EditText) findViewById(R.id.adv_start_date);
		mStartDate.setOnFocusChangeListener(processListener);
		mExpirationDate = (EditText) findViewById(R.id.adv_exp_date);
		mExpirationDate.setOnFocusChangeListener(processListener);

		mAddress = (EditText) findViewById(R.id.adv_address);
		mDisplay = getWindowManager().getDefaultDisplay();
		// The address field is sized to the screen width less 110 and 10 pixels.
		mAddress.setWidth(mDisplay.getWidth() - 110 - 10);
		mPhone = (EditText) findViewById(R.id.adv_phone);
		mLink = (EditText) findViewById(R.id.adv_link);
		mContent = (EditText) findViewById(R.id.adv_content);

		// The watchers show remaining characters as error text, and the focus listener clears
		// those texts when a field loses focus.
		mAdvTitle.addTextChangedListener(mAdvTitleEditorWatcher);
		mAddress.addTextChangedListener(mAdvAddressEditorWatcher);
		mLink.addTextChangedListener(mAdvLinkEditorWatcher);
		mContent.addTextChangedListener(mAdvContentEditorWatcher);

		this.mAdvTitle.setOnFocusChangeListener(mAdvTextEditorListener);
		this.mAddress.setOnFocusChangeListener(mAdvTextEditorListener);
		this.mLink.setOnFocusChangeListener(mAdvTextEditorListener);
		this.mContent.setOnFocusChangeListener(mAdvTextEditorListener);

		// Show draft dialog
		final ImageButton mDraft = (ImageButton) findViewById(R.id.btnDraf);
		// A draft skips validation; the button is disabled so a second tap cannot start another
		// save, and -1 keeps the voucher flag taken from the checkbox.
		mDraft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkMaximumNews()) {
					mDraft.setEnabled(false);
					insertAdvertNews(true, -1);
				}
			}
		});

		final ImageButton mDone = (ImageButton) findViewById(R.id.btnDone);
		mDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a voucher the advert is saved with flag -1. With a voucher and a free
				// price it is saved with flag 2; otherwise it is validated and, when valid, the
				// payment flow starts with paypalPrice.
				if (!checkMaximumNews()) {

					if (voucherCheckbox.isChecked()) {
						if (checkFreeSaveVoucher()) {
							mDone.setEnabled(false);
							insertAdvertNews(false, 2);
						} else {
							if (!"".equals(checkInputForAdvert())) {
								((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
										.hideSoftInputFromWindow(getCurrentFocus()
												.getWindowToken(), 0);

							} else {
								VoucherPopupProgress voucherPopupProgress = new VoucherPopupProgress(
										EditNewsScreen.this, 115, paypalPrice);
								voucherPopupProgress.execute();
							}
						}
					} else {
						mDone.setEnabled(false);
						insertAdvertNews(false, -1);
					}
				}
			}
		});

	}

	/**
	 * Builds a fresh NewsDto from the form and the current media, creating one MediaDto per path
	 * or captured bitmap.
	 */
	private NewsDto setWidgetForAdvertNews() {
		NewsDto news = new NewsDto();
		File sdcard = Environment.getExternalStorageDirectory();
		ArrayList<MediaDto> mediaDtoList = new ArrayList<MediaDto>();
		// A path list takes priority over captured bitmaps; with neither, the item is built with
		// an empty media list.
		if (arrPathSelect != null && arrPathSelect.length > 0) {
			// get path of select photo in gallery
			int length = arrPathSelect.length;
			for (int i = 0; i < length; i++) {
				MediaDto mediaObj = new MediaDto();

				try {
					// Coordinate order: the map point when both values are non-zero, then EXIF GPS
					// for library or stored files, or the returned arrays for captured media. A
					// zero latitude or longitude counts as unset.
					if (mTypeScreenResult) {
						ExifInterface exif = new ExifInterface(arrPathSelect[i]);
						String longitude = exif
								.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
						String latitude = exif
								.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

						if (dbLatitude != 0 && dbLongitude != 0) {
							mediaObj.setmLatitude((float) dbLatitude);
							mediaObj.setmLongitude((float) dbLongitude);
						} else if (longitude != null && latitude != null) {

							mediaObj.setmLatitude(Common
									.convertToDegree(latitude));
							mediaObj.setmLongitude(Common
									.convertToDegree(longitude));
						}
					} else {
						if (dbLatitude != 0 && dbLongitude != 0) {
							// Set latitude and longitude from google map
							mediaObj.setmLatitude((float) dbLatitude);
							mediaObj.setmLongitude((float) dbLongitude);
						} else if (arrPathSelect != null
								&& arrPathSelect.length > 0) {
							mediaObj.setmLatitude((float) mArrLantitudes[i]);
							mediaObj.setmLongitude((float) mArrLongitudes[i]);
						}
					}

					// New videos are moved by rename into the app's data folder under a name from
					// Common.renameMediaFile with index i; stored-item videos keep their path.
					// Below SDK 8 a media scan broadcast follows.
					if (mVideoModeFlg) {
						if (draftMediaFlg == false) {
							File originalFile = new File(arrPathSelect[i]); // original
																	// file
							File renamedFile = new File(sdcard.getPath()
									+ "/Android/data/com.ivc.womma" + "/"
									+ Common.renameMediaFile(getApplicationContext(), i) + ".isp");
							originalFile.renameTo(renamedFile);
							mediaObj.setmMediaPath(renamedFile.getPath());
							if (Build.VERSION.SDK_INT < 8)
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://"
												+ mediaObj.getmMediaPath())));
						} else {
							mediaObj.setmMediaPath(arrPathSelect[i]);
						}
					} else {
						// New photos are copied into the app's data folder by Common.savePhotos;
						// stored-item photos keep their existing path.
						String uri;
						if (draftMediaFlg == false) {
							uri = sdcard.getPath() + "/Android/data/com.ivc.womma"
									+ "/"
									+ Common.renameMediaFile(getApplicationContext(), i)
									+ ".isp";
							Common.savePhotos(uri, arrPathSelect[i]);
						} else {
							uri = arrPathSelect[i];
						}
						mediaObj.setmMediaPath(uri);
					}
				} catch (FileNotFoundException e1) {
					// An IO failure is only printed, so the MediaDto is still added, possibly
					// without a path or coordinates.
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (mVideoModeFlg) {
					mediaObj.setmType(Common.MEDIA_TYPE_VIDEO_K);
				} else {
					mediaObj.setmType(Common.MEDIA_TYPE_IMAGE_K);
				}
				mediaDtoList.add(mediaObj);
			}
		} else if (isFromTakePhoto) {
			int length = Common.sPhotos.size();
			for (int i = 0; i < length; i++) {
				MediaDto mediaObj = new MediaDto();
				try {
					if (dbLatitude != 0 && dbLongitude != 0) {
						// Set latitude and longitude from google map
						mediaObj.setmLatitude((float) dbLatitude);
						mediaObj.setmLongitude((float) dbLongitude);
					} else {
						mediaObj.setmLatitude((float) mArrLantitudes[i]);
						mediaObj.setmLongitude((float) mArrLongitudes[i]);
					}

					String uri = sdcard.getPath() + "/Android/data/com.ivc.womma" + "/"
							+ Common.renameMediaFile(getApplicationContext(), i) + ".isp";
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(uri));
					try {
						Common.sPhotos.get(i).compress(
								Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
					} finally {
						bos.close();
					}

					mediaObj.setmMediaPath(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (mVideoModeFlg) {
					mediaObj.setmType(Common.MEDIA_TYPE_VIDEO_K);
				} else {
					mediaObj.setmType(Common.MEDIA_TYPE_IMAGE_K);
				}
				mediaDtoList.add(mediaObj);
			}
		}

		news.setmArrayListMedia(mediaDtoList);
		news.setmMediaNumber(mediaDtoList.size());

		if (mAdvTitle.getText() != null
				&& mAdvTitle.getText().toString().trim().length() != 0) {
			news.setmTitle(mAdvTitle.getText().toString().trim());
		} else {
			news.setmTitle(""); // Default
		}

		// An empty price is stored as 0; otherwise the raw text is parsed with Double.valueOf.
		if (mPrice.getText() != null
				&& mPrice.getText().toString().trim().length() != 0) {
			news.setmPrice(Double.valueOf(mPrice.getText().toString()));
		} else {
			news.setmPrice(new Double(0)); // Default
		}

		news.setmCurrency(mCurrencyUnit.getText().toString());

		// The discount field keeps a "%" suffix, which is stripped before parsing: "20%" gives 20,
		// while "%" alone gives "" and leaves the discount unset.
		String discount = mDiscount.getText().toString().replace("%", "");
		if (!(discount == null || discount.equalsIgnoreCase(""))) {
			news.setmDiscount(Integer.valueOf(discount));
		}

		if (mStartDate.getText() != null
				&& mStartDate.getText().toString().trim().length() != 0) {
			news.setmStartedDate(mStartDate.getText().toString());
		}

		if (mExpirationDate.getText() != null
				&& mExpirationDate.getText().toString().trim().length() != 0) {
			news.setmExpirationDate(mExpirationDate.getText().toString());
		}

		if (mAddress.getText() != null
				&& mAddress.getText().toString().trim().length() != 0) {
			news.setmAddress(mAddress.getText().toString().trim());
		} else {
			news.setmAddress(""); // Default
		}

		if (mPhone.getText() != null
				&& mPhone.getText().toString().trim().length() != 0) {
			news.setmPhone(mPhone.getText().toString());
		}

		if (mLink.getText() != null
				&& mLink.getText().toString().trim().length() != 0) {
			news.setmLink(mLink.getText().toString().trim());
		} else {
			news.setmLink(""); // Default
		}

		if (mContent.getText() != null
				&& mContent.getText().toString().trim().length() != 0) {
			news.setmContent(mContent.getText().toString().trim());
		} else {
			news.setmContent(""); // Default
		}

		news.setmMacAddress(Common.getMacAddress(EditNewsScreen.this));
		// Created and received dates are both stamped with the current time in yyyy-MM-dd
		// HH:mm:ss.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		news.setmCreatedDate(df.format(new Date()));
		news.setmReceiveDate(df.format(new Date()));
		news.setmCategory(Common.getCategoryId(returnTitle,
				getApplicationContext()));
		news.setmUserName(Common.getUsername(getApplicationContext()));
		// Voucher fields are filled last; insertAdvertNews may still override the voucher flag
		// afterwards.
		setWidgetVoucherValue(news);
		return news;
	}

	private void getWidgetsForDaily() {

		// The title bar text is set to the daily label, not to returnTitle.
		TextView titleCategory = (TextView) findViewById(R.id.id_adv_title);
		titleCategory.setText(getString(R.string.menu_daily));
		titleCategory.setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));

		mInTitle = (EditText) findViewById(R.id.inTitle);

		mInLocation = (EditText) findViewById(R.id.inLocation);
		mDisplay = getWindowManager().getDefaultDisplay();
		// The location field is sized to the screen width less 10 pixels.
		mInLocation.setWidth(mDisplay.getWidth() - 10);

		mInComment = (EditText) findViewById(R.id.inComment);

		// Add TextEditor watcher
		mInTitle.addTextChangedListener(mDailyTitleEditorWatcher);
		mInLocation.addTextChangedListener(mDailyLocationEditorWatcher);
		mInComment.addTextChangedListener(mDailyCommentEditorWatcher);

		this.mInTitle.setOnFocusChangeListener(mDailyTextEditorListener);
		this.mInLocation.setOnFocusChangeListener(mDailyTextEditorListener);
		this.mInComment.setOnFocusChangeListener(mDailyTextEditorListener);

		// Show draft dialog
		final ImageButton mDraft = (ImageButton) findViewById(R.id.btnDraf);
		// The daily draft button saves without validation after checking the news limit, and
		// disables itself against a second tap.
		mDraft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkMaximumNews()) {
					mDraft.setEnabled(false);
					insertDailyNews(true);
				}
			}
		});

		// DAILY ACTION
		final ImageButton mDone = (ImageButton) findViewById(R.id.btnDone);
		mDone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Done also disables itself; checkInputForDaily re-enables it when validation
				// fails.
				if (!checkMaximumNews()) {
					mDone.setEnabled(false);
					insertDailyNews(false);
				}
			}
		});

	}

	/**
	 * initialize
	 */
	private void initialize(String aIdNews, boolean aFlagDaily) {

		// Only a non-blank id loads a stored item; a new daily item keeps the widgets as bound.
		if (aFlagDaily) {

			if (!Common.isNullOrBlank(aIdNews)) {
				mIdNews = aIdNews;
				mFlgFromDraft = true;
				// mTypeScreenResult is set so saving re-reads GPS from the stored files' EXIF, and
				// draftMediaFlg marks those paths to be reused rather than copied.
				mTypeScreenResult = true;
				NewsDto news = mDatabaseService.getNews(aIdNews);
				mInTitle.setText(news.getmTitle());

				if (news.getmArrayListMedia() != null
						&& news.getmArrayListMedia().size() > 0) {
					arrPathSelect = new String[news.getmArrayListMedia().size()];
					draftMediaFlg = true;
				}
				int i = 0;
				// mVideoModeFlg ends up reflecting the type of the last media item in the list.
				for (MediaDto item : news.getmArrayListMedia()) {
					arrPathSelect[i] = item.getmMediaPath();
					if (item.getmType() == Common.MEDIA_TYPE_VIDEO_K) {
						mVideoModeFlg = true;
					} else {
						mVideoModeFlg = false;
					}
					i++;
				}
				mInLocation.setText(news.getmAddress());
				mInComment.setText(news.getmContent());
			}
		} else {

			if (!Common.isNullOrBlank(aIdNews)) {
				mIdNews = aIdNews;
				mFlgFromDraft = true;
				mTypeScreenResult = true;
				NewsDto news = mDatabaseService.getNews(aIdNews);

				if (news.getmArrayListMedia() != null
						&& news.getmArrayListMedia().size() > 0) {
					arrPathSelect = new String[news.getmArrayListMedia().size()];
					draftMediaFlg = true;
				}
				int i = 0;
				for (MediaDto item : news.getmArrayListMedia()) {
					arrPathSelect[i] = item.getmMediaPath();
					if (item.getmType() == Common.MEDIA_TYPE_VIDEO_K) {
						mVideoModeFlg = true;
					} else {
						mVideoModeFlg = false;
					}
					i++;
				}
				mAdvTitle.setText(news.getmTitle());

				// A stored price of 0 is shown as an empty field.
				if (news.getmPrice() != 0) {
					mPrice.setText(String.valueOf(news.getmPrice()));
				} else {
					mPrice.setText("");
				}
				// A discount of zero or less disables both dates and sends focus from discount to
				// the address field; the text still reads e.g. "0%".
				if (news.getmDiscount() <= 0) {
					mExpirationDate.setEnabled(false);
					mStartDate.setEnabled(false);
					mDiscount.setNextFocusDownId(R.id.adv_address);
				}
				mDiscount.setText(String.valueOf(news.getmDiscount()) + "%");

				String startDate = news.getmStartedDate();
				// Stored dates are cut to Common.DATE_SHORT_LENGTH_K characters, so they must be
				// at least that long.
				mStartDate.setText(startDate.substring(0, Common.DATE_SHORT_LENGTH_K));
				String expDate = news.getmExpirationDate();
				mExpirationDate.setText(expDate.substring(0, Common.DATE_SHORT_LENGTH_K));
				mAddress.setText(news.getmAddress());
				mPhone.setText(news.getmPhone());
				mLink.setText(news.getmLink());
				mContent.setText(news.getmContent());

				// Checking the box fires setDisableEditVoucher through its listener; the voucher
				// dates are then enabled only when the stored point is non-zero.
				if (news.getmIsVoucher() == 1) {
					voucherCheckbox.setChecked(true);
					if (news.getmVoucherPoint() == 0) {
						mVoucherFrom.setEnabled(false);
						mVoucherTo.setEnabled(false);
					} else {
						mVoucherFrom.setEnabled(true);
						mVoucherTo.setEnabled(true);
					}

				}
				if (news.getmVoucherPoint() == 0) {
					mVoucherPoint.setText("");
				} else {
					mVoucherPoint.setText(String.valueOf(news.getmVoucherPoint()));
				}

				if (news.getmQuantity() == 0) {
					mVoucherQuantity.setText("");
				} else {
					mVoucherQuantity.setText(String.valueOf(news.getmQuantity()));
				}
				String startDateVoucher = news.getmStartedDateVoucher();

				if (!Common.isNullOrBlank(startDateVoucher)) {
					mVoucherFrom.setText(startDateVoucher.substring(0, Common.DATE_SHORT_LENGTH_K));
				}
				
				String EndDateVoucher = news.getmExpirationDateVoucher();
				if (!Common.isNullOrBlank(EndDateVoucher)) {
					mVoucherTo.setText(EndDateVoucher.substring(0, Common.DATE_SHORT_LENGTH_K));
				}

				mVoucherContent.setText(news.getmContentVoucher());
			} else {
				// A new advert starts with an empty price, a "%" placeholder for the discount and
				// both date fields disabled.
				mPrice.setText("");

				// Put in percent for Discount TextEdit
				mDiscount.setText("%");

				mExpirationDate.setEnabled(false);
				mStartDate.setEnabled(false);
				mDiscount.setNextFocusDownId(R.id.adv_address);

				// myCalendar was already moved forward 15 days by setEndDateVoucher during
				// getWidgetVoucher, and Common.add is given another 15 days of month on top of
				// that.
				mExpirationDate.setText(DateFormat.format("yyyy-MM-dd",
						Common.add(myCalendar.getTime(),
								Calendar.DAY_OF_MONTH, 15)));
			}
		}
	}

	/**
	 * setStartDate
	 */
	private void setStartDate() {
		// TYPE_NULL and a hidden cursor stop typing, so the date changes only through the picker;
		// updateLabel fills it from myCalendar.
		mStartDate.setInputType(InputType.TYPE_NULL);
		mStartDate.setCursorVisible(false);
		updateLabel(mStartDate);
		mStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared calendar is re-parsed from the field text so the picker opens on the
				// date already shown.
				myCalendar = Common.setCalendarFormat(mStartDate.getText()
						.toString());
				// The flag keeps a second tap from stacking a new dialog; dismissing the dialog
				// clears it.
				if (!flagClickStartDate) {
					flagClickStartDate = true;
					dialogDate = new DatePickerDialog(EditNewsScreen.this,
							dialogStartDate, myCalendar.get(Calendar.YEAR),
							myCalendar.get(Calendar.MONTH),
							myCalendar.get(Calendar.DAY_OF_MONTH));
					dialogDate.show();
					dialogDate.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							flagClickStartDate = false;
						}
					});
				}

			}
		});

	}

	/**
	 * setExpirationDate
	 */
	private void setExpirationDate() {
		mExpirationDate.setInputType(InputType.TYPE_NULL);
		mExpirationDate.setCursorVisible(false);
		updateLabel(mExpirationDate);
		mExpirationDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myCalendar = Common.setCalendarFormat(mExpirationDate.getText()
						.toString());
				if (!flagClickExpDate) {
					flagClickExpDate = true;
					dialogDate = new DatePickerDialog(EditNewsScreen.this,
							dialogExpirationDate, myCalendar.get(Calendar.YEAR),
							myCalendar.get(Calendar.MONTH),
							myCalendar.get(Calendar.DAY_OF_MONTH));
					dialogDate.show();
					dialogDate.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							flagClickExpDate = false;
						}
					});
				}

			}
		});
	}

	/**
	 * Guards for the advert date pickers, set when a dialog opens and cleared when it is
	 * dismissed.
	 */
	private boolean flagClickStartDate = false;
	private boolean flagClickExpDate = false;

	/**
	 * Writes the picked date into the shared calendar and then into the start field. The result of
	 * checkDate is not used, but its setError calls still mark invalid fields.
	 */
	DatePickerDialog.OnDateSetListener dialogStartDate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel(mStartDate);
			flagClickStartDate = false;
			if (checkDate() != "") {
			}
		}
	};

	/**
	 * Same flow as the start listener, writing the picked date into the expiration field.
	 */
	DatePickerDialog.OnDateSetListener dialogExpirationDate = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel(mExpirationDate);
			flagClickExpDate = true;
			if (checkDate() != "") {
			}
		}
	};

	/**
	 * yyyy-MM-dd is zero-padded, so comparing two labels as strings orders them by date.
	 */
	private void updateLabel(EditText aText) {
		aText.setText(DateFormat.format("yyyy-MM-dd", myCalendar.getTime()));
	}

	/**
	 * Runs every check, marking each failing field, and returns the last non-empty message; an
	 * empty string means the form is valid.
	 */
	private String checkInputForAdvert() {
		String returnStr = "";

		// For vouchers the emptiness check runs first and any date error replaces its message;
		// checkDateVoucher is called twice and the second result is kept.
		if (voucherCheckbox.isChecked()) {
			returnStr = checkEmptyForVoucher();
			if (checkDateVoucher() != "") {
				returnStr = checkDateVoucher();
			}
		}
		String title = mAdvTitle.getText().toString();
		if (Common.isNullOrBlank(title)) {
			mAdvTitle.setError(getString(R.string.MSG_ERR_REQUIRE));
			returnStr = getString(R.string.MSG_NOT_EMPTY);
		}

		// Captured media are counted in Common.sPhotos, library and stored media in arrPathSelect;
		// with none, the strip is focused on its first item.
		if (isFromTakePhoto) {
			if (Common.sPhotos.size() == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.NO_IMAGE_SELECT),
						Toast.LENGTH_SHORT).show();
				gallery.setFocusableInTouchMode(true);
				gallery.setSelection(0);
				gallery.requestFocus();
				returnStr = getString(R.string.MSG_NOT_EMPTY);
			}
		} else {
			if (arrPathSelect == null || arrPathSelect.length == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.NO_IMAGE_SELECT),
						Toast.LENGTH_SHORT).show();
				gallery.setFocusableInTouchMode(true);
				gallery.setSelection(0);
				gallery.requestFocus();
				returnStr = getString(R.string.MSG_NOT_EMPTY);
			}
		}
		if (checkDate() != "") {
			returnStr = checkDate();
		}

		// "150%" becomes 150 and fails the 0 to 100 range; an empty or "%" field counts as 0 and
		// passes.
		String discount = mDiscount.getText().toString().replace("%", "");
		Integer discountValue = 0;
		if (!(discount == null || discount.equalsIgnoreCase(""))) {
			discountValue = Integer.valueOf(discount);
		}

		if (discountValue > 100 || discountValue < 0) {
			mDiscount.setError(getString(R.string.MSG_ERR_DISCOUNT));
			returnStr = getString(R.string.MSG_NOT_EMPTY);
		}

		// The phone number is required for adverts.
		if (mPhone.getText() == null
				|| mPhone.getText().toString().trim().length() == 0) {
			mPhone.setError(getString(R.string.MSG_ERR_PHONE));
			returnStr = getString(R.string.MSG_NOT_EMPTY);
		}

		// The Done handlers disable the button before saving, so it is re-enabled here when
		// validation fails.
		if (!returnStr.equals("")) {
			findViewById(R.id.btnDone).setEnabled(true);
		}
		return returnStr;
	}

	/**
	 * Dates are checked only for a non-zero discount. Start may not be before today and expiration
	 * must be strictly after start; equal dates fail because compareTo returns 0.
	 */
	private String checkDate() {
		String returnStr = "";
		String startDate = "";
		// check date
		Integer discountValue = 0;
		String discount = mDiscount.getText().toString().replace("%", "");
		if (!(discount == null || discount.equalsIgnoreCase(""))) {
			discountValue = Integer.valueOf(discount);
		}
		String today = String.valueOf(DateFormat.format("yyyy-MM-dd",
				new Date()));

		if (discountValue != 0) {
			if (mStartDate.getText() != null
					&& mStartDate.getText().toString().trim().length() != 0) {
				startDate = mStartDate.getText().toString();
				// An empty start leaves startDate as "", which sorts before any date, so the
				// expiration then passes the ordering check.
				if (!Common.isValidDate(startDate)) {
					mStartDate.setError(getString(R.string.MSG_ERR_INVALID));
					returnStr = getString(R.string.MSG_NOT_EMPTY);
				} else if (startDate.compareTo(today) < 0) {
					mStartDate.setError(getString(R.string.MSG_ERR_START_DATE));
					returnStr = getString(R.string.MSG_NOT_EMPTY);
				} else {
					mStartDate.setError(null);
				}
			}

			if (mExpirationDate.getText() != null
					&& mExpirationDate.getText().toString().trim().length() != 0) {
				String expirationDate = mExpirationDate.getText().toString();
				if (!Common.isValidDate(expirationDate)) {
					mExpirationDate.setError(getString(R.string.MSG_ERR_INVALID));
					returnStr = getString(R.string.MSG_NOT_EMPTY);
				} else if (startDate.compareTo(expirationDate) >= 0) {
					mExpirationDate.setError(getString(R.string.MSG_ERR_EXP_DATE));
					returnStr = getString(R.string.MSG_NOT_EMPTY);
				} else {
					mExpirationDate.setError(null);
				}

			}
		}
		return returnStr;
	}

	/**
	 * Drafts skip validation. voucher -1 keeps the flag set from the checkbox; any other value
	 * overrides it, and this file passes 1 or 2.
	 */
	private void insertAdvertNews(boolean isDraft, int voucher) {
		// On failed validation only the keyboard is hidden; the field errors are already set.
		if (isDraft == false && !"".equals(checkInputForAdvert())) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							0);
		} else {
			NewsDto news = setWidgetForAdvertNews();
			if (isDraft == true) {
				news.setmIsDraft(true);
			} else {
				news.setmIsDraft(false);
			}
			if (voucher != -1) {
				news.setmIsVoucher(voucher);
			}
			if (mFlgFromDraft) {
				news.setmIdNews(mIdNews);
				// The worker thread reads mNewsDtoTrans, so the copied object has to be in place
				// before addNewsAndBroadCastBg starts it.
				mNewsDtoTrans = Common.copyProperties(mNewsDtoTrans, news);

				this.addNewsAndBroadCastBg();
			} else {
				mNewsDtoTrans = Common.copyProperties(mNewsDtoTrans, news);
				// Add news to database
				this.addNewsAndBroadCastBg();
			}
		}
	}

	private void insertDailyNews(boolean isDraft) {
		// The "||" means drafts never run checkInputForDaily.
		if (isDraft == true || "".equals(checkInputForDaily())) {
			NewsDto news = setWidgetForDailyNews();
			if (isDraft == true) {
				news.setmIsDraft(true);
			} else {
				news.setmIsDraft(false);
			}
			// The id is set only when editing; the worker thread uses mFlgFromDraft to choose
			// update over insert.
			if (mFlgFromDraft) {
				news.setmIdNews(mIdNews);
				mNewsDtoTrans = Common.copyProperties(mNewsDtoTrans, news);
			} else {
				mNewsDtoTrans = Common.copyProperties(mNewsDtoTrans, news);
			}
			this.addNewsAndBroadCastBg();
		}
	}

	/**
	 * Title and media are required; a missing title returns MSG_NOT_EMPTY, missing media returns
	 * MSG_ERR_REQUIRE, and an empty string means valid.
	 */
	private String checkInputForDaily() {
		String returnStr = "";
		String title = mInTitle.getText().toString();

		if (Common.isNullOrBlank(title)) {
			mInTitle.setFocusable(true);
			mInTitle.setError(getString(R.string.MSG_ERR_REQUIRE));
			returnStr = getString(R.string.MSG_NOT_EMPTY);
		}

		if (isFromTakePhoto) {
			if (Common.sPhotos.size() == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.NO_IMAGE_SELECT),
						Toast.LENGTH_SHORT).show();
				gallery.setFocusableInTouchMode(true);
				gallery.setSelection(0);
				gallery.requestFocus();
				returnStr = getString(R.string.MSG_ERR_REQUIRE);
			}
		} else {
			if (arrPathSelect == null || arrPathSelect.length == 0) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.NO_IMAGE_SELECT),
						Toast.LENGTH_SHORT).show();
				gallery.setFocusableInTouchMode(true);
				gallery.setSelection(0);
				gallery.requestFocus();
				returnStr = getString(R.string.MSG_ERR_REQUIRE);
			}
		}

		if (!returnStr.equals("")) {
			findViewById(R.id.btnDone).setEnabled(true);
		}
		return returnStr;
	}

	/**
	 * Media are handled as for adverts, but the category is Common.GET_DAILY and there are no
	 * price, phone or voucher fields.
	 */
	private NewsDto setWidgetForDailyNews() {
		NewsDto news = new NewsDto();
		File sdcard = Environment.getExternalStorageDirectory();
		ArrayList<MediaDto> mediaDtoList = new ArrayList<MediaDto>();
		if (arrPathSelect != null && arrPathSelect.length > 0) {
			int length = arrPathSelect.length;
			for (int i = 0; i < length; i++) {
				MediaDto mediaObj = new MediaDto();

				try {
					// check case select from Gallery Image otherwise take photo
					if (mTypeScreenResult) {
						ExifInterface exif = new ExifInterface(arrPathSelect[i]);
						String longitude = exif
								.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
						String latitude = exif
								.getAttribute(ExifInterface.TAG_GPS_LATITUDE);

						if (dbLatitude != 0 && dbLongitude != 0) {
							mediaObj.setmLatitude((float) dbLatitude);
							mediaObj.setmLongitude((float) dbLongitude);
						} else if (longitude != null && latitude != null) {

							mediaObj.setmLatitude(Common
									.convertToDegree(latitude));
							mediaObj.setmLongitude(Common
									.convertToDegree(longitude));
						}
					} else {
						if (dbLatitude != 0 && dbLongitude != 0) {
							// Set latitude and longitude from google map
							mediaObj.setmLatitude((float) dbLatitude);
							mediaObj.setmLongitude((float) dbLongitude);
						} else if (arrPathSelect != null
								&& arrPathSelect.length > 0) {
							mediaObj.setmLatitude((float) mArrLantitudes[i]);
							mediaObj.setmLongitude((float) mArrLongitudes[i]);
						}
					}

					if (mVideoModeFlg) {
						if (draftMediaFlg == false) {
							File originalFile = new File(arrPathSelect[i]); // original
																	// file
							File renamedFile = new File(sdcard.getPath()
									+ "/Android/data/com.ivc.womma" + "/"
									+ Common.renameMediaFile(getApplicationContext(), i) + ".isp");
							originalFile.renameTo(renamedFile);
							mediaObj.setmMediaPath(renamedFile.getPath());
							if (Build.VERSION.SDK_INT < 8)
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://"
												+ mediaObj.getmMediaPath())));
						} else {
							mediaObj.setmMediaPath(arrPathSelect[i]);
						}
					} else {
						String uri;
						if (draftMediaFlg == false) {
							uri = sdcard.getPath() + "/Android/data/com.ivc.womma"
									+ "/"
									+ Common.renameMediaFile(
											getApplicationContext(), i)
									+ ".isp";
							Common.savePhotos(uri, arrPathSelect[i]);
						} else {
							uri = arrPathSelect[i];
						}
						mediaObj.setmMediaPath(uri);
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (mVideoModeFlg) {
					mediaObj.setmType(Common.MEDIA_TYPE_VIDEO_K);
				} else {
					mediaObj.setmType(Common.MEDIA_TYPE_IMAGE_K);
				}
				mediaDtoList.add(mediaObj);
			}
		} else if (isFromTakePhoto) {
			int length = Common.sPhotos.size();
			for (int i = 0; i < length; i++) {
				MediaDto mediaObj = new MediaDto();
				try {
					if (dbLatitude != 0 && dbLongitude != 0) {
						mediaObj.setmLatitude((float) dbLatitude);
						mediaObj.setmLongitude((float) dbLongitude);
					} else {
						mediaObj.setmLatitude((float) mArrLantitudes[i]);
						mediaObj.setmLongitude((float) mArrLongitudes[i]);
					}
					String uri = sdcard.getPath() + "/Android/data/com.ivc.womma"
							+ "/"
							+ Common.renameMediaFile(getApplicationContext(), i)
							+ ".isp";
					BufferedOutputStream bos = new BufferedOutputStream(
							new FileOutputStream(uri));
					try {
						Common.sPhotos.get(i).compress(
								Bitmap.CompressFormat.JPEG, 100, bos);
						bos.flush();
					} finally {
						bos.close();
					}

					mediaObj.setmMediaPath(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (mVideoModeFlg) {
					mediaObj.setmType(Common.MEDIA_TYPE_VIDEO_K);
				} else {
					mediaObj.setmType(Common.MEDIA_TYPE_IMAGE_K);
				}
				mediaDtoList.add(mediaObj);
			}
		}
		news.setmArrayListMedia(mediaDtoList);
		news.setmMediaNumber(mediaDtoList.size());

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		news.setmCreatedDate(df.format(new Date()));
		news.setmReceiveDate(df.format(new Date()));
		news.setmCategory(Common.GET_DAILY);
		// Text fields are trimmed and stored even when empty.
		news.setmTitle(mInTitle.getText().toString().trim());
		news.setmAddress(mInLocation.getText().toString().trim());
		news.setmContent(mInComment.getText().toString().trim());
		news.setmUserName(Common.getUsername(getApplicationContext()));
		news.setmMacAddress(Common
				.getMacAddress(EditNewsScreen.this.getApplicationContext()));

		return news;
	}

	/**
	 * Holds no media list of its own and reads the activity's fields on every call, so it follows
	 * the current selection after notifyDataSetChanged.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private Integer[] mImageIds = { R.drawable.ic_default_photo, };
		int mGalleryItemBackground;
		private BitmapCache mCache;
		private Display mDisplay;
		private ViewGroup.LayoutParams mLayoutParams = null;
		private int mImageWidth;
		private int mImageHeight;

		public ImageAdapter(Context context) {
			mContext = context;
			TypedArray styledAttributes = obtainStyledAttributes(R.styleable.GalleryTheme);
			mGalleryItemBackground = styledAttributes.getResourceId(0, 0);
			styledAttributes.recycle();
			// Decoded thumbnails are cached by path, three entries, so scrolling back does not
			// decode the file again.
			mCache = new BitmapCache(3);
			mDisplay = getWindowManager().getDefaultDisplay();
			// Items are 62% of the screen width with height two thirds of that: a 480-pixel screen
			// gives 297 by 198 after integer division.
			mImageWidth = mDisplay.getWidth() * 62 / 100;
			mImageHeight = mImageWidth * 2 / 3;
			mLayoutParams = new Gallery.LayoutParams(mImageWidth, mImageHeight);
		}

		/**
		 * Paths are counted when present; otherwise captured bitmaps when isFromTakePhoto is set,
		 * or the single placeholder, so an empty form still shows one tappable item.
		 */
		public int getCount() {
			return isFromTakePhoto ? (arrPathSelect == null ? Common.sPhotos
					.size() : arrPathSelect.length)
					: (arrPathSelect == null ? mImageIds.length
							: arrPathSelect.length);
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A new ImageView is built on each call; the shared play overlay is shown only for video
		 * paths.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
			ImageView ivMenuPlay = (ImageView) findViewById(R.id.menuPlay);
			ivMenuPlay.setVisibility(View.INVISIBLE);

			if (mVideoModeFlg && arrPathSelect != null) {
				ivMenuPlay.setVisibility(View.VISIBLE);
			}

			if (arrPathSelect == null) {
				if (isFromTakePhoto) {
					if (Common.sPhotos.size() > position) {
						i.setImageBitmap(Common.sPhotos.get(position));
					} else {
						i.setImageResource(mImageIds[0]);
					}
				} else {
					i.setImageResource(mImageIds[0]);
				}
			} else {
				// The cache is checked first; on a miss a video frame or a scaled image is decoded
				// and cached if not null, and a null result shows the boundary icon.
				Bitmap bmp = mCache.get(arrPathSelect[position]);
				if (mVideoModeFlg) {
					if (bmp == null) {
						bmp = Common.getFrameVideo(arrPathSelect[position],
								mContext);
						if (bmp != null)
							mCache.put(arrPathSelect[position], bmp);
					}
				} else {
					if (bmp == null) {
						bmp = Common.getImage(arrPathSelect[position], true);
						if (bmp != null)
							mCache.put(arrPathSelect[position], bmp);
					}
				}
				if (bmp != null) {
					i.setImageBitmap(bmp);
				} else {
					i.setImageResource(R.drawable.ic_lst_icon_boundary);
				}
			}

			i.setLayoutParams(mLayoutParams);
			i.setScaleType(ImageView.ScaleType.FIT_CENTER);
			i.setBackgroundResource(mGalleryItemBackground);
			return i;
		}

		/**
		 * Called directly from onDestroy to empty the cache and drop references before the adapter
		 * is released.
		 */
		@Override
		public void finalize() throws Throwable {
			if (mCache != null) {
				if (mCache.size() > 0) {
					mCache.evictAll();
				}
				mCache = null;
			}
			mContext = null;
			mImageIds = null;
			super.finalize();
		}
	}

	/**
	 * Handles totals of 1, 2 and 3; a total of 1 hides the indicator and other totals leave it
	 * unchanged. Total 3 at index 2 shows ic_index_3_3.
	 */
	private void viewFlow(int totalImage, int indext) {
		if (totalImage == 1) {
			viewFlow.setVisibility(View.INVISIBLE);
		}
		if (totalImage == 2) {
			viewFlow.setVisibility(View.VISIBLE);
			if (indext == 0) {
				viewFlow.setImageResource(R.drawable.ic_index_1_2);
			} else if (indext == 1) {
				viewFlow.setImageResource(R.drawable.ic_index_2_2);
			}
		} else if (totalImage == 3) {
			viewFlow.setVisibility(View.VISIBLE);
			if (indext == 0) {
				viewFlow.setImageResource(R.drawable.ic_index_1_3);
			} else if (indext == 1) {
				viewFlow.setImageResource(R.drawable.ic_index_2_3);
			} else {
				viewFlow.setImageResource(R.drawable.ic_index_3_3);
			}
		}
	}

	/**
	 * getTakenPlace(get place name taken photo)
	 * 
	 * @param latitude
	 *            double
	 * @param longtitude
	 *            double
	 * @return takenPlace
	 */
	public String getTakenPlace(double latitude, double longtitude)
			throws IllegalArgumentException {
		// Returns "" without a connected network or when either coordinate is 0, null for
		// coordinates out of range, and "" when the lookup throws.
		String takenPlace = "";

		ConnectivityManager conManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		if ((latitude != 0) && (longtitude != 0) && (networkInfo != null)
				&& (networkInfo.isConnected())) {

			Geocoder geoCoder = new Geocoder(getApplicationContext(), Locale
					.getDefault());
			StringBuffer buf = new StringBuffer();
			try {
				Double pos_x = latitude;
				Double pos_y = longtitude;

				if ((pos_x < -90) || (pos_x > 90) || (pos_y < -180)
						|| (pos_y > 180)) {
					return null; // coordinates out of range
				}

				// Asks for at most one address and joins all its lines with trailing spaces: lines
				// "A" and "B" give "A B ".
				List<Address> listAddress = geoCoder.getFromLocation(pos_x,
						pos_y, 1);
				if (listAddress.size() > 0) {
					for (int i = 0; i <= listAddress.get(0)
							.getMaxAddressLineIndex(); i++)
						buf.append(listAddress.get(0).getAddressLine(i))
								.append(" ");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return takenPlace;
			}
			takenPlace = buf.toString();
		}
		return takenPlace;
	}

	/**
	 * BackgoundAsynctask (Asynctask)
	 * 
	 */
	public class BackgoundAsynctask extends AsyncTask<Void, Void, String> {

		/**
		 * The lookup runs off the UI thread with the coordinates held in the fields when the task
		 * starts running.
		 */
		@Override
		protected String doInBackground(Void... params) {
			return getTakenPlace(mLantitudes, mLongitudes);
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog is closed and the place name written on the UI thread.
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			setAddressFromGps(mInLocation, result);
			if (!isCancelled())
				cancel(true);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows an indeterminate progress dialog with the Loading text for the duration of the
			// lookup.
			mProgressDialog = ProgressDialog.show(EditNewsScreen.this, "",
					getApplicationContext().getString(R.string.Loading), true);
		}
	}

	/**
	 * Only one of the two fields is bound in each form, so the null checks pick the field for the
	 * form on screen.
	 */
	private void setAddressFromGps(TextView tv, String address) {
		if (mInLocation != null && mInLocation.getText().toString() != "") {
			mInLocation.setText(address);
		}
		if (mAddress != null && mAddress.getText().toString() != "") {
			mAddress.setText(address);
		}
	}

	/**
	 * Private method deletUnusedFiles: deletes the previously loaded draft
	 * media files and resets the draft media flag.
	 */
	private void deletUnusedFiles() {
		// Files are deleted only when they came from a stored item; the flag is then cleared so a
		// second call deletes nothing.
		if (arrPathSelect != null) {
			if (draftMediaFlg) {
				int arrSize = arrPathSelect.length;
				for (int i = 0; i < arrSize; i++) {
					Common.delFile(arrPathSelect[i]);
				}
				draftMediaFlg = false;
			}
		}
	}

	/**
	 * Private method addNewsAndBroadCastBg: shows a progress dialog and saves
	 * the news on a background thread.
	 */
	private void addNewsAndBroadCastBg() {

		((InputMethodManager) EditNewsScreen.this
				.getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				EditNewsScreen.this.getCurrentFocus().getWindowToken(), 0);

		// The dialog cannot be cancelled, so only the dismiss at the end of the worker thread
		// closes it.
		mProgressDB = new ProgressDialog(this);
		mProgressDB.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDB.setMessage(getApplicationContext().getString(R.string.Loading));
		mProgressDB.setCancelable(false);
		mProgressDB.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});

		mProgressDB.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});

		// This replaces the empty dismiss listener set above; dismissListener is the one that
		// runs.
		mProgressDB.setOnDismissListener(dismissListener);
		mProgressDB.show();

		// The database work runs on a plain thread; its final dismiss of mProgressDB leads to
		// dismissListener, which ends the screen.
		new Thread(runnable).start();
	}

	/**
	 * OnDismissListener
	 * 
	 */
	private OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			// A blank id shows a failure toast, but the result is still set and the activity
			// finishes in both cases.
			if (Common.isNullOrBlank(mIdNewsReturn)) {
				Toast.makeText(
						getApplicationContext(),
						getString(R.string.CAN_NOT_CREATE_NEWS),
						Toast.LENGTH_LONG).show();
			}

			Intent i = new Intent();
			i.putExtra("isDraft", mNewsDtoTrans.ismIsDraft());
			if (!mNewsDtoTrans.ismIsDraft()) {
				// Paths are returned only for a final item, not for a draft.
				i.putExtra("arrPath", arrPathSelect);
			}
			setResult(Common.RES_ADV_HOME, i);
			finish();
		}
	};

	/**
	 * Inserts or updates the news in the database and broadcasts it when it
	 * is not a draft.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			// Insert returns the new id; update keeps the id already in the DTO.
			if (mFlgFromDraft == false) {
				// Insert News
				mIdNewsReturn = mDatabaseService.insertNews(mNewsDtoTrans);
			} else {
				mDatabaseService.updateNews(mNewsDtoTrans);
				mIdNewsReturn = mNewsDtoTrans.getmIdNews();
			}
			// Final items are broadcast with their id, and when the AddFavorite setting is 1 the
			// item's favourite index is set to 1 first.
			if (!mNewsDtoTrans.ismIsDraft()) {
				Intent intent = new Intent(Common.NOTIFICATION_HAS_CREATED_MESSAGES);
				intent.putExtra("Id_News", mIdNewsReturn);
				if(mDatabaseService.getSettings("AddFavorite") == 1) {
					mDatabaseService.updateNewsFavoriteIndex(mIdNewsReturn, 1);
				}
				sendBroadcast(intent);
			}
			mProgressDB.dismiss();
		}
	};

	/**
	 * Private method checkMaximumNews
	 * 
	 * @return true when the news box is full
	 */
	private boolean checkMaximumNews() {

		// The limit applies only to new items. With a maximum of 50 and 50 stored items the box is
		// full, a dialog is shown and true stops the save.
		if (!mFlgFromDraft) {
			int maximumNews = mDatabaseService
					.getSettings("MaximumNewsNumber");
			int totalNews = mDatabaseService
					.getCountNewsInDatabase();

			if (totalNews >= maximumNews) {
				TextView myMsg = new TextView(this);
				myMsg.setText(getString(R.string.NEWS_BOX_IS_FULL));
				myMsg.setTextSize(15);
				myMsg.setTextColor(Color.WHITE);
				myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
				Builder adb = new AlertDialog.Builder(this)
						.setTitle(getString(R.string.ADD_NEWS))
						.setView(myMsg)
						.setPositiveButton(getString(R.string.OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).setCancelable(false);
				adb.create().show();
				return true;
			}
		}

		return false;
	}

	/**
	 * forwardMapSelectLocation
	 * 
	 */
	private void forwardMapSelectLocation() {
		// Passes the current map point, which is 0,0 until one has been picked.
		Intent intent = new Intent();
		intent.setClass(this, MapSelectLocation.class);
		intent.putExtra("locationLat", dbLatitude);
		intent.putExtra("locationLong", dbLongitude);

		this.startActivityForResult(intent, Common.MAP_LOCATION_REQUEST);
	}

	private final TextWatcher mDailyTitleEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The error text works as a counter of remaining characters: the limit minus the
			// current length, which is negative once the text is too long.
			mInTitle.setError(String.valueOf(Common.TITLE_LENGHT_K - s.length()), null);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher mDailyLocationEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Emptying the location drops the map point, so saving falls back to each item's own
			// coordinates.
			mInLocation.setError(String.valueOf(Common.ADDRESS_LENGHT_K - s.length()), null);
			if (s.length() == 0) {
				dbLatitude = 0;
				dbLongitude = 0;
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher mDailyCommentEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mInComment.setError(String.valueOf(Common.CONTENT_LENGHT_K - s.length()), null);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher mAdvTitleEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mAdvTitle.setError(String.valueOf(Common.TITLE_LENGHT_K - s.length()), null);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher mAdvAddressEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Emptying the advert address drops the map point in the same way.
			mAddress.setError(String.valueOf(Common.ADDRESS_LENGHT_K - s.length()), null);
			if (s.length() == 0) {
				dbLatitude = 0;
				dbLongitude = 0;
			}
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher mAdvLinkEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mLink.setError(String.valueOf(Common.LINK_LENGHT_K - s.length()), null);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher mAdvContentEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			mContent.setError(String.valueOf(Common.CONTENT_LENGHT_K - s.length()), null);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	private OnFocusChangeListener mDailyTextEditorListener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// Leaving any daily field clears all three counters, not just the one that lost focus.
			if (!hasFocus) {
				mInTitle.setError(null, null);
				mInLocation.setError(null, null);
				mInComment.setError(null, null);
			}
		}
	};

	private OnFocusChangeListener mAdvTextEditorListener = new OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			// Leaving any of the four advert text fields clears all four counters.
			if (!hasFocus) {
				mAdvTitle.setError(null, null);
				mAddress.setError(null, null);
				mLink.setError(null, null);
				mContent.setError(null, null);
			}
		}
	};

	private OnFocusChangeListener processListener = new OnFocusChangeListener() {

		// On leaving the discount an empty value restores the "%" placeholder and disables the
		// dates. A value outside 0 to 100 is flagged; above 0 enables the dates, 0 disables them,
		// and the text is rewritten, so "007" becomes "7%".
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.adv_discount:
					if (mDiscount.getText() == null
							|| mDiscount.getText().toString()
									.replace("%", "").length() == 0) {
						mExpirationDate.setEnabled(false);
						mStartDate.setEnabled(false);
						mStartDate.setError(null);
						mExpirationDate.setError(null);
						mDiscount.setNextFocusDownId(R.id.adv_address);
						mDiscount.setText("%");
						break;
					}

					String valueDiscount = mDiscount.getText().toString()
							.replace("%", "");

					if (Integer.parseInt(valueDiscount) > 100
							|| Integer.parseInt(valueDiscount) < 0) {
						mDiscount.setError(getString(R.string.MSG_ERR_DISCOUNT));
					} else {
						if (Integer.parseInt(valueDiscount) > 0) {
							mExpirationDate.setEnabled(true);
							mStartDate.setEnabled(true);
							mDiscount.setNextFocusDownId(R.id.adv_start_date);
						} else {
							mExpirationDate.setEnabled(false);
							mStartDate.setEnabled(false);
							mStartDate.setError(null);
							mExpirationDate.setError(null);
							mDiscount.setNextFocusDownId(R.id.adv_address);
						}
						mDiscount.setText(String.valueOf(Integer
								.parseInt(valueDiscount))
								+ "%");
					}
					break;
				}
			} else {
				// Date fields get the keyboard hidden, and on entry the discount loses its "%" so
				// only the number is edited.
				if (v.getId() == R.id.adv_start_date
						|| v.getId() == R.id.adv_exp_date) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mStartDate.getApplicationWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							mExpirationDate.getApplicationWindowToken(), 0);
				}
				if (v.getId() == R.id.adv_discount) {
					mDiscount.setText(mDiscount.getText().toString().replace("%", ""));
				}
			}
		}
	};

	/**
	 * Voucher View
	 */
	private CheckBox voucherCheckbox;

	/**
	 * Tapping anywhere on the voucher row toggles the checkbox, and its listener enables or
	 * disables the voucher fields.
	 */
	private void setOnclickVoucher() {
		RelativeLayout voucherRow = (RelativeLayout) findViewById(R.id.voucherInfo);
		voucherCheckbox = (CheckBox) findViewById(R.id.voucherCheckbox);

		voucherRow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (voucherCheckbox.isChecked()) {
					voucherCheckbox.setChecked(false);
				} else {
					voucherCheckbox.setChecked(true);
				}
			}
		});

		voucherCheckbox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setDisableEditVoucher(isChecked);
					}
				});

		// The voucher dates are left disabled at setup; initialize may enable them for a stored
		// voucher with a point.
		setDisableEditVoucher(voucherCheckbox.isChecked());
		mVoucherFrom.setEnabled(false);
		mVoucherTo.setEnabled(false);
	}

	/**
	 * The date helpers and setOnclickVoucher use the voucher fields, so all of them are bound
	 * before those calls.
	 */
	private void getWidgetVoucher() {
		lnLayoutVoucher = (LinearLayout) findViewById(R.id.layout_voucher);
		// Show Layout voucher
		lnLayoutVoucher.setVisibility(View.VISIBLE);
		mVoucherPoint = (EditText) findViewById(R.id.adv_edit_voucher_point);
		mVoucherQuantity = (EditText) findViewById(R.id.adv_quntity);
		mVoucherFrom = (EditText) findViewById(R.id.adv_date_from);
		mVoucherTo = (EditText) findViewById(R.id.adv_date_to);

		mVoucherContent = (EditText) findViewById(R.id.adv_content_voucher);

		setStartDateVoucher();
		setEndDateVoucher();
		setOnclickVoucher();

		mVoucherContent.addTextChangedListener(mconTentEditorWatcher);
		this.mVoucherPoint
				.setOnFocusChangeListener(forcusListener);
		this.mVoucherFrom
				.setOnFocusChangeListener(forcusListener);
		this.mVoucherTo.setOnFocusChangeListener(forcusListener);
	}

	/**
	 * A point is required and must not be 0; the content is checked only when the point is
	 * non-zero.
	 */
	private String checkEmptyForVoucher() {
		String returnStr = "";
		String voucherPoint = mVoucherPoint.getText().toString();
		if (!Common.isNullOrBlank(voucherPoint)) {
			if (Integer.parseInt(voucherPoint) == 0) {
				mVoucherPoint.setError(getString(R.string.MSG_ERR_REQUIRE_VOUCHER_POINT_GREATER));
				returnStr = getString(R.string.MSG_NOT_EMPTY);
			} else {

				String voucherContent = mVoucherContent.getText().toString();
				if (Common.isNullOrBlank(voucherContent)) {
					mVoucherContent.setError(getString(R.string.MSG_ERR_REQUIRE_VOUCHER_CONTENT));
					returnStr = getString(R.string.MSG_NOT_EMPTY);
				}
			}
		} else {
			mVoucherPoint.setError(getString(R.string.MSG_ERR_REQUIRE_VOUCHER_POINT));
			returnStr = getString(R.string.MSG_NOT_EMPTY);
		}
		return returnStr;
	}

	/**
	 * Point, quantity and content follow the checkbox; the dates are enabled only when it is
	 * checked and the point is above 0, so an empty point keeps them disabled.
	 */
	private void setDisableEditVoucher(boolean isChecked) {
		mVoucherPoint.setEnabled(isChecked);
		mVoucherQuantity.setEnabled(isChecked);
		mVoucherContent.setEnabled(isChecked);

		String voucherPoint = mVoucherPoint.getText().toString();
		if (isChecked) {

			if ((voucherPoint.equalsIgnoreCase("") || Integer
					.parseInt(voucherPoint) <= 0)) {
				mVoucherFrom.setEnabled(false);
				mVoucherTo.setEnabled(false);
			} else {
				mVoucherFrom.setEnabled(true);
				mVoucherTo.setEnabled(true);
			}

		} else {
			mVoucherFrom.setEnabled(false);
			mVoucherTo.setEnabled(false);
		}
	}

	/**
	 * The voucher flag is 1 or 0 from the checkbox; point and quantity are parsed only when not
	 * blank, and each date is copied only when not empty.
	 */
	private void setWidgetVoucherValue(NewsDto news) {

		if (voucherCheckbox.isChecked()) {
			news.setmIsVoucher(1);
		} else {
			news.setmIsVoucher(0);
		}

		if (!mVoucherPoint.getText().toString().trim().equalsIgnoreCase("")) {
			news.setmVoucherPoint(Integer.valueOf(mVoucherPoint.getText()
					.toString().trim()));
		}

		if (!mVoucherQuantity.getText().toString().trim()
				.equalsIgnoreCase("")) {
			news.setmQuantity(Integer.valueOf(mVoucherQuantity.getText()
					.toString().trim()));
		}

		if (mVoucherFrom.getText() != null && mVoucherTo.getText() != null) {
			if (mVoucherFrom.getText().toString().trim().length() != 0) {
				news.setmStartedDateVoucher(mVoucherFrom.getText().toString());
			}
			if (mVoucherTo.getText().toString().trim().length() != 0) {
				news.setmExpirationDateVoucher(mVoucherTo.getText().toString());
			}
		}

		news.setmContentVoucher(mVoucherContent.getText().toString().trim());
		// When editing, the user point is set from the voucher point.
		if (mFlgFromDraft) {
			news.setmUserPoint(news.getmVoucherPoint());
		}
	}

	private void setStartDateVoucher() {

		mVoucherFrom.setInputType(InputType.TYPE_NULL);
		mVoucherFrom.setCursorVisible(false);
		// The "from" label takes today's date from myCalendar before setEndDateVoucher moves it.
		updateLabel(mVoucherFrom);

		mVoucherFrom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myCalendar = Common.setCalendarFormat(mVoucherFrom.getText()
						.toString());
				if (!flgClickFromDate) {
					flgClickFromDate = true;
					dialogDate = new DatePickerDialog(EditNewsScreen.this,
							dialogStartDateVoucher, myCalendar
									.get(Calendar.YEAR), myCalendar
									.get(Calendar.MONTH), myCalendar
									.get(Calendar.DAY_OF_MONTH));
					dialogDate.show();
					dialogDate.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							flgClickFromDate = false;
						}
					});
				}
			}
		});
	}

	private void setEndDateVoucher() {
		mVoucherTo.setInputType(InputType.TYPE_NULL);
		mVoucherTo.setCursorVisible(false);
		// Moves the shared calendar 15 days forward to label the "to" date; the calendar stays
		// moved for later readers such as initialize.
		myCalendar.add(Calendar.DAY_OF_MONTH, 15);
		updateLabel(mVoucherTo);

		mVoucherTo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				myCalendar = Common.setCalendarFormat(mVoucherTo.getText()
						.toString());
				if (!flgClickToDate) {
					flgClickToDate = true;
					dialogDate = new DatePickerDialog(EditNewsScreen.this,
							dialogEndDateVoucher, myCalendar.get(Calendar.YEAR),
							myCalendar.get(Calendar.MONTH),
							myCalendar.get(Calendar.DAY_OF_MONTH));
					dialogDate.show();
					dialogDate.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							flgClickToDate = false;
						}
					});
				}

			}
		});

	}

	private OnFocusChangeListener forcusListener = new OnFocusChangeListener() {

		// Leaving the point field enables the dates for a value above 0 and disables them
		// otherwise; an empty field leaves them as they are.
		public void onFocusChange(View v, boolean hasFocus) {
			if (!hasFocus) {
				switch (v.getId()) {
				case R.id.adv_edit_voucher_point:
					if (mVoucherPoint.getText() == null
							|| mVoucherPoint.getText().toString().length() == 0) {
						break;
					}
					String voucherPoint = mVoucherPoint.getText().toString();
					if (!(voucherPoint.equalsIgnoreCase("") || Integer
							.parseInt(voucherPoint) <= 0)) {
						mVoucherFrom.setEnabled(true);
						mVoucherTo.setEnabled(true);
					} else {
						mVoucherFrom.setEnabled(false);
						mVoucherTo.setEnabled(false);
					}
					break;
				}
			} else {
				if (v.getId() == R.id.adv_date_from
						|| v.getId() == R.id.adv_date_to) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							mVoucherFrom.getApplicationWindowToken(), 0);
					imm.hideSoftInputFromWindow(
							mVoucherTo.getApplicationWindowToken(), 0);
				}
			}
		}
	};

	private final TextWatcher mconTentEditorWatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The voucher content counter counts down from 512 characters.
			mVoucherContent.setError(String.valueOf(512 - s.length()), null);
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Writes the picked date into the shared calendar and then the "from" field; the check result
	 * is not used, but the field errors are still set.
	 */
	DatePickerDialog.OnDateSetListener dialogStartDateVoucher = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel(mVoucherFrom);
			flgClickFromDate = false;
			if (checkDateVoucher() != "") {
			}
		}
	};

	/**
	 * Same flow for the "to" field.
	 */
	DatePickerDialog.OnDateSetListener dialogEndDateVoucher = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			myCalendar.set(Calendar.YEAR, year);
			myCalendar.set(Calendar.MONTH, monthOfYear);
			myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateLabel(mVoucherTo);
			flgClickToDate = true;
			if (checkDateVoucher() != "") {
			}
		}
	};

	/**
	 * "From" may not be before today and "to" may not be before "from"; equal dates pass here,
	 * unlike checkDate. An empty "from" lets any "to" pass.
	 */
	private String checkDateVoucher() {
		String returnStr = "";
		String startDate = "";
		String today = String.valueOf(DateFormat.format("yyyy-MM-dd",
				new Date()));
		if (mVoucherFrom.getText() != null
				&& mVoucherFrom.getText().toString().trim().length() != 0) {
			startDate = mVoucherFrom.getText().toString();
			if (!Common.isValidDate(startDate)) {
				mVoucherFrom.setError(getString(R.string.MSG_ERR_INVALID));
				returnStr = getString(R.string.MSG_NOT_EMPTY);
			} else if (startDate.compareTo(today) < 0) {
				mVoucherFrom.setError(getString(R.string.MSG_ERR_START_DATE));
				returnStr = getString(R.string.MSG_NOT_EMPTY);
			} else {
				mVoucherFrom.setError(null);
			}
		}

		if (mVoucherTo.getText() != null
				&& mVoucherTo.getText().toString().trim().length() != 0) {
			String endDate = mVoucherTo.getText().toString();
			if (!Common.isValidDate(endDate)) {
				mVoucherTo.setError(getString(R.string.MSG_ERR_INVALID));
				returnStr = getString(R.string.MSG_NOT_EMPTY);
			} else if (startDate.compareTo(endDate) > 0) {
				mVoucherTo.setError(getString(R.string.MSG_ERR_EXP_DATE));
				returnStr = getString(R.string.MSG_NOT_EMPTY);
			} else {
				mVoucherTo.setError(null);
			}

		}
		return returnStr;
	}

	/**
	 * check Free for save voucher
	 * otherwise false
	 */
	private String paypalPrice;
	/**
	 * Reads the price row "1" from the database and keeps element 1 in paypalPrice for the payment
	 * flow; "0" or "0.0", or no row, means the voucher is free.
	 */
	private boolean checkFreeSaveVoucher() {

		boolean result = true;

		if (mDatabaseService.getPrice("1") == null) {
			paypalPrice = "0";
		} else {
			paypalPrice = mDatabaseService.getPrice("1")[1];
		}

		if (paypalPrice.equals("0.0") || paypalPrice.equals("0")) {
			return result;
		} else {
			return false;
		}
	}

	/**
	 * Payment flow for paid vouchers; when the payment is cancelled the advert is saved as final
	 * with voucher flag 1.
	 */
	private class VoucherPopupProgress extends PaymentProgress {
		public VoucherPopupProgress(Activity activity, int requestCode,
				String merchantPrice) {
			super(activity, requestCode, merchantPrice);
		}

		@Override
		public void cancelPayment() {
			insertAdvertNews(false, 1);
		}
	}
}
