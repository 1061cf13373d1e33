package vn.soldarix.womma.common;

import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import vn.soldarix.womma.service.db.dto.NewsDto;

/**
 * Turns a campaign of the campaign server into a NewsDto: the extras of a pushed campaign, or the
 * JSON of a downloaded one. Both carry the same keys. The media list stays empty (NewsHandler
 * fills it while downloading mediaNumber files), and the receive date is the moment of parsing.
 */
public class JsonParser {

	/**
	 * The campaign keys, the same in a push message and in a downloaded campaign.
	 */
	private static final String[] KEYS = { "idNews", "macAddress", "merchantName", "title", "category", "content", "address", "phone", "link",
			"price", "discount", "currency", "startedDate", "expirationDate", "createdDate", "userName", "mediaNumber", "mediaType", "youtubeLink",
			"longitude", "latitude", "isVoucher", "voucherPoint", "userPoint", "quantity", "startedDateVoucher", "expirationDateVoucher",
			"contentVoucher" };

	/**
	 * @param aBundle extras of a "msg_push_campaign" message; every value is a String
	 * @return the campaign; its id is null when the message carries none
	 */
	public NewsDto getObject(Bundle aBundle) {
		String[] values = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// Bundle.getString gives null for a missing key and also for a key whose value is not
			// a String.
			values[i] = aBundle.getString(KEYS[i]);
		}
		return createNews(values);
	}

	/**
	 * @param aJSON a campaign as the server sends it; numbers may come as numbers or as strings
	 * @return the campaign; its id is null when the JSON carries none
	 */
	public NewsDto getObject(JSONObject aJSON) {
		String[] values = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			// isNull is checked first because optString turns a JSON null into the text "null". A
			// missing key also maps to null, and a number becomes its string form, e.g. 5 becomes
			// "5".
			values[i] = aJSON.isNull(KEYS[i]) ? null : aJSON.optString(KEYS[i]);
		}
		return createNews(values);
	}

	/**
	 * @param v the values of KEYS, in the same order
	 */
	private NewsDto createNews(String[] v) {
		NewsDto news = new NewsDto();
		// Only the id goes through Common.isNullOrBlank; the other text fields are stored exactly
		// as read, null included.
		news.setmIdNews(Common.isNullOrBlank(v[0]) ? null : v[0]);
		news.setmMacAddress(v[1]);
		news.setmMerchantName(v[2]);
		news.setmTitle(v[3]);
		news.setmCategory(toInt(v[4]));
		news.setmContent(v[5]);
		news.setmAddress(v[6]);
		news.setmPhone(v[7]);
		news.setmLink(v[8]);
		news.setmPrice(toDouble(v[9]));
		news.setmDiscount(toInt(v[10]));
		news.setmCurrency(v[11]);
		news.setmStartedDate(v[12]);
		news.setmExpirationDate(v[13]);
		news.setmCreatedDate(v[14]);
		news.setmUserName(v[15]);
		news.setmMediaNumber(toInt(v[16]));
		news.setmMediaType(toInt(v[17]));
		news.setmYoutubeLink(v[18]);
		news.setmLongtitude(toDouble(v[19]));
		news.setmLatitude(toDouble(v[20]));
		news.setmIsVoucher(toInt(v[21]));
		news.setmVoucherPoint(toInt(v[22]));
		news.setmUserPoint(toInt(v[23]));
		news.setmQuantity(toInt(v[24]));
		news.setmStartedDateVoucher(v[25]);
		news.setmExpirationDateVoucher(v[26]);
		news.setmContentVoucher(v[27]);

		// A campaign arrives unread and is not a draft of this device.
		news.setmIsRead(false);
		news.setmIsDraft(false);
		// SimpleDateFormat built from a pattern alone uses the device's default locale and time
		// zone.
		news.setmReceiveDate(new SimpleDateFormat(Common.DATE_FORMAT).format(new Date()));
		return news;
	}

	/**
	 * A missing or unreadable number counts as 0. "3.0" reads as 3.
	 */
	private int toInt(String aValue) {
		// Truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2; values beyond the int range
		// clamp to Integer.MAX_VALUE or MIN_VALUE.
		return (int) toDouble(aValue);
	}

	private double toDouble(String aValue) {
		try {
			// A null value throws NullPointerException at trim, and the catch turns it into 0,
			// like unparsable text such as "abc".
			return Double.parseDouble(aValue.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
