/*
 * Compares two branches by their stored distance with Float.compare, which gives 0 for equal
 * distances and sorts a NaN distance after every number.
 */
package vn.soldarix.womma.common;

import java.util.Comparator;

import vn.soldarix.womma.service.db.dto.BranchDto;

/**
 * Orders branches of a merchant by their distance from the device, nearest first (callers take element 0).
 */
public class BranchComparator implements Comparator<BranchDto> {

	public int compare(BranchDto aLeft, BranchDto aRight) {
		return Float.compare(aLeft.getmDistance(), aRight.getmDistance());
	}
}
