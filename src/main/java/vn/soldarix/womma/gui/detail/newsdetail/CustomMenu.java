/*
 * Builds a bottom popup menu from CustomMenuItems and reports taps through
 * OnMenuItemSelectedListener. setMenuItems and the per-line setters take effect at the next show,
 * which inflates a fresh table every time. hide dismisses the popup and drops it, and isShowing
 * only tests whether a popup is held.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldarix.womma.gui.list.R;

/**
 * Menu shown in a PopupWindow at the bottom of the screen: the items laid out in rows of a table,
 * a row holding as many items as the current orientation allows.
 */
public class CustomMenu {

	/**
	 * Receives the item the user tapped.
	 */
	public interface OnMenuItemSelectedListener {
		public void MenuItemSelectedEvent(CustomMenuItem selection);
	}

	private Context mContext;
	private OnMenuItemSelectedListener mListener;
	private LayoutInflater mLayoutInflater;
	private ArrayList<CustomMenuItem> mMenuItems = new ArrayList<CustomMenuItem>();
	private PopupWindow mPopupWindow = null;
	/**
	 * When true, a tap closes the menu before the listener hears of it.
	 */
	private boolean mHideOnSelect = true;
	private int mItemsPerLineInPortraitOrientation = 3;
	private int mItemsPerLineInLandscapeOrientation = 6;

	public CustomMenu(Context aContext, OnMenuItemSelectedListener aListener, LayoutInflater aLayoutInflater) {
		mContext = aContext;
		mListener = aListener;
		mLayoutInflater = aLayoutInflater;
	}

	public boolean isShowing() {
		// Tracks only show and hide: true from the one until the other.
		return mPopupWindow != null;
	}

	public void setHideOnSelect(boolean aHideOnSelect) {
		mHideOnSelect = aHideOnSelect;
	}

	public void setItemsPerLineInPortraitOrientation(int aNumber) {
		mItemsPerLineInPortraitOrientation = aNumber;
	}

	public void setItemsPerLineInLandscapeOrientation(int aNumber) {
		mItemsPerLineInLandscapeOrientation = aNumber;
	}

	/**
	 * The list is kept, not copied: the items are read when the menu is shown.
	 */
	public void setMenuItems(ArrayList<CustomMenuItem> aItems) {
		mMenuItems = aItems;
	}

	/**
	 * Builds the table from the current items and shows it at the bottom of the anchor's window.
	 */
	public void show(View aAnchor) {
		View menu = mLayoutInflater.inflate(R.layout.custom_menu, null);
		TableLayout table = (TableLayout) menu.findViewById(R.id.custom_menu_table);
		// Must be at least 1, because it is the divisor in the row test below.
		int itemsPerLine = mItemsPerLineInPortraitOrientation;
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			itemsPerLine = mItemsPerLineInLandscapeOrientation;
		}

		TableRow row = null;
		for (int i = 0; i < mMenuItems.size(); i++) {
			// A new row starts every itemsPerLine items: 7 items at 3 per line start rows at 0, 3
			// and 6, giving rows of 3, 3 and 1.
			if (i % itemsPerLine == 0) {
				row = new TableRow(mContext);
				table.addView(row);
			}
			final CustomMenuItem item = mMenuItems.get(i);
			// Inflated against the row to get its layout params but not attached, because addView
			// below attaches it.
			View itemView = mLayoutInflater.inflate(R.layout.custom_menu_item, row, false);
			((ImageView) itemView.findViewById(R.id.custom_menu_item_icon)).setImageResource(item.getImageResourceId());
			((TextView) itemView.findViewById(R.id.custom_menu_item_caption)).setText(item.getCaption());
			itemView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Hidden first, so a dialog opened by the listener is not covered by the menu.
					if (mHideOnSelect) {
						hide();
					}
					mListener.MenuItemSelectedEvent(item);
				}
			});
			row.addView(itemView);
		}

		// Full width, only as tall as its rows, and not focusable.
		mPopupWindow = new PopupWindow(menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Gravity.BOTTOM with no offset puts the menu at the bottom edge of the window that holds
		// the anchor.
		mPopupWindow.showAtLocation(aAnchor, Gravity.BOTTOM, 0, 0);
	}

	public void hide() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}
}
