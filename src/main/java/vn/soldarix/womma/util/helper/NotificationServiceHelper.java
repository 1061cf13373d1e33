/*
 * Works from two places: the stored RegistrationID setting and GCMRegistrar's own cached id. It
 * reaches the database through the application object, returns early when an id is waiting to be
 * sent, and otherwise either starts a GCM registration or copies GCM's cached id into the setting.
 */
package vn.soldarix.womma.util.helper;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.service.db.DatabaseService;

/**
 * Registers the device for push messages (GCM). The registration id is kept in the Settings
 * column RegistrationID: "0" or "1" while the device has none, the id itself until the campaign
 * server has it (the background service sends it), and "" once it was sent.
 */
public class NotificationServiceHelper {

	private Context mContext;

	public NotificationServiceHelper(Context aContext) {
		mContext = aContext;
	}

	/**
	 * Does nothing while an id waits in Settings to be sent. Otherwise, when GCM holds no id for
	 * the device, registers it with Common.SENDER_ID: GCMIntentService.onRegistered then stores
	 * the new id and sends it to the server. An id that GCM already holds (e.g. after the database
	 * was rebuilt) is stored, for the background service to send.
	 */
	public void registerDeviceTokenIfNotExist() {
		DatabaseService databaseService = ((GlobalInformation) mContext.getApplicationContext()).getmDatabaseService();
		// A length above 1 means an id is waiting. "0" and "1" have length 1 and "" has length 0,
		// so all three go on to ask GCM.
		if (databaseService.getSettingsStr("RegistrationID").length() > 1) {
			return;
		}

		// Both checks throw when the device or the manifest cannot use GCM, and then nothing below
		// runs.
		GCMRegistrar.checkDevice(mContext);
		GCMRegistrar.checkManifest(mContext);
		String registrationId = GCMRegistrar.getRegistrationId(mContext);
		// An empty string means GCM holds no id. register answers asynchronously, so in that case
		// nothing is stored here.
		if (registrationId.equals("")) {
			GCMRegistrar.register(mContext, Common.SENDER_ID);
		} else {
			databaseService.updateSettings("RegistrationID", registrationId);
		}
	}
}
