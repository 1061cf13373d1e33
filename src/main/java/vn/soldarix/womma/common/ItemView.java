/*
 * Inflates one of two layouts directly into this LinearLayout, chosen by comparing the category
 * with Common.GET_DAILY, so callers find the detail widgets by id on the ItemView itself.
 */
package vn.soldarix.womma.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import vn.soldarix.womma.gui.list.R;

/**
 * One page of the news detail gallery: the daily news layout for a daily news item, the
 * advertisement layout (price, discount, dates, phone, link) for every other category.
 */
public class ItemView extends LinearLayout {

	public ItemView(Context aContext, int aCategory) {
		super(aContext);
		LayoutInflater.from(aContext).inflate(
				aCategory == Common.GET_DAILY ? R.layout.daily_news_detail : R.layout.news_detail, this, true);
	}
}
