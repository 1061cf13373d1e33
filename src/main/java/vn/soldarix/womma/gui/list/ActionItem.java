/*
 * Holds the title and icon of one QuickAction entry; both stay null until set.
 */
package vn.soldarix.womma.gui.list;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: an icon over a title.
 */
public class ActionItem {
	private String mTitle;
	private Drawable mIcon;

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String aTitle) {
		mTitle = aTitle;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable aIcon) {
		mIcon = aIcon;
	}
}
