/*
 * Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP) PayPalPayment: what is
 * to be paid, to whom. Nothing is ever charged.
 */
package com.paypal.android.MEP;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A simple payment: an amount in a currency to one recipient.
 */
public class PayPalPayment implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	private BigDecimal			mSubtotal;
	private String				mCurrencyType;
	private String				mRecipient;

	public void setSubtotal(BigDecimal aSubtotal)
	{
		mSubtotal = aSubtotal;
	}

	/** An ISO 4217 code, e.g. "USD". */
	public void setCurrencyType(String aCurrencyType)
	{
		mCurrencyType = aCurrencyType;
	}

	/** The e-mail address of the account paid. */
	public void setRecipient(String aRecipient)
	{
		mRecipient = aRecipient;
	}

	/** E.g. "12.50 USD to shop@example.com". */
	@Override
	public String toString()
	{
		return mSubtotal + " " + mCurrencyType + " to " + mRecipient;
	}
}
