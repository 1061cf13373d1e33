/*
 * With LruCache's default size of 1 per entry, aMaxItems caps how many page Views are held.
 */
package vn.soldarix.womma.common;

import android.support.v4.util.LruCache;
import android.view.View;

/**
 * Keeps the most recently built pages of the news detail gallery, keyed by position. The size is
 * a number of pages.
 */
public class ViewCache extends LruCache<Integer, View> {

	public ViewCache(int aMaxItems) {
		super(aMaxItems);
	}
}
