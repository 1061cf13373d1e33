/*
 * Stand-in for the GCM client library (com.google.android.gcm) GCMBroadcastReceiver: hands every
 * GCM intent it receives (a push, a registration) on to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM broadcasts for the app.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context aContext, Intent aIntent)
	{
		Intent service = GCMRegistrar.serviceIntent(aContext, aIntent.getAction());
		if (aIntent.getExtras() != null)
			service.putExtras(aIntent.getExtras());
		// This starts the service without the wake lock that the library holds for it.
		aContext.startService(service);
	}
}
