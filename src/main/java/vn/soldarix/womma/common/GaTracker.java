/*
 * Reports news-related actions to Google Analytics through one Tracker obtained for the property
 * id in Common. Views and news events both name the sender through getSenderName, which looks it
 * up in the database's User table. The only exception is a freshly pushed campaign, which uses the
 * merchant name it carries. Events that concern no news item pass their category and label
 * straight through, with no value.
 */
package vn.soldarix.womma.common;

import android.content.Context;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.NewsDto;
import vn.soldarix.womma.service.db.dto.UserDto;

/**
 * Sends what the user does with a news item to the end user analytics property. An event's
 * category is the merchant (or user) that sent the news, its action what was done ("Viewed", "Shared",
 * "Add to Blacklist", ...) and its label the news title; a view is named merchant/title.
 */
public class GaTracker {

	private Tracker mTracker;
	private DatabaseService mDatabaseService;

	public GaTracker(Context aContext, GoogleAnalytics aGaInstance, DatabaseService aDatabaseService) {
		mTracker = aGaInstance.getTracker(Common.GOOGLE_PROPERTY_ENDUSER_ID);
		mDatabaseService = aDatabaseService;
	}

	/**
	 * A news item was shown in the detail screen.
	 */
	public void sendView(NewsDto aNewsDto) {
		mTracker.sendView(getSenderName(aNewsDto) + "/" + aNewsDto.getmTitle());
	}

	/**
	 * @param aAction what was done with the news item
	 * @param aValue the points involved, else 0
	 */
	public void sendEvent(NewsDto aNewsDto, String aAction, long aValue) {
		sendEvent(false, aNewsDto, aAction, aValue);
	}

	/**
	 * @param aFromCampaign true for a campaign just pushed by the server: its merchant may not be
	 *            stored yet, so the merchant name is the one the campaign carries
	 */
	public void sendEvent(boolean aFromCampaign, NewsDto aNewsDto, String aAction, long aValue) {
		String merchantName = aFromCampaign ? aNewsDto.getmMerchantName() : getSenderName(aNewsDto);
		mTracker.sendEvent(merchantName, aAction, aNewsDto.getmTitle(), aValue);
	}

	/**
	 * An event that concerns no news item, e.g. the installation.
	 */
	public void sendEvent(String aCategory, String aAction, String aLabel) {
		mTracker.sendEvent(aCategory, aAction, aLabel, null);
	}

	/**
	 * The sender: its merchant name as stored in the User table, else the one the news carries,
	 * else (a sender that is no merchant) its user name.
	 */
	private String getSenderName(NewsDto aNewsDto) {
		String name = aNewsDto.getmMerchantName();
		// The lookup is keyed by the news item's MAC address; a sender without a User row yields
		// null and keeps the merchant name from the news.
		UserDto user = mDatabaseService.getUserInfo(aNewsDto.getmMacAddress());
		if (user != null && !Common.isNullOrBlank(user.getMerchantName())) {
			name = user.getMerchantName();
		}
		// Example: with no stored merchant name, a blank merchant name on the news and user name
		// "user42", the result is "user42".
		return Common.isNullOrBlank(name) ? aNewsDto.getmUserName() : name;
	}
}
