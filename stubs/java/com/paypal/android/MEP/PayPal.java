/*
 * Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP) PayPal: a billing
 * stand-in. Nothing is charged; its checkout answers unpaid unless a test has said otherwise (see
 * PayPalActivity.setAnswerPaidForTest).
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * The library's one instance: made by initWithAppID, then read with getInstance.
 */
public class PayPal
{
	private static PayPal	sInstance;

	private final String	mAppId;
	private final int		mServer;
	private String			mLanguage;

	private PayPal(String aAppId, int aServer)
	{
		mAppId = aAppId;
		mServer = aServer;
	}

	/** The instance, or null before initWithAppID. */
	public static synchronized PayPal getInstance()
	{
		return sInstance;
	}

	public static synchronized PayPal initWithAppID(Context aContext, String aAppId, int aServer)
	{
		// In this stub no server is contacted and aContext goes unused; the library's
		// initialisation reaches PayPal's server.
		sInstance = new PayPal(aAppId, aServer);
		return sInstance;
	}

	/** The language of the checkout, e.g. "en_US". */
	public void setLanguage(String aLanguage)
	{
		mLanguage = aLanguage;
	}

	/** A pay button of the given size (aStyle) and wording (aTextType). */
	public CheckoutButton getCheckoutButton(Context aContext, int aStyle, int aTextType)
	{
		return new CheckoutButton(aContext, aStyle, aTextType);
	}

	/** The intent that starts the checkout of aPayment; start it for a result. */
	public Intent checkout(PayPalPayment aPayment, Context aContext)
	{
		return new Intent(aContext, PayPalActivity.class)
				.putExtra(PayPalActivity.EXTRA_APP_ID, mAppId)
				.putExtra(PayPalActivity.EXTRA_SERVER, mServer)
				.putExtra(PayPalActivity.EXTRA_LANGUAGE, mLanguage)
				.putExtra(PayPalActivity.EXTRA_PAYMENT, aPayment);
	}
}
