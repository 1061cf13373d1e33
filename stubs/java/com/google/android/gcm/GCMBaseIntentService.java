/*
 * Stand-in for the GCM client library (com.google.android.gcm) GCMBaseIntentService: turns the
 * GCM intents it is started with into calls of onRegistered, onUnregistered, onError, onMessage
 * and onDeletedMessages.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * The app's GCM service extends this and answers the calls.
 */
public abstract class GCMBaseIntentService extends IntentService
{
	private final String[]	mSenderIds;

	protected GCMBaseIntentService(String... aSenderIds)
	{
		super("GCMIntentService");
		mSenderIds = aSenderIds;
	}

	/** The sender ids given to the constructor. */
	protected String[] getSenderIds(Context aContext)
	{
		return mSenderIds;
	}

	protected abstract void onMessage(Context aContext, Intent aIntent);

	protected abstract void onError(Context aContext, String aErrorId);

	protected abstract void onRegistered(Context aContext, String aRegistrationId);

	protected abstract void onUnregistered(Context aContext, String aRegistrationId);

	/** aTotal messages were deleted on the server before reaching the device. */
	protected void onDeletedMessages(Context aContext, int aTotal)
	{
		// The base keeps no count; an app that cares overrides this.
	}

	/** An error worth retrying; true to retry, false to give up and get onError. */
	protected boolean onRecoverableError(Context aContext, String aErrorId)
	{
		return true;
	}

	/**
	 * REGISTRATION with registration_id, unregistered or error calls onRegistered, onUnregistered
	 * or onError; RECEIVE calls onMessage, or onDeletedMessages for message_type
	 * "deleted_messages". The app's calls get the application context.
	 */
	@Override
	protected final void onHandleIntent(Intent aIntent)
	{
		Context context = getApplicationContext();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(aIntent.getAction()))
		{
			String error = aIntent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			// A SERVICE_NOT_AVAILABLE error that onRecoverableError accepts is retried at once
			// here by registering again; the GCM library instead waits with a growing backoff
			// before it retries.
			if (aIntent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID) != null)
				onRegistered(context, aIntent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID));
			else if (aIntent.getStringExtra("unregistered") != null)
				onUnregistered(context, aIntent.getStringExtra("unregistered"));
			else if (!"SERVICE_NOT_AVAILABLE".equals(error))
				onError(context, error);
			else if (onRecoverableError(context, error))
				GCMRegistrar.register(context, getSenderIds(context));
			else
				onError(context, error);
		}
		else if (GCMRegistrar.ACTION_RECEIVE.equals(aIntent.getAction()))
		{
			if ("deleted_messages".equals(aIntent.getStringExtra("message_type")))
				onDeletedMessages(context, Integer.parseInt(aIntent.getStringExtra("total_deleted")));
			else
				onMessage(context, aIntent);
		}
	}
}
