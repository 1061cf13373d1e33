/*
 * Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP) PayPalActivity: the
 * checkout screen of a billing stand-in. It answers at once, unpaid (RESULT_CANCELED); only a
 * test's own call to setAnswerPaidForTest(true) makes it answer paid (RESULT_OK). Nothing is
 * charged either way.
 */
package com.paypal.android.MEP;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started with the intent from PayPal.checkout; finishes at once with its answer.
 */
public class PayPalActivity extends Activity
{
	static final String		EXTRA_APP_ID	= "com.paypal.android.MEP.APP_ID";
	static final String		EXTRA_SERVER	= "com.paypal.android.MEP.SERVER";
	static final String		EXTRA_LANGUAGE	= "com.paypal.android.MEP.LANGUAGE";
	static final String		EXTRA_PAYMENT	= "com.paypal.android.MEP.PAYMENT";

	private static boolean	sAnswerPaid;

	/** For tests only: whether checkouts answer paid from now on. */
	public static synchronized void setAnswerPaidForTest(boolean aPaid)
	{
		sAnswerPaid = aPaid;
	}

	@Override
	protected void onCreate(Bundle aSavedInstanceState)
	{
		super.onCreate(aSavedInstanceState);
		synchronized (PayPalActivity.class)
		{
			setResult(sAnswerPaid ? RESULT_OK : RESULT_CANCELED, getIntent());
		}
		finish();
	}
}
