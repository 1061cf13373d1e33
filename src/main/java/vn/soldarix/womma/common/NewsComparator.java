/*
 * Compares two news items by getmDistance with Float.compare, giving 0 for equal distances and
 * sorting a NaN distance last.
 */
package vn.soldarix.womma.common;

import java.util.Comparator;

import vn.soldarix.womma.service.db.dto.NewsDto;

/**
 * Orders news items by their distance from the device, nearest first.
 */
public class NewsComparator implements Comparator<NewsDto> {

	public int compare(NewsDto aLeft, NewsDto aRight) {
		return Float.compare(aLeft.getmDistance(), aRight.getmDistance());
	}
}
