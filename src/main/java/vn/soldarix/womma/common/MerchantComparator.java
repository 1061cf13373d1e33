/*
 * Compares two merchants by getDistance with Float.compare, so equal distances give 0 and the
 * ordering is total.
 */
package vn.soldarix.womma.common;

import java.util.Comparator;

import vn.soldarix.womma.service.db.dto.UserDto;

/**
 * Orders merchants by their distance from the device, nearest first.
 */
public class MerchantComparator implements Comparator<UserDto> {

	public int compare(UserDto aLeft, UserDto aRight) {
		return Float.compare(aLeft.getDistance(), aRight.getDistance());
	}
}
