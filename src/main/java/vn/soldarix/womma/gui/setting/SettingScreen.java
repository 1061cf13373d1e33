/*
 * Shows the app's settings and saves each change to the database as soon as it is made. onCreate
 * gets the DatabaseService from the application object and reads every setting into the widgets,
 * and only then attaches the listeners. Each on/off setting has a clickable row that flips its
 * checkbox. The checkbox change listener is the one place that writes 1 or 0 back. The blacklist
 * duration and news duration rows open a Popup and store the item picked. onResume and onPause
 * register and unregister an SD card receiver through Common, and a null field marks that none is
 * registered.
 */
package vn.soldarix.womma.gui.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;

/**
 * Keeps the two popup selections as integers and one boolean per checkbox. The listeners update
 * these fields, but what is on screen always comes from the checkbox state loaded from the
 * database.
 */
public class SettingScreen extends Activity {
	/**
	 * Stored blacklist duration code, passed to the blacklist Popup as its current value. It is -1
	 * until onCreate reads it, and -1 again after a label that getValueBlacklistDuration cannot
	 * match.
	 */
	private int blDurationValue = -1;
	/**
	 * Index 0 to 4 of the current valid date option, as matched by getValuePopupValidDate, passed
	 * to the date Popup. It is -1 when the displayed label matches none of the five strings.
	 */
	private int dateDurationValue = -1;
	
	/**
	 * Each boolean is assigned in its row and checkbox listeners before it is read there, so the
	 * field defaults never reach the screen or the database.
	 */
	private boolean dataTransBoolean;
	private boolean unrelibaleBoolean;
	private boolean sendToWhitelistBoolean;
	private boolean receiveWhitelistBoolean;
	private boolean favoritesAddingBoolean;
	private boolean giftVoucherReceivingBoolean;
	private boolean restaurantsBoolean = true;
	private boolean entertainmentBoolean = true;
	private boolean shoppingBoolean = true;
	private boolean housingBoolean = true;
	private boolean servicesBoolean = true;
	private boolean dailyBoolean = true;
	private boolean silentBoolean = true;
	private boolean hintsBoolean = true;
	private boolean receivingBoolean = true;
	
	/** check SD card */
	private BroadcastReceiver m_brSDcardEvent = null;
	/**
	 * Taken from the application object in onCreate. Every getSettings and updateSettings call in
	 * this class relies on it being set first.
	 */
	private DatabaseService mDatabaseService = null;
	
	
	/**
	 * These rows are kept as fields, not locals, because the popup and dismiss callbacks re-enable
	 * them after the click handler has returned. onDestroy sets both to null.
	 */
	private RelativeLayout blacklistDurationRow;
	private RelativeLayout durationDateRow;
	
	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		
		// The cast fails with ClassCastException unless the application class is
		// GlobalInformation. This must run before the settings reads below.
		mDatabaseService = ((GlobalInformation)getApplicationContext()).getmDatabaseService();
		
		// Android requires requestWindowFeature before setContentView and throws if content was
		// added first. The custom title layout is then installed by setFeatureInt once the content
		// exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setting_screen);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.about_title_bar);
		((TextView) findViewById(R.id.about_title_bar))
				.setText(getString(R.string.setting));
		
		((TextView) findViewById(R.id.about_title_bar)).setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));
		
		
		// Blacklist duration is stored as an integer code. getKeyBlacklistDuration turns that code
		// into the label shown below.
		blDurationValue = mDatabaseService.getSettings("BlacklistDefaultTimes");
		// Rebuilds the label the date popup uses from the stored number of days, then looks up its
		// option index. If R.string.validDate3 equalled the stored number, a space and the DAYS
		// string, this yields 2. Any other text yields -1. The checkboxes below are set before any
		// listener exists, so loading them writes nothing back.
		dateDurationValue = getValuePopupValidDate(mDatabaseService.getSettings("NewsExistDuration")+" "+getString(R.string.DAYS));
		
		
		//Show value on screen.
		//Blacklist duration
		((TextView) findViewById(R.id.blacklistDurationValue)).setText(getKeyBlacklistDuration(mDatabaseService.getSettings("BlacklistDefaultTimes")));
		//News duration date
		((TextView) findViewById(R.id.dateDurationValue)).setText(mDatabaseService.getSettings("NewsExistDuration") + " " + getString(R.string.DAYS));
		//DataTransmission
		((CheckBox) findViewById(R.id.dataTransmissionCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("DataTransmission")));
		//Unreliable News
		((CheckBox) findViewById(R.id.unreliableNewsCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("UnreliableNews")));
		//Send news to whitelist
		((CheckBox) findViewById(R.id.sendNewsToWhitelistCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("SendNewsToWhitelist")));
		//Receive news from whitelist
		((CheckBox) findViewById(R.id.receiveNewsFromWhitelistCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("ReceiveNewsFromWhitelist")));
		//Auto Add to favorites
		((CheckBox) findViewById(R.id.autoAddToFavoritesCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("AddFavorite")));
		//Receive gift voucher news only
		((CheckBox) findViewById(R.id.receiveVoucherNewsCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("ReceivedVoucher")));
		//Categories and notifications
		((CheckBox) findViewById(R.id.restaurantsCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("Restaurant")));
		((CheckBox) findViewById(R.id.entertainmentCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("Entertainment")));
		((CheckBox) findViewById(R.id.shoppingCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("Shopping")));
		((CheckBox) findViewById(R.id.housingCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("Housing")));
		((CheckBox) findViewById(R.id.servicesCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("Services")));
		((CheckBox) findViewById(R.id.dailyCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("Daily")));
		((CheckBox) findViewById(R.id.silentModeCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("silentNotifi")));
		((CheckBox) findViewById(R.id.hintsCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("hintsNotifi")));
		((CheckBox) findViewById(R.id.receivingNewsCheckbox)).setChecked(convertToBoolean(mDatabaseService.getSettings("receivingNotifi")));
		
		
		// Clicking anywhere on the row flips the checkbox. The save then happens in the checkbox's
		// own change listener, so a tap on the row and a tap on the box take the same path.
		final RelativeLayout dataTransRow = (RelativeLayout) findViewById(R.id.dataTransmissionRow);
		final CheckBox dataTransCheckBox = (CheckBox) findViewById(R.id.dataTransmissionCheckbox);
		dataTransRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setChecked is always given the opposite of the current state. This guarantees
				// that onCheckedChanged fires once per row click; setting the same state again
				// would not fire it.
				if (dataTransCheckBox.isChecked()) {
					dataTransBoolean = false;
				} else {
					dataTransBoolean = true;
				}
				dataTransCheckBox.setChecked(dataTransBoolean);
			}
		});
		// Runs on every state change, whether from the row or from the box itself, and is the only
		// place this setting is persisted.
		dataTransCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							dataTransBoolean = true;
						else
							dataTransBoolean = false;
						
						// Stores 1 for checked and 0 for unchecked, matching convertToBoolean,
						// which reads only 1 as true.
						mDatabaseService.updateSettings("DataTransmission", dataTransBoolean ? 1 : 0);
						// Uses the static BackgroundService instance, which must already be set or
						// this throws NullPointerException. The setting is saved on the line above
						// before this call, so it is kept even if the call fails.
						BackgroundService.mBackgroundService.communicateWithAllNodes();
					}
				});
		
		
		
		// Same row and checkbox pattern as data transmission, saving under UnreliableNews, with no
		// background service call.
		final RelativeLayout unrelibaleRow = (RelativeLayout) findViewById(R.id.unreliableNewsRow);
		final CheckBox unrelibaleCheckBox = (CheckBox) findViewById(R.id.unreliableNewsCheckbox);
		unrelibaleRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (unrelibaleCheckBox.isChecked()) {
					unrelibaleBoolean = false;
					unrelibaleCheckBox.setChecked(unrelibaleBoolean);
				} else {
					unrelibaleBoolean = true;
					unrelibaleCheckBox.setChecked(unrelibaleBoolean);
				}
			}
		});
		unrelibaleCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							unrelibaleBoolean = true;
						else
							unrelibaleBoolean = false;
						
						// Written on every change; toggling twice writes twice and ends on the
						// original value.
						mDatabaseService.updateSettings("UnreliableNews", unrelibaleBoolean ? 1 : 0);
					}
				});
		
		
		
		// Row and checkbox for SendNewsToWhitelist, following the same flip-then-save pattern.
		final RelativeLayout sendToWhitelistRow = (RelativeLayout) findViewById(R.id.sendNewsToWhitelistRow);
		final CheckBox sendToWhitelistCheckBox = (CheckBox) findViewById(R.id.sendNewsToWhitelistCheckbox);
		sendToWhitelistRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sendToWhitelistCheckBox.isChecked()) {
					sendToWhitelistBoolean = false;
					sendToWhitelistCheckBox.setChecked(sendToWhitelistBoolean);
				} else {
					sendToWhitelistBoolean = true;
					sendToWhitelistCheckBox.setChecked(sendToWhitelistBoolean);
				}
			}
		});
		sendToWhitelistCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							sendToWhitelistBoolean = true;
						else
							sendToWhitelistBoolean = false;
						
						mDatabaseService.updateSettings("SendNewsToWhitelist", sendToWhitelistBoolean ? 1 : 0);
					}
				});
		
		
		
		// Row and checkbox for ReceiveNewsFromWhitelist, following the same flip-then-save
		// pattern.
		final RelativeLayout receiveWhitelistRow = (RelativeLayout) findViewById(R.id.receiveNewsFromWhitelistRow);
		final CheckBox receiveWhitelistCheckBox = (CheckBox) findViewById(R.id.receiveNewsFromWhitelistCheckbox);
		receiveWhitelistRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (receiveWhitelistCheckBox.isChecked()) {
					receiveWhitelistBoolean = false;
					receiveWhitelistCheckBox.setChecked(receiveWhitelistBoolean);
				} else {
					receiveWhitelistBoolean = true;
					receiveWhitelistCheckBox.setChecked(receiveWhitelistBoolean);
				}
			}
		});
		receiveWhitelistCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							receiveWhitelistBoolean = true;
						else
							receiveWhitelistBoolean = false;
						
						mDatabaseService.updateSettings("ReceiveNewsFromWhitelist", receiveWhitelistBoolean ? 1 : 0);
					}
				});
		
		
		
		// Row and checkbox for AddFavorite, following the same flip-then-save pattern.
		final RelativeLayout favoritesAddingRow = (RelativeLayout) findViewById(R.id.autoAddToFavorites);
		final CheckBox favoritesAddingCheckBox = (CheckBox) findViewById(R.id.autoAddToFavoritesCheckbox);
		favoritesAddingRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (favoritesAddingCheckBox.isChecked()) {
					favoritesAddingBoolean = false;
					favoritesAddingCheckBox.setChecked(favoritesAddingBoolean);
				} else {
					favoritesAddingBoolean = true;
					favoritesAddingCheckBox.setChecked(favoritesAddingBoolean);
				}
			}
		});
		favoritesAddingCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							favoritesAddingBoolean = true;
						else
							favoritesAddingBoolean = false;
						
						mDatabaseService.updateSettings("AddFavorite", favoritesAddingBoolean ? 1 : 0);
					}
				});
		
		
		
		// Row and checkbox for ReceivedVoucher, following the same flip-then-save pattern.
		final RelativeLayout giftVoucherReceivingRow = (RelativeLayout) findViewById(R.id.receiveVoucherNewsOnly);
		final CheckBox giftVoucherReceivingCheckBox = (CheckBox) findViewById(R.id.receiveVoucherNewsCheckbox);
		giftVoucherReceivingRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (giftVoucherReceivingCheckBox.isChecked()) {
					giftVoucherReceivingBoolean = false;
					giftVoucherReceivingCheckBox.setChecked(giftVoucherReceivingBoolean);
				} else {
					giftVoucherReceivingBoolean = true;
					giftVoucherReceivingCheckBox.setChecked(giftVoucherReceivingBoolean);
				}
			}
		});
		giftVoucherReceivingCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							giftVoucherReceivingBoolean = true;
						else
							giftVoucherReceivingBoolean = false;
						
						mDatabaseService.updateSettings("ReceivedVoucher", giftVoucherReceivingBoolean ? 1 : 0);
					}
				});
		
		
		
		//BLACKLIST
		blacklistDurationRow = (RelativeLayout) findViewById(R.id.blacklistDurationRow);
		// Opens the blacklist duration popup, preselected with blDurationValue.
		blacklistDurationRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disables the row so repeated taps cannot stack several popups. The selection
				// callback and the dismiss listener both turn it back on.
				blacklistDurationRow.setEnabled(false);
				// 109: blacklist duration popup
				Popup popup = new Popup(SettingScreen.this,
						Common.POPUP_BLACKLIST_DURATION_K, blDurationValue);
				// The listener is set before showPopup so a selection made as soon as the popup
				// appears is not missed.
				popup.setmPopupListener(new OnPopupItemSelectedListener() {
					@Override
					public void PopupItemSelectedEvent(String aItem) {
						
						// Maps the picked label back to its code by comparing with the localized
						// strings. A label that matches none gives -1, which is then stored and
						// later shown as "None".
						blDurationValue = getValueBlacklistDuration(aItem);
						((TextView) findViewById(R.id.blacklistDurationValue)).setText(aItem);
						
						// Saved after the field and the label are updated, so the next popup opens
						// on the value just chosen.
						mDatabaseService.updateSettings("BlacklistDefaultTimes", blDurationValue);
						blacklistDurationRow.setEnabled(true);
					}
				});
				// Shows the popup first; the dismiss listener is then attached to the dialog it
				// returns, so the row is re-enabled however the popup closes.
				popup.showPopup();
				popup.getmAlertDialog().setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								blacklistDurationRow.setEnabled(true);
							}
						});
			}
		});
		
		//dateDurationRow
		durationDateRow = (RelativeLayout) findViewById(R.id.durationDateRow);
		// Opens the news duration popup, preselected with the option index in dateDurationValue.
		durationDateRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled for the same reason as the blacklist row and re-enabled on selection or
				// dismissal.
				durationDateRow.setEnabled(false);
				// 111: valid date popup
				Popup popup = new Popup(SettingScreen.this,
						Common.VALID_DATE_K, dateDurationValue);
				popup.setmPopupListener(new OnPopupItemSelectedListener() {
					@Override
					public void PopupItemSelectedEvent(String aItem) {
						
						((TextView) findViewById(R.id.dateDurationValue)).setText(aItem);
						
						// Stores the leading number of the chosen label: a label of "30" followed
						// by a space and a unit is split at the space, giving "30" and then 30.
						// Text with no leading integer throws NumberFormatException. The label
						// above has already changed by then, but nothing is stored.
						mDatabaseService.updateSettings("NewsExistDuration", Integer.valueOf(aItem.split(" ")[0]).intValue());
						
						// Recomputed from the label rather than the stored number, so the next
						// popup preselects the same option.
						dateDurationValue = getValuePopupValidDate(aItem);
						durationDateRow.setEnabled(true);
					}
				});
				popup.showPopup();
				popup.getmAlertDialog().setOnDismissListener(
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								durationDateRow.setEnabled(true);
							}
						});
			}
		});
		
		
		//Restaurants
		final RelativeLayout restaurantsRow = (RelativeLayout) findViewById(R.id.restaurantsRow);
		// Category checkbox for Restaurant, saved with the same flip-then-save pattern.
		final CheckBox restaurantsCheckbox = (CheckBox) findViewById(R.id.restaurantsCheckbox);
		restaurantsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (restaurantsCheckbox.isChecked()) {
					restaurantsBoolean = false;
					restaurantsCheckbox.setChecked(restaurantsBoolean);
				} else {
					restaurantsBoolean = true;
					restaurantsCheckbox.setChecked(restaurantsBoolean);
				}
			}
		});
		restaurantsCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							restaurantsBoolean = true;
						else
							restaurantsBoolean = false;
						
						mDatabaseService.updateSettings("Restaurant", restaurantsBoolean ? 1 : 0);
					}
				});
		
		
		
		//Entertainment
		final RelativeLayout entertainmentRow = (RelativeLayout) findViewById(R.id.entertainmentRow);
		// Category checkbox for Entertainment, following the same pattern.
		final CheckBox entertainmentCheckbox = (CheckBox) findViewById(R.id.entertainmentCheckbox);
		entertainmentRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (entertainmentCheckbox.isChecked()) {
					entertainmentBoolean = false;
					entertainmentCheckbox.setChecked(entertainmentBoolean);
				} else {
					entertainmentBoolean = true;
					entertainmentCheckbox.setChecked(entertainmentBoolean);
				}
			}
		});
		entertainmentCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							entertainmentBoolean = true;
						else
							entertainmentBoolean = false;
						
						mDatabaseService.updateSettings("Entertainment", entertainmentBoolean ? 1 : 0);
					}
				});
		
		
		
		//Shopping
		final RelativeLayout shoppingRow = (RelativeLayout) findViewById(R.id.shoppingRow);
		// Category checkbox for Shopping, following the same pattern.
		final CheckBox shoppingCheckbox = (CheckBox) findViewById(R.id.shoppingCheckbox);
		shoppingRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (shoppingCheckbox.isChecked()) {
					shoppingBoolean = false;
					shoppingCheckbox.setChecked(shoppingBoolean);
				} else {
					shoppingBoolean = true;
					shoppingCheckbox.setChecked(shoppingBoolean);
				}
			}
		});
		shoppingCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							shoppingBoolean = true;
						else
							shoppingBoolean = false;
						
						mDatabaseService.updateSettings("Shopping", shoppingBoolean ? 1 : 0);
					}
				});
		
		
		
		//Housing
		final RelativeLayout housingRow = (RelativeLayout) findViewById(R.id.housingRow);
		// Category checkbox for Housing, following the same pattern.
		final CheckBox housingCheckbox = (CheckBox) findViewById(R.id.housingCheckbox);
		housingRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (housingCheckbox.isChecked()) {
					housingBoolean = false;
					housingCheckbox.setChecked(housingBoolean);
				} else {
					housingBoolean = true;
					housingCheckbox.setChecked(housingBoolean);
				}
			}
		});
		housingCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							housingBoolean = true;
						else
							housingBoolean = false;
						
						mDatabaseService.updateSettings("Housing", housingBoolean ? 1 : 0);
					}
				});
		
		
		
		//Services
		final RelativeLayout servicesRow = (RelativeLayout) findViewById(R.id.servicesRow);
		// Category checkbox for Services, following the same pattern.
		final CheckBox servicesCheckbox = (CheckBox) findViewById(R.id.servicesCheckbox);
		servicesRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (servicesCheckbox.isChecked()) {
					servicesBoolean = false;
					servicesCheckbox.setChecked(servicesBoolean);
				} else {
					servicesBoolean = true;
					servicesCheckbox.setChecked(servicesBoolean);
				}
			}
		});
		servicesCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							servicesBoolean = true;
						else
							servicesBoolean = false;
						
						mDatabaseService.updateSettings("Services", servicesBoolean ? 1 : 0);
					}
				});
		
		
		
		//Daily
		final RelativeLayout dailyRow = (RelativeLayout) findViewById(R.id.dailyRow);
		// Category checkbox for Daily, following the same pattern.
		final CheckBox dailyCheckbox = (CheckBox) findViewById(R.id.dailyCheckbox);
		dailyRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dailyCheckbox.isChecked()) {
					dailyBoolean = false;
					dailyCheckbox.setChecked(dailyBoolean);
				} else {
					dailyBoolean = true;
					dailyCheckbox.setChecked(dailyBoolean);
				}
			}
		});
		dailyCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							dailyBoolean = true;
						else
							dailyBoolean = false;
						
						mDatabaseService.updateSettings("Daily", dailyBoolean ? 1 : 0);
					}
				});
		
		
		
		//silentMode
		final RelativeLayout silentRow = (RelativeLayout) findViewById(R.id.silentModeRow);
		// Notification checkbox saved under silentNotifi, following the same pattern.
		final CheckBox silentCheckbox = (CheckBox) findViewById(R.id.silentModeCheckbox);
		silentRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (silentCheckbox.isChecked()) {
					silentBoolean = false;
					silentCheckbox.setChecked(silentBoolean);
				} else {
					silentBoolean = true;
					silentCheckbox.setChecked(silentBoolean);
				}
			}
		});
		silentCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							silentBoolean = true;
						else
							silentBoolean = false;
						
						mDatabaseService.updateSettings("silentNotifi", silentBoolean ? 1 : 0);
					}
				});
		
		
		
		//Hints
		final RelativeLayout hintsRow = (RelativeLayout) findViewById(R.id.hintsRow);
		// Notification checkbox saved under hintsNotifi, following the same pattern.
		final CheckBox hintsCheckbox = (CheckBox) findViewById(R.id.hintsCheckbox);
		hintsRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (hintsCheckbox.isChecked()) {
					hintsBoolean = false;
					hintsCheckbox.setChecked(hintsBoolean);
				} else {
					hintsBoolean = true;
					hintsCheckbox.setChecked(hintsBoolean);
				}
			}
		});
		hintsCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							hintsBoolean = true;
						else
							hintsBoolean = false;
						
						mDatabaseService.updateSettings("hintsNotifi", hintsBoolean ? 1 : 0);
					}
				});
		
		
		
		//receiving Notifi
		final RelativeLayout receivingRow = (RelativeLayout) findViewById(R.id.receivingNewsRow);
		// Notification checkbox saved under receivingNotifi; this is the last toggle wired in
		// onCreate.
		final CheckBox receivingCheckbox = (CheckBox) findViewById(R.id.receivingNewsCheckbox);
		receivingRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (receivingCheckbox.isChecked()) {
					receivingBoolean = false;
					receivingCheckbox.setChecked(receivingBoolean);
				} else {
					receivingBoolean = true;
					receivingCheckbox.setChecked(receivingBoolean);
				}
			}
		});
		receivingCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked)
							receivingBoolean = true;
						else
							receivingBoolean = false;
						
						mDatabaseService.updateSettings("receivingNotifi", receivingBoolean ? 1 : 0);
					}
				});
	}
	/************************************************************************
	 * OVERRIDE METHODS *
	 ***********************************************************************/
	@Override
	protected void onPause() {
		super.onPause();
		
		// unregister receiver
		if (m_brSDcardEvent != null) {
			// Unregisters only a receiver that onResume registered, then clears the field.
			// onResume sees null and checks the card again when the screen returns.
			unregisterReceiver(m_brSDcardEvent);
			m_brSDcardEvent = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Drops the row references held for the popup callbacks. System.gc below only requests a
		// collection.
		blacklistDurationRow = null;
		durationDateRow = null;
		
		// clean up
		System.gc();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// check current SD card is effective or not
		if (m_brSDcardEvent == null) {
			boolean isSDCardMissing;
			
			// The activity is passed as both arguments. Registration below happens only when this
			// returns false.
			isSDCardMissing = Common.checkSDcard(this, this);
			
			// register receiver for catch SD card event
			if (!isSDCardMissing) {
				// The receiver returned here is the one onPause later unregisters.
				m_brSDcardEvent = Common.broadcastSDcard(this, this);
			}
		}
		
		
	}
	
	/************************************************************************
	 * PRIVATE FUNCTIONS METHODS *
	 ***********************************************************************/
	
	
	private int getValueBlacklistDuration(String strDuration){
		// Matches the label exactly against the localized strings, so text from another locale or
		// with extra spacing returns -1.
		if(strDuration.equals(getString(R.string.oneDay)))
			return Common.BLACK_LIST_DURAIION_ONE_DAY;
		else if(strDuration.equals(getString(R.string.oneWeek)))
			return Common.BLACK_LIST_DURAIION_ONE_WEEK;
		else if(strDuration.equals(getString(R.string.oneMonth)))
			return Common.BLACK_LIST_DURAIION_ONE_MONTH;
		else if(strDuration.equals(getString(R.string.oneYear)))
			return Common.BLACK_LIST_DURAIION_ONE_YEAR;
		else if(strDuration.equals(getString(R.string.forever)))
			return Common.BLACK_LIST_DURAIION_FOREVER;
		else
			return -1;
	}
	
	private String getKeyBlacklistDuration(int intDuration){
		// Inverse of getValueBlacklistDuration. An unknown code returns the literal "None", which
		// maps back to -1 if passed through getValueBlacklistDuration.
		if(intDuration==Common.BLACK_LIST_DURAIION_ONE_DAY)
			return getString(R.string.oneDay);
		else if(intDuration==Common.BLACK_LIST_DURAIION_ONE_WEEK)
			return getString(R.string.oneWeek);
		else if(intDuration==Common.BLACK_LIST_DURAIION_ONE_MONTH)
			return getString(R.string.oneMonth);
		else if(intDuration==Common.BLACK_LIST_DURAIION_ONE_YEAR)
			return getString(R.string.oneYear);
		else if(intDuration==Common.BLACK_LIST_DURAIION_FOREVER)
			return getString(R.string.forever);
		else
			return "None";
	}
	
	private boolean convertToBoolean(int value){
		// Only 1 counts as true; 0, -1, 2 or any other stored value leaves the checkbox unchecked.
		return value == 1;
	}

	
	private int getValuePopupValidDate(String valueShow){
		// Returns 0 to 4 for validDate1 to validDate5 by exact string match, or -1 when none
		// match.
		if(valueShow.equals(getString(R.string.validDate1)))
			return 0;
		else if(valueShow.equals(getString(R.string.validDate2)))
			return 1;
		else if(valueShow.equals(getString(R.string.validDate3)))
			return 2;
		else if(valueShow.equals(getString(R.string.validDate4)))
			return 3;
		else if(valueShow.equals(getString(R.string.validDate5)))
			return 4;
		else
			return -1;
	}
	
	private int getValuePopupMaxNews(String valueShow){
		// Same exact-match lookup over maximumNews1 to maximumNews5, returning 0 to 4, or -1 when
		// none match.
		if(valueShow.equals(getString(R.string.maximumNews1)))
			return 0;
		else if(valueShow.equals(getString(R.string.maximumNews2)))
			return 1;
		else if(valueShow.equals(getString(R.string.maximumNews3)))
			return 2;
		else if(valueShow.equals(getString(R.string.maximumNews4)))
			return 3;
		else if(valueShow.equals(getString(R.string.maximumNews5)))
			return 4;
		else
			return -1;
	}
}
