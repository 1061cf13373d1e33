/*
 * Because sizeOf is not overridden, LruCache counts each entry as 1, so aMaxItems bounds how many
 * bitmaps are held, not how many bytes.
 */
package vn.soldarix.womma.common;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Keeps the most recently used decoded pictures of a list, keyed by position or path. The size is
 * a number of pictures (the callers pass the MAXIMUM_CACHE_* counts of Common). A picture that
 * falls out is only dropped, never recycled, since a view may still be showing it.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

	public BitmapCache(int aMaxItems) {
		super(aMaxItems);
	}
}
