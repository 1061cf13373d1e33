/*
 * Runs a long-lived Android service that, while Wi-Fi is connected, external storage is mounted
 * and the DataTransmission setting is on, finds nearby peer devices and swaps news items with
 * them. Connectivity broadcasts call communicateWithAllNodes, which starts a UDP thread; the UDP
 * layer sends hello requests across the local address range on a timer, gathers answers in
 * mUDPQueue and, on an idle answer, hands off to a TCP thread that runs a start-section, content,
 * media and finish exchange guarded by timers T1 to T4. Voucher points move between devices
 * through UDP share-point messages, received news are stored through DatabaseService, and a
 * separate thread syncs registration, views, merchants and profiles with the server. Fields such
 * as mUDPState, mUDPIsSender, mTCPThread and the queues are shared by broadcast receivers, timer
 * tasks and the background threads.
 */
package vn.soldarix.womma.service.bs;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GaTracker;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.MyLocation;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.common.NewsComparator;
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.SplashScreen;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.CommentDto;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.MerchantDto;
import vn.soldarix.womma.service.db.dto.NewsDto;
import vn.soldarix.womma.service.db.dto.UserDto;
import vn.soldarix.womma.util.helper.NotificationServiceHelper;

/**
 * Background service.
 * 
 */
public class BackgroundService extends Service {

	/**
	 * Set true in onCreate and false in onDestroy, so other code can tell whether the service is
	 * alive without binding to it; onBind returns null.
	 */
	public static boolean mIsRunning = false;

	/**
	 * Points at the instance created last; onCreate assigns it and nothing in this class resets
	 * it.
	 */
	public static BackgroundService mBackgroundService = null;

	/**
	 * Peers heard in hello messages whose header carried a non-zero sender IP. Entries are unique
	 * by IP or by account name, per checkUDPExistHost, and the static getters at the end of the
	 * class read names and IPs from it by the same index.
	 */
	private static ArrayList<ContentValues> mHotsQueue = new ArrayList<ContentValues>();

	/**
	 * Created in onCreate; the connectivity receiver asks it for a fix through mLocationResult,
	 * and the location thread asks needUpdate before uploading a position.
	 */
	private static MyLocation mMyLocation = null;

	/**
	 * Taken from the application object in onCreate; every settings lookup, user-status check and
	 * news read or write in this class goes through it.
	 */
	private DatabaseService mDatabaseService = null;

	private BroadcastReceiver mWifiReceiver = null; // lang nghe su thay doi o
													// ket noi mang
	private BroadcastReceiver mGUIRequestReceiver = null; // nhan thong bao
															// UDP cho chia se
															// bai viet
	private BroadcastReceiver mChangedDateReceiver = null; // lang nghe su thay
															// doi cua ngay
	private BroadcastReceiver mGUIRequestSharePointReceiver = null; // nhan
																	// thong bao
																	// UDP cho
																	// chia se
																	// vourcher
	private NotificationManager mNotificationManager = null; // quan ly cac dich
																// vu thong bao

	private BroadcastReceiver mSdCardRemovalReceiver = null;

	/**
	 * Must carry the same action string as the intents built in registerAlarm and cancelAlarm,
	 * otherwise the repeating alarm never reaches mAlarmReceiver and cannot be cancelled.
	 */
	private IntentFilter mAlarmFilter = new IntentFilter("vn.com.ivc.bs.ALARMACTION");

	private BroadcastReceiver mAlarmReceiver = null;

	/**
	 * Gate for notifyVoucher: set whenever points change (share-point request or response, or
	 * spending a point when sending a voucher news) and reset once the GUI broadcast has gone out.
	 */
	private boolean mHasUpdateVoucher = false;
	/**
	 * Counts vouchers whose user points reached zero since the last GUI notification;
	 * notifyVoucher turns a positive count into one VoucherNotification showing the count and
	 * resets it to zero.
	 */
	private int mVoucherCounter = 0;
	/**
	 * Remembers a create-news request that arrived while UDP was not idle; checkUDPQueue replays
	 * it as a new broadcast detection once the queue has drained.
	 */
	private boolean mHasCreatedNews = false;

	/**
	 * True while this device runs its own detection round and acts on answers; false when it only
	 * answers others' hello requests. distributeUDPMessage and checkUDPQueue branch on it.
	 */
	private boolean mUDPIsSender = true;
	private BackgroundThread mUDPThread = null;
	/**
	 * Bound by the UDP thread to Common.PORT_UDP_K and used both to receive and to send;
	 * sendUDPData sends nothing while it is null.
	 */
	private DatagramSocket mUDPSocket = null;
	/**
	 * Reused for every receive; decodeUDPData reads the sender address from it, so it must still
	 * hold the datagram being decoded.
	 */
	private DatagramPacket mUDPReceivePacket = null;
	private DatagramPacket mUDPSendPacket = null;

	/**
	 * Loop flag of the UDP thread. clearUDPData sets it before closing the socket, so the
	 * exception that close raises inside receive is taken as a normal stop and not as a failure
	 * needing another cleanup.
	 */
	private boolean mUDPIsClosed = false;
	/**
	 * Paces the hello sends of each detection round. A cancelled java.util.Timer cannot schedule
	 * again, which is why stopUDPTimer nulls it and each detection creates a new one.
	 */
	private Timer mUDPTimer = new Timer(true);

	/**
	 * Working copy of the queued peers, repeated Common.MAX_REPEAT_COUNT_K times, that
	 * detectUDPQueueDevices walks one entry per timer tick.
	 */
	private ArrayList<ContentValues> mUDPMsgList = new ArrayList<ContentValues>();

	/**
	 * STATE_UDP_NETWORK_DETECT_K during a detection round, STATE_UDP_BUSY_K while a TCP exchange
	 * is running, STATE_UDP_IDLE_K otherwise. Many paths only call checkUDPQueue when not in
	 * detection, because finishDetectUDP calls it at the end of every round anyway.
	 */
	private int mUDPState = Common.STATE_UDP_NETWORK_DETECT_K; // trang thai cua tang ung dung yprotocol: 0 -
								// ranh rang; 1 - UDP thread; 2 - TCP thread
	private ArrayList<ContentValues> mUDPQueue = new ArrayList<ContentValues>();
	/**
	 * IPs of peers whose TCP exchange has just ended; notifyUDPQueue removes every queued entry
	 * with one of these addresses, deferring the removal while a detection round is filling the
	 * queue.
	 */
	private ArrayList<String> mUDPNotifyIPAddress = new ArrayList<String>();

	/**
	 * Non-null while a TCP exchange is being set up or running. It is the busy marker checked
	 * before answering hellos as idle or starting another exchange, and sendTCPData refuses to
	 * write without it.
	 */
	private BackgroundThread mTCPThread = null;
	/**
	 * Opened on a system-chosen port by createUDPMsgHelloRsp when this device answers idle; the
	 * accepting TCP thread takes one connection from it.
	 */
	private ServerSocket mTCPServerSocket = null;
	private Socket mTCPSocket = null;
	private OutputStream mTCPOutputStream = null;
	/**
	 * Loop flag of the TCP thread; clearTCPData sets it so the thread's catch block skips a second
	 * cleanup.
	 */
	private boolean mTCPIsClosed = false;

	/**
	 * Peer entry with IpAddr and PortTCP that the TCP thread connects to when this device is the
	 * connecting side; it is set just before createThreadTCP is signalled.
	 */
	private ContentValues mTCPMsgInfo = null;
	/**
	 * Ids taken from the peer's start-section messages. On the connecting side it ends up holding
	 * the ids the peer asked for; on the accepting side it first holds the peer's offer and then
	 * the ids the peer asked for.
	 */
	private ArrayList<ContentValues> mTCPNewsList = new ArrayList<ContentValues>();
	/**
	 * Used only on the connecting side: the peer's own offer, filtered in
	 * sender_receive_start_section_req to decide which ids to request back.
	 */
	private ArrayList<ContentValues> mTCPRequestNewsList = new ArrayList<ContentValues>();

	/**
	 * Selects the duration startTCPTimer schedules (T1 to T4); also printed in the stop-timer
	 * descriptions.
	 */
	private int mTCPTimerType = Common.TIMER_TYPE_NONE_K;
	private Timer mTCPTimer = new Timer(true);
	/**
	 * False when decodeTCPContentDataInd skipped a news because the store is full;
	 * solveTCPMsgMediaDataInd then still restarts the timer even though mTCPReceivedNews is null.
	 */
	private boolean mTCPHasReceiveNews = true;
	/**
	 * Set once a packet for the last media index and its last package index arrives; reset by each
	 * new content message.
	 */
	private boolean mTCPIsLastMedia = false;
	/**
	 * Stays true while media packets arrive in order; an out-of-order package index clears it,
	 * after which further packets of that news are ignored and the news is not stored.
	 */
	private boolean mTCPHasReceivePackage = true;
	/**
	 * News stored during the current cycle; notifyWidget reports the count to the widget and the
	 * user and then resets it.
	 */
	private int mTCPReceivedNewsNumber = 0;

	/**
	 * Draws the random part of the accept timeout, so two devices answering at once do not time
	 * out together.
	 */
	private Random mTCPRandom = new Random();
	/**
	 * True on the side that connects after receiving an idle hello answer, false on the side that
	 * opened the server socket; distributeTCPMessage picks the sender_ or receiver_ handlers from
	 * it.
	 */
	private boolean mTCPIsSender = true;

	/**
	 * News being assembled from a content message, its comment batches and its media packets; null
	 * when the content message could not be used.
	 */
	private NewsDto mTCPReceivedNews = new NewsDto();

	/**
	 * Callback handed to mMyLocation; created in onCreate.
	 */
	private MyLocation.LocationResult mLocationResult = null;
	/**
	 * Last fix delivered to mLocationResult; null until one arrives.
	 */
	private Location mLocation = null;
	/**
	 * Received news waiting to be reported to the server; clearTCPData posts and empties it.
	 */
	private List<Hashtable<?, ?>> mListNews = new ArrayList<Hashtable<?, ?>>();

	/**
	 * Hex string of this device's MAC. createHeader builds a header only when it has
	 * Common.MACADDRESS_LENGHT_K characters, so every outgoing message depends on it, and incoming
	 * hello requests carrying it are dropped as this device's own.
	 */
	private String mMacAddress = null;

	private GoogleAnalytics mGaInstance;
	private GaTracker mGaTracker;

	/**
	 * Server sync thread. The connectivity receiver starts one only when this is null and
	 * isGoodTimeToRefreshUserTable is false; the thread nulls it when it ends.
	 */
	private BackgroundThread mSerThread = null;

	/**
	 * Location thread started by mLocationResult; it nulls the field when done, so at most one
	 * runs per fix burst.
	 */
	private BackgroundThread mDetectLocationThread = null;

	/**
	 * Called by the system when the service is first created.
	 */
	@Override
	public void onCreate() { // co 1 ben goi va ben nhan
		super.onCreate();
		// Published first so static callers see the service as running while it sets up.
		mIsRunning = true;
		// Get the database service instance.
		mDatabaseService = ((GlobalInformation) getApplicationContext()).getmDatabaseService();
		// Get the device Mac address.
		mMacAddress = Common.getMacAddress(getApplicationContext());

		// Exposes this instance to other classes through the static field before receivers are
		// registered.
		mBackgroundService = this;

		mGaInstance = GoogleAnalytics.getInstance(getApplicationContext());
		mGaTracker = new GaTracker(getApplicationContext(), mGaInstance, mDatabaseService);

		// Register broadcast receivers.
		this.registerAllBroadcastReceiver();

		mNotificationManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// Each fix stores mLocation, broadcasts NOTIFICATION_WIFI_ON, and starts the location
		// thread unless the previous one is still running.
		mLocationResult = new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				mLocation = location;
				Intent intent = new Intent(Common.NOTIFICATION_WIFI_ON);
				BackgroundService.this.sendBroadcast(intent);
				if (mDetectLocationThread == null) {
					mDetectLocationThread = new BackgroundThread(Common.THREAD_DETECT_LOCATION_SERVER_K);
					mDetectLocationThread.start();
				}
			}
		};
		mMyLocation = new MyLocation();
	}

	/**
	 * Unregister all broadcast receiver, timers, socket and thread when the
	 * service be stopped.
	 * 
	 */
	@Override
	public void onDestroy() {
		// Every receiver is unregistered only if it was registered, and nulled so a repeated call
		// does not unregister twice.
		super.onDestroy();
		mIsRunning = false;
		if (mWifiReceiver != null) {
			this.unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
		if (mGUIRequestReceiver != null) {
			this.unregisterReceiver(mGUIRequestReceiver);
			mGUIRequestReceiver = null;
		}
		if (mChangedDateReceiver != null) {
			this.unregisterReceiver(mChangedDateReceiver);
			mChangedDateReceiver = null;
		}
		if (mGUIRequestSharePointReceiver != null) {
			this.unregisterReceiver(mGUIRequestSharePointReceiver);
			mGUIRequestSharePointReceiver = null;
		}
		// cancelAlarm also unregisters mAlarmReceiver, which is not in the list above.
		this.cancelAlarm(this.getApplicationContext());

		// TCP is cleared first: clearTCPData posts any pending received-news report and closes the
		// TCP sockets, then the UDP socket and thread are stopped and manageVariable(false)
		// empties the queues and flushes widget and voucher notifications.
		this.clearTCPData();
		this.clearUDPData();
		this.manageVariable(false);
	}

	/**
	 * Registers the network, news, share point, date and alarm receivers.
	 */
	private void registerAllBroadcastReceiver(){
		// Monitor the network state.
		// Create our broadcast receiver to monitor the network state.
		mWifiReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				// Do function communicate with all physical machine
				communicateWithAllNodes();
				// Check whether or not have communication between
				// devices.
				if (checkHasCommunication() == true) {
					// Send registration id to server.
					if (!isGoodTimeToRefreshUserTable && mSerThread == null) {
						// The flag blocks further sync threads until cleanUpDatabase resets it on
						// a date change or the daily alarm, so Wi-Fi toggles do not repeat the
						// server sync more than once per such period.
						isGoodTimeToRefreshUserTable = true;
						mSerThread = new BackgroundThread(Common.THREAD_UPDATE_ALL_INFO_SERVER_K);
						mSerThread.start();
					}

					// Find user position.
					mMyLocation.getLocation(getApplicationContext(), mLocationResult);
				} else {
					// Without peer communication a connected mobile network still triggers a
					// location request, while any running server sync is stopped.
					ConnectivityManager connectivityManager = (ConnectivityManager) BackgroundService.this
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo netinfo = connectivityManager
							.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					if (netinfo.isConnected()) {
						// Find user position.
						mMyLocation.getLocation(getApplicationContext(),mLocationResult);
					}
					// Stop the service connect to server
					if(mSerThread!=null){
						// The field is cleared before the interrupt so the next connectivity
						// change can start a new thread.
						Thread tempThread = mSerThread;
						mSerThread = null;
						tempThread.interrupt();
					}
				}
			}
		};
		this.registerReceiver(mWifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		// Monitor the create new post
		mGUIRequestReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				// Requests are ignored until the UDP thread exists. When UDP is idle a broadcast
				// detection starts at once; otherwise the request is remembered in mHasCreatedNews
				// and replayed by checkUDPQueue once the queue empties.
				if (mUDPThread != null) {
					if (mUDPState == Common.STATE_UDP_IDLE_K) {
						mHasCreatedNews = false;
						detectUDPBroadcastDevices();
					} else {
						mHasCreatedNews = true;
					}
				}
			}
		};
		this.registerReceiver(mGUIRequestReceiver,
				new IntentFilter(Common.NOTIFICATION_HAS_CREATED_MESSAGES));

		// Monitor the share point voucher
		mGUIRequestSharePointReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				if (mUDPThread != null) {
					int sharePoint = 0;
					String shareIP = null;
					byte[] msgShareReq = null;

					// Extras Id_News, ShareIP and SharePoint name the news, the peer address and
					// the number of points to give.
					String iDNews = aIntent.getStringExtra("Id_News");
					shareIP = aIntent.getStringExtra("ShareIP");
					sharePoint = aIntent.getIntExtra("SharePoint", 0);

					// Zero or negative points send nothing. The request goes straight to ShareIP
					// over UDP; the peer replies with a share-point response handled in
					// decodeUDPMsgSharePointRsp.
					if (sharePoint > 0) {
						msgShareReq = createUDPMsgSharePointReq(iDNews, sharePoint);
						sendUDPData(msgShareReq, shareIP);
					}
				}
			}
		};
		this.registerReceiver(mGUIRequestSharePointReceiver,
				new IntentFilter(Common.NOTIFICATION_SHARE_POINT_MESSAGES));


		// Monitor the date change.
		mChangedDateReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				// A calendar day change runs the same cleanup as the daily alarm.
				cleanUpDatabase();
			}
		};
		this.registerReceiver(mChangedDateReceiver, new IntentFilter(Intent.ACTION_DATE_CHANGED));
		// Registering the alarm also fires it at once, so cleanUpDatabase runs right after the
		// service starts.
		this.registerAlarm();
	}

	/**
	 * True once a server sync has been started in the current period; cleanUpDatabase sets it back
	 * to false.
	 */
	private boolean isGoodTimeToRefreshUserTable = false;


	/*
	 * cap nhat Table
	 */
	private void cleanUpDatabase() {
		try {
			// Re-enables the server sync for the next connectivity change.
			isGoodTimeToRefreshUserTable = false; // tg refresh User Table
			if (mDatabaseService != null) {
				// The three refresh calls run in order; an exception in any of them skips the rest
				// and the broadcast without reporting.
				mDatabaseService.refreshNews();
				mDatabaseService.refreshDeletedNews();
				mDatabaseService.refreshBlacklist();
				// Tells the GUI to reload its lists after rows may have been removed.
				Intent intent = new Intent(Common.NOTIFICATION_HAS_NEW_MESSAGES);
				sendBroadcast(intent);
				
			}
		} catch (Exception ex) {
		}
	}

	/*
	 * Kiem tra nhung may co the giao tiep duoc
	 */
	/**
	 * Check whether or not has communication between device. Return TRUE if has
	 * communication, FALSE otherwise.
	 * 
	 */
	private boolean checkHasCommunication() {
		// Communication needs all three: a connected Wi-Fi network, mounted external storage
		// (media files are read and written there) and the DataTransmission setting.
		boolean returnResult = false;

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// If wifi is turned on and memory card mounts, this mean can send
			// data now.
			if (netinfo.isConnected() == true && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == true) {
				// Check whether or not has communication between devices.
				if (mDatabaseService.getSettings("DataTransmission") != 0) {
					// DataTransmission 0 means peer exchange is switched off, so Wi-Fi alone is
					// not enough.
					returnResult = true;
				}
			}
		} catch (Exception aE) {
			// Any failure, such as a null NetworkInfo or a database error, counts as no
			// communication.
			returnResult = false;
		}
		return returnResult;
	}

	/**
	 * Notifies the gui which user changes the vouchers number.
	 * 
	 * @param aUserName
	 *            The user name needs to be notified to the gui.
	 */
	private void notifyVoucher(int aMsgType, String aUserName, String aIDNews, int aPoint, int aStatus) {
		Intent intent = null;

		// Without a pending change nothing is sent, so the calls with dummy arguments from
		// manageVariable and checkUDPQueue do nothing unless points actually changed.
		if (mHasUpdateVoucher) {
			// Status 0 (success, or the dummy call) marks the home and favorite screens as needing
			// a reload.
			if(aStatus == 0){
				DatabaseService.setFlagHomeScreenDataChanged(true);
				DatabaseService.setFlagFavoriteScreenDataChanged(true);
			}
			
			intent = new Intent(Common.NOTIFICATION_HAS_UPDATE_VOUCHER);
			// The dummy call passes a null id, so the broadcast carries no extras and only tells
			// the GUI to refresh.
			if (aIDNews != null) {
				intent.putExtra("ShareMsgType", aMsgType);
				intent.putExtra("ShareUserName", aUserName);
				intent.putExtra("Id_News", aIDNews);
				intent.putExtra("SharePoint", aPoint);
				intent.putExtra("ShareResult", aStatus);
			}

			sendBroadcast(intent);
			mHasUpdateVoucher = false;

			// All vouchers that ran out since the last call are announced together in one
			// notification with their count.
			if (mVoucherCounter > 0) {
				// Ban thong bao.
				VoucherNotification(mVoucherCounter);
				mVoucherCounter = 0;
			}
		}
	}

	/**
	 * Notifies the widget which received new news number.
	 * 
	 */
	private void notifyWidget() {
		Intent intent = null;
		int isSilentMode = 0;

		// Zero stored news means neither the widget nor the user is notified.
		if (mTCPReceivedNewsNumber > 0) {
			// Notify to widget.
			intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			intent.putExtra(Common.WIDGET_RECEIVED_NEWS_NUMBER, mTCPReceivedNewsNumber);
			sendBroadcast(intent);

			/*
			 * Notifies to user.
			 */
			// Check whether or not receiving notifications are enabled. 0 means enabled.
			isSilentMode = mDatabaseService.getSettings("receivingNotifi");
			// receivingNotifi 0 means notifications are on; the widget is updated either way.
			if (isSilentMode == 0) {
				// Ban thong bao
				pushNotification(mTCPReceivedNewsNumber);
			}
			// Reset so the next cycle counts from zero.
			mTCPReceivedNewsNumber = 0;
		}
	}

	/**
	 * Manage variables.
	 * 
	 * @param aHasInit
	 *            The indicator that determines the function is called when
	 *            background service started or not.
	 * 
	 */
	private void manageVariable(boolean aHasInit) {
		// With aHasInit true the lists are prepared for a new detection; with false they are only
		// emptied.
		if (aHasInit == true) {
			if (mUDPQueue == null) {
				mUDPQueue = new ArrayList<ContentValues>();
			}
			mUDPQueue.clear();
			if (mHotsQueue != null) {
				mHotsQueue = new ArrayList<ContentValues>();
			}
			mUDPQueue.clear();
		} else {
			if (mUDPQueue != null) {
				mUDPQueue.clear();
			}
			if (mHotsQueue != null) {
				mHotsQueue.clear();
			}
		}

		// khoi tao cac lang nghe
		stopUDPTimer("manageVariable() - Init timer");
		// Both timers are cancelled and left null; detection and startTCPTimer create fresh ones
		// when needed.
		stopTCPTimer("manageVariable() - Init timer");

		// The flags return to the state detectUDPBroadcastDevices also sets, so the next round
		// starts as a sender in detection mode.
		mUDPIsSender = true;
		mHasCreatedNews = false;
		mUDPState = Common.STATE_UDP_NETWORK_DETECT_K;

		// Notifies to widget.
		notifyWidget();

		// Notifies to gui.
		notifyVoucher(-1, null, null, -1, 0);
	}
	
	
	
	private void updateViewNumberToServer(){
		// News this device has read but not yet reported; nothing is posted when the list is
		// empty.
		List<Hashtable<?, ?>> newsList = mDatabaseService.getNewsIsRead(mMacAddress);
		if(newsList.size() > 0){
			String json = NetworkConnection.createViewsNewsJsonString(newsList);
			boolean result = NetworkConnection.openHttpConnectionPost("http://campaign-hub.example/client/campaign/viewed", json);
			// Only a successful post marks the news as reported and sends Viewed analytics events;
			// on failure the rows stay unreported and are sent again at the next sync.
			if(result==true){
				// update is_read flag in new table
				mDatabaseService.updateIsReadOfListNews(newsList);
				//Start send data to GA
				try {
					for(int i=0; i<newsList.size();i++){
						NewsDto news = mDatabaseService.getNews((String) newsList.get(i).get("id_News"));
						if (news != null) {
							mGaTracker.sendEvent(news, "Viewed", 0);
						}
					}
				} catch (Exception ex) {
				}finally {
					// Dispatch runs even when an event send throws, so the queued analytics hits
					// are flushed.
					GAServiceManager.getInstance().dispatch();
					newsList.clear();
				}
			}
		}
	}

	/**
	 * Returns my last known location.
	 * 
	 * @return my location (or NULL).
	 */
	public Location getMyLocation() {
		// Null until mLocationResult has received a fix; getLocation falls back to the system's
		// last known location.
		return mLocation;
	}

	/**
	 * Each device sends broadcast data and find out which device in range is
	 * connectable.
	 * 
	 */
	public void communicateWithAllNodes() {
		// Runs on every connectivity broadcast, so each Wi-Fi change restarts detection from a
		// cleared queue.
		if (checkHasCommunication() == true) {
			// Init variables and timers before the device detects
			// broadcast devices in the range.
			manageVariable(true);

			// The UDP thread is created once; its run method binds the socket and starts the first
			// detection itself, so later calls only restart detection.
			if (mUDPThread == null) {
				mUDPThread = new BackgroundThread(Common.THREAD_UDP_K);
				mUDPThread.start();
			} else {
				detectUDPBroadcastDevices();
			}
		} else {
			// Clear all UDP and TCP data.
			clearTCPData();
			// Losing communication tears down both layers and resets the shared state.
			clearUDPData();
			manageVariable(false);
		}
	}

	/**
	 * Phan tich cac du lieu nhan ve o trang thai nghi
	 * @param aReceiveData
	 */
	private void decodeUDPData(byte[] aReceiveData) {
		int portTCP = 0;
		int tempValue = 0;
		int specValue = 0;

		String ipAddr = null;
		String macAddrStr = null;
		String destinationIP = null;

		ByteBuffer byteBuffer = null;
		ContentValues msgInfo = null;

		byte[] accountName = new byte[Common.USER_NAME_LENGTH_K];
		byte[] macAddress = new byte[Common.MACADDRESS_LENGTH_K];

		// Byte 0 is the message type. Hello requests and answers share a layout with the sender
		// MAC at offset 5; share-point messages have their own decoders.
		if ((aReceiveData[0] == Common.MSG_HELLO_REQ_K) || (aReceiveData[0] == Common.MSG_HELLO_RSP_K)) { // Msg ve hello

			byteBuffer = ByteBuffer.wrap(aReceiveData);
			msgInfo = new ContentValues();

			try {
				tempValue = byteBuffer.get();
				// Get mac address.
				byteBuffer.position(5);
				byteBuffer.get(macAddress);
				// The MAC bytes are turned into the same hex form as mMacAddress so the two can be
				// compared.
				macAddrStr = Common.convertByteArrayToHexString(macAddress);

				// Headers whose MAC does not give exactly Common.MACADDRESS_LENGHT_K characters
				// are dropped. A hello request with this device's own MAC is dropped too; answers
				// are always kept.
				if (macAddrStr != null && macAddrStr.length() == Common.MACADDRESS_LENGHT_K) {
					// Check whether this packet is myself or not.
					if (macAddrStr.equals(mMacAddress) == false || tempValue != Common.MSG_HELLO_REQ_K) {
						// Add new entity.
						msgInfo.put("MsgType", tempValue);
						msgInfo.put("MacAddress", macAddrStr);
						// Add IP address.
						ipAddr = mUDPReceivePacket.getAddress().getHostAddress();

						// IpAddr is first the datagram's source address; it is replaced below when
						// the header carries a sender IP.
						msgInfo.put("IpAddr", ipAddr);

						// For an answer, header byte 11 holds the status; only an idle status is
						// followed by a TCP port, read as a big-endian int at offset 12.
						if (tempValue == Common.MSG_HELLO_RSP_K) {
							// Add status.
							specValue = aReceiveData[11];
							msgInfo.put("SpecValue", specValue);

							if (specValue == Common.MSG_HELLO_RSP_STATUS_IDLE_K) { // chap nhan
								byteBuffer.position(12);
								portTCP = byteBuffer.getInt();
								msgInfo.put("PortTCP", portTCP);
							}
						}
						
						// Get account name.
						byteBuffer.position(1);
						// Bytes 1 to 4 hold the total message length. Only messages longer than
						// the header carry an account name, read from the fixed USER_NAME_LENGTH_K
						// field right after the header and trimmed.
						tempValue = byteBuffer.getInt();
						if (tempValue > Common.HEADER_LENGTH_K) {
							byteBuffer.position(Common.HEADER_LENGTH_K);
							byteBuffer.get(accountName);
							msgInfo.put("AccountName", new String(accountName, 0, Common.USER_NAME_LENGTH_K, Common.ENCODING_UTF8).trim());
								
							byteBuffer.position(Common.USER_IP_POS_K);
							tempValue = byteBuffer.getInt();
							
							// A zero header IP keeps the datagram source and leaves the peer out
							// of mHotsQueue; a non-zero one is formatted as a dotted address and
							// used instead.
							if (tempValue != 0) {
								ipAddr = Common.formatIP(tempValue);
								msgInfo.put("IpAddr", ipAddr);
								// mHotsQueue keeps one entry per IP or account name, so repeated
								// hellos do not grow it.
								if (this.checkUDPExistHost(mHotsQueue, msgInfo) == false) {
									mHotsQueue.add(msgInfo);
								}
							}
						}else{
							// A header-only message gets the name Anonymous, so AccountName is
							// always present for the GUI.
							msgInfo.put("AccountName", "Anonymous");
						}
						
						// Distribute message
						distributeUDPMessage(msgInfo);
					}
				}
			} catch (Exception aE) {
				// Do nothing.
			}
		} else if (aReceiveData[0] == Common.MSG_SHARE_POINT_REQ_K) { // share point request
			// The reply goes to the datagram's source unless the request header carries an IP (see
			// decodeUDPMsgSharePointReq).
			destinationIP = mUDPReceivePacket.getAddress().getHostAddress();
			decodeUDPMsgSharePointReq(destinationIP, aReceiveData);
		} else if (aReceiveData[0] == Common.MSG_SHARE_POINT_RSP_K) { // share point response

			decodeUDPMsgSharePointRsp(aReceiveData);
		}
	}

	private void distributeUDPMessage(ContentValues aMsgInfo) {
		int typeMessage = -1;

		// Get type of message.
		typeMessage = aMsgInfo.getAsInteger("MsgType");

		// As sender, answers are accepted only during the detection round, while hello requests
		// from others are always answered.
		if (mUDPIsSender == true) {
			if ((typeMessage != Common.MSG_HELLO_RSP_K) || mUDPState == Common.STATE_UDP_NETWORK_DETECT_K) {
				// Duplicates by IP and message type are ignored, so the repeated hellos of a round
				// get one answer per peer.
				if (checkUDPExistMessage(mUDPQueue, aMsgInfo) == false) {
					if (typeMessage == Common.MSG_HELLO_REQ_K) {
						// Answer idle only when no TCP exchange exists; an idle answer opens a
						// server socket and starts the accepting TCP thread (see
						// createUDPMsgHelloRsp).
						if (mTCPThread == null) {
							// Response directly.
							this.responseUDPMessage(aMsgInfo, Common.MSG_HELLO_RSP_STATUS_IDLE_K);
						} else {
							this.responseUDPMessage(aMsgInfo, Common.MSG_HELLO_RSP_STATUS_BUSY_K);
						}
					} else {
						// An idle answer lets this device connect at once instead of waiting for
						// the round to end; a busy answer is only queued for later.
						if (aMsgInfo.getAsInteger("SpecValue") == Common.MSG_HELLO_RSP_STATUS_IDLE_K) {
							if (mTCPThread == null) {
								mTCPIsSender = true;
								mTCPMsgInfo = aMsgInfo;
								// The thread is created by createThreadTCP's handler on the thread
								// the service was created on, so overlapping requests create at
								// most one TCP thread.
								createThreadTCP.sendEmptyMessage(0);
							}
						}
					}

					// Push message to the queue.
					this.pushUDPQueue(aMsgInfo);
				}
			}
		} else {
			// Message type is not 2 and its source IP address is out of my queue.
			if (typeMessage != Common.MSG_HELLO_RSP_K) {
				// As non-sender, answers are ignored entirely; only unseen requests are answered
				// and queued.
				if (checkUDPExistMessage(mUDPQueue, aMsgInfo) == false) {
					if (mTCPThread == null) {
						// Response directly.
						responseUDPMessage(aMsgInfo, Common.MSG_HELLO_RSP_STATUS_IDLE_K);
					} else {
						responseUDPMessage(aMsgInfo, Common.MSG_HELLO_RSP_STATUS_BUSY_K);
					}

					// Push message to the queue.
					this.pushUDPQueue(aMsgInfo);
				}
			}

		}
	}

	/**
	 * Send rsp message to source IP after receive request message.
	 * 
	 * @param aMsgInfo
	 *            Infor of device sending message request.
	 * @param aStatus
	 *            The status of rsp message to be sent.
	 * 
	 */
	private void responseUDPMessage(ContentValues aMsgInfo, int aStatus) {
		// createUDPMsgHelloRsp may turn an idle answer into busy and, when idle, opens the server
		// socket; a null message (no valid MAC) is not sent because sendUDPData checks for null.
		String destinationIP = null;
		byte[] msgHelloRsp = null;

		// Get destination device's IP address.
		destinationIP = aMsgInfo.getAsString("IpAddr");

		// Create message rsp.
		msgHelloRsp = createUDPMsgHelloRsp(aStatus);

		// Send message rsp.
		this.sendUDPData(msgHelloRsp, destinationIP);
	}

	/**
	 * Push message to UDP message queue.
	 * 
	 * @param aMsgInfo
	 *            UDP message.
	 */
	private void pushUDPQueue(ContentValues aMsgInfo) {
		// Entries are not checked for duplicates here; callers use checkUDPExistMessage first.
		if (mUDPQueue == null) {
			mUDPQueue = new ArrayList<ContentValues>();
		}

		mUDPQueue.add(aMsgInfo);
	}

	private void notifyUDPQueue(String aIPAddress, boolean aIsTCP) {
		String iPAddr = null;

		// During detection the IP is only recorded, because the queue is still being filled; the
		// matching entries are removed on the next call outside detection.
		if (aIsTCP == true && mUDPState == Common.STATE_UDP_NETWORK_DETECT_K) {
			mUDPNotifyIPAddress.add(aIPAddress);
		} else {
			// An empty address means only flush the IPs already recorded.
			if (aIPAddress.equals("") == false) {
				mUDPNotifyIPAddress.add(aIPAddress);
			}

			// Walking backwards lets entries be removed by index without skipping the one after.
			for (int i = mUDPQueue.size() - 1; i >= 0; i--) {
				iPAddr = mUDPQueue.get(i).getAsString("IpAddr");
				for (String ipAddress : mUDPNotifyIPAddress) {
					if (iPAddr.equals(ipAddress) == true) {
						mUDPQueue.remove(i);
						break;
					}
				}
			}

			// Recorded IPs are forgotten once applied, so a peer can be served again in a later
			// cycle.
			mUDPNotifyIPAddress.clear();
		}
	}

	/**
	 * Delete duplicate entities in the UDP queue.
	 * 
	 */
	private void filterUDPQueueDistinct() {
		String firstIP;
		String secondIP;

		// Skipped during detection, when the queue is still being built.
		if (mUDPState != Common.STATE_UDP_NETWORK_DETECT_K) {
			// For each entry from the end, the first earlier entry with the same IP removes the
			// later one, so the earliest entry per IP survives. Example: IPs [a, b, a] gives index
			// 2 matching index 0, leaving [a, b].
			for (int i = mUDPQueue.size() - 1; i > 0; i--) {
				firstIP = mUDPQueue.get(i).getAsString("IpAddr");
				for (int j = i - 1; j >= 0; j--) {
					secondIP = mUDPQueue.get(j).getAsString("IpAddr");
					if (firstIP.equals(secondIP) == true) {
						mUDPQueue.remove(i);
						break;
					}
				}
			}
		}
	}

	/**
	 * Delete devices which don't register in the white list.
	 * 
	 */
	private void filterUDPQueueWhiteList() {
		String macAddressStr = null;
		if (mUDPQueue == null || mUDPQueue.size() == 0) {
			return;
		}
		// Get the 'send news to white list' setting.
		if (mDatabaseService.getSettings("SendNewsToWhitelist") == 0) {
			// SendNewsToWhitelist 0 keeps every peer.
			return;
		}

		int userStatus = 0;
		for (int i = mUDPQueue.size() - 1; i >= 0; i--) {
			ContentValues rspQueueItem = mUDPQueue.get(i);
			try {
				macAddressStr = rspQueueItem.getAsString("MacAddress");
				userStatus = mDatabaseService.getUserStatus(macAddressStr);
				// Peers with whitelist or black-and-white status stay, and a lookup error also
				// keeps the peer.
				if (userStatus == Common.USER_STATUS_WHITELIST_K || userStatus == Common.USER_STATUS_BLACKWHITELIST_K) {
					continue;
				}
			} catch (Exception ex) {
				continue;
			}
			// All other statuses are removed, so with the setting on only approved peers reach the
			// TCP stage from this queue.
			mUDPQueue.remove(rspQueueItem);
		}
	}

	/**
	 * Check UDB message queue and send TCP message if necessary.
	 * 
	 */
	private void checkUDPQueue() {
		// While a TCP exchange exists, UDP only marks itself busy and copies the TCP role; it is
		// called again when the exchange ends (finishProcessTCP, timeout or failed send).
		if (mTCPThread != null) {
			mUDPState = Common.STATE_UDP_BUSY_K;
			mUDPIsSender = mTCPIsSender;
			return;
		} else if (mUDPIsSender == true) {

			if (mTCPThread == null) {
				// Send notification messages.
				if (mUDPNotifyIPAddress.size() > 0) {
					notifyUDPQueue("", false); // Clear all entities in UDP
												// queue
												// related with IP address in
												// the notify array.
				}

				// Get message type and sender usage from message queue.
				int msgType = 0;
				int msgStatus = -1;
				// The first queued idle answer starts a TCP exchange as the connecting side and
				// returns; busy answers are passed over.
				for (ContentValues msgInfo : mUDPQueue) {
					msgType = msgInfo.getAsInteger("MsgType");

					if (msgType == Common.MSG_HELLO_RSP_K) {
						msgStatus = msgInfo.getAsInteger("SpecValue");

						if (msgStatus == Common.MSG_HELLO_RSP_STATUS_IDLE_K) {
							// Create TCP connection.
							if (mTCPThread == null) {
								mUDPState = Common.STATE_UDP_BUSY_K;
								mTCPIsSender = true;
								mTCPMsgInfo = msgInfo;
								createThreadTCP.sendEmptyMessage(0);
								return;
							}
						}
					}
				}

				// Examines another device.
				mUDPState = Common.STATE_UDP_IDLE_K;
				// With no idle peer the method calls itself once as non-sender, which decides from
				// the queue size whether to finish the cycle or contact the remaining peers.
				mUDPIsSender = false;
				this.checkUDPQueue();
			} else {
				mUDPState = Common.STATE_UDP_BUSY_K;
			}

		} else {
			// An empty queue ends the cycle: the widget is updated, then a remembered create-news
			// request restarts detection, or else the voucher update is flushed and UDP becomes
			// idle.
			if (mUDPQueue.size() == 0) {
				// Notifies to widget.
				notifyWidget();

				if (mHasCreatedNews == true)
				{
					mHasCreatedNews = false;
					detectUDPBroadcastDevices();
				} else {
					// Notifies to gui.
					notifyVoucher(-1, null, null, -1, 0);

					mUDPState = Common.STATE_UDP_IDLE_K;
				}
			} else {
				// Remaining peers (busy ones and requesters) get direct hellos again unless a
				// detection round is already running.
				if (mUDPState != Common.STATE_UDP_NETWORK_DETECT_K) {
					detectUDPQueueDevices();
				}
			}
		}
	}

	/**
	 * Check message in the queue and compare whether or not having the same.
	 * 
	 * @param aQueue
	 *            Message queue.
	 * @param aMsgInfo
	 *            Message need comparing with those in the queue.
	 * @return TRUE if has the same, FALSE otherwise.
	 */
	private boolean checkUDPExistMessage(ArrayList<ContentValues> aQueue, ContentValues aMsgInfo) {
		boolean returnResult = false;

		// A match needs both IP and message type, so a request and an answer from the same peer
		// are kept as separate entries.
		for (ContentValues msgInfo : aQueue) {
			// same if ip address and message type match
			if (aMsgInfo.getAsString("IpAddr").equals(msgInfo.getAsString("IpAddr"))
					&& aMsgInfo.getAsInteger("MsgType") == msgInfo.getAsInteger("MsgType")) {
				returnResult = true;
				break;
			}

		}

		return returnResult;
	}

	/**
	 * Check host existed in hot account queue.
	 * 
	 * @param aQueue
	 *            Message queue.
	 * @param aMsgInfo
	 *            Message need comparing with those in the queue.
	 * @return TRUE if has the same, FALSE otherwise.
	 */
	private boolean checkUDPExistHost(ArrayList<ContentValues> aQueue, ContentValues aMsgInfo) {
		boolean returnResult = false;

		for (ContentValues msgInfo : aQueue) {
			// Matching IP or matching account name counts as the same host, so two peers with the
			// same name appear once.
			if (aMsgInfo.getAsString("IpAddr").equals(msgInfo.getAsString("IpAddr"))
					|| aMsgInfo.getAsString("AccountName").equals(msgInfo.getAsString("AccountName"))) {
				returnResult = true;
				break;
			}
		}
		return returnResult;
	}

	/**
	 * Clear UDP data.
	 * 
	 */
	private void clearUDPData() {
		try {
			// The SD-card receiver is registered by the UDP thread, so it is removed together with
			// the UDP layer.
			if (mSdCardRemovalReceiver != null) {
				this.unregisterReceiver(mSdCardRemovalReceiver);
				mSdCardRemovalReceiver = null;
			}

			// Set before the socket is closed so the UDP thread, woken by the close, leaves its
			// loop without running its own cleanup.
			mUDPIsClosed = true;

			mUDPSendPacket = null;
			mUDPReceivePacket = null;
			if (mUDPSocket != null) {
				mUDPSocket.close();
				mUDPSocket = null;
			}
			if (mUDPThread != null) {
				// The field is cleared before the interrupt so checks for a UDP thread fail
				// immediately.
				Thread tempThread = mUDPThread;
				mUDPThread = null;
				tempThread.interrupt();
			}
		} catch (Exception e) {
			// Do nothing
		}
		// Only a request to the runtime; nothing depends on it running.
		System.gc();
	}

	/**
	 * Sends UDP message.
	 * 
	 * @param aMessage
	 *            The message that needs sending.
	 * @param aDestinationAddress
	 *            The destination IP address.
	 */
	private boolean sendUDPData(byte[] aMessage, String aDestinationAddress) {
		InetAddress ipAddressReceiver = null;
		boolean returnResult = false;

		// Without a socket and a live UDP thread nothing is sent and the result is false.
		if (aMessage != null && mUDPSocket != null && mUDPThread != null) {
			// The send packet is created once and reused; data, length, address and port are all
			// reset on every call.
			if (mUDPSendPacket == null) {
				mUDPSendPacket = new DatagramPacket(aMessage, aMessage.length);
			}

			try {
				// Any failure, from address parsing to the send itself, just returns false.
				ipAddressReceiver = InetAddress.getByName(aDestinationAddress);

				mUDPSendPacket.setData(aMessage);
				mUDPSendPacket.setLength(aMessage.length);
				mUDPSendPacket.setAddress(ipAddressReceiver);
				// Every message goes to the same fixed UDP port the peers listen on.
				mUDPSendPacket.setPort(Common.PORT_UDP_K);
				mUDPSocket.send(mUDPSendPacket);

				returnResult = true;
			} catch (Exception aE) {
				// Do nothing.
			}
		}

		return returnResult;
	}

	/**
	 * Stop UDP timer.
	 * 
	 * @param aMessage
	 *            Message description.
	 */
	private void stopUDPTimer(String aMessage) {
		// Cancel plus purge drops pending tasks; the field is nulled so the detection methods
		// create a new Timer.
		if (mUDPTimer != null) {
			mUDPTimer.cancel();
			mUDPTimer.purge();
			mUDPTimer = null;

		}
	}

	/**
	 * Detects UDP broadcast devices. The sender will send the hello
	 * message to every address in the range and wait for rsp messages coming
	 * from other devices before finishing the detection.
	 * 
	 */
	private void detectUDPBroadcastDevices() {
		mUDPIsSender = true;
		// Starting a round resets the sender role, so answers arriving now can start TCP at once.
		mUDPState = Common.STATE_UDP_NETWORK_DETECT_K; // thi dang o trang thai UDP

		// Stop timer.
		stopUDPTimer("sendBroadcastUDP() - Stop UDP timer");

		// Initialize UDP timer again.
		mUDPTimer = new Timer(true);

		try {

			// The task runs immediately and then every Common.TIMER0_K ms; its fields are set once
			// when the task is created.
			mUDPTimer.schedule(new TimerTask() {
				// Send broadcast message.
				private String broadcastAddress = Common.getPrefixRangeAddress(BackgroundService.this.getApplicationContext());
				private byte[] msgHelloReq = createUDPMsgHelloReq();
				private int indexIP = 0; // ip send
				// Number of host numbers in the local range; hellos go to 1 through this value
				// minus one.
				private int MaxIndexIP = Common.getNumberBroadcastAddress(BackgroundService.this.getApplicationContext());
					
				// This device's own address, skipped so it never greets itself.
				String devIP = Common.getDeviceIPAddress(BackgroundService.this.getApplicationContext());
			
				@Override
				public void run() {
					// indexIP is incremented before use. Example with MaxIndexIP 255 and
					// DETECT_BROADCAST_RANGE_K 10: ticks 1 to 254 send to .1 up to .254, ticks 255
					// to 264 send nothing while answers arrive, and tick 265 ends the round.
					indexIP++; // lay ip tiep theo
					// The end of the round calls finishDetectUDP from the timer thread.
					if (indexIP < MaxIndexIP) {
						// Send message hello.
						String sndIP = broadcastAddress + indexIP;
						if (!sndIP.equals(devIP)) { // ko gui cho chinh minh
							sendUDPData(msgHelloReq, sndIP);
						}
					} else if (indexIP == MaxIndexIP + Common.DETECT_BROADCAST_RANGE_K) {
						// Waiting time for responses is over.
						stopUDPTimer("detectBroadcastDevices() - Stop UDP timer");
						// Detect broadcast devices.
						finishDetectUDP();
					}
				}
			}, 0, Common.TIMER0_K);
		} catch (Exception aE) {
			// Stop timer.
			stopUDPTimer("sendBroadcastUDP() - Stop UDP timer");
		}
	}

	/**
	 * Detect UDP devices which have information in the UDP queue.
	 * 
	 */
	private void detectUDPQueueDevices() {
		// Send notification messages.
		if (mUDPNotifyIPAddress.size() > 0) {
			notifyUDPQueue("", false); // Clear all entities in UDP queue
										// related with IP address in the notify
										// array.
		}

		// Duplicate IPs are removed first so a peer queued twice is not greeted extra times.
		this.filterUDPQueueDistinct();

		// The round counts as detection, so answers arriving now can start TCP at once and
		// notifyUDPQueue defers removals.
		mUDPIsSender = true;
		mUDPState = Common.STATE_UDP_NETWORK_DETECT_K;

		// Each queued device is contacted three times.
		mUDPMsgList.clear();
		for (int i = 0; i < Common.MAX_REPEAT_COUNT_K; i++) {
			// Example with MAX_REPEAT_COUNT_K 3 and peers [a, b]: the list becomes [a, b, a, b, a,
			// b], one entry sent per tick.
			mUDPMsgList.addAll(mUDPQueue);
		}
		// The queue is emptied so answers to these hellos refill it.
		mUDPQueue.clear();
		// Stop timer.
		stopUDPTimer("sendBroadcastUDP() - Stop UDP timer");

		// Initialize UDP timer again.
		mUDPTimer = new Timer(true);

		try {

			mUDPTimer.schedule(new TimerTask() {
				private byte[] msgHelloReq = null;
				// Starts at -1 so the first tick sends entry 0.
				private int indexIP = -1;

				@Override
				public void run() {
					indexIP++;
					// After the last entry the task waits Common.DETECT_QUEUE_RANGE_K more ticks
					// of Common.TIMER6_K ms for answers, then ends the round through
					// finishDetectUDP.
					if (indexIP < mUDPMsgList.size()) {
						// A fresh hello is built for every send.
						msgHelloReq = createUDPMsgHelloReq();
						sendUDPData(msgHelloReq, mUDPMsgList.get(indexIP).getAsString("IpAddr"));
					} else if (indexIP == mUDPMsgList.size() + Common.DETECT_QUEUE_RANGE_K) {
						// Stop timer.
						stopUDPTimer("detectUDPQueueDevices() - Stop UDP timer");

						// Detect broadcast devices.
						finishDetectUDP();
					}
				}
			}, 0, Common.TIMER6_K);

		} catch (Exception aE) {
			// Stop timer.
			stopUDPTimer("sendBroadcastUDP() - Stop UDP timer");
		}
	}

	/**
	 * Do something after detect UDP broadcast devices has done.
	 * 
	 */
	private void finishDetectUDP() {
		// Runs on the timer thread. The whitelist filter runs before checkUDPQueue, so with the
		// setting on the queue it scans holds only approved peers.
		this.filterUDPQueueWhiteList();
		this.checkUDPQueue();
	}

	/**
	 * Decode data receiving from TCP in rest mode from other node.
	 * 
	 * @param aReceiveData
	 *            Data received by the TCP in rest mode.
	 * 
	 */
	private void decodeTCPData(byte[] aReceiveData) {
		ByteBuffer byteBuffer = null;
		int msgType = 0;
		String macAddressStr = null;
		byte[] macAddress = new byte[Common.MACADDRESS_LENGTH_K];
		ContentValues msgInfo = null;

		if (aReceiveData != null) {
			byteBuffer = ByteBuffer.wrap(aReceiveData);
			msgInfo = new ContentValues();

			try {
				// Get type of message.
				msgType = byteBuffer.get();
				// The type and MAC are collected first for distributeTCPMessage.
				msgInfo.put("MsgType", msgType);

				// Get sender's mac address.
				byteBuffer.position(5);
				byteBuffer.get(macAddress);
				// A header whose MAC does not give a valid hex string is dropped without decoding
				// the body.
				macAddressStr = Common.convertByteArrayToHexString(macAddress);

				// Distribute message with a suitable function.
				if (macAddressStr != null && macAddressStr.length() == Common.MACADDRESS_LENGHT_K) {
					msgInfo.put("MacAddress", macAddressStr);

					// The body decoder runs before distributeTCPMessage, so the handlers find the
					// id lists and mTCPReceivedNews already updated.
					if (msgType == Common.MSG_START_SECTION_RSP_K) {
						mTCPNewsList = decodeTCPStartSectionRsp(aReceiveData);
					} else if (msgType == Common.MSG_START_SECTION_REQ_K) {
						// A start-section request reaching the connecting side is the peer's
						// offer, kept apart from mTCPNewsList, which holds what the peer asked
						// for.
						if (mTCPIsSender == true) {
							mTCPRequestNewsList = decodeTCPStartSectionReq(aReceiveData);
						} else {
							// On the accepting side the request is the connector's offer, stored
							// where receiver_receive_start_section_req filters it.
							mTCPNewsList = decodeTCPStartSectionReq(aReceiveData);
						}
					} else if (msgType == Common.MSG_CONTENT_DATA_IND_K) {
						decodeTCPContentDataInd(aReceiveData);
					} else if (msgType == Common.MSG_MEDIA_DATA_IND_K) {
						decodeTCPMediaDataInd(aReceiveData);
					}
					// Distribute TCP message according to the message type.
					this.distributeTCPMessage(msgInfo);
				}
			} catch (Exception aE) {
				// Do nothing.
			}
		}
	}

	/**
	 * Extract news information contained in the message received.
	 * 
	 * @param aReceiveData
	 *            Data received from other nodes coming to rest mode.
	 * @return News (header) list.
	 * 
	 */
	private ArrayList<ContentValues> decodeTCPStartSectionReq(byte[] aReceiveData) {
		ContentValues news = null;
		ByteBuffer byteBuffer = null;

		// Ids are 10 bytes on the wire; as hex they must have Common.IDNEWS_LENGHT_K characters.
		byte[] idNews = new byte[10];
		byte[] createdDate = new byte[Common.DATE_LONG_LENGTH_K];
		// Scratch space consumed after an invalid id before moving on to the next entry.
		byte[] aField = new byte[20];

		String idNewsStr = null;

		ArrayList<ContentValues> TCPNewsList = null;

		int i = 0;
		int newsNumber = 0;

		if (aReceiveData != null) {
			byteBuffer = ByteBuffer.wrap(aReceiveData);
			// The body starts right after the header.
			byteBuffer.position(Common.HEADER_LENGTH_K);
			TCPNewsList = new ArrayList<ContentValues>();
			try {
				// A 2-byte count comes first; each entry then holds the id, the created date as
				// DATE_LONG_LENGTH_K bytes of text, a category byte and a voucher byte, as written
				// by createTCPMsgStartSectionReq.
				newsNumber = byteBuffer.getShort();

				for (i = 0; i < newsNumber; i++) {
					news = new ContentValues();

					// Get news id.
					byteBuffer.get(idNews);
					idNewsStr = Common.convertByteArrayToHexString(idNews);
					if (idNewsStr != null && idNewsStr.length() == Common.IDNEWS_LENGHT_K) {
						news.put("Id_News", idNewsStr);
					} else {
						// Receives the overplus data.
						byteBuffer.get(aField);
						continue;
					}

					byteBuffer.get(createdDate);
					// The date stays text; filterTCPNewsList parses it with yyyy-MM-dd HH:mm:ss.
					news.put("CreatedDate", new String(createdDate, Common.ENCODING_UTF8));
					news.put("Category", byteBuffer.get());
					news.put("IsVoucher", byteBuffer.get());
					TCPNewsList.add(news);
				}
			} catch (Exception aE) {
				// Reading past the end discards the whole list and the caller gets null.
				TCPNewsList = null;
			}
		}

		return TCPNewsList;
	}

	/**
	 * Extract news information contained in the message received.
	 * 
	 * @param aReceiveData
	 *            Data received from other nodes coming to rest mode.
	 * @return News (header) list.
	 * 
	 */
	private ArrayList<ContentValues> decodeTCPStartSectionRsp(byte[] aReceiveData) {
		ContentValues news = null;
		ByteBuffer byteBuffer = null;

		byte[] idNews = new byte[10];

		String idNewsStr = null;

		ArrayList<ContentValues> TCPNewsList = null;

		int i = 0;
		int newsNumber = 0;

		if (aReceiveData != null) {
			byteBuffer = ByteBuffer.wrap(aReceiveData);
			byteBuffer.position(Common.HEADER_LENGTH_K);
			TCPNewsList = new ArrayList<ContentValues>();
			try {
				// Entries are bare 10-byte ids; an invalid one is skipped without extra reads.
				newsNumber = byteBuffer.getShort();

				for (i = 0; i < newsNumber; i++) {
					// Get news id.
					byteBuffer.get(idNews);
					news = new ContentValues();
					idNewsStr = Common.convertByteArrayToHexString(idNews);
					if (idNewsStr != null && idNewsStr.length() == Common.IDNEWS_LENGHT_K) {
						// Add news id.
						news.put("Id_News", idNewsStr);
						TCPNewsList.add(news);
					}
				}
			} catch (Exception aE) {
				// Any read error discards the whole list.
				TCPNewsList = null;
			}
		}
		return TCPNewsList;
	}

	/**
	 * Decode message application and content
	 * 
	 * @param aReceiveData
	 */
	private void decodeTCPContentDataInd(byte[] aReceiveData) {
		if (aReceiveData != null) {
			if (aReceiveData.length > 11)
			{
				// Content messages reuse header byte 11 as a flag: non-zero marks a comment batch
				// for the news being received (see sendTCPComments).
				if (aReceiveData[11] != 0) // neu day la binh luan
				{
					decodeTCPComment(aReceiveData);
					return;
				}
			}
			// khong thi la ghi cai moi
			mTCPReceivedNews = null;
			// A new news resets the package and last-media flags that decodeTCPMediaDataInd and
			// solveTCPMsgMediaDataInd rely on.
			mTCPHasReceivePackage = true;
			mTCPIsLastMedia = false;

			// Get the maximum news number you will receive in your device.
			int maxNewsNumber = mDatabaseService.getSettings("MaximumNewsNumber");

			// Get the current news number in your device.
			int currentNewsNumber = mDatabaseService.getCountNewsInDatabase();
			// The news is parsed unless the store holds exactly MaximumNewsNumber items; a setting
			// of 0 or less means no limit. Example: max 50 with 50 stored skips it and sets
			// mTCPHasReceiveNews false; max 0 always parses.
			mTCPHasReceiveNews = true;

			// Compare the number of news with the maximum number.
			if (maxNewsNumber != currentNewsNumber || maxNewsNumber <= 0) {
				// Create temp values.
				byte[] aField = new byte[Common.NEWS_CONTENT_LENGTH_K];
				// The id is read as 10 raw bytes and turned into hex.
				byte[] idNews = new byte[10];
				ByteBuffer bytebuffer = null;
				ArrayList<MediaDto> mediaList = new ArrayList<MediaDto>();
				MediaDto media = null;
				// Format used for the local receive date set at the end.
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				String idNewsStr = null;
				String mediaPath = null;

				int i = 0;
				int mediaNumber = 0;

				try {
					bytebuffer = ByteBuffer.wrap(aReceiveData);
					bytebuffer.position(Common.HEADER_LENGTH_K);
					bytebuffer.get(idNews);

					idNewsStr = Common.convertByteArrayToHexString(idNews);
					if (idNewsStr != null && idNewsStr.length() == Common.IDNEWS_LENGHT_K) {
						mTCPReceivedNews = new NewsDto();
						mTCPReceivedNews.setmIdNews(idNewsStr);
						// The first MACADDRESS_LENGHT_K hex characters of the id are taken as the
						// author's MAC, the same split filterTCPNewsList uses.
						mTCPReceivedNews.setmMacAddress(idNewsStr.substring(0, Common.MACADDRESS_LENGHT_K));
					} else {
						return;
					}

					// Fixed-width text fields are read into the shared scratch buffer and trimmed,
					// matching createTCPMsgContentDataInd, which moves past the full width of each
					// field.
					bytebuffer.get(aField, 0, Common.NEWS_TITLE_LENGTH_K);
					mTCPReceivedNews.setmTitle(new String(aField, 0, Common.NEWS_TITLE_LENGTH_K, Common.ENCODING_UTF8).trim());
					// The sender writes its own local rating here when it has one.
					mTCPReceivedNews.setmRate(bytebuffer.getFloat());

					// The local rating starts at 0 so this device's vote is kept apart from the
					// carried rate.
					mTCPReceivedNews.setmGUIRate(0);
					mTCPReceivedNews.setmCategory(bytebuffer.get());

					bytebuffer.get(aField);
					mTCPReceivedNews.setmContent(new String(aField, Common.ENCODING_UTF8).trim());

					// Count of nodes the news has passed, carried as an int.
					mTCPReceivedNews.setmPassedNodeNumber(bytebuffer.getInt());

					bytebuffer.get(aField, 0, Common.DATE_LONG_LENGTH_K);
					mTCPReceivedNews.setmCreatedDate(new String(aField, 0, Common.DATE_LONG_LENGTH_K, Common.ENCODING_UTF8).trim());

					bytebuffer.get(aField, 0, Common.NEWS_ADDRESS_LENGTH_K);
					mTCPReceivedNews.setmAddress(new String(aField, 0, Common.NEWS_ADDRESS_LENGTH_K, Common.ENCODING_UTF8).trim());

					mTCPReceivedNews.setmRatedUserNumber(bytebuffer.getInt());

					bytebuffer.get(aField, 0, Common.USER_NAME_LENGTH_K);
					mTCPReceivedNews.setmUserName(new String(aField, 0, Common.USER_NAME_LENGTH_K, Common.ENCODING_UTF8).trim());

					// Category 5 carries no price and voucher part.
					if (mTCPReceivedNews.getmCategory() != Common.GET_DAILY) {
						mTCPReceivedNews.setmPrice(bytebuffer.getDouble());

						mTCPReceivedNews.setmDiscount(bytebuffer.getShort());

						bytebuffer.get(aField, 0, Common.NEWS_CURRENCY_LENGTH_K);
						mTCPReceivedNews.setmCurrency(new String(aField, 0, Common.NEWS_CURRENCY_LENGTH_K, Common.ENCODING_UTF8).trim());

						bytebuffer.get(aField, 0, Common.DATE_SHORT_LENGTH_K);
						mTCPReceivedNews.setmStartedDate(new String(aField, 0, Common.DATE_SHORT_LENGTH_K, Common.ENCODING_UTF8).trim());

						bytebuffer.get(aField, 0, Common.DATE_SHORT_LENGTH_K);

						mTCPReceivedNews.setmExpirationDate(new String(aField, 0, Common.DATE_SHORT_LENGTH_K, Common.ENCODING_UTF8).trim());

						bytebuffer.get(aField, 0, Common.NEWS_LINK_LENGTH_K);
						mTCPReceivedNews.setmLink(new String(aField, 0, Common.NEWS_LINK_LENGTH_K, Common.ENCODING_UTF8).trim());

						bytebuffer.get(aField, 0, Common.NEWS_PHONE_LENGTH_K);
						mTCPReceivedNews.setmPhone(new String(aField, 0, Common.NEWS_PHONE_LENGTH_K, Common.ENCODING_UTF8).trim());

						// A voucher flag above zero becomes IsVoucher 2, the value senders test
						// with >= 2.
						if (bytebuffer.get() > 0) // vourcher
						{
							mTCPReceivedNews.setmIsVoucher(2);

							mTCPReceivedNews.setmVoucherPoint(bytebuffer.getShort());

							mTCPReceivedNews.setmQuantity(bytebuffer.getShort());

							bytebuffer.get(aField, 0, Common.DATE_SHORT_LENGTH_K);
							mTCPReceivedNews.setmStartedDateVoucher(new String(aField, 0, Common.DATE_SHORT_LENGTH_K, Common.ENCODING_UTF8).trim());

							bytebuffer.get(aField, 0, Common.DATE_SHORT_LENGTH_K);
							mTCPReceivedNews.setmExpirationDateVoucher(new String(aField, 0, Common.DATE_SHORT_LENGTH_K, Common.ENCODING_UTF8).trim());

							bytebuffer.get(aField);
							mTCPReceivedNews.setmContentVoucher(new String(aField, Common.ENCODING_UTF8).trim());

							// The receiver starts with the full voucher points, which it can later
							// spend when sending or give away through share-point messages.
							mTCPReceivedNews.setmUserPoint(mTCPReceivedNews.getmVoucherPoint());

						} else {
							mTCPReceivedNews.setmIsVoucher(0);
						}
					}

					// Get the media number.
					mediaNumber = bytebuffer.get();

					// Set when any media has one of the two video-link types.
					boolean isYoutubeVideo = false;
					// Get the media path and type.
					File sdcard = Environment.getExternalStorageDirectory();
					// Each media entry is a path field, a type byte and three floats; every path
					// except link media is rewritten to the app's folder on external storage,
					// keeping only the file name.
					for (i = 0; i < mediaNumber; i++) {
						media = new MediaDto();

						bytebuffer.get(aField, 0, Common.MEDIA_PATH_LENGTH_K);
						mediaPath = new String(aField, 0, Common.MEDIA_PATH_LENGTH_K, Common.ENCODING_UTF8).trim();
						media.setmType(bytebuffer.get());

						// Either video type sets the flag; the count is lowered once after the
						// loop.
						if (media.getmType() == Common.MEDIA_TYPE_YOUTUBE_K || media.getmType() == Common.MEDIA_TYPE_YOUTUBE_LINK_K) {
							isYoutubeVideo = true;

						}

						if (media.getmType() == Common.MEDIA_TYPE_YOUTUBE_LINK_K) {
							media.setmMediaPath(mediaPath);

						} else {
							// Example: a sender path ending in /x/a.jpg becomes <external
							// storage>/Android/data/<app folder>/a.jpg.
							String[] fileArr = mediaPath.split("/");
							String fileName = sdcard.getPath() + "/Android/data/com.ivc.womma" + "/"
									+ fileArr[fileArr.length - 1];
							media.setmMediaPath(fileName);

						}

						media.setmLongitude(bytebuffer.getFloat());
						media.setmLatitude(bytebuffer.getFloat());
						media.setmAltitude(bytebuffer.getFloat());

						mediaList.add(media);
					}

					// The media count drops by one when any video-link item exists; the list
					// itself keeps all entries.
					if (isYoutubeVideo == true) {
						mediaNumber--;
					}
					// Set media number.
					mTCPReceivedNews.setmMediaNumber(mediaNumber);

					// Set media list of news.
					if (mediaNumber > 0) {
						// With a count of zero the list is not attached.
						mTCPReceivedNews.setmArrayListMedia(mediaList);
					}

					// Set the receive date.
					mTCPReceivedNews.setmReceiveDate(dateFormat.format(new Date()));
				} catch (Exception aE) {
					// Any parse error drops the news; its later media packets are then ignored
					// because decodeTCPMediaDataInd needs a non-null news.
					mTCPReceivedNews = null;
				}
			} else {
				// The skipped news is remembered so solveTCPMsgMediaDataInd still restarts the
				// timer.
				mTCPHasReceiveNews = false;
			}
		}
	}

	/**
	 * Decode comments contained in the received message.
	 * 
	 * @param aReceiveData
	 */
	private void decodeTCPComment(byte[] aReceiveData) {
		if (aReceiveData != null && mTCPReceivedNews != null) { // dang co tin
																// trong jang
																// nhan
			// Create obj and temp values.
			ArrayList<CommentDto> commentList = null;
			CommentDto comment = null;
			byte[] aField = new byte[Common.COMMENT_CONTENT_LENGTH_K];
			ByteBuffer bytebuffer = null;
			// msg info
			int commentNumber = 0;
			int msgLength = 0;
			int i = 0;

			try {
				bytebuffer = ByteBuffer.wrap(aReceiveData);
				bytebuffer.position(1); // index where start count
				// The comment count comes from the header length: (length - header) divided by the
				// size of one record. Example: a length of header + 3 records gives 3 comments; a
				// remainder is ignored.
				msgLength = bytebuffer.getInt();
				bytebuffer.position(Common.HEADER_LENGTH_K); // where start get

				commentNumber = (msgLength - Common.HEADER_LENGTH_K) / (Common.USER_NAME_LENGTH_K + Common.COMMENT_CONTENT_LENGTH_K + Common.DATE_COMMENT_LENGTH_K);

				// Only process messages with data.
				if (commentNumber != 0) {
					// Comments are appended to the news's existing list, so several batches
					// accumulate.
					commentList = mTCPReceivedNews.getmArrayListComment();

					for (i = 0; i < commentNumber; i++) {
						comment = new CommentDto();
						bytebuffer.get(aField, 0, Common.USER_NAME_LENGTH_K);
						comment.setmUserName(new String(aField, 0, Common.USER_NAME_LENGTH_K, Common.ENCODING_UTF8).trim());

						bytebuffer.get(aField, 0, Common.COMMENT_CONTENT_LENGTH_K);
						comment.setmContent(new String(aField, 0, Common.COMMENT_CONTENT_LENGTH_K, Common.ENCODING_UTF8).trim());

						bytebuffer.get(aField, 0, Common.DATE_COMMENT_LENGTH_K);
						comment.setmCommentedDate(new String(aField, 0, Common.DATE_COMMENT_LENGTH_K, Common.ENCODING_UTF8).trim());

						commentList.add(comment);
					}

					// Setting the list back keeps the news consistent when the getter hands out a
					// different list object.
					mTCPReceivedNews.setmArrayListComment(commentList);
				}
			} catch (Exception aE) {
			}
		}
	}

	/**
	 * Decode media data sent from other nodes.
	 * 
	 * @param aReceiveData
	 *            Data sent from sender.
	 */
	private void decodeTCPMediaDataInd(byte[] aReceiveData) {
		// cho nay nhan 1 goi
		if (mTCPHasReceivePackage == true && aReceiveData != null && mTCPReceivedNews != null) {
			// Create obj and temp values.
			ByteBuffer byteBuffer = null;
			byte[] packageData;
			ContentValues packageRaw;
			ArrayList<ContentValues> packageList = null;
			// attached media
			MediaDto media = null;
			ArrayList<MediaDto> mediaList = null;
			int packageNumber = 0;
			int mediaIndex = 0;
			int packageIndex = 0;
			int packageLength = 0;
			int msgLength = 0;

			// Extract data.
			byteBuffer = ByteBuffer.wrap(aReceiveData);
			byteBuffer.position(1);

			// lay gia tri kich thuoc thong diep
			msgLength = byteBuffer.getInt();
			// The media index, package count and package index are read from offset 42 onward; the
			// raw bytes follow them.
			byteBuffer.position(42); // vi tri kich thuoc
										// sau goi tin

			mediaIndex = byteBuffer.get(); //chi muc noi dung
			packageNumber = byteBuffer.getShort(); //tong so goi tin trong noi dung
			packageIndex = byteBuffer.getShort(); //chi muc trong noi dung

			packageLength = msgLength - Common.HEADER_LENGTH_K - Common.MSG_MEDIA_DATA_IND_DATA_INFO_LENGTH_K; //kich thuoc goi tin
			packageData = new byte[packageLength];

			packageList = new ArrayList<ContentValues>();
			mediaList = new ArrayList<MediaDto>();

			try {
				// Get media data.
				media = mTCPReceivedNews.getmArrayListMedia().get(mediaIndex);

				// -1 marks a media whose package count is not known yet; the first packet fills it
				// in.
				if (media.getmPackageNumber() == -1) {
					media.setmPackageNumber(packageNumber);
				}

				// The last package of the last media marks the end of the news, which
				// solveTCPMsgMediaDataInd then checks.
				if (mediaIndex == mTCPReceivedNews.getmMediaNumber() - 1
						&& packageIndex == media.getmPackageNumber() - 1) {
					mTCPIsLastMedia = true;
				}

				// Packets must arrive in order: one is accepted only when its index equals the
				// number already stored. Example: with 2 stored, index 2 is appended, index 3
				// clears mTCPHasReceivePackage and blocks the rest of this news.
				if (media.getmPackageList().size() == packageIndex) {

					// Add package data.
					packageRaw = new ContentValues();
					packageList = media.getmPackageList();

					byteBuffer.get(packageData);
					packageRaw.put("MediaPackRaw", packageData);
					packageList.add(packageRaw);

					// The updated list and media are written back into the news.
					media.setmPackageList(packageList);

					// Add media.
					mediaList = mTCPReceivedNews.getmArrayListMedia();
					mediaList.set(mediaIndex, media);

					mTCPReceivedNews.setmArrayListMedia(mediaList);
				} else {
					mTCPHasReceivePackage = false;
				}
			} catch (Exception aE) {
			}
		}
	}

	/**
	 * Extract information from UDP share point request.
	 * 
	 * @param aIP
	 *            The IP address of the device received share point request.
	 * @param aReceiveData
	 *            Information received from the sender.
	 */
	private void decodeUDPMsgSharePointReq(String aIP, byte[] aReceiveData) {
		String idNewsStr = null;
		String userName = null;
		String destinationIP = aIP;
		
		int ipAddress = 0;
		// Status 1 means failure until points are actually moved.
		int status = 1; // co loi
		int sharePoint = 0;
		int userPoint = 0;

		NewsDto newsDto = null;
		ByteBuffer byteBuffer = null;

		byte[] accountName = new byte[Common.USER_NAME_LENGTH_K];
		byte[] idNews = new byte[Common.MSG_SHARE_POINT_REQ_IDNEWS_K];
		byte[] msgShareRsp = null;

		byteBuffer = ByteBuffer.wrap(aReceiveData);
		// Get common part of rsp message.
		byteBuffer.position(Common.HEADER_LENGTH_K);
		byteBuffer.get(idNews);
		idNewsStr = Common.convertByteArrayToHexString(idNews);

		// After the header come the 10-byte id, the requested points as an int, and the account
		// name.
		sharePoint = byteBuffer.getInt();
		// Get account name.
		byteBuffer.get(accountName);
		try {
			userName = new String(accountName, 0, Common.USER_NAME_LENGTH_K, Common.ENCODING_UTF8).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// A positive header IP replaces the datagram source as the reply address.
		byteBuffer.position(Common.USER_IP_POS_K);
		ipAddress = byteBuffer.getInt();
		if (ipAddress > 0) {
			destinationIP = Common.formatIP(ipAddress);
		}

		// Get news dto.
		newsDto = mDatabaseService.getNews(idNewsStr);
		// Points move only if the news exists here, has points left and the request is positive.
		if (newsDto != null && newsDto.getmUserPoint() > 0 && sharePoint > 0) {
			userPoint = newsDto.getmUserPoint();

			// Give no more than the points that are left.
			if (sharePoint > userPoint) {
				// Example: a request for 5 with 3 left grants 3, leaving 0.
				sharePoint = userPoint;
			}

			// Trade vourcher.
			userPoint = userPoint - sharePoint;
			newsDto.setmUserPoint(userPoint);
			mDatabaseService.updateNews(newsDto);

			// Reaching zero reports the voucher to the server and adds it to mVoucherCounter,
			// which the notifyVoucher call below turns into a voucher notification.
			if (newsDto.getmUserPoint() == 0) {
				// Update vourcher.
				String url = NetworkConnection.createUrlUpdateVoucher(idNewsStr, mMacAddress);
				try {
					NetworkConnection.openHttpConnectionGet(url);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mVoucherCounter++;
			}

			// Set flag that variables are changed.
			mHasUpdateVoucher = true;
			// The response is always sent, with the granted points and status 0, or with the
			// requested points and status 1 when nothing moved.
			status = 0;

			try {
				// Notifies to gui.
				notifyVoucher(0, userName, idNewsStr, userPoint, 0);

				if (mVoucherCounter == 0) {
					// Ban thong bao
					soundNotification(idNewsStr, sharePoint, userName, newsDto.getmTitle());
				}
			} catch (Exception ex) {
			}
		}

		// Response.
		msgShareRsp = createUDPMsgSharePointRsp(idNewsStr, sharePoint, status);
		// Send UDP data.
		this.sendUDPData(msgShareRsp, destinationIP);
	}

	/**
	 * Extract information from UDP share point rsp.
	 * 
	 * @param aReceiveData
	 *            Information received from the sender.
	 */
	private void decodeUDPMsgSharePointRsp(byte[] aReceiveData) {
		String idNewsStr = null;
		String userName = null;

		int remainPoint = 0;
		int status = 1;
		int userPoint = 0;

		NewsDto newsDto = null;
		ByteBuffer byteBuffer = null;

		byte[] accountName = new byte[Common.USER_NAME_LENGTH_K];
		byte[] idNews = new byte[10];

		// Get common part of rsp message.
		byteBuffer = ByteBuffer.wrap(aReceiveData);
		byteBuffer.position(Common.HEADER_LENGTH_K);
		byteBuffer.get(idNews);
		idNewsStr = Common.convertByteArrayToHexString(idNews);

		// After the id come the granted points and the status as ints, then the account name.
		remainPoint = byteBuffer.getInt();
		status = byteBuffer.getInt();

		// Get account name.
		byteBuffer.get(accountName);
		try {
			userName = new String(accountName, 0, Common.USER_NAME_LENGTH_K, Common.ENCODING_UTF8).trim();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Get news dto.
		newsDto = mDatabaseService.getNews(idNewsStr);
		if (newsDto != null) {
			userPoint = newsDto.getmUserPoint();

			// Only status 0 adds the granted points to this device's balance; the GUI is told the
			// result either way.
			if (status == 0) {
				userPoint = userPoint + remainPoint;
				newsDto.setmUserPoint(userPoint);
				mDatabaseService.updateNews(newsDto);
			}

			// Set flag that variables are changed.
			mHasUpdateVoucher = true;

			// Notifies to gui.
			notifyVoucher(1, userName, idNewsStr, userPoint, status);
		}
	}

	/**
	 * Distribute message follow its type.
	 * 
	 * @param aMsgInfo
	 *            Infor of device sending message request.
	 */
	private void distributeTCPMessage(ContentValues aMsgInfo) {
		String macAddress = null;

		int typeMessage = -1;
		macAddress = aMsgInfo.getAsString("MacAddress");
		// Get type of message.
		typeMessage = aMsgInfo.getAsInteger("MsgType");

		// Exchange order. Connecting side: send start request (T1), get the peer's response (T2)
		// and the peer's own request, send the requested news, then ask for news or finish.
		// Accepting side: get the start request, send response and own request (T3), get the
		// connector's response, send those news and finish.
		if (mTCPIsSender == true) {
			if (typeMessage == Common.MSG_START_SECTION_REQ_K) {
				this.sender_receive_start_section_req(macAddress);
			} else if (typeMessage == Common.MSG_START_SECTION_RSP_K) {
				this.sender_receive_start_section_rsp();
			} else if (typeMessage == Common.MSG_CONTENT_DATA_IND_K) {
				this.sender_receive_content_data_ind();
			} else if (typeMessage == Common.MSG_MEDIA_DATA_IND_K) {
				this.sender_receive_media_data_ind();
			} else if (typeMessage == Common.MSG_FINISHED_TRANSACTION_IND_K) {
				this.sender_receive_finish_transaction_ind();
			}
		} else {
			if (typeMessage == Common.MSG_START_SECTION_REQ_K) {
				this.receiver_receive_start_section_req();
			} else if (typeMessage == Common.MSG_START_SECTION_RSP_K) {
				this.receiver_receive_start_section_rsp(macAddress);
			} else if (typeMessage == Common.MSG_CONTENT_DATA_IND_K) {
				this.receiver_receive_content_data_ind();
			} else if (typeMessage == Common.MSG_MEDIA_DATA_IND_K) {
				this.receiver_receive_media_data_ind();
			} else if (typeMessage == Common.MSG_FINISHED_TRANSACTION_IND_K) {
				this.receiver_receive_finish_transaction_ind();
			}
		}
	}

	/**
	 * Filter news list based on its mac address, category, expired date and
	 * whether or not it be in the black list.
	 * 
	 * @param aNewsList
	 *            The news list that needs processing.
	 * @return News list after filtering or NULL.
	 */
	private ArrayList<ContentValues> filterTCPNewsList(ArrayList<ContentValues> aNewsList) {
		// Create variables.
		int maxNewsNumber = 0;
		int currentNewsNumber = 0;
		int settingStatus = 0;
		String categoryStr = null;
		String macAddress = mMacAddress;
		String macAddressNews = null;

		/*
		 * - Check received time of NEWs is later in Nday - Check the identity
		 * ID of NEWs - Check the ID of NEWs is existed in the blacklist - Check
		 * the number of NEWs until the maximum number of received NEWs
		 */

		if (aNewsList == null) {
			// Null stays null so callers can tell a decode failure from an empty list.
			return null;
		} else if (aNewsList.size() == 0) {
			// An empty list is returned as is, without touching settings.
			return aNewsList;
		}

		// Create variables.
		ContentValues news = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int userStatus = 0;
		int receiveNewsWhiteList = 0;
		int hasReceiveOnlyVoucher = 0;
		byte category = 0;
		byte isVoucher = 0;
		Date createdDate = null;
		String idNews = null;
		receiveNewsWhiteList = mDatabaseService.getSettings("ReceiveNewsFromWhitelist");
		hasReceiveOnlyVoucher = mDatabaseService.getSettings("ReceivedVoucher");

		try {
			// Walking from the end lets remove(news) drop items without skipping the next one.
			for (int i = aNewsList.size() - 1; i >= 0; i--) {
				// Get news object.
				news = aNewsList.get(i);

				// Check mac address.
				idNews = news.getAsString("Id_News");
				// Own news, whose id prefix is this device's MAC, is never taken back.
				macAddressNews = idNews.substring(0, Common.MACADDRESS_LENGHT_K);
				if (macAddress.equals(macAddressNews) == true) {
					aNewsList.remove(news);
					continue;
				}

				// Check has received only voucher.
				if (hasReceiveOnlyVoucher == 1) {
					// With ReceivedVoucher 1 only IsVoucher values of 2 or more pass.
					isVoucher = news.getAsByte("IsVoucher");
					if (isVoucher < 2) {
						aNewsList.remove(news);
						continue;
					}
				}

				// Check created date and expire date.
				createdDate = dateFormat.parse(news.getAsString("CreatedDate"));
				// Items created before the NewsExistDuration window are dropped; an unparsable
				// date jumps to the catch and nulls the whole list.
				if (checkTCPNewsExistDuration(createdDate) == false) {
					aNewsList.remove(news);
					continue;
				}

				// Check setting status.
				category = news.getAsByte("Category");
				// The category's setting name comes from Common.getCategoryName; setting 0 means
				// the user turned that category off.
				categoryStr = Common.getCategoryName(category, getApplicationContext());
				settingStatus = mDatabaseService.getSettings(categoryStr);
				if (settingStatus == 0) {
					aNewsList.remove(news);
					continue;
				}

				// Check whether or not in white or black list.
				userStatus = mDatabaseService.getUserStatus(macAddressNews);
				// Blacklisted authors are always dropped; with ReceiveNewsFromWhitelist on, normal
				// or unknown (-1) authors are dropped as well.
				if (userStatus == Common.USER_STATUS_BLACKLIST_K || userStatus == Common.USER_STATUS_BLACKWHITELIST_K) {
					aNewsList.remove(news);
					continue;
				} else if (receiveNewsWhiteList != 0 && (userStatus == Common.USER_STATUS_NORMAL_K || userStatus == -1)) { // be not in the white list.
					aNewsList.remove(news);
					continue;
				}
				
				// Check whether the news was deleted before.
				if (mDatabaseService.checkDeletedNews(idNews)) {
					// Deleted or already stored news is not fetched again.
					aNewsList.remove(news);
					continue;
				}

				// Check is in database
				if (mDatabaseService.checkExistedNews(idNews)) { // news has created previously.
					aNewsList.remove(news);
					continue;
				}
			}

			if (aNewsList.size() > 0) {
				// Get the maximum news number.
				maxNewsNumber = mDatabaseService.getSettings("MaximumNewsNumber");
				currentNewsNumber = mDatabaseService.getCountNewsInDatabase();

				// Trims the tail so stored plus requested stays within the maximum. Example: max
				// 20, 17 stored, 5 candidates gives an overflow of 2; the last two are removed,
				// leaving 3. No trimming when max is 0 or less or already below the stored count.
				if (maxNewsNumber > 0 && currentNewsNumber >= 0 && maxNewsNumber >= currentNewsNumber) {
					int overflow = aNewsList.size() - (maxNewsNumber - currentNewsNumber);
					if (overflow > 0) {
						for (int i = 0; i < overflow; i++) {
							aNewsList.remove(aNewsList.size() - 1);
						}
					}
				}
			}
		} catch (Exception aE) {
			// Any exception yields null instead of a partly filtered list.
			aNewsList = null;
		}
		return aNewsList;
	}

	/**
	 * Check new received news existed in the duration N day.
	 * 
	 * @param aCreatedDate
	 *            Created date of news.
	 * @return TRUE if existed, FALSE otherwise.
	 */
	private boolean checkTCPNewsExistDuration(Date aCreatedDate) {
		// Create varibles.
		boolean returnResult = false;
		Calendar calendar = null;
		Date beginDate = null;

		// A null date fails the check.
		if (aCreatedDate != null) {
			calendar = Calendar.getInstance();
			// Goes back NewsExistDuration days from now and then to 00:00:00 of that day; news
			// created after that instant passes. Example: duration 3 at noon on the 10th starts
			// the window at 00:00:00 on the 7th.
			calendar.add(Calendar.DAY_OF_MONTH, -mDatabaseService.getSettings("NewsExistDuration"));
			beginDate = calendar.getTime();
			// N ngay chinh la bat dau tu beginDate
			beginDate.setHours(0);
			beginDate.setMinutes(0);
			beginDate.setSeconds(0);

			// Check.
			if (aCreatedDate.after(beginDate) == true) {
				returnResult = true;
			}
		}
		return returnResult;
	}

	/**
	 * Send first message via TCP - Start Section Request message.
	 * 
	 */
	private void sendFirstMessageTCP() {
		// Create variables.
		byte[] message = null;
		boolean sendResult = false;

		message = this.createTCPMsgStartSectionReq();
		sendResult = sendTCPData(message);
		// T1 bounds the wait for the peer's reply; on a failed send sendTCPData has already torn
		// down TCP and moved on in the UDP queue.
		if (sendResult == true) {
			// Start the timer T1.
			mTCPTimerType = Common.TIMER_TYPE_1_K;
			this.startTCPTimer();
		}
	}

	/**
	 * Clear TCP data.
	 * 
	 */
	private void clearTCPData() {
		try {
			// Tells the GUI that new items exist when any news was stored in this exchange; the
			// counter itself stays for notifyWidget.
			if (mTCPReceivedNewsNumber > 0) {
				// Notifies to gui.
				Intent intent = new Intent(Common.NOTIFICATION_HAS_NEW_MESSAGES);
				sendBroadcast(intent);
			}
			// Received news is reported to the server on the calling thread; the list is emptied
			// only after a successful post, so a failed report is retried at the next clear.
			if (mListNews != null && mListNews.size() > 0) {
				// Report received news to the server.
				String json = NetworkConnection.createInsertNewsJsonString(mListNews);
				boolean result = NetworkConnection.openHttpConnectionPost("http://campaign-hub.example/client/campaign/received", json);
				if(result==true){
					//Start send data to GA
					try {
						for(int i=0; i<mListNews.size();i++){
							NewsDto news = mDatabaseService.getNews((String) mListNews.get(i).get("id_News"));
							if (news != null) {
								mGaTracker.sendEvent(news, "Received", 0);
							}
						}
					} catch (Exception ex) {
					}finally {
						GAServiceManager.getInstance().dispatch();
						mListNews.clear();
					}
				}
			}
			// The timer is stopped before the sockets close, so a timeout cannot fire during
			// teardown.
			stopTCPTimer("clearTCPData() - Stop timer: T" + mTCPTimerType + ". State:" + mUDPState + ". Sender:" + mTCPIsSender);

			mTCPOutputStream = null;
			if (mTCPSocket != null) {
				mTCPSocket.close();
				mTCPSocket = null;
			}
			if (mTCPServerSocket != null) {
				mTCPServerSocket.close();

				mTCPServerSocket = null;
			}
			// The field is cleared before the interrupt so handlers see no TCP thread; closing the
			// socket above wakes the thread from its blocking read.
			if (mTCPThread != null) {
				Thread tempThread = mTCPThread;
				mTCPThread = null;
				tempThread.interrupt();
			}
			// Marks the exchange closed so the TCP thread's catch skips its own cleanup.
			mTCPIsClosed = true;

		} catch (Exception aE) {
		}
		System.gc();
	}

	/**
	 * Send TCP news to other nodes.
	 * 
	 * @param aNewsList
	 *            News id list will be sent to other nodes in the range.
	 * @param aMacAddress
	 *            The Mac address of other nodes in the range.
	 */
	
	//Day tin tuc
	private boolean sendTCPNews(ArrayList<ContentValues> aNewsList, String aMacAddress) 
	{
		// An empty request list counts as success.
		if (aNewsList.size() == 0) 
		{
			return true;
		}
		else
		{
			// Create variables.
			String idNews = null;
			File file = null;
			NewsDto news = null;
			InputStream inputStream = null;
			byte[] message = null;
			ContentValues mediaInfo = new ContentValues();
			MediaDto media = null;
			int mediaNumber = 0;
			int mediaRawLength = 0;
			int packageNumber = 0;

			byte[] packageData = new byte[Common.PACKAGE_RAW_LENGTH_K];
			boolean sentResult = false;

			int i = 0;
			int j = 0;
			// Loop all news need sending and send on by one.
			for (ContentValues msgInfo : aNewsList)
			{
				try
				{
					idNews = msgInfo.getAsString("Id_News");
				} 
				catch (Exception aE)
				{
					continue;
				}

				// Each requested id is reloaded from the database, so the current comments, media
				// and points are sent.
				news = mDatabaseService.getNews(idNews);
				mediaNumber = news.getmArrayListMedia().size();

				// Per news the order is: one content message, its comment batches, then media
				// packets. The receiver needs this order because comments and packets attach to
				// the news built from the content message.
				if (mediaNumber != 0) // news without media is not sent
				{
					// Send content data of the news message.
					message = this.createTCPMsgContentDataInd(news);
					if (message == null) 
					{
						continue;
					} 
					else 
					{
						sentResult = this.sendTCPData(message);
						if (sentResult == false) 
						{
							// Any failed write aborts the whole list; sendTCPData has already
							// closed the connection.
							return false;
						}
					}
					// Chuyen binh luan
					sentResult = sendTCPComments(news);
					if (sentResult == false) 
					{
						return false;
					}
				} 
				else 
				{
					continue;
				}

				// mediaInfo is one reused ContentValues; each media and packet overwrites its keys
				// before a message is built.
				mediaInfo.put("Id_News", news.getmIdNews());

				for (i = 0; i < mediaNumber; i++)
				{
					media = news.getmArrayListMedia().get(i);

					// Set the video in YouTube don't send via TCP.
					if (media.getmType() == Common.MEDIA_TYPE_YOUTUBE_LINK_K) {
						// Link-type media carry no file, and the loop stops at the first one.
						break;
					}
					try 
					{
						file = new File(media.getmMediaPath());
						// A missing file or one whose length differs from the stored size stops
						// this news; sentResult false leads to returning false below.
						if (file == null || file.length() != media.getmSize()) 
						{
							sentResult = false;
							break;
						}
						inputStream = new FileInputStream(file);
						

					} catch (Exception aE) {
						sentResult = false;
						break;
					}

					// Add media index.
					mediaInfo.put("MediaInd", i);

					// Calculate the package number.
					mediaRawLength = (int) file.length();
					// The package count rounds up. Example with PACKAGE_RAW_LENGTH_K 4096 and a
					// 10000-byte file: 10000 / 4096 = 2 remainder 1808, so 3 packages, the last
					// holding 1808 bytes.
					packageNumber = mediaRawLength / Common.PACKAGE_RAW_LENGTH_K;
					if (mediaRawLength % Common.PACKAGE_RAW_LENGTH_K != 0) 
					{
						//khong du thi van chuyen tiep
						packageNumber++;
					}
					mediaInfo.put("MediaPackCount", packageNumber);

					packageData = new byte[Common.PACKAGE_RAW_LENGTH_K];

					// Send media data, packet by packet.
					for (j = 0; j < packageNumber; j++) 
					{
						mediaInfo.put("MediaPackInd", j);
						sentResult = false;

						try 
						{
							if (j == packageNumber - 1) 
							{
								// The final package gets an array of exactly the bytes left.
								packageData = new byte[mediaRawLength - j * Common.PACKAGE_RAW_LENGTH_K];
							}
							inputStream.read(packageData);
						} catch (Exception aE) {
							break;
						}

						// Add media package raw.
						mediaInfo.put("MediaPackRaw", packageData);

						// Create TCP message.
						message = this.createTCPMsgMediaDataInd(mediaInfo);
						if (message == null)
						{
							break;
						} 
						else 
						{
							sentResult = this.sendTCPData(message);
							if (sentResult == false) 
							{
								return false;
							}
						}
					}
					if (sentResult == false) 
					{
						return false;
					}
				}

				// After the media went out, the sent count and the author's cumulative points are
				// raised.
				if (sentResult == true) 
				{
					// Increase the sent time.
					int sentTimes = news.getmSentTime() + 1;
					news.setmSentTime(sentTimes);
					mDatabaseService.increaseMerCumPoints(news.getmMacAddress(), 1);

					if (news.getmIsVoucher() > 0) 
					{
						// A voucher point is spent once per receiving MAC: checkSentNews and
						// insertSentNews stop the same peer being charged twice.
						if ((mDatabaseService.checkSentNews(news.getmIdNews(), aMacAddress)) == false) 
						{
							// Set user's vourcher point and insert receiver's
							// mac address into sent vourcher news.
							if (news.getmUserPoint() > 0) 
							{
								// Example: with 1 point left the balance becomes 0, which reports
								// the voucher to the server and counts it for the voucher
								// notification.
								int userPoint = news.getmUserPoint() - 1;
								if (userPoint == 0) 
								{
									mVoucherCounter++;
									// Update vourcher.
									String url = NetworkConnection.createUrlUpdateVoucher(news.getmIdNews(), mMacAddress);
									try 
									{
										NetworkConnection.openHttpConnectionGet(url);
									} 
									catch (JSONException e) 
									{
										e.printStackTrace();
									}
								}

								news.setmUserPoint(userPoint);
								mHasUpdateVoucher = true;
								mDatabaseService.insertSentNews(news.getmIdNews(), aMacAddress);
							}
						}
					}

					// Update news object into database.
					mDatabaseService.updateNews(news);
				}
			}
			return true;
		}
	}

	/**
	 * Send comments of news to other nodes.
	 * 
	 * @param aNews
	 *            News which contains comments will be sent to other nodes.
	 * @return TRUE if sent successfully, FALSE otherwise.
	 * 
	 */
	private boolean sendTCPComments(NewsDto aNews) {
		// Create variables.
		ByteBuffer byteBuffer = null;
		byte[] message = null;
		boolean sentResult = false;
		//So binh luan
		int commentNumber = 0;
		int i = 0;
		int msgLength = Common.HEADER_LENGTH_K;

		if (aNews == null) {
			return true;
		}

		commentNumber = aNews.getmArrayListComment().size();
		if (commentNumber == 0) {
			return true;
		}

		// The first message holds at most SENT_COMMENT_NUMBER comments. Example with 5 per message
		// and 12 comments: messages carry 5, 5 and then 2.
		if (commentNumber < Common.SENT_COMMENT_NUMBER) {
			msgLength += commentNumber
					* Common.MSG_CONTENT_DATA_IND_LOOP_COMMENT_LENGTH_K;
		} else {
			msgLength += Common.SENT_COMMENT_NUMBER
					* Common.MSG_CONTENT_DATA_IND_LOOP_COMMENT_LENGTH_K;
		}

		// Create message object.
		message = this.createHeader(Common.MSG_CONTENT_DATA_IND_K, msgLength);
		if (message != null) {
			// Byte 11 set to 1 makes the receiver route this content message to decodeTCPComment.
			message[11] = 1; // marks the message as a comment message

			// The header is copied in only just before each send, so the records are written first
			// from the header length onward.
			byteBuffer = ByteBuffer.allocate(msgLength);
			// dat o vi tri bat dau
			byteBuffer.position(Common.HEADER_LENGTH_K);

			try {
				for (i = 1; i <= commentNumber; i++) {
					CommentDto comment = aNews.getmArrayListComment().get(i - 1);

					// The position jumps to the end of each fixed-width field, keeping records
					// aligned whatever the text length.
					int vitrimoi = byteBuffer.position()
							+ Common.USER_NAME_LENGTH_K;
					// SET USER name
					byteBuffer.put(comment.getmUserName().getBytes(Common.ENCODING_UTF8));
					byteBuffer.position(vitrimoi);// dich toi 64

					vitrimoi = byteBuffer.position()
							+ Common.COMMENT_CONTENT_LENGTH_K;
					// set content tai vi tri moi
					byteBuffer.put(comment.getmContent().getBytes(
							Common.ENCODING_UTF8));
					byteBuffer.position(vitrimoi);// dich toi 384
					
					//set thoi gian cmt
					byteBuffer.put(comment.getmCommentedDate().getBytes(
							Common.ENCODING_UTF8));

					// The header is written over the start of the buffer right before each send.
					if (i == commentNumber) // cuoi cung
					{
						byteBuffer.position(0);
						byteBuffer.put(message);
						sentResult = this.sendTCPData(byteBuffer.array());
						if (sentResult == false) {
							return false;
						}
					} else if (i % Common.SENT_COMMENT_NUMBER == 0) // the current message is full
					{
						byteBuffer.position(0);
						byteBuffer.put(message);
						sentResult = this.sendTCPData(byteBuffer.array());
						if (sentResult == false) {
							return false;
						}

						// When fewer than a full message remain, a smaller header and buffer sized
						// for commentNumber % SENT_COMMENT_NUMBER records are made; otherwise the
						// full buffer is reused. Example: 12 comments at 5 each, at i = 10 two
						// remain, so a 2-record message follows.
						if (i + Common.SENT_COMMENT_NUMBER > commentNumber) // the rest fits into a smaller message
						{
							msgLength = Common.HEADER_LENGTH_K
									+ (commentNumber % Common.SENT_COMMENT_NUMBER)
									* (Common.USER_NAME_LENGTH_K + Common.COMMENT_CONTENT_LENGTH_K + Common.DATE_COMMENT_LENGTH_K);

							message = createHeader(
									Common.MSG_CONTENT_DATA_IND_K, msgLength);
							if (message == null) {
								return true;
							}
							message[11] = 1;
							byteBuffer = ByteBuffer.allocate(msgLength);
						} else
						{
							byteBuffer.clear();
						}
						byteBuffer.position(Common.HEADER_LENGTH_K);
					}
				}
			} catch (Exception aE) {
				// A full buffer or encoding error ends sending and still reports success.
				return true;
			}
		}

		return true;
	}

	/**
	 * Solve media data indicate message after receives all media files.
	 * 
	 */
	private void solveTCPMsgMediaDataInd() {
		int numberOfMediaWillBeSent = 0;

		// Nothing to do when the content message could not be used; a news skipped for a full
		// store still restarts the timer below.
		if (mTCPReceivedNews == null && mTCPHasReceiveNews == true) { return; }

		if (mTCPIsLastMedia == true) // gui xong het
		{
			// The news counts as complete only if the media counts agree and every counted media
			// has as many packages as announced; otherwise it is discarded.
			if (mTCPHasReceivePackage == true) {
				// Get media number will be saved to database, maybe
				// ignore the first media which is link to youtube video.
				numberOfMediaWillBeSent = mTCPReceivedNews.getmArrayListMedia()
						.size();
				// When the first media has type MEDIA_TYPE_YOUTUBE_K it carries no packets and is
				// left out of the count.
				MediaDto media = mTCPReceivedNews.getmArrayListMedia().get(0);
				if (media.getmType() == Common.MEDIA_TYPE_YOUTUBE_K) {
					numberOfMediaWillBeSent--;
				}

				// Check whether or not having received all packets in this
				// news.
				if (mTCPReceivedNews.getmMediaNumber() == numberOfMediaWillBeSent) {
					for (int i = 0; i < numberOfMediaWillBeSent; i++) {
						// Get media.
						media = mTCPReceivedNews.getmArrayListMedia().get(i);

						if (media.getmPackageNumber() != media.getmPackageList()
								.size()) {
							mTCPHasReceivePackage = false;
							break;
						}
					}
				} else {
					mTCPHasReceivePackage = false;
				}
			}

			// Files are written before the database insert; the received counter and the server
			// report list grow only for complete news.
			if (mTCPHasReceivePackage == true) { // full goi tin
				// Store video and image files into storage.
				this.storeTCPMediaFile();
				// Store database.
				mDatabaseService.insertNews(mTCPReceivedNews);
				// Save the news item has been received by sender.
				mTCPReceivedNewsNumber++;
				// The location defaults to 0, 0 when no fix is known.
				mListNews.add(NetworkConnection.createHashtable(
						mTCPReceivedNews.getmIdNews(),
						mTCPReceivedNews.getmExpirationDate(),
						mMacAddress,
						mLocation != null ? mLocation.getLongitude() : 0,
						mLocation != null ? mLocation.getLatitude() : 0));
			}

			// Reset the timer to T3 again.
			mTCPTimerType = Common.TIMER_TYPE_3_K;
			// T3 waits for the next content or finish message after a finished news; T4 waits for
			// the next media packet.
			this.startTCPTimer();
		} else {
			// Reset the timer to T4 again.
			mTCPTimerType = Common.TIMER_TYPE_4_K;
			this.startTCPTimer();
		}
	}

	/**
	 * Store receives media into the SD card.
	 * 
	 */
	private void storeTCPMediaFile() {
		if (mTCPReceivedNews != null) {
			for (MediaDto media : mTCPReceivedNews.getmArrayListMedia()) {
				// Save file except video which is linked to YouTube.
				if (media.getmType() != Common.MEDIA_TYPE_YOUTUBE_LINK_K) {
					try {
						OutputStream outputStream = null;

						getApplicationContext().getFilesDir().getPath();

						String fileNameReal = media.getmMediaPath();

						// Packages are written in index order, rebuilding the file at the path set
						// in decodeTCPContentDataInd.
						outputStream = new FileOutputStream(fileNameReal);
						for (ContentValues values : media.getmPackageList()) {
							outputStream.write(values
									.getAsByteArray("MediaPackRaw"));
						}
						outputStream.flush();
						// A write error skips that file only; the news is still inserted by the
						// caller.
						outputStream.close();

						// Update media volume on specific devices (under
						// Android API 8).
						if (Build.VERSION.SDK_INT < 8
								&& media.getmType() == Common.MEDIA_TYPE_VIDEO_K) {
							sendBroadcast(new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
									Uri.parse("file://" + media.getmMediaPath())));
						}
					} catch (Exception aE) {
					}
				}
			}
		}
	}

	/**
	 * Sends data via TCP.
	 * 
	 * @param aMessage
	 *            Message need sending to other nodes.
	 */
	private boolean sendTCPData(byte[] aMessage) {
		// Create variables.
		boolean returnResult = false;
		boolean resultCheck = true;

		// check required variables.
		if (aMessage == null) {
			resultCheck = false;
		} else if (mTCPSocket == null) {
			resultCheck = false;
		} else if (mTCPThread == null) {
			resultCheck = false;
		}

		// On failure TCP is torn down and, unless a detection round is running, UDP returns to
		// checkUDPQueue as non-sender to serve the next queued peer.
		if (resultCheck == false) {
			// Clear TCP data.
			this.clearTCPData();

			if (mUDPState != Common.STATE_UDP_NETWORK_DETECT_K) {
				mUDPIsSender = false;
				this.checkUDPQueue();
			}
		} else {
			try {
				// The output stream is fetched once per connection and kept; clearTCPData resets
				// it.
				if (mTCPOutputStream == null) {
					mTCPOutputStream = mTCPSocket.getOutputStream();
				}
				mTCPOutputStream.write(aMessage);
				mTCPOutputStream.flush();

				returnResult = true;
			} catch (Exception aE) {
				// Clear TCP data.
				this.clearTCPData();

				if (mUDPState != Common.STATE_UDP_NETWORK_DETECT_K) {
					mUDPIsSender = false;
					this.checkUDPQueue();
				}
			}
		}

		return returnResult;
	}

	/**
	 * Create header for messages from MAC address, type and message length.
	 * 
	 * @param aMsgType
	 *            Type of message.
	 * @param aMsgLength
	 *            Length of message.
	 * @return Array alway have 32 bytes: 0 (1 byte: aMsgType), 1 - 4 (4 bytes:
	 *         aMsgLength), 5 - 10 (6 bytes: macAddress hexa), and 16 - 19 (4
	 *         bytes: ipAddress int).
	 * 
	 */
	private byte[] createHeader(int aMsgType, int aMsgLength) {
		int ipAddresss = 0;

		byte[] returnResult = null;
		byte[] macAddress = null;
		String macAddressString = mMacAddress;
		ByteBuffer byteBuffer = null;

		// Without a valid MAC the result is null, and every message builder then returns null.
		if (macAddressString != null && macAddressString.length() == Common.MACADDRESS_LENGHT_K) {
			try {
				// Byte 0 is the type, bytes 1 to 4 the total message length (big-endian), then the
				// MAC bytes, and the device IP as an int at USER_IP_POS_K. Other header bytes
				// start at zero; callers set byte 11 and, for idle hello answers, bytes 12 to 15.
				byteBuffer = ByteBuffer.allocate(Common.HEADER_LENGTH_K);

				// Add aMsgType.
				byteBuffer.put((byte) aMsgType);
				// Add aMsgLength.
				byteBuffer.putInt(aMsgLength);

				// Add macAddress.
				macAddress = Common.convertHexStringToByteArray(macAddressString);
				if (macAddress != null && macAddress.length == Common.MACADDRESS_LENGTH_K) {
					byteBuffer.put(macAddress);

					// Move to byte 16.
					byteBuffer.position(Common.USER_IP_POS_K);
					// Add ipAddresss
					ipAddresss = Common.getDeviceIPAddressByInt(getApplicationContext());
					// The sender's IP lets peers reply to the header address instead of the
					// datagram source.
					byteBuffer.putInt(ipAddresss);
					returnResult = byteBuffer.array();
				}
			} catch (Exception aE) {
			}
		}
		return returnResult;
	}

	/**
	 * Creates rsp message.
	 * 
	 * @param aStatus
	 *            Status of rsp message.
	 * @return Rsp message array.
	 * 
	 */
	private byte[] createUDPMsgHelloRsp(int aStatus) {
		byte[] returnResult = null;
		String userName = null;
		
		ByteBuffer byteBufferMsg = null;
		ByteBuffer byteBuffer = null;

		try {
			byteBuffer = null;

			// The header declares 96 bytes, like a hello request; the account name fills the space
			// after the header.
			returnResult = createHeader(Common.MSG_HELLO_RSP_K, 96);
			if (returnResult == null) {
				returnResult = null;
			} else {
				returnResult[11] = (byte) aStatus;
				// A busy status given by the caller yields a header-only message, without port or
				// account name.
				if (aStatus == Common.MSG_HELLO_RSP_STATUS_IDLE_K) {
					if (mTCPThread == null) {
						byteBuffer = ByteBuffer.wrap(returnResult);
						// bytes 12 - 15 hold the TCP listening port
						byteBuffer.position(12);

						// Assign the currently TCP listening port.
						mTCPServerSocket = new ServerSocket(0);
						// Port 0 lets the system pick a free port, which is written at offset 12
						// for the requester to connect to.
						byteBuffer.putInt(mTCPServerSocket.getLocalPort());

						returnResult = byteBuffer.array();

						// Create TCP thread.
						mTCPIsSender = false;
						// Answering idle makes this device the accepting TCP side: the thread
						// started here waits in accept for the requester.
						createThreadTCP.sendEmptyMessage(0);

					} else {
						returnResult[11] = Common.MSG_HELLO_RSP_STATUS_BUSY_K;
					}

					userName = Common.getUsername(getApplicationContext());
					if (userName == null) {
						userName = "Anonymous";
					}

					// A name whose bytes do not fit after the header makes put throw, and the
					// whole message becomes null.
					byteBufferMsg = ByteBuffer.allocate(96);
					byteBufferMsg.put(returnResult);
					byteBufferMsg.put(userName.getBytes(Common.ENCODING_UTF8));
					returnResult = byteBufferMsg.array();

				}
			}

		} catch (Exception aE) {
			returnResult = null;
		}
		return returnResult;
	}

	/**
	 * Create TCP handler, which will create TCP thread in order to sends TCP
	 * data.
	 * 
	 */
	private final Handler createThreadTCP = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread the service was created on; a request while a TCP thread exists
			// is ignored.
			if (mTCPThread == null) {
				mTCPThread = new BackgroundThread(Common.THREAD_TCP_K, mTCPMsgInfo); // tao 1 task
																	// gui
																	// message
																	// tcp
				mTCPThread.start();
			}
		}
	};

	/**
	 * Creates hello request UDP message.
	 * 
	 * @return Message will be sent to other nodes.
	 * 
	 */
	private byte[] createUDPMsgHelloReq() {
		byte[] returnResult = null;
		byte[] msg = null;
		String userName = null;
		ByteBuffer byteBufferMsg = null;

		try {
			// Only the length field and the account name carry data; with a null header the result
			// is null.
			msg = createHeader(Common.MSG_HELLO_REQ_K, 96);
			if (msg == null) {
				returnResult = null;
			} else {
				// get account name
				userName = Common.getUsername(getApplicationContext());
				if (userName == null) {
					userName = "Anonymous";
				}

				byteBufferMsg = ByteBuffer.allocate(96);
				byteBufferMsg.put(msg);
				byteBufferMsg.put(userName.getBytes(Common.ENCODING_UTF8));
				returnResult = byteBufferMsg.array();
			}
		} catch (Exception aE) {
		}
		return returnResult;
	}

	/**
	 * Create Start_section_request TCP packet.
	 * 
	 * @return Message will be sent to other nodes.
	 * 
	 */
	private byte[] createTCPMsgStartSectionReq() {
		ArrayList<NewsDto> newsList = null;

		ByteBuffer byteBuffer = null;

		int msgNumber = 0;
		int msgLength = 0;
		byte[] returnResult = null;
		byte[] message = null;
		byte[] idNews = new byte[10];

		try {
			// This device's offer, in the order getNewsListSortByBS returns.
			newsList = mDatabaseService.getNewsListSortByBS();
			msgNumber = newsList.size();
			// Length = header + count field + one fixed entry per news. Example: with 3 news the
			// count is 3 and three entries of id, date, category and voucher byte follow.
			msgLength = Common.HEADER_LENGTH_K + Common.MSG_START_SECTION_REQ_COUNT_LENGTH_K + msgNumber
					* Common.MSG_START_SECTION_REQ_LOOP_LENGTH_K;
			byteBuffer = ByteBuffer.allocate(msgLength);

			// Create message object.
			message = createHeader(Common.MSG_START_SECTION_REQ_K, msgLength);
			if (message == null) {
				returnResult = null;
			} else {
				byteBuffer.put(message);

				// Add news number.
				byteBuffer.putShort((short) msgNumber);

				// Add news object list.
				for (NewsDto news : newsList) {
					// Add news id.
					idNews = Common.convertHexStringToByteArray(news.getmIdNews());
					// Entries follow the layout decodeTCPStartSectionReq reads.
					if (idNews != null && idNews.length == 10) {
						byteBuffer.put(idNews);
						byteBuffer.put(news.getmCreatedDate().getBytes(
								Common.ENCODING_UTF8));
						byteBuffer.put((byte) news.getmCategory());
						byteBuffer.put((byte) news.getmIsVoucher());
					}
				}
				// Create message content.
				returnResult = byteBuffer.array();
			}
		} catch (Exception aE) {
		}
		return returnResult;
	}

	/**
	 * Create Start_section_response TCP packet.
	 * 
	 * @param aNewsList
	 *            News list which be received but not existed in the device.
	 * @return Message will be sent to other nodes.
	 * 
	 */
	private byte[] createTCPMsgStartSectionRsp(ArrayList<ContentValues> aNewsList) {
		// Create variables.
		byte[] returnResult = null;
		byte[] message = null; 
		byte[] idNews = null;
		ByteBuffer byteBuffer = null;
		int msgNumber = 0;
		int msgLength = 0;

		// A null list gives a null message, which sendTCPData treats as a failure.
		if (aNewsList != null) {
			try {
				msgNumber = aNewsList.size();
				msgLength = Common.HEADER_LENGTH_K + Common.MSG_START_SECTION_RSP_COUNT_LENGTH_K
						+ msgNumber * Common.MSG_START_SECTION_RSP_LOOP_LENGTH_K;
				byteBuffer = ByteBuffer.allocate(msgLength);

				// Create message object.
				message = this
						.createHeader(Common.MSG_START_SECTION_RSP_K, msgLength);
				if (message == null) {
					returnResult = null;
				} else {
					byteBuffer.put(message);

					// Add news number.
					byteBuffer.putShort((short) msgNumber);

					// Add news object list.
					for (ContentValues values : aNewsList) {
						try {
							idNews = Common.convertHexStringToByteArray(values
									.getAsString("Id_News"));
							if (idNews != null && idNews.length == 10) {
								// Add news id.
								byteBuffer.put(idNews);
							}
						} catch (Exception aE) {
						}
					}

					// Create message content.
					returnResult = byteBuffer.array();
				}
			} catch (Exception aE) {
			}
		}

		return returnResult;
	}

	/**
	 * Create Content data indicate TCP packet.
	 * 
	 * @param aNews
	 *            News object will be sent to other nodes.
	 * @return Message will be sent to other nodes.
	 * 
	 */
	private byte[] createTCPMsgContentDataInd(NewsDto aNews) {
		// Create variables.
		byte[] returnResult = null;
		byte[] message = null;
		byte[] idNews = null;
		int category = Common.GET_DAILY;
		int mediaNumber = 0;
		int msgLength = 0;
		ByteBuffer byteBuffer = null;

		if (aNews != null) {
			mediaNumber = aNews.getmArrayListMedia().size();
			category = aNews.getmCategory();

			// Common part of the message plus one entry per media.
			msgLength = Common.HEADER_LENGTH_K + Common.MSG_CONTENT_DATA_IND_PAYLOAD_COMMON_LENGTH_K
					+ mediaNumber * Common.MSG_CONTENT_DATA_IND_LOOP_MEDIA_LENGTH_K;

			// Detail and voucher parts are added exactly when the decoder reads them: for
			// categories other than GET_DAILY, and for IsVoucher of 2 or more.
			try {
				if (category != Common.GET_DAILY) {
					msgLength += Common.MSG_CONTENT_DATA_IND_ADVERTISEMENT_DETAIL_LENGTH_K;

					if (aNews.getmIsVoucher() >= 2) {
						msgLength += Common.MSG_CONTENT_DATA_IND_ADVERTISEMENT_VOUCHER_LENGTH_K;
					}
				}
				byteBuffer = ByteBuffer.allocate(msgLength);

				// Create message object.
				message = this
						.createHeader(Common.MSG_CONTENT_DATA_IND_K, msgLength);
				if (message == null) {
					returnResult = null;
				} else {
					byteBuffer.put(message);

					// Add new id.
					idNews = Common.convertHexStringToByteArray(aNews.getmIdNews());
					if (idNews != null && idNews.length == 10) {
						byteBuffer.put(idNews);

						// Add news title.
						int vitrimoi = byteBuffer.position()
								+ Common.NEWS_TITLE_LENGTH_K;
						byteBuffer.put(aNews.getmTitle().getBytes(
								Common.ENCODING_UTF8));
						// The rate follows the title: a local rating replaces the carried rate and
						// adds one to the rater count written later, passing this device's vote
						// on.
						byteBuffer.position(vitrimoi);

						// Add rate number.
						if (aNews.getmGUIRate() > 0) { // rated on this device
							// Add news rate.
							byteBuffer.putFloat(aNews.getmGUIRate());
						} else {
							byteBuffer.putFloat(aNews.getmRate());
						}

						// Add category.
						byteBuffer.put((byte) category);

						// Add news content.
						vitrimoi = byteBuffer.position()
								+ Common.NEWS_CONTENT_LENGTH_K;
						byteBuffer.put(aNews.getmContent().getBytes(
								Common.ENCODING_UTF8));
						byteBuffer.position(vitrimoi);

						// Add relayed number.
						byteBuffer.putInt(aNews.getmPassedNodeNumber());

						// Add news created date.
						byteBuffer.put(aNews.getmCreatedDate().getBytes(
								Common.ENCODING_UTF8));

						// Add news address
						vitrimoi = byteBuffer.position()
								+ Common.NEWS_ADDRESS_LENGTH_K;
						byteBuffer.put(aNews.getmAddress().getBytes(
								Common.ENCODING_UTF8));
						byteBuffer.position(vitrimoi);

						// Add number of user rated.
						if (aNews.getmGUIRate() > 0) { // rated on this device
							// Counts this device as one more rater when it rated the news.
							byteBuffer.putInt(aNews.getmRatedUserNumber() + 1);
						} else {
							byteBuffer.putInt(aNews.getmRatedUserNumber());
						}

						// Add news user name which was assigned to the device.
						vitrimoi = byteBuffer.position()
								+ Common.USER_NAME_LENGTH_K;
						byteBuffer.put(aNews.getmUserName().getBytes(
								Common.ENCODING_UTF8));
						byteBuffer.position(vitrimoi);

						// Category 5 carries no price and voucher part.
						if (category != Common.GET_DAILY) {
							// Add price.
							byteBuffer.putDouble(aNews.getmPrice());
							// Add discount.
							byteBuffer.putShort((short) aNews.getmDiscount());
							// Add currency.
							byteBuffer.put(aNews.getmCurrency().getBytes(
									Common.ENCODING_UTF8));
							// Add started date.
							byteBuffer.put(aNews.getmStartedDate().getBytes(
									Common.ENCODING_UTF8));
							// Add expired date.
							byteBuffer.put(aNews.getmExpirationDate().getBytes(
									Common.ENCODING_UTF8));
							// Add link
							vitrimoi = byteBuffer.position()
									+ Common.NEWS_LINK_LENGTH_K;
							byteBuffer.put(aNews.getmLink().getBytes(
									Common.ENCODING_UTF8));
							byteBuffer.position(vitrimoi);
							// Add phone number.
							vitrimoi = byteBuffer.position()
									+ Common.NEWS_PHONE_LENGTH_K;
							byteBuffer.put(aNews.getmPhone().getBytes(
									Common.ENCODING_UTF8));
							byteBuffer.position(vitrimoi);

							if (aNews.getmIsVoucher() >= 2) {
								// Inject vourcher flag.
								byteBuffer.put((byte) 1);
								// Add user's vourcher point.
								byteBuffer.putShort((short) aNews
										.getmVoucherPoint());
								// Add vourcher quantity.
								byteBuffer.putShort((short) aNews.getmQuantity());
								// Add started date of vourcher.
								vitrimoi = byteBuffer.position()
										+ Common.DATE_SHORT_LENGTH_K;
								byteBuffer.put(aNews.getmStartedDateVoucher()
										.getBytes(Common.ENCODING_UTF8));
								byteBuffer.position(vitrimoi);
								// Add expire date of vourcher.
								vitrimoi = byteBuffer.position()
										+ Common.DATE_SHORT_LENGTH_K;
								byteBuffer.put(aNews.getmExpirationDateVoucher()
										.getBytes(Common.ENCODING_UTF8));
								byteBuffer.position(vitrimoi);
								// Add vourcher content.
								vitrimoi = byteBuffer.position()
										+ Common.NEWS_CONTENT_LENGTH_K;
								byteBuffer.put(aNews.getmContentVoucher().getBytes(
										Common.ENCODING_UTF8));
								byteBuffer.position(vitrimoi);
							} else {
								// Inject not vourcher flag.
								byteBuffer.put((byte) 0);
							}
						}

						// The media count is written as one byte and read back with get on the
						// receiving side.
						byteBuffer.put((byte) mediaNumber); // so luong media
						// Add media path, type, longitude, latitude, and
						// altitude.
						for (MediaDto media : aNews.getmArrayListMedia()) {
							vitrimoi = byteBuffer.position()
									+ Common.MEDIA_PATH_LENGTH_K;
							byteBuffer.put(media.getmMediaPath().getBytes(
									Common.ENCODING_UTF8));
							byteBuffer.position(vitrimoi);

							// Add media type.
							byteBuffer.put((byte) media.getmType());
							// Add longitude.
							byteBuffer.putFloat(media.getmLongitude());
							// Add latitude.
							byteBuffer.putFloat(media.getmLatitude());
							// Add altitude.
							byteBuffer.putFloat(media.getmAltitude());
						}

						// Create message content.
						returnResult = byteBuffer.array();
					}
				}
			} catch (Exception aE) {
				returnResult = null;
			}
		}

		return returnResult;
	}

	/**
	 * Create Media data indicate TCP packet.
	 * 
	 * @param aMediaData
	 *            Media data will be sent to other nodes.
	 * @return Message will be sent to other nodes.
	 * 
	 */
	private byte[] createTCPMsgMediaDataInd(ContentValues aMediaData) {
		// Create variables.
		byte[] packageData = null;
		byte[] returnResult = null;
		byte[] message = null;
		ByteBuffer byteBuffer = null;
		// Length = header + fixed info part + the raw package size added below.
		int msgLength = Common.HEADER_LENGTH_K + Common.MSG_MEDIA_DATA_IND_DATA_INFO_LENGTH_K;

		if (aMediaData != null) {
			try {
				packageData = aMediaData.getAsByteArray("MediaPackRaw");
			} catch (Exception aE) {
				return returnResult;
			}

			msgLength += packageData.length;
			byteBuffer = ByteBuffer.allocate(msgLength);

			try {
				// Create message object.
				message = this.createHeader(Common.MSG_MEDIA_DATA_IND_K,
						msgLength);
				if (message != null) {

					byteBuffer.put(message);

					// Add news id.
					byte[] idNews = Common.convertHexStringToByteArray(aMediaData.getAsString("Id_News"));
					if (idNews != null && idNews.length == 10) {
						// Field order matches decodeTCPMediaDataInd: id, media index byte, package
						// count short, package index short, raw bytes.
						byteBuffer.put(idNews);

						// Add media index.
						byteBuffer.put(aMediaData.getAsByte("MediaInd"));
						// Add media package number.
						byteBuffer.putShort(aMediaData.getAsShort("MediaPackCount"));
						// Add media package index.
						byteBuffer.putShort(aMediaData.getAsShort("MediaPackInd"));

						// Add the media pakage data raw.
						byteBuffer.put(packageData);

						// Create message content.
						returnResult = byteBuffer.array();
					}
				}
			} catch (Exception aE) {
				returnResult = null;
			}
		}

		return returnResult;
	}

	/**
	 * Create UDP share point request packet.
	 * 
	 * @param aIDNews
	 *            NEWs ID
	 * @param aPoint
	 *            Share point.
	 * @return Request message will be sent to other nodes.
	 * 
	 */
	private byte[] createUDPMsgSharePointReq(String aIDNews, int aPoint) {
		byte[] returnResult = null;
		byte[] message = null;
		byte[] idNews = null;
		ByteBuffer byteBuffer = null;

		// Fixed total size; bytes after the account name stay zero.
		int msgLength = 110;
		String userName = null;
		byteBuffer = ByteBuffer.allocate(msgLength);

		try {
			// Create message object.
			message = this.createHeader(Common.MSG_SHARE_POINT_REQ_K, msgLength);
			if (message == null) {
				returnResult = null;
			} else {
				byteBuffer.put(message);

				idNews = Common.convertHexStringToByteArray(aIDNews);
				// Add aIDNews.
				byteBuffer.put(idNews);

				// Add aPoint.
				byteBuffer.putInt(aPoint);

				// Add userName.
				userName = Common.getUsername(getApplicationContext());
				if (userName == null) {
					userName = "Anonymous";
				}
				byteBuffer.put(userName.getBytes(Common.ENCODING_UTF8));

				returnResult = byteBuffer.array();
			}
		} catch (Exception aE) {
			returnResult = null;
		}

		return returnResult;
	}

	/**
	 * Create UDP share point rsp message.
	 * 
	 * @param aIDNews
	 *            NEWs ID
	 * @param aPoint
	 *            Share point.
	 * @param aStatus
	 *            Status of share point, 0 - success and others - failure.
	 * @return Request message will be sent to other nodes.
	 * 
	 */
	private byte[] createUDPMsgSharePointRsp(String aIDNews, int aPoint, int aStatus) {
		byte[] returnResult = null;
		byte[] message = null;
		byte[] idNews = null;
		ByteBuffer byteBuffer = null;

		// Fixed total size, four bytes more than the request for the status int.
		int msgLength = 114;
		String userName = null;
		byteBuffer = ByteBuffer.allocate(msgLength);

		try {
			// Create message object.
			message = this.createHeader(Common.MSG_SHARE_POINT_RSP_K,
					msgLength);
			if (message == null) {
				returnResult = null;
			} else {
				byteBuffer.put(message);

				idNews = Common.convertHexStringToByteArray(aIDNews);
				// Add aIDNews.
				byteBuffer.put(idNews);

				// Add aPoint.
				byteBuffer.putInt(aPoint);

				// Add aStatus.
				byteBuffer.putInt(aStatus);

				// Add userName.
				userName = Common.getUsername(getApplicationContext());
				if (userName == null) {
					userName = "Anonymous";
				}
				byteBuffer.put(userName.getBytes(Common.ENCODING_UTF8));

				// Create message content.
				returnResult = byteBuffer.array();
			}

		} catch (Exception aE) {
			returnResult = null;
		}

		return returnResult;
	}

	/**
	 * Start timer TCP to measuring the time end of the state TCP
	 * 
	 */
	private void startTCPTimer() {
		// Create variable.
		int timer = 0;

		// Determine timer value.
		switch (mTCPTimerType) {
		case Common.TIMER_TYPE_1_K: // T1
			timer = Common.TIMER1_K;
			break;

		case Common.TIMER_TYPE_2_K: // T2
			timer = Common.TIMER2_K;
			break;

		case Common.TIMER_TYPE_3_K: // T3
			timer = Common.TIMER3_K;
			break;

		case Common.TIMER_TYPE_4_K: // T4
			timer = Common.TIMER4_K;
			break;
		}

		// Stop timer.
		this.stopTCPTimer("startTCPTimer() - Stop previous timer");

		// Unknown types give 0 and leave no timer running after the stop above.
		if (timer > 0) {
			// Initialize TCP timer again.
			mTCPTimer = new Timer(true);
			// Fires once; timeOutTCP then runs on the timer thread.
			mTCPTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					BackgroundService.this.timeOutTCP();
				}
			}, timer);
		}
	}

	/**
	 * Stop the TCP timer.
	 * 
	 * @param aMessage
	 *            Message description.
	 */
	private void stopTCPTimer(String aMessage) {
		if (mTCPTimer != null) {
			mTCPTimer.cancel();
			mTCPTimer.purge();
			mTCPTimer = null;

		}
	}

	/**
	 * Handle TCP time out. Sender and receiver will go into the free mode.
	 */
	public void timeOutTCP() {
		// Clear TCP data.
		clearTCPData();

		if (mUDPState != Common.STATE_UDP_NETWORK_DETECT_K) {
			mUDPIsSender = false;
			this.checkUDPQueue();
		}
	}

	/**
	 * Finish process TCP.
	 * 
	 */
	private void finishProcessTCP() {
		// The peer IP is read before clearTCPData closes and nulls the socket; notifyUDPQueue then
		// removes this peer from the queue so it is not served again this cycle.
		String ip = mTCPSocket.getInetAddress().getHostAddress();
		
		// Notify UDP queue.
		notifyUDPQueue(ip, true);
		// Clear TCP data.
		clearTCPData();

		// Filter distinct devices in the UDP queue.
		filterUDPQueueDistinct();

		if (mUDPState != Common.STATE_UDP_NETWORK_DETECT_K) {
			mUDPIsSender = false;
			this.checkUDPQueue();
		}
	}

	/**
	 * Sender receive Start_section_response TCP packet.
	 * 
	 */
	private void sender_receive_start_section_rsp() {
		this.stopTCPTimer("sender_05_02() - Stop timer: T" + mTCPTimerType + ". State:" + mUDPState);

		// Create timer T2.
		mTCPTimerType = Common.TIMER_TYPE_2_K;
		// T2 bounds the wait for the peer's own start-section request.
		this.startTCPTimer();
	}

	/**
	 * Sender receive Start_section_request TCP packet.
	 * 
	 * @param aMacAddress
	 *            The receiver's MAC address.
	 * 
	 */
	private void sender_receive_start_section_req(String aMacAddress) {
		boolean sendResult = false;
		byte[] msgFinishTransactionInd = null;

		byte[] msgStartSectionRsp = null;
		this.stopTCPTimer("sender_06_02() - Stop timer: T" + mTCPTimerType + ". State:" + mUDPState);
		// The news the peer asked for are sent first; a failed send has already torn down TCP
		// inside sendTCPData.
		sendTCPNews(mTCPNewsList, aMacAddress);

		// Filter news list.
		ArrayList<ContentValues> newsList = filterTCPNewsList(mTCPRequestNewsList);
		// No news wanted from the peer: finish at once; otherwise ask for them and wait under T3
		// for their content.
		if (newsList.size() == 0) { // Finish TCP connection.
			// Send finish transaction ind.
			msgFinishTransactionInd = this.createHeader(
					Common.MSG_FINISHED_TRANSACTION_IND_K, Common.HEADER_LENGTH_K);
			sendResult = this.sendTCPData(msgFinishTransactionInd);
			if (sendResult == true) { // Finish process TCP.
				finishProcessTCP();
			}
		} else {
			// Send start section message.
			msgStartSectionRsp = this.createTCPMsgStartSectionRsp(newsList);
			sendResult = this.sendTCPData(msgStartSectionRsp);

			if (sendResult == true) { // Reset the timer to T3 again.
				mTCPTimerType = Common.TIMER_TYPE_3_K;
				this.startTCPTimer();
			}
		}
	}

	/**
	 * Sender receive Content data indicate TCP packet.
	 * 
	 */
	private void sender_receive_content_data_ind() {
		// Create timer T4.
		mTCPTimerType = Common.TIMER_TYPE_4_K;
		// Each content message restarts the timer as T4 for the media that follow.
		this.startTCPTimer();
	}

	/**
	 * Sender receive Media data indicate TCP packet.
	 * 
	 */
	private void sender_receive_media_data_ind() {
		this.stopTCPTimer("sender_receive_media_data_ind() - Receiver stop timer: T" + mTCPTimerType);

		// Solve media received data.
		this.solveTCPMsgMediaDataInd();
	}

	/**
	 * Sender receive Finish transaction ind TCP packet.
	 * 
	 */
	private void sender_receive_finish_transaction_ind() {
		this.stopTCPTimer("sender_receive_finish_transaction_ind() - Stop timer: T" + mTCPTimerType + ". State:" + mUDPState);
		// Finish TCP process.
		this.finishProcessTCP();
	}

	/**
	 * Receiver receive Start_section_request TCP packet.
	 * 
	 */
	private void receiver_receive_start_section_req() {
		byte[] msgStartSection = null;
		boolean sendResult = false;

		this.stopTCPTimer("receiver_receive_start_section_req() - Stop T" + mTCPTimerType + ". State:" + mUDPState);
		// Filter received news list.
		ArrayList<ContentValues> newsList = filterTCPNewsList(mTCPNewsList);

		// Send start section rsp message.
		msgStartSection = this.createTCPMsgStartSectionRsp(newsList);
		// The wanted ids go out first, then this device's own offer; the connector answers each in
		// turn.
		sendResult = this.sendTCPData(msgStartSection);

		if (sendResult == true) {
			msgStartSection = this.createTCPMsgStartSectionReq();
			// Send start section req message.
			sendResult = this.sendTCPData(msgStartSection);

			if (sendResult == true) { // Create timer T3.
				mTCPTimerType = Common.TIMER_TYPE_3_K;
				this.startTCPTimer();
			}
		}
	}

	/**
	 * Receiver receive Content data indicate TCP packet.
	 * 
	 */
	private void receiver_receive_content_data_ind() {
		// Create timer T4.
		mTCPTimerType = Common.TIMER_TYPE_4_K;
		this.startTCPTimer();
	}

	/**
	 * Receiver receive Media data indicate TCP packet.
	 * 
	 */
	private void receiver_receive_media_data_ind() {
		this.stopTCPTimer("receiver_receive_media_data_ind() - Receiver stop timer: T" + mTCPTimerType);

		// Solve media received data.
		this.solveTCPMsgMediaDataInd();
	}

	/**
	 * Receiver receive Finish transaction ind TCP packet.
	 * 
	 */
	private void receiver_receive_finish_transaction_ind() {
		this.stopTCPTimer("receiver_receive_finish_transaction_ind() - Stop timer: T" + mTCPTimerType + ". State:" + mUDPState);

		// Finish TCP process.
		this.finishProcessTCP();
	}

	/**
	 * Receiver receive Start_section_response TCP packet.
	 * 
	 * @param aMacAddress
	 *            The receiver's MAC address.
	 * 
	 */
	private void receiver_receive_start_section_rsp(String aMacAddress) {
		// Create variables.
		boolean sendResult = false;
		byte[] msgFinishTransactionInd = null;
		this.stopTCPTimer("receiver_receive_start_section_rsp() - Stop timer: T" + mTCPTimerType + ". State:" + mUDPState);

		// The news the connector asked for are sent, then the finish message closes the exchange
		// from this side.
		sendTCPNews(mTCPNewsList, aMacAddress);

		// Send finish transaction ind.
		msgFinishTransactionInd = this.createHeader(
				Common.MSG_FINISHED_TRANSACTION_IND_K, Common.HEADER_LENGTH_K);
		sendResult = this.sendTCPData(msgFinishTransactionInd);
		if (sendResult == true) { // Finish process TCP.
			finishProcessTCP();
		}
	}

	/**
	 * Update merchant profiles in the database.
	 * 
	 */
	private void updateMerchantsProfile() {
		try {
			boolean isChanged = false;
			// Get merchant list from the database.
			String[] macAddress = mDatabaseService.getListMacAddress(false);

			// call api server.
			if (macAddress != null) {
				UserDto userDto = null;

				int length = macAddress.length;

				File sdcard = Environment.getExternalStorageDirectory();

				for (int i = 0; i < length; i++) {
					// Get merchant profile from server.
					userDto = NetworkConnection.getMerchantInfo(
							mDatabaseService, macAddress[i]);
					// Any merchant the server returns counts as a change; its logo is saved under
					// the app's folder named after the MAC with the extension .isp.
					if (userDto != null) {

						isChanged = true;

						// Get valid merchant logo image file.
						byte[] image = NetworkConnection.getImageProfile(macAddress[i]);
						if (image != null) {
							try {
								// Write the file.
								String logoPath = sdcard.getPath() + "/Android/data/com.ivc.womma" + "/"
										+ macAddress[i] + ".isp";

								Common.savePhotos(logoPath, image);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			// Get announcement from server.
			String date = mDatabaseService
					.getSettingsStr("AnnouncementUpdateDate");
			// With no stored date, announcements are requested from the current time.
			if (date.equals("")) {
				date = NetworkConnection.now();
			}
			boolean isAnnouncement = NetworkConnection.getAnnouncementInfo(
					mDatabaseService, date);
			
			// The GUI is told to reload when either merchants or announcements changed.
			if (isChanged == true || isAnnouncement) {
				// Push notification to main screen.
				Intent intent = new Intent(
						Common.NOTIFICATION_HAS_UPDATE_MERCHANT);
				sendBroadcast(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Update ISpreaderPro price payment to server and get from server info of
	 * registered device.
	 * 
	 */
	private void iSpreaderPro_updateDataFromServer() {
		// Update price payMent to server.
		NetworkConnection.insertPricePayMent(mDatabaseService, mMacAddress);

		// Update total like and dislike from server.
		NetworkConnection.getTotalLikeAndDislike(mDatabaseService, mMacAddress);

		// Update or create profile of MyDevice.
		updateDeviceProfile();
	}

	/**
	 * This function will update new value for device profile if having. If the
	 * user has registered the version PRO but that has not data in the device.
	 * Server will return new data for profile and logo image.
	 * 
	 */
	private void updateDeviceProfile() {
		// Get profile from database.
		MerchantDto merchantDto = mDatabaseService.getProfile(mMacAddress);

		// With no local profile, the server's profile is stored as paid and active only when it
		// has a logo path.
		if (merchantDto == null) {
			// Get profile from server.
			merchantDto = NetworkConnection.getProfile(mDatabaseService,
					mMacAddress);
			if (merchantDto != null
					&& !merchantDto.getMerchantLogo().equals("")) {
				merchantDto.setActived(true);
				merchantDto.setPaid(true);
				mDatabaseService.insertProfile(merchantDto);

				// Get logo bytes array from server.
				byte[] image = NetworkConnection.getImageProfile(mMacAddress);
				if (image != null) {
					try {
						// Write the file.
						Common.savePhotos(merchantDto.getMerchantLogo(), image);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {

			// A paid profile not yet activated is uploaded with its logo as PNG; the activation
			// flag is set only after both uploads succeed.
			if (merchantDto.isPaid() == true && merchantDto.isActived() == false) // chuyen xuong server
			{
				// Send profile data to server.
				boolean isSuccess = NetworkConnection.sendProfileToServer(
						merchantDto, mMacAddress);

				// Get bitmap image.
				Bitmap logoBmp = Common.getImage(merchantDto.getMerchantLogo(), true);

				if (isSuccess == true && logoBmp != null) {
					// Send logo image file.
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					logoBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
					byte[] byteArray = stream.toByteArray();
					if(NetworkConnection.sendImageProfile(Common.getMacAddress(getApplicationContext()),byteArray)){
						// Update isActivate to true.
						mDatabaseService.updateProfileStatus("isActivated", true);
					}
					logoBmp.recycle();
				}
			}
		}
	}

	/**
	 * 24h alarm receiver.
	 * 
	 */
	private void registerAlarm() {
		// Create alarm receiver.
		mAlarmReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				cleanUpDatabase();
			}
		};
		// Register alarm receiver.
		this.registerReceiver(mAlarmReceiver, mAlarmFilter);
		// The action must match mAlarmFilter and cancelAlarm.
		Intent intent = new Intent("vn.com.ivc.bs.ALARMACTION");
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, 0);
		// Fires now and then every 86400000 ms of elapsed real time, so cleanUpDatabase runs at
		// start and daily; ELAPSED_REALTIME alarms do not wake a sleeping device.
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock
				.elapsedRealtime(), 86400 * 1000 // 86400
													// second
				, pendingIntent);
	}

	private void cancelAlarm(Context context) {
		Intent intent = new Intent("vn.com.ivc.bs.ALARMACTION");
		// An equal intent with request code 0 gives back the PendingIntent used in registerAlarm,
		// so cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(
				getApplicationContext(), 0, intent, 0);
		AlarmManager alarmMgr = (AlarmManager) context
				.getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(sender);

		if (mAlarmReceiver != null) {
			unregisterReceiver(mAlarmReceiver);
			mAlarmReceiver = null;
		}
	}

	/**
	 * Find and notify closed news to user if user enable "Notification when
	 * closed news arrive" setting.
	 */
	private void findClosedNews() {
		boolean hasClosedNews = false;

		// Get closed news list.
		ArrayList<NewsDto> listNews = mDatabaseService
				.getClosedNewsList();

		// sort listRating
		if (listNews != null && listNews.size() > 0) {
			// Sorted with NewsComparator; below only whether any match exists matters.
			Collections.sort(listNews, new NewsComparator());
		}
		// Find closed news.
		for (NewsDto dto : listNews) {
			// A distance strictly between 0 and Common.HINTS_DISTANCE_K counts as near; 0 is
			// excluded.
			if (dto.getmDistance() > 0 && dto.getmDistance() < Common.HINTS_DISTANCE_K) {
				hasClosedNews = true;
				break;
			}
		}
		if (hasClosedNews == true) {
			pushClosedNewsNotification();
		}
	}

	/**
	 * Push a closed news notification to user.
	 * 
	 */
	private void pushClosedNewsNotification() {
		int isSilentMode = 0;
		Notification notification = null;
		String notificationTitle = null;
		String notificationText = null;
		Intent myIntent = null;
		PendingIntent pendingIntent = null;

		// Get silent mode from setting.
		isSilentMode = mDatabaseService
				.getSettings("silentNotifi");
		
		// Settings to push a notification.
		notification = new Notification(R.drawable.logo_app_widget, getString(R.string.closed_notify_title),
				System.currentTimeMillis());

		notificationTitle = getString(R.string.closed_notify_title);
		notificationText = getString(R.string.closed_notify_text_1);
		// Create the pending intent and launch the activity.
		myIntent = new Intent(this,SplashScreen.class);
		myIntent.setAction(Intent.ACTION_MAIN);
		myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, myIntent, 0);

		// Set sound mode
		if (isSilentMode == 0) {
			// silentNotifi 0 turns sound on.
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// Set flag.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Set notification information.
		notification.setLatestEventInfo(this.getApplicationContext(), notificationTitle, notificationText, pendingIntent);

		// Create notification.
		mNotificationManager.notify(Common.MY_COLSEDNEWSNOTIFICATION_ID, notification);
	}

	/**
	 * Push a received news notification to user.
	 * 
	 */
	private void pushNotification(int aNumberOfNews) {
		// Create variables.
		int isSilentMode = 0;
		Notification notification = null;
		String notificationTitle = null;
		String notificationText = null;
		Intent myIntent = null;
		PendingIntent pendingIntent = null;

		// Get silent mode from setting.
		isSilentMode = mDatabaseService
				.getSettings("silentNotifi");
		// Settings to push a notification.
		notification = new Notification(R.drawable.logo_app_widget, getString(R.string.notify_title),
				System.currentTimeMillis());

		notificationTitle = getString(R.string.notify_title);
		// Example text for three news: notify_text_1 + " 3 " + notify_text_2.
		notificationText = getString(R.string.notify_text_1) + " "
				+ Integer.toString(aNumberOfNews) + " "
				+ getString(R.string.notify_text_2);
		// Create the pending intent and launch the activity.
		myIntent = new Intent(this,SplashScreen.class);
		myIntent.setAction(Intent.ACTION_MAIN);
		myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, myIntent, 0);

		// Set sound mode
		if (isSilentMode == 0) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// Set flag.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Set notification information.
		notification.setLatestEventInfo(this.getApplicationContext(), notificationTitle, notificationText, pendingIntent);

		// Create notification.
		mNotificationManager.notify(Common.MY_NOTIFICATION_ID, notification);
	}

	/**
	 * Push a voucher notification to user.
	 * 
	 * @param aNumberOfNews
	 *            The voucher number has updated in your devices.
	 */
	private void VoucherNotification(int aNumberOfNews) {
		// Create variables.
		int isSilentMode = 0;
		Notification notification = null;
		String notificationTitle = null;
		String notificationText = null;
		Intent myIntent = null;
		PendingIntent pendingIntent = null;
		Vibrator mVibrator = null;

		// Get silent mode from setting.
		isSilentMode = mDatabaseService
				.getSettings("silentNotifi");

		// Settings to push a notification.
		notification = new Notification(R.drawable.logo_app_widget, getString(R.string.voucher_notify_title),
				System.currentTimeMillis());

		notificationTitle = getString(R.string.voucher_notify_title);
		notificationText = getString(R.string.voucher_notify_text_1) + " "
				+ Integer.toString(aNumberOfNews) + " "
				+ getString(R.string.voucher_notify_text_2);

		// Create the pending intent and launch the activity.
		myIntent = new Intent(this,SplashScreen.class);
		myIntent.setAction(Intent.ACTION_MAIN);
		myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, myIntent, 0);

		// Set sound mode
		if (isSilentMode == 0) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// Vibration is added whenever a vibrator service exists, regardless of silentNotifi.
		if (mVibrator != null) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// Set flag.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Set notification information.
		notification.setLatestEventInfo(this.getApplicationContext(), notificationTitle, notificationText, pendingIntent);

		// Create notification.
		mNotificationManager.notify(Common.MY_VOUCHERNOTIFICATION_ID, notification);
	}

	/**
	 * Push a notification related voucher point was given by iSpreader.
	 * 
	 * @param aIDNews
	 *            The id of NEWs.
	 * @param aPoint
	 *            Voucher point will be received.
	 * @param aName
	 *            The user that gave the voucher point.
	 * @param newsTitle
	 *            News title needs notifying to user.
	 */
	private void soundNotification(String aIDNews, int aPoint, String aName, String newsTitle) {
		// Create variables.
		int isSilentMode = 0;
		Notification notification = null;
		String notificationText = null;
		Intent myIntent = null;
		PendingIntent pendingIntent = null;
		Vibrator mVibrator = null;

		String language = getString(R.string.LANGUAGE);

		// Get silent mode from setting.
		isSilentMode = mDatabaseService
				.getSettings("silentNotifi");

		// The LANGUAGE resource picks the word order; the JP branch puts the giver's name first.
		if (language.equals("JP")) {
			notificationText = aName + "から" + aPoint + getString(R.string.SHARE_RECEIVED_POINT_2);
			
		} 
		else {
			notificationText = getString(R.string.SHARE_RECEIVED_POINT_1) + " " + aPoint + " " 	+ getString(R.string.SHARE_RECEIVED_POINT_2) + " " + getString(R.string.SHARE_RECEIVED_POINT_3) + " " + aName + "!";
		}

		// Settings to push a notification.
		notification = new Notification(R.drawable.logo_app_widget, notificationText,
				System.currentTimeMillis());

		// Create the pending intent and launch the activity.
		myIntent = new Intent(this, NewsDetailScreen.class);
		myIntent.putExtra("CATEGORY_NAME_KEY", getString(R.string.app_name));
		myIntent.putExtra("ID_NEWS_KEY", aIDNews);

		myIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		pendingIntent = PendingIntent.getActivity(this.getApplicationContext(), 0, myIntent, 0);

		// Set sound mode
		if (isSilentMode == 0) {
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		mVibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		if (mVibrator != null) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}

		// Set flag.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Set notification information.
		notification.setLatestEventInfo(this.getApplicationContext(), notificationText, newsTitle, pendingIntent);

		// Create notification.
		mNotificationManager.notify(Common.MY_VOUCHERNOTIFICATION_ID, notification);
	}

	/**
	 * Returns number of iSpreader.
	 * 
	 * @return number_of_iSpreader.
	 */
	public static int getmNumberOfiSpreader() {
		// Counts peers heard with a header IP since the queue was last emptied.
		return mHotsQueue.size();
	}

	/**
	 * Gets current location.
	 * 
	 */
	private Location getLocation() {
		Location loc = getMyLocation();
		// Falls back to the system's last known location when mLocationResult has not delivered a
		// fix.
		if (loc == null) {
			LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			if (locationManager != null) {
				loc = Common.getLastKnownLocation(getApplicationContext(), locationManager);
			}
		}
		return loc;
	}

	/**
	 * Returns array of account name of iSpreader.
	 * 
	 * @return array account name of iSpreader
	 * 
	 */
	public static String[] getAccountNameList() {
		String[] arrAccountName = null;
		// Returns null, not an empty array, when no peers are known.
		if (mHotsQueue != null && mHotsQueue.size() > 0) {
			int queueSize = mHotsQueue.size();
			arrAccountName = new String[queueSize];
			for (int i = 0; i < queueSize; i++) {
				arrAccountName[i] = mHotsQueue.get(i).getAsString("AccountName");
			}
		}
		return arrAccountName;
	}

	/**
	 * Returns array of ip address of iSpreader.
	 * 
	 * @return array ip address of iSpreader
	 * 
	 */
	public static String[] getAccountIPList() {
		String[] arrAccountIP = null;
		if (mHotsQueue != null && mHotsQueue.size() > 0) {
			int queueSize = mHotsQueue.size();
			arrAccountIP = new String[queueSize];
			for (int i = 0; i < queueSize; i++) {
				arrAccountIP[i] = mHotsQueue.get(i).getAsString("IpAddr");
			}
		}
		return arrAccountIP;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		// Binding is not supported; other code talks to the service through broadcasts and the
		// static members.
		return null;
	}

	/**
	 * This thread responsible for distribute UDP and TCP tasks.
	 * 
	 */
	private class BackgroundThread extends Thread {

		/**
		 * THREAD_UDP_K, THREAD_TCP_K and THREAD_UPDATE_ALL_INFO_SERVER_K pick the first three
		 * tasks; any other value runs the location task.
		 */
		private int mTaskType = 0;
		/**
		 * Shadows the service field of the same name; the TCP task reads this copy taken when the
		 * thread was created.
		 */
		private ContentValues mTCPMsgInfo;

		/**
		 * Default constructor.
		 * 
		 * @param aTaskType
		 *            Task type, 0 - Each device sends broadcast data and find
		 *            out which device in range is connectable. 1 - TCP
		 *            transfer. 2 - Server synchronisation. Others - Location
		 *            update and closed news check.
		 */
		public BackgroundThread(int aTaskType) {
			mTaskType = aTaskType;
		}

		/**
		 * Default constructor.
		 * 
		 * @param aTaskType
		 *            Task type, 0 - Each device sends broadcast data and find
		 *            out which device in range is connectable. 1 - TCP
		 *            transfer. 2 - Server synchronisation. Others - Location
		 *            update and closed news check.
		 */
		public BackgroundThread(int aTaskType, ContentValues aTCPMsgInfo) {
			mTaskType = aTaskType;
			mTCPMsgInfo = aTCPMsgInfo;
		}

		@Override
		public void run() {
			if (mTaskType == Common.THREAD_UDP_K) {
				try {
					// Create main receiver and sender buffer.
					mUDPIsClosed = false;
					// One datagram fits in BYTE_BUFFER_CAPACITY_UDP_K bytes; longer ones are cut
					// to that size by receive.
					byte[] receiveData = new byte[Common.BYTE_BUFFER_CAPACITY_UDP_K];

					// Create SD Card removal listener.
					mSdCardRemovalReceiver = new BroadcastReceiver() {
						@Override
						public void onReceive(Context aContext, Intent aIntent) {
							// Clear all UDP and TCP data.
							BackgroundService.this.clearTCPData();
							BackgroundService.this.clearUDPData();

							BackgroundService.this.manageVariable(false);
						}
					};
					IntentFilter filter = new IntentFilter(
							Intent.ACTION_MEDIA_UNMOUNTED);

					// Unmount broadcasts carry a file URI, so the filter needs that data scheme to
					// match.
					filter.addDataScheme("file");
					registerReceiver(mSdCardRemovalReceiver, filter);

					// Create UDP socket.
					mUDPSocket = new DatagramSocket(Common.PORT_UDP_K);
					// Create UDP receive packet.
					mUDPReceivePacket = new DatagramPacket(receiveData, receiveData.length);

					// The MAC is read again when onCreate could not get it, since headers need it.
					if (mMacAddress == null) {
						mMacAddress = Common.getMacAddress(getApplicationContext());
					}

					// The first detection starts before the receive loop; its answers queue in the
					// socket until receive is called.
					detectUDPBroadcastDevices();

					while (mUDPIsClosed == false) {
						// Data and length are reset each time because receive shrinks the length
						// to the last datagram's size.
						mUDPReceivePacket.setData(receiveData);
						mUDPReceivePacket.setLength(receiveData.length);

						// Receive UDP message.
						// Function waits here asynchronously.
						mUDPSocket.receive(mUDPReceivePacket);

						// Each datagram is decoded on this thread before the next receive.
						receiveData = mUDPReceivePacket.getData();
						// Decode received data.
						decodeUDPData(receiveData);
					}
				} catch (Exception aE) {
					// An unexpected error tears everything down; a deliberate close has already
					// set mUDPIsClosed and skips this.
					if (mUDPIsClosed == false) {
						BackgroundService.this.clearTCPData();
						BackgroundService.this.clearUDPData();

						BackgroundService.this.manageVariable(false);
					}
				}
			} else if (mTaskType == Common.THREAD_TCP_K) {
				try {
					// Reset so the read loop runs for this connection.
					mTCPIsClosed = false;

					// Get device address and port from msgInfo.
					if (mTCPSocket == null) {
						// Check mIsSender.
						if (mTCPIsSender == true) {
							// Create socket to send file.
							String ipAddress = mTCPMsgInfo.getAsString("IpAddr");
							// Connecting side: connect to the peer's advertised port and send the
							// start-section request at once.
							int portTCP = mTCPMsgInfo.getAsInteger("PortTCP");

							mTCPSocket = new Socket(ipAddress, portTCP);

							// Set TCP no delay mode.
							mTCPSocket.setTcpNoDelay(true);
							BackgroundService.this.sendFirstMessageTCP();
						} else {
							if (mTCPRandom == null) {
								mTCPRandom = new Random();
							}

							// Accept timeout = random(0 to MAX_RANDOM_RANK_K - 1) * UNIT_RANDOM_K
							// + TIMER5_K. Example with 5, 1000 and 3000: between 3000 and 7000 ms;
							// a timeout ends in the catch, which moves on in the UDP queue.
							int timeOut = mTCPRandom.nextInt(Common.MAX_RANDOM_RANK_K) * Common.UNIT_RANDOM_K + Common.TIMER5_K;

							// set time out period
							mTCPServerSocket.setSoTimeout(timeOut);

							// Create server socket to receive file.
							mTCPSocket = mTCPServerSocket.accept();

							// Set TCP no delay mode.
							mTCPSocket.setTcpNoDelay(true);
						}
					}

					if (mTCPSocket != null) {
						// A non-sender UDP side becomes busy now that a connection exists.
						if (mUDPIsSender == false) {
							mUDPState = Common.STATE_UDP_BUSY_K;
						}

						// The accepting side waits under T2 for the connector's first message.
						if (mTCPIsSender == false) {
							mTCPTimerType = Common.TIMER_TYPE_2_K;
							BackgroundService.this.startTCPTimer();
						}

						// Get InputStream object.
						int messageLength = 0;
						InputStream inputStream = mTCPSocket.getInputStream();
						byte[] header = new byte[Common.HEADER_LENGTH_K];
						byte[] receiveDataTCP = new byte[Common.BYTE_BUFFER_CAPACITY_TCP_K];

						while (mTCPIsClosed == false) {
							// Get header.
							int readByte = 0;
							// Reads repeat until the whole header has arrived, because read may
							// return fewer bytes than asked.
							while (readByte < Common.HEADER_LENGTH_K) {
								readByte += inputStream.read(header, readByte, Common.HEADER_LENGTH_K - readByte);
							}

							// A type outside the hello-request to finish range ends the exchange
							// through the catch below.
							if (header[0] >= Common.MSG_HELLO_REQ_K
									&& header[0] <= Common.MSG_FINISHED_TRANSACTION_IND_K) {
								// Put current header info into receive array.
								System.arraycopy(header, 0, receiveDataTCP, 0, Common.HEADER_LENGTH_K);

								// Create ByteBuffer to contain header data.
								ByteBuffer byteBuffer = ByteBuffer.wrap(header);
								byteBuffer.position(1);
								// Get message length.
								messageLength = byteBuffer.getInt();
								readByte = 0;
								// Body bytes are placed after the header in the same buffer, so
								// decoders see the whole message from offset 0.
								if (messageLength > Common.HEADER_LENGTH_K) {
									// Get message content.
									while (readByte < messageLength - Common.HEADER_LENGTH_K) {
										readByte += inputStream.read(receiveDataTCP, readByte
												+ Common.HEADER_LENGTH_K,
												messageLength - Common.HEADER_LENGTH_K - readByte);
									}
								}

								// Decode TCP received data.
								BackgroundService.this.decodeTCPData(receiveDataTCP);
							} else {
								throw new Exception();
							}
						}
					}
				} catch (Exception aE) {
					// Unless clearTCPData already closed the exchange, TCP is cleaned up here and
					// UDP moves on to the next queued peer.
					if (mTCPIsClosed == false) {
						BackgroundService.this.clearTCPData();

						if (mUDPState != Common.STATE_UDP_NETWORK_DETECT_K) {
							mUDPIsSender = false;
							BackgroundService.this.checkUDPQueue();
						}
					}
				}
			} else if (mTaskType == Common.THREAD_UPDATE_ALL_INFO_SERVER_K) // task type = 2, send Registration ID to server
			{
				try {
					Location loc = getLocation();
					String registrationID = mDatabaseService.getSettingsStr("RegistrationID");
					// A stored id longer than one character is sent again with the location. A
					// one-character value of 0 means not yet registered: registration is sent with
					// an empty id, and a returned key is recorded as an Installation analytics
					// event.
					if (registrationID != null && registrationID.length() > 1) {
						if (loc != null) {
							// Send device registration id to server.
							NetworkConnection.sendRegistrationID(BackgroundService.this.getApplicationContext(), mDatabaseService, registrationID, loc);
						}
					} else if (registrationID != null
							&& registrationID.length() == 1) {
						if (registrationID.equals("0")) {
							String googleKey = NetworkConnection.sendRegistrationID(BackgroundService.this.getApplicationContext(), mDatabaseService, "", loc);

							if (googleKey.equals("") == false) {
								String myDeviceInfo = Build.MANUFACTURER
										+ "/"
										+ Build.DEVICE;
								
								mGaTracker.sendEvent("Installation", googleKey,
										myDeviceInfo);
								GAServiceManager.getInstance()
										.dispatch();
							}
						}
						// Check and update register id if need
						NotificationServiceHelper notificationServiceHelper = new NotificationServiceHelper(getApplicationContext());
						//- Check register for GCM
						notificationServiceHelper.registerDeviceTokenIfNotExist();
					}

					// The remaining steps run in order; an exception in any of them skips the
					// rest.
					updateViewNumberToServer();
					
					/*
					 * call api server.
					 */
					// Auth device.
					NetworkConnection.checkExistUser(mDatabaseService);

					// Update merchant profile.
					updateMerchantsProfile();

					// Update price payment, like and dislike and my device profile.
					iSpreaderPro_updateDataFromServer();

					// Update campaignInfo
					NetworkConnection.updateCampaignInfo(mDatabaseService);

				} catch (Exception ex) {

				}
				// Clearing the field lets the connectivity receiver start another sync once
				// isGoodTimeToRefreshUserTable has been reset.
				mSerThread = null;
			} else {
				try {
					// The position is uploaded only when mMyLocation.needUpdate returns true.
					if (mMyLocation.needUpdate() == true) {
						// Update device position into server.
						NetworkConnection.sendDevicePosition(BackgroundService.this.getApplicationContext(), mLocation); 
					}
					// hintsNotifi 0 turns the nearby-news check on.
					if(mDatabaseService.getSettings("hintsNotifi")==0){
						// Find closed news.
						findClosedNews();
					}
				} catch (Exception ex) {
				}
				// Cleared so the next fix can start a new location thread.
				mDetectLocationThread = null;
			}
		}
	}
}
