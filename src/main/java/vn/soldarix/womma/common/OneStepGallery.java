/*
 * Replaces Gallery's fling with one synthetic d-pad key press, which Gallery handles by moving the
 * selection a single item.
 */
package vn.soldarix.womma.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that moves by exactly one item per fling, however fast the fling is.
 */
public class OneStepGallery extends Gallery {

	public OneStepGallery(Context aContext, AttributeSet aAttrs) {
		super(aContext, aAttrs);
	}

	/**
	 * A fling to the right shows the previous item, a fling to the left the next one.
	 */
	@Override
	public boolean onFling(MotionEvent aE1, MotionEvent aE2, float aVelocityX, float aVelocityY) {
		// Only the sign of aVelocityX matters; a velocity of exactly 0 picks the next item.
		int keyCode = aVelocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
