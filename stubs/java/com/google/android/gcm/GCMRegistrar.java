/*
 * Stand-in for the GCM client library (com.google.android.gcm) GCMRegistrar: registering makes a
 * registration id on the device (no Google server), stores it, and hands it to the app's
 * GCMIntentService in a REGISTRATION intent, as Google's service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Registers the app for pushes and remembers its registration id.
 */
public final class GCMRegistrar
{
	static final String		ACTION_REGISTRATION		= "com.google.android.c2dm.intent.REGISTRATION";
	static final String		ACTION_RECEIVE			= "com.google.android.c2dm.intent.RECEIVE";
	static final String		EXTRA_REGISTRATION_ID	= "registration_id";
	static final String		EXTRA_ERROR				= "error";
	private static final String	PREFERENCES			= "com.google.android.gcm";
	private static final String	PROPERTY_REG_ID		= "regId";

	private GCMRegistrar()
	{
	}

	/** Throws UnsupportedOperationException on a device too old for GCM (before API 8). */
	public static void checkDevice(Context aContext)
	{
		// In this stub only the API level is checked; the library's checkDevice also throws when
		// the Google Services Framework package is not installed.
		if (Build.VERSION.SDK_INT < 8)
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
	}

	/** Throws IllegalStateException when the manifest lacks the app's C2D_MESSAGE permission. */
	public static void checkManifest(Context aContext)
	{
		String permission = aContext.getPackageName() + ".permission.C2D_MESSAGE";
		try
		{
			aContext.getPackageManager().getPermissionInfo(permission, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	/** The stored registration id, or "" when not registered. */
	public static String getRegistrationId(Context aContext)
	{
		// The id comes back as stored, whereas the library also gives "" once the app's version
		// code differs from the one saved with the id.
		return aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(PROPERTY_REG_ID, "");
	}

	/** Makes and stores a registration id for aSenderIds and hands it to the app's service. */
	public static void register(Context aContext, String... aSenderIds)
	{
		String registrationId = TextUtils.join(",", aSenderIds) + ":" + UUID.randomUUID();
		storeRegistrationId(aContext, registrationId);
		aContext.startService(serviceIntent(aContext, ACTION_REGISTRATION).putExtra(EXTRA_REGISTRATION_ID, registrationId));
	}

	private static void storeRegistrationId(Context aContext, String aRegistrationId)
	{
		aContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(PROPERTY_REG_ID, aRegistrationId).commit();
	}

	/** An intent with aAction for the app's "<package>.GCMIntentService". */
	static Intent serviceIntent(Context aContext, String aAction)
	{
		return new Intent(aAction).setClassName(aContext, aContext.getPackageName() + ".GCMIntentService");
	}
}
