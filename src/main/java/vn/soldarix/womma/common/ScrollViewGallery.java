/*
 * Decides in onInterceptTouchEvent whether a touch belongs to the current page or to the gallery,
 * using the down position saved on ACTION_DOWN and the system touch slop. A sideways move past the
 * slop is intercepted after the gallery is fed a synthetic down at the saved point. A tap that
 * stayed inside the slop becomes performItemClick. isOnGallery walks the page's view tree so that
 * touches on a nested Gallery are not intercepted.
 */
package vn.soldarix.womma.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Gallery;

/**
 * The gallery of news detail pages. A page scrolls vertically by itself; the gallery takes a
 * touch over only when it moves sideways, to go to the next or previous page (one per fling).
 * A tap that a page's own view took is still reported as a tap on the current item. A touch that
 * starts on a gallery inside the page (its pictures) is left to that gallery.
 */
public class ScrollViewGallery extends OneStepGallery {

	private float mDownX;
	private float mDownY;
	private int mTouchSlop;
	private boolean mOnInnerGallery;

	public ScrollViewGallery(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
		mTouchSlop = ViewConfiguration.get(aContext).getScaledTouchSlop();
	}

	/**
	 * Called on every touch down, then only while a page's view holds the touch.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent aEvent) {
		float dx = Math.abs(aEvent.getX() - mDownX);
		float dy = Math.abs(aEvent.getY() - mDownY);

		switch (aEvent.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = aEvent.getX();
			mDownY = aEvent.getY();
			// Raw coordinates are used because isOnGallery compares them against global visible
			// rectangles, which are in screen space.
			mOnInnerGallery = isOnGallery(getSelectedView(), (int) aEvent.getRawX(), (int) aEvent.getRawY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with a slop of 16 px, a move of dx 20 and dy 12 is intercepted, while dx 20
			// and dy 25 is left to the page's vertical scroll.
			if (!mOnInnerGallery && dx > mTouchSlop && dx > dy) {
				// A sideways move: from here on the gallery scrolls, starting where the finger
				// went down.
				MotionEvent down = MotionEvent.obtain(aEvent.getDownTime(), aEvent.getEventTime(), MotionEvent.ACTION_DOWN, mDownX, mDownY, 0);
				onTouchEvent(down);
				down.recycle();
				// Returning true makes the framework send ACTION_CANCEL to the child and route the
				// rest of the gesture to this gallery's onTouchEvent.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!mOnInnerGallery && dx <= mTouchSlop && dy <= mTouchSlop && getSelectedView() != null) {
				performItemClick(getSelectedView(), getSelectedItemPosition(), getSelectedItemId());
			}
			break;
		}
		return false;
	}

	/**
	 * True when the screen point lies on a Gallery inside aView (or aView itself is one).
	 */
	private boolean isOnGallery(View aView, int aRawX, int aRawY) {
		if (aView instanceof Gallery) {
			Rect rect = new Rect();
			return aView.getGlobalVisibleRect(rect) && rect.contains(aRawX, aRawY);
		}
		if (aView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) aView;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (isOnGallery(group.getChildAt(i), aRawX, aRawY)) {
					return true;
				}
			}
		}
		return false;
	}
}
