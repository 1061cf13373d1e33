/*
 * Handles all HTTP traffic between the app and the campaign server through static methods. Small
 * builders turn DTOs, hashtables or MAC address arrays into JSON text or URL path segments.
 * Transport helpers send GET or POST requests with a bounded retry, and the remaining methods
 * parse the replies with org.json into DTOs, often passing them on to DatabaseService as well. No
 * state is shared between calls, and every URL starts from HOST_URL. On failure the transport
 * helpers return empty text, null or false, so callers that parse the reply see a JSONException
 * and fall back to null, an empty result or false.
 */
package vn.soldarix.womma.common;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.google.android.maps.GeoPoint;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.AnnouncementDto;
import vn.soldarix.womma.service.db.dto.BranchDto;
import vn.soldarix.womma.service.db.dto.CheckInDto;
import vn.soldarix.womma.service.db.dto.CommentDto;
import vn.soldarix.womma.service.db.dto.MerchantDto;
import vn.soldarix.womma.service.db.dto.NewsDto;
import vn.soldarix.womma.service.db.dto.UserDto;

/**
 * All members are static, so there is no instance state and the methods can be called in any
 * order. The only ordering needed is inside each method: build the request, send it, then parse
 * the reply.
 */
public class NetworkConnection {

	/**
	 * Base of every endpoint, including the paths built inline inside the methods, so changing it
	 * moves all requests at once.
	 */
	public final static String HOST_URL = "http://campaign-server.example";
	public static final String URL_INSERTVIEWSNEWS = HOST_URL + "/client/campaign/viewed";
	/**
	 * Target of sendReceiveAck, which posts the array built by createInsertNewsJsonString.
	 */
	public static final String URL_INSERTNEWS = HOST_URL + "/client/campaign/received";
	/**
	 * insertPricePayMent appends a slash and the MAC address to this path.
	 */
	public final static String URL_GETSETTING = HOST_URL + "/client/getpricing";

	/**
	 * Returns true whenever the system reports any active network entry. It checks only that such
	 * an entry exists, not whether it is currently connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager
		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	/**
	 * Builds a JSON array of view records by hand. Each hashtable is read under the keys id_News,
	 * macAddress and viewsDate, and the last is written out as viewedDate. Values are placed
	 * between quotes through string conversion, so a missing key appears as the quoted text null.
	 * An empty list gives [].
	 */
	public static String createViewsNewsJsonString(List<Hashtable<?, ?>> viewNews) {
		String result = "["; 
		for (int i = 0; i < viewNews.size(); i++) {
			// Every element except the last ends in a comma after its closing brace. With two
			// entries this gives [{...},{...}].
			if (i != viewNews.size() - 1)
				result += "{\"id_News\":" + "\"" + viewNews.get(i).get("id_News") + "\"," +
				"\"macAddress\":" + "\"" + viewNews.get(i).get("macAddress") + "\"," +
				"\"viewedDate\":" + "\"" + viewNews.get(i).get("viewsDate") + "\"" +
				"},";
			else
				result += "{\"id_News\":" + "\"" + viewNews.get(i).get("id_News") + "\"," +
				"\"macAddress\":" + "\"" + viewNews.get(i).get("macAddress") + "\"," +
				"\"viewedDate\":" + "\"" + viewNews.get(i).get("viewsDate") + "\"" +
				"}";
		}
		result += "]";
		return result;
	}

	/**
	 * Builds a JSON array from hashtables made by createHashtable. id_News, expirationDate,
	 * macAddress, recievedDate and longitude are written as quoted strings, while latitude is
	 * written bare, so 10.5 appears as a JSON number. An empty list gives [].
	 */
	public static String createInsertNewsJsonString(List<Hashtable<?, ?>> news) {
		String result = "["; 
		for (int i = 0; i < news.size(); i++) {
			// As in createViewsNewsJsonString, only the final element leaves out the trailing
			// comma.
			if (i != news.size() - 1)
				result += "{\"id_News\":" + "\"" + news.get(i).get("id_News") + "\"," +
				"\"expirationDate\":" + "\"" + news.get(i).get("expirationDate") + "\"," +
				"\"macAddress\":" + "\"" + news.get(i).get("macAddress") + "\"," +
				"\"recievedDate\":" + "\"" + news.get(i).get("recievedDate") + "\"," +
				"\"longitude\":" + "\"" + news.get(i).get("longitude") + "\"," +
				"\"latitude\":" + news.get(i).get("latitude") +
				"},";
			else
				result += "{\"id_News\":" + "\"" + news.get(i).get("id_News") + "\"," +
				"\"expirationDate\":" + "\"" + news.get(i).get("expirationDate") + "\"," +
				"\"macAddress\":" + "\"" + news.get(i).get("macAddress") + "\"," +
				"\"recievedDate\":" + "\"" + news.get(i).get("recievedDate") + "\"," +
				"\"longitude\":" + "\"" + news.get(i).get("longitude") + "\"," +
				"\"latitude\":" + news.get(i).get("latitude") +
				"}";
		}
		result += "]";
		return result;
	}

	/**
	 * Wraps each MAC address in its own object, so an array of a and b becomes
	 * [{"macAddress":"a"},{"macAddress":"b"}]. A zero-length array gives []. Both checkexist calls
	 * post this text.
	 */
	public static String createProfileString(String[] profile) {
		String result = "["; 
		for (int i = 0; i < profile.length; i++) {
			if (i != profile.length - 1)
				result += "{\"macAddress\":" + "\"" + profile[i] + "\"" +
				"},";
			else
				result += "{\"macAddress\":" + "\"" + profile[i] + "\"" +
				"}";
		}
		result += "]";
		return result;
	}

	/***
	 * Hàm tạo hashtable truyền xuống server cho các trường hợp receive news và view news
	 * @param idNews
	 * @param expirationDate
	 * @param macAddress
	 * @param longitude
	 * @param latitude
	 * @return
	 */
	public static Hashtable<?, ?> createHashtable(String idNews, String expirationDate,
			String macAddress, double longitude, double latitude) {
		// A non-null expirationDate must be at least ten characters long, with the year at 0–3,
		// the month at 5–6 and the day at 8–9, as in a yyyy-MM-dd prefix. The separators are
		// dropped to give yyyyMMdd. A null expiry falls back to today from now(), so the record
		// never holds a null expiration.
		String newDay;
		if (expirationDate != null) {
			String yearEx = expirationDate.substring(0, 4);
			String monthEx = expirationDate.substring(5, 7);
			String day = expirationDate.substring(8, 10);
			newDay = yearEx +  monthEx + day;
		} else
			newDay = now();

		// A raw Hashtable lets values of mixed types share one table; the coordinates are
		// autoboxed to Double. The key names, including the spelling recievedDate, must match what
		// createInsertNewsJsonString reads.
		Hashtable htable = new Hashtable();
		htable.put("id_News", idNews);
		htable.put("expirationDate", newDay);
		htable.put("macAddress", macAddress);
		// The received date is always today's device date, whatever the arguments.
		htable.put("recievedDate", now());
		htable.put("longitude", longitude);
		htable.put("latitude", latitude);
		return htable;
	}

	/**
	 * Builds a GET path from idNews, macAddress and today's yyyyMMdd stamp. The values are
	 * inserted without URL encoding, so they must not contain a slash or other reserved
	 * characters.
	 */
	public static String createUrlUpdateVoucher(String idNews, String macAddress) {
		return HOST_URL + "/client/campaign/voucher/" + idNews + "/" + macAddress + "/" + now();
	}

	/**
	 * Returns true only when the server answered 200 within the retry budget. The JSON body comes
	 * from createJsonStringProfile.
	 */
	public static boolean sendProfileToServer(MerchantDto merChant, String macAddress) {
		String urlSendProfile = HOST_URL + "/client/profile/add";
		String jSon = createJsonStringProfile(merChant, macAddress);
		return openHttpConnectionPost(urlSendProfile, jSon);
	}

	/**
	 * Free-text merchant fields go through JSONObject.quote, which adds the quotes and escapes the
	 * content. The MAC address and logo path get plain quotes, and the numeric fields are written
	 * bare. isServiceCardSupported is sent as the quoted text true or false, which getProfile
	 * reads back with getString and Boolean.parseBoolean.
	 */
	private static String createJsonStringProfile(MerchantDto merChant, String macAddress) {
		return "{"
			+ "\"mac_Address\":" + "\"" + macAddress + "\","
			+ "\"merchantLogo\":" + "\"" + merChant.getMerchantLogo() + "\","
			+ "\"merchantName\":" + JSONObject.quote(merChant.getMerchantName()) + ","
			+ "\"merchantPhone\":" + JSONObject.quote(merChant.getMerchantPhone()) + ","
			+ "\"merchantEmail\":" + JSONObject.quote(merChant.getMerchantEmail()) + ","
			+ "\"merchantAddr\":" + JSONObject.quote(merChant.getMerchantAddr()) + ","
			+ "\"merchantDec\":" + JSONObject.quote(merChant.getMerchantDesc()) + ","
			+ "\"merchantLink\":" + JSONObject.quote(merChant.getMerchantLink()) + ","
			+ "\"merchantType\":" + merChant.getMerchantType() + ","
			+ "\"merchantYoutube\":" + JSONObject.quote(merChant.getMerchantYoutube()) + ","
			+ "\"longitude\":" + merChant.getLongtitude() + ","
			+ "\"latitude\":" + merChant.getLatitude() + ","
			+ "\"altitude\":" + merChant.getAtitude() + ","
			+ "\"isServiceCardSupported\":" + "\"" + merChant.isServiceCardSupported() + "\","
			+ "\"bronzeCumPoint\":" + merChant.getBronzeCumPoint() + ","
			+ "\"bronzePolicy\":" + JSONObject.quote(merChant.getBronzePolicy()) + ","
			+ "\"silverCumPoint\":" + merChant.getSilverCumPoint() + ","
			+ "\"silverPolicy\":" + JSONObject.quote(merChant.getSilverPolicy()) + ","
			+ "\"goldCumPoint\":" + merChant.getGoldCumPoint() + ","
			+ "\"goldPolicy\":" + JSONObject.quote(merChant.getGoldPolicy())
			+ "}";
	}

	/**
	 * The JSONException catch only satisfies the helper's declared throws clause. Transport
	 * failures already come back as false from openHttpConnectionPostImage.
	 */
	public static boolean sendImageProfile(String macAddress, byte[] image) {
		boolean result = false;
		String urlSendImage = HOST_URL + "/client/profile/updateimage/" + macAddress;
		try {
			result = openHttpConnectionPostImage(urlSendImage, image);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Get merchant information by mac address and update to local database(merchantDTO and usersDTO).
	 * @param aDatabaseService
	 * @param macAddress
	 * @return merchantDTO
	 */
	public static MerchantDto getProfile(DatabaseService aDatabaseService,
			String macAddress) {
		// Starts as null, so any parse failure, including the empty text a failed request returns,
		// ends with null being returned.
		MerchantDto merChant = null;
		try {
			String url = HOST_URL + "/client/profile/" + macAddress;
			String result = openHttpConnectionGet(url);
			// An empty or non-object body makes this constructor throw JSONException. Control then
			// jumps to the catch before any DTO is returned or the database is touched.
			JSONObject jSON = new JSONObject(result);

			merChant = new MerchantDto();
			merChant.setMacAddress(macAddress);
			merChant.setLatitude(jSON.getDouble("latitude"));
			merChant.setLongtitude(jSON.getDouble("longitude"));			
			merChant.setDislikes(jSON.getInt("dislike"));
			merChant.setLikes(jSON.getInt("like"));
			merChant.setMerchantEmail(jSON.getString("merchantEmail"));
			merChant.setMerchantLink(jSON.getString("merchantLink"));
			// The logo is not downloaded here. The DTO only points at a local file named after the
			// MAC address with the .isp extension under external storage. getMerchantByRadius and
			// getMerchantInfo rebuild the same path pattern, so all three must stay the same.
			File sdcard = Environment.getExternalStorageDirectory();
			String logoPath = sdcard.getPath() + "/Android/data/com.ivc.womma" + "/" + macAddress + ".isp";
			merChant.setMerchantLogo(logoPath);
			merChant.setMerchantName(jSON.getString("merchantName"));
			merChant.setMerchantPhone(jSON.getString("merchantPhone"));
			merChant.setMerchantAddr(jSON.getString("merchantAddr"));
			merChant.setMerchantType(jSON.getInt("merchantType"));
			merChant.setMerchantYoutube(jSON.getString("merchantYoutube"));
			merChant.setMerchantDesc(jSON.getString("merchantDec"));
			// The flag arrives as text. parseBoolean returns true only for true in any letter
			// case, so anything else, including empty text, counts as unsupported.
			String serviceCardSupported = jSON.getString("isServiceCardSupported");
			boolean isServiceCardSupported = Boolean
					.parseBoolean(serviceCardSupported);
			merChant.setServiceCardSupported(isServiceCardSupported);
			// Tier points and policies are read only for merchants that support the card.
			// Otherwise the DTO keeps its defaults, and the tier keys may be absent from the
			// reply.
			if (isServiceCardSupported) {
				merChant.setBronzeCumPoint(jSON.getInt("bronzeCumPoint"));
				merChant.setBronzePolicy(jSON.getString("bronzePolicy"));
				merChant.setGoldCumPoint(jSON.getInt("goldCumPoint"));
				merChant.setGoldPolicy(jSON.getString("goldPolicy"));
				merChant.setSilverCumPoint(jSON.getInt("silverCumPoint"));
				merChant.setSilverPolicy(jSON.getString("silverPolicy"));
			}
			// update to local database
			UserDto userDto = aDatabaseService.getUserInfo(macAddress);
			// Only a user record that getUserInfo finds is updated through updateMerInfo. When
			// none is found, nothing is written and only the returned DTO carries the data.
			if (userDto != null){
				userDto.setMacAddress(macAddress);
				userDto.setMerchantLogo(logoPath);
				userDto.setMerchantName(jSON.getString("merchantName"));
				userDto.setMerchantType(jSON.getInt("merchantType"));
				userDto.setLikes(jSON.getInt("like"));
				userDto.setDislikes(jSON.getInt("dislike"));
				userDto.setLattitude(jSON.getDouble("latitude"));
				userDto.setLongitude(jSON.getDouble("longitude"));
				// For a merchant without card support, the achieved card value is set to 0 before
				// the update. Merchants with support keep the stored value.
				if (!isServiceCardSupported)
					userDto.setAchivedCard(0);
				aDatabaseService.updateMerInfo(userDto);
			}			
		} catch (JSONException e) {
			e.printStackTrace();
			// Drops a partly filled DTO, so callers never receive half-parsed data.
			merChant = null;
		}

		return merChant;
	}

	/***
	 * Get campaign numbers of like and dislike and update to local database.
	 * @param aDatabaseService
	 * @param macAddress
	 * @return and array with like and dislike info 
	 */
	public static Integer[] getTotalLikeAndDislike(DatabaseService aDatabaseService,
			String macAddress) {
		// The slots hold like, dislike and viewsNumber in that order. For example, a reply with
		// like 4, dislike 1 and viewsNumber 30 gives [4, 1, 30].
		Integer[] likeInfo = new Integer[3];
		try {
			String url = HOST_URL + "/client/profile/status/" + macAddress;
			String result = openHttpConnectionGet(url);
			JSONObject jSON = new JSONObject(result);

			likeInfo[0] = jSON.getInt("like");
			likeInfo[1] = jSON.getInt("dislike");
			likeInfo[2] = jSON.getInt("viewsNumber");
			
			// update to local database
			aDatabaseService.updateLikeInfo(macAddress, likeInfo[0], likeInfo[1], likeInfo[2]);
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed request or a missing key returns null rather than a partly filled array.
			// updateLikeInfo is called only after all three values have parsed.
			likeInfo = null;
		}
		return likeInfo;
	}

	/**
	 * Sends the new counts as path segments over GET and returns the raw reply, which is empty
	 * text when the request failed.
	 */
	public static String updateStatus(String macAddress, int like, int dislike) {
		String result = "";
		try {
			String url = HOST_URL + "/client/profile/updatestatus/" + macAddress + "/" + like + "/" + dislike;
			result = openHttpConnectionGet(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the raw image bytes, or null when no attempt got a 200 reply or the connection
	 * failed.
	 */
	public static byte[] getImageProfile(String macAddress) {
		byte[] image = null;
		try {
			String url = HOST_URL + "/client/profile/getimage/" + macAddress;
			image = openHttpConnectionGetImage(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return image;
	}

	/**
	 * Always asks for the first page: offset 0 and Common.PAGE_SIZE entries. The doubles use
	 * Double's default text in the path, so 10.5 stays 10.5 but 0.0001 becomes 1.0E-4.
	 */
	public static ArrayList<UserDto> getMerchantByRadius(int category, double radius,
			double longitude, double latitude) {
		ArrayList<UserDto> listUser = null;
		try {
			String url = HOST_URL + "/client/profile/radius/" + category + "/" + radius +
					"/" + longitude + "/" + latitude + "/" + "0/" + Integer.toString(Common.PAGE_SIZE);
			String result = openHttpConnectionGet(url);
			// A literal [] reply returns null. Any other text creates the list before parsing, so
			// a failed request's empty reply ends with an empty list rather than null when the
			// parse throws. Entries added before a bad element are kept.
			if (!result.equals("[]")) {					
				File sdcard = Environment.getExternalStorageDirectory();
				listUser = new ArrayList<UserDto>();
				JSONArray jSON = new JSONArray(result);
				for (int i = 0; i < jSON.length(); i++) {
					UserDto userDto = new UserDto();
					// Each element is read with the same keys as getMerchantInfo: mac_Address with
					// an underscore, merchantName, merchantType, like, dislike, longitude and
					// latitude.
					userDto.setMacAddress(((JSONObject) jSON.get(i)).getString("mac_Address"));
					userDto.setMerchantName(((JSONObject) jSON.get(i)).getString("merchantName"));
					String logoPath = sdcard.getPath() + "/Android/data/com.ivc.womma" + 
					"/" + userDto.getMacAddress() + ".isp";
					userDto.setMerchantLogo(logoPath);
					userDto.setMerchantType(((JSONObject) jSON.get(i)).getInt("merchantType"));
					userDto.setLikes(((JSONObject) jSON.get(i)).getInt("like"));
					userDto.setDislikes(((JSONObject) jSON.get(i)).getInt("dislike"));
					userDto.setLongitude(((JSONObject) jSON.get(i)).getDouble("longitude"));
					userDto.setLattitude(((JSONObject) jSON.get(i)).getDouble("latitude"));					
					listUser.add(userDto);
				}
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listUser;
	}

	/**
	 * Fetches one merchant summary and always passes it to updateMerInfo, whereas getProfile only
	 * updates a record that already exists. Returns null when the reply fails to parse.
	 */
	public static UserDto getMerchantInfo(DatabaseService mDatabaseService, String macAddress) {
		UserDto userDto = null;
		try {
			String url = HOST_URL + "/client/profile/information/" + macAddress;
			String result = openHttpConnectionGet(url);
			JSONObject jSON = new JSONObject(result);
			userDto = new UserDto();
			// The stored MAC comes from the reply, but the logo path uses the argument, so the two
			// are expected to match.
			userDto.setMacAddress(jSON.getString("mac_Address"));
			userDto.setMerchantName(jSON.getString("merchantName"));
			File sdcard = Environment.getExternalStorageDirectory();
			String logoPath = sdcard.getPath() + "/Android/data/com.ivc.womma" + 
			"/" + macAddress + ".isp";
			userDto.setMerchantLogo(logoPath);
			userDto.setMerchantType(jSON.getInt("merchantType"));
			userDto.setLikes(jSON.getInt("like"));
			userDto.setDislikes(jSON.getInt("dislike"));
			userDto.setLongitude(jSON.getDouble("longitude"));
			userDto.setLattitude(jSON.getDouble("latitude"));	
			// update into local database
			mDatabaseService.updateMerInfo(userDto);
		} catch (JSONException e) {
			e.printStackTrace();
			userDto = null;
		}
		return userDto;
	}

	/**
	 * Reset paid/activated status of the profile when the server reports its mac address as non-existed.
	 * @param aDatabaseService
	 * @param aMacAddress
	 */
	public static void checkProfileActivation(DatabaseService aDatabaseService, String aMacAddress){
		String url = HOST_URL + "/client/profile/checkexist";
		try {
			String[] macAddress = new String[1];
			macAddress[0] = aMacAddress;
			String jSonMacAddress = createProfileString(macAddress);
			String result = PostListMacAddress(url, jSonMacAddress);
			if (!result.endsWith("[]")) {
				aDatabaseService.updateProfileStatus("isPaid", false);
				aDatabaseService.updateProfileStatus("isActivated", false);
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Check existed mac address and process operation(delete profile/image profile/user info) with non-existed mac address.
	 * @param aDatabaseService
	 */
	public static void checkExistUser(DatabaseService aDatabaseService) {
		try {
			String url = HOST_URL + "/client/profile/checkexist";
			String[] macAddress = aDatabaseService.getListMacAddress(true);
			String jSonMacAddress = createProfileString(macAddress);
			String result = PostListMacAddress(url, jSonMacAddress);
			if (!result.endsWith("[]")) {
				JSONArray jSON = new JSONArray(result);
				for (int i = 0; i < jSON.length(); i++) {
					String sMacAddress = ((JSONObject) jSON.get(i)).getString("macAddress");
					// For each reported address, a DTO with an empty name and logo and zero type,
					// counts and coordinates is built. refreshImageProfile, updateMerInfo with
					// that DTO and deleteProfile are then called in that order.
					UserDto aUserDto = new UserDto();
					aUserDto.setMacAddress(sMacAddress);
					aUserDto.setMerchantName("");
					aUserDto.setMerchantType(0);
					aUserDto.setMerchantLogo("");
					aUserDto.setDislikes(0);
					aUserDto.setLikes(0);
					aUserDto.setLattitude(0);
					aUserDto.setLongitude(0);
					// reset default image
					aDatabaseService.refreshImageProfile(aUserDto.getMacAddress());
					// update latest user info
					aDatabaseService.updateMerInfo(aUserDto);
					// delete the profile for re-entered
					aDatabaseService.deleteProfile(sMacAddress);					
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Get price from server and update at local database.
	 * @param aDatabaseService
	 * @return true/false
	 */
	public static boolean insertPricePayMent(DatabaseService aDatabaseService, String aMacAddress){
		// Returns false only when the reply does not parse as a JSON object, which includes the
		// empty text of a failed request. Otherwise the parsed object is passed whole to
		// updatePricePayment.
		boolean response = true;
		try{
				String result = openHttpConnectionGet(URL_GETSETTING + "/" + aMacAddress);				
				JSONObject jSON = new JSONObject(result);
				aDatabaseService.updatePricePayment(jSON);
		}catch(JSONException e){
			response = false;
		}
		return response;
	}

	/**
	 * Formats the current day in the device's default time zone as yyyyMMdd. This is the compact
	 * form convertStringToDate parses and createHashtable produces.
	 */
	public static String now() {
		Calendar cal = Calendar.getInstance();
		java.util.Date date = cal.getTime();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
		return df.format(date);
	}

	/**
	 * Fetches one page of map points for a campaign, starting at aOffset and holding up to
	 * Common.PAGE_SIZE entries. Never returns null: on failure the list is empty, or holds the
	 * points parsed before the bad element.
	 */
	public static List<GeoPoint> getLocation(String idNews, int aOffset) {
		List<GeoPoint> listLocation = new ArrayList<GeoPoint>();
		try {
			String url = HOST_URL + "/client/campaign/map/" + idNews+ "/" + 
			Integer.toString(aOffset) + "/" + Integer.toString(Common.PAGE_SIZE);
			String result = openHttpConnectionGet(url);
			
			JSONArray jSON = new JSONArray(result);
			for (int i = 0; i < jSON.length(); i++) {
				
				String latitude = ((JSONObject) jSON.get(i)).getString("latitude");
				String longitude = ((JSONObject) jSON.get(i)).getString("longitude");
				
				// Coordinates arrive as text and are scaled to integer microdegrees for GeoPoint,
				// so latitude 10.5 becomes 10500000. The cast truncates toward zero.
				GeoPoint location = new GeoPoint(
						(int) (Double.valueOf(latitude) * 1E6),
						(int) (Double.valueOf(longitude) * 1E6));
				listLocation.add(location);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return listLocation;
	}

	/**
	 * Retrieve detail news information include (view number in time,receive number in time 
	 * and voucher number in time.)
	 * @param idNews
	 * @return
	 */
	public static ArrayList<Object> getInformationNews(String idNews) {
		// Builds graph data from the three daily series in one reply: views, receptions and
		// vouchers. Returns an empty list when the request fails or all three series are empty.
		// Otherwise it returns six entries: a list of Date arrays, a list of per-day value arrays
		// and a list of running-total arrays (each in view, receive, voucher order), then the
		// earliest first date, the latest last date and the largest single value.
		ArrayList<Object> listValue = new ArrayList<Object>();
		List<Date[]> dateValue = new ArrayList<Date[]>();
		List<double[]> doubleValue = new ArrayList<double[]>();
		List<double[]> tottalDoubleValue = new ArrayList<double[]>();
		String lastViewValue = "", lastReceiveValue = "", lastVoucherValue = "";
		String[] firstDate = new String[3];
		String[] lastDate = new String[3];
		int[] sizeViews = new int[3];
		double[] maxValue = new double[3];
		int listNumber = 0;

		try {
			String url = HOST_URL + "/client/campaign/graph/" + idNews;
			String result = openHttpConnectionGet(url);
			JSONObject jSON = new JSONObject(result);
			
			// Initialize size of each list
			sizeViews[0] = jSON.getJSONArray("viewsNews").length();
			sizeViews[1] = jSON.getJSONArray("receivedNews").length();
			sizeViews[2] = jSON.getJSONArray("voucherNews").length();
			// The search for the longest series starts from the views length; the loop further
			// down compares the other two.
			int sizeMaxest = sizeViews[0];
			
			// For each non-empty series, the first and last dates and the final count are
			// recorded, and listNumber counts the series that have data. Entries are taken to be
			// in date order, since index 0 is used as the first and the last index as the last.
			if (sizeViews[0] != 0) {
				lastDate[0] = ((JSONObject) jSON.getJSONArray("viewsNews").get(sizeViews[0] - 1)).getString("viewedDate");
				firstDate[0] = ((JSONObject) jSON.getJSONArray("viewsNews").get(0)).getString("viewedDate");
				lastViewValue = ((JSONObject) jSON.getJSONArray("viewsNews").get(sizeViews[0] - 1)).
				getString("viewedNumber");
				listNumber++;
			}

			if (sizeViews[1] != 0) {
				lastDate[1] = ((JSONObject) jSON.getJSONArray("receivedNews").get(sizeViews[1] - 1)).getString("receivedDate");
				firstDate[1] = ((JSONObject) jSON.getJSONArray("receivedNews").get(0)).getString("receivedDate");
				lastReceiveValue = ((JSONObject) jSON.getJSONArray("receivedNews").
				get(sizeViews[1] - 1)).getString("receivedNumber");
				listNumber++;
			}

			if (sizeViews[2] != 0) {
				lastDate[2] = ((JSONObject) jSON.getJSONArray("voucherNews").
				get(sizeViews[2] - 1)).getString("voucherDate");
				firstDate[2] = ((JSONObject) jSON.getJSONArray("voucherNews").get(0)).getString("voucherDate");
				lastVoucherValue = ((JSONObject) jSON.getJSONArray("voucherNews").get(sizeViews[2] - 1)).
				getString("voucherNumber");
				listNumber++;
			}

			// Start retrieve value
			if (listNumber > 0) {
				// Sort first date values ascending, the empty lists' slots last
				for (int i = 0; i < 2; i++){
					for (int j = i + 1; j < 3; j++){
						if (firstDate[j] != null && (firstDate[i] == null
								|| convertStringToDate(firstDate[i]).compareTo(convertStringToDate(firstDate[j])) > 0)) {
							String tmpDate = firstDate[i];
							firstDate[i] = firstDate[j];
							firstDate[j] = tmpDate;
						}
					}
				}
				// Sort last date values descending, the empty lists' slots last
				for (int i = 0; i < 2; i++){
					for (int j = i + 1; j < 3; j++){
						if (lastDate[j] != null && (lastDate[i] == null
								|| convertStringToDate(lastDate[i]).compareTo(convertStringToDate(lastDate[j])) < 0)) {
							String tmpDate = lastDate[i];
							lastDate[i] = lastDate[j];
							lastDate[j] = tmpDate;
						}
					}	
				}
				// Check maximun value to retrieve information
				for (int i = 1; i < 3; i++) {
					if (sizeMaxest < sizeViews[i]) {
						sizeMaxest = sizeViews[i];
					}
				}

				// Check last value view, receive, voucher for date value
				if (lastViewValue == null || lastViewValue == ""){
					lastViewValue = "0";
				}
				if (lastReceiveValue == null || lastReceiveValue == "") {
					lastReceiveValue = "0";
				}
				if (lastVoucherValue == null || lastVoucherValue == "") {
					lastVoucherValue = "0";
				}
				// progress for data retrieval
				// Ham nay se lay ra viewedNews, receivedNews, voucherNews
				ArrayList<Object> listValueTmp = getListObject(jSON, "viewsNews", "viewedDate", 
						"viewedNumber", sizeViews[0], sizeMaxest, 0, lastDate[0], lastViewValue);
				dateValue.add(0, (Date[]) listValueTmp.get(0));
				doubleValue.add(0, (double[]) listValueTmp.get(1));
				tottalDoubleValue.add(0, (double[]) listValueTmp.get(2));
				// Each series' maximum seeds the next call, so maxValue is a running maximum. For
				// example, views peaking at 5 followed by receptions peaking at 4 gives
				// maxValue[1] = 5.
				maxValue[0] = (Double) listValueTmp.get(3);

				listValueTmp = getListObject(jSON, "receivedNews", "receivedDate", 
						"receivedNumber", sizeViews[1], sizeMaxest, maxValue[0], lastDate[0], lastReceiveValue);
				dateValue.add(1, (Date[]) listValueTmp.get(0));
				doubleValue.add(1, (double[]) listValueTmp.get(1));
				tottalDoubleValue.add(1, (double[]) listValueTmp.get(2));
				maxValue[1] = (Double) listValueTmp.get(3);

				listValueTmp = getListObject(jSON, "voucherNews", "voucherDate", 
						"voucherNumber", sizeViews[2], sizeMaxest, maxValue[1], lastDate[0], lastVoucherValue);
				dateValue.add(2, (Date[]) listValueTmp.get(0));
				doubleValue.add(2, (double[]) listValueTmp.get(1));
				tottalDoubleValue.add(2, (double[]) listValueTmp.get(2));
				maxValue[2] = (Double) listValueTmp.get(3);

				// Picks the largest of the three maxima. Because each maximum seeds the next, this
				// equals maxValue[2] under the current chaining.
				double maxValueTmp = 0;
				for (int i = 0; i < 3; i++) {
					if (maxValueTmp < maxValue[i])
						maxValueTmp = maxValue[i];
				}

				listValue.add(dateValue);					
				listValue.add(doubleValue);
				listValue.add(tottalDoubleValue);
				// firstDate[0] and lastDate[0] are not null here, because listNumber > 0 means at
				// least one series supplied dates.
				listValue.add(convertStringToDate(firstDate[0]));
				listValue.add(convertStringToDate(lastDate[0]));
				listValue.add(maxValueTmp);
				return listValue;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listValue;
	}

	/***
	 * Hàm gọi Http kết nối tới server để lấy về 1 object
	 * @param urlStr String 
	 * @return object (byte[] object)
	 * @throws JSONException 
	 */
	public static byte[] openHttpConnectionGetImage(String urlStr) throws JSONException {
		// Performs a GET and returns the whole body as bytes. Returns null when no attempt got a
		// 200 reply, the URL is malformed or reading fails. The connection is always disconnected
		// in finally.
		byte[] result = null;
		BufferedInputStream in;
		URL url;
		ByteArrayOutputStream byteArr;
		InputStream responseData;
		int c;
		URLConnection urlConn;
		HttpURLConnection httpConn = null;

		try {
			url = new URL(urlStr);
			urlConn = url.openConnection();
			httpConn = (HttpURLConnection) urlConn;
			httpConn.setRequestMethod("GET");
			// The do-while makes at least one attempt even when Common.NETWORK_MAX_RETRY is 0 or
			// less. With a value of 3 it makes up to three attempts, stopping at the first 200.
			int retriesLeft = Common.NETWORK_MAX_RETRY;
			int resCode;
			do {
				retriesLeft--;
				httpConn.connect();
				resCode = httpConn.getResponseCode();
			} while (resCode != HttpURLConnection.HTTP_OK && retriesLeft > 0);
			if (resCode == HttpURLConnection.HTTP_OK) {
				responseData = httpConn.getInputStream();
				in = new BufferedInputStream(responseData);
				byteArr = new ByteArrayOutputStream();
				// Copies one byte at a time. The BufferedInputStream means the socket is read in
				// blocks rather than once per byte.
				while ((c = in.read()) != -1) {
					byteArr.write(c);
				}
				result = byteArr.toByteArray();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result;
	}
	
	/***
	 * Hàm gọi Http kết nối tới server để lấy về 1 String
	 * @param urlStr String
	 * @return String
	 * @throws JSONException
	 */
	public static String openHttpConnectionGet(String urlStr) throws JSONException {
		// Performs a GET and returns the body with line breaks removed, since readLine strips them
		// and the lines are joined directly. Returns empty text on a non-200 reply or an I/O
		// error, which is why callers that parse the result catch JSONException. The reader uses
		// the platform default charset.
		String result = "";
		String line;
		URL url;
		URLConnection urlConn;
		InputStreamReader myInputStreamReader;
		BufferedReader rd;
		HttpURLConnection httpConn = null;
		try {
			url = new URL(urlStr);
			urlConn = url.openConnection();
			httpConn = (HttpURLConnection) urlConn;
			httpConn.setRequestMethod("GET");

			// Same retry rule as openHttpConnectionGetImage: at least one attempt, and up to
			// Common.NETWORK_MAX_RETRY when that value is positive.
			int retriesLeft = Common.NETWORK_MAX_RETRY;
			int resCode;
			do {
				retriesLeft--;
				httpConn.connect();
				resCode = httpConn.getResponseCode();
			} while (resCode != HttpURLConnection.HTTP_OK && retriesLeft > 0);
			if (resCode == HttpURLConnection.HTTP_OK) {
				myInputStreamReader = new InputStreamReader(httpConn.getInputStream());
				rd = new BufferedReader(myInputStreamReader);
				while ((line = rd.readLine()) != null) {
					result += line;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
		return result;
	}
	/**
	 * Gọi Http POST để truyền 1 object xuống server
	 * @param urlStr
	 * @param image
	 * @return true/false
	 * @throws JSONException
	 */
	private static boolean openHttpConnectionPostImage(String urlStr, byte[] image) throws JSONException {
		// Posts the raw image bytes with Content-Type image/jpg. Reports success only when the
		// final status is 200; a malformed URL or an I/O error gives false. The connection is
		// always released in finally.
		URL url;
		HttpURLConnection conn = null;
		boolean output = true;
		try {
			// Create connection
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "image/jpg");
			OutputStream os;
			// Each pass writes the body through getOutputStream again, until a 200 arrives or the
			// count runs out, with at least one pass.
			int retriesLeft = Common.NETWORK_MAX_RETRY;
			do {
				retriesLeft--;
				os = conn.getOutputStream();
				os.write(image);
				os.flush();
			} while (conn.getResponseCode() != HttpURLConnection.HTTP_OK && retriesLeft > 0);
			// The status is checked again after the loop, because the loop also ends when retries
			// run out without a 200.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				output = false;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			output = false;
		} catch (IOException e) {
			e.printStackTrace();
			output = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return output;
	}
	/**
	 * Hàm kết Http POST gửi 1 JSon xuống server
	 * @param urlStr
	 * @param jSon
	 * @return true/false
	 */
	public static boolean openHttpConnectionPost(String urlStr, String jSon) {
		// Posts JSON text and returns true only when the final status is 200; the reply body is
		// never read. The body is encoded by String.getBytes, so it uses the platform default
		// charset.
		URL url;
		HttpURLConnection conn = null;
		boolean result = true;
		try {
			// Create connection
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");

			OutputStream os;
			int retriesLeft = Common.NETWORK_MAX_RETRY;

			do {
				retriesLeft--;
				os = conn.getOutputStream();
				os.write(jSon.getBytes());
				os.flush();
			} while (conn.getResponseCode() != HttpURLConnection.HTTP_OK && retriesLeft > 0);

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				result = false;

		} catch (MalformedURLException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/***
	 * Hàm gọi Http POST gửi mac Address xuống server để lấy về list mac address
	 * @param urlStr
	 * @param jSon
	 * @return
	 */
	public static String PostListMacAddress(String urlStr, String jSon) {
		// Posts JSON like openHttpConnectionPost but returns the reply body with line breaks
		// removed, or empty text on any failure. Both checkexist callers test this result with
		// endsWith, so empty text counts as a non-empty reply there.
		URL url;
		HttpURLConnection conn = null;
		String result = "", line;
		InputStreamReader myInputStreamReader;
		BufferedReader rd;
		try {
			// Create connection
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"application/json");

			OutputStream os;
			int retriesLeft = Common.NETWORK_MAX_RETRY;

			do {
				retriesLeft--;
				os = conn.getOutputStream();
				os.write(jSon.getBytes());
				os.flush();
			} while (conn.getResponseCode() != HttpURLConnection.HTTP_OK && retriesLeft > 0);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				myInputStreamReader = new InputStreamReader(
						conn.getInputStream());
				rd = new BufferedReader(myInputStreamReader);
				while ((line = rd.readLine()) != null) {
					result += line;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Ham chuyen doi String ve Date
	 * @param aDate
	 * @return
	 */
	private static java.util.Date convertStringToDate(String aDate){
		// Parses compact yyyyMMdd text with the deprecated Date(year, month, day) constructor.
		// That constructor takes the year minus 1900 and a zero-based month, so month text 04
		// becomes index 3. Only the first eight characters are read, so longer text is accepted,
		// while shorter text throws StringIndexOutOfBoundsException. The result is midnight in the
		// device time zone.
		int year = 0, month = 0, day = 0;

		// Null input skips parsing and leaves year, month and day at 0.
		if (aDate != null && aDate != "") {
			year = Integer.valueOf(aDate.substring(0, 4));
			String monthTmp = (String) aDate.subSequence(4, 6);
			month = Integer.valueOf(monthTmp);
			day = Integer.valueOf(aDate.substring(6, 8));
		}
		return new java.util.Date(year - 1900, month - 1, day);
	}

	/**
	 * Ham tra ve 1 ArrayList<Object> xu ly cho value information (Date, double, double).
	 * @param jSON
	 * @param typeObject
	 * @param dateValue
	 * @param numberValue
	 * @param typeSize
	 * @param sizeMax
	 * @param maxValue
	 * @param maxestDate
	 * @param lastValue
	 * @return
	 */
	private static ArrayList<Object> getListObject(JSONObject jSON, String typeObject, String dateValue, 
			String numberValue, int typeSize, int sizeMax, double maxValue, String maxestDate, String lastValue){
		// Returns four entries in a fixed order, which getInformationNews reads back by position:
		// the Date array, the per-day values, the running totals and the updated maximum. Indices
		// below typeSize come from the JSON series. The rest are padding with maxestDate and
		// lastValue, while the total stays at the last real running total. For example, values 2,
		// 5, 1 with sizeMax 4 and lastValue 1 give values [2,5,1,1] and totals [2,7,8,8].
		ArrayList<Object> listValue = new ArrayList<Object>();
		Date[] dateItem = new Date[sizeMax];
		double[] doubleItem = new double[sizeMax];
		double[] totalDoubleItem = new double[sizeMax];
		for (int i = 0; i < sizeMax; i++) {
			String date = "", viewNumber = ""; 
			double doubleViewNumber;
			if (i < typeSize) {
				try{
					date = ((JSONObject) jSON.getJSONArray(typeObject).get(i)).getString(dateValue);
					viewNumber = ((JSONObject) jSON.getJSONArray(typeObject).get(i)).getString(numberValue);
				} catch (JSONException e){
					e.printStackTrace();
				}

				doubleViewNumber = Double.valueOf(viewNumber).doubleValue();
				// Only real entries can raise the maximum. Padded entries repeat the last value,
				// which has already been counted.
				if (maxValue < doubleViewNumber) {
					maxValue = doubleViewNumber;
				}
				if (i == 0) {
					totalDoubleItem[i] = doubleViewNumber;
				} else {
					totalDoubleItem[i] = totalDoubleItem[i - 1] + doubleViewNumber;
				}					
			} else {
				date = maxestDate;
				doubleViewNumber = Double.valueOf(lastValue);
				// An empty series has no real total to carry forward, so its totals stay at the
				// array default of 0.
				if (typeSize != 0){
					totalDoubleItem[i] = totalDoubleItem[typeSize - 1];
				}
			}
			dateItem[i] = convertStringToDate(date);
			doubleItem[i] = doubleViewNumber;
		}
		listValue.add(dateItem);
		listValue.add(doubleItem);
		listValue.add(totalDoubleItem);
		listValue.add(maxValue);
		return listValue;
	}
	
	/**
	 * Send register id to server
	 * @param aContext
	 * @param aDatabaseService
	 * @param aRegistrationID
	 * @return Google cloud key
	 */
	public static String sendRegistrationID(Context aContext,
			DatabaseService aDatabaseService, String aRegistrationID,
			Location aLocation) {
		// Registers the device by GET with the path mac/registrationId/longitude/latitude/key/.
		// The registration segment is left out when the ID is empty, and a missing location sends
		// 0 for both coordinates. The segment order, longitude before latitude, must match the
		// server's positional path.
		String googleKey = "";
		try {
			String strUrl = HOST_URL + "/client/register/";

			// get mac address
			String macAddr = Common.getMacAddress(aContext);
			strUrl += macAddr + "/";

			// get ID
			if (!aRegistrationID.equals("")) {
				strUrl += aRegistrationID + "/";
			}

			// attach location
			if (aLocation != null) {
				strUrl += Double.toString(aLocation.getLongitude()) + "/";
				strUrl += Double.toString(aLocation.getLatitude()) + "/";
			} else {
				strUrl += "0" + "/";
				strUrl += "0" + "/";
			}

			// get key
			googleKey = Common.readFile("merchantID.key");

			// get new key when return empty
			if (googleKey.equals("")) {
				googleKey = aContext.getResources().getString(R.string.GOOGLE_KEY);
			}
			strUrl += googleKey + "/";
			String result = NetworkConnection.openHttpConnectionGet(strUrl);

			// An empty reply means the request failed, so the key is cleared and the settings are
			// left alone. Callers can detect the failure by testing the returned key for empty
			// text.
			if (!result.equals("")) {
				JSONObject jSON = new JSONObject(result);
				boolean status = jSON.getBoolean("status");
				// google return information success will set registration ID to empty
				if (status && aLocation != null) {
					aDatabaseService.updateSettings(
							"RegistrationID", "");
				} else if (aRegistrationID.equals("")) {
					aDatabaseService.updateSettings("RegistrationID",
							"1");
				}
			} else {
				googleKey = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return googleKey;
	}

	/**
	 * Send device new position to server
	 * @param aContext
	 * @param aLocation
	 */
	public static void sendDevicePosition(Context aContext, Location aLocation) {
		// Reports the position by GET to changegps, using the same mac/longitude/latitude/ path
		// shape and 0/0 when no location is given. The reply is ignored and every exception is
		// only logged, so callers get no sign of failure.
		try {
			String strUrl = HOST_URL + "/client/changegps/";

			// get mac address
			String macAddr = Common.getMacAddress(aContext);
			strUrl += macAddr + "/";

			// attach location
			if (aLocation != null) {
				strUrl += Double.toString(aLocation.getLongitude()) + "/";
				strUrl += Double.toString(aLocation.getLatitude()) + "/";
			} else {
				strUrl += "0" + "/";
				strUrl += "0" + "/";
			}

			openHttpConnectionGet(strUrl);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Gọi Http POST gửi 1 JSon xuống server và lấy về kết quả
	 * @param urlStr
	 * @param jSon
	 * @return String
	 */
	public static String openHttpConnectionPostWithResult(String urlStr, String jSon) {
		// Behaves like PostListMacAddress: posts JSON with the same retry rule and returns the
		// reply with line breaks removed, or empty text on failure. insertCheckIn, insertComment,
		// updateCampaignInfo and getAnnouncementInfo use it.
		URL url;
		HttpURLConnection conn = null;
		String result = "", line;
		InputStreamReader myInputStreamReader;
		BufferedReader rd;
		try {
			// Create connection
			url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");

			OutputStream os;
			int retriesLeft = Common.NETWORK_MAX_RETRY;

			do {
				retriesLeft--;
				os = conn.getOutputStream();
				os.write(jSon.getBytes());
				os.flush();
			} while (conn.getResponseCode() != HttpURLConnection.HTTP_OK && retriesLeft > 0);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				myInputStreamReader = new InputStreamReader(
						conn.getInputStream());
				rd = new BufferedReader(myInputStreamReader);
				while ((line = rd.readLine()) != null) {
					result += line;
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Function to create json string
	 * @param aMacList
	 * @return
	 */
	private static String createJsonStringAnnouncement(String[] aMacList) {
		//[{"macAddress":"...","macAddress":"...","macAddress":"..."}]
		String result = "[{";

		// The array must have at least one element, because size is the last index and
		// aMacList[size] is always read. With a zero-length array that read throws, which
		// getAnnouncementInfo prevents by checking the length first.
		int size = aMacList.length - 1;
		for (int i = 0; i < size; i++) {
			result += "\"macAddress\":" + "\"" + aMacList[i] + "\",";
		}
		result += "\"macAddress\":" + "\"" + aMacList[size] + "\"}]";
		return result;
	}
	/**
	 * Get announcement information and save it into local database
	 * @param aDatabaseService
	 * @param aDate
	 * @return
	 */
	public static boolean getAnnouncementInfo(DatabaseService aDatabaseService,
			String aDate) {
		// Returns true once a reply other than [] parses as an array, even an array with no
		// entries. Returns false when there are no local MACs, the reply is [], or parsing fails;
		// the empty text of a failed request fails to parse. Entries stored before a bad element
		// stay stored.
		boolean resutnVal = false;
		// get list of all mac address of my profiles 
		String urlGetAnnouncemtn = HOST_URL + "/client/profile/announcement/" + aDate;
		String[] macList = aDatabaseService.getListMacAddress(true);
		if (macList != null && macList.length > 0) {
			String jSon = createJsonStringAnnouncement(macList);
			String result = NetworkConnection.openHttpConnectionPostWithResult(urlGetAnnouncemtn,
					jSon);
			if (!result.equals("[]")) {
				// One DTO is refilled for each entry and passed to updateUserAnnouncement every
				// time, so each call receives the current entry's fields.
				AnnouncementDto AnnObj = new AnnouncementDto();
				try {
					JSONArray jSONList = new JSONArray(result);
					int size = jSONList.length();
					for (int i = 0; i < size; i++) {
						JSONObject jSON = jSONList.getJSONObject(i);
						AnnObj.setmMacAddress(jSON.getString("macAddress"));
						AnnObj.setmDate(jSON.getString("date"));
						AnnObj.setmNumberOfCampaign(jSON.getInt("number"));
						aDatabaseService.updateUserAnnouncement(AnnObj);
					}	
					//reset update date
					if (size > 0){
						aDatabaseService.updateSettings("AnnouncementUpdateDate", now());
					}
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return resutnVal;
	}

	/**
	 * Get list of campaignId from an announcement
	 * @param aMacAddress
	 * @return
	 */
	public static AnnouncementDto getAnnouncementDetail(String aMacAddress){
		// Never returns null. On failure or a reply ending in [], the DTO comes back with its
		// fields unset. When the campaign list is empty, it is filled apart from the campaign
		// list, with a count of 0.
		AnnouncementDto annDto = new AnnouncementDto();

		try {
			String url = HOST_URL + "/client/profile/get/announcement/" + aMacAddress;
			String result = NetworkConnection.openHttpConnectionGet(url);
			if (!result.endsWith("[]")) {
				JSONObject jSON = new JSONObject(result);
				// The campaign field holds text that contains a JSON array, so it is read as a
				// string and parsed a second time.
				JSONArray jSONList = new JSONArray(jSON.getString("campaign"));
				int listLength = jSONList.length();
				annDto.setmMacAddress(jSON.getString("macAddress"));
				annDto.setmContent(jSON.getString("content"));
				annDto.setmDate(jSON.getString("date"));		
				annDto.setmNumberOfCampaign(listLength);
				if (listLength > 0) {
					ArrayList<String> arrCampaign = new ArrayList<String>();
					for (int i = 0; i < listLength;i++){
						String campaignID = ((JSONObject) jSONList.get(i)).getString("campaignId");
						arrCampaign.add(campaignID);
					}
					annDto.setmArrayListCampaign(arrCampaign);
					return annDto;
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return annDto;
	}

	/**
	 * Get campaign information from server
	 * @param aCampaignID
	 * @return
	 */
	public static String getCampaign(String aCampaignID){
		// Returns the raw campaign body, which is empty text when the request failed; parsing is
		// left to the caller.
		String result = null;
		String url = HOST_URL + "/client/campaign/" + aCampaignID;
		try {
			result  = NetworkConnection.openHttpConnectionGet(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Send receive ack to server
	 * @param aNewsDto
	 * @param aMacAddress
	 * @param aLocation
	 * @param aDb
	 * @return
	 */
	public static String sendReceiveAck(NewsDto aNewsDto, String aMacAddress, 
			Location aLocation, DatabaseService aDb) {
		// Coordinates come from aLocation when given, otherwise from the saved Longitude and
		// Latitude settings, so the acknowledgement always carries a position.
		double longtitude, latitude;
		List<Hashtable<?, ?>> mListNews = new ArrayList<Hashtable<?, ?>>();
		if (aLocation != null) {
			longtitude = aLocation.getLongitude();
			latitude = aLocation.getLatitude();
		} else {
			longtitude = aDb.getSettingsDouble("Longitude");
			latitude = aDb.getSettingsDouble("Latitude");
		}

		// The record passes through createHashtable, which stamps today's received date and
		// reformats the expiry. createInsertNewsJsonString then turns it into a one-element array.
		mListNews.add(createHashtable(aNewsDto.getmIdNews(), aNewsDto.getmExpirationDate(),
				aMacAddress, longtitude, latitude));

		// send the receive ack
		String json = createInsertNewsJsonString(mListNews);
		// The POST result is ignored; the JSON text is returned whether or not the server accepted
		// it.
		NetworkConnection.openHttpConnectionPost(URL_INSERTNEWS, json);
		mListNews.clear();
		return json;
	}
	
	/**
	 * Get branch list by campaign id
	 * @param aIDNews
	 * @return
	 */
	public static ArrayList<BranchDto> getBranchList(String aIDNews){
		// Returns null for a literal [] reply. Returns an empty list when a failed request's empty
		// reply fails to parse, because the list is created before parsing. Each element needs
		// name, address, phone, fax, longitude and latitude; after a missing key, the branches
		// parsed so far are returned.
		ArrayList<BranchDto> listBranch = null;
		try {
			String url = HOST_URL + "/client/campaign/address/" + aIDNews;
			String result = openHttpConnectionGet(url);
			if (!result.equals("[]")) {
				listBranch = new ArrayList<BranchDto>();
				JSONArray jSON = new JSONArray(result);
				for (int i = 0; i < jSON.length();i++){
					BranchDto dto = new BranchDto();
					dto.setmBranchName(((JSONObject) jSON.get(i)).getString("name"));
					dto.setmAddress(((JSONObject) jSON.get(i)).getString("address"));
					dto.setmPhone(((JSONObject) jSON.get(i)).getString("phone"));
					dto.setmFax(((JSONObject) jSON.get(i)).getString("fax"));
					dto.setmLongitude(((JSONObject) jSON.get(i)).getDouble("longitude"));
					dto.setmLatitude(((JSONObject) jSON.get(i)).getDouble("latitude"));
					listBranch.add(dto);
				}
				return listBranch;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listBranch;
	}
	
	/**
	 * Get branch list by merchant id
	 * @param aMacAddress
	 * @return
	 */
	public static ArrayList<BranchDto> getBranchListByMerchant(String aMacAddress){
		// Uses the same parsing and the same null, empty and partial-result rules as
		// getBranchList, keyed by merchant MAC address instead of campaign ID.
		ArrayList<BranchDto> listBranch = null;
		try {
			String url = HOST_URL + "/client/profile/branch/" + aMacAddress;
			String result = openHttpConnectionGet(url);
			if (!result.equals("[]")) {
				listBranch = new ArrayList<BranchDto>();
				JSONArray jSON = new JSONArray(result);
				for (int i = 0; i < jSON.length();i++){
					BranchDto dto = new BranchDto();
					dto.setmBranchName(((JSONObject) jSON.get(i)).getString("name"));
					dto.setmAddress(((JSONObject) jSON.get(i)).getString("address"));
					dto.setmPhone(((JSONObject) jSON.get(i)).getString("phone"));
					dto.setmFax(((JSONObject) jSON.get(i)).getString("fax"));
					dto.setmLongitude(((JSONObject) jSON.get(i)).getDouble("longitude"));
					dto.setmLatitude(((JSONObject) jSON.get(i)).getDouble("latitude"));
					listBranch.add(dto);
				}
				return listBranch;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listBranch;
	}
	
	/***
	 * Create json String from CheckInDto object
	 * @param dto
	 * @return
	 */
	public static String createJsonString(CheckInDto dto){
		// Only the comment is escaped, with JSONObject.quote, after a null comment becomes empty
		// text and the whitespace around it is trimmed. idNews, macAddress and userName get plain
		// quotes.
		String comment = dto.getmComment();
		if (comment == null) {
			comment ="";
		}
		return "{"
			+"\"idNews\":\""+dto.getmIDNews()+"\","
			+"\"macAddress\":\""+dto.getmMacAddress()+"\","
			+"\"userName\":\""+dto.getmUserName()+"\","
			+"\"comment\":"+JSONObject.quote(comment.trim())
			+"}";
	}
	
	/***
	 * Create json String from CommentDto object
	 * @param dto
	 * @return
	 */
	public static String createJsonString(CommentDto dto){
		// Same body shape as the CheckInDto overload, but the content must not be null, since it
		// is trimmed before anything else.
		String comment = dto.getmContent().trim();
		
		return "{"
			+"\"idNews\":\""+dto.getmIDNews()+"\","
			+"\"macAddress\":\""+dto.getmMacAddress()+"\","
			+"\"userName\":\""+dto.getmUserName()+"\","
			+"\"comment\":"+JSONObject.quote(comment.trim())
			+"}";
	}
	
	/***
	 * Call http post with insert checkin dto object
	 * @param aChiDto
	 * @return CheckInDto object
	 */
	public static CheckInDto insertCheckIn(CheckInDto aChiDto) {
		// Returns a new DTO holding only the server's check-in and comment totals when the reply's
		// status is true. Returns null for an empty reply, a false status or a parse error.
		CheckInDto dto = null;
		try {
			String strUrl = HOST_URL + "/client/checkin/add";
			String jSon = createJsonString(aChiDto);
			String result = NetworkConnection.openHttpConnectionPostWithResult(strUrl, jSon);

			// analyze the response
			if (!result.equals("")) {
				JSONObject jSON = new JSONObject(result);
				boolean status = jSON.getBoolean("status");
				if (status) {
					int checkInTotal = jSON.getInt("checkInTotal");
					int commenTotal = jSON.getInt("commentTotal");
					dto = new CheckInDto();
					dto.setmCheckInNumber(checkInTotal);
					dto.setmCommentNumber(commenTotal);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dto;
	}
	
	/**
	 * Call Http Post to insert comment dto object
	 * @param dto
	 * @return No of comment
	 */
	public static int insertComment(CommentDto dto){
		// Returns the updated comment total, or -1 when the request failed, the status was false
		// or the reply did not parse.
		int total = -1;
		try {
			String strUrl = HOST_URL + "/client/comment/add";
			String jSon = createJsonString(dto);
			String result = NetworkConnection.openHttpConnectionPostWithResult(strUrl, jSon);

			// analyze the response
			if (!result.equals("")) {
				JSONObject jSON = new JSONObject(result);
				boolean status = jSON.getBoolean("status");
				if (status) {
					total = jSON.getInt("commentTotal");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return total;
	}
	
	/**
	 * Get checkin user list
	 * @param isCampaignExist
	 * @param aIDNews
	 * @return List of CheckInDto
	 */
	public static ArrayList<CheckInDto> getCheckInList(boolean isCampaignExist, String aIDNews) {
		// The flag only chooses between two endpoint paths, and the parsing is shared. List
		// results follow getBranchList: null for [], and an empty or partial list after a parse
		// error.
		ArrayList<CheckInDto> listCheckIn = null;
		String campaignExistUrl = "/client/checkin/list/";
		String campaignNotExistUrl = "/client/checkin/notcampaignserver/list/";
		String checkInListUrl;
		if (isCampaignExist)
			checkInListUrl = campaignExistUrl;
		else
			checkInListUrl = campaignNotExistUrl;
		try {
			String url = HOST_URL + checkInListUrl + aIDNews;
			String result  = NetworkConnection.openHttpConnectionGet(url);
			if (!result.equals("[]")) {
				listCheckIn = new ArrayList<CheckInDto>();
				JSONArray jSON = new JSONArray(result);
				for (int i = 0; i < jSON.length();i++){
					CheckInDto dto = new CheckInDto();
					dto.setmUserName(((JSONObject) jSON.get(i)).getString("userName"));
					dto.setmMacAddress(((JSONObject) jSON.get(i)).getString("macAddress"));
					// convert GMT date to local date
					String checkInTime = ((JSONObject) jSON.get(i)).getString("checkInTime");
					// Server times are in GMT and are converted with Common.convertGmtToLocalTime
					// before being stored in the DTO.
					checkInTime = Common.convertGmtToLocalTime(checkInTime);
					dto.setmDate(checkInTime);
					dto.setmCheckInNumber(((JSONObject) jSON.get(i)).getInt("checkInNumber"));
					listCheckIn.add(dto);
				}
				return listCheckIn;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listCheckIn;
	}
	
	/**
	 * Get comment list
	 * @param aIDNews
	 * @param aOffset
	 * @param aLimit
	 * @return List of CommentDto
	 */
	public static ArrayList<CommentDto> getCommentList(boolean isCampaignExist, String aIDNews, int aOffset, int aLimit) {
		// Pages comments by appending aOffset and aLimit to the chosen path. Null, empty and
		// partial results follow the same rules as getCheckInList.
		ArrayList<CommentDto> listComment = null;
		String campaignExistUrl = "/client/comment/list/";
		String campaignNotExistUrl = "/client/comment/notcampaignserver/list/";
		String getCommentUrl;
		if (isCampaignExist)
			getCommentUrl = campaignExistUrl;
		else
			getCommentUrl = campaignNotExistUrl;
		try {
			String url = HOST_URL + getCommentUrl + aIDNews+ "/" + 
			Integer.toString(aOffset) + "/" + Integer.toString(aLimit);
			String result  = NetworkConnection.openHttpConnectionGet(url);
			if (!result.equals("[]")) {
				listComment = new ArrayList<CommentDto>();
				JSONArray jSON = new JSONArray(result);
				for (int i = 0; i < jSON.length();i++){
					CommentDto dto = new CommentDto();
					dto.setmUserName(((JSONObject) jSON.get(i)).getString("userName"));
					dto.setmMacAddress(((JSONObject) jSON.get(i)).getString("macAddress"));
					// convert GMT date to local date
					String commentTime = Common.convertGmtToLocalTime(((JSONObject) jSON.get(i)).getString("commentTime"));
					dto.setmCommentedDate(commentTime);
					dto.setmContent(((JSONObject) jSON.get(i)).getString("comment"));
					listComment.add(dto);
				}
				return listComment;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listComment;
	}
	
	/***
	 * Create json string from List of news
	 * @param aDtoList
	 * @return json string
	 */
	public static String createJsonString(ArrayList<NewsDto> aDtoList) {
		// The list must not be empty. The loop stops one short, so i ends at the last index, which
		// is then written without a trailing comma. A single element skips the loop and gives
		// [{"idNews":"x"}], while an empty list makes get(0) throw IndexOutOfBoundsException.
		String result = "[";
		int i;
		for (i = 0; i < aDtoList.size() -1; i++) {
			result += "{\"idNews\":\""+aDtoList.get(i).getmIdNews()+"\"},";
		}
		
		result += "{\"idNews\":\""+aDtoList.get(i).getmIdNews()+"\"}]";
		return result;
	}
	
	/***
	 * Get checkin and comment number for campaign and update database.
	 * @param aDb
	 */
	public static void updateCampaignInfo(DatabaseService aDb){
		// Posts the IDs from getNewsListSortByBS and passes each returned checkInTotal and
		// commentTotal to updateNewsInfor. An empty reply skips all updates. Entries handled
		// before a parse error stay written. The news list must not be empty, as createJsonString
		// requires.
		try {
			String strUrl = HOST_URL + "/client/checkin/count";
			ArrayList<NewsDto> dtoList = aDb.getNewsListSortByBS();
			String json = createJsonString(dtoList);
			String result = openHttpConnectionPostWithResult(strUrl, json);
			if (!result.equals("")) {
				String iDNews;int checkInNumber;int commentNumber;
				JSONArray jSON = new JSONArray(result);
				for (int i = 0; i < jSON.length();i++){
					iDNews = ((JSONObject) jSON.get(i)).getString("idNews");
					checkInNumber = ((JSONObject) jSON.get(i)).getInt("checkInTotal");
					commentNumber = ((JSONObject) jSON.get(i)).getInt("commentTotal");
					aDb.updateNewsInfor(iDNews, checkInNumber, commentNumber);
				}
				return;
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
