/*
 * With sizeOf left at LruCache's default of 1, aMaxItems limits how many PictureAdapter entries
 * are held under their news id strings.
 */
package vn.soldarix.womma.common;

import android.support.v4.util.LruCache;

import vn.soldarix.womma.gui.detail.newsdetail.PictureAdapter;

/**
 * Keeps the picture adapters of the most recently shown news items, keyed by news id. The size is
 * a number of adapters.
 */
public class PictureAdapterCache extends LruCache<String, PictureAdapter> {

	public PictureAdapterCache(int aMaxItems) {
		super(aMaxItems);
	}
}
