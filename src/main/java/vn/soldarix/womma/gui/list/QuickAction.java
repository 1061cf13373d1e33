/*
 * Holds a list of ActionItems and one PopupWindow. addActionItem only records an item.
 * show(anchor) builds one row view per item inside the track, makes each row's tap call the item
 * listener and then dismiss, and opens the window under the anchor. Every way the popup closes (a
 * row tap, an outside touch or Back) passes through onDismiss to the caller's dismiss listener.
 * Listeners can be set before or after show, because a row handler reads mItemClickListener only
 * when it is tapped.
 */
package vn.soldarix.womma.gui.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The popup of actions shown on a long press, one ActionItem per entry in a horizontal row. A tap
 * reports the item's position (in the order the items were added) and closes the popup.
 */
public class QuickAction implements PopupWindow.OnDismissListener {

	/** Receives the position of the tapped item. */
	public interface OnActionItemClickListener {
		/**
		 * pos counts from 0, so a popup with three items reports 0, 1 or 2.
		 */
		public void onItemClick(int pos);
	}

	/**
	 * Kept so that show can get a LayoutInflater each time it rebuilds the rows.
	 */
	private Context mContext;
	private PopupWindow mWindow;
	/**
	 * The container inside the inflated root that holds one row per item; show empties it and
	 * fills it again.
	 */
	private ViewGroup mTrack;
	/**
	 * An ArrayList keeps duplicates, so an item added twice shows twice, with two positions.
	 */
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener mItemClickListener;
	/**
	 * The caller's listener. The window's own dismiss listener is this object, which forwards to
	 * it.
	 */
	private PopupWindow.OnDismissListener mDismissListener;

	public QuickAction(Context context) {
		mContext = context;
		View root = LayoutInflater.from(context).inflate(R.layout.quickaction, null);
		mTrack = (ViewGroup) root.findViewById(R.id.tracks);

		// The fourth argument makes the window focusable, so it takes key events such as Back
		// while it is shown.
		mWindow = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup or the Back key close it.
		mWindow.setBackgroundDrawable(new ColorDrawable(0));
		mWindow.setOutsideTouchable(true);
		mWindow.setOnDismissListener(this);
	}

	/**
	 * Only records the item. It appears at the next show, so an item added while the popup is open
	 * waits until then.
	 */
	public void addActionItem(ActionItem action) {
		mActionItems.add(action);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mDismissListener = listener;
	}

	/**
	 * Shows the popup below the anchor, or above it where there is no room below. The entries are
	 * built here from the items' current title and icon, so an item shared by several popups
	 * shows what was last set on it.
	 */
	public void show(View anchor) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Emptying the track first stops a second show from stacking a second copy of every row.
		mTrack.removeAllViews();
		for (int i = 0; i < mActionItems.size(); i++) {
			ActionItem item = mActionItems.get(i);
			// Passing the track as parent without attaching gives the row the track's layout
			// params; addView below attaches it.
			View entry = inflater.inflate(R.layout.action_item, mTrack, false);
			((ImageView) entry.findViewById(R.id.iv_icon)).setImageDrawable(item.getIcon());
			((TextView) entry.findViewById(R.id.tv_title)).setText(item.getTitle());

			// A final copy made in each iteration, so every row's handler reports its own index
			// and not a shared loop counter.
			final int pos = i;
			entry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemClickListener != null) {
						mItemClickListener.onItemClick(pos);
					}
					// Dismissing here also runs onDismiss, so the dismiss listener hears about
					// item taps too. With no item listener set, a tap just closes the popup.
					dismiss();
				}
			});
			mTrack.addView(entry);
		}
		mWindow.showAsDropDown(anchor);
	}

	public void dismiss() {
		mWindow.dismiss();
	}

	@Override
	public void onDismiss() {
		if (mDismissListener != null) {
			mDismissListener.onDismiss();
		}
	}
}
