/*
 * Stand-in for the AdMob SDK's AdView (com.google.ads): a plain, empty view that shows no ad.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * An ad banner from a layout. It fetches and shows nothing: it stays empty, so it takes no room
 * when wrapping its content.
 */
public class AdView extends RelativeLayout
{
	/** The last request asked for; no ad is ever fetched for it. */
	private AdRequest	mLastRequest;

	public AdView(Context aContext, AttributeSet aAttrs)
	{
		super(aContext, aAttrs);
	}

	public void loadAd(AdRequest aRequest)
	{
		mLastRequest = aRequest;
	}
}
