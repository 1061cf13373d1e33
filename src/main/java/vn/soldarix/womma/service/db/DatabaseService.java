/*
 * Stores news items, their advertisement details, media, branches and comments in one SQLCipher
 * database opened with a key derived from the device's ANDROID_ID. The same database also holds
 * known users, the merchant profile, blacklist entries, settings and prices. The constructor loads
 * the native libraries and opens the database through DatabaseHelper, which builds the schema and
 * a default Settings row the first time. Write methods share the static mDB handle and the mValues
 * map: each fills mValues, runs one insert, update or delete and clears it, so a helper called
 * during a larger write must finish before the caller loads its own columns. Most methods run in a
 * transaction, and calls made inside another method's transaction join it, so the outermost commit
 * covers the whole chain. Most failures are caught and turned into false, null, -1, "" or empty
 * results rather than thrown.
 */
package vn.soldarix.womma.service.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.location.Location;
import android.provider.Settings;

import info.guardianproject.database.sqlcipher.SQLiteDatabase;
import info.guardianproject.database.sqlcipher.SQLiteOpenHelper;
import info.guardianproject.database.sqlcipher.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.service.db.dto.AnnouncementDto;
import vn.soldarix.womma.service.db.dto.BlacklistDto;
import vn.soldarix.womma.service.db.dto.BranchDto;
import vn.soldarix.womma.service.db.dto.CommentDto;
import vn.soldarix.womma.service.db.dto.MediaDto;
import vn.soldarix.womma.service.db.dto.MerchantDto;
import vn.soldarix.womma.service.db.dto.NewsDto;
import vn.soldarix.womma.service.db.dto.UserDto;
import vn.soldarix.womma.service.db.dto.WhitelistDto;

public class DatabaseService
{
	/**
	 * Static, so every DatabaseService instance, and the static getCountNewsList, works through
	 * whichever handle open() assigned most recently.
	 */
	private static SQLiteDatabase	mDB;
	private DatabaseHelper			mDbHelper;
	private final Context			mContext;
	/**
	 * One ContentValues reused by every write in this class. Methods clear it when they finish,
	 * because any key left behind would be written into the next insert or update.
	 */
	private ContentValues			mValues;

	private static final String		NEWS_USER_NAME									= "UserName";

	/**
	 * One row per news item keyed by Id_News. IsRead, IsDraft and IsUnreliable are written as
	 * "0"/"1" text, and IsRead can also be "2". Dates are kept as text, and refreshNews compares
	 * them as text. MacAddress points at the author's User row, which insertNews creates before
	 * the News row.
	 */
	private static final String		CREATE_TABLE_NEWS								= "create table if not exists News (" + ""
																							+ "Id_News text primary key, "
																							+ " MacAddress text not null, "
																							+ "Title text default '', "
																							+ "Rate real default 0, "
																							+ "Category integer not null default 0, "
																							+ "Content text default '', "
																							+ "IsRead boolean, "
																							+ "IsDraft boolean, "
																							+ "IsUnreliable boolean, "
																							+ "PassedNodeNumber integer not null default 0, "
																							+ " SentTimes integer not null default 0,"
																							+ "CreatedDate text, "
																							+ "ReceivedDate text, "
																							+ "Address text default '',"
																							+ "MediaNumber integer not null default 0, "
																							+ "FavoriteIndex integer default 0, "
																							+ "RatedUserNumber integer default 0, "
																							+ "UserName text not null, "
																							+ "GUIRate real default 0, "
																							+ "IsVoucher integer default 0, "
																							+ "VoucherPoint integer default 0, "
																							+ "UserPoint integer default 0, "
																							+ "Quantity integer default 0, "
																							+ "StartedDateVoucher text default '', "
																							+ "ExpirationDateVoucher text default '', "
																							+ "ContentVoucher text default '',"
																							+ "PayMent integer default 0, "
																							+ "CheckIn integer default 0, "
																							+ "CheckInDate text, "
																							+ "CommentTotal integer default 0, "
																							+ "foreign key (MacAddress) references User(MacAddress));";

	/**
	 * The merchant profile, one row per MacAddress. getProfile reads this table by column
	 * position, so inserting or reordering columns here shifts its indexes.
	 */
	private static final String		CREATE_TABLE_PROFILE							= "create table if not exists Profile (" + ""
																							+ "MacAddress text primary key, "
																							+ " isActivated integer default 0, "
																							+ "isPaid integer default 0, "
																							+ "MerchantLogo text default '', "
																							+ "MerchantName text not null, "
																							+ "MerchantType integer default 0, "
																							+ "Likes integer default 0, "
																							+ "Dislikes integer default 0, "
																							+ "Views integer default 0, "
																							+ "MerchantPhone text not null, "
																							+ "MerchantEmail text not null, "
																							+ "MerchantAddr text not null, "
																							+ "MerchantLink text default '', "
																							+ "MerchantYoutube text default '', "
																							+ "MerchantDesc text not null, "
																							+ "Longitude real default 0, "
																							+ "Latitude real default 0, "
																							+ "Altitude real default 0, "
																							+ "IsServiceCardSupport integer default 0, "
																							+ "BronzeCumPoint integer default 0, "
																							+ "BronzePolicy text default '', "
																							+ "SilverCumPoint integer default 0, "
																							+ "SilverPolicy text default '', "
																							+ "GoldCumPoint integer default 0, "
																							+ "GoldPolicy text default '');";

	/**
	 * Every author or merchant seen, keyed by MacAddress. getUserInfo reads these columns by
	 * position, so their order matters. UserStatus holds the normal, blacklist, whitelist or
	 * combined value managed by updateUserStatus.
	 */
	private static final String		CREATE_TABLE_USER								= "create table if not exists User (" + ""
																							+ "MacAddress text primary key, "
																							+ " UserName text default '', "
																							+ "UserStatus integer default 0, "
																							+ "MerchantLogo text default '', "
																							+ "MerchantName text default '', "
																							+ "MerchantType integer default 0, "
																							+ "UserCumPoints integer default 0, "
																							+ "AchivedCard integer default 0, "
																							+ "LikeStatus integer default 0, "
																							+ "Likes integer default 0, "
																							+ "Dislikes integer default 0, "
																							+ "Longitude real default 0, "
																							+ "Latitude real default 0, "
																							+ " AnnouncementStatus integer default 0, "
																							+ "AnnouncementDate text default '', "
																							+ " CampaignNumber integer default 0);";

	/**
	 * Price, discount and validity for a non-daily news item, sharing its Id_News. refreshNews
	 * uses Discount and ExpirationDate here to decide when the item expires.
	 */
	private static final String		CREATE_TABLE_ADVERTISEMENTDETAIL				= "create table if not exists AdvertisementDetail (Id_News text primary key, Price real default 0, Discount integer default 0, "
																							+ "Currency text default '', StartedDate text, ExpirationDate text, Link  text default '', "
																							+ "Phone text, "
																							+ "foreign key (Id_News) references News(Id_News));";

	/**
	 * One entry per blocked MacAddress. StartedDate and Duration decide when refreshBlacklist
	 * removes it.
	 */
	private static final String		CREATE_TABLE_BLACKLIST							= "create table if not exists Blacklist (MacAddress text primary key, "
																							+ " Title text not null,"
																							+ "StartedDate text,"
																							+ "Duration integer default 0, "
																							+ "foreign key (MacAddress) references User(MacAddress));";

	/**
	 * Comments belong to a news item through Id_News. The autoincrement key lets one item carry
	 * any number of them, and deleteNews removes them with the item.
	 */
	private static final String		CREATE_TABLE_COMMENT							= "create table if not  exists Comment(Id_Comment integer primary key autoincrement, "
																							+ " Id_News text not null, UserName text not null, Content text not null, CommentedDate text, foreign key (Id_News) references News(Id_News));";

	/**
	 * Media rows point at files by MediaPath. Size is measured from the file when the row is
	 * written, and deleteMedia can remove the files along with the rows.
	 */
	private static final String		CREATE_TABLE_MEDIA								= "create table if not exists Media(Id_Media integer primary key autoincrement, "
																							+ " Id_News text not null, MediaPath text not null, Type integer not null default 0, "
																							+ "Longitude real default 0, Latitude real default 0, Altitude real default 0, Size integer default 0,"
																							+ " foreign key (Id_News) references News(Id_News));";

	/**
	 * Branch locations of a news item, used by getBranch to compute distances. Deleted with the
	 * item in deleteNews.
	 */
	private static final String		CREATE_TABLE_BRANCH								= "create table if not  exists Branch(Id_Branch integer primary key autoincrement, "
																							+ " Id_News text not null, BranchName text not null, Address text not null, PhoneNumber text not null, "
																							+ "FaxNumber text not null, Description text default '', Longitude real default 0, Latitude real default 0,"
																							+ " foreign key (Id_News) references News(Id_News));";

	/**
	 * Ids of deleted news with their creation date, so checkDeletedNews can recognise an item seen
	 * before. refreshDeletedNews drops entries after 30 days.
	 */
	private static final String		CREATE_TABLE_DELETEDNEWS						= "create table if not exists DeletedNews(Id_News text primary key, "
																							+ " CreatedDate text not null);";

	/**
	 * Pairs of news id and peer MAC written by insertSentNews and looked up by checkSentNews.
	 * refreshNews removes an item's entries when the item expires.
	 */
	private static final String		CREATE_TABLE_SENTNEWS							= "create table if not exists SentNews(Id_News text primary key, "
																							+ " MacAddress text not null);";

	/**
	 * A single row of preferences and counters, inserted by onCreate; no other code here inserts
	 * into Settings. The updateSettings and getSettings methods use no WHERE clause and rely on
	 * that one row. CreatedNewsNumber feeds createIdNews, and FavoriteIndex tracks the highest
	 * favorite position.
	 */
	private static final String		CREATE_TABLE_SETTINGS							= "create table if not  exists Settings("
																							+ "Id_Settings integer primary key autoincrement, "
																							+ " NewsExistDuration integer default 15, DataTransmission boolean default true, "
																							+ "UnreliableNews boolean default true, SendNewsToWhitelist boolean default false, "
																							+ "ReceiveNewsFromWhitelist boolean default false, CreatedNewsNumber integer default 0, "
																							+ "MaximumNewsNumber integer default 500, FavoriteIndex integer default 0, "
																							+ "BlacklistDefaultTimes integer default 2, "
																							+ "Restaurant boolean default true, "
																							+ "Entertainment boolean default true, "
																							+ "Shopping boolean default true, "
																							+ " Housing boolean default true, "
																							+ "Services boolean default true, "
																							+ "Daily boolean default true, "
																							+ "MacAddress text default '', "
																							+ "DefaultSetting boolean default false, "
																							+ "Location text default '', "
																							+ "Longitude real default 0, "
																							+ "Latitude real default 0, "
																							+ " Phone text default '', "
																							+ "RegistrationID text default '0', "
																							+ " ReceivedVoucher boolean default false, "
																							+ "AddFavorite boolean default false, "
																							+ " AnnouncementUpdateDate text default '', "
																							+ "silentNotifi boolean default true, "
																							+ "hintsNotifi boolean default true, "
																							+ "receivingNotifi boolean default true);";

	/**
	 * Rows keyed by the text ids "0", "1" and "2", written by updatePricePayment. Price is stored
	 * as text.
	 */
	private static final String		CREATE_TABLE_PRICEPAYMENT						= "create table if not exists PricePayment(id text primary key, Name text, Price text);";

	/**
	 * Process-wide flags exposed through the static accessors at the end of the class. Nothing
	 * else in this class reads or sets them.
	 */
	public static boolean					flagHomeScreenDataChanged						= false;
	public static boolean					flagFavoriteScreenDataChanged					= false;

	/**
	 * Opens the encrypted database file and builds or rebuilds its schema according to
	 * Common.DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context aContext, String aName, SQLiteDatabase.CursorFactory aFactory, int aVersion)
		{
			super(aContext, aName, aFactory, aVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase aDb)
		{
			// Tables are created with "if not exists", so running onCreate again from onUpgrade
			// after the drops starts from empty tables.
			aDb.execSQL(CREATE_TABLE_NEWS);
			aDb.execSQL(CREATE_TABLE_PROFILE);
			aDb.execSQL(CREATE_TABLE_USER);
			aDb.execSQL(CREATE_TABLE_ADVERTISEMENTDETAIL);
			aDb.execSQL(CREATE_TABLE_BLACKLIST);
			aDb.execSQL(CREATE_TABLE_COMMENT);
			aDb.execSQL(CREATE_TABLE_MEDIA);
			aDb.execSQL(CREATE_TABLE_BRANCH);
			aDb.execSQL(CREATE_TABLE_DELETEDNEWS);
			aDb.execSQL(CREATE_TABLE_SETTINGS);
			aDb.execSQL(CREATE_TABLE_SENTNEWS);
			aDb.execSQL(CREATE_TABLE_PRICEPAYMENT);
			aDb.setVersion(Common.DATABASE_VERSION);
			// The Settings row must exist before any updateSettings call: those updates match rows
			// without a WHERE clause and report false when nothing changes. Columns left out of
			// this insert take their schema defaults, for example NewsExistDuration 15,
			// CreatedNewsNumber 0 and MacAddress ''.
			aDb.execSQL("insert into Settings (DataTransmission, UnreliableNews, " + "SendNewsToWhitelist, ReceiveNewsFromWhitelist, " + "Restaurant, Entertainment, Shopping, Housing, "
					+ "Services, Daily, DefaultSetting,ReceivedVoucher,AddFavorite) " + "VALUES (1,1,0,0,1,1,1,1,1,1, 0,0,0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion)
		{
			// Every version change that reaches onUpgrade drops all twelve tables and rebuilds
			// them. Stored news, users, settings and prices are all lost on such an upgrade.
			aDb.execSQL("DROP TABLE IF EXISTS News");
			aDb.execSQL("DROP TABLE IF EXISTS User");
			aDb.execSQL("DROP TABLE IF EXISTS Profile");
			aDb.execSQL("DROP TABLE IF EXISTS AdvertisementDetail");
			aDb.execSQL("DROP TABLE IF EXISTS Blacklist");
			aDb.execSQL("DROP TABLE IF EXISTS Comment");
			aDb.execSQL("DROP TABLE IF EXISTS Media");
			aDb.execSQL("DROP TABLE IF EXISTS Branch");
			aDb.execSQL("DROP TABLE IF EXISTS DeletedNews");
			aDb.execSQL("DROP TABLE IF EXISTS SentNews");
			aDb.execSQL("DROP TABLE IF EXISTS Settings");
			aDb.execSQL("DROP TABLE IF EXISTS PricePayment");
			onCreate(aDb);
		}
	}

	public DatabaseService(Context aCtx)
	{
		mContext = aCtx;
		// The SQLCipher native libraries must be loaded before the first database call, which is
		// why loadLibs runs ahead of open.
		SQLiteDatabase.loadLibs(mContext);
		// The database key is the device's ANDROID_ID with a fixed suffix appended. String.valueOf
		// turns a null id into the text "null", so a key is still produced. Opening an existing
		// file with any other key fails.
		String androidID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		String passWord = new StringBuilder(String.valueOf(androidID)).append("246").toString();
		open(passWord);
		// Created after open, which is fine because onCreate and onUpgrade only use execSQL and
		// never touch mValues.
		mValues = new ContentValues();
	}

	public DatabaseService open(String aPassWord)
	{
		// Each call builds a new helper and replaces the static mDB. getWritableDatabase creates
		// the schema or runs onUpgrade as the stored version requires.
		mDbHelper = new DatabaseHelper(mContext, Common.DATABASE_NAME, null, Common.DATABASE_VERSION);
		mDB = mDbHelper.getWritableDatabase(aPassWord);
		return this;
	}

	public void close()
	{
		// The helper is closed first, then the shared handle. Other instances use the same static
		// mDB, so they lose access too until open runs again.
		mDbHelper.close();
		mDB.close();
	}

	private boolean validateNews(NewsDto aNewsDto)
	{
		boolean isValid = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Validate aNewsDto
		if (aNewsDto.getmMacAddress() != null && aNewsDto.getmMacAddress().length() == Common.MACADDRESS_LENGHT_K)
		{
			// The media count is overwritten from the list size before it is range-checked, so a
			// stale count in the DTO never decides validity; a null list counts as 0.
			if (aNewsDto.getmArrayListMedia() == null)
				aNewsDto.setmMediaNumber(0);
			else
				aNewsDto.setmMediaNumber(aNewsDto.getmArrayListMedia().size());

			// Title and content may be null or within their length limits. Rate and category must
			// lie inside the inclusive Common bounds, and the hop and send counters must not be
			// negative.
			if ((aNewsDto.getmTitle() == null || aNewsDto.getmTitle().length() <= Common.TITLE_LENGHT_K) && !(aNewsDto.getmRate() > Common.RATE_NUMBERMAX_K) && !(aNewsDto.getmRate() < Common.RATE_NUMBERMIN_K) && aNewsDto.getmCategory() <= Common.CATEGORY_NUMBERMAX_K
					&& aNewsDto.getmCategory() >= Common.CATEGORY_NUMBERMIN_K && (aNewsDto.getmContent() == null || aNewsDto.getmContent().length() <= Common.CONTENT_LENGHT_K) && aNewsDto.getmPassedNodeNumber() >= 0 && aNewsDto.getmSentTime() >= 0)
			{
				// Both dates must parse with the yyyy-MM-dd HH:mm:ss pattern. A null date makes
				// parse throw, which also counts as invalid. DateFormat.parse(String) accepts
				// trailing text after a valid prefix.
				try
				{
					df.parse(aNewsDto.getmCreatedDate());
					df.parse(aNewsDto.getmReceiveDate());
				}
				catch (Exception e)
				{
					return isValid;
				}

				// Address and media count must fit their limits. A draft skips the content rule,
				// but a finished item needs a non-empty title and at least one media entry, so a
				// non-draft with no media is rejected.
				if ((aNewsDto.getmAddress() == null || aNewsDto.getmAddress().length() <= Common.ADDRESS_LENGHT_K) && aNewsDto.getmMediaNumber() <= Common.MEDIANUMBER_NUMBERMAX_K && aNewsDto.getmMediaNumber() >= Common.MEDIANUMBER_NUMBERMIN_K && aNewsDto.getmFavoriteIndex() >= 0
						&& aNewsDto.getmRatedUserNumber() >= 0 && (aNewsDto.ismIsDraft() || ((aNewsDto.getmTitle() != null && aNewsDto.getmTitle().length() != 0)
								&& (aNewsDto.getmMediaNumber() != 0 && ((aNewsDto.getmArrayListMedia() != null) && (!aNewsDto.getmArrayListMedia().isEmpty())))))) isValid = true;
			}
		}
		return isValid;
	}

	private boolean validateUser(NewsDto aNewsDto)
	{
		// Accepts a non-empty user name within USER_NAME_LENGTH_K and a status from
		// USER_STATUS_NORMAL_K through USER_STATUS_BLACKWHITELIST_K inclusive. insertUser only
		// creates a new User row when this holds.
		return (aNewsDto.getmUserName() != null && aNewsDto.getmUserName().length() <= Common.USER_NAME_LENGTH_K && aNewsDto.getmUserName().length() != 0 && aNewsDto.getmUserStatus() >= Common.USER_STATUS_NORMAL_K && aNewsDto.getmUserStatus() <= Common.USER_STATUS_BLACKWHITELIST_K);
	}

	private boolean validateAdvertisermentDetail(NewsDto aNewsDto)
	{
		boolean isValid = false;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// Create Date
		int newsExitDuration = getSettings("NewsExistDuration");
		Calendar calendar = Calendar.getInstance();
		// validateExpirationDate captures the current moment; a discounted item whose expiration
		// date lies before it is refused below.
		Date validateExpirationDate = calendar.getTime();
		calendar.add(Calendar.DATE, -newsExitDuration);
		calendar.getTime();

		// Validate ExpirationDate
		if (!(aNewsDto.getmPrice() < 0) && aNewsDto.getmDiscount() <= 100 && aNewsDto.getmDiscount() >= 0
				&& (aNewsDto.getmCurrency() == null || aNewsDto.getmCurrency().length() == Common.CURRENCY_LENGHT_K || aNewsDto.getmCurrency().length() == 0))
		{
			// Only discounted items need an expiration date. java.sql.Date.valueOf accepts only
			// yyyy-[m]m-[d]d, so null or a value carrying a time part throws and the item is
			// rejected.
			if (aNewsDto.getmDiscount() > 0)
			{
				try
				{
					Date expirationDate = java.sql.Date.valueOf(aNewsDto.getmExpirationDate());
					if (expirationDate.before(validateExpirationDate)) return isValid;
				}
				catch (Exception e)
				{
					return isValid;
				}
			}

			// Validate Link
			if ((aNewsDto.getmLink() == null || aNewsDto.getmLink().length() <= Common.LINK_LENGHT_K) && (aNewsDto.getmPhone() == null || aNewsDto.getmPhone().length() <= Common.PHONE_LENGHT_K)
					&& (aNewsDto.ismIsDraft() || (aNewsDto.getmPhone() != null && aNewsDto.getmPhone().length() != 0))) isValid = true;
		}
		return isValid;
	}

	private boolean validateMedia(ArrayList<MediaDto> mArrayMediaList)
	{
		boolean isValid = false;

		// One bad entry rejects the whole list: a missing, empty or over-long path, or a type
		// outside TYPE_NUMBERMIN_K..TYPE_NUMBERMAX_K. An empty list passes.
		for (MediaDto mediaDto : mArrayMediaList)
		{
			if (mediaDto.getmMediaPath() == null || mediaDto.getmMediaPath().length() > Common.MEDIAPATH_LENGHT_K || mediaDto.getmMediaPath().length() == 0 || mediaDto.getmType() < Common.TYPE_NUMBERMIN_K || mediaDto.getmType() > Common.TYPE_NUMBERMAX_K) return isValid;
		}

		isValid = true;
		return isValid;
	}

	/**
	 * Insert a NewsDto, creating a new id when it has none
	 * 
	 * @param aNewsDto
	 * @return Id_News of aNewsDto, or null if the insertion fails
	 */

	public String insertNews(NewsDto aNewsDto)
	{
		// Returns null when any step after validation fails. The transaction then ends without
		// being marked successful, so the comment, detail, media and user rows written inside it
		// are discarded together with the news row.
		String idNews = null;

		if (!this.validateNews(aNewsDto))
		{
			return aNewsDto.getmIdNews();
		}
		// Helpers that open their own transaction nest inside this one, and Android-style nesting
		// rolls back the whole chain if any level is left unmarked. All helpers must run before
		// the News columns go into mValues, because each clears the shared map when done.
		mDB.beginTransaction();
		try
		{
			// New items start unread, but a draft is stored as read. IsRead is later written as
			// "0" or "1".
			aNewsDto.setmIsRead(false);

			if (aNewsDto.ismIsDraft())
				aNewsDto.setmIsRead(true);

			// Check UnreliableNews
			aNewsDto.setmIsUnreliable(false);

			// If IdNews is created:
			if (Common.isNullOrBlank(aNewsDto.getmIdNews()))
				aNewsDto.setmIdNews(this.createIdNews(aNewsDto.getmMacAddress()));
			// else: when relay messages:
			else
			{
				// An item that already has an id is a relay: it can no longer be a draft, its hop
				// count grows by one (2 becomes 3), and any comments it carries are stored. Items
				// without an id get one from createIdNews, whose counter update also sits inside
				// this transaction.
				aNewsDto.setmIsDraft(false);
				aNewsDto.setmPassedNodeNumber(aNewsDto.getmPassedNodeNumber() + 1);

				if (aNewsDto.getmArrayListComment() != null && !aNewsDto.getmArrayListComment().isEmpty())
				{
					// A false result from any helper becomes an SQLException, so the catch returns
					// null and the transaction rolls back.
					if (!this.insertComment(aNewsDto)) throw new SQLException();
				}
			}

			// Insert AdvertismentDetail
			if (aNewsDto.getmCategory() != Common.GET_DAILY)
			{
				// Every category except daily news needs an AdvertisementDetail row. Its
				// validation can reject the whole item, for example a discounted offer with no
				// parseable expiration date.
				if (!this.insertAdvertisementDetail(aNewsDto)) throw new SQLException();
			}

			// Insert media
			if (aNewsDto.getmArrayListMedia() != null && !aNewsDto.getmArrayListMedia().isEmpty())
			{
				if (!this.insertMedia(aNewsDto)) throw new SQLException();
			}

			// Insert user
			if (!this.insertUser(aNewsDto)) throw new SQLException();

			// insertUser has already created or renamed the User row, so the author's MacAddress
			// exists when the News row is written.
			mValues.put("Id_News", aNewsDto.getmIdNews());
			mValues.put("MacAddress", aNewsDto.getmMacAddress());
			mValues.put("Title", aNewsDto.getmTitle());
			mValues.put("Rate", aNewsDto.getmRate());
			mValues.put("Category", aNewsDto.getmCategory());
			mValues.put("Content", aNewsDto.getmContent());

			// Flags are stored as the text "0" or "1", which is what the readers compare against.
			if (aNewsDto.ismIsRead())
				mValues.put("IsRead", "1");
			else
				mValues.put("IsRead", "0");

			if (aNewsDto.ismIsDraft())
				mValues.put("IsDraft", "1");
			else
				mValues.put("IsDraft", "0");

			if (aNewsDto.ismIsUnreliable())
				mValues.put("IsUnreliable", "1");
			else
				mValues.put("IsUnreliable", "0");

			mValues.put("PassedNodeNumber", aNewsDto.getmPassedNodeNumber());
			// A freshly stored item always starts with no sends and no favorite position, whatever
			// the DTO carries.
			mValues.put("SentTimes", 0);
			mValues.put("CreatedDate", aNewsDto.getmCreatedDate());
			mValues.put("ReceivedDate", aNewsDto.getmReceiveDate());
			mValues.put("Address", aNewsDto.getmAddress());
			mValues.put("MediaNumber", aNewsDto.getmMediaNumber());
			mValues.put("FavoriteIndex", 0);
			mValues.put("RatedUserNumber", aNewsDto.getmRatedUserNumber());
			mValues.put("UserName", aNewsDto.getmUserName());
			mValues.put("GUIRate", aNewsDto.getmGUIRate());

			// Voucher
			mValues.put("IsVoucher", aNewsDto.getmIsVoucher());
			mValues.put("VoucherPoint", aNewsDto.getmVoucherPoint());
			// UserPoint starts equal to VoucherPoint; updateUserPoint and updateNews change it
			// later.
			mValues.put("UserPoint", aNewsDto.getmVoucherPoint());
			mValues.put("Quantity", aNewsDto.getmQuantity());
			mValues.put("StartedDateVoucher", aNewsDto.getmStartedDateVoucher());
			mValues.put("ExpirationDateVoucher", aNewsDto.getmExpirationDateVoucher());
			mValues.put("ContentVoucher", aNewsDto.getmContentVoucher());

			// insert to SQLite
			long rowId;
			// insert returns -1 on failure, which is turned into an exception so control reaches
			// the rollback.
			rowId = mDB.insert("News", null, mValues);
			if (rowId < 0) throw new SQLException();
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return idNews;
		}
		finally
		{
			// Runs on every path, including the null return, so the shared map is emptied and the
			// transaction is always ended.
			mValues.clear();
			mDB.endTransaction();
		}

		return aNewsDto.getmIdNews();
	}

	/**
	 * Insert the comments carried by a relayed NewsDto
	 * 
	 * @param aNewsDto
	 * @return true if insert completes, else false is returned
	 */
	private boolean insertComment(NewsDto aNewsDto)
	{
		// Stores every comment a relayed item carries. Id_News is put once before the loop and
		// stays in mValues while the other keys are overwritten on each pass. The result reflects
		// only the last insert, so an earlier failure is hidden by a later success.
		boolean isInserted = false;
		CommentDto commentDto;
		ArrayList<CommentDto> arrayListComment = aNewsDto.getmArrayListComment();

		// Ids that are null or not exactly IDNEWS_LENGHT_K characters long are refused before
		// anything is written.
		if (aNewsDto.getmIdNews() == null || aNewsDto.getmIdNews() == "" || aNewsDto.getmIdNews().length() != Common.IDNEWS_LENGHT_K) return isInserted;
		mValues.put("Id_News", aNewsDto.getmIdNews());

		// All comments are checked before any is written, so one bad comment keeps the whole list
		// out.
		if (this.validateComment(arrayListComment))
		{
			mDB.beginTransaction();
			try
			{
				for (Iterator<CommentDto> iterator = arrayListComment.iterator(); iterator.hasNext();)
				{
					commentDto = iterator.next();
					// The key "Username" reaches the UserName column because SQLite column names
					// are case-insensitive.
					mValues.put("Username", commentDto.getmUserName());
					mValues.put("Content", commentDto.getmContent());
					mValues.put("CommentedDate", commentDto.getmCommentedDate());

					if (mDB.insert("Comment", null, mValues) > 0)
						isInserted = true;
					else
						isInserted = false;
				}

				// Marking success here only completes this nested level; the enclosing transaction
				// from insertNews still decides whether anything is committed.
				mDB.setTransactionSuccessful();
			}
			catch (Exception e)
			{}
			finally
			{
				mValues.clear();
				mDB.endTransaction();
			}
		}
		return isInserted;
	}

	private boolean validateComment(ArrayList<CommentDto> commentList)
	{
		// Every comment needs a non-empty user name and content within USERNAME_LENGHT_K and
		// CONTENTOFCOMMENT_LENGHT_K. An empty list counts as valid.
		boolean isValid = false;
		for (CommentDto commentDto : commentList)
		{
			if (commentDto.getmUserName() == null || commentDto.getmUserName().length() == 0 || commentDto.getmUserName().length() > Common.USERNAME_LENGHT_K || commentDto.getmContent() == null
					|| commentDto.getmContent().length() == 0 || commentDto.getmContent().length() > Common.CONTENTOFCOMMENT_LENGHT_K) return false;
		}
		isValid = true;
		return isValid;

	}

	/**
	 * Insert a single comment for a NewsDto
	 * 
	 * @param aIdNews
	 * @param aCommentDto
	 * @return true if insert completes, else false is returned
	 */
	public boolean insertComment(String aIdNews, CommentDto aCommentDto)
	{
		// Adds a single comment outside news insertion. Each guard returns from inside the try, so
		// finally still clears mValues and ends the transaction without marking it successful, and
		// nothing is written.
		boolean isInserted = false;
		boolean returnValue = true;
		if (aCommentDto == null) return isInserted;
		mDB.beginTransaction();
		try
		{
			// These early returns come after beginTransaction, which is why they must stay inside
			// the try whose finally calls endTransaction.
			if (aIdNews == null || aIdNews.length() != Common.IDNEWS_LENGHT_K) return isInserted;

			mValues.put("Id_News", aIdNews);

			// Unlike validateComment, an empty user name or content is accepted here; only null
			// and over-long values are refused.
			if (aCommentDto.getmUserName() == null || aCommentDto.getmUserName().length() > Common.USERNAME_LENGHT_K) return isInserted;
			mValues.put("Username", aCommentDto.getmUserName());

			if (aCommentDto.getmContent() == null || aCommentDto.getmContent().length() > Common.CONTENTOFCOMMENT_LENGHT_K) return isInserted;
			mValues.put("Content", aCommentDto.getmContent());
			mValues.put("CommentedDate", aCommentDto.getmCommentedDate());

			// returnValue starts as true and only turns false when the insert itself reports
			// failure.
			if (mDB.insert("Comment", null, mValues) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return returnValue;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
		}
		return returnValue;
	}

	/**
	 * Insert into table DeletedNews when a news is deleted
	 * 
	 * @param aIdNews
	 * @param aCreatedDate
	 * @return
	 */
	private boolean insertDeletedNews(String aIdNews, String aCreatedDate)
	{
		// Records a deleted id with its creation date unless checkDeletedNews already finds it. A
		// repeated deletion therefore returns true without a second row. Called inside
		// deleteNews's transaction.
		boolean result = true;

		try
		{
			// Check if insert deleted News or not?, if not exist: insert
			if (!checkDeletedNews(aIdNews))
			{
				mValues.put("Id_News", aIdNews);
				mValues.put("CreatedDate", aCreatedDate);

				result = mDB.insert("DeletedNews", null, mValues) > 0;
			}
		}
		catch (Exception e)
		{}

		mValues.clear();
		return result;
	}

	/**
	 * Add IdNews to SentNews table
	 * 
	 * @param aIdNews
	 * @param aMacAddress
	 * @return
	 */
	public boolean insertSentNews(String aIdNews, String aMacAddress)
	{
		// Records that a news item went to a peer MAC, for checkSentNews to find later. insert
		// reports failure as -1 rather than throwing, which becomes false.
		boolean result = true;

		try
		{
			mValues.put("Id_News", aIdNews);
			mValues.put("MacAddress", aMacAddress);
			result = mDB.insert("SentNews", null, mValues) > 0;
		}
		catch (Exception e)
		{}

		mValues.clear();
		return result;
	}

	/**
	 * Insert a price into PricePayment
	 * 
	 * @param id
	 * @param name
	 * @param price
	 * @return
	 */
	public boolean insertPricePayment(String id, String name, double price)
	{
		boolean result = false;
		try
		{
			// The price is stored as its Double.toString text, so 10 is saved as "10.0" and 2.5 as
			// "2.5". getPrice hands that text back unparsed.
			String sPrice = Double.toString(price);
			mValues.put("id", id);
			mValues.put("Name", name);
			mValues.put("Price", sPrice);
			result = mDB.insert("PricePayment", null, mValues) > 0;
		}
		catch (Exception e)
		{}
		mValues.clear();

		return result;
	}

	/**
	 * Insert media to database
	 * 
	 * @param aNewsDto
	 * @return
	 */
	private boolean insertMedia(NewsDto aNewsDto)
	{
		// Writes one Media row per entry after validating the whole list, and returns the outcome
		// of the last insert only. Size is measured from the file through Common.getFileSize at
		// insert time.
		boolean result = false;
		ArrayList<MediaDto> arrayMediaList = aNewsDto.getmArrayListMedia();
		// insertNews only calls this with a non-null, non-empty list. An empty list returns false
		// without writing.
		if (!arrayMediaList.isEmpty())
		{
			if (this.validateMedia(arrayMediaList))
			{
				for (MediaDto mediaDto : arrayMediaList)
				{
					try
					{
						mValues.put("Id_News", aNewsDto.getmIdNews());
						mValues.put("MediaPath", mediaDto.getmMediaPath());
						mValues.put("Type", mediaDto.getmType());
						mValues.put("Longitude", mediaDto.getmLongitude());
						mValues.put("Latitude", mediaDto.getmLatitude());
						mValues.put("Altitude", mediaDto.getmAltitude());
						mValues.put("Size", Common.getFileSize(mediaDto.getmMediaPath()));

						if (mDB.insert("Media", null, mValues) > 0)
							result = true;
						else
							result = false;
					}
					catch (SQLException e)
					{}
				}
			}
			else
				result = false;
			mValues.clear();
		}
		return result;
	}

	/**
	 * Add a list of BranchDto intro SQLite
	 * 
	 * @param aDtoList
	 *            : list of BranchDto to add into SQLite
	 * @param aIDNews
	 *            : IdNews of BrandhDto
	 * @return if adding completes then TRUE is returned, else FALSE is returned
	 */
	public boolean insertBranch(ArrayList<BranchDto> aDtoList, String aIDNews)
	{
		// All branches share one transaction that is marked successful regardless of individual
		// inserts. The returned flag reports only the last insert, and an empty list returns
		// false.
		boolean result = false;

		mDB.beginTransaction();
		for (BranchDto aDto : aDtoList)
		{
			try
			{
				mValues.put("Id_News", aIDNews);
				mValues.put("BranchName", aDto.getmBranchName());
				mValues.put("Address", aDto.getmAddress());
				mValues.put("PhoneNumber", aDto.getmPhone());
				mValues.put("FaxNumber", aDto.getmFax());
				mValues.put("Description", aDto.getmDescription());
				mValues.put("Longitude", aDto.getmLongitude());
				mValues.put("Latitude", aDto.getmLatitude());
				if (mDB.insert("Branch", null, mValues) > 0)
					result = true;
				else
					result = false;
			}
			catch (SQLException e)
			{}
		}
		mDB.setTransactionSuccessful();
		mDB.endTransaction();
		mValues.clear();

		return result;
	}

	/**
	 * Get a list of BranchDto with the same Id_News
	 * 
	 * @param aIdNews
	 *            : Id_News to get BranchDto
	 * @return ArrayList of BranchDto, null if an error occurs
	 */
	public ArrayList<BranchDto> getBranch(String aIdNews)
	{
		int numRows;
		Cursor c = null;
		BranchDto item;
		// One Location object is reused for every row. Only its coordinates change before
		// Common.getDistance computes the distance to that branch.
		Location endLocation = new Location("End");
		ArrayList<BranchDto> mArrayListBranch = new ArrayList<BranchDto>();

		mDB.beginTransaction();
		try
		{
			// Reads are also wrapped in a transaction. Marking it successful straight after the
			// query keeps this nested level from forcing a rollback when an enclosing transaction
			// is open.
			c = mDB.query("Branch", new String[] { "BranchName", "Address", "PhoneNumber", "FaxNumber", "Description", "Longitude", "Latitude" }, "Id_News = ?",
					new String[] { String.valueOf(aIdNews) }, null, null, null);
			mDB.setTransactionSuccessful();
			numRows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < numRows; ++i)
			{
				item = new BranchDto();
				item.setmBranchName(c.getString(0));
				item.setmAddress(c.getString(1));
				item.setmPhone(c.getString(2));
				item.setmFax(c.getString(3));
				item.setmDescription(c.getString(4));
				item.setmLongitude(c.getDouble(5));
				item.setmLatitude(c.getDouble(6));

				// Calculate distance
				endLocation.setLatitude(item.getmLatitude());
				endLocation.setLongitude(item.getmLongitude());
				item.setmDistance(Common.getDistance(endLocation));

				mArrayListBranch.add(item);
				c.moveToNext();
			}
		}
		catch (Exception e)
		{
			// Any failure returns null instead of a partial list.
			return null;
		}
		finally
		{
			if (c != null)
				c.close();
			mDB.endTransaction();
		}
		return mArrayListBranch;
	}

	/**
	 * Delete all BranchDto with the same Id_News
	 * 
	 * @param aIdNews
	 *            : Id_News to delete BranchDto
	 * @return true if deletion is completed, else false is returned
	 */
	public boolean deleteBranch(String aIdNews)
	{
		boolean result = false;

		mDB.beginTransaction();
		try
		{
			// Zero deleted rows still counts as success, so clearing branches from an item that
			// has none returns true.
			if (mDB.delete("Branch", "Id_News= ?", new String[] { String.valueOf(aIdNews) }) >= 0)
				result = true;
			else
				result = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		mDB.endTransaction();

		return result;
	}

	/**
	 * Check existed BranchDto with the same Id_News
	 * 
	 * @param aIdNews
	 *            : Id_News to check
	 * @return true if completed, else false is returned
	 */
	public boolean checkExistedBranch(String aIdNews)
	{
		int numRows;
		Cursor c = null;
		boolean returnValue = false;

		// True when at least one Branch row carries the id; a failure also reports false.
		mDB.beginTransaction();
		try
		{
			c = mDB.query("Branch", null, "Id_News = ?", new String[] { String.valueOf(aIdNews) }, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();
			numRows = c.getCount();
			if (numRows > 0) returnValue = true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (c != null)
				c.close();
			mDB.endTransaction();
		}

		return returnValue;
	}

	/**
	 * Insert User to database
	 * 
	 * @param aNewsDto
	 * @return true if insert completes, else return false
	 */
	private boolean insertUser(NewsDto aNewsDto)
	{
		// Makes sure a User row exists for the item's author. An existing row gets its name
		// replaced when it differs. Otherwise a row with only MacAddress and UserName is inserted,
		// provided validateUser accepts the item.
		int numRow;
		boolean result = true;
		Cursor c = null;

		try
		{
			c = mDB.query("User", new String[] { "MacAddress", "UserName" }, "MacAddress = ?", new String[] { String.valueOf(aNewsDto.getmMacAddress()) }, null, null, null);
			c.moveToFirst();
			numRow = c.getCount();

			if (numRow > 0)
			{
				String macAddress = c.getString(0);
				String userName = c.getString(1);
				boolean isSameUserName = userName.equals(aNewsDto.getmUserName());

				// The rename's outcome is not checked, so an existing user yields true whether or
				// not a row changed.
				if (!isSameUserName)
				{
					this.updateUserName(macAddress, aNewsDto.getmUserName());
				}
				else
					result = true;

			}
			else if (this.validateUser(aNewsDto))
			{
				// Only the identifying columns are written; status, merchant data and counters
				// take the schema defaults, such as UserStatus 0.
				mValues.put("MacAddress", aNewsDto.getmMacAddress());
				mValues.put("UserName", aNewsDto.getmUserName());

				if (mDB.insert("User", null, mValues) > 0)
					result = true;
				else
					result = false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (c != null)
				c.close();
			// Clearing here keeps the MAC and name keys out of the News row that insertNews builds
			// next.
			mValues.clear();
		}

		return result;
	}

	/**
	 * Check whether Profile is existed?
	 * 
	 * @param aMacAddress
	 * @return False if there is no such Profile or Throw error, else return True
	 */
	public boolean checkExistedProfile(String aMacAddress)
	{
		// True only when a Profile row for the MAC exists; failures also report false.
		int numRow;
		Cursor c = null;
		boolean returnValue = false;

		mDB.beginTransaction();
		try
		{
			c = mDB.query("Profile", null, "MacAddress = ?", new String[] { String.valueOf(aMacAddress) }, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();
			numRow = c.getCount();
			if (numRow > 0) returnValue = true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (c != null)
				c.close();
			mDB.endTransaction();
		}

		return returnValue;
	}

	/**
	 * Insert Profile to database
	 * 
	 * @param aMerchantDto
	 * @return
	 */
	public boolean insertProfile(MerchantDto aMerchantDto)
	{
		// Writes the merchant's profile in one transaction. Tier points and policies are written
		// only when service cards are supported; otherwise they keep their defaults. isActivated
		// and isPaid are not set here and start at 0.
		boolean result = true;

		mDB.beginTransaction();
		try
		{
			mValues.put("MacAddress", aMerchantDto.getMacAddress());
			mValues.put("MerchantLogo", aMerchantDto.getMerchantLogo());
			mValues.put("MerchantName", aMerchantDto.getMerchantName());
			mValues.put("MerchantType", aMerchantDto.getMerchantType());
			mValues.put("Likes", aMerchantDto.getLikes());
			mValues.put("Dislikes", aMerchantDto.getDislikes());
			mValues.put("Views", aMerchantDto.getViews());
			mValues.put("MerchantPhone", aMerchantDto.getMerchantPhone());
			mValues.put("MerchantEmail", aMerchantDto.getMerchantEmail());
			mValues.put("MerchantAddr", aMerchantDto.getMerchantAddr());
			mValues.put("MerchantLink", aMerchantDto.getMerchantLink());
			mValues.put("MerchantYoutube", aMerchantDto.getMerchantYoutube());
			mValues.put("MerchantDesc", aMerchantDto.getMerchantDesc());
			mValues.put("Longitude", aMerchantDto.getLongtitude());
			mValues.put("Latitude", aMerchantDto.getLatitude());
			mValues.put("Altitude", aMerchantDto.getAtitude());
			if (aMerchantDto.isServiceCardSupported())
			{
				mValues.put("IsServiceCardSupport", 1);
				mValues.put("BronzeCumPoint", aMerchantDto.getBronzeCumPoint());
				mValues.put("BronzePolicy", aMerchantDto.getBronzePolicy());
				mValues.put("SilverCumPoint", aMerchantDto.getSilverCumPoint());
				mValues.put("SilverPolicy", aMerchantDto.getSilverPolicy());
				mValues.put("GoldCumPoint", aMerchantDto.getGoldCumPoint());
				mValues.put("GoldPolicy", aMerchantDto.getGoldPolicy());
			}
			else
				mValues.put("IsServiceCardSupport", 0);

			long rowId;
			rowId = mDB.insert("Profile", null, mValues);

			if (rowId < 0) throw new SQLException();

			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
		}

		return result;
	}

	/**
	 * Overwrites the Profile counters with the values given. Returns false when no Profile row has
	 * this MAC.
	 */
	public boolean updateLikeInfo(String aMacAddr, int aLike, int aDislike, int aViews)
	{
		boolean isUpdated = false;
		mDB.beginTransaction();

		try
		{
			mValues.put("Likes", aLike);
			mValues.put("Dislikes", aDislike);
			mValues.put("Views", aViews);

			if (mDB.update("Profile", mValues, "MacAddress= ?", new String[] { String.valueOf(aMacAddr) }) > 0)
				isUpdated = true;
			else
				isUpdated = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			isUpdated = false;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
		}

		return isUpdated;
	}

	public boolean updateProfileStatus(String aKey, boolean aActivationStatus)
	{
		// aKey names a Profile column, such as isActivated or isPaid, which is set to 1 or 0. With
		// no WHERE clause, every Profile row receives the value.
		boolean isUpdated = false;
		mDB.beginTransaction();

		try
		{
			if (aActivationStatus)
				mValues.put(aKey, 1);
			else
				mValues.put(aKey, 0);

			if (mDB.update("Profile", mValues, null, null) > 0)
				isUpdated = true;
			else
				isUpdated = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			isUpdated = false;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
		}

		return isUpdated;
	}

	public boolean updateProfile(MerchantDto aMerchantDto)
	{
		// Rewrites the profile row matching the MAC. When service cards are off the tier columns
		// are not included, so they keep whatever they held before.
		boolean isUpdated = false;
		mDB.beginTransaction();

		try
		{
			mValues.put("MacAddress", aMerchantDto.getMacAddress());
			mValues.put("MerchantLogo", aMerchantDto.getMerchantLogo());
			mValues.put("MerchantName", aMerchantDto.getMerchantName());
			mValues.put("MerchantType", aMerchantDto.getMerchantType());
			mValues.put("Likes", aMerchantDto.getLikes());
			mValues.put("Dislikes", aMerchantDto.getDislikes());
			mValues.put("Views", aMerchantDto.getViews());
			mValues.put("MerchantPhone", aMerchantDto.getMerchantPhone());
			mValues.put("MerchantEmail", aMerchantDto.getMerchantEmail());
			mValues.put("MerchantAddr", aMerchantDto.getMerchantAddr());
			mValues.put("MerchantLink", aMerchantDto.getMerchantLink());
			mValues.put("MerchantYoutube", aMerchantDto.getMerchantYoutube());
			mValues.put("MerchantDesc", aMerchantDto.getMerchantDesc());
			mValues.put("Longitude", aMerchantDto.getLongtitude());
			mValues.put("Latitude", aMerchantDto.getLatitude());
			mValues.put("Altitude", aMerchantDto.getAtitude());
			if (aMerchantDto.isServiceCardSupported())
			{
				mValues.put("IsServiceCardSupport", 1);
				mValues.put("BronzeCumPoint", aMerchantDto.getBronzeCumPoint());
				mValues.put("BronzePolicy", aMerchantDto.getBronzePolicy());
				mValues.put("SilverCumPoint", aMerchantDto.getSilverCumPoint());
				mValues.put("SilverPolicy", aMerchantDto.getSilverPolicy());
				mValues.put("GoldCumPoint", aMerchantDto.getGoldCumPoint());
				mValues.put("GoldPolicy", aMerchantDto.getGoldPolicy());
			}
			else
				mValues.put("IsServiceCardSupport", 0);

			if (mDB.update("Profile", mValues, "MacAddress= ?", new String[] { String.valueOf(aMerchantDto.getMacAddress()) }) > 0)
				isUpdated = true;
			else
				isUpdated = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			isUpdated = false;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
		}

		return isUpdated;
	}

	/**
	 * Delete profile from database
	 * 
	 * @param aMacAddress
	 * @return
	 */
	public boolean deleteProfile(String aMacAddress)
	{
		// True only when a row was removed; an unknown MAC or a failure gives false.
		boolean result = false;

		mDB.beginTransaction();
		try
		{
			if (mDB.delete("Profile", "MacAddress = ?", new String[] { String.valueOf(aMacAddress) }) > 0)
				result = true;
			else
				result = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		mDB.endTransaction();

		return result;
	}

	public int getCountUser(int merchantType)
	{
		// Counts the same users getUserByPageNumber pages through. A positive merchantType selects
		// that type; any other value selects every user with a non-empty MerchantName. Returns 0
		// on any failure.
		String sql = "";
		String merchantName = "";
		SQLiteStatement countQuery = null;
		try
		{

			// merchantType is an int, so appending it to the SQL adds only digits.
			if (merchantType > 0)
			{
				sql = new StringBuilder(sql).append("select count (MacAddress) from User where MerchantType = ").append(merchantType).toString();
			}
			else
			{
				sql = new StringBuilder(sql).append("select count (MacAddress) from User where MerchantName != '").append(merchantName).append("'").toString();
			}

			mDB.beginTransaction();
			countQuery = mDB.compileStatement(sql);
			mDB.setTransactionSuccessful();

			// The count is read while the transaction is open; finally closes the statement and
			// ends the transaction.
			return (int) countQuery.simpleQueryForLong();
		}
		catch (Exception e)
		{
			return 0;
		}
		finally
		{
			if (countQuery != null)
			{
				countQuery.close();
			}
			mDB.endTransaction();
		}
	}

	public ArrayList<UserDto> getUserByPageNumber(int PageIndex, int PageSize, int merchantType)
	{
		// PageIndex is the LIMIT offset in rows, not a page number: PageIndex 20 with PageSize 10
		// returns rows 21 to 30 of the filtered users. A failure returns whatever rows were
		// collected so far.
		Cursor c = null;
		ArrayList<UserDto> list = new ArrayList<UserDto>();
		Location endLocation = new Location("End");
		UserDto entity;

		String merchantName = "";

		try
		{
			String sql = "";
			if (merchantType > 0)
			{
				sql = new StringBuilder(sql).append("select * from User where MerchantType = ").append(merchantType).append(" limit ").append(PageIndex).append(",").append(PageSize).toString();
			}
			else
			{
				sql = new StringBuilder(sql).append("select * from User where MerchantName != '").append(merchantName).append("' limit ").append(PageIndex).append(",").append(PageSize).toString();
			}

			mDB.beginTransaction();
			c = mDB.rawQuery(sql, null);
			mDB.setTransactionSuccessful();

			c.moveToFirst();
			while (!c.isAfterLast())
			{
				entity = new UserDto();
				// Columns are looked up by name here, so this reader does not depend on the User
				// column order.
				entity.setMacAddress(c.getString(c.getColumnIndex("MacAddress")));
				entity.setUserName(c.getString(c.getColumnIndex("UserName")));
				entity.setUserStatus(c.getInt(c.getColumnIndex("UserStatus")));
				entity.setMerchantLogo(c.getString(c.getColumnIndex("MerchantLogo")));
				entity.setMerchantName(c.getString(c.getColumnIndex("MerchantName")));
				entity.setMerchantType(c.getInt(c.getColumnIndex("MerchantType")));
				entity.setUserCumPoints(c.getInt(c.getColumnIndex("UserCumPoints")));
				entity.setAchivedCard(c.getInt(c.getColumnIndex("AchivedCard")));
				entity.setLikeStatus(c.getInt(c.getColumnIndex("LikeStatus")));
				entity.setLikes(c.getInt(c.getColumnIndex("Likes")));
				entity.setDislikes(c.getInt(c.getColumnIndex("Dislikes")));
				entity.setLongitude(c.getDouble(c.getColumnIndex("Longitude")));
				entity.setLattitude(c.getDouble(c.getColumnIndex("Latitude")));
				entity.setAnnouncementStatus(c.getInt(c.getColumnIndex("AnnouncementStatus")));
				entity.setAnnouncementDate(c.getString(c.getColumnIndex("AnnouncementDate")));
				entity.setCampaignNumber(c.getInt(c.getColumnIndex("CampaignNumber")));

				// Calculate distance
				endLocation.setLatitude(entity.getLattitude());
				// Distance from the current position is computed for each user through
				// Common.getDistance, reusing one Location object.
				endLocation.setLongitude(entity.getLongitude());
				entity.setDistance(Common.getDistance(endLocation));

				list.add(entity);
				c.moveToNext();
			}
		}
		catch (Exception e)
		{
			return list;
		}
		finally
		{
			if (c != null)
			{
				c.close();
			}
			mDB.endTransaction();
		}

		return list;
	}

	/**
	 * Get Profile from database
	 * 
	 * @param aMacAddr
	 * @return MerchantDto if successfully, otherwise NULL
	 */
	public MerchantDto getProfile(String aMacAddr)
	{
		// Reads columns by their position in CREATE_TABLE_PROFILE (1 isActivated, 2 isPaid, 18
		// IsServiceCardSupport and so on), so a schema change must update these indexes. Integer
		// flags are compared as the string "1". Returns null when no row matches.
		MerchantDto itemDto = null;
		Cursor c = null;

		mDB.beginTransaction();
		try
		{
			c = mDB.rawQuery("SELECT * FROM Profile WHERE MacAddress = ?", new String[] { String.valueOf(aMacAddr) });
			if (c.getCount() > 0)
			{
				itemDto = new MerchantDto();
				c.moveToFirst();
				if ("1".equals(c.getString(1)))
					itemDto.setActived(true);
				else
					itemDto.setActived(false);
				if ("1".equals(c.getString(2)))
					itemDto.setPaid(true);
				else
					itemDto.setPaid(false);
				itemDto.setMerchantLogo(c.getString(3));
				itemDto.setMerchantName(c.getString(4));
				itemDto.setMerchantType(c.getInt(5));
				itemDto.setLikes(c.getInt(6));
				itemDto.setDislikes(c.getInt(7));
				itemDto.setViews(c.getInt(8));
				itemDto.setMerchantPhone(c.getString(9));
				itemDto.setMerchantEmail(c.getString(10));
				itemDto.setMerchantAddr(c.getString(11));
				itemDto.setMerchantLink(c.getString(12));
				itemDto.setMerchantYoutube(c.getString(13));
				itemDto.setMerchantDesc(c.getString(14));
				itemDto.setLongtitude(c.getDouble(15));
				itemDto.setLatitude(c.getDouble(16));
				itemDto.setAtitude(c.getDouble(17));
				if ("1".equals(c.getString(18)))
					itemDto.setServiceCardSupported(true);
				else
					itemDto.setServiceCardSupported(false);
				itemDto.setBronzeCumPoint(c.getInt(19));
				itemDto.setBronzePolicy(c.getString(20));
				itemDto.setSilverCumPoint(c.getInt(21));
				itemDto.setSilverPolicy(c.getString(22));
				itemDto.setGoldCumPoint(c.getInt(23));
				itemDto.setGoldPolicy(c.getString(24));
			}
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			return itemDto;
		}
		finally
		{
			if (c != null)
				c.close();
			mDB.endTransaction();
		}

		return itemDto;
	}

	private boolean updateUserName(String aMacAddress, String aUserName)
	{
		// Called from insertUser inside insertNews's transaction, so it opens no transaction of
		// its own.
		boolean result = false;

		try
		{
			mValues.put("MacAddress", aMacAddress);
			mValues.put("UserName", aUserName);

			if (mDB.update("User", mValues, "MacAddress = ?", new String[] { String.valueOf(aMacAddress) }) > 0)
				result = true;
			else
				result = false;
		}
		catch (SQLException e)
		{
			return result;
		}
		finally
		{
			mValues.clear();
		}

		return result;
	}

	private boolean insertAdvertisementDetail(NewsDto aNewsDto)
	{
		// Writes the item's single AdvertisementDetail row. A false result here makes insertNews
		// roll back the whole item, and a second insert for the same Id_News fails on the primary
		// key.
		boolean result = false;

		if (this.validateAdvertisermentDetail(aNewsDto))
		{
			try
			{
				mValues.put("Id_News", aNewsDto.getmIdNews());
				mValues.put("Price", aNewsDto.getmPrice());
				mValues.put("Discount", aNewsDto.getmDiscount());
				mValues.put("Currency", aNewsDto.getmCurrency());
				mValues.put("StartedDate", aNewsDto.getmStartedDate());
				mValues.put("ExpirationDate", aNewsDto.getmExpirationDate());
				mValues.put("Link", aNewsDto.getmLink());
				mValues.put("Phone", aNewsDto.getmPhone());

				if (mDB.insert("AdvertisementDetail", null, mValues) > 0)
					result = true;
				else
					result = false;
			}
			catch (SQLException e)
			{}
		}
		else
			result = false;
		mValues.clear();

		return result;
	}

	/**
	 * Create Id_News for sending News by adding both CreatedNewsNumber and aMacAddress
	 * 
	 * @param aMacAddress
	 * @return id for selectedNews
	 */
	public String createIdNews(String aMacAddress)
	{
		int CreatedNewsNumber;
		// Builds the id from the MAC followed by the Settings counter in hexadecimal, padded to
		// eight digits: counter 26 gives the suffix "0000001a", and 27 is stored back. Returns ""
		// when Settings has no row or a read fails.
		String idNews = "";
		Cursor c = null;

		try
		{
			c = mDB.query("Settings", new String[] { "CreatedNewsNumber" }, null, null, null, null, null);

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				idNews = Integer.toHexString(c.getInt(0));
				idNews = new StringBuilder(String.valueOf(aMacAddress)).append(formatId(idNews)).toString();

				CreatedNewsNumber = c.getInt(0) + 1;
				if (CreatedNewsNumber > 65000) this.updateSettings("CreatedNewsNumber", 0);
				this.updateSettings("CreatedNewsNumber", CreatedNewsNumber);
			}
		}
		catch (Exception e)
		{
			idNews = "";
			return idNews;
		}
		finally
		{
			if (c != null)
				c.close();
		}

		return idNews;
	}

	/**
	 * Increase CreatedNewsNumber in Settings
	 */
	public void IncreaseCreatedNewsNumber()
	{
		// Advances the same counter createIdNews uses without building an id; updateNews calls it
		// on every update.
		int CreatedNewsNumber;
		Cursor c = null;

		try
		{
			c = mDB.query("Settings", new String[] { "CreatedNewsNumber" }, null, null, null, null, null);
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				CreatedNewsNumber = c.getInt(0) + 1;
				if (CreatedNewsNumber > 65000) this.updateSettings("CreatedNewsNumber", 0);
				this.updateSettings("CreatedNewsNumber", CreatedNewsNumber);
			}
		}
		catch (Exception e)
		{}
		finally
		{
			if (c != null)
				c.close();
		}
	}

	private String formatId(String aId)
	{
		// Pads on the left only, so input of eight or more digits comes back unchanged.
		while (aId.length() < 8)
			aId = "0" + aId;
		return aId;
	}

	/**
	 * Add MacAddress to Blacklists, Duration by default
	 * 
	 * @param aMacAddress
	 * @return Inserted is completed, true is returned
	 */
	public Boolean insertBacklist(String aMacAddress, String aTitle, String aStartedDate)
	{
		// Duration comes from Settings.BlacklistDefaultTimes, not from the caller. The MAC length
		// and a non-empty title within TITLE_LENGHT_K are checked first. This method does not
		// change UserStatus; updateUserStatus handles that separately.
		int Duration = 0;
		Cursor c = null;
		Boolean returnValue = false;

		if (aMacAddress == null || aMacAddress.length() != Common.MACADDRESS_LENGHT_K)
		{
			returnValue = false;
		}
		else
		{
			mValues.put("MacAddress", aMacAddress);
			if (aTitle == null || aTitle.length() > Common.TITLE_LENGHT_K || aTitle.length() == 0)
			{
				mValues.clear();
				returnValue = false;
			}
			else
			{
				mValues.put("Title", aTitle);
				// A non-empty StartedDate must be in yyyy-[m]m-[d]d form, the form
				// refreshBlacklist parses later.
				if (aStartedDate != null)
				{
					if (aStartedDate.length() > 0)
					{
						try
						{
							java.sql.Date.valueOf(aStartedDate);
						}
						catch (Exception e)
						{
							mValues.clear();
							return false;
						}
					}
				}
				mDB.beginTransaction();
				try
				{
					c = mDB.query("Settings", new String[] { "BlacklistDefaultTimes" }, null, null, null, null, null);
					if (c.getCount() > 0)
					{
						c.moveToFirst();
						Duration = c.getInt(0);
					}
					mValues.put("StartedDate", aStartedDate);
					mValues.put("Duration", Duration);

					if (mDB.insert("Blacklist", null, mValues) > 0)
						returnValue = true;
					else
						returnValue = false;
					mDB.setTransactionSuccessful();
				}
				catch (SQLException e)
				{
					returnValue = false;
				}
				finally
				{
					if (c != null)
						c.close();
					mValues.clear();
					mDB.endTransaction();
				}

			}
		}
		return returnValue;
	}

	/**
	 * Update an existing NewsDto
	 * 
	 * @param aNewsDto
	 * @return true if completed, else false is returned
	 */
	public boolean updateNews(NewsDto aNewsDto)
	{
		// Rewrites an existing item and its children in one transaction. Unlike insertNews, it
		// keeps the DTO's SentTimes, FavoriteIndex, UserPoint and check-in fields, and it returns
		// false rather than null.
		boolean returnValue = false;

		if (!this.validateNews(aNewsDto))
		{
			return returnValue;
		}
		mDB.beginTransaction();
		try
		{
			// Increase number of created news
			this.IncreaseCreatedNewsNumber();

			// A draft is forced to read; a non-draft keeps whatever IsRead the DTO holds.
			if (aNewsDto.ismIsDraft()) aNewsDto.setmIsRead(true);

			// A non-daily item must already have an AdvertisementDetail row, because
			// updateAvertisementDetail only updates and returns false when no row changes.
			// Switching an item to daily removes its detail row.
			if (aNewsDto.getmCategory() != Common.GET_DAILY)
			{
				if (!this.updateAvertisementDetail(aNewsDto)) throw new SQLException();
			}
			else
			{
				this.deleteAdvertisementDetail(aNewsDto.getmIdNews());
			}

			// With no media the old rows are removed and their files left on disk; otherwise
			// updateMedia replaces the rows.
			if (aNewsDto.getmArrayListMedia() == null || aNewsDto.getmArrayListMedia().isEmpty())
			{
				this.deleteMedia(aNewsDto.getmIdNews(), false);
			}
			else
			{
				if (!this.updateMedia(aNewsDto)) throw new SQLException();
			}

			mValues.put("Id_News", aNewsDto.getmIdNews());
			mValues.put("MacAddress", aNewsDto.getmMacAddress());
			mValues.put("Title", aNewsDto.getmTitle());
			mValues.put("Rate", aNewsDto.getmRate());
			mValues.put("Category", aNewsDto.getmCategory());
			mValues.put("Content", aNewsDto.getmContent());

			if (aNewsDto.ismIsRead())
				mValues.put("IsRead", "1");
			else
				mValues.put("IsRead", "0");

			if (aNewsDto.ismIsDraft())
				mValues.put("IsDraft", "1");
			else
				mValues.put("IsDraft", "0");

			if (aNewsDto.ismIsUnreliable())
				mValues.put("IsUnreliable", "1");
			else
				mValues.put("IsUnreliable", "0");

			mValues.put("PassedNodeNumber", aNewsDto.getmPassedNodeNumber());
			mValues.put("SentTimes", aNewsDto.getmSentTime());
			mValues.put("CreatedDate", aNewsDto.getmCreatedDate());
			mValues.put("ReceivedDate", aNewsDto.getmReceiveDate());
			mValues.put("Address", aNewsDto.getmAddress());
			mValues.put("MediaNumber", aNewsDto.getmMediaNumber());
			mValues.put("FavoriteIndex", aNewsDto.getmFavoriteIndex());
			mValues.put("RatedUserNumber", aNewsDto.getmRatedUserNumber());
			mValues.put("UserName", aNewsDto.getmUserName());
			mValues.put("GUIRate", aNewsDto.getmGUIRate());

			// Voucher
			mValues.put("IsVoucher", aNewsDto.getmIsVoucher());
			mValues.put("VoucherPoint", aNewsDto.getmVoucherPoint());
			mValues.put("UserPoint", aNewsDto.getmUserPoint());
			mValues.put("Quantity", aNewsDto.getmQuantity());
			mValues.put("StartedDateVoucher", aNewsDto.getmStartedDateVoucher());
			mValues.put("ExpirationDateVoucher", aNewsDto.getmExpirationDateVoucher());
			mValues.put("ContentVoucher", aNewsDto.getmContentVoucher());

			// set check in value
			mValues.put("CheckIn", aNewsDto.getmCheckIn());

			// add check in date value
			mValues.put("CheckInDate", aNewsDto.getmCheckInDate());

			// add comment number
			mValues.put("CommentTotal", aNewsDto.getmCommentTotal());

			// false when no News row has this id.
			if (mDB.update("News", mValues, "Id_News = ?", new String[] { String.valueOf(aNewsDto.getmIdNews()) }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		mValues.clear();
		mDB.endTransaction();

		return returnValue;
	}

	/**
	 * Update IsVoucher of a NewsDto
	 * 
	 * @param aNewsDto
	 * @return
	 */
	public boolean updateIsVoucher(NewsDto aNewsDto)
	{
		// Changes only IsVoucher; every other column keeps its value.
		boolean returnValue = false;
		mDB.beginTransaction();
		try
		{
			mValues.put("IsVoucher", aNewsDto.getmIsVoucher());
			if (mDB.update("News", mValues, "Id_News = ?", new String[] { String.valueOf(aNewsDto.getmIdNews()) }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	public boolean updateRate(NewsDto aNewsDto)
	{
		// Changes only GUIRate; Rate keeps the value written at insertion.
		boolean returnValue = false;
		mDB.beginTransaction();
		try
		{
			mValues.put("GUIRate", aNewsDto.getmGUIRate());
			if (mDB.update("News", mValues, "Id_News = ?", new String[] { String.valueOf(aNewsDto.getmIdNews()) }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	public boolean updatePayMent(String idNews, int payment)
	{
		// Sets the PayMent column that getPayMent reads back; false when no row has the id.
		boolean returnValue = false;
		mDB.beginTransaction();
		try
		{
			mValues.put("PayMent", payment);
			if (mDB.update("News", mValues, "Id_News = ?", new String[] { String.valueOf(idNews) }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			returnValue = false;
		}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	public boolean updateUserPoint(String aId_News, int aUserPoint)
	{
		// Overwrites UserPoint, which starts out equal to VoucherPoint when the item is inserted.
		boolean returnValue = false;

		mDB.beginTransaction();
		try
		{
			mValues.put("UserPoint", aUserPoint);

			if (mDB.update("News", mValues, "Id_News = ?", new String[] { String.valueOf(aId_News) }) > 0)
				returnValue = true;
			else
				returnValue = false;

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{

		}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	/**
	 * Mark a NewsDto as viewed (IsRead = 2)
	 * 
	 * @param aNewsDto
	 * @return true if update success
	 */
	public boolean updateIsRead(NewsDto aNewsDto)
	{
		// IsRead takes three values: "0" counted as unread, "1" read, and "2", set here.
		// getNewsIsRead collects the "2" items, and the list readers treat both "1" and "2" as
		// read.
		boolean returnValue = false;
		mDB.beginTransaction();
		try
		{
			mValues.put("IsRead", "2");
			if (mDB.update("News", mValues, "Id_News = ?", new String[] { String.valueOf(aNewsDto.getmIdNews()) }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	/**
	 * Mark every NewsDto of the list as read
	 * 
	 * @param aNewsList
	 * @return true if completed, else false is returned
	 */
	public boolean updateIsReadOfListNews(List<Hashtable<?, ?>> aNewsList)
	{
		// Takes the Hashtables from getNewsIsRead, reads their "id_News" key, and sets each item
		// to "1", so they drop out of the next getNewsIsRead call. All updates share one
		// transaction; the result reflects only the last item, and an empty list returns false.
		boolean returnValue = false;
		mDB.beginTransaction();
		try
		{

			for (int i = 0; i < aNewsList.size(); i++)
			{
				// Re-put on every pass; the map is only cleared once, after the loop.
				mValues.put("IsRead", "1");
				if (mDB.update("News", mValues, "Id_News = ?", new String[] { String.valueOf(aNewsList.get(i).get("id_News")) }) > 0)
					returnValue = true;
				else
					returnValue = false;
			}

			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	/**
	 * User add UserStatus to Blacklist or Whitelist
	 * 
	 * @param aMacAddress
	 * @param aUserStatus
	 * @return true if completed, else false is returned
	 */
	public boolean updateUserStatus(String aMacAddress, int aUserStatus)
	{
		// Merges a requested status into the stored one. Blacklist on a whitelisted user, or
		// whitelist on a blacklisted one, stores USER_STATUS_BLACKWHITELIST_K. Normal on a
		// combined user keeps the blacklist. Any other request replaces the stored value.
		int userStatus;
		boolean returnValue = false;

		if (aMacAddress == null || aMacAddress.length() != Common.MACADDRESS_LENGHT_K) return returnValue;
		// The status must lie from STATUS_NUMBERMIN_K up to, but not including,
		// STATUS_NUMBERMAX_K.
		if (aUserStatus >= Common.STATUS_NUMBERMAX_K || aUserStatus < Common.STATUS_NUMBERMIN_K) return returnValue;
		mDB.beginTransaction();
		try
		{
			// getUserStatus returns -1 for an unknown MAC, which matches none of the merge cases.
			// The requested status is then put as is, and the update finds no row.
			userStatus = this.getUserStatus(aMacAddress);

			// Status 3 combines statuses 1 and 2
			if (aUserStatus == Common.USER_STATUS_BLACKLIST_K)
			{
				if (userStatus == Common.USER_STATUS_WHITELIST_K)
					mValues.put("UserStatus", Common.USER_STATUS_BLACKWHITELIST_K);
				else
					mValues.put("UserStatus", Common.USER_STATUS_BLACKLIST_K);
			}

			if (aUserStatus == Common.USER_STATUS_WHITELIST_K)
			{
				if (userStatus == Common.USER_STATUS_BLACKLIST_K)
					mValues.put("UserStatus", Common.USER_STATUS_BLACKWHITELIST_K);
				else
					mValues.put("UserStatus", Common.USER_STATUS_WHITELIST_K);
			}

			if (aUserStatus == Common.USER_STATUS_NORMAL_K)
			{
				if (userStatus == Common.USER_STATUS_BLACKWHITELIST_K)
					mValues.put("UserStatus", Common.USER_STATUS_BLACKLIST_K);
				else
					mValues.put("UserStatus", Common.USER_STATUS_NORMAL_K);
			}
			// false when no User row has this MAC.
			if (mDB.update("User", mValues, "MacAddress= ?", new String[] { aMacAddress }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		mValues.clear();
		mDB.endTransaction();

		return returnValue;
	}

	public boolean updateMerInfo(UserDto aUserDto)
	{
		// Upserts merchant data into User. An existing row gets the seven merchant columns
		// updated; a missing one is inserted with them plus the MAC, leaving name and status at
		// their defaults.
		boolean returnValue = false;
		Cursor c = null;

		String macAddress = aUserDto.getMacAddress();
		if (macAddress == null || macAddress.length() != Common.MACADDRESS_LENGHT_K) return returnValue;
		mDB.beginTransaction();
		try
		{
			// mValues is filled before the existence check because both branches write the same
			// columns; only the insert branch adds the key.
			mValues.put("MerchantLogo", aUserDto.getMerchantLogo());
			mValues.put("MerchantName", aUserDto.getMerchantName());
			mValues.put("MerchantType", aUserDto.getMerchantType());
			mValues.put("Likes", aUserDto.getLikes());
			mValues.put("Dislikes", aUserDto.getDislikes());
			mValues.put("Longitude", aUserDto.getLongitude());
			mValues.put("Latitude", aUserDto.getLattitude());

			// Check User
			c = mDB.query("User", new String[] { "MacAddress", "UserName" }, "MacAddress = ?", new String[] { macAddress }, null, null, null);
			c.moveToFirst();
			if (c.getCount() > 0)
			{
				if (mDB.update("User", mValues, "MacAddress= ?", new String[] { macAddress }) > 0)
					returnValue = true;
				else
					returnValue = false;
			}
			else
			{
				// Insert
				mValues.put("MacAddress", aUserDto.getMacAddress());
				if (mDB.insert("User", null, mValues) > 0)
					returnValue = true;
				else
					returnValue = false;
			}
			mDB.setTransactionSuccessful();

		}
		catch (SQLException e)
		{}
		finally
		{
			if (c != null)
				c.close();
			mValues.clear();
			mDB.endTransaction();
		}

		return returnValue;
	}

	public boolean updateMerAchivedCard(String aMacAddr, int aAchivedCard)
	{
		// Overwrites AchivedCard for one user; the MAC must be exactly MACADDRESS_LENGHT_K
		// characters long.
		boolean returnValue = false;
		if (aMacAddr == null || aMacAddr.length() != Common.MACADDRESS_LENGHT_K) return returnValue;
		mDB.beginTransaction();
		try
		{
			mValues.put("AchivedCard", aAchivedCard);
			if (mDB.update("User", mValues, "MacAddress= ?", new String[] { aMacAddr }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	public boolean updateUserAnnouncement(AnnouncementDto aAnnDto)
	{
		// Sets AnnouncementStatus to 1 together with the announcement's date and campaign count.
		// updateUserAnnouncementStatus can change the status alone later.
		boolean returnValue = false;
		String macAddress = aAnnDto.getmMacAddress();
		if (macAddress == null || macAddress.length() != Common.MACADDRESS_LENGHT_K) return returnValue;
		mDB.beginTransaction();
		try
		{
			mValues.put("AnnouncementStatus", 1);
			mValues.put("AnnouncementDate", aAnnDto.getmDate());
			mValues.put("CampaignNumber", aAnnDto.getmNumberOfCampaign());
			if (mDB.update("User", mValues, "MacAddress= ?", new String[] { macAddress }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	public boolean updateUserAnnouncementStatus(String aMacAddress, int aStatus)
	{
		// Changes only AnnouncementStatus, leaving the date and campaign count written by
		// updateUserAnnouncement.
		boolean returnValue = false;
		if (aMacAddress == null || aMacAddress.length() != Common.MACADDRESS_LENGHT_K) return returnValue;
		mDB.beginTransaction();
		try
		{
			mValues.put("AnnouncementStatus", aStatus);
			if (mDB.update("User", mValues, "MacAddress= ?", new String[] { aMacAddress }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		mValues.clear();
		mDB.endTransaction();
		return returnValue;
	}

	public void refreshImageProfile(String macaddress)
	{
		// Deletes the file named by the user's MerchantLogo through Common.delFile. The column
		// keeps the old path, and nothing happens for an unknown MAC.
		Cursor c = null;
		mDB.beginTransaction();
		try
		{
			// Check User
			c = mDB.query("User", new String[] { "MerchantLogo" }, "MacAddress = ?", new String[] { String.valueOf(macaddress) }, null, null, null);
			c.moveToFirst();
			if (c.getCount() > 0)
			{
				Common.delFile(c.getString(0));
			}
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		finally
		{
			if (c != null)
				c.close();
			mDB.endTransaction();
		}
	}

	/**
	 * Add aPoint to the cumulative points of a user
	 * 
	 * @param aMacAddr
	 * @param aPoint
	 * @return
	 */
	public boolean increaseMerCumPoints(String aMacAddr, int aPoint)
	{
		// Read-modify-write inside one transaction: a stored 120 plus aPoint 30 is written back as
		// 150. aPoint must be positive, and an unknown MAC leaves the result false.
		int currentPointns;
		Cursor c = null;
		boolean returnValue = false;
		if (aMacAddr == null || aMacAddr.length() != Common.MACADDRESS_LENGHT_K || aPoint <= 0) return returnValue;
		mDB.beginTransaction();
		try
		{
			c = mDB.query("User", new String[] { "UserCumPoints" }, "MacAddress = ?", new String[] { aMacAddr }, null, null, null);
			c.moveToFirst();
			if (c.getCount() > 0)
			{
				currentPointns = c.getInt(0) + aPoint;
				mValues.put("UserCumPoints", currentPointns);
				if (mDB.update("User", mValues, "MacAddress= ?", new String[] { aMacAddr }) > 0)
					returnValue = true;
				else
					returnValue = false;
			}
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}

		mValues.clear();
		if (c != null)
			c.close();
		mDB.endTransaction();

		return returnValue;
	}

	public boolean updateMerLikeStatus(String aMacAddr, int aLikeStatus)
	{
		// Moves a user's vote and keeps the totals in step. Stored status 0 adds one like for
		// aLikeStatus 1, otherwise one dislike; 1 to 2 moves a vote from likes to dislikes, and 2
		// to 1 moves it back. Example: likes 10, dislikes 3, stored 1, new 2 gives 9 and 4.
		// Repeating the stored status changes no count.
		int likeStatus, likes, dislikes;
		boolean returnValue = false;
		Cursor c = null;

		// aLikeStatus must be positive, so a vote cannot be reset to 0 here.
		if (aMacAddr == null || aMacAddr.length() != Common.MACADDRESS_LENGHT_K || aLikeStatus <= 0) return returnValue;
		mDB.beginTransaction();
		try
		{
			c = mDB.query("User", new String[] { "LikeStatus", "Likes", "Dislikes" }, "MacAddress = ?", new String[] { aMacAddr }, null, null, null);
			if (c.getCount() > 0)
			{
				c.moveToFirst();
				likeStatus = c.getInt(0);
				likes = c.getInt(1);
				dislikes = c.getInt(2);

				switch (likeStatus)
				{
					case 0: // NEI
						if (aLikeStatus == 1)
							likes++;
						else
							dislikes++;
						break;
					case 1: // LIK
						if (aLikeStatus == 2)
						{
							likes--;
							dislikes++;
						}
						break;
					case 2: // DIS
						if (aLikeStatus == 1)
						{
							likes++;
							dislikes--;
						}
						break;
				}
				mValues.put("LikeStatus", aLikeStatus);
				mValues.put("Likes", likes);
				mValues.put("Dislikes", dislikes);
				if (mDB.update("User", mValues, "MacAddress= ?", new String[] { aMacAddr }) > 0)
					returnValue = true;
				else
					returnValue = false;
				// Success is marked only when the row exists; an unknown MAC ends the transaction
				// unmarked.
				mDB.setTransactionSuccessful();
			}
		}
		catch (SQLException e)
		{}

		mValues.clear();
		if (c != null)
			c.close();
		mDB.endTransaction();

		return returnValue;
	}

	/**
	 * Set the started date and duration of a blacklist entry
	 * 
	 * @param aMacAddress
	 * @param aStartedDate
	 * @param aDuration
	 * @return
	 */
	public boolean updateBlacklistDuration(String aMacAddress, String aStartedDate, int aDuration)
	{
		// Duration must lie between DURATION_NUMBERMIN_K and DURATION_NUMBERMAX_K inclusive.
		// refreshBlacklist only expires entries whose duration matches one of its four
		// BLACK_LIST_DURAIION cases.
		boolean isUpdated = false;
		boolean returnValue = false;
		if (aDuration < Common.DURATION_NUMBERMIN_K || aDuration > Common.DURATION_NUMBERMAX_K) return isUpdated;
		mValues.put("Duration", aDuration);
		if (aMacAddress == null || aMacAddress.length() != Common.MACADDRESS_LENGHT_K) return isUpdated;
		mDB.beginTransaction();
		try
		{
			mValues.put("StartedDate", aStartedDate);

			if (mDB.update("Blacklist", mValues, "MacAddress = ?", new String[] { aMacAddress }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		mValues.clear();
		mDB.endTransaction();

		isUpdated = returnValue;
		return isUpdated;
	}

	/**
	 * Add a NewsDto to (aFavoriteIndex = 1) or remove it from (aFavoriteIndex = 0) the favorites
	 * 
	 * @param aIdNews
	 * @param aFavoriteIndex
	 * @return true if completed, else false is returned
	 */
	public boolean updateNewsFavoriteIndex(String aIdNews, int aFavoriteIndex)
	{
		// A FavoriteIndex of 0 means not a favorite, and each newly added favorite gets one more
		// than the current maximum. Adding an item that already has a nonzero index leaves it
		// unchanged. Removing sets it to 0, and when no favorites remain Settings.FavoriteIndex is
		// reset to 0.
		int favoriteIndex = 0;
		boolean returnValues = true;
		Cursor c = null;

		if (aIdNews == null || aIdNews.length() != Common.IDNEWS_LENGHT_K) return returnValues;
		mDB.beginTransaction();

		try
		{
			if (aFavoriteIndex == 1)
			{
				// Get current FavoriteNews Index
				c = mDB.query("News", new String[] { "FavoriteIndex" }, "Id_News = ?", new String[] { aIdNews }, null, null, null);
				c.moveToFirst();
				if (c.getCount() > 0) favoriteIndex = c.getInt(0);
				c.close();

				if (favoriteIndex == 0)
				{
					// Get Max
					c = mDB.rawQuery("SELECT MAX(FavoriteIndex) FROM news", new String[] {});
					// Example: with favorites at 1, 2 and 4 the maximum is 4, so the item gets 5
					// and Settings.FavoriteIndex becomes 5. The lowercase table name works because
					// SQLite table names are case-insensitive.
					c.moveToFirst();
					if (c.getCount() > 0) favoriteIndex = c.getInt(0);
					c.close();

					// Increase Max
					favoriteIndex++;
					this.updateSettings("FavoriteIndex", favoriteIndex);
					this.updateNewsFavoriteIndexMax(aIdNews, favoriteIndex);
				}
			}
			else if (aFavoriteIndex == 0)
			{
				mValues.put("FavoriteIndex", 0);
				if (mDB.update("News", mValues, "Id_News = ?", new String[] { aIdNews }) > 0)
					returnValues = true;
				else
					returnValues = false;

				// Checks whether any favorite remains after the removal above, which already ran
				// in this transaction.
				c = mDB.query("News", new String[] { "FavoriteIndex" }, "FavoriteIndex != 0 ", null, null, null, null);
				c.moveToFirst();
				if (c.getCount() <= 0)
				{
					mValues.put("FavoriteIndex", 0);
					this.updateSettings("FavoriteIndex", 0);
				}
			}
			else
				return false;

			// Any aFavoriteIndex other than 0 or 1 returned false above, ending the transaction
			// unmarked.
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			returnValues = false;
		}
		finally
		{
			if (c != null)
				c.close();
			mValues.clear();
			mDB.endTransaction();
		}

		return returnValues;
	}

	/**
	 * Set FavoriteIndex of a NewsDto
	 * 
	 * @param aIdNews
	 * @param aFavoriteIndexMax
	 * @return
	 */
	private boolean updateNewsFavoriteIndexMax(String aIdNews, int aFavoriteIndexMax)
	{
		// Runs inside updateNewsFavoriteIndex's transaction and leaves FavoriteIndex in mValues
		// for the caller's finally to clear.
		boolean result = false;

		try
		{
			mValues.put("FavoriteIndex", aFavoriteIndexMax);

			if (mDB.update("News", mValues, "Id_News= ?", new String[] { String.valueOf(aIdNews) }) > 0)
				result = true;
			else
				result = false;
		}
		catch (SQLException e)
		{}

		return result;
	}

	/**
	 * Update CheckIn number for a NewsDto
	 * 
	 * @param aIdNews
	 * @param aCheckInNumber
	 * @return true if update successfully, else false is returned
	 */
	public boolean updateNewsCheckInNumber(String aIdNews, int aCheckInNumber)
	{
		// Overwrites the CheckIn count for one item; false when no row has the id.
		boolean result = false;

		mDB.beginTransaction();
		try
		{
			mValues.put("CheckIn", aCheckInNumber);

			if (mDB.update("News", mValues, "Id_News= ?", new String[] { String.valueOf(aIdNews) }) > 0)
				result = true;
			else
				result = false;

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			return false;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
			mValues.clear();
		}
		return result;
	}

	/**
	 * Update Comment number for a NewsDto
	 * 
	 * @param aIdNews
	 * @param aCommentNumber
	 * @return true if update successfully, else false is returned
	 */
	public boolean updateNewsCommentNumber(String aIdNews, int aCommentNumber)
	{
		// Overwrites CommentTotal only; the Comment rows themselves are not touched.
		boolean result = false;

		mDB.beginTransaction();
		try
		{
			mValues.put("CommentTotal", aCommentNumber);

			if (mDB.update("News", mValues, "Id_News= ?", new String[] { String.valueOf(aIdNews) }) > 0)
				result = true;
			else
				result = false;

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			return false;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
			mValues.clear();
		}
		return result;
	}

	/**
	 * Update both of Comment number and CheckIn for a NewsDto
	 * 
	 * @param aIdNews
	 * @param aCheckInNumber
	 * @param aCommentNumber
	 * @return true if update successfully, else false is returned
	 */
	public boolean updateNewsInfor(String aIdNews, int aCheckInNumber, int aCommentNumber)
	{
		// Sets both counters in one update, so they change together.
		boolean result = false;

		mDB.beginTransaction();
		try
		{
			mValues.put("CheckIn", aCheckInNumber);
			mValues.put("CommentTotal", aCommentNumber);

			if (mDB.update("News", mValues, "Id_News= ?", new String[] { String.valueOf(aIdNews) }) > 0)
				result = true;
			else
				result = false;

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			return false;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
			mValues.clear();
		}
		return result;
	}

	private boolean updateMedia(NewsDto aNewsDto)
	{
		// Replaces an item's media. The whole list is validated first, the old rows are removed
		// with aDeletePath false so files stay on disk, then each entry is inserted. The result is
		// the outcome of the last insert.
		boolean result = false;

		if (this.validateMedia(aNewsDto.getmArrayListMedia()))
		{
			if (this.deleteMedia(aNewsDto.getmIdNews(), false))
			{

				for (MediaDto mediaDto : aNewsDto.getmArrayListMedia())
				{
					try
					{
						mValues.put("Id_News", aNewsDto.getmIdNews());
						mValues.put("MediaPath", mediaDto.getmMediaPath());
						mValues.put("Type", mediaDto.getmType());
						mValues.put("Longitude", mediaDto.getmLongitude());
						mValues.put("Latitude", mediaDto.getmLatitude());
						mValues.put("Altitude", mediaDto.getmAltitude());
						mValues.put("Size", Common.getFileSize(mediaDto.getmMediaPath()));

						if (mDB.insert("Media", null, mValues) > 0)
							result = true;
						else
							result = false;
					}
					catch (SQLException e)
					{}
				}
			}
			mValues.clear();
		}
		return result;
	}

	/**
	 * Delete aNewsDto with Id_News, MacAddress, CreatedDate
	 * 
	 * @param aIdNews
	 * @param aMacAddress
	 * @param aCreatedDate
	 * @return true if deletion completes, else false is returned
	 */
	public boolean deleteNews(String aIdNews, String aMacAddress, String aCreatedDate, int aCategory)
	{
		// Removes an item and every row tied to it inside one transaction that the helpers join:
		// advertisement detail for non-daily items, branches, media rows with their files, and
		// comments, then the News row itself.
		boolean returnValue = true;

		// createdDate must be a bare yyyy-[m]m-[d]d date, because validateDeleteNews parses it
		// with java.sql.Date.valueOf.
		if (!this.validateDeleteNews(aIdNews, aMacAddress, aCreatedDate, aCategory)) return false;
		mDB.beginTransaction();
		try
		{
			if (aCategory != Common.GET_DAILY)
			{
				// Delete in Table AdvertisementDetail
				this.deleteAdvertisementDetail(aIdNews);
			}

			// Delete in Table Branch
			this.deleteBranch(aIdNews);

			// Delete in Table Media
			this.deleteMedia(aIdNews, true);

			// Delete in Table Comment
			this.deleteComment(aIdNews);

			// Delete in Table News
			if (mDB.delete("News", "Id_News= ?", new String[] { aIdNews }) > 0)
			{
				// Insert into Deleted News List
				this.insertDeletedNews(aIdNews, aCreatedDate);

				// Delete Register User
				this.refreshUser(aMacAddress, ""); /* set MerchantName = '' to refresh */
				// Reached only after the News row is gone: the id goes into DeletedNews, and
				// refreshUser drops the author when nothing else refers to them. Without this mark
				// the child deletions roll back, although files removed by deleteMedia are not
				// restored.
				mDB.setTransactionSuccessful();
			}
			else
			{
				// false when no News row had this id.
				returnValue = false;
			}
		}
		catch (SQLException e)
		{
			returnValue = true;
		}
		mDB.endTransaction();

		return returnValue;
	}

	/**
	 * Validate deleting contents before delete it
	 * 
	 * @param aIdNews
	 * @param aMacAddress
	 * @param aCreatedDate
	 * @param aCategory
	 * @return
	 */
	private boolean validateDeleteNews(String aIdNews, String aMacAddress, String aCreatedDate, int aCategory)
	{
		// Requires an id and a MAC of exact length, a created date with no time part, and a
		// category within the Common bounds. refreshNews cuts stored timestamps to
		// DATE_SHORT_LENGTH_K characters to meet the date rule.
		boolean isValid = false;

		if (aIdNews != null && aIdNews.length() == Common.IDNEWS_LENGHT_K && aMacAddress != null && aMacAddress.length() == Common.MACADDRESS_LENGHT_K)
		{
			try
			{
				java.sql.Date.valueOf(aCreatedDate);
				if (aCategory >= Common.CATEGORY_NUMBERMIN_K && aCategory <= Common.CATEGORY_NUMBERMAX_K) isValid = true;
			}
			catch (Exception e)
			{}
		}
		return isValid;
	}

	/**
	 * Delete the blacklist entry of aMacAddress
	 * 
	 * @param aMacAddress
	 * @return true if delete completes, else false is returned
	 */
	public boolean deleteBlacklist(String aMacAddress)
	{
		// Removes the entry, then lowers the user's status by one when it is blacklist or
		// combined, letting updateUserStatus's merge rules decide what is stored. The returned
		// flag reports only the Blacklist delete.
		boolean result = false;

		mDB.beginTransaction();
		try
		{
			if (mDB.delete("Blacklist", "MacAddress= ?", new String[] { String.valueOf(aMacAddress) }) > 0)
				result = true;
			else
				result = false;

			// getUserStatus and updateUserStatus open nested transactions that join this one.
			int userStatus = this.getUserStatus(aMacAddress);
			if (userStatus == Common.USER_STATUS_BLACKLIST_K || userStatus == Common.USER_STATUS_BLACKWHITELIST_K)
			{
				this.updateUserStatus(aMacAddress, userStatus - 1);
			}

			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		mDB.endTransaction();

		return result;
	}

	public boolean updatePricePayment(JSONObject aJSON)
	{
		// Replaces the price table with three rows from the JSON keys viewStatisticPrice,
		// voucherNewsPrice and profilePrice under ids "0", "1" and "2". A missing key makes
		// getDouble throw, so success is never marked and the delete rolls back, keeping the old
		// prices.
		boolean result = false;

		mDB.beginTransaction();
		try
		{
			// The result reports whether old rows existed to delete, not how the inserts went; the
			// first run on an empty table returns false.
			if (mDB.delete("PricePayment", null, null) > 0)
				result = true;
			else
				result = false;

			insertPricePayment("0", "viewStatisticPrice", aJSON.getDouble("viewStatisticPrice"));
			insertPricePayment("1", "voucherNewsPrice", aJSON.getDouble("voucherNewsPrice"));
			insertPricePayment("2", "profilePrice", aJSON.getDouble("profilePrice"));

			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			result = false;
		}
		mDB.endTransaction();
		return result;
	}

	public boolean deleteUser(String aMacAddress)
	{
		// Removes the User row for the MAC; the news rows that reference it are not touched.
		boolean result = false;
		mDB.beginTransaction();
		try
		{
			if (mDB.delete("User", "MacAddress = ?", new String[] { String.valueOf(aMacAddress) }) > 0)
				result = true;
			else
				result = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		mDB.endTransaction();

		return result;
	}

	/**
	 * Delete SentNews when refreshing
	 * 
	 * @param aId_News
	 * @return
	 */
	private boolean deleteSentNews(String aId_News)
	{
		// Called by refreshNews for each expired item; no matching rows gives false.
		boolean result = false;

		mDB.beginTransaction();
		try
		{
			if (mDB.delete("SentNews", "Id_News = ?", new String[] { String.valueOf(aId_News) }) > 0)
				result = true;
			else
				result = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		mDB.endTransaction();

		return result;
	}

	private boolean deleteMedia(String aIdNews, boolean aDeletePath)
	{
		// With aDeletePath true, every stored file is removed through Common.delFile before the
		// rows go. deleteNews passes true; updateNews and updateMedia pass false, so their files
		// remain. Zero deleted rows still counts as success.
		int numRow;
		boolean result = false;
		Cursor c = null;

		mDB.beginTransaction();
		try
		{
			if (aDeletePath)
			{
				c = mDB.query("Media", new String[] { "MediaPath" }, "Id_News = ?", new String[] { String.valueOf(aIdNews) }, null, null, null);
				numRow = c.getCount();
				c.moveToFirst();
				for (int index = 0; index < numRow; index++)
				{
					Common.delFile(c.getString(0));
					c.moveToNext();
				}
			}

			if (mDB.delete("Media", "Id_News= ?", new String[] { String.valueOf(aIdNews) }) >= 0)
				result = true;
			else
				result = false;
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		if (c != null)
			c.close();
		mDB.endTransaction();

		return result;
	}

	private boolean deleteAdvertisementDetail(String aIdNews)
	{
		// Opens no transaction of its own, so it runs inside the caller's; zero deleted rows
		// counts as success.
		return (mDB.delete("AdvertisementDetail", "Id_News = ?", new String[] { String.valueOf(aIdNews) }) >= 0);
	}

	private boolean deleteComment(String aIdNews)
	{
		// Same pattern as deleteAdvertisementDetail: runs in the caller's transaction and treats
		// zero rows as success.
		return (mDB.delete("Comment", "Id_News = ?", new String[] { String.valueOf(aIdNews) }) >= 0);
	}

	private boolean refreshUser(String aMacAddress, String MerchantName)
	{
		// Deletes the User row only when its MerchantName equals the given value (deleteNews
		// passes ""), its status is 0 and no News row still references the MAC. deleteNews calls
		// it after removing the News row, so the count sees only the remaining items. Always
		// returns true.
		mDB.delete("User", "MerchantName = ? and MacAddress = ? and " + " UserStatus = 0 " + " and (SELECT count() FROM news WHERE MacAddress = ?) = 0",
				new String[] { String.valueOf(MerchantName), String.valueOf(aMacAddress), String.valueOf(aMacAddress) });

		return true;
	}

	private boolean updateAvertisementDetail(NewsDto aNewsDto)
	{
		// Update only: an item without an existing detail row returns false, which makes
		// updateNews roll back.
		boolean result = false;

		if (this.validateAdvertisermentDetail(aNewsDto))
		{
			try
			{
				mValues.put("Id_News", aNewsDto.getmIdNews());
				mValues.put("Price", aNewsDto.getmPrice());
				mValues.put("Discount", aNewsDto.getmDiscount());
				mValues.put("Currency", aNewsDto.getmCurrency());
				mValues.put("StartedDate", aNewsDto.getmStartedDate());
				mValues.put("ExpirationDate", aNewsDto.getmExpirationDate());
				mValues.put("Link", aNewsDto.getmLink());
				mValues.put("Phone", aNewsDto.getmPhone());

				if (mDB.update("AdvertisementDetail", mValues, "Id_News = ?", new String[] { String.valueOf(aNewsDto.getmIdNews()) }) > 0)
					result = true;
				else
					result = false;
			}
			catch (SQLException e)
			{}
			mValues.clear();
		}
		return result;
	}

	public boolean updateSettings(String aField, float aValue)
	{
		// Writes the Settings column named by aField. With no WHERE clause this changes the single
		// row created by onCreate. Returns false for a blank field name or when no row changed.
		boolean isUpdated = false;
		boolean result = false;

		if (!Common.isNullOrBlank(aField))
		{
			try
			{
				mValues.put(aField, aValue);

				if (mDB.update("Settings", mValues, null, null) > 0)
					result = true;
				else
					result = false;
			}
			catch (SQLException e)
			{
				return isUpdated;
			}
		}

		mValues.clear();
		isUpdated = result;
		return isUpdated;
	}

	public boolean updateSettings(String aField, int aValue)
	{
		// Same as the float overload, for integer columns such as CreatedNewsNumber and
		// FavoriteIndex.
		boolean isUpdated = false;
		boolean result = false;

		if (!Common.isNullOrBlank(aField))
		{
			try
			{
				mValues.put(aField, aValue);

				if (mDB.update("Settings", mValues, null, null) > 0)
					result = true;
				else
					result = false;
			}
			catch (SQLException e)
			{
				return isUpdated;
			}
		}

		mValues.clear();
		isUpdated = result;
		return isUpdated;
	}

	public boolean updateSettings(String aField, String aValue)
	{
		// Same as the other overloads, for text columns such as AnnouncementUpdateDate or
		// RegistrationID.
		boolean isUpdated = false;
		boolean result = false;

		if (!Common.isNullOrBlank(aField))
		{
			try
			{
				mValues.put(aField, aValue);

				if (mDB.update("Settings", mValues, null, null) > 0)
					result = true;
				else
					result = false;
			}
			catch (SQLException e)
			{
				return isUpdated;
			}
		}

		mValues.clear();
		isUpdated = result;
		return isUpdated;
	}

	public boolean updateMacAddress(String aMacAddress)
	{
		// Stores this device's MAC in Settings, refusing anything not exactly MACADDRESS_LENGHT_K
		// characters long.
		boolean isUpdated = false;
		boolean result = false;

		if (aMacAddress != null && aMacAddress.length() == Common.MACADDRESS_LENGHT_K)
		{
			try
			{
				mValues.put("MacAddress", aMacAddress);

				if (mDB.update("Settings", mValues, null, null) > 0)
					result = true;
				else
					result = false;
			}
			catch (SQLException e)
			{
				return isUpdated;
			}
		}

		mValues.clear();
		isUpdated = result;
		return isUpdated;
	}

	public ArrayList<NewsDto> refreshNewsList(ArrayList<NewsDto> aUsingNewsList)
	{
		// Returns the list it is given, unchanged.
		return aUsingNewsList;
	}

	/**
	 * Remove expired blacklist entries
	 * 
	 * @return
	 */
	public boolean refreshBlacklist()
	{
		// Collects the expired MACs while reading and deletes them only after the cursor is closed
		// and the transaction ended. Each deleteBlacklist call then runs in its own transaction.
		int numRow;
		String macAddress, startedDateString;
		Cursor c = null;
		Calendar calendar;
		Date beginDate;
		Date startedDate;
		int duration;
		ArrayList<String> deleteMacAddress = new ArrayList<String>();

		mDB.beginTransaction();

		try
		{
			c = mDB.query("Blacklist", new String[] { "MacAddress", "StartedDate", "Duration" }, null, null, null, null, null);
			numRow = c.getCount();
			c.moveToFirst();

			for (int index = 0; index < numRow; index++)
			{
				macAddress = c.getString(0);
				startedDateString = c.getString(1);
				duration = c.getInt(2);
				// StartedDate is "yyyy-[m]m-[d]d"; an entry stored without one never ends.
				if (startedDateString == null || startedDateString.length() == 0)
				{
					c.moveToNext();
					continue;
				}
				startedDate = java.sql.Date.valueOf(startedDateString);

				// The calendar starts at the current time and moves back by the entry's duration,
				// and the entry expires when its start is not after that point. Example: a
				// one-week duration and a start eight days ago give a cut-off seven days ago, so
				// the entry goes; a start three days ago stays.
				calendar = Calendar.getInstance();

				// Duration
				switch (duration)
				{
					case Common.BLACK_LIST_DURAIION_ONE_DAY: // 1 day
						calendar.add(Calendar.DAY_OF_MONTH, -1);
						break;
					case Common.BLACK_LIST_DURAIION_ONE_WEEK: // 7 days
						calendar.add(Calendar.DAY_OF_MONTH, -7);
						break;
					case Common.BLACK_LIST_DURAIION_ONE_MONTH: // 1 month
						calendar.add(Calendar.MONTH, -1);
						break;
					case Common.BLACK_LIST_DURAIION_ONE_YEAR: // 1 year
						calendar.add(Calendar.YEAR, -1);
						break;
				}

				beginDate = calendar.getTime();

				if (!startedDate.after(beginDate)) deleteMacAddress.add(macAddress);
				c.moveToNext();
			}
		}
		catch (SQLException e)
		{
			// An SQLException still returns true, and finally deletes whatever was collected
			// before the failure.
			return true;
		}
		finally
		{
			if (c != null)
				c.close();
			mDB.endTransaction();

			for (String macAddr : deleteMacAddress)
				this.deleteBlacklist(macAddr);
			deleteMacAddress.clear();
		}

		return true;
	}

	/**
	 * Refresh all expired NewsDto
	 * 
	 * @return true if completed, else false is returned
	 */
	public boolean refreshNews()
	{
		// Finds expired items that are not favorites, deletes each through deleteNews, and removes
		// its SentNews entries.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int numRow, newsExitDuration;
		String currentDate, cutOffTime, idNews, macAddress, createdDateString;
		Date beginDate;
		Calendar calendar;
		Cursor c = null;
		int category;

		try
		{
			// Create origin Date
			newsExitDuration = getSettings("NewsExistDuration");
			calendar = Calendar.getInstance();
			currentDate = df.format(calendar.getTime());

			// The cut-off is midnight NewsExistDuration days back; with 15, an item created before
			// midnight fifteen days ago counts as old. currentDate uses the same pattern, so both
			// compare as text against the stored dates.
			calendar.add(Calendar.DATE, -newsExitDuration);
			beginDate = calendar.getTime();
			beginDate.setHours(0);
			beginDate.setMinutes(0);
			beginDate.setSeconds(0);
			cutOffTime = df.format(beginDate);

			// The WHERE clause requires a matching AdvertisementDetail row, so only items that
			// have one are examined, and favorites never expire. An item expires when it has no
			// discount and no voucher and was created before the cut-off. With only a discount or
			// only a voucher, it expires once that expiration has passed. With both, it expires
			// once the later of the two has passed.
			final String queryStr = "SELECT n.Id_news, n.macAddress, n.CreatedDate, n.category"
					+ " FROM  news as n left outer join advertisementDetail as a on n.Id_news = a.Id_news "
					+ "WHERE a.id_News = n.id_news AND n.favoriteindex = 0 and "
					+ "((a.discount = 0 and n.IsVoucher = 0 and n.CreatedDate < '" + cutOffTime + "') or (a.discount > 0 and n.IsVoucher = 0 and a.expirationdate < '"
					+ currentDate + "') or (a.discount = 0 and n.IsVoucher > 0 and n.ExpirationDateVoucher < '" + currentDate + "') or (a.discount > 0 and n.IsVoucher > 0"
					+ " and n.ExpirationDateVoucher <= a.expirationdate and a.expirationdate < '" + currentDate
					+ "') or (a.discount > 0 and n.IsVoucher > 0 and n.ExpirationDateVoucher > a.expirationdate and n.ExpirationDateVoucher < '" + currentDate + "'))";
			c = mDB.rawQuery(queryStr, null);

			numRow = c.getCount();
			c.moveToFirst();
			// loop to delete each idNews
			for (int index = 0; index < numRow; index++)
			{
				idNews = c.getString(0);
				macAddress = c.getString(1);
				createdDateString = c.getString(2);
				category = c.getInt(3);
				// Cut to the date part so validateDeleteNews accepts it.
				createdDateString = createdDateString.substring(0, Common.DATE_SHORT_LENGTH_K);
				// deleteNews opens its own transaction for each item; this loop holds none.
				this.deleteNews(idNews, macAddress, createdDateString, category);
				this.deleteSentNews(idNews);
				c.moveToNext();
			}
		}
		catch (SQLException e)
		{
			return true;
		}
		finally
		{
			if (c != null)
				c.close();
		}
		return true;
	}

	public boolean refreshDeletedNews()
	{
		// DeletedNews entries are kept for a fixed 30 days, independent of NewsExistDuration. An
		// entry whose date is not after midnight thirty days back is removed.
		int numRow;
		String idNews, createdDateString;
		Cursor c = null;
		Date createdDate = new Date();
		Date beginDate;
		Calendar calendar;
		int newsExitDuration = 30;

		try
		{
			// Create expired Date
			calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -newsExitDuration);
			beginDate = calendar.getTime();
			beginDate.setHours(0);
			beginDate.setMinutes(0);
			beginDate.setSeconds(0);

			c = mDB.query("DeletedNews", new String[] { "Id_News", "CreatedDate" }, null, null, null, null, null);
			numRow = c.getCount();
			c.moveToFirst();

			for (int index = 0; index < numRow; index++)
			{
				idNews = c.getString(0);
				createdDateString = c.getString(1);
				createdDate = java.sql.Date.valueOf(createdDateString);
				// The stored CreatedDate must be a bare date for java.sql.Date.valueOf.
				// deleteNews, the one caller of insertDeletedNews, only passes dates that
				// validateDeleteNews has parsed.
				if (!createdDate.after(beginDate)) mDB.delete("DeletedNews", "Id_News = ?", new String[] { String.valueOf(idNews) });
				c.moveToNext();
			}
		}
		catch (SQLException e)
		{
			return true;
		}
		finally
		{
			if (c != null)
				c.close();
		}

		return true;
	}

	/**
	 * Get a list of NewsDto meeting information of aCategory, aOrderBy, aIsDraft, aIsUnreliable
	 * 
	 * @param aCategory
	 * @param aOrderBy
	 * @param aIsDraft
	 * @param aIsUnreliable
	 * @param aIsFavorite
	 * @return ArrayList of NewsDto
	 */
	public ArrayList<NewsDto> getNewsList(int aCategory, int aOrderBy, int aIsDraft, int aIsUnreliable, boolean aIsFavorite)
	{
		// Builds one query from the filters, then fills a NewsDto per row and loads each item's
		// comments, media and branches with separate queries.
		int numRows;
		Cursor c = null;
		NewsDto itemDto;
		ArrayList<NewsDto> listNewsDto = new ArrayList<NewsDto>();
		ArrayList<MediaDto> mediaList;
		ArrayList<BranchDto> branchList;

		mDB.beginTransaction();
		try
		{
			// User is joined by MAC, so an item without a User row is left out. Advertisement
			// columns come back null for items without a detail row, and the cursor's getInt and
			// getDouble read those as 0.
			String sql = "SELECT n.Id_News, n.MacAddress, n.Title, n.Rate, n.Category, n.Content, " + "n.IsRead, n.IsDraft," + "n.IsUnreliable, n.PassedNodeNumber, n.SentTimes, "
					+ "n.CreatedDate, n.ReceivedDate, n.Address, n.MediaNumber," + "n.FavoriteIndex, n.RatedUserNumber, n.UserName, u.UserStatus, a.Price, "
					+ "a.Discount, a.Currency, a.StartedDate, a.ExpirationDate, a.Link, a.Phone, n.GUIRate, "
					+ "n.IsVoucher, n.VoucherPoint, n.UserPoint, n.Quantity, n.StartedDateVoucher, n.ExpirationDateVoucher, "
					+ "n.ContentVoucher, u.MerchantName, n.CheckIn, n.CheckInDate, n.CommentTotal "
					+ "FROM user as u, news as n  left outer join advertisementDetail as a  on n.Id_news = a.Id_news  " + "WHERE u.macaddress = n.macaddress ";

			// Filter by draft and unreliable flags
			sql = new StringBuilder(sql).append(" AND n.IsDraft = ").append(aIsDraft).append(" AND n.IsUnreliable = ").append(aIsUnreliable).toString();
			// check for favorites
			if (aIsFavorite) sql = new StringBuilder(sql).append(" AND n.FavoriteIndex != 0 ").toString();
			// Conditionally select
			if (aCategory <= Common.CATEGORY_NUMBERMAX_K && aCategory >= Common.CATEGORY_NUMBERMIN_K) sql = new StringBuilder(sql).append(" AND n.Category = ").append(aCategory).toString();
			// The flag columns have numeric affinity, so the "0"/"1" strings are stored as
			// integers and match the ints appended above. A category outside the Common bounds
			// adds no category filter. GROUP BY keeps one row per item.
			sql = new StringBuilder(sql).append(" Group by n.Id_News ").toString();
			// Order statement
			if (aOrderBy == Common.ORDER_BY_NEWCOME)
			{
				/** Order by aNewsDto received date */
				sql = new StringBuilder(sql).append(" Order By n.ReceivedDate Desc").toString();
			}
			else if (aOrderBy == Common.ORDER_BY_NEWEST)
			{
				/** Order by aNewsDto created date */
				sql = new StringBuilder(sql).append(" Order By n.CreatedDate Desc").toString();
			}
			else if (aOrderBy == Common.ORDER_BY_VOUCHER)
			{
				// Vouchers first, then lower UserPoint first, then the most recently received.
				sql = new StringBuilder(sql).append(" Order By n.IsVoucher Desc,n.UserPoint ASC,n.ReceivedDate Desc").toString();
			}

			c = mDB.rawQuery(sql, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}

		mDB.endTransaction();

		numRows = c.getCount();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i)
		{
			itemDto = new NewsDto();
			itemDto.setmIdNews(c.getString(0));
			itemDto.setmMacAddress(c.getString(1));
			itemDto.setmTitle(c.getString(2));
			itemDto.setmRate(c.getFloat(3));
			itemDto.setmCategory(c.getInt(4));
			itemDto.setmContent(c.getString(5));

			// IsRead "1" and "2" both count as read.
			if ("1".equals(c.getString(6)) || "2".equals(c.getString(6)))
				itemDto.setmIsRead(true);
			else
				itemDto.setmIsRead(false);

			if ("1".equals(c.getString(7)))
				itemDto.setmIsDraft(true);
			else
				itemDto.setmIsDraft(false);
			if ("1".equals(c.getString(8)))
				itemDto.setmIsUnreliable(true);
			else
				itemDto.setmIsUnreliable(false);
			itemDto.setmPassedNodeNumber(c.getInt(9));
			itemDto.setmSentTime(c.getInt(10));
			itemDto.setmCreatedDate(c.getString(11));
			itemDto.setmReceiveDate(c.getString(12));
			itemDto.setmAddress(c.getString(13));
			itemDto.setmMediaNumber(c.getInt(14));
			itemDto.setmFavoriteIndex(c.getInt(15));
			itemDto.setmRatedUserNumber(c.getInt(16));
			itemDto.setmUserName(c.getString(17));
			itemDto.setmUserStatus(c.getInt(18));
			itemDto.setmPrice(c.getDouble(19));
			itemDto.setmDiscount(c.getInt(20));
			itemDto.setmCurrency(c.getString(21));
			itemDto.setmStartedDate(c.getString(22));
			itemDto.setmExpirationDate(c.getString(23));
			itemDto.setmLink(c.getString(24));
			itemDto.setmPhone(c.getString(25));

			itemDto.setmGUIRate(c.getFloat(26));
			itemDto.setmIsVoucher(c.getInt(27));
			itemDto.setmVoucherPoint(c.getInt(28));
			itemDto.setmUserPoint(c.getInt(29));
			itemDto.setmQuantity(c.getInt(30));
			itemDto.setmStartedDateVoucher(c.getString(31));
			itemDto.setmExpirationDateVoucher(c.getString(32));
			itemDto.setmContentVoucher(c.getString(33));
			itemDto.setmMerchantName(c.getString(34));
			itemDto.setmCheckIn(c.getInt(35));
			itemDto.setmCheckInDate(c.getString(36));
			itemDto.setmCommentTotal(c.getInt(37));

			// Get comment
			itemDto.setmArrayListComment(getComment(itemDto.getmIdNews()));

			// Retrieve media from database
			mediaList = getMedia(itemDto.getmIdNews());
			// getComment, getMedia and getBranch each open their own short transaction, outside
			// the one ended above.
			itemDto.setmArrayListMedia(mediaList);

			// Retrieve branch from database
			branchList = getBranch(itemDto.getmIdNews());

			// Calculate minDistance
			itemDto.calculateDistance(mediaList, branchList);

			// Add NewsDto intro listNewsDto
			listNewsDto.add(itemDto);
			c.moveToNext();
		}
		c.close();
		return listNewsDto;
	}

	/**
	 * Get ArrayList of the non-draft, reliable NewsDto with their media and distance
	 * 
	 * @return ArrayList. << Important!!!! : the result is NOT 'null' >>
	 */
	public ArrayList<NewsDto> getClosedNewsList()
	{
		// Only the id, media and distance are filled for non-draft reliable items; every other
		// NewsDto field keeps its default.
		int numRows;
		Cursor c = null;
		NewsDto itemDto;
		ArrayList<NewsDto> listNewsDto = new ArrayList<NewsDto>();
		ArrayList<MediaDto> mediaList;
		ArrayList<BranchDto> branchList;

		mDB.beginTransaction();
		try
		{
			String sql = "SELECT Id_News FROM news " + "WHERE IsDraft = 0 AND IsUnreliable = 0";

			c = mDB.rawQuery(sql, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}

		mDB.endTransaction();

		numRows = c.getCount();
		c.moveToFirst();

		for (int i = 0; i < numRows; ++i)
		{
			itemDto = new NewsDto();
			itemDto.setmIdNews(c.getString(0));

			// Retrieve media from database
			mediaList = getMedia(itemDto.getmIdNews());
			itemDto.setmArrayListMedia(mediaList);

			// Retrieve branch from database
			branchList = getBranch(itemDto.getmIdNews());

			// Calculate minDistance
			itemDto.calculateDistance(mediaList, branchList);

			// Add NewsDto into listNewsDto
			listNewsDto.add(itemDto);
			c.moveToNext();
		}
		c.close();
		return listNewsDto;
	}

	/**
	 * Count the news of a list
	 * 
	 * @param aCategory
	 * @return numRows
	 */
	public static int getCountNewsList(int aCategory)
	{
		// Static, so it uses the static mDB of the most recently opened instance. aCategory 0
		// counts all non-draft reliable items, 1 to 6 count stored categories 0 to 5, 7 counts
		// unreliable non-drafts and 8 counts drafts.
		int numRows;
		Cursor c = null;

		String sql = "";
		mDB.beginTransaction();
		try
		{
			if (aCategory == 0) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM " + "  news WHERE isunreliable = '0'" + "AND isdraft ='0'").toString();
			else if (aCategory == 1) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM "
					+ "  news WHERE category = 0 AND isunreliable = '0' " + "AND isdraft ='0'").toString();
			else if (aCategory == 2) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM "
					+ "  news WHERE category = 1 AND isunreliable = '0' " + "AND isdraft ='0'").toString();
			else if (aCategory == 3) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM "
					+ "  news WHERE category = 2 AND isunreliable = '0' " + "AND isdraft ='0'").toString();
			else if (aCategory == 4) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM "
					+ "  news WHERE category = 3 AND isunreliable = '0' " + "AND isdraft ='0'").toString();
			else if (aCategory == 5) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM "
					+ "  news WHERE category = 4 AND isunreliable = '0' " + "AND isdraft ='0'").toString();
			else if (aCategory == 6) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM "
					+ "  news WHERE category = 5 AND isunreliable = '0' " + "AND isdraft ='0'").toString();
			else if (aCategory == 7) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM "
					+ "  news WHERE isunreliable = 1 " + "AND isdraft ='0'").toString();
			else if (aCategory == 8) sql = new StringBuilder(sql).append("SELECT COUNT(Id_News) FROM "
					+ "  news WHERE isdraft = 1 ").toString();
			c = mDB.rawQuery(sql, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		mDB.endTransaction();
		c.moveToFirst();
		numRows = c.getInt(0);
		c.close();

		return numRows;
	}

	/**
	 * Get number of favorite news
	 * 
	 * @return
	 */
	public int getCountNewsListFavorites()
	{
		// Counts items with a nonzero FavoriteIndex, the same rule the favorites filter of
		// getNewsList uses.
		int numRows;
		Cursor c = null;

		mDB.beginTransaction();
		try
		{
			String sql = "SELECT COUNT(Id_News) FROM news WHERE FavoriteIndex != 0 ";

			c = mDB.rawQuery(sql, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}
		mDB.endTransaction();
		c.moveToFirst();
		numRows = c.getInt(0);
		c.close();

		return numRows;
	}

	/**
	 * Get list of news which has the same mac address
	 * 
	 * @param aMacAddress
	 * @param aIdNews
	 * @return
	 */
	public ArrayList<NewsDto> getNewsListSortByMacAddress(String aMacAddress, String aIdNews)
	{
		// Lists one author's non-draft items except aIdNews, vouchers first and then lower
		// UserPoint. An invalid MAC gives an empty list.
		int numRows;
		Cursor c = null;
		NewsDto itemDto;
		ArrayList<NewsDto> listNewsDto = new ArrayList<NewsDto>();
		ArrayList<MediaDto> mediaList;
		ArrayList<BranchDto> branchList;

		if (aMacAddress == null || aMacAddress.length() != Common.MACADDRESS_LENGHT_K) return listNewsDto;
		mDB.beginTransaction();

		try
		{
			String sql = "SELECT n.Id_News, n.MacAddress, n.Title, n.Rate, "
					+ "n.Category, n.Content, n.IsRead, n.IsDraft, "
					+ "n.IsUnreliable, n.PassedNodeNumber, n.SentTimes, "
					+ "n.CreatedDate, n.ReceivedDate, n.Address, "
					+ "n.MediaNumber, n.FavoriteIndex, n.RatedUserNumber, "
					+ "n.UserName, u.UserStatus, a.Price, "
					+ "a.Discount, a.Currency, a.StartedDate, "
					+ "a.ExpirationDate, a.Link, a.Phone, n.GUIRate, n.IsVoucher, n.VoucherPoint, n.UserPoint, n.Quantity, "
					+ "n.StartedDateVoucher, n.ExpirationDateVoucher, n.ContentVoucher, " + "u.MerchantName, n.CheckIn, n.CheckInDate, n.CommentTotal "
					+ "FROM user as u, news as n "
					+ "left outer join advertisementDetail as a "
					+ "on n.Id_news = a.Id_news AND n.macaddress = u.macaddress "
					+ "WHERE u.macaddress = n.macaddress " + "AND n.isdraft = 0 " + "AND u.macaddress = ? "
					+ "AND n.id_News != ? " + "Order By n.IsVoucher Desc,n.UserPoint ASC";
			c = mDB.rawQuery(sql, new String[] { aMacAddress, String.valueOf(aIdNews) });
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}

		mDB.endTransaction();

		// Retrieve NewsDto from database
		c.moveToFirst();
		numRows = c.getCount();
		for (int i = 0; i < numRows; ++i)
		{
			itemDto = new NewsDto();
			itemDto.setmIdNews(c.getString(0));
			itemDto.setmMacAddress(c.getString(1));
			itemDto.setmTitle(c.getString(2));
			itemDto.setmRate(c.getFloat(3));
			itemDto.setmCategory(c.getInt(4));
			itemDto.setmContent(c.getString(5));

			if ("1".equals(c.getString(6)) || "2".equals(c.getString(6)))
				itemDto.setmIsRead(true);
			else
				itemDto.setmIsRead(false);

			if ("1".equals(c.getString(7)))
				itemDto.setmIsDraft(true);
			else
				itemDto.setmIsDraft(false);
			if ("1".equals(c.getString(8)))
				itemDto.setmIsUnreliable(true);
			else
				itemDto.setmIsUnreliable(false);
			itemDto.setmPassedNodeNumber(c.getInt(9));
			itemDto.setmSentTime(c.getInt(10));
			itemDto.setmCreatedDate(c.getString(11));
			itemDto.setmReceiveDate(c.getString(12));
			itemDto.setmAddress(c.getString(13));
			itemDto.setmMediaNumber(c.getInt(14));
			itemDto.setmFavoriteIndex(c.getInt(15));
			itemDto.setmRatedUserNumber(c.getInt(16));

			itemDto.setmUserName(c.getString(17));
			itemDto.setmUserStatus(c.getInt(18));
			itemDto.setmPrice(c.getDouble(19));
			itemDto.setmDiscount(c.getInt(20));
			itemDto.setmCurrency(c.getString(21));
			itemDto.setmStartedDate(c.getString(22));
			itemDto.setmExpirationDate(c.getString(23));
			itemDto.setmLink(c.getString(24));
			itemDto.setmPhone(c.getString(25));

			itemDto.setmGUIRate(c.getFloat(26));
			itemDto.setmIsVoucher(c.getInt(27));
			itemDto.setmVoucherPoint(c.getInt(28));
			itemDto.setmUserPoint(c.getInt(29));
			itemDto.setmQuantity(c.getInt(30));
			itemDto.setmStartedDateVoucher(c.getString(31));
			itemDto.setmExpirationDateVoucher(c.getString(32));
			itemDto.setmContentVoucher(c.getString(33));
			itemDto.setmMerchantName(c.getString(34));
			itemDto.setmCheckIn(c.getInt(35));
			itemDto.setmCheckInDate(c.getString(36));
			itemDto.setmCommentTotal(c.getInt(37));

			// Get comment
			itemDto.setmArrayListComment(getComment(itemDto.getmIdNews()));

			// Retrieve media from database
			mediaList = getMedia(itemDto.getmIdNews());
			itemDto.setmArrayListMedia(mediaList);

			// Retrieve branch from database
			branchList = getBranch(itemDto.getmIdNews());

			// Calculate minDistance
			itemDto.calculateDistance(mediaList, branchList);

			listNewsDto.add(itemDto);
			c.moveToNext();
		}
		c.close();

		return listNewsDto;
	}

	/**
	 * Get number of news which has the same mac address
	 * 
	 * @param aMacAddress
	 * @param aIdNews
	 * @return numRows
	 */
	public int getNumberNewsSortByMacAddress(String aMacAddress, String aIdNews)
	{
		// Counts the rows of the join used by getNewsListSortByMacAddress, so the count matches
		// that list.
		int numRows = 0;
		Cursor c = null;

		if (aMacAddress == null || aMacAddress.length() != Common.MACADDRESS_LENGHT_K) return numRows;
		mDB.beginTransaction();

		try
		{
			c = mDB.rawQuery("SELECT * FROM user, news " + "left outer join advertisementDetail on news.Id_news = advertisementDetail.Id_news "
					+ "and news.macaddress = user.macaddress " + "WHERE user.macaddress = news.macaddress " + "and news.isdraft = 0 " + "and user.macaddress = ? "
					+ "AND news.id_News != ?", new String[] { aMacAddress, String.valueOf(aIdNews) });
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}

		mDB.endTransaction();
		c.moveToFirst();
		numRows = c.getCount();
		c.close();

		return numRows;
	}

	/**
	 * Get the non-draft NewsDto with id, category, created date and voucher flag
	 * 
	 * @return ArrayList of NewsDto << Important: the result is NOT null >>
	 */
	public ArrayList<NewsDto> getNewsListSortByBS()
	{
		// Returns light NewsDto objects holding only id, category, created date and voucher flag.
		// When Settings.UnreliableNews is 1, unreliable items are left out; otherwise they are
		// included.
		ArrayList<NewsDto> listNewsDto = new ArrayList<NewsDto>();
		NewsDto itemDto = new NewsDto();
		Cursor c = null;

		mDB.beginTransaction();
		try
		{
			if (getSettings("UnreliableNews") == 1)
			{
				c = mDB.rawQuery("SELECT id_News, Category, CreatedDate, IsVoucher " + "FROM news " + "WHERE IsDraft = '0' " + "AND IsUnreliable = '0' ", null);
			}
			else
				c = mDB.rawQuery("SELECT id_News, Category, CreatedDate, IsVoucher " + "FROM news " + "WHERE IsDraft = '0'", null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{}

		mDB.endTransaction();

		c.moveToFirst();
		int numRows = c.getCount();

		for (int i = 0; i < numRows; ++i)
		{
			itemDto = new NewsDto();
			itemDto.setmIdNews(c.getString(0));
			itemDto.setmCategory(c.getInt(1));
			itemDto.setmCreatedDate(c.getString(2));
			itemDto.setmIsVoucher(c.getInt(3));
			listNewsDto.add(itemDto);
			c.moveToNext();
		}
		c.close();

		return listNewsDto;
	}

	/**
	 * Get the NewsDto with specific id
	 * 
	 * @param aIdNews
	 * @return NewsDto if completed, else null is returned
	 */
	public NewsDto getNews(String aIdNews)
	{
		// Returns the full item with comments, media, branches and distance, or null when the id
		// is malformed or no row matches.
		NewsDto itemDto = new NewsDto();
		Cursor c = null;
		ArrayList<MediaDto> mediaList;
		ArrayList<BranchDto> branchList;

		if (aIdNews == null || aIdNews.length() != Common.IDNEWS_LENGHT_K) return null;
		mDB.beginTransaction();

		try
		{
			c = mDB.rawQuery("SELECT n.Id_News, n.MacAddress, n.Title, n.Rate, n.Category, n.Content, " + "n.IsRead, n.IsDraft, n.IsUnreliable, n.PassedNodeNumber, n.SentTimes, "
					+ "n.CreatedDate, n.ReceivedDate, n.Address, n.MediaNumber, " + "n.FavoriteIndex, n.RatedUserNumber, n.UserName, u.UserStatus, a.Price, "
					+ "a.Discount, a.Currency, a.StartedDate, a.ExpirationDate, a.Link, a.Phone, n.GUIRate, " + "n.IsVoucher, n.VoucherPoint, n.UserPoint, n.Quantity, n.StartedDateVoucher, "
					+ "n.ExpirationDateVoucher, n.ContentVoucher, " + "u.MerchantName, n.CheckIn, n.CheckInDate, n.CommentTotal "
					+ "FROM user as u, news as n left outer join advertisementDetail as a on n.Id_news = a.Id_news and n.macaddress = u.macaddress "
					+ " WHERE u.macaddress = n.macaddress " + "AND n.id_news = ?", new String[] { aIdNews });

			// Comments and media are loaded before checking that the row exists; when it does not,
			// itemDto is replaced by null and they are dropped.
			itemDto.setmArrayListComment(getComment(aIdNews));
			// Retrieve media from database
			mediaList = getMedia(aIdNews);
			itemDto.setmArrayListMedia(mediaList);

			if (c.getCount() > 0)
			{

				c.moveToFirst();
				itemDto.setmIdNews(c.getString(0));
				itemDto.setmMacAddress(c.getString(1));
				itemDto.setmTitle(c.getString(2));
				itemDto.setmRate(c.getFloat(3));
				itemDto.setmCategory(c.getInt(4));
				itemDto.setmContent(c.getString(5));

				if ("1".equals(c.getString(6)) || "2".equals(c.getString(6)))
					itemDto.setmIsRead(true);
				else
					itemDto.setmIsRead(false);

				if ("1".equals(c.getString(7)))
					itemDto.setmIsDraft(true);
				else
					itemDto.setmIsDraft(false);
				if ("1".equals(c.getString(8)))
					itemDto.setmIsUnreliable(true);
				else
					itemDto.setmIsUnreliable(false);

				itemDto.setmPassedNodeNumber(c.getInt(9));
				itemDto.setmSentTime(c.getInt(10));
				itemDto.setmCreatedDate(c.getString(11));
				itemDto.setmReceiveDate(c.getString(12));
				itemDto.setmAddress(c.getString(13));
				itemDto.setmMediaNumber(c.getInt(14));
				itemDto.setmFavoriteIndex(c.getInt(15));
				itemDto.setmRatedUserNumber(c.getInt(16));

				itemDto.setmUserName(c.getString(17));
				itemDto.setmUserStatus(c.getInt(18));
				itemDto.setmPrice(c.getDouble(19));
				itemDto.setmDiscount(c.getInt(20));
				itemDto.setmCurrency(c.getString(21));
				itemDto.setmStartedDate(c.getString(22));
				itemDto.setmExpirationDate(c.getString(23));
				itemDto.setmLink(c.getString(24));
				itemDto.setmPhone(c.getString(25));

				itemDto.setmGUIRate(c.getFloat(26));
				itemDto.setmIsVoucher(c.getInt(27));
				itemDto.setmVoucherPoint(c.getInt(28));
				itemDto.setmUserPoint(c.getInt(29));
				itemDto.setmQuantity(c.getInt(30));
				itemDto.setmStartedDateVoucher(c.getString(31));
				itemDto.setmExpirationDateVoucher(c.getString(32));
				itemDto.setmContentVoucher(c.getString(33));
				itemDto.setmMerchantName(c.getString(34));
				itemDto.setmCheckIn(c.getInt(35));
				itemDto.setmCheckInDate(c.getString(36));
				itemDto.setmCommentTotal(c.getInt(37));

				// Retrieve branch from database
				branchList = getBranch(aIdNews);

				// Calculate minDistance
				itemDto.calculateDistance(mediaList, branchList);
			}
			else
				itemDto = null;

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			return itemDto;
		}
		finally
		{
			if (c != null)
				c.close();
			mDB.endTransaction();
		}

		return itemDto;
	}

	/**
	 * Search keyword
	 * 
	 * @param aString
	 * @return arrayNews
	 */
	public ArrayList<NewsDto> searchNews(String aString)
	{
		// Searches non-draft items whose title or content contains the terms, joined by the
		// operator Split returns.
		int numRows;
		NewsDto itemDto;
		Cursor c = null;
		ArrayList<NewsDto> listNewsDto = new ArrayList<NewsDto>();
		ArrayList<MediaDto> mediaList;
		ArrayList<BranchDto> branchList;
		ArrayList<String> listSearch = Split(aString);
		ArrayList<String> queryArgs = new ArrayList<String>();
		// Empty, null or longer-than-512-character input returns an empty list.
		if (aString == null || aString.length() == 0 || aString.length() > 512) return listNewsDto;
		mDB.beginTransaction();
		aString = aString.trim();
		try
		{
			String query = " SELECT n.Id_News, n.MacAddress, n.Title, n.Rate, n.Category, n.Content,"
							+ " n.IsRead, n.IsDraft, n.IsUnreliable, n.PassedNodeNumber, n.SentTimes,"
							+ " n.CreatedDate, n.ReceivedDate, n.Address, n.MediaNumber,"
							+ " n.FavoriteIndex, n.RatedUserNumber, n.UserName, u.UserStatus, a.Price,"
							+ " a.Discount, a.Currency, a.StartedDate, a.ExpirationDate, a.Link, a.Phone, n.GUIRate,"
							+ " n.IsVoucher, n.VoucherPoint, n.UserPoint, n.Quantity, n.StartedDateVoucher, n.ExpirationDateVoucher,"
							+ " n.ContentVoucher, u.MerchantName, n.CheckIn, n.CheckInDate, n.CommentTotal "
							+ "FROM user as u, news as n left outer join advertisementDetail as a" + " on n.Id_news = a.Id_news" + " and n.macaddress = u.macaddress "
							+ "WHERE u.macaddress = n.macaddress" + " AND n.isDraft = '0' ";

			// Terms start at index 1. The first opens a parenthesised group and later ones are
			// joined with the operator; the group is closed after the loop. "cafe OR pho" yields
			// AND ((n.Title LIKE ? OR n.Content LIKE ?) OR (n.Title LIKE ? OR n.Content LIKE ?))
			// with arguments %cafe%, %cafe%, %pho%, %pho%.
			String type = listSearch.get(0);
			for (int x = 1; x < listSearch.size(); x++)
			{
				if (x == 1)
				{
					query = new StringBuilder(query).append(" AND (").append(" (n.Title  LIKE  ?").append(" OR n.Content  LIKE  ?)").toString();
					// Each term is bound twice as a parameter wrapped in % wildcards, once for
					// Title and once for Content; term text is never concatenated into the SQL.
					queryArgs.add("%" + listSearch.get(x) + "%");
					queryArgs.add("%" + listSearch.get(x) + "%");
				}
				else
				{
					if (listSearch.get(x) == "") continue;
					query = new StringBuilder(query).append(" ").append(type).append(" (n.Title  LIKE  ?").append(" OR n.Content  LIKE  ?)").toString();
					queryArgs.add("%" + listSearch.get(x) + "%");
					queryArgs.add("%" + listSearch.get(x) + "%");
				}
			}
			// Closes the group opened for the first term; vouchers come first, then lower
			// UserPoint.
			query = new StringBuilder(query).append(") Order By n.IsVoucher Desc,n.UserPoint ASC").toString();
			c = mDB.rawQuery(query, queryArgs.toArray(new String[queryArgs.size()]));

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}

		mDB.endTransaction();

		// Retrieve NewsDto from database
		c.moveToFirst();
		numRows = c.getCount();
		for (int i = 0; i < numRows; ++i)
		{
			itemDto = new NewsDto();
			itemDto.setmIdNews(c.getString(0));
			itemDto.setmMacAddress(c.getString(1));
			itemDto.setmTitle(c.getString(2));
			itemDto.setmRate(c.getFloat(3));
			itemDto.setmCategory(c.getInt(4));
			itemDto.setmContent(c.getString(5));

			if ("1".equals(c.getString(6)) || "2".equals(c.getString(6)))
				itemDto.setmIsRead(true);
			else
				itemDto.setmIsRead(false);

			if ("1".equals(c.getString(7)))
				itemDto.setmIsDraft(true);
			else
				itemDto.setmIsDraft(false);
			if ("1".equals(c.getString(8)))
				itemDto.setmIsUnreliable(true);
			else
				itemDto.setmIsUnreliable(false);
			itemDto.setmPassedNodeNumber(c.getInt(9));
			itemDto.setmSentTime(c.getInt(10));
			itemDto.setmCreatedDate(c.getString(11));
			itemDto.setmReceiveDate(c.getString(12));
			itemDto.setmAddress(c.getString(13));
			itemDto.setmMediaNumber(c.getInt(14));
			itemDto.setmFavoriteIndex(c.getInt(15));
			itemDto.setmRatedUserNumber(c.getInt(16));

			itemDto.setmUserName(c.getString(17));
			itemDto.setmUserStatus(c.getInt(18));
			itemDto.setmPrice(c.getDouble(19));
			itemDto.setmDiscount(c.getInt(20));
			itemDto.setmCurrency(c.getString(21));
			itemDto.setmStartedDate(c.getString(22));
			itemDto.setmExpirationDate(c.getString(23));
			itemDto.setmLink(c.getString(24));
			itemDto.setmPhone(c.getString(25));

			itemDto.setmGUIRate(c.getFloat(26));
			itemDto.setmIsVoucher(c.getInt(27));
			itemDto.setmVoucherPoint(c.getInt(28));
			itemDto.setmUserPoint(c.getInt(29));
			itemDto.setmQuantity(c.getInt(30));
			itemDto.setmStartedDateVoucher(c.getString(31));
			itemDto.setmExpirationDateVoucher(c.getString(32));
			itemDto.setmContentVoucher(c.getString(33));
			itemDto.setmMerchantName(c.getString(34));
			itemDto.setmCheckIn(c.getInt(35));
			itemDto.setmCheckInDate(c.getString(36));
			itemDto.setmCommentTotal(c.getInt(37));

			// Get comment
			itemDto.setmArrayListComment(getComment(itemDto.getmIdNews()));

			// Retrieve media from database
			mediaList = getMedia(itemDto.getmIdNews());
			itemDto.setmArrayListMedia(mediaList);

			// Retrieve branch from database
			branchList = getBranch(itemDto.getmIdNews());

			// Calculate minDistance
			itemDto.calculateDistance(mediaList, branchList);

			listNewsDto.add(itemDto);
			c.moveToNext();
		}
		c.close();

		return listNewsDto;
	}

	/**
	 * Split query String; the first element is the operator ("AND" or "OR"), the rest are the search terms
	 * 
	 * @param aString
	 * @return
	 */

	private ArrayList<String> Split(String aString)
	{
		// " AND " is first rewritten to " & ". Each separator found is replaced by spaces of equal
		// length, so later indexes stay valid. Example: "cafe AND pho" becomes "cafe & pho"; the
		// separator is at 4, "cafe" is taken, startIndex becomes 6 and the tail " pho" trims to
		// "pho", giving AND, cafe, pho. With no separator the whole string is one term under AND.
		String type;
		ArrayList<String> listSearch = new ArrayList<String>();
		String filler;
		String term;
		int startIndex = 0;

		type = null;
		filler = null;
		term = null;
		aString = aString.replaceAll(" AND ", " & ");
		listSearch.add("AND");
		// indexOf > 0 ignores a separator at position 0. Input mixing AND and OR is split on &
		// only.
		if (aString.indexOf(" & ") > 0)
		{
			type = " & ";
			filler = "   ";
		}
		else if (aString.indexOf(" OR ") > 0)
		{
			type = " OR ";
			filler = "    ";
			listSearch.set(0, "OR");
		}
		if (type != null) while (aString.indexOf(type) > 0)
		{
			int index = aString.indexOf(type);
			if (startIndex < aString.length())
			{
				term = aString.substring(startIndex, index).trim();
				listSearch.add(term);
				// Moves to the last character of the separator, a space once replaced, which the
				// next trim removes.
				startIndex = index + type.length() - 1;
			}
			// replaceFirst takes a regular expression; " & " and " OR " contain no special
			// characters, so they match literally.
			aString = aString.replaceFirst(type, filler);
		}
		// Whatever follows the last separator becomes the final term.
		if (startIndex < aString.length())
		{
			listSearch.add(aString.substring(startIndex, aString.length()).trim());
		}
		return listSearch;
	}

	/**
	 * Count number of NewsDto meeting aCategory
	 * 
	 * @return arrayCountNews
	 */
	public String[] getCountNews()
	{
		// Nine counts joined with UNION ALL, read in branch order: all non-draft reliable items,
		// categories 0 to 5, unreliable non-drafts, then drafts. Each array slot matches one
		// branch, as getCountNewsList's aCategory 0 to 8 do.
		Cursor c = null;
		String[] arrayCountNews = new String[9];

		mDB.beginTransaction();
		try
		{
			// Create SQL statement
			c = mDB
					.rawQuery(
							"SELECT COUNT(DISTINCT Id_News) FROM "
							// All
									+ "  news WHERE isunreliable = '0'"
									+ "AND isdraft ='0' "
									+ "UNION ALL  "
									// category 0
									+ "SELECT COUNT(DISTINCT Id_News) FROM "
									+ "  news WHERE category = 0 AND isunreliable = '0' "
									+ "AND isdraft ='0' UNION ALL  "
									// category 1
									+ "SELECT COUNT(DISTINCT Id_News) FROM "
									+ "  news WHERE category = 1 AND isunreliable = '0' "
									+ "AND isdraft ='0' UNION ALL  "
									// category 2
									+ "SELECT COUNT(DISTINCT Id_News) FROM "
									+ "  news WHERE category = 2 AND isunreliable = '0' "
									+ "AND isdraft ='0'"
									+ " UNION ALL  "
									// category 3
									+ "SELECT COUNT(DISTINCT Id_News) FROM "
									+ "  news WHERE category = 3 AND isunreliable = '0' "
									+ "AND isdraft ='0'"
									+ " UNION ALL  "
									// category 4
									+ "SELECT COUNT(DISTINCT Id_News) FROM "
									+ "  news WHERE category = 4 AND isunreliable = '0' "
									+ "AND isdraft ='0'"
									+ " UNION ALL  "
									// category 5
									+ "SELECT COUNT(DISTINCT Id_News) FROM "
									+ "  news WHERE category = 5 AND isunreliable = '0' "
									+ "AND isdraft ='0'"
									+ " UNION ALL  "
									// unreliable News
									+ "SELECT COUNT(DISTINCT Id_News) FROM "
									+ "  news WHERE isunreliable = 1 "
									+ "AND isdraft ='0' UNION ALL  "
									// isDraft
									+ "SELECT COUNT(DISTINCT Id_News) FROM "
									+ "  news WHERE isdraft = 1 "

							, null);
			c.moveToFirst();
			for (int i = 0; i < arrayCountNews.length; ++i)
			{
				// Counts are returned as strings.
				arrayCountNews[i] = c.getString(0);
				c.moveToNext();
			}
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		if (c != null) c.close();
		mDB.endTransaction();

		return arrayCountNews;
	}

	/**
	 * Count number of the unread NewsDto meeting aCategory
	 * 
	 * @return arrayCountNews
	 */
	public String[] getCountNewsNotRead()
	{
		// Same slot layout for unread items, IsRead "0" only, so items marked "2" are not counted.
		// Eight branches fill slots 0 to 7, and the draft slot 8 is always "0".
		Cursor c = null;
		String[] arrayCountNewsNotRead = new String[9];

		mDB.beginTransaction();
		try
		{
			// Create SQL statement
			c = mDB.rawQuery("SELECT COUNT(DISTINCT Id_News) FROM "
			// All
					+ "  news WHERE isunreliable = '0' AND isdraft ='0' AND isread ='0' "
					+ "UNION ALL "
					// category 0
					+ "SELECT COUNT(DISTINCT Id_News) FROM "
					+ "  news WHERE category = 0 AND isunreliable = '0' "
					+ "AND isdraft ='0' AND isread ='0' "
					+ "UNION ALL  "
					// category 1
					+ "SELECT COUNT(DISTINCT Id_News) FROM "
					+ "  news WHERE category = 1 AND isunreliable = '0' "
					+ "AND isdraft ='0' AND isread ='0' "
					+ "UNION ALL  "
					// category 2
					+ "SELECT COUNT(DISTINCT Id_News) FROM "
					+ "  news WHERE category = 2 AND isunreliable = '0' "
					+ "AND isdraft ='0' AND isread ='0' "
					+ "UNION ALL  "
					// category 3
					+ "SELECT COUNT(DISTINCT Id_News) FROM "
					+ "  news WHERE category = 3 AND isunreliable = '0' "
					+ "AND isdraft ='0' AND isread ='0' "
					+ "UNION ALL  "
					// category 4
					+ "SELECT COUNT(DISTINCT Id_News) FROM "
					+ "  news WHERE category = 4 AND isunreliable = '0' "
					+ "AND isdraft ='0' AND isread ='0' "
					+ "UNION ALL  "
					// category 5
					+ "SELECT COUNT(DISTINCT Id_News) FROM "
					+ "  news WHERE category = 5 AND isunreliable = '0' "
					+ "AND isdraft ='0' AND isread ='0' "
					+ "UNION ALL  "
					// unreliable News
					+ "SELECT COUNT(DISTINCT Id_News) FROM "
					+ "  news WHERE isunreliable = 1  AND isread ='0' "

			, null);

			c.moveToFirst();
			for (int i = 0; i < arrayCountNewsNotRead.length - 1; ++i)
			{
				arrayCountNewsNotRead[i] = c.getString(0);
				c.moveToNext();
			}
			// Drafts are stored as read by insertNews, so their unread count is fixed at "0".
			arrayCountNewsNotRead[8] = "0";
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{}
		if (c != null) c.close();
		mDB.endTransaction();

		return arrayCountNewsNotRead;
	}

	/**
	 * Get number News stored in Database
	 * 
	 * @return
	 */
	public int getCountNewsInDatabase()
	{
		// Counts every News row, drafts and unreliable items included.
		Cursor c = null;
		int countNews;

		mDB.beginTransaction();
		try
		{
			c = mDB.rawQuery("SELECT count(*) FROM news", null);

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{

		}
		c.moveToFirst();
		countNews = c.getInt(0);
		c.close();
		mDB.endTransaction();

		return countNews;
	}

	/**
	 * Get a list of Whitelist
	 * 
	 * @return arrayListWhitelist : list of whitelists
	 */
	public ArrayList<WhitelistDto> getListWhitelist(int aUserStatus)
	{
		// Returns users whose status is the combined value 3 or the given status.
		Cursor c = null;
		int numRows;
		ArrayList<WhitelistDto> arrayListWhitelist = new ArrayList<WhitelistDto>();

		mDB.beginTransaction();
		try
		{
			// aUserStatus is an int, so the concatenated condition holds only digits.
			c = mDB.query("User", new String[] { "MacAddress", "UserName", "MerchantName", "MerchantLogo" }, "UserStatus = " + "3 " + "or UserStatus = " + aUserStatus, null, null, null,
					null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();
			numRows = c.getCount();

			for (int index = 0; index < numRows; index++)
			{
				WhitelistDto itemDto = new WhitelistDto();
				itemDto.setmMacAddress(c.getString(0));
				itemDto.setmUserName(c.getString(1));
				itemDto.setmMerchantName(c.getString(2));
				itemDto.setmMerchantLogo(c.getString(3));
				arrayListWhitelist.add(itemDto);
				c.moveToNext();
			}
		}
		catch (SQLException e)
		{
			return null;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return arrayListWhitelist;
	}

	/**
	 * Get a list of Blacklist
	 * 
	 * @return arrayListBlacklist : list of Blacklists
	 */
	public ArrayList<BlacklistDto> getListBlacklist(int aUserStatus)
	{
		// A left join, so a matching user without a Blacklist row still appears, with null title
		// and date and a duration read as 0.
		Cursor c = null;
		int numRows;
		ArrayList<BlacklistDto> arrayListBlacklist = new ArrayList<BlacklistDto>();

		mDB.beginTransaction();
		try
		{
			// aUserStatus is appended as an int; the combined status 3 is always included.
			c = mDB.rawQuery("SELECT u.macaddress, u.username, u.MerchantName, u.MerchantLogo, b.title, b.starteddate,b.duration " + "FROM   user u "
					+ "left join blacklist b " + " on u.macaddress = b.macaddress" + " WHERE  u.userstatus = 3 " + "or u.userstatus = " + aUserStatus

			, new String[] {});

			mDB.setTransactionSuccessful();
			c.moveToFirst();

			numRows = c.getCount();

			for (int index = 0; index < numRows; index++)
			{
				BlacklistDto itemDto = new BlacklistDto();
				itemDto.setmMacAddress(c.getString(0));
				itemDto.setmUserName(c.getString(1));
				itemDto.setmMerchantName(c.getString(2));
				itemDto.setmMerchantLogo(c.getString(3));
				itemDto.setmTitle(c.getString(4));
				itemDto.setmStartedDate(c.getString(5));
				itemDto.setmDuration(c.getInt(6));
				arrayListBlacklist.add(itemDto);
				c.moveToNext();
			}
		}
		catch (SQLException e)
		{
			return null;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return arrayListBlacklist;
	}

	/**
	 * Get UserStatus of User
	 * 
	 * @param aMacAddress
	 * @return <b>-1</b> if error or don't find anything, else return UserStatus
	 */
	public int getUserStatus(String aMacAddress)
	{
		// An unknown MAC makes getInt fail on the empty cursor, and the catch leaves -1.
		Cursor c = null;
		int returnInt = -1;

		mDB.beginTransaction();
		try
		{
			c = mDB.query("User", new String[] { "UserStatus" }, "MacAddress = ?", new String[] { String.valueOf(aMacAddress) }, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();
			// Reads only the first matching row.
			returnInt = c.getInt(0);
		}
		catch (Exception e)
		{}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return returnInt;
	}

	public String[] getListMacAddress(boolean aUserKind)
	{
		// false lists users with an empty MerchantName, true those with one; returns null on
		// failure.
		Cursor c = null;
		String[] macAddress;
		String merchantName = "";

		mDB.beginTransaction();
		try
		{
			if (!aUserKind)
				c = mDB.query("User", new String[] { "MacAddress" }, "MerchantName = '" + merchantName + "'", null, null, null, null);
			else
				c = mDB.query("User", new String[] { "MacAddress" }, "MerchantName != '" + merchantName + "'", null, null, null, null);
			mDB.setTransactionSuccessful();
			int numRows = c.getCount();
			macAddress = new String[numRows];
			c.moveToFirst();
			for (int index = 0; index < numRows; index++)
			{
				macAddress[index] = c.getString(0);
				c.moveToNext();
			}
		}
		catch (Exception e)
		{
			macAddress = null;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return macAddress;
	}

	/**
	 * Get information of User
	 * 
	 * @param aMacAddress
	 * @return null if user does not exist, else UserDto is returned
	 */
	public UserDto getUserInfo(String aMacAddress)
	{
		// Reads User columns by position, from 0 MacAddress to 15 CampaignNumber, so the User
		// schema order must stay as declared. Returns null when no row matches.
		UserDto userDto = new UserDto();
		Cursor c = null;

		mDB.beginTransaction();
		try
		{
			c = mDB.rawQuery("SELECT * FROM user WHERE macaddress = ?", new String[] { String.valueOf(aMacAddress) });

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				userDto.setMacAddress(c.getString(0));
				userDto.setUserName(c.getString(1));
				userDto.setUserStatus(c.getInt(2));
				userDto.setMerchantLogo(c.getString(3));
				userDto.setMerchantName(c.getString(4));
				userDto.setMerchantType(c.getInt(5));
				userDto.setUserCumPoints(c.getInt(6));
				userDto.setAchivedCard(c.getInt(7));
				userDto.setLikeStatus(c.getInt(8));
				userDto.setLikes(c.getInt(9));
				userDto.setDislikes(c.getInt(10));
				userDto.setLongitude(c.getDouble(11));
				userDto.setLattitude(c.getDouble(12));
				userDto.setAnnouncementStatus(c.getInt(13));
				userDto.setAnnouncementDate(c.getString(14));
				userDto.setCampaignNumber(c.getInt(15));
			}
			else
				userDto = null;

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			return null;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return userDto;
	}

	/**
	 * Check whether the user with aMacAddress has a merchant logo or name
	 * 
	 * @param aMacAddress
	 * @return false : if don't find MacAddress, else true is returned
	 */
	public boolean isUserExist(String aMacAddress)
	{
		// True only when the user has a non-empty logo or merchant name; a plain author row with
		// both at their '' defaults gives false.
		boolean result = false;
		Cursor c = null;

		mDB.beginTransaction();
		try
		{
			c = mDB.rawQuery("SELECT MerchantLogo, MerchantName FROM user WHERE macaddress = ?", new String[] { String.valueOf(aMacAddress) });

			if (c.getCount() > 0)
			{
				c.moveToFirst();
				String merchantLogo = c.getString(0);
				String merchantName = c.getString(1);
				if (!merchantLogo.equals("") || !merchantName.equals("")) result = true;
			}

			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			return result;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return result;
	}

	public int getPayMent(String idNews)
	{
		// -1 when the item is missing or the read fails.
		Cursor c = null;
		int returnInt = -1;

		mDB.beginTransaction();
		try
		{
			c = mDB.query("News", new String[] { "PayMent" }, "Id_News = ?", new String[] { String.valueOf(idNews) }, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();
			returnInt = c.getInt(0);
		}
		catch (Exception e)
		{
			return -1;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return returnInt;
	}

	public String[] getPrice(String id)
	{
		// Returns {Name, Price} as stored text, for example {"profilePrice", "10.0"}, or null when
		// the id is absent or the read fails.
		Cursor c = null;
		String[] arrayPrice = new String[2];

		mDB.beginTransaction();
		try
		{
			c = mDB.query("PricePayment", new String[] { "Name", "Price" }, "id = ?", new String[] { String.valueOf(id) }, null, null, null);

			mDB.setTransactionSuccessful();

			int numRows = c.getCount();

			c.moveToFirst();
			if (numRows > 0)
			{
				arrayPrice[0] = c.getString(0);
				arrayPrice[1] = c.getString(1);
			}
			else
				arrayPrice = null;
		}
		catch (Exception e)
		{
			arrayPrice = null;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return arrayPrice;
	}

	/**
	 * Get the news with IsRead = 2 as view records
	 * 
	 * @param aMacAddress
	 * @return viewNews: List of NewsIsRead
	 */
	public List<Hashtable<?, ?>> getNewsIsRead(String aMacAddress)
	{
		// Collects every item with IsRead "2" as a Hashtable with the keys id_News, macAddress
		// (the caller's MAC) and viewsDate. updateIsReadOfListNews takes this list back and marks
		// the items "1".
		List<Hashtable<?, ?>> viewNews = new ArrayList<Hashtable<?, ?>>();

		Cursor c = null;
		mDB.beginTransaction();
		try
		{
			c = mDB.query("News", new String[] { "Id_News" }, "IsRead = '2'", null, null, null, null);
			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			viewNews = null;
		}

		int numRows = c.getCount();
		c.moveToFirst();
		for (int i = 0; i < numRows; ++i)
		{
			Hashtable<String, String> newsInfo = new Hashtable<String, String>();
			newsInfo.put("id_News", c.getString(0));
			newsInfo.put("macAddress", aMacAddress);
			// The view time is taken when this list is built, not when the item was viewed.
			newsInfo.put("viewsDate", NetworkConnection.now());
			viewNews.add(newsInfo);
			c.moveToNext();
		}
		c.close();
		mDB.endTransaction();

		return viewNews;
	}

	/**
	 * Get comment with EXACTLY the same id with aIdNews
	 * 
	 * @param aIdNews
	 * @return COMMENT; Null is returned if fail
	 */
	public ArrayList<CommentDto> getComment(String aIdNews)
	{
		// null on failure, an empty list when no comment matches.
		Cursor c = null;
		CommentDto item;
		int numRows;
		ArrayList<CommentDto> mArrayListComment = new ArrayList<CommentDto>();

		mDB.beginTransaction();
		try
		{
			c = mDB.query("Comment", new String[] { "Username", "Content", "CommentedDate" }, "Id_News = ?", new String[] { String.valueOf(aIdNews) }, null, null, null);
			mDB.setTransactionSuccessful();
			numRows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < numRows; ++i)
			{
				item = new CommentDto();
				item.setmUserName(c.getString(0));
				item.setmContent(c.getString(1));
				item.setmCommentedDate(c.getString(2));
				mArrayListComment.add(item);
				c.moveToNext();
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}
		return mArrayListComment;
	}

	/**
	 * Get a list of MediaDto which has EXACTLY the same id with aIdNews
	 * 
	 * @param aIdNews
	 * @return A list of MediaDto
	 */
	private ArrayList<MediaDto> getMedia(String aIdNews)
	{
		// null on failure, an empty list when the item has no media.
		int numRows;
		Cursor c = null;

		ArrayList<MediaDto> mArrayListMedia = new ArrayList<MediaDto>();

		mDB.beginTransaction();
		try
		{
			c = mDB.query("Media", new String[] { "MediaPath", "Type", "Longitude", "Latitude", "Altitude", "Size" }, "Id_News = ?", new String[] { String.valueOf(aIdNews) }, null, null,
					null);
			mDB.setTransactionSuccessful();
			numRows = c.getCount();
			c.moveToFirst();

			for (int i = 0; i < numRows; ++i)
			{
				MediaDto item = new MediaDto();
				item.setmMediaPath(c.getString(0));
				item.setmType(c.getInt(1));
				// Coordinates are read as floats although the columns are real.
				item.setmLongitude(c.getFloat(2));
				item.setmLatitude(c.getFloat(3));
				item.setmAltitude(c.getFloat(4));
				item.setmSize(c.getInt(5));

				mArrayListMedia.add(item);
				c.moveToNext();
			}
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return mArrayListMedia;
	}

	/**
	 * Check aNewsDto is added to Favorite List, FavoriteIndex = 0 if not added
	 * 
	 * @param aIdNews
	 * @return FavoriteIndex, include 0 :if not added, otherwise : added
	 */
	public int checkFavoriteIndex(String aIdNews)
	{
		// -1 for an unknown id or a failure, 0 for an item that is not a favorite, otherwise its
		// favorite position.
		Cursor c = null;
		int returnInt = -1;

		mDB.beginTransaction();
		try
		{
			c = mDB.query("News", new String[] { "FavoriteIndex" }, " Id_News = ?", new String[] { String.valueOf(aIdNews) }, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();
			if (c.getCount() > 0)
			{
				returnInt = c.getInt(0);
			}
		}
		catch (SQLException e)
		{
			return -1;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return returnInt;
	}

	/**
	 * Return a double setting field. -1 is returned on error, 0 if nothing is found
	 * 
	 * @param aField
	 * @return
	 */
	public double getSettingsDouble(String aField)
	{
		// Returns 0 for a blank field name and -1 on failure.
		Cursor c = null;
		double returnDouble = 0;

		if (!Common.isNullOrBlank(aField))
		{

			mDB.beginTransaction();
			try
			{
				c = mDB.query("Settings", new String[] { aField }, null, null, null, null, null);
				mDB.setTransactionSuccessful();
				c.moveToFirst();
				if (c.getCount() > 0)
				{
					returnDouble = c.getDouble(0);
				}
			}
			catch (Exception e)
			{
				return -1;
			}
			finally
			{
				if (c != null) c.close();
				mDB.endTransaction();
			}
		}

		return returnDouble;
	}

	/**
	 * Return a Integer setting field. If nothing is found -1 returned
	 * 
	 * @param aField
	 * @return
	 */
	public int getSettings(String aField)
	{
		// Returns -1 for a blank field name, a missing row or a failure. Boolean columns come back
		// as 0 or 1, which getNewsListSortByBS compares with 1.
		Cursor c = null;
		int returnInt = -1;

		if (!Common.isNullOrBlank(aField))
		{

			mDB.beginTransaction();
			try
			{
				c = mDB.query("Settings", new String[] { aField }, null, null, null, null, null);
				mDB.setTransactionSuccessful();
				c.moveToFirst();
				if (c.getCount() > 0)
				{
					returnInt = c.getInt(0);
				}
			}
			catch (Exception e)
			{
				return -1;
			}
			finally
			{
				if (c != null) c.close();
				mDB.endTransaction();
			}
		}

		return returnInt;
	}

	/**
	 * Return a String setting field. If nothing is found "" returned
	 * 
	 * @param aField
	 * @return
	 */
	public String getSettingsStr(String aField)
	{
		// Returns "" for a blank field name or a failure.
		Cursor c = null;
		String returnStr = "";

		if (!Common.isNullOrBlank(aField))
		{

			mDB.beginTransaction();
			try
			{
				c = mDB.query("Settings", new String[] { aField }, null, null, null, null, null);
				mDB.setTransactionSuccessful();
				c.moveToFirst();
				if (c.getCount() > 0)
				{
					returnStr = c.getString(0);
				}
			}
			catch (Exception e)
			{
				return "";
			}
			finally
			{
				if (c != null) c.close();
				mDB.endTransaction();
			}
		}

		return returnStr;
	}

	/**
	 * Get MacAddress from Settings
	 * 
	 * @return mac address in database. "" returned if nothing
	 */
	public String getMacAddress()
	{
		// The Settings default is '', so this returns an empty string until updateMacAddress has
		// stored a value.
		Cursor c = null;
		String macAddress = "";

		mDB.beginTransaction();
		try
		{
			c = mDB.query("Settings", new String[] { "MacAddress" }, null, null, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();
			if (c.getCount() > 0)
			{
				macAddress = c.getString(0);
			}
		}
		catch (Exception e)
		{
			return "";
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return macAddress;
	}

	/**
	 * Check News Id is in Deleted News Table
	 * 
	 * @param aIdNews
	 * @return true if IdNews in exist, else false is returned
	 */
	public boolean checkDeletedNews(String aIdNews)
	{
		Cursor c = null;
		boolean returnValue = false;

		mDB.beginTransaction();
		try
		{
			c = mDB.query("DeletedNews", null, "Id_News = ?", new String[] { String.valueOf(aIdNews) }, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();

			if (c.getCount() > 0) returnValue = true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return returnValue;
	}

	/**
	 * Check whether MacAddress is SentNews or not?
	 * 
	 * @param aIdNews
	 * @param aMacAddress
	 * @return True if MacAddress is in SentNews List, else False is returned
	 */
	public boolean checkSentNews(String aIdNews, String aMacAddress)
	{
		// Both id and MAC must match the same row for true.
		Cursor c = null;
		boolean returnValue = false;

		mDB.beginTransaction();
		try
		{
			c = mDB.query("SentNews", null, "Id_News = ? AND MacAddress = ?", new String[] { String.valueOf(aIdNews), String.valueOf(aMacAddress) }, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();

			if (c.getCount() > 0) returnValue = true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return returnValue;
	}

	/**
	 * Check whether a NewsDto with aIdNews exists
	 * 
	 * @param aIdNews
	 * @return true if News DO exist, else false is returned
	 */
	public boolean checkExistedNews(String aIdNews)
	{
		// True when a News row with this id exists; failures report false.
		Cursor c = null;
		boolean returnValue = false;

		mDB.beginTransaction();
		try
		{
			c = mDB.query("News", null, "Id_News = ?", new String[] { String.valueOf(aIdNews) }, null, null, null);
			mDB.setTransactionSuccessful();
			c.moveToFirst();

			if (c.getCount() > 0) returnValue = true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (c != null) c.close();
			mDB.endTransaction();
		}

		return returnValue;
	}

	/**
	 * Mark aIdNews is Unreliable News
	 * 
	 * @param aIdNews
	 * @return true if completed, else return false
	 */
	public boolean addNewsToUnreliable(String aIdNews)
	{
		// Flags one item unreliable with the text "1", which moves it out of the reliable counts
		// and lists.
		boolean isUpdated = false;
		boolean returnValue = true;

		if (aIdNews == null || aIdNews.length() != Common.IDNEWS_LENGHT_K) return returnValue;
		mDB.beginTransaction();
		try
		{
			mValues.put("IsUnreliable", "1");
			if (mDB.update("News", mValues, "Id_News = ?", new String[] { aIdNews }) > 0)
				returnValue = true;
			else
				returnValue = false;
			mDB.setTransactionSuccessful();
		}
		catch (SQLException e)
		{
			return isUpdated;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
		}

		isUpdated = returnValue;
		return isUpdated;
	}

	/**
	 * Add all NewsDto to UnreliableNews
	 * 
	 * @param aMacAddress
	 * @return true if completed, else false is returned
	 */
	public boolean addAllNewsToUnreliable(String aMacAddress)
	{
		// Flags every non-draft item of the MAC in one update; drafts keep their flag.
		boolean isUpdated = false;
		boolean returnValue = false;

		if (aMacAddress == null || aMacAddress.length() != Common.MACADDRESS_LENGHT_K) return isUpdated;
		mDB.beginTransaction();
		try
		{
			mValues.put("IsUnreliable", "1");
			if (mDB.update("News", mValues, "MacAddress = ? AND isDraft = 0", new String[] { aMacAddress }) > 0)
				returnValue = true;
			else
				returnValue = false;

			mDB.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			return isUpdated;
		}
		finally
		{
			mValues.clear();
			mDB.endTransaction();
		}

		isUpdated = returnValue;
		return isUpdated;
	}

	/**
	 * The flags are static, so their state is shared by the whole process rather than held per
	 * instance.
	 */
	public static boolean isFlagHomeScreenDataChanged()
	{
		return flagHomeScreenDataChanged;
	}

	public static void setFlagHomeScreenDataChanged(boolean flagHomeScreenDataChanged)
	{
		DatabaseService.flagHomeScreenDataChanged = flagHomeScreenDataChanged;
	}

	public static boolean isFlagFavoriteScreenDataChanged()
	{
		return flagFavoriteScreenDataChanged;
	}

	public static void setFlagFavoriteScreenDataChanged(boolean flagFavoriteScreenDataChanged)
	{
		DatabaseService.flagFavoriteScreenDataChanged = flagFavoriteScreenDataChanged;
	}
}
