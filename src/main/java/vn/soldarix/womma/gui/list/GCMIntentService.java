/*
 * Receives push messages and registration results from the cloud messaging library and turns them
 * into stored settings and server calls. Campaign pushes go to a lazily created NewsHandler.
 * Location-change pushes and a new registration both write settings through the application's
 * DatabaseService, read the device position with getLocation and report it through
 * NetworkConnection. getLocation tries the background service's own location first and falls back
 * to the system's last known fix, so it may return null, and every caller checks for null before
 * writing coordinates.
 */
package vn.soldarix.womma.gui.list;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;

/**
 * <code> GCMIntentService </code> class extends GCMBaseIntentService class.
 * 
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Created on the first message and then reused for later messages handled by this service
	 * instance.
	 */
	private NewsHandler newsHandler = null;

	/**
	 * 
	 * A constructor of GCMIntentService
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onError(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onError(Context arg0, String arg1) {

	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onMessage(android.content.Context, android.content.Intent)
	 */
	@Override
	protected void onMessage(Context aContext, Intent aIntent) {
		
		try {
			
			Bundle aBundle = aIntent.getExtras();
			
			// new news handler
			if(newsHandler==null) {
				newsHandler = new NewsHandler(aContext);
			}
			
			if(aBundle!=null) {
				
				// The 'message' extra picks the branch, and any type other than the two below is
				// ignored. If the extra is absent, the equals call throws and the outer catch
				// drops the message.
				final String messageType = aBundle.getString("message");
				if(messageType.equals("msg_push_campaign")) {
					
					newsHandler.setNews(aBundle);
				} else if(messageType.equals("msg_change_location")) {
					// The cast needs the passed context to be the GlobalInformation application
					// object, which holds the shared DatabaseService.
					GlobalInformation anInformation = (GlobalInformation)aContext;
					DatabaseService fDatabaseService = anInformation.getmDatabaseService();
					fDatabaseService.updateSettings("Phone", aBundle.getString("phone"));	// phone
					fDatabaseService.updateSettings("Location", aBundle.getString("address"));	// address
					
					Location fLocation = getLocation();
					
					// location
					if(fLocation!=null) {
						// Coordinates are narrowed to float before storing, which keeps about
						// seven significant digits.
						fDatabaseService.updateSettings("Longitude", (float)fLocation.getLongitude());
						fDatabaseService.updateSettings("Latitude", (float)fLocation.getLatitude());
					}
					
					// send to server
					NetworkConnection.sendDevicePosition(getApplicationContext(), fLocation);
				}
			}			
			
		} catch(final Exception e) {
			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRegistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onRegistered(final Context aContext, final String registrationId) {
		// The location is read before the registration ID is saved, and both are handed to the
		// server call together. A null location skips the coordinate settings but is still passed
		// on to sendRegistrationID.
		Location fLocation = getLocation();
		
		GlobalInformation anInformation = (GlobalInformation)aContext;
		DatabaseService fDatabaseService = anInformation.getmDatabaseService();
		if(fLocation!=null) {
			fDatabaseService.updateSettings("Longitude", (float)fLocation.getLongitude());
			fDatabaseService.updateSettings("Latitude", (float)fLocation.getLatitude());
		}
		fDatabaseService.updateSettings("RegistrationID", registrationId);
		
		NetworkConnection.sendRegistrationID(aContext, fDatabaseService, registrationId, fLocation);
	}

	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onUnregistered(android.content.Context, java.lang.String)
	 */
	@Override
	protected void onUnregistered(Context arg0, String arg1) {
		
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#getSenderIds(android.content.Context)
	 */
	@Override
	protected String[] getSenderIds(Context context) {
		return super.getSenderIds(context);
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onDeletedMessages(android.content.Context, int)
	 */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		super.onDeletedMessages(context, total);
	}
	
	/* (non-Javadoc)
	 * @see com.google.android.gcm.GCMBaseIntentService#onRecoverableError(android.content.Context, java.lang.String)
	 */
	@Override
	protected boolean onRecoverableError(final Context context, final String errorId) {
		return super.onRecoverableError(context, errorId);
	}

	private Location getLocation() {
		Location result = null;
		
		//  try to get location from background location service
		try {
			// Reading through the static instance throws when the background service has not set
			// it. The catch then leaves result null, so the LocationManager fallback runs.
			result = BackgroundService.mBackgroundService.getMyLocation();
		} catch (Exception e2) {
			
		}
		
		// try to get location from LocationManager
		if(result==null) {
			
			LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			
			// get last known location
			if(locationManager!=null) {
				result = Common.getLastKnownLocation(getApplicationContext(), locationManager);
			}	
		}
		
		return result;
	}
}
