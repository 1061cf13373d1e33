/*
 * Takes pushed news as a Bundle or JSON, skips or only acknowledges news that has no id, is
 * already stored or comes from a blacklisted user status, and otherwise downloads its media into
 * the file cache before storing it. Parsing yields a NewsDto. downloadMediaFromServer then builds
 * its MediaDto list, file list and URL list and starts one AsyncTask per file, or a single
 * thumbnail task for YouTube news. Each file task counts its outcome in per-id maps, and the task
 * whose count reaches the expected total calls insertNews when no file failed. insertNews stores
 * the news, acknowledges it to the server with the device location and posts a notification. The
 * four maps are shared by the handler and its tasks and are cleared together through removeObject.
 */
package vn.soldarix.womma.gui.list;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.FileCache;
import vn.soldarix.womma.common.GaTracker;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.JsonParser;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.BranchDto;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.MerchantDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

public class NewsHandler {
	private Context mContext = null;
	private JsonParser jsonParser = null;
	private FileCache fileCache = null;
	private DatabaseService databaseService = null;

	/**
	 * Rebuilt on each downloadMediaFromServer call and read by downloadFromICMS right after, so
	 * one call's lists replace the previous call's.
	 */
	private ArrayList<File> arrFileTemp = null;
	private ArrayList<String> arrUrlTemp = null;
	private ArrayList<MediaDto> arrListMedia = null;
	/**
	 * News waiting for its downloads, keyed by news id and read back by the tasks when they
	 * finish. The synchronized wrapper guards single calls only, so read-then-write counter
	 * updates also lock on mMapsDone.
	 */
	private Map<String, NewsDto> mMaps = Collections
			.synchronizedMap(new WeakHashMap<String, NewsDto>());

	/**
	 * Expected file count per news id, kept as a decimal string and set only for non-YouTube news.
	 */
	private Map<String, String> mMapsTotalMedia = Collections
			.synchronizedMap(new WeakHashMap<String, String>());
	/**
	 * Failed downloads per news id, as a decimal string incremented by DownloadFileAsync.
	 */
	private Map<String, String> mMapsError = Collections
			.synchronizedMap(new WeakHashMap<String, String>());
	/**
	 * Finished downloads per news id, as a decimal string; its monitor also serialises every
	 * counter update and check.
	 */
	private Map<String, String> mMapsDone = Collections
			.synchronizedMap(new WeakHashMap<String, String>());

	private GoogleAnalytics mGaInstance;
	private GaTracker mGaTracker;

	/**
	 * The context must be a GlobalInformation instance, or the cast throws ClassCastException.
	 */
	public NewsHandler(Context aContext) {
		mContext = aContext;
		// Get info Global Information
		databaseService = ((GlobalInformation) aContext).getmDatabaseService();
		fileCache = new FileCache(aContext);
		jsonParser = new JsonParser();
		mGaInstance = GoogleAnalytics.getInstance(aContext);
		mGaTracker = new GaTracker(aContext, mGaInstance, databaseService);
		
	}

	/**
	 * Synchronized, so calls on one handler run one at a time. News without an id is dropped.
	 * Stored news is acknowledged again and sent to analytics. News from a blacklisted status is
	 * acknowledged but not downloaded. Anything else starts the media download.
	 */
	public synchronized void setNews(Bundle bundle) {
		NewsDto newsDto = null;
		newsDto = jsonParser.getObject(bundle);
		Location location = getLocation();

		// Reduces to: the id is null, or a news with this id is already stored.
		if ((newsDto.getmIdNews() == null || (newsDto.getmIdNews() != null && databaseService
				.checkExistedNews(newsDto.getmIdNews())))) {
			if (newsDto.getmIdNews() != null) {
				mGaTracker.sendEvent(true, newsDto, "Pushed", 0);
				// gọi hàm gửi đến server để dispath sự kiện về ga
				GAServiceManager.getInstance().dispatch();

				String macAddress = Common.getMacAddress(mContext);
				// gửi message ack đến server + handle location
				NetworkConnection.sendReceiveAck(newsDto, macAddress, location,
						databaseService);
			}
			return;
		}
		// kiểm tra user status là new hoặc là subscribe chưa ?
		int userStatus = databaseService.getUserStatus(newsDto.getmMacAddress());
		// Either blacklist status stops here: nothing is downloaded or stored, and the news is
		// only acknowledged and tracked.
		if (userStatus == Common.USER_STATUS_BLACKLIST_K || userStatus == Common.USER_STATUS_BLACKWHITELIST_K) {
			// đây là user mới or user đăng kí => ko hiển thị news => gửi ack
			// chưa download hình ảnh và thông tin liên quan
			String macAddress = Common.getMacAddress(mContext);
			NetworkConnection.sendReceiveAck(newsDto, macAddress, location, databaseService);
			
			 mGaTracker.sendEvent(true, newsDto, "Pushed", 0);
				// gọi hàm gửi đến server để dispath sự kiện về ga
	         GAServiceManager.getInstance().dispatch();
		} else {
			// đây là user đã đăng kí => phải subscribes merchant => download
			// hình ảnh
			downloadMediaFromServer(newsDto);
		}

	}

	/**
	 * Has no analytics and no user-status check. Returns false only when the id is null. True also
	 * covers stored news that was acknowledged again and a download that only started, so true
	 * does not mean the news was stored.
	 */
	public synchronized boolean setNews(JSONObject bundle) {
		NewsDto newsDto = null;
		boolean result = true;
		newsDto = jsonParser.getObject(bundle);
		Location location = getLocation();

		if ((newsDto.getmIdNews() == null || (newsDto.getmIdNews() != null && databaseService
				.checkExistedNews(newsDto.getmIdNews())))) {
			if (newsDto.getmIdNews() != null) {

				String macAddress = Common.getMacAddress(mContext);
				NetworkConnection.sendReceiveAck(newsDto, macAddress, location,
						databaseService);
			} else {
				result = false;
			}

			return result;
		}

		downloadMediaFromServer(newsDto);

		return result;
	}

	// phải tính đến trường hợp mất mạng
	private void downloadMediaFromServer(NewsDto newsDto) {
		// For a media count n this builds n URL/file pairs. With id "42" and n = 2 it gives URLs
		// URL+"42/0" and URL+"42/1" and cache files "420.isp" and "421.isp".
		arrFileTemp = new ArrayList<File>();
		arrUrlTemp = new ArrayList<String>();
		arrListMedia = new ArrayList<MediaDto>();

		String URL = mContext.getResources().getString(R.string.URL_NEWS_IMAGE);
		// load all media
		MediaDto mediaDto = null;
		Location location = getLocation();

		for (int i = 0; i < newsDto.getmMediaNumber(); i++) {
			// url = URL+idNews+/index
			String url = URL + newsDto.getmIdNews();
			url = url + "/" + i;

			File aFile = fileCache.getFile(newsDto.getmIdNews() + i + ".isp");

			mediaDto = new MediaDto();
			mediaDto.setmType(newsDto.getmMediaType());
			mediaDto.setmAltitude(0);
			mediaDto.setmLatitude(0);
			mediaDto.setmLongitude(0);

			// The news's own coordinates win unless both are zero. Then the device location is
			// used, and without one the coordinates stay 0.
			if (newsDto.getmLatitude() == 0 && newsDto.getmLongtitude() == 0) {
				if (location != null) {
					mediaDto.setmLatitude((float) location.getLatitude());
					mediaDto.setmLongitude((float) location.getLongitude());
				}
			} else {
				mediaDto.setmLatitude((float) newsDto.getmLatitude());
				mediaDto.setmLongitude((float) newsDto.getmLongtitude());
			}

			mediaDto.setmMediaPath(aFile.getPath());

			arrListMedia.add(mediaDto);
			arrFileTemp.add(aFile);
			arrUrlTemp.add(url);
		}

		// YouTube news gets one more MediaDto whose path is the link, and the media count grows by
		// one to include it. No expected total is stored, because the thumbnail task inserts the
		// news without counting.
		if (newsDto.getmMediaType() == Common.MEDIA_TYPE_YOUTUBE_K) {
			MediaDto youtubeMediaDto = new MediaDto();
			youtubeMediaDto.setmType(Common.MEDIA_TYPE_YOUTUBE_LINK_K);
			youtubeMediaDto.setmAltitude(0);
			if (location != null) {
				youtubeMediaDto.setmLatitude((float) location.getLatitude());
				youtubeMediaDto.setmLongitude((float) location.getLongitude());
			} else {
				youtubeMediaDto.setmLatitude(0);
				youtubeMediaDto.setmLongitude(0);
			}
			youtubeMediaDto.setmMediaPath(newsDto.getmYoutubeLink());

			arrListMedia.add(youtubeMediaDto);
			newsDto.setmMediaNumber(newsDto.getmMediaNumber() + 1);
		} else {
			// Stored before any task starts, so the first task to finish already has a total to
			// compare against.
			mMapsTotalMedia.put(newsDto.getmIdNews(),
					String.valueOf(newsDto.getmMediaNumber()));
		}

		// Must be put before the tasks start, since onDone and onPostExecute look the news up here
		// by id.
		mMaps.put(newsDto.getmIdNews(), newsDto);

		newsDto.setmArrayListMedia(arrListMedia);

		// download file from URL and save it to SDCARD
		if (newsDto.getmMediaType() == Common.MEDIA_TYPE_YOUTUBE_K) {
			// Uses the first cache file, so the news must have announced at least one media entry,
			// or get(0) throws IndexOutOfBoundsException.
			DownloadYoutubeThumbnailAsync thumbnail = new DownloadYoutubeThumbnailAsync(
					newsDto.getmIdNews(), arrFileTemp.get(0));
			thumbnail.execute(newsDto.getmYoutubeLink());
		} else {
			downloadFromICMS(newsDto);
		}
	}

	/**
	 * Starts one task per media entry, so the number of tasks matches the total stored in
	 * mMapsTotalMedia.
	 */
	private void downloadFromICMS(NewsDto newsDto) {
		for (int j = 0; j < newsDto.getmMediaNumber(); j++) {
			DownloadFileAsync download = new DownloadFileAsync(
					newsDto.getmIdNews(), arrFileTemp.get(j));
			download.execute(arrUrlTemp.get(j));
		}

	}

	// phương thức lấy tọa độ người dùng bằng GPS hoặc Network
	private Location getLocation() {

		// Prefers the background service's location and falls back to the last known one. Returns
		// null when neither gives a location.
		Location location = null;
		if (BackgroundService.mBackgroundService != null) {
			location = BackgroundService.mBackgroundService.getMyLocation();
		}
		if (location == null) {
			LocationManager locationManager = (LocationManager) mContext
					.getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				location = Common.getLastKnownLocation(mContext,
						locationManager);
			}
		}
		return location;
	}

	/**
	 * Every later step runs only when the database insert returns an id. It makes network calls,
	 * so callers run it off the UI thread.
	 */
	public void insertNews(NewsDto newsDto) {
		// insert object into database
		String idNews = databaseService.insertNews(newsDto);

		if (idNews != null) {
			// send analytics
			mGaTracker.sendEvent(true, newsDto, "Pushed", 0);
			// gọi hàm gửi đến server để dispath sự kiện về ga
            GAServiceManager.getInstance().dispatch();

			Location location = getLocation();
			String macAddress = Common.getMacAddress(mContext);

			NetworkConnection.sendReceiveAck(newsDto, macAddress, location,
					databaseService);

			Intent messageCount = new Intent(
					Common.NOTIFICATION_HAS_NEW_MESSAGES);
			// Lets listeners refresh their count of new messages before the notification appears.
			mContext.sendBroadcast(messageCount);

			// A failed notification is swallowed, so the profile and branch steps still run.
			try {
				generateNotification(mContext, newsDto);
			} catch (Exception aE) {
			}
			// insert profile sau khi insert news thành công
			boolean profileExists = databaseService.checkExistedProfile(newsDto
					.getmMacAddress());
			// Fetches the merchant profile only when none is stored for the news's mac address. A
			// null result is skipped.
			if (profileExists == false) {
				// lay ra profile
				MerchantDto merchant = NetworkConnection.getProfile(
						databaseService, newsDto.getmMacAddress());
				// insert vào bảng profile
				if (merchant != null)
					databaseService.insertProfile(merchant);
			}

			//gọi ra danh sách các branch của một Merchant
			ArrayList<BranchDto> arrBranchs= NetworkConnection.getBranchList(newsDto.getmIdNews());
			
			// A null branch list is skipped, so nothing is inserted.
			if(arrBranchs != null){
				//insert into database
				databaseService.insertBranch(arrBranchs,newsDto.getmIdNews());
			}
		}
	}

	/**
	 * Uses one fixed notification id, so a new news replaces the previous notification. With
	 * request code 0 and FLAG_UPDATE_CURRENT, the pending intent's extras become the latest news
	 * id.
	 */
	private void generateNotification(Context context, NewsDto aDto) {
		// google push notification to UI.

		String tickerText = aDto.getmTitle();
		int icon = R.drawable.logo_app_widget;

		// get information from notification
		long when = System.currentTimeMillis();
		// A setting of 0 turns the sound on; any other value leaves it silent.
		int isSilentMode = databaseService.getSettings("silentNotifi");
		// Create the notification using the icon and ticker text
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, tickerText, when);

		String expandedText = aDto.getmTitle();
		String expandedTitle = context.getString(R.string.app_name);

		Intent notificationIntent = new Intent(context, NewsDetailScreen.class);
		notificationIntent.putExtra("CATEGORY_NAME_KEY",
				context.getString(R.string.app_name));
		notificationIntent.putExtra("ID_NEWS_KEY", aDto.getmIdNews());
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, expandedTitle, expandedText,
				intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		if (isSilentMode == 0) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}
		Vibrator mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibration is added whenever the vibrator service exists, whatever the silent setting.
		if (mVibrator != null) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		// Send the notification to the system.
		mNotificationManager.notify(Common.MY_NOTIFICATION_ID, notification);
	}

	/**
	 * Clears every per-id entry at once, ending tracking of that news.
	 */
	public void removeObject(String aId) {
		mMaps.remove(aId);
		mMapsTotalMedia.remove(aId);
		mMapsError.remove(aId);
		mMapsDone.remove(aId);
	}

	class DownloadYoutubeThumbnailAsync extends
			AsyncTask<String, String, Boolean> {

		private String mId = null;
		private File mFile = null;

		public DownloadYoutubeThumbnailAsync(String aId, File aFile) {
			mId = aId;
			mFile = aFile;
		}

		/**
		 * Returns true only when the thumbnail bytes were saved to the cache file. A failed
		 * download leaves the result false.
		 */
		protected Boolean doInBackground(String... arg0) {

			boolean result = false;
			String youTubeID = parseYoutubeLink(arg0[0]);
			if (youTubeID != null) {
				String youTubeThumbnail = "http://img.youtube.com/vi/"
						+ youTubeID + "/1.jpg";
				try {
					byte[] image = NetworkConnection
							.openHttpConnectionGetImage(youTubeThumbnail);
					if (image != null) {
						Common.savePhotos(mFile.getAbsolutePath(), image);
						result = true;
					}
				} catch (Exception ignored) {

				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// insert news into database
			final NewsDto news = mMaps.get(mId);
			// The news is inserted whether or not the thumbnail was saved. The result flag is not
			// consulted here. insertNews talks to the server, so it runs off the UI thread.
			if (news != null) {
				if (!databaseService.checkExistedNews(news.getmIdNews())) {
					new Thread(new Runnable() {
						public void run() {
							insertNews(news);
						}
					}).start();
				}
			}

			// Removed whatever happened, because this path never set counters or a total.
			mMaps.remove(mId);
		}
	}

	/**
	 * Downloads one media file for a news and records done or error. The task that completes the
	 * count decides whether the news is inserted.
	 */
	class DownloadFileAsync extends AsyncTask<String, String, String> {

		private File mFile = null;
		private String mId = null;

		public DownloadFileAsync(String aId, File aFile) {
			mId = aId;
			mFile = aFile;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... aUrl) {
			try {
				byte[] image = NetworkConnection
						.openHttpConnectionGetImage(aUrl[0]);
				// A null image saves nothing but is still counted as done, not as an error.
				if (image != null) {
					Common.savePhotos(mFile.getAbsolutePath(), image);
				}
				// The count and its check are one step, also when the tasks of one news run in
				// parallel.
				synchronized (mMapsDone) {
					updateDoneFile();
					onDone();
				}

			} catch (Exception ignored) {
				// Any exception counts as an error, which later blocks the insert for the whole
				// news.
				synchronized (mMapsDone) {
					updateErrorFile();
					onDone();
				}
			}
			return null;
		}

		/**
		 * Adds one to the done counter. A missing entry becomes "1", and "2" becomes "3".
		 */
		protected void updateDoneFile() {
			int index = 0;
			if (mMapsDone.get(mId) == null) {
				index = index + 1;

				mMapsDone.put(mId, String.valueOf(index));
			} else {
				index = Integer.parseInt(mMapsDone.get(mId));
				index = index + 1;
				mMapsDone.put(mId, String.valueOf(index));
			}
		}

		protected void updateErrorFile() {
			int index = 0;
			if (mMapsError.get(mId) == null) {
				index = index + 1;

				mMapsError.put(mId, String.valueOf(index));
			} else {
				index = Integer.parseInt(mMapsError.get(mId));
				index = index + 1;
				mMapsError.put(mId, String.valueOf(index));
			}
		}

		/**
		 * A missing entry reads as 0.
		 */
		protected int getTotalFileDone() {
			int index = 0;
			if (mMapsDone.get(mId) == null) {
				index = 0;
			} else {
				index = Integer.parseInt(mMapsDone.get(mId));
			}

			return index;
		}

		protected int getTotalFileError() {
			int index = 0;
			if (mMapsError.get(mId) == null) {
				index = 0;
			} else {
				index = Integer.parseInt(mMapsError.get(mId));
			}

			return index;
		}

		/**
		 * With a total of 3, two done and one error give 3 saved. The counts match, but the error
		 * skips the insert and the entries are still removed. Without a stored total, totalMedia
		 * stays 0 and never equals a count of one or more.
		 */
		protected void onDone() {
			int totalFileDone = getTotalFileDone();
			int totalFileError = getTotalFileError();
			int totalFileSaved = totalFileDone + totalFileError;

			int totalMedia = 0;
			try {
				totalMedia = Integer.parseInt(mMapsTotalMedia.get(mId));
			} catch (Exception ignored) {

			}
			if (totalFileSaved == totalMedia) {
				if (totalFileError == 0) {
					NewsDto news = mMaps.get(mId);
					if (news != null) {
						if (!databaseService.checkExistedNews(news
								.getmIdNews())) {
							// Runs on this task's worker thread while it holds the mMapsDone lock,
							// so other tasks wait for the insert.
							insertNews(news);
						}
					}
				}
				removeObject(mId);
			}
		}
	}
		private String parseYoutubeLink(String aYoutubeLink) {
		String result = null;
		// http://www.youtube.com/watch?v=-OGnbDB1Tbk&feature=youtube_gdata_player
		String pattern = "/.*(?:youtu.be\\/|videos\\/|v\\/|u/\\w/|embed\\/|watch\\?.*&?v=)";
		Pattern compiledPattern = Pattern.compile(pattern);
		// length of the scheme before the matched "/" (http: or https:)
		int lastChar = 5;
		if (!(aYoutubeLink.startsWith("http://") || aYoutubeLink.startsWith("https://"))) {
			aYoutubeLink = "http://" + aYoutubeLink;
		} else {
			if (aYoutubeLink.startsWith("https://")) {
				lastChar = 6;
			}
		}
		Matcher matcher = compiledPattern.matcher(aYoutubeLink);
		if (matcher.find()) {
			String tmp = matcher.group();
			result = aYoutubeLink.substring(lastChar + tmp.length(), lastChar + tmp.length()
					+ 11);
		}
		return result;
	}
}
