/*
 * Stand-in for the PayPal Mobile Payments Library (com.paypal.android.MEP) CheckoutButton: a plain
 * button with the library's wording, sized as the chosen style.
 */
package com.paypal.android.MEP;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;

/**
 * The PayPal pay button; the app sets what a click does.
 */
public class CheckoutButton extends Button
{
	/** Width and height in dp of styles 0 to 5. */
	private static final int[][]	SIZES	= { { 68, 24 }, { 118, 24 }, { 152, 33 }, { 194, 37 }, { 278, 43 }, { 294, 43 } };

	CheckoutButton(Context aContext, int aStyle, int aTextType)
	{
		super(aContext);
		setText(aTextType == 1 ? "Donate with PayPal" : "Pay with PayPal");
		setTextColor(Color.rgb(0, 48, 135));
		setBackgroundColor(Color.rgb(255, 196, 57));
		float density = aContext.getResources().getDisplayMetrics().density;
		int[] size = SIZES[Math.max(0, Math.min(SIZES.length - 1, aStyle))];
		setMinimumWidth((int) (size[0] * density));
		setMinHeight((int) (size[1] * density));
	}
}
