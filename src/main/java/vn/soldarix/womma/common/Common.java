/*
 * Holds the app's shared constants (table and column names, message ids and field sizes, request
 * codes, limits and intent keys) next to static helpers used by screens and services. The helpers
 * fall into groups that call one another: image decoding and JPEG size fitting (savePhotos →
 * getImage → doOptimizeQuality), Wi-Fi identity and addresses (getMacAddress falls back to
 * updateMacAddress, which stores the result; getNextNewsId builds ids on it), category mapping and
 * news queries through the DatabaseService held by the application object, date text,
 * external-storage files and share intents. Shared mutable state sits in public statics such as
 * sPhotos, pointForDrawLine and the flags, and the tab-bar helpers reach the UI through
 * TabBarActivity.mMainTabBarActivity, so that activity must already exist. Most helpers catch
 * their own exceptions and return "", null, -1 or 0 instead of throwing.
 */
package vn.soldarix.womma.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ThumbnailUtils;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.TabBarActivity;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.CommentDto;
import vn.soldarix.womma.service.db.dto.NewsDto;

/**
 * Every member is static, so callers reach constants and helpers through the class name alone.
 */
public class Common{
	//////////////////////////////////////////////////////////////////GENERACY CONFIGURATION///////////////////////////////////////////////////////////////////////////////////////////
	public static final String MERCHANT_DEFAULT_ID_NEWS_K = "MERCHANT_DEFAULT_ID_NEWS";
	/**
	 * Codes exchanged with startActivityForResult and setResult between screens; sender and
	 * receiver must use the same value, so change both sides together.
	 */
	public static final int ACTIVITY_SELECT_IMAGE = 25;
	public static final int BACK_PHOTOS_FROM_CAPTURED_MEDIA_K = 76;
	public static final int CANCEL_FROM_CAPTURED_MEDIA_K = 72;	

	
	public static final int BACK_FROM_NEWSDETAIL_ACTIVITY_K = 77;
	
	public static final int SAVE_PHOTOS_FROM_CAPTURED_MEDIA_K = 74;
	public static final int SAVE_VIDEO_FROM_CAPTURED_MEDIA_K = 75;

	public static final int FROM_HOME_TO_SETTING_ACTIVITY_K = 81;
	public static final int FROM_MAPSCREEN_TO_SETTING_ACTIVITY_K = 80;
	public static final int FROM_INFO_TO_COMMENT_ACTIVITY_K = 88;
	
	public static final int DELETE_ALL_FROM_CAPTURED_MEDIA_K = 73;
	
	/**
	 * Same pattern that convertGmtToLocalTime and convertViewDate spell out literally; its 19
	 * characters equal DATE_LONG_LENGTH_K.
	 */
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
	public static final String START_FROM_MERCHANT_SCREEN_K = "START_FROM_MERCHANT_SCREEN";
	
	
	//--Google Services View Configuration--
	public static final String GOOGLE_PROPERTY_ENDUSER_ID = "UA-00000000-1";

	/**
	 * Tracker property ids and a key file name; the values shown are placeholders in pattern form
	 * and are passed through unchanged.
	 */
	public static final String GOOGLE_PROPERTY_MERCHANT_ID = "UA-00000000-2";//Merchant ID
	public static final String GOOGLE_KEY_PATH_K = "merchantID.key";
	
	public static final String ADD_FAVORITE_K = "AddFavorite";
	//--Google Services End--
	
	//screen capture
	public static final int SWITCH_TO_PHOTO_ALBUMS_K = 69;

	/**
	 * Name and schema version handed to the local database service.
	 */
	public static final String DATABASE_NAME = "DatabaseService";
	public static final int DATABASE_VERSION = 8;
	
	//SQLite
	public static final String USER_TABLE_K = "User";
	/**
	 * Table names; the column-name groups further down are organised per table, and several tables
	 * share the "Id_News" key column.
	 */
	public static final String NEWS_TABLE_K = "News";
	public static final String SENTNEWS_TABLE_K = "SentNews";
	public static final String SETTINGS_TABLE_K = "Settings";
	public static final String COMMENT_TABLE_K = "Comment";
	public static final String MEDIA_TABLE_K = "Media";
	public static final String BLACKLIST_TABLE_K = "Blacklist";
	public static final String PROFILE_TABLE_K = "Profile";
	public static final String DELETEDNEWS_TABLE_K = "DeletedNews";
	public static final String BRANCH_TABLE_K = "Branch";
	public static final String PRICEPAYMENT_TABLE_K = "PricePayment";
	public static final String ADVERTISEMENTDETAIL_TABLE_K = "AdvertisementDetail";
	
	
	public static final int NUMBER_NEWS_ADSMOD_K = 2;

	//BackgroundService
	public static final String LOG_TAG_NAME_K = "BackgroundService";
	/**
	 * Ids for the background worker threads, numbered from 0 so they can index or switch by
	 * position.
	 */
	public static final int THREAD_UDP_K = 0;
	public static final int THREAD_TCP_K = 1;
	public static final int THREAD_UPDATE_ALL_INFO_SERVER_K = 2;
	public static final int THREAD_DETECT_LOCATION_SERVER_K = 3;
	
	/**
	 * Maximum field lengths; some pairs describe the same kind of field with different limits
	 * (TITLE_LENGHT_K 64 against NEWS_TITLE_LENGTH_K 192), so reuse whichever constant the
	 * surrounding code already checks.
	 */
	public static final int IDNEWS_LENGHT_K = 20;
	public static final int TITLE_LENGHT_K = 64;
	public static final int LINK_LENGHT_K = 256;
	
	public static final int CURRENCY_LENGHT_K = 3;
	public static final int PHONE_LENGHT_K = 20;
	public static final int USERNAME_LENGHT_K = 128;
	public static final int USER_NAME_LENGTH_K = 64;
	
	public static final int NEWS_PHONE_LENGTH_K = 20;
	public static final int NEWS_TITLE_LENGTH_K = 192;
	public static final int NEWS_CONTENT_LENGTH_K = 1536;
	public static final int NEWS_LINK_LENGTH_K = 256;
	public static final int NEWS_ADDRESS_LENGTH_K = 384;
	public static final int NEWS_CURRENCY_LENGTH_K = 3;
	
	
	
	public static final int COMMENT_CONTENT_LENGTH_K = 384;
	public static final int CONTENTOFCOMMENT_LENGHT_K = 256;
	public static final int DATE_COMMENT_LENGTH_K = 28;
	
	public static final int CONTENT_LENGHT_K = 512;	
	public static final int ADDRESS_LENGHT_K = 128;
	/**
	 * Target size for thumbnails: getImage with iconSize true halves the source only while both
	 * sides stay at or above 125 by 94.
	 */
	public static final int ICON_WIDTH_K = 125;
	public static final int ICON_HEIGHT_K = 94;
	public static final int MEDIAPATH_LENGHT_K = 256;
	/**
	 * Two MAC lengths: 6 is the raw byte count, 12 is the colon-free hex text that getMacAddress
	 * and updateMacAddress accept and that getNextNewsId puts at the front of every id.
	 */
	public static final int MACADDRESS_LENGTH_K = 6;
	public static final int MACADDRESS_LENGHT_K = 12;

	/**
	 * Character counts of "yyyy-MM-dd" (10) and "yyyy-MM-dd HH:mm:ss" (19); isValidDate and
	 * setCalendarFormat rely on the 10-character layout.
	 */
	public static final int DATE_SHORT_LENGTH_K = 10;//years/months/days
	public static final int DATE_LONG_LENGTH_K = 19;//years/months/days hours:mins:seconds
	
	//UDP Constants
	public static final int STATE_UDP_IDLE_K = 0;
	/**
	 * States of the UDP discovery worker.
	 */
	public static final int STATE_UDP_NETWORK_DETECT_K = 1;
	public static final int STATE_UDP_BUSY_K = 2;
	
	public static final int DETECT_BROADCAST_RANGE_K = 100;
	public static final int DETECT_QUEUE_RANGE_K = 25;
	
	/**
	 * 32768 bytes each; getImage also reuses the TCP value as the decoder's temporary buffer.
	 */
	public static final int BYTE_BUFFER_CAPACITY_UDP_K = 32768;//32K
	public static final int BYTE_BUFFER_CAPACITY_TCP_K = 32768;//32K
	
	public static final int USER_IP_POS_K = 16;

	//Message ids and lengths
	public static final int MSG_HELLO_REQ_K = 1;
	/**
	 * Message ids run from 1 to 10; names ending in LENGTH, COUNT, IDNEWS, POINTS or STATUS are
	 * field sizes, so MSG_SHARE_POINT_REQ_IDNEWS_K and MSG_SHARE_POINT_RSP_K both being 10 is not
	 * a clash of ids.
	 */
	public static final int MSG_HELLO_RSP_K = 2;
	public static final int MSG_HELLO_RSP_STATUS_IDLE_K = 0;
	public static final int MSG_HELLO_RSP_STATUS_BUSY_K = 1;
	public static final int MSG_RE_ACTIVE_IND_K = 3;
	public static final int MSG_START_SECTION_REQ_K = 4;
	public static final int MSG_START_SECTION_REQ_COUNT_LENGTH_K = 2;
	public static final int MSG_START_SECTION_REQ_LOOP_LENGTH_K = 31;
	public static final int MSG_START_SECTION_RSP_K = 5;
	public static final int MSG_START_SECTION_RSP_COUNT_LENGTH_K = 6;
	public static final int MSG_START_SECTION_RSP_LOOP_LENGTH_K = 10;
	public static final int MSG_CONTENT_DATA_IND_K = 6;
	public static final int MSG_CONTENT_DATA_IND_PAYLOAD_COMMON_LENGTH_K = 2221;
	public static final int MSG_CONTENT_DATA_IND_LOOP_MEDIA_LENGTH_K = 269;
	public static final int MSG_CONTENT_DATA_IND_LOOP_COMMENT_LENGTH_K = 476;
	public static final int MSG_CONTENT_DATA_IND_ADVERTISEMENT_DETAIL_LENGTH_K = 1869;
	public static final int MSG_CONTENT_DATA_IND_ADVERTISEMENT_VOUCHER_LENGTH_K = 1560;
	public static final int MSG_MEDIA_DATA_IND_K = 7;
	public static final int MSG_MEDIA_DATA_IND_DATA_INFO_LENGTH_K = 15;
	public static final int MSG_FINISHED_TRANSACTION_IND_K = 8;
	public static final int MSG_SHARE_POINT_REQ_K = 9;
	public static final int MSG_SHARE_POINT_REQ_IDNEWS_K = 10;
	public static final int MSG_SHARE_POINT_REQ_POINTS_K = 4;
	public static final int MSG_SHARE_POINT_RSP_K = 10;
	public static final int MSG_SHARE_POINT_RSP_POINTS_K = 4;
	public static final int MSG_SHARE_POINT_RSP_STATUS_K = 4;

	//Media type
	public static final int MEDIA_TYPE_IMAGE_K = 0;
	/**
	 * Media kinds stored with each media row; prepareAttachment gives image type 0 a ".jpg" name
	 * and every other type ".mp4".
	 */
	public static final int MEDIA_TYPE_VIDEO_K = 1;
	public static final int MEDIA_TYPE_YOUTUBE_K = 2;
	public static final int MEDIA_TYPE_YOUTUBE_LINK_K = 3;
	
	public static final int MEDIA_PATH_LENGTH_K = 256;
	
	
	
	//Message Type
	public static final String HEADER_MESSAGE_TYPE_K = "MsgType";
	/**
	 * Keys for header and body fields of messages passed between the network workers.
	 */
	public static final String HEADER_MAC_ADDRESS_K = "MacAddr";
	public static final String MESSAGE_ID_NEWS_K = "IdNews";
	public static final String MESSAGE_IP_ADDRESS_K = "IpAddr";
	public static final String MESSAGE_PORT_TCP_K = "PortTCP";
	public static final String MESSAGE_CREATED_DATE_K = "CreatedDate";
	public static final String MESSAGE_SPECIFIC_VALUE_K = "SpecValue";
	
	public static final String MESSAGE_ACCOUNTNAME_VALUE_K = "AccountName";

	public static final String MESSAGE_COUNT_K = "MsgCount";
	
	
	
	
	
	//Media
	public static final String MEDIA_IDNEWS_K = "Id_News";
	/**
	 * Keys for media records and their transfer packets.
	 */
	public static final String MEDIA_INDEX_K = "MediaInd";
	public static final String MEDIA_PACKAGE_RAW_K = "MediaPackRaw";
	public static final String MEDIA_PACKAGE_INDEX_K = "MediaPackInd";
	public static final String MEDIA_PACKAGE_COUNT_K = "MediaPackCount";
	public static final String MEDIA_LATITUDE_K = "Latitude";
	public static final String MEDIA_LONGITUDE_K = "Longitude";
	public static final String MEDIA_ALTITUDE_K = "Altitude";
	public static final String MEDIA_MEDIAPATH_K = "MediaPath";
	public static final String MEDIA_SIZE_K = "Size";
	public static final String MEDIA_TYPE_K = "Type";
	
	/**
	 * Packet payload size, 4096 bytes.
	 */
	public static final int PACKAGE_RAW_LENGTH_K = 4096;//4K

	//Data
	public static final String NEWS_ID_K = "Id_News";
	/**
	 * Column names of the News table; these strings must match the schema exactly.
	 */
	public static final String NEWS_RATEDUSERNUMBER_K = "RatedUserNumber";
	public static final String NEWS_RATE_K = "Rate";
	public static final String NEWS_TITLE_K = "Title";
	public static final String NEWS_CONTENT_K = "Content";
	public static final String NEWS_ADDRESS_K = "Address";
	public static final String NEWS_MACADDRESS_K = "MacAddress";
	public static final String NEWS_CREATEDDATE_K = "CreatedDate";
	public static final String NEWS_RECEIVEDDATE_K = "ReceivedDate";
	public static final String NEWS_CATEGORY_K = "Category";
	public static final String NEWS_MEDIANUMBER_K = "MediaNumber";
	public static final String NEWS_PAYMENT_K = "PayMent";
	
	public static final String NEWS_ISUNRELIABLE_K = "IsUnreliable";
	public static final String NEWS_FAVORITEINDEX_K = "FavoriteIndex";
	public static final String NEWS_ISREAD_K = "IsRead";
	public static final String NEWS_GUI_RATE_K = "GUIRate";
	public static final String NEWS_SENTTIMES_K = "SentTimes";
	public static final String NEWS_PASSEDNODENUMBER_K = "PassedNodeNumber";
	public static final String NEWS_CHECKIN_K = "CheckIn";
	public static final String NEWS_ISDRAFT_K = "IsDraft";
	public static final String NEWS_CHECKIN_DATE_K = "CheckInDate";
	public static final String NEWS_COMMENT_TOTAL_K = "CommentTotal";
	public static final String NEWS_USERPOINT_K = "UserPoint";
	public static final String NEWS_VOUCHERPOINT_K = "VoucherPoint";
	public static final String NEWS_QUANTITY_K = "Quantity";
	public static final String NEWS_STARTEDDATEVOUCHER_K = "StartedDateVoucher";
	public static final String NEWS_EXPIRATIONDATEVOUCHER_K = "ExpirationDateVoucher";
	public static final String NEWS_CONTENTVOUCHER_K = "ContentVoucher";
	public static final String NEWS_ISVOUCHER_K = "IsVoucher";
	
	//Voucher Receive count
	public static final String RECEIVEDVOUCHER_K ="ReceivedVoucher";
	
	
	//Blacklist Table
	public static final String  BLACKLIST_TITLE_K = "Title";
	/**
	 * Blacklist columns; addBlacklist writes one row here per call through insertBacklist.
	 */
	public static final String BLACKLIST_MACADDRESS_K = "MacAddress";
	public static final String BLACKLIST_DURATION_K = "Duration";
	public static final String BLACKLIST_STARTEDDATE_K = "StartedDate";
	
	//Delete Table
	public static final String DELETEDNEWS_ID_K = "Id_News";
	/**
	 * Columns of the table of deleted news ids.
	 */
	public static final String DELETEDNEWS_CREATEDDATE_K = "CreatedDate";
	
	//News Comment Table
	public static final String COMMENT_IDNEWS_K = "Id_News";
	/**
	 * Comment columns; checkLimitComment reports a news as full once it holds COMMENT_NUMBER_LIMIT
	 * (1000) or more comments.
	 */
	public static final String COMMENT_CONTENT_K = "Content";
	public static final String COMMENT_USERNAME_K = "Username";
	public static final String COMMENT_COMMENTEDDATE_K = "CommentedDate";
	public static final int COMMENT_NUMBER_LIMIT = 1000;

	//User
	public static final String USER_MACADDRESS_K = "MacAddress";
	/**
	 * User table columns; USER_USERSTATUS_K holds one of the USER_STATUS values set by
	 * addBlacklist and addWhitelist.
	 */
	public static final String USER_USERNAME_K = "UserName";
	public static final String USER_USERSTATUS_K = "UserStatus";
	public static final String USER_USERCUMPOINTS_K = "UserCumPoints";
	public static final String USER_ACHIVEDCARD_K = "AchivedCard";
	public static final String USER_ANNOUCEMENTDATE_K = "AnnouncementDate";
	public static final String USER_ANNOUCEMENTSTATUS_K = "AnnouncementStatus";
	public static final String USER_CAMPAIGNNUMBER_K = "CampaignNumber";
	public static final String USER_LIKES_K = "Likes";
	public static final String USER_DISLIKES_K = "Dislikes";
	public static final String USER_LIKESTATUS_K = "LikeStatus";
	public static final String USER_LATITUDE_K = "Latitude";
	public static final String USER_LONGITUDE_K = "Longitude";
	public static final String USER_MERCHANTTYPE_K = "MerchantType";
	public static final String USER_MERCHANTNAME_K = "MerchantName";
	public static final String USER_MERCHANTLOGO_K = "MerchantLogo";

	//Settings
	public static final String SETTINGS_DATATRANSMISSION_K = "DataTransmission";
	/**
	 * Settings columns; SETTINGS_CREATEDNEWSNUMBER_K is the counter that getNextNewsId reads.
	 */
	public static final String SETTINGS_UNRELIABLENEWS_K = "UnreliableNews";
	public static final String SETTINGS_SENDNEWSTOWHITELIST_K = "SendNewsToWhitelist";
	public static final String SETTINGS_RECEIVENEWSFROMWHITELIST_K = "ReceiveNewsFromWhitelist";
	public static final String SETTINGS_CREATEDNEWSNUMBER_K = "CreatedNewsNumber";
	public static final String SETTINGS_BLACKLISTDEFAULTTIMES_K = "BlacklistDefaultTimes";
	public static final String SETTINGS_NEWSEXISTDURATION_K = "NewsExistDuration";
	public static final String SETTINGS_FAVORITEINDEX_K = "FavoriteIndex";
	public static final String SETTINGS_MAXIMUMNEWSNUMBER_K = "MaximumNewsNumber";
	public static final String SETTINGS_ANNOUNCEMENT_K = "AnnouncementUpdateDate";
	
	//Merchant
	public static final String MER_TYPE_K = "MerchantType";
	/**
	 * Merchant profile keys.
	 */
	public static final String MER_NAME_K = "MerchantName";
	public static final String MER_LOGO_K = "MerchantLogo";
	public static final String MER_MACADDRESS_K = "MacAddress";
	public static final String MER_LAT_K = "Latitude";
	public static final String MER_LONG_K = "Longitude";
	public static final String MER_BRONZECUMPOINT_K = "BronzeCumPoint";
	public static final String MER_SILVERCUMPOINT_K = "SilverCumPoint";
	public static final String MER_GOLDCUMPOINT_K = "GoldCumPoint";
	public static final String MER_BRONZEPOLICY_K = "BronzePolicy";
	public static final String MER_SILVERPOLICY_K = "SilverPolicy";
	public static final String MER_GOLDPOLICY_K = "GoldPolicy";
	public static final String MER_DESC_K = "MerchantDesc";
	public static final String MER_ADDRESS_K = "MerchantAddr";
	public static final String MER_PHONE_K = "MerchantPhone";
	public static final String MER_EMAIL_K = "MerchantEmail";
	public static final String MER_LINK_K = "MerchantLink";
	public static final String MER_YOUTUBE_K = "MerchantYoutube";
	public static final String MER_ALT_K = "Altitude";
	public static final String MER_ISPAID_K = "isPaid";
	public static final String MER_ISSERVICECARDSUPPORTED_K = "IsServiceCardSupport";
	public static final String MER_ISACTIVATED_K = "isActivated";
	public static final String MER_DISLIKES_K = "Dislikes";
	public static final String MER_LIKES_K = "Likes";
	public static final String MER_VIEWS_K = "Views";
	

	//Branch table
	public static final String BRANCH_ID_NEWS_K = "Id_News";
	/**
	 * Branch table columns.
	 */
	public static final String BRANCH_NAME_K = "BranchName";
	public static final String BRANCH_PHONE_K = "PhoneNumber";
	public static final String BRANCH_FAX_K = "FaxNumber";
	public static final String BRANCH_DESCRIPTION_K = "Description";
	public static final String BRANCH_ADDRESS_K = "Address";
	public static final String BRANCH_LATITUDE_K = "Latitude";
	public static final String BRANCH_LONGITUDE_K = "Longitude";
	
	//Advertisement detail table
	public static final String ADVERTISEMENTDETAIL_ID_K = "Id_News";
	/**
	 * Advertisement detail columns; shareFacebook prints the matching price, discount, dates,
	 * phone and link fields from NewsDto.
	 */
	public static final String ADVERTISEMENTDETAIL_PRICE_K = "Price";
	public static final String ADVERTISEMENTDETAIL_CURRENCY_K = "Currency";
	public static final String ADVERTISEMENTDETAIL_DISCOUNT_K = "Discount";
	public static final String ADVERTISEMENTDETAIL_STARTEDDATE_K = "StartedDate";
	public static final String ADVERTISEMENTDETAIL_EXPIRATIONDATE_K = "ExpirationDate";
	public static final String ADVERTISEMENTDETAIL_PHONE_K = "Phone";
	public static final String ADVERTISEMENTDETAIL_LINK_K = "Link";
	
	//Price payment table
	public static final String PRICE_ID_K = "id";
	/**
	 * Price payment table columns.
	 */
	public static final String PRICE_KEY_K = "Key";
	public static final String PRICE_NAME_K = "Name";
	public static final String PRICE_PAYMENT_K = "Price";
	
	//Location
	public static final String LOCATION_K = "Location";
	/**
	 * Keys for location and phone values.
	 */
	public static final String LOCATION_LAT_K = "Latitude";
	public static final String LOCATION_LONG_K = "Longitude";
	public static final String PHONE_K = "Phone";
	
	
	//Send Point Messages Key
	public static final String SHARE_MSG_TYPE_K = "ShareMsgType";
	/**
	 * Keys of the point sharing messages.
	 */
	public static final String SHARE_USER_NAME_K = "ShareUserName";
	public static final String SHARE_IP_K = "ShareIP";
	public static final String SHARE_POINT_K = "SharePoint";
	public static final String SHARE_RESULT_K = "ShareResult";

	public static final String IMAGE_BALLON_NEWS_KEY_K = "IMAGE_BALLON_NEWS_KEY";

	
	//Default Setting
	public static final String DEFAULTSETTING_K = "DefaultSetting";
	/**
	 * One row of default settings: the 13 values line up with the 13 listed columns (data
	 * transmission and unreliable news on, both whitelist options off, all six category flags on,
	 * the last three off). A new column needs an entry in both lists in the same position.
	 */
	public static final String INSERTSETTING_K = "insert into Settings (DataTransmission, UnreliableNews, SendNewsToWhitelist, ReceiveNewsFromWhitelist, Restaurant, Entertainment, Shopping, Housing, Services, Daily, DefaultSetting,ReceivedVoucher,AddFavorite) VALUES (1,1,0,0,1,1,1,1,1,1, 0,0,0)";
	/**
	 * Video limits: 6,000,000 bytes and 20 or 40 seconds expressed in milliseconds.
	 */
	public static final long VIDEO_FILE_SIZE_MAX = 6000000;//6MB
	public static final int VIDEO_TIME_DURATION_MAX = 20000;//20 SECS 
	public static final int VIDEO_TIME_DURATION_MAX_LICENSE_K = 40000;//40 SECS
	public static final String RESTAURANT_K = "Restaurant";
	public static final String ENTERTAINMENT_K = "Entertainment";
	public static final String SHOPPING_K = "Shopping";
	public static final String HOUSING_K = "Housing";
	public static final String SERVICES_K = "Services";
	public static final String DAILY_K = "Daily";
	/**
	 * Values telling a screen which list it was opened from.
	 */
	public static final int START_FROM_HOME_SCREEN_K = 1;
	public static final int START_FROM_FAVORITES_SCREEN_K = 2;
	public static final int START_FROM_SEARCH_SCREEN_K = 3;
	/**
	 * Cache sizes for detail, merchant and list screens.
	 */
	public static final int MAXIMUM_CACHE_ITEMS_OF_DETAIL_K = 5;
	public static final int MAXIMUM_CACHE_VIEW_OF_DETAIL_K = 3;
	public static final int MAXIMUM_CACHE_ITEMS_OF_MERCHANT_K = 10;
	public static final int MAXIMUM_CACHE_ITEMS_OF_LISTVIEW_K = 16;
	public static final int MAXIMUM_CACHE_VIEW_SCREEN_K = 3;
	public static final int MAXIMUM_PHOTO_OF_A_NEWS_K = 3;
	/**
	 * Header size and message id size.
	 */
	public static final int HEADER_LENGTH_K = 32;
	public static final int MESSAGE_ID_LENGTH_K = 4;
	public static final long SLEEP_TIME_K = 500;

	
	/**
	 * Process-wide list of photo bitmaps shared between screens; it is a plain ArrayList without
	 * synchronisation, so access it from one thread.
	 */
	public static List<Bitmap> sPhotos = new ArrayList<Bitmap>();
	public static final int VIDEO_FRAMES_PER_SECOND_K = 20;
	//Package
	public static final String PAYPAL = "paypal";
	//Media Mode
	public static final int LIBRARY_MODE_K = 60;
	/**
	 * Mode codes for media capture and selection.
	 */
	public static final int GPS_MODE_K = 61;
	public static final int SWITCH_TO_PHOTO_MODE_K = 91;
	public static final int PHOTO_MODE_K = 70;
	public static final int VIDEO_MODE_K = 71;
	
	public static final int SWITCH_TO_VIDEO_MODE_K = 90;
	

	
	/**
	 * 640 by 480 is the decode target getImage uses when iconSize is false; the 1024 by 768 pair
	 * and the video size are separate targets.
	 */
	public static final int PHOTO_WIDTH_K = 640;
	public static final int PHOTO_HEIGHT_K = 480;
	
	public static final int PHOTO_WIDTH_1024_K = 1024;
	public static final int PHOTO_HEIGHT_768_K = 768;
	
	public static final int VIDEO_WIDTH_K = 320;
	public static final int VIDEO_HEIGHT_K = 240;
	
	
	//Category Voucher
	public static final int CATEGORY_ALL_K = 8;
	/**
	 * Screen-level list indexes beyond the six categories: getNewsList treats 7 as drafts and 8 as
	 * all news.
	 */
	public static final int CATEGORY_ISDRAFT_K = 7;
	
	public static final int CATEGORY_UNRELIABLE_K = 6;

	//News categories
	public static final int GET_ALL = -1;
	/**
	 * Category ids as stored with each news: 0 to 5, with GET_ALL (-1) meaning no category filter.
	 * getCategoryName and getAbsoluteCategoryName switch on these values.
	 */
	public static final int GET_DAILY = 5;
	public static final int GET_SERVICE = 4;
	public static final int GET_HOUSING = 3;
	public static final int GET_SHOPPING = 2;
	public static final int GET_ENTERTAINMENT = 1;
	public static final int GET_RESTAURANT = 0;

	/**
	 * Distance thresholds compared against distances such as those from getDistance.
	 */
	public static final int HINTS_DISTANCE_K = 100;
	public static final int CHECK_IN_DISTANCE_K = 30;

	public static final int VALID_DATE_K = 111;

	//Restaurant, Entertainment, Shopping, Housing, Services, Daily
	public static final int CATEGORY_NUMBERMIN_K = GET_RESTAURANT;
	public static final int CATEGORY_NUMBERMAX_K = GET_DAILY;

	/**
	 * Rating range, 0 to 5.
	 */
	public static final int RATE_NUMBERMIN_K = 0;
	public static final int RATE_NUMBERMAX_K = 5;

	public static final int DAILYNEWS_NUMBER_K = 5;

	public static final String COMMENT_NUMBER_K = "COMMENT_NUMBER";
	//User status
	public static final int USER_STATUS_NORMAL_K = 0;
	/**
	 * User status values; addBlacklist writes 1 and addWhitelist writes 2.
	 */
	public static final int USER_STATUS_BLACKLIST_K = 1;
	public static final int USER_STATUS_WHITELIST_K = 2;
	public static final int USER_STATUS_BLACKWHITELIST_K = 3;
	
	//User check in
	public static final int CHECK_IN_RESET_TIME_K = 15;
	/**
	 * Check-in settings and reward points for first time, first person and later visits.
	 */
	public static final int CHECK_IN_REWARD_POINT_FIRST_TIME_K = 3;
	public static final int CHECK_IN_REWARD_POINT_FIRST_PERSON_K = 6;
	public static final int CHECK_IN_REWARD_POINT_NEXT_TIME_K = 1;

	//User Type
	public static final int UNIT_RANDOM_K = 100;
	/**
	 * Card levels 1 to 3.
	 */
	public static final int BRONZE_CARD_K = 1;
	public static final int SILVER_CARD_K = 2;
	public static final int GOLD_CARD_K = 3;	

	
	//Duration
	public static final int DURATION_NUMBERMIN_K = 0;
	/**
	 * Ranges for duration, media count, status and type fields; the duration range 0 to 4 matches
	 * the five BLACK_LIST_DURAIION values.
	 */
	public static final int DURATION_NUMBERMAX_K = 4;
	
	
	//Media Number
	public static final int MEDIANUMBER_NUMBERMIN_K = 0;
	public static final int MEDIANUMBER_NUMBERMAX_K = 3;//Image/Video Maximum 3
	
	//Status
	public static final int STATUS_NUMBERMIN_K = 0;
	public static final int STATUS_NUMBERMAX_K = 4;
	
	//Type Others
	public static final int TYPE_NUMBERMIN_K = 0;
	public static final int TYPE_NUMBERMAX_K = 3;
	
	
	public static final int MAX_REPEAT_COUNT_K = 3;
	
	//Timer Choose
	public static final int TIMER_TYPE_NONE_K = 0;
	public static final int TIMER_TYPE_1_K = 1;
	public static final int TIMER_TYPE_2_K = 2;
	public static final int TIMER_TYPE_3_K = 3;
	public static final int TIMER_TYPE_4_K = 4;
	
	//Black List Choose
	public static final int BLACK_LIST_ONE_UNRELIABLE = TIMER_TYPE_1_K;
	/**
	 * addBlacklist accepts these two choices: 1 marks one news unreliable, 2 marks every news of
	 * the same MAC address.
	 */
	public static final int BLACK_LIST_ALL_UNRELIABLE = TIMER_TYPE_2_K;
	public static final int BLACK_LIST_DURAIION_ONE_DAY = 0;
	public static final int BLACK_LIST_DURAIION_ONE_WEEK = 1;
	public static final int BLACK_LIST_DURAIION_ONE_MONTH = 2;
	public static final int BLACK_LIST_DURAIION_ONE_YEAR = 3;
	public static final int BLACK_LIST_DURAIION_FOREVER = 4;
	
	//Menu Option
	public static final int POPUP_CHECK_IN_K = 119;
	/**
	 * Ids of pop-up menus and dialogs.
	 */
	public static final int POPUP_DOWNLOAD_PROFILE_K = 118;
	public static final int POPUP_REGISTER_PROFILE_K = 117;
	public static final int POPUP_EXCHANGE_POINT_K = 99;
	public static final int POPUP_VIEW_INFORMATION_K = 116;
	public static final int POPUP_ADD_TO_BLACKLIST = 102;
	public static final int POPUP_SHARE_NEWS_K = 104;
	public static final int POPUP_TAP_TO_ADD_PHOTO_K = 107;
	public static final int POPUP_FAVOURITE_NEWS_K = 105;
	public static final int POPUP_BLACKLIST_DURATION_K = 109;
	public static final int POPUP_LOCATION_SERVICE_SETTING_K = 100;
	public static final int POPUP_LOCATION_SERVICE_PERMISSION_K = 101;
	public static final int POPUP_NEWS_K = 103;
	public static final int POPUP_SORT_BY_NEWCOME_K = 108;
	public static final int POPUP_SORT_BY_NEWEST_K = 113;
	public static final int POPUP_SORT_BY_VOUCHER_K = 114;
	public static final int POPUP_SAVE_VOUCHER_K = 115;
	public static final int POPUP_RATING_BAR_K = 110;
	public static final int POPUP_DRAFT_NEWS_K = 106;
	
	//Maximum
	public static final int MAXIMUM_DURATION_OF_VIDEO_K = 20;
	/**
	 * Upper limits for video length, stored news and news lifetime.
	 */
	public static final int MAXIMUM_NEWS = 112;
	public static final int MAX_EXIST_DURATION_OF_NEWS = 30;
	

	
	/**
	 * Timer periods for the background work.
	 */
	public static final int TIMER0_K = 20;
	public static final int TIMER1_K = 60000;
	public static final int TIMER2_K = 120000;
	public static final int TIMER3_K = 60000;
	public static final int TIMER4_K = 60000;
	public static final int TIMER5_K = 7000;
	public static final int TIMER6_K = 80;

	/**
	 * Request and result codes of the home advertisement and map screens.
	 */
	public static final int REQ_HOME_ADV = 30;
	public static final int RES_ADV_HOME = 31;
	
	public static final int REQ_HOME_MAP = 32;


	
	/**
	 * Codes and identifiers for the purchase flows; SKU is the key under which an item identifier
	 * travels.
	 */
	public static final int PAYPAL_REQUEST = 45;
	public static final int APP_BILLING_REQUEST = 46;
	public static final String PAYPAL_PROFILE ="2";
	public static final String PAYPAL_VOUCHER ="1";
	public static final String PAYPAL_STATISTIC ="0";
	public static final int PAYPAL_ITEM_QUANTITY = 1;

	public static final String SKU_PROFILE = "activate_profile";
	public static final String SKU_VOUCHER = "create_promotion_program";
	public static final String SKU_STATISTIC = "view_statistic";
	public static final String SKU = "sku";

	/**
	 * Status codes, HTTP method name, page size and row id key.
	 */
	public static final int RESULT_FAILURE = 1;
	public static final String GET_METHOD = "GET";
	public static final int HAPPENING_ERROR_K = 10;
	public static final int PAGE_SIZE = 1000;
	public static final String PARAM_ROW_ID_K = "RowId";
	
	//Sort order
	public static final int ORDER_BY_NEWCOME = 0;
	/**
	 * Sort orders passed as orderBy to getNewsList.
	 */
	public static final int ORDER_BY_NEWEST = 1;
	public static final int ORDER_BY_VOUCHER = 2;
	
	/**
	 * Not final, so any code can reassign it for the whole process.
	 */
	public static String ENCODING_UTF8 = "UTF8";
	/**
	 * Request code of the profile editor.
	 */
	public static final int EDIT_PROFILE_REQUEST = 100;
	
	public static final String MSG_PUSH_CAMPAIGN = "msg_push_campaign";
	/**
	 * Push message type strings; receivers match the string value, which for MSG_PUSH_DEVICE_INFO
	 * reads as a location change.
	 */
	public static final String MSG_PUSH_DEVICE_INFO = "msg_change_location";
	
	/**
	 * Keys for intent extras between screens.
	 */
	public static final String MAC_ADDRESS_KEY_K = "MAC_ADDRESS_KEY";
	
	public static final String CHECKIN_KEY_K = "CHECKIN_KEY";
	public static final String PUBLISHER_KEY_K = "PUBLISHER_KEY";
	public static final String TITLE_NEWS_KEY_K = "TITLE_NEWS_KEY";
	public static final String CATEGORY_NAME_KEY_K = "CATEGORY_NAME_KEY";
	public static final String LONGTITUDE_KEY_K = "LONGTITUDE_KEY";
	public static final String LATITUDE_KEY_K = "LATITUDE_KEY";
	public static final String ID_NEWS_KEY_K = "ID_NEWS_KEY";
	public static final String PATH_PICTURE_KEY_K = "PATH_PICTURE_KEY";
	public static final String POSITION_NEWS_KEY_K = "POSITION_NEWS_KEY";
	public static final String POSITION_PICTURE_KEY_K = "POSITION_PICTURE_KEY";
	public static final String SENT_TIME_KEY_K = "SENT_TIME_KEY";
	public static final String PASSED_NODES_KEY_K = "PASSED_NODES_KEY";
	public static final String CATEGORY_RATE_KEY_K = "RATE_KEY";
	public static final String PUBLISHED_DATE_KEY_K = "PUBLISHED_DATE_KEY";
	
	/**
	 * Preference keys of the notification options.
	 */
	public static final String SETTINGS_HINTS_K = "hintsNotifi";
	public static final String SETTINGS_RECEIVING_K = "receivingNotifi";
	public static final String SETTINGS_SILENT_K = "silentNotifi";
	
	/**
	 * Key under which the push registration id is kept.
	 */
	public static final String REGISTRATION_ID_K = "RegistrationID";
	
	
	public static final int SUB_TITLE = 18;
	
	/**
	 * Holds the same string as PATH_PICTURE_KEY_K, so one intent can carry only one of the two
	 * paths at a time.
	 */
	public static final String PATH_VIDEO_KEY_K = "PATH_PICTURE_KEY";
	
	
	
	//////////////////////////////////////////////////////////////////GENERACY CONFIGURATION ENS///////////////////////////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////GLOBALESS///////////////////////////////////////////////////////////////////////////////////////////////////////
	public static String NOTIFICATION_HAS_NEW_MESSAGES = "HaveNewMsg";
	/**
	 * Broadcast and preference keys for notifications; these and SENT_COMMENT_NUMBER are non-final
	 * statics that any code can reassign.
	 */
	public static String NOTIFICATION_HAS_CREATED_MESSAGES = "HasCreatedMsg";
	public static String NOTIFICATION_SHARE_POINT_MESSAGES = "HasSharePointMsg";
	public static String WIDGET_RECEIVED_NEWS_NUMBER = "WidRecNewsNum";
	
	public static int SENT_COMMENT_NUMBER = 8;
	
	public static String NOTIFICATION_HAS_UPDATE_VOUCHER ="HasUpdateVoucher";
	public static String NOTIFICATION_HAS_UPDATE_MERCHANT ="HasUpdateMerchant";
	public static String NOTIFICATION_WIFI_ON ="WiFiON";
	
	public static final int MAX_RANDOM_RANK_K = 11;
	
	/**
	 * Path under external storage that falls inside FOLDER_WOMMA_PATH.
	 */
	public static final String CAPTURED_VIDEO_PATH_K = "/Android/data/com.ivc.womma/video.isp";
	/**
	 * Request and result codes of the map picker screens; SHARE_REQUEST_CODE_K is the code both
	 * share helpers pass to startActivityForResult.
	 */
	public static final int MAP_LOCATION_REQUEST = 21;
	public static final int MAP_LOCATION_RESULT = 22;
	public static final int MAP_RANGER_REQUEST = 23;
	public static final int MAP_RANGER_RESULT = 24;
	public static final int SHARE_REQUEST_CODE_K = 1;
	/**
	 * Notification ids; posting with an id already shown replaces that notification.
	 */
	public static final int MY_NOTIFICATION_ID = 1;
	public static final int MY_VOUCHERNOTIFICATION_ID = 2;
	public static final int MY_COLSEDNEWSNOTIFICATION_ID = 3;
	
	//SERVICES
	public static final String ACTION_NAME = "vn.com.ivc.bs.ALARMACTION";
	/**
	 * Alarm action string and retry count of the background service.
	 */
	public static final int NETWORK_MAX_RETRY = 3;
	
	//ip prefix
	public static final String BROADCAST_NUMBER_K = "255";
	/**
	 * Last octet used for subnet broadcast and the UDP port.
	 */
	public static final int PORT_UDP_K = 12345;
	
	/**
	 * Map screen state shared through statics instead of being passed between objects.
	 */
	public static GeoPoint pointForDrawLine = null;
	public static boolean flgFishInitMap = true;
	public static boolean flgActiveDropButton = false;
	
	
	/**
	 * Upper bound in bytes that savePhotos and doOptimizeQuality enforce on saved JPEGs.
	 */
	public static final int IMAGE_SIZE_MAX_K = 300000; //300 KB

	/**
	 * Both paths are appended to the external storage root; MediaFolderInitialization creates the
	 * ".tmp" child only when the parent folder does not exist yet.
	 */
	public static final String FOLDER_WOMMA_PATH = "/Android/data/com.ivc.womma";
	public static final String FOLDER_WOMMA_PATH_TMP = "/Android/data/com.ivc.womma/.tmp";
	
	
	public static final String SENDER_ID = "YOUR_SENDER_ID";
	
	///////////////////////////////////////////////////////////////////GLOBALESS////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	
	public static boolean FLG_VOUCHER = false;
	
	
	/////////


	public static void CopyStream(InputStream is, OutputStream os) {
		// Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
		// caller keeps ownership; any exception ends the copy silently and leaves partial output.
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {}
	}

	public static boolean isNullOrBlank(String param) {
		// Whitespace-only text counts as blank, so "   " returns true just like null.
		return param == null || param.trim().length() == 0;
	}

	public static final boolean isLocationProvidersAllowed(ContentResolver resolver){
		// The setting holds a comma-separated list of enabled location providers, so an empty or
		// missing value means no provider is on.
		String providersAllowed = Settings.Secure.getString(resolver, android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		return !Common.isNullOrBlank(providersAllowed);	
	}


	/**
	 * Hides seven groups, each a container layout plus its button. Requires
	 * TabBarActivity.mMainTabBarActivity to be set with its layout inflated, otherwise
	 * findViewById fails on null; callers show single groups again with
	 * setVisibleButtonStatusView.
	 */
	public static void setInvisibleButtonStatusBar(){
		//map
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctbMap).setVisibility(View.GONE);
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnMap).setVisibility(View.GONE);
		//sort
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctbSort).setVisibility(View.GONE);
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnSort).setVisibility(View.GONE);
		//minus
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctbMinus).setVisibility(View.GONE);
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnMinus).setVisibility(View.GONE);
		//add
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctbAdd).setVisibility(View.GONE);
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnAdd).setVisibility(View.GONE);
		//done
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctbDone).setVisibility(View.GONE);
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnDone).setVisibility(View.GONE);

		//profile
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctbProfile).setVisibility(View.GONE);
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnProfile).setVisibility(View.GONE);
		//more info
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctbMoreInfor).setVisibility(View.GONE);
		TabBarActivity.mMainTabBarActivity.findViewById(R.id.btnMoreInfor).setVisibility(View.GONE);
	}

	/**
	 * Decodes the source image scaled down toward 640x480, writes it as JPEG to aFileName and
	 * shrinks the quality when the result exceeds IMAGE_SIZE_MAX_K.
	 */
	public static void savePhotos(String aFileName, String aPath) {
		FileOutputStream fos = null;
		try {
			// The output file is opened before decoding, so it is created or truncated even when
			// the source cannot be decoded and nothing is written.
			fos = new FileOutputStream(aFileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		}		
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();

			Bitmap bmp = Common.getImage(aPath, false);

			if (bmp != null) {

				// Quality 100 is tried first and kept when it already fits under the size cap.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				int len = stream.size();
			
				if( len > Common.IMAGE_SIZE_MAX_K){
					// doOptimizeQuality rewrites the same stream in place, so the bytes written
					// below are its last attempt.
					int quality = Common.doOptimizeQuality(stream, bmp);
				
					// On failure the method returns without writing; the finally block still
					// closes the output file.
					if(quality == -1){
						return;
					}
				}

				try {
					stream.writeTo(fos);
					stream.flush();
					stream.close();	
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The bitmap is recycled only after the stream has been written, since compress
				// needs its pixels.
				bmp.recycle();
			}		
		} finally {
			try {
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void savePhotos (String aFileName, byte[] aBuffer) throws IOException {

		// Writes the buffer as is, replacing any existing file; IOExceptions go to the caller.
		OutputStream fo = new FileOutputStream(aFileName);
		fo.write(aBuffer);
		fo.flush();
		fo.close();
	}

	/**
	 * Re-compresses the bitmap into the stream with a quality found by binary search
	 * so that the size lands between 240000 bytes and IMAGE_SIZE_MAX_K.
	 * Returns the quality used, or -1 on failure.
	 */
	private static int doOptimizeQuality(ByteArrayOutputStream stream, Bitmap aBmp) {

		// Overwritten by the first loop pass; it only matters if the first compress throws.
		int quality = 50;
		
		int lquality = 0;
		
		int hquality = 100;
		
		// Lower bound so the search does not settle on a much smaller, visibly worse image than
		// the cap allows.
		int MIN = 240000;

		boolean searching = true;
		
		try{

			int len = stream.size();
			
			while (searching){
				
				// Binary search over quality 0 to 100. Example: 50 gives 400,000 bytes, too big,
				// so hquality = 50 and the next try is 25; if 25 gives 200,000, too small,
				// lquality = 25 and the next try is 37.
				quality = (hquality + lquality) / 2;
				
				// compress appends to the stream, so it must be emptied before each attempt.
				stream.reset();
				
				aBmp.compress(Bitmap.CompressFormat.JPEG, quality, stream);
				
				len = stream.size();
				
				if(MIN <= len && len <= Common.IMAGE_SIZE_MAX_K){
					
					searching = false;
					
				}else{

					if(MIN > len){
						
						lquality = quality;
						
					}
					
					if(len > Common.IMAGE_SIZE_MAX_K){
						
						hquality = quality;

					}
					
					int nextQuality = (hquality + lquality) / 2;

					// Once hquality and lquality are one apart the midpoint stops moving, which
					// ends the loop after about seven compressions; the stream then keeps the last
					// attempt even when it lies outside the range.
					if(nextQuality == quality){
						
						searching = false;
					}
				}

			}
			
			return quality;
			
		}catch(Exception ex){
			
			quality = -1;
		}

		return quality;

	}

	/**
	 * Decodes in two passes: bounds only, then a subsampled full decode sized to the photo or icon
	 * target.
	 */
	public static Bitmap getImage(String path, boolean iconSize) {
		Bitmap bm = null;
		FileInputStream fs = null;
		int REQUIRED_W = Common.PHOTO_WIDTH_K;
		int REQUIRED_H = Common.PHOTO_HEIGHT_K;
		if(iconSize){
			REQUIRED_W = Common.ICON_WIDTH_K;
			REQUIRED_H = Common.ICON_HEIGHT_K;
		}

		File file = new File(path);
		try {
			fs = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		int width_tmp, height_tmp,scale = 1;
		BitmapFactory.Options bfOptions = null;
		bfOptions = new BitmapFactory.Options();
		// With inJustDecodeBounds the decoder returns no bitmap and only fills outWidth and
		// outHeight.
		bfOptions.inJustDecodeBounds = true;
		try {
			bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		width_tmp = bfOptions.outWidth;
		height_tmp = bfOptions.outHeight;
		bm = null;

		// Halves while both halves stay at or above the target. Example: 2592x1944 against 640x480
		// goes to 1296x972 (scale 2) and 648x486 (scale 4), then stops because 324 < 640, so the
		// decode yields about 648x486.
		while (true) {
			if (width_tmp / 2 < REQUIRED_W
					|| height_tmp / 2 < REQUIRED_H)
				break;
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Second pass for real; the purgeable and shareable flags let the platform drop the pixels
		// under memory pressure and decode them again from the input.
		bfOptions.inJustDecodeBounds = false;
		bfOptions.inDither = false;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		// Shares the TCP buffer size constant for the decoder's scratch space.
		bfOptions.inTempStorage = new byte[Common.BYTE_BUFFER_CAPACITY_TCP_K];
		bfOptions.inSampleSize = scale;
		try {
			// decodeFileDescriptor leaves the descriptor's position unchanged, which is why the
			// same stream can be decoded a second time.
			bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			try {
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

	/**
	 * Builds a full-screen thumbnail of a video, returning null on any failure or when nothing
	 * matches.
	 */
	public static Bitmap getFrameVideo(String apath, Context aContext){//apath duong dan video
		Bitmap thumb = null;
		try{

			if (Build.VERSION.SDK_INT >= 8){
				// API 8 and later can build the thumbnail straight from the file path.
				thumb = ThumbnailUtils.createVideoThumbnail(apath,MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);

			}else{
				// Older platforms look the video up in MediaStore by display name, the text after
				// the last "/" ("/sdcard/clip.mp4" gives "clip.mp4"), so two videos with the same
				// name in different folders resolve to the first row found.
				String videoName = apath.substring(apath.lastIndexOf("/") + 1, apath.length());
				String[] proj = { MediaStore.Video.VideoColumns._ID, MediaStore.Video.VideoColumns.DISPLAY_NAME };
				Cursor videoCursor = aContext.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
						MediaStore.Video.Media.DISPLAY_NAME + "=?",
						new String[] { videoName }, null);

				if (videoCursor.getCount() > 0) {
					videoCursor.moveToFirst();

					int idx = videoCursor.getColumnIndex(MediaStore.Video.VideoColumns._ID);
					long id = videoCursor.getLong(idx);

					thumb = MediaStore.Video.Thumbnails.getThumbnail(aContext.getContentResolver(), id,
							MediaStore.Video.Thumbnails.FULL_SCREEN_KIND, null);
				}
			}

		}catch(Exception ex){

		}

		return (thumb);
	}

	/**
	 * Calendar arithmetic in the default time zone, so overflow rolls into larger fields: adding 2
	 * days to the 30th of a 30-day month gives the 2nd of the next month. Null throws instead of
	 * returning null.
	 */
	public static Date add(Date aDate, int field, int amount) {
		if (aDate == null) {
			throw new IllegalArgumentException("The date must not be null");
		}
		Calendar c = Calendar.getInstance();
		c.setTime(aDate);
		c.add(field, amount);
		return c.getTime();
	}

	/**
	 * Builds the next news id: the 12-character MAC followed by the counter in hex, left-padded to
	 * 8 characters, 20 characters in all (IDNEWS_LENGHT_K). Example: MAC "a1b2c3d4e5f6" and
	 * counter 26 give "a1b2c3d4e5f60000001a".
	 */
	public static String getNextNewsId(Context aContext){

		String newsId = "";
		//mac address + counter in hex, padded with zeros
		String counterPadding = "00000000";

		String macAddress = Common.getMacAddress(aContext);

		if(macAddress != null && macAddress != ""){

			int maxLenght = macAddress.length() + counterPadding.length();

			StringBuffer sb = new StringBuffer(macAddress + counterPadding);

			// Only reads the counter; nothing here increments it, so two calls with no update in
			// between return the same id.
			int num = ((GlobalInformation)aContext.getApplicationContext()).getmDatabaseService().getSettings(Common.SETTINGS_CREATEDNEWSNUMBER_K);

			// Returns "" when the counter cannot be read, the same as when no MAC is available.
			if(num == -1){
				return newsId;
			}

			String hexCounter = Integer.toHexString(num);
			int numLen = hexCounter.length();

			// Integer.toHexString never yields more than 8 digits, so the counter always fits
			// inside the zero padding and the id length stays fixed.
			sb.replace((maxLenght - numLen), maxLenght, hexCounter);

			newsId = sb.toString();
		}

		return newsId;
	}

	/**
	 * Prefers the MAC already stored in the database and reads it from Wi-Fi only when the stored
	 * value is not exactly 12 characters; returns "" rather than null on every failure.
	 */
	public static String getMacAddress(Context aContext){
		String macAddress = "";
		try {
			macAddress = ((GlobalInformation)aContext.getApplicationContext()).getmDatabaseService().getMacAddress();
			
			if(macAddress != null){
				
				if(macAddress.length() == Common.MACADDRESS_LENGHT_K){
					
					return macAddress;
				}
			}
			 

			//get wifi status and update if necessary
			macAddress = Common.updateMacAddress(aContext);
			
			if(macAddress == null){
				
				return "";
			}
			
			else if(macAddress.length() == Common.MACADDRESS_LENGHT_K){
				
				return macAddress;
			}else{
				
				macAddress = "";
			}

		} catch (Exception e) {
			macAddress = "";
		}
		return macAddress;
	}

	/**
	 * Reads the Wi-Fi MAC, strips colons and lowercases it ("A1:B2:C3:D4:E5:F6" becomes
	 * "a1b2c3d4e5f6"), and saves it only when the result is 12 characters.
	 */
	public static String updateMacAddress(Context aContext){

		WifiManager wifiManager = null;
		String macAddress = "";
		boolean isWifiEnabled = true;
		try {
			wifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
			
			isWifiEnabled = wifiManager.isWifiEnabled();
			
			if(!isWifiEnabled){
				
				// Wi-Fi is switched on just long enough to read the address; the finally block
				// turns it off again even when reading throws, restoring the user's setting.
				wifiManager.setWifiEnabled(true);//on wifi
				try {
					// A null address from the platform throws inside replace, which the outer
					// catch turns into "".
					macAddress = wifiManager.getConnectionInfo().getMacAddress().replace(":", "").toLowerCase();
				} finally {
					wifiManager.setWifiEnabled(false);//off wifi
				}
			}else{
				
				macAddress = wifiManager.getConnectionInfo().getMacAddress().replace(":", "").toLowerCase();
			}

			if(macAddress != null && macAddress.length() == Common.MACADDRESS_LENGHT_K){
				
				DatabaseService mDatabaseService = ((GlobalInformation)aContext.getApplicationContext()).getmDatabaseService();
				
				mDatabaseService.updateMacAddress(macAddress);
				
			}else{
				
				macAddress = "";
			}

		} catch (Exception e) {
			macAddress = "";
		}

		return macAddress;
	}

	/**
	 * Computes the subnet broadcast address from the DHCP lease, "" on failure.
	 */
	public static String getBroadcastAddressBySubnet(Context aContext){

		String address = "";
		WifiManager wifi = null;
		DhcpInfo dhcp = null;
		int broadcast = 0;
		byte[] quads = new byte[4];

		try{
			wifi = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
			dhcp = wifi.getDhcpInfo();
			broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;

			// DhcpInfo stores addresses with the first octet in the lowest byte, so byte k of the
			// int becomes octet k.
			for (int k = 0; k < 4; k++)
				quads[k] = (byte) ((broadcast >> k * 8) & 0xff);

			InetAddress mIpAddress = InetAddress.getByAddress(quads);

			address = mIpAddress.getHostAddress();
		}catch (Exception e) {


			address = "";
		}

		return address;
	}



	public static String getDeviceIPAddress(Context aContext){

		String address = "";
		WifiManager wifiManager = null;
		WifiInfo wifiInfo = null;
		int ipAddress;

		try {
			wifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			ipAddress = wifiInfo.getIpAddress();
			address = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
					(ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

		}catch (Exception e) {
			address = "";
		}
		return address;
	}

	/**
	 * Raw integer form of the Wi-Fi address, 0 on failure; formatIP turns it back into dotted
	 * text.
	 */
	public static int getDeviceIPAddressByInt(Context aContext){

		int ipAddress = 0;
		WifiManager wifiManager = null;
		WifiInfo wifiInfo = null;

		try {
			wifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			ipAddress = wifiInfo.getIpAddress();
		}catch (Exception e) {

		}
		return ipAddress;
	}

	public static String formatIP(int aIpAddress){

		return  String.format("%d.%d.%d.%d", (aIpAddress & 0xff), (aIpAddress >> 8 & 0xff),
				(aIpAddress >> 16 & 0xff), (aIpAddress >> 24 & 0xff));
	}

	/**
	 * Returns the SSID exactly as WifiInfo reports it, or "" when the Wi-Fi service cannot be
	 * read.
	 */
	public static String getWiFiSSID(Context aContext){
		String WiFiSSID = "";
		WifiManager wifiManager = null;
		WifiInfo wifiInfo = null;
		try {

			wifiManager = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiManager.getConnectionInfo();
			WiFiSSID = wifiInfo.getSSID();
		}catch (Exception e) {

		}
		return WiFiSSID;
	}


	public static String getPrefixRangeAddress(Context aContext){

		String address = "";
		int position;
		try {
			String ipAddress = Common.getDeviceIPAddress(aContext);
			StringBuffer stringBuffer = new StringBuffer(ipAddress);
			stringBuffer.reverse();
			// In the reversed text the first dot's index equals the number of digits in the last
			// octet (2 for "37"), which is how many characters are removed from the end.
			position = stringBuffer.indexOf(".", 0);
			stringBuffer.reverse();
			stringBuffer.replace(ipAddress.length() - position, ipAddress.length(), "");
			address = stringBuffer.toString();


		}catch (Exception e) {

		}

		return address;
	}

	public static int getNumberBroadcastAddress(Context aContext){

		int lastAddressValue = -1;
		int position;
		try {
			String broadcastAddress = Common.getBroadcastAddressBySubnet(aContext);
			StringBuffer stringBuffer = new StringBuffer(broadcastAddress);
			stringBuffer.reverse();
			position = stringBuffer.indexOf(".", 0);
			stringBuffer.reverse();
			// Removes everything up to and including the last dot; an empty address leaves "" and
			// the parse throws, so -1 is returned.
			stringBuffer.replace(0, broadcastAddress.length() - position, "");
			lastAddressValue = Integer.parseInt(stringBuffer.toString());

		}catch (Exception e) {

		}

		return lastAddressValue;
	}

	/**
	 * Two hex digits per byte, high nibble first: "0a1F" gives {0x0a, 0x1f}; null or empty gives
	 * null. The input must have even length, since an odd one reads past the end and throws.
	 */
	public static byte[] convertHexStringToByteArray(String aHexString) {

		byte[] bytes = null;

		if((aHexString == null ) || aHexString.length() == 0){

			return bytes;
		}

		int lengh = aHexString.length();

		bytes = new byte[lengh / 2];

		for (int i = 0; i < lengh; i += 2) {
			bytes[i / 2] = (byte) ((Character.digit(aHexString.charAt(i), 16) << 4)
					+ Character.digit(aHexString.charAt(i+1), 16));
		}
		return bytes;


	}

	/**
	 * Inverse of convertHexStringToByteArray: lowercase, two digits per byte with a leading zero
	 * below 0x10, so {0x0a, (byte)0xff} gives "0aff"; null or empty gives "".
	 */
	public static String convertByteArrayToHexString(byte[] aByteArray){

		String byteString = "";

		if((aByteArray == null ) || aByteArray.length == 0){

			return byteString;
		}

		int lengh = aByteArray.length;

		StringBuffer buf = new StringBuffer(lengh*2);
		int i;

		for (i = 0; i < lengh; ++i) {
			if ((aByteArray[i] & 0xff) < 0x10)
				buf.append("0");
			buf.append(Long.toString(aByteArray[i] & 0xff, 16));
		}

		return buf.toString();
	}


	/**
	 * Maps a localized category label back to its id by comparing against string resources; blank
	 * input counts as daily.
	 */
	public static Integer getCategoryId(String mCategoryName, Context aContext){
		Integer mCategoryId = null;
		if(Common.isNullOrBlank(mCategoryName)){
			mCategoryId = Common.GET_DAILY;
		}else{
			// Only five labels are compared, so any other non-blank text, the daily label
			// included, yields null, and callers that unbox the result must check for it.
			if(aContext.getString(R.string.CATEGORY_ENTERTAINMENT_ID).equals(mCategoryName)){
				mCategoryId = Common.GET_ENTERTAINMENT;
			}else if(aContext.getString(R.string.CATEGORY_HOUSING_ID).equals(mCategoryName)){
				mCategoryId = Common.GET_HOUSING;
			}else if(aContext.getString(R.string.CATEGORY_RESTAURANT_ID).equals(mCategoryName)){
				mCategoryId = Common.GET_RESTAURANT;
			}else if(aContext.getString(R.string.CATEGORY_SERVICES_ID).equals(mCategoryName)){
				mCategoryId = Common.GET_SERVICE;
			}else if(aContext.getString(R.string.CATEGORY_SHOPPING_ID).equals(mCategoryName)){
				mCategoryId = Common.GET_SHOPPING;
			}
		}

		return mCategoryId;
	}

	/**
	 * Shows or hides one tab-bar group and returns its button so the caller can attach a listener.
	 * The ids must name a LinearLayout and an ImageButton in TabBarActivity.mMainTabBarActivity,
	 * or the casts fail.
	 */
	public static ImageView setVisibleButtonStatusView(
			boolean isVisble,int idLayout,int idButton
			){

		int mDisplay = View.GONE;
		if(isVisble){
			
			mDisplay = View.VISIBLE;
		}
		
		LinearLayout mLayout = (LinearLayout)TabBarActivity.mMainTabBarActivity.findViewById(idLayout);
		mLayout.setVisibility(mDisplay);
		ImageView mImageBtn = (ImageButton)TabBarActivity.mMainTabBarActivity.findViewById(idButton);
		mImageBtn.setVisibility(mDisplay);
		return mImageBtn;
	}

	/**
	 * Null or blank becomes ""; text over 32 characters is cut to 32 and gets "...", so the result
	 * never exceeds 35 characters.
	 */
	public static String getTitle(String mTitle){
		if(Common.isNullOrBlank(mTitle)){
			mTitle = "";
		}

		if(mTitle.length() > 32){
			mTitle = mTitle.substring(0, 32);
			mTitle = mTitle + "...";
		}

		return mTitle;
	}
	
	/**
	 * Converts a screen list index into a database query and never returns null.
	 */
	public static ArrayList<NewsDto> getNewsList(int aCategory, int orderBy, Context ctx){
    	
    	ArrayList<NewsDto> mNewsList = null;
    	
    	DatabaseService databaseService = ((GlobalInformation)ctx.getApplicationContext()).getmDatabaseService();
    	
    	// Indexes 1 to 6 map to stored category ids one lower (1 is GET_RESTAURANT 0, 6 is
    	// GET_DAILY 5), while 0 queries every category.
    	if(aCategory == 0){//Any category = 0
    		
    		mNewsList = databaseService.getNewsList(Common.GET_ALL, orderBy, 0, 0, false);
    		
    	}else if(aCategory == 1){//Restaurant = 1

    		mNewsList = databaseService.getNewsList(Common.GET_RESTAURANT, orderBy, 0, 0, false);

		}else if(aCategory == 2){//Entertainment = 2
						
			mNewsList = databaseService.getNewsList(Common.GET_ENTERTAINMENT, orderBy, 0, 0, false);
			
		}else if(aCategory == 3){//Shopping = 3
			
			mNewsList = databaseService.getNewsList(Common.GET_SHOPPING, orderBy, 0, 0, false);
			
		}else if(aCategory == 4){//Housing = 4
			
			mNewsList = databaseService.getNewsList(Common.GET_HOUSING, orderBy, 0, 0, false);
			
		}else if(aCategory == 5){//Services = 5
			
			mNewsList = databaseService.getNewsList(Common.GET_SERVICE, orderBy, 0, 0, false);
			
		}else if(aCategory == 6){//Daily = 6
    		
    		mNewsList = databaseService.getNewsList(Common.GET_DAILY, orderBy, 0, 0, false);
    		
    	}else if(aCategory == Common.CATEGORY_ISDRAFT_K){//Draft = 7
    		
    		// Drafts (7) and all news (8) both use GET_ALL and differ only in the two numeric
    		// flags passed to the database service.
    		mNewsList = databaseService.getNewsList(Common.GET_ALL, orderBy, 0, 1, false);
    		
    	}else if(aCategory == Common.CATEGORY_ALL_K){//ALL = 8
    		
    		mNewsList = databaseService.getNewsList(Common.GET_ALL, orderBy, 1, 0, false);
    		
    	}
    	
    	// Unmatched indexes and failed queries both end up as an empty list.
    	if(mNewsList == null){
    		
    		mNewsList = new ArrayList<NewsDto>();
    		
    	}
    	
    	return mNewsList;
    }


	public static String renameMediaFile(Context acontext,int indext){
		// Appends the index to the next news id ("...0000001a" with index 2 becomes
		// "...0000001a2"); with no MAC available the name is only the index.
		return Common.getNextNewsId(acontext)+indext;
	}

	/**
	 * Fills the caller's array in place and returns it: slots 0 to 7 get "unread/total", slot 0
	 * padded with seven leading spaces, and slot 8 gets total[8] alone. The array must have at
	 * least 9 slots.
	 */
	public static String[] getRateNewsCategory(String[] mArrRateNews, Context ctx){
		DatabaseService databaseService = ((GlobalInformation)ctx.getApplicationContext()).getmDatabaseService();

		//Unread/All
		String[] notRead = databaseService.getCountNewsNotRead();

		// Both database arrays are indexed in step, so they must list categories in the same
		// order; total needs 9 entries and notRead 8.
		String [] total = databaseService.getCountNews();

		for (int index = 0; index < 8; index++) {
			if(index == 0){
				mArrRateNews[index] = "       " + notRead[index]+ "/" + total[index];
			}else{
				mArrRateNews[index] = notRead[index] + "/" + total[index];
			}
		}

		mArrRateNews[8] = total[8];

		return mArrRateNews;
	}


	/**
	 * Localized label for a stored category id; GET_ALL and unknown ids give "None".
	 */
	public static String getAbsoluteCategoryName(int mCategoryId, Context aContext){
		String categoryName = "None";

		switch (mCategoryId) {
		case Common.GET_RESTAURANT:

				categoryName = aContext.getString(R.string.CATEGORY_RESTAURANT_ID);

			break;

		case Common.GET_ENTERTAINMENT:

				categoryName = aContext.getString(R.string.CATEGORY_ENTERTAINMENT_ID);

			break;

		case Common.GET_SHOPPING:

				categoryName = aContext.getString(R.string.CATEGORY_SHOPPING_ID);

			break;

		case Common.GET_HOUSING:

				categoryName = aContext.getString(R.string.CATEGORY_HOUSING_ID);

			break;

		case Common.GET_SERVICE:

				categoryName = aContext.getString(R.string.CATEGORY_SERVICES_ID);

			break;

		case Common.GET_DAILY:

				categoryName = aContext.getString(R.string.CATEGORY_DAILY_ID);

			break;

		default:
			break;
		}


		return categoryName;
	}

	/**
	 * Fixed English names that equal the Settings column constants (RESTAURANT_K, SERVICES_K and
	 * so on), so the result can name a settings column; unknown ids give "None".
	 */
	public static String getCategoryName(int mCategoryId, Context aContext){
		String categoryName = "None";

		switch (mCategoryId) {
		case Common.GET_RESTAURANT:

				categoryName = "Restaurant";

			break;

		case Common.GET_ENTERTAINMENT:

				categoryName = "Entertainment";

			break;

		case Common.GET_SHOPPING:

				categoryName = "Shopping";

			break;

		case Common.GET_HOUSING:

				categoryName = "Housing";

			break;

		case Common.GET_SERVICE:

				categoryName = "Services";

			break;

		case Common.GET_DAILY:

				categoryName = "Daily";

			break;

		default:
			break;
		}


		return categoryName;
	}


	/**
	 * Returns a new bitmap turned 90 degrees clockwise, with width and height swapped; the source
	 * is not recycled, so the caller owns both.
	 */
	public static Bitmap rotate90dgree(Bitmap bmp){

		Matrix mat = new Matrix();

		mat.postRotate(90);

		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth() , bmp.getHeight(), mat, true);
	}

	/**
	 * Get Username Google mail
	 *
	 */
	 private static List<String> getGoogleAccounts(Context aContext) {
	        // Lists the names of the device's accounts of the "com.google" type; an empty list
	        // when there are none.
	        Account[] accounts = AccountManager.get(aContext).getAccountsByType("com.google");
	        List<String> possibleEmails = new LinkedList<String>();

	        for (Account account : accounts) {
	        	possibleEmails.add(account.name);
	        }

	        return possibleEmails;
	    }


	 public static String getUsername(Context aContext) {

		 String userName = null;
		 List<String> possibleEmails = getGoogleAccounts(aContext);
		 int iSize = possibleEmails.size();

		 if(!possibleEmails.isEmpty() && possibleEmails.get(iSize - 1) != null){

			 String probableEmail = possibleEmails.get(iSize - 1); 
			 String[] parts = probableEmail.split("@");
			 if (parts.length > 0 && parts[0] != null)
				 userName = parts[0];

		 }

		 return userName;
	 }

	 /**
	  * Same "@" split for a given name; text without "@" comes back whole and null input throws.
	  */
	 public static String getUsername(String aUserName){

		 String userName = aUserName;
		 String[] parts = aUserName.split("@");
		 if (parts.length > 0 && parts[0] != null)
			 userName = parts[0];

		 return userName;
	 }

	 public static String getVirtualUsername(String aUserName){
		 
		 // Keeps the length unchanged by swapping the last three characters for "...": "abcdefgh"
		 // becomes "abcde..."; input shorter than 3 characters throws.
		 String accountName = aUserName.substring(0, aUserName.length() - 3);
			accountName = accountName + "..."; 
			
			return accountName;
	 }
	 
	 /**
	  * Parses and formats with the same pattern, which normalises text the lenient parser accepts,
	  * such as a single-digit month coming back zero-padded. Unparseable input is returned
	  * unchanged.
	  */
	 public static String convertFormatDate(String patternFormat, String aDate) {		
			SimpleDateFormat df = new SimpleDateFormat(patternFormat);
			Date dateParse = null;
			String returnDate = aDate;
			try {
				dateParse = df.parse(aDate);
				returnDate = df.format(dateParse);
			} catch (ParseException e) {
				returnDate = aDate;
				e.printStackTrace();
			}
			return returnDate;
		}
	 
	 /**
	  * Accepts only "yyyy-MM-dd" text: after trimming it must be exactly 10 characters and parse;
	  * null gives false.
	  */
	 public static boolean isValidDate(String dateString){
		 boolean flag = false;
		 if(dateString != null){
			 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			 if (dateString.trim().length() != dateFormat.toPattern().length()){
					return false;
			 }
	        try {
	        	dateFormat.parse(dateString.trim());
	            flag = true;
	        }catch(ParseException pe) {}
		 }
        return flag;
	}
	 
	 /**
	  * Returns 1 when all steps succeed, 0 when any fails and -1 for a choice other than the two
	  * BLACK_LIST values. The steps are chained with &&, so a failure skips the later steps, but
	  * earlier ones are not undone.
	  */
	 public static int addBlacklist(DatabaseService databaseService,NewsDto newsDto, int choice){
			
			int addBlackList = -1;
			if(choice == Common.BLACK_LIST_ONE_UNRELIABLE){
	    		
	    		boolean statusUpdated = databaseService.updateUserStatus(newsDto.getmMacAddress(), Common.USER_STATUS_BLACKLIST_K);
	    		
	    		// The blacklist row is stamped with today's date in "yyyy-MM-dd" form.
	    		boolean blacklistInserted = statusUpdated && databaseService.insertBacklist(newsDto.getmMacAddress(),
	    				newsDto.getmTitle(), 
	    				String.valueOf(DateFormat.format("yyyy-MM-dd", new Date())));
	    		
	    		boolean addNewsToUnreliable = blacklistInserted && databaseService.addNewsToUnreliable(newsDto.getmIdNews());
	    			    		
				if(statusUpdated && blacklistInserted && addNewsToUnreliable){
					addBlackList = 1;
				}else{
					addBlackList = 0;
				}
				
			}else if(choice == Common.BLACK_LIST_ALL_UNRELIABLE){
				//mark all news of this user as unreliable
				boolean statusUpdated = databaseService.updateUserStatus(newsDto.getmMacAddress(), Common.USER_STATUS_BLACKLIST_K);
				
				boolean blacklistInserted = statusUpdated && databaseService.insertBacklist(newsDto.getmMacAddress(),
						newsDto.getmTitle(), 
	    				String.valueOf(DateFormat.format("yyyy-MM-dd", new Date())));
				
	    		// Unlike choice 1, which marks only this news, this marks every news carrying the
	    		// same MAC address.
	    		boolean addNewsToUnreliable = blacklistInserted && databaseService.addAllNewsToUnreliable(newsDto.getmMacAddress());		
	    		
				if(statusUpdated && blacklistInserted && addNewsToUnreliable){
					addBlackList = 1;
				}else{
					addBlackList = 0;
				}
				
			}
			
			return addBlackList;
	 }
	 
	/**
	 * Only changes the user's status to the whitelist value; any blacklist row is left in place.
	 */
	public static boolean addWhitelist(DatabaseService databaseService, String macAddress){
			
			return databaseService.updateUserStatus(macAddress, Common.USER_STATUS_WHITELIST_K);
	}
	
	/**
	 * Inserts a colon after every two characters: "a1b2c3d4e5f6" becomes "a1:b2:c3:d4:e5:f6".
	 * Empty input returns ""; odd-length input throws on the last pair.
	 */
	public static String subMacAddress(String macAddress){
		
		String subMacAdd = "";
		int lenght = macAddress.length();
		if(lenght != 0){
			
			for(int i = 0; i < lenght; i = i + 2){
				
				subMacAdd += macAddress.substring(i, i + 2) + ":";
			}
			
			subMacAdd = subMacAdd.substring(0, subMacAdd.lastIndexOf(":"));
		}else{
			
			return subMacAdd;
		}
		
		return subMacAdd;
	}
	
	/**
	 * Accepts any mix of digits and dots: "12.5" and "1.2.3" are true, "-5" is false, and "" is
	 * true because no character fails.
	 */
	public static boolean isNumeric(String str){  
        boolean result = true;
		for (char c : str.toCharArray())  
        {  
			if(String.valueOf(c).equals(".")){
				continue;
			}
			if(!Character.isDigit(c)){  
					result = false;
					break;
			}
        }  
		return result;
	}
	
	/**
	 * Registers a receiver that finishes the activity when the screen turns off and returns it; it
	 * stays registered on aContext until the caller unregisters it.
	 */
	public static BroadcastReceiver ScreenReceiver(Context aContext, Activity activity) {
		IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
		BroadcastReceiver m_screenEvent = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				activity.finish();
			}
		};
		aContext.registerReceiver(m_screenEvent, intentFilter);
		return m_screenEvent;
	}
	
	public static BroadcastReceiver broadcastSDcard(Context aContext, Activity activity){
		// Media broadcasts carry a "file:" data URI, and a filter without a data scheme would not
		// match them.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");
		BroadcastReceiver m_brSDcardEvent = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				checkSDcard(activity,aContext);
			}
			
			
		};
		aContext.registerReceiver(m_brSDcardEvent, intentFilter);
		return m_brSDcardEvent;
	}
	
	/**
	 * When external storage is not mounted, shows a dialog and returns true at once; the dialog
	 * acts later, so the caller must stop its own work on true.
	 */
	public static boolean checkSDcard(final Activity act, Context context) {
		boolean isSDCardMissing = false;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			
			final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
			TextView myMsg = new TextView(context);
			myMsg.setText("SD card is unmounted or not present.\nExiting application...");
			myMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			alertDialog.setView(myMsg);
			// Not cancelable, so the OK button is the only way out of the dialog.
			alertDialog.setCancelable(false);
			alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent e = new Intent(Intent.ACTION_MAIN);
				    e.addCategory(Intent.CATEGORY_HOME);
				    // OK finishes the activity and brings up the home screen.
				    e.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				    
					act.finish();
					act.startActivity(e);
				}
			});
			alertDialog.show();
			
			isSDCardMissing = true;
		}
		
		return isSDCardMissing;
	}
	
	/**
	 * Renders a view into a new ARGB bitmap of its measured size, or returns null when the view is
	 * null or the render throws.
	 */
	public static Bitmap getBitmapFromView(View aView) {

		Bitmap returnedBitmap = null;
		try {
			if (aView != null) {

				aView.setDrawingCacheEnabled(true);
				// Create a new bitmap with the same dimensions:
				returnedBitmap = Bitmap.createBitmap(aView.getMeasuredWidth(),
						aView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

				// Create a new Canvas object to draw the bitmap on:
				Canvas canvas = new Canvas(returnedBitmap);

				// paint the background, black if the view has none:
				final Drawable bgDrawable = aView.getBackground();
				if (bgDrawable != null)
					bgDrawable.draw(canvas);
				else
					canvas.drawColor(Color.BLACK);

				aView.draw(canvas);

				aView.setDrawingCacheEnabled(false);
			}
		} catch (Exception e) {
		}
		return returnedBitmap;
	}
	
	/**
	 * Saves the bitmap to the shared image collection and returns the content URI text, or null
	 * for a null bitmap. The bitmap is recycled, so the caller must not use it afterwards.
	 */
	public static String createFileFromBitmap(Context aContext, Bitmap aBmp){
		
		String url = null;
		
		if (aBmp != null) {
			
			url = MediaStore.Images.Media.insertImage(aContext.getContentResolver(), aBmp,
					"title", "export screen");
			aBmp.recycle();
		}
		
		return url;
	}
	
	/**
	 * Offers one or two chart images as attachments through a chooser limited by the
	 * "message/rfc822" type; a null chart is skipped.
	 */
	@SuppressWarnings("deprecation")
	public static void shareGmail(Activity activity, String aMapChart, String aLineChart) {

		Intent share = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		share.setType("message/rfc822");

		ArrayList<Uri> uris = new ArrayList<Uri>();

		if(aMapChart != null){

			// The arguments are URI strings such as those from createFileFromBitmap, parsed as is.
			uris.add(Uri.parse(aMapChart));        	
		}
		if(aLineChart != null){

			uris.add(Uri.parse(aLineChart));
		}

		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		share.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.STATISTIC_SCREEN));
		String content = activity.getString(R.string.ISPREADER_REPORT);
		content += "\n---\n" +
				"\n"+ activity.getString(R.string.SHARE_SIGNATURE) +
				" https://play.google.com/store/apps/details?id=vn.soldarix.womma.gui.list";
		share.putExtra(Intent.EXTRA_TEXT, content);

		activity.startActivityForResult(Intent.createChooser(share, "Share"), Common.SHARE_REQUEST_CODE_K);
	}

	/**
	 * Shares a news item as an image plus a text body built from its fields.
	 */
	public static void shareFacebook(Activity activity, NewsDto mCurrentNewsDto, String aCaptureScreen) throws IOException {

		String pathMedia = aCaptureScreen;
		
		if(aCaptureScreen == null){
			
			String mediaPath = mCurrentNewsDto.getmArrayListMedia().get(0).getmMediaPath();
			
			int mediaType = mCurrentNewsDto.getmArrayListMedia().get(0).getmType();
			
			pathMedia = Common.prepareAttachment(mediaPath, mediaType);
		}
		
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/*");

		if(aCaptureScreen == null){
			
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+pathMedia));
			
		}else{
			
			// A capture is passed on as the URI string it already is.
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse(pathMedia));
		}

		// Add data to the intent, the receiving app will decide
		// what to do with it.
		share.putExtra(Intent.EXTRA_SUBJECT, mCurrentNewsDto.getmTitle());
		String price = "", discount = "", startDate = "", expiryDate = "", address = "", phone = "", link = "", content = "";
		// Daily news only gets location and content; other categories also list price, discount,
		// dates, address, phone and link, each only when set.
		if(mCurrentNewsDto.getmCategory() != Common.GET_DAILY){

			if(mCurrentNewsDto.getmPrice() > 0){
				price = activity.getString(R.string.price) + ": " + mCurrentNewsDto.getmPrice() + "\n";
			}

			if(mCurrentNewsDto.getmDiscount() > 0){

				discount = activity.getString(R.string.discount) + ": " + mCurrentNewsDto.getmDiscount() + "%\n";

				// Start and expiration dates are printed only with a positive discount and a
				// non-empty start date.
				if(mCurrentNewsDto.getmStartedDate() != null && !mCurrentNewsDto.getmStartedDate().equals("")){

					startDate = activity.getString(R.string.start_date) + ": " + mCurrentNewsDto.getmStartedDate() + "\n";

					expiryDate = activity.getString(R.string.expiration_date) + ": " + mCurrentNewsDto.getmExpirationDate() + "\n";
				}
			}

			if(mCurrentNewsDto.getmAddress() != null && !(mCurrentNewsDto.getmAddress().equals(""))){

				address = activity.getString(R.string.address) + ": " + mCurrentNewsDto.getmAddress() + "\n";
			}

			if(mCurrentNewsDto.getmPhone() != null && !(mCurrentNewsDto.getmPhone().equals(""))){

				phone = activity.getString(R.string.phone) + ": " + mCurrentNewsDto.getmPhone() + "\n";
			}

			if(mCurrentNewsDto.getmLink() != null && !mCurrentNewsDto.getmLink().equals("")){

				link = activity.getString(R.string.link) + ": " + mCurrentNewsDto.getmLink() + "\n";
			}

			String newContent = "";
			if(mCurrentNewsDto.getmContent() != null && !mCurrentNewsDto.getmContent().equals("")){

				newContent = activity.getString(R.string.news_content) + ": " + mCurrentNewsDto.getmContent() + "\n";
			}

			content = price + discount + startDate + expiryDate + address + phone + link + newContent;

			// Appends the local part of the device account name under the details, then the share
			// signature.
			content += "\n -" + Common.getUsername(activity.getApplicationContext()) + "\n";

			content += "\n"+ activity.getString(R.string.SHARE_SIGNATURE) +
					" https://play.google.com/store/apps/details?id=vn.soldarix.womma.gui.list";
		}else{

			if(mCurrentNewsDto.getmAddress() != null && !(mCurrentNewsDto.getmAddress().equals(""))){

				address = activity.getString(R.string.location) + ": " + mCurrentNewsDto.getmAddress() + "\n";
			}

			String newContent = "";
			if(mCurrentNewsDto.getmContent() != null && !mCurrentNewsDto.getmContent().equals("")){

				newContent = activity.getString(R.string.news_content) + ": " + mCurrentNewsDto.getmContent() + "\n";
			}

			content = address + newContent;

			content += "\n -" + Common.getUsername(activity.getApplicationContext()) + "\n";

			content += "\n"+ activity.getString(R.string.SHARE_SIGNATURE) +
					" https://play.google.com/store/apps/details?id=vn.soldarix.womma.gui.list";
		}


		share.putExtra(Intent.EXTRA_TEXT, content);
		activity.startActivityForResult(Intent.createChooser(share, "Share"), Common.SHARE_REQUEST_CODE_K);
	}
	
	/**
	 * Returns false both when the file does not exist and when deletion fails.
	 */
	public static boolean delFile(String path){
		
		boolean deleted = false;
		
		File file = new File(path);
		
		if(file != null && file.exists()){
			
			deleted = file.delete();
		}
		return deleted;
	}
	
	/**
	 * Reads year, month and day from fixed positions of "yyyy-MM-dd" text; the time of day stays
	 * at the current time, and blank input returns the current date.
	 */
	public static Calendar setCalendarFormat(String aDate){
		
		Calendar mCalendar = Calendar.getInstance();
		
		if (!Common.isNullOrBlank(aDate)){
			
			int mYear = Integer.valueOf(aDate.substring(0, 4));
			int mMonth = Integer.valueOf(aDate.substring(5, 7));
			int mDay = Integer.valueOf(aDate.substring(8, 10));
			
			// Calendar months start at 0, so month "07" becomes 6.
			mCalendar.set(mYear, mMonth - 1, mDay);
		} 
		return mCalendar;
	}
	
	public static boolean checkLimitComment(NewsDto aNewsDto){
		
		// True once the news holds COMMENT_NUMBER_LIMIT or more comments.
		return (aNewsDto.getmArrayListComment().size() >= Common.COMMENT_NUMBER_LIMIT)?true:false;
	}
	public static boolean checkLimitComment(List<CommentDto> aCommentDtos){
		
		return (aCommentDtos.size() >= Common.COMMENT_NUMBER_LIMIT)?true:false;
	}
	
	//copy a file through file channels
	public static void copyFile(File src, File dst) throws IOException {
	    // Copies the whole file through channels, replacing dst; IOExceptions go to the caller
	    // after both channels are closed.
	    FileChannel inChannel = new FileInputStream(src).getChannel();
	    FileChannel outChannel = null;
	    try
	    {
	        outChannel = new FileOutputStream(dst).getChannel();
	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	    finally
	    {
	        if (inChannel != null)
	            inChannel.close();
	        if (outChannel != null)
	            outChannel.close();
	    }
	}
	
	public static String getFileNameWithoutExt(String aFileName){
		 
		   // Cuts at the last dot: "clip.v1.mp4" gives "clip.v1"; a name with no dot throws
		   // because the index is -1.
		   int dotposition = aFileName.lastIndexOf(".");

		   return aFileName.substring(0, dotposition);
	}
	
	public static long getFileSize(String aFileName){

		File f = new File(aFileName);
		// File.length gives 0 for a missing file, the same as an empty one.
		return f.length();
	}
	
	/**
	 * Appends the text and a line break to LOG.txt at the root of external storage, creating the
	 * file if needed; false on any exception.
	 */
	public static boolean writeFile(String text) {

	    boolean result = true;
	    try {
	    	
	    	File sdcard = Environment.getExternalStorageDirectory();

			// Get the text file
			
			String filePath = sdcard.getPath() + "/" + "LOG.txt";
	        File file = new File(filePath);
	        if (!file.exists()) {
	                file.createNewFile();
	        }
	        BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
	        buf.append(text);
	        buf.newLine();
	        buf.close(); 
	      } catch (Exception e) {
	    	  result = false;
	      }
	      return result;
	}
	
	/**
	 * Reads a file relative to external storage, "" when it is missing.
	 */
	public static String readFile(String aFileName){
		
		String content = "";
		
		File sdcard = Environment.getExternalStorageDirectory();
		File file = new File(sdcard, aFileName);
			
		try {
			
			FileInputStream fIn = new FileInputStream(file);
			
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fIn));
			String receiveString = "";
		    StringBuilder stringBuilder = new StringBuilder();

		    // readLine drops line breaks and lines are joined with nothing between them, so "a\nb"
		    // comes back as "ab".
		    while ( (receiveString = bufferedReader.readLine()) != null ) {
		        stringBuilder.append(receiveString);
		    }

		    bufferedReader.close();
			
			content = stringBuilder.toString();
			
		} catch (FileNotFoundException e) {
			
			e.printStackTrace();
		} catch (IOException e) {e.printStackTrace();}
		
		return content;
		
	}
	
	/**
	 * Copies media into the temporary folder under its base name with ".jpg" for images and ".mp4"
	 * otherwise, returning the new path. The ".tmp" folder must already exist, or opening the copy
	 * throws.
	 */
	private static String prepareAttachment(String aSrcFileName, int aMediaType) throws IOException {
		
		File sdcard = Environment.getExternalStorageDirectory();
		
		File srcFile = new File(aSrcFileName);

		String dstFileName = "";
		
		if(aMediaType == Common.MEDIA_TYPE_IMAGE_K){
			
			dstFileName = sdcard.getPath()+ 
					FOLDER_WOMMA_PATH_TMP + 
					"/" + 
					Common.getFileNameWithoutExt(srcFile.getName())+".jpg";
			
		}else{
			
			dstFileName = sdcard.getPath()+
					FOLDER_WOMMA_PATH_TMP + 
					"/" + 
					Common.getFileNameWithoutExt(srcFile.getName())+".mp4";
		}
		
		File dstFile = new File(dstFileName);
		
		Common.copyFile(srcFile, dstFile);
		
		return dstFileName;
	}
	
	/**
	 * Clears the app media folder when it exists; otherwise creates it and its ".tmp" child.
	 * Exceptions are ignored.
	 */
	public static void MediaFolderInitialization(Context ctx){
		
		try {
			File sdcard = Environment.getExternalStorageDirectory();
			
			String path = sdcard.getPath()+FOLDER_WOMMA_PATH;
			
			File dir = new File(path);
			
			if(dir.isDirectory()){
				
				// Deletes only direct files; ".tmp" is a directory and is removed only when it is
				// empty, and its contents stay.
				Common.deleteAllFilesInDir(dir);
				
			}else{
				
				dir.mkdirs();
				//create .tmp 
				File dir_tmp = new File(sdcard.getPath()+FOLDER_WOMMA_PATH_TMP);
				dir_tmp.mkdirs();
			}
			
		} catch (Exception e) {}
		
	}
	
	/**
	 * Deletes depth first and stops at the first failure, returning false with the rest left in
	 * place. A plain file is deleted as well; a null argument throws at dir.delete().
	 */
	public static boolean deleteDir(File dir) {
	    boolean success = false;
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        
	        for (int i = 0; i < children.length; i++) {
	        	
	            File child = new File(dir, children[i]);
	            
	            success = Common.deleteDir(child);
	            
	            if (!success) { 
	                
	            	return success;
	            }
	        }
	    
	    }
	    success = dir.delete();
	    
	    return success; 
	}
	
	/**
	 * Deletes only direct children and ignores results, so non-empty subdirectories survive.
	 */
	public static void deleteAllFilesInDir(File dir) {
		if (dir != null && dir.isDirectory()) {
	        File[] children = dir.listFiles();
	        
	        for (File child : children) {
	           child.delete();
	        }
		}
	}
	
	/**
	 * Converts rational degree, minute and second text to decimal degrees: "37/1,30/1,4500/100"
	 * gives 37 + 30/60 + 45/3600 = 37.5125. Hemisphere sign is not applied here, and malformed
	 * text throws.
	 */
	public static Float convertToDegree(String stringDMS){
		
	    String[] DMS = stringDMS.split(",", 3);

	    String[] stringD = DMS[0].split("/", 2);
	    Double D0 = new Double(stringD[0]);
	    Double D1 = new Double(stringD[1]);
	    Double FloatD = D0/D1;

	    String[] stringM = DMS[1].split("/", 2);
	    Double M0 = new Double(stringM[0]);
	    Double M1 = new Double(stringM[1]);
	    Double FloatM = M0/M1;

	    String[] stringS = DMS[2].split("/", 2);
	    Double S0 = new Double(stringS[0]);
	    Double S1 = new Double(stringS[1]);
	    Double FloatS = S0/S1;

	    return new Float(FloatD + (FloatM/60) + (FloatS/3600));
	}
	
	/**
	 * Copies every listed field from src into des and returns des. If either is null, a new empty
	 * NewsDto is returned and des is left untouched.
	 */
	public static NewsDto copyProperties(NewsDto des, NewsDto src){
		
		 // Each field needs its own line here, so a field added to NewsDto keeps des's old value
		 // until a line is added; lists and the image view are passed through their setters as the
		 // same references.
		 if(src != null && des != null){
				
				des.setmAddress(src.getmAddress());
				des.setmArrayListComment(src.getmArrayListComment());
				des.setmArrayListMedia(src.getmArrayListMedia());
				des.setmCategory(src.getmCategory());
				des.setmContent(src.getmContent());
				des.setmCreatedDate(src.getmCreatedDate());
				des.setmCurrency(src.getmCurrency());
				
				des.setmDiscount(src.getmDiscount());
				des.setmExpirationDate(src.getmExpirationDate());
				des.setmFavoriteIndex(src.getmFavoriteIndex());
				des.setmIdNews(src.getmIdNews());
				des.setmImageView(src.getmImageView());
				des.setmIsDraft(src.ismIsDraft());
				
				des.setmIsRead(src.ismIsRead());
				des.setmIsUnreliable(src.ismIsUnreliable());
				des.setmLink(src.getmLink());
				des.setmMacAddress(src.getmMacAddress());
				des.setmMediaNumber(src.getmMediaNumber());
				des.setmPassedNodeNumber(src.getmPassedNodeNumber());
				des.setmPhone(src.getmPhone());
				
				des.setmPrice(src.getmPrice());
				des.setmRate(src.getmRate());
				des.setmRatedUserNumber(src.getmRatedUserNumber());
				des.setmReceiveDate(src.getmReceiveDate());
				des.setmSentTime(src.getmSentTime());
				des.setmStartedDate(src.getmStartedDate());
				des.setmTitle(src.getmTitle());
				des.setmUserName(src.getmUserName());
				des.setmUserStatus(src.getmUserStatus());
				des.setmVoucherPoint(src.getmVoucherPoint());
				des.setmQuantity(src.getmQuantity());
				des.setmStartedDateVoucher(src.getmStartedDateVoucher());
				des.setmExpirationDateVoucher(src.getmExpirationDateVoucher());
				des.setmContentVoucher(src.getmContentVoucher());
				des.setmIsVoucher(src.getmIsVoucher());
				des.setmUserPoint(src.getmUserPoint());
				
			}else{
				
				des =  new NewsDto();
			}
		 
		 return des;
	}
	
	/**
	 * Above 1000 the value is shown in km, from just above 0 up to 1000 in m, and 0 or less gives
	 * "". With pattern "#.#", 1500 gives "1.5 Km" and exactly 1000 gives "1000 m".
	 */
	public static String distance2String(DecimalFormat aFormatter, float aDistance){
		String distance = "";
		
		if(aDistance > 1000){
			distance = aFormatter.format(aDistance/1000) + " Km";
		}else if(aDistance > 0){
			distance = aFormatter.format(aDistance) + " m";
		}
		
		return distance;
	}
	
	public static float getDistance(Location aEndLocation){
		float result = 0;
		// Distance in metres from the background service's current location; 0 when the service is
		// not running or has no location, which distance2String shows as "".
		if(BackgroundService.mBackgroundService != null){
			
			Location startLocation = BackgroundService.mBackgroundService.getMyLocation();
			
			if(startLocation != null){
				
				result = startLocation.distanceTo(aEndLocation);
			}
		}
		
		return result;
	}
	
	/** Check if this device has a camera */
    public static boolean checkCameraHardware(Context context) {
        // True for either a rear or a front camera.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) || context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)  ){
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }
    
    public static Location getLastKnownLocation(Context context,LocationManager aLocationManager){
    	// Tries the network provider first and falls back to GPS only when the hardware exists;
    	// null when neither has a fix, and the fix may be old.
    	Location location = aLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    	if(location == null){
    		boolean hasGps = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    		if(hasGps){
    			 location = aLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    		}
    	}
    	return location;
    }
    
    /**
     * Parses the text as UTC and formats it in the device's zone: in UTC+7 "10:00:00" becomes
     * "17:00:00". Unparseable text comes back unchanged.
     */
    public static String convertGmtToLocalTime(String aGmtTime){
    	
    	String myDateStr = aGmtTime;
    	
    	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			Date myDate = simpleDateFormat.parse(aGmtTime);

			SimpleDateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			myDateStr = formatDate.format(myDate);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return myDateStr;
    }
    
    /**
     * Describes how long ago a timestamp was by comparing calendar fields from year downward; the
     * first field that differs decides the unit.
     */
    public static String convertViewDate(Context aContext, String aCommentDate){
    	
    	String result = "";
    	
    	Calendar currentCalendar = Calendar.getInstance();
    	
    	int mYear = currentCalendar.get(Calendar.YEAR);
    	int mMonth = currentCalendar.get(Calendar.MONTH);
    	int mDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
    	int mHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
    	int mMin = currentCalendar.get(Calendar.MINUTE);
    	int mSec = currentCalendar.get(Calendar.SECOND);
    	
    	Date commentDate = new Date();
    	
    	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// An unparseable date leaves commentDate at the current time, so the result reads as one
		// or a few seconds ago.
		try{
			commentDate = df.parse(aCommentDate);
		}catch(ParseException e){e.printStackTrace();}
    	
    	Calendar commentCalendar = Calendar.getInstance();
    	commentCalendar.setTime(commentDate);
    	
    	int cYear = commentCalendar.get(Calendar.YEAR);
    	int cMonth = commentCalendar.get(Calendar.MONTH);
    	int cDay = commentCalendar.get(Calendar.DAY_OF_MONTH);
    	int cHour = commentCalendar.get(Calendar.HOUR_OF_DAY);
    	int cMin = commentCalendar.get(Calendar.MINUTE);
    	int cSec = commentCalendar.get(Calendar.SECOND);
    	
    	if(cYear == mYear){//Years
    		
    		if(cMonth == mMonth){//months
    			
    			if(cDay == mDay){//days
    				
    				if(cHour == mHour){//hours
    					
    					// The same minute, or a comment minute later than now, reports the seconds
    					// difference: now 10:05:40 and comment 10:05:10 give "30" seconds.
    					if(cMin >= mMin){//mins
    						
    						if(cSec == mSec){//secs
    							result = "1" + " " + aContext.getString(R.string.SECOND_AGO);
    						}else{
    							
    							result = Math.abs(mSec - cSec) + " " + aContext.getString(R.string.SECONDS_AGO);
    						}
    					}else{
    						
    						// Example: now 10:05 and comment 10:03 give "2" with the plural
    						// minutes string.
    						result = (mMin - cMin) + ((mMin - cMin) == 1?(" "+aContext.getString(R.string.MIN_AGO)):
    							(" "+aContext.getString(R.string.MINS_AGO)));
    					}
    				}else{
    					
    					result = (mHour - cHour) + ((mHour - cHour) == 1?(" "+aContext.getString(R.string.HOUR_AGO)):
    						(" "+aContext.getString(R.string.HOURS_AGO)));
    				}
    			}else{
    				
    				// Day differences always use the plural string, so yesterday reads as "1" with
    				// DAYS_AGO.
    				result = (mDay - cDay) + (" "+aContext.getString(R.string.DAYS_AGO));
    			}
    		}else{
    			
    			result = (mMonth - cMonth) + ((mMonth - cMonth) == 1?(" "+aContext.getString(R.string.MONTH_AGO)):
					(" "+aContext.getString(R.string.MONTHS_AGO)));
    		}
    	}else{

			result = (mYear - cYear) + ((mYear - cYear) == 1?(" "+aContext.getString(R.string.YEAR_AGO)):
				(" "+aContext.getString(R.string.YEARS_AGO)));
		}
    	
    	return result;
    }

}
