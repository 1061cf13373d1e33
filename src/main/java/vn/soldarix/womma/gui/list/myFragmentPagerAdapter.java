/*
 * Feeds the merchant pager one page per category string. getItem creates a new MerchantFragment
 * and passes its page index as the "current_page" argument. instantiateItem records whichever
 * fragment the FragmentManager actually attaches, and sortReq and doAnimation reach a page's
 * fragment through that record. getCount and getPageTitle read the same array, so the number of
 * pages and the titles always match.
 */
package vn.soldarix.womma.gui.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

/**
 * The merchant pages: one MerchantFragment per entry of R.array.CATEGORY_ARR, titled by that
 * entry.
 */
public class myFragmentPagerAdapter extends FragmentPagerAdapter {
	private String[] mCategoryList;
	/** The fragment on each page, once the pager has put it there. */
	private MerchantFragment[] mFragments;

	public myFragmentPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mCategoryList = context.getResources().getStringArray(R.array.CATEGORY_ARR);
		// One slot per page. Each slot stays null until the pager instantiates that page, and
		// sortReq and doAnimation check for that null.
		mFragments = new MerchantFragment[mCategoryList.length];
	}

	@Override
	public Fragment getItem(int position) {
		MerchantFragment fragment = new MerchantFragment();
		Bundle args = new Bundle();
		// The page index is the fragment's only argument; for example, page 2 gets current_page 2.
		args.putInt("current_page", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The manager may hand back a fragment it kept rather than call getItem, so the page's
		// fragment is taken from here.
		Object fragment = super.instantiateItem(container, position);
		mFragments[position] = (MerchantFragment) fragment;
		return fragment;
	}

	@Override
	public int getCount() {
		return mCategoryList.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mCategoryList[position];
	}

	/**
	 * notifyDataSetChanged rebuilds every page, so each fragment creates its view again and
	 * reloads its merchants.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/** Sorts the merchants of the page at this position; true when its order changed. */
	public boolean sortReq(int position) {
		// When no fragment is recorded yet, the && skips the call, so the result is false and
		// nothing is sorted.
		return mFragments[position] != null && mFragments[position].sortReq();
	}

	/** Redraws the page at this position, animating its rows. */
	public void doAnimation(int position) {
		if (mFragments[position] != null) {
			mFragments[position].doAnimation();
		}
	}
}
