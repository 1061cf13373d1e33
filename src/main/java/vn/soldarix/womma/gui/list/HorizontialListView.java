/*
 * Shows every adapter item in one horizontally scrolling row. A data change sets mDataChanged; the
 * next onMeasure rebuilds all children from the adapter, and onLayout places them left to right
 * and sets mMaxX. Scrolling keeps the view's offset between 0 and mMaxX. Touches go both to the
 * children and to a GestureDetector, whose listener drags, flings and turns taps into selection
 * and item clicks.
 */
package vn.soldarix.womma.gui.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays out its adapter's views in one row and scrolls sideways (drag or fling). A tap
 * on an item selects it: the OnItemSelectedListener gets onItemSelected with the item's view and
 * position, and an OnItemClickListener, if set, gets onItemClick.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * Starts true so the first measure builds the children.
	 */
	private boolean mDataChanged = true;
	private int mSelectedPosition = INVALID_POSITION;
	/**
	 * The greatest scroll offset; 0 when all items fit.
	 */
	private int mMaxX = 0;
	private Scroller mScroller;
	private GestureDetector mGesture;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, mOnGesture);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// Called even for a null adapter, so the old children are removed at the next layout.
		mDataObserver.onChanged();
	}

	@Override
	public View getSelectedView() {
		// getChildAt gives null for INVALID_POSITION (-1), so this returns null when nothing is
		// selected.
		return getChildAt(mSelectedPosition);
	}

	/** Selects the item at this position and scrolls it into view. */
	@Override
	public void setSelection(int position) {
		mSelectedPosition = position;
		View child = getChildAt(position);
		if (child != null) {
			mScroller.forceFinished(true);
			// Clamped to 0..mMaxX: with mMaxX 150, a child whose left edge is at 250 scrolls the
			// view only to 150.
			scrollTo(Math.max(0, Math.min(child.getLeft(), mMaxX)), 0);
		}
	}

	/**
	 * Rebuilds the children from the adapter after a data change: one child per item, so a child's
	 * index is its adapter position.
	 */
	private void fillFromAdapter() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// No convertView is offered, so every rebuild makes new views for all items.
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Children without params default to their own width and the row's full height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillFromAdapter();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// Children may take any width; their height is capped by the row's height unless that
		// height is unspecified.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// An exact height is kept; otherwise the row is as tall as its tallest child.
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize : maxHeight;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		int height = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are centred vertically: in a row 100 high, a child 60 high goes at top 20.
			int childTop = (height - child.getMeasuredHeight()) / 2;
			child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// The row can scroll as far as its width exceeds the view's.
		mMaxX = Math.max(0, x - (right - left));
		// With items 100, 150 and 200 wide in a view 300 wide, x ends at 450 and mMaxX is 150; an
		// offset beyond that limit, such as one left after the data shrank, is pulled back to it.
		if (getScrollX() > mMaxX) {
			scrollTo(mMaxX, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Steps a fling started in onFling; postInvalidate keeps this running until the Scroller
		// is done.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/**
	 * The gesture detector sees every touch, including those that a child handles, so the row
	 * scrolls and taps reach the listeners whatever the item views are.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}

	private GestureDetector.OnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// A touch stops a running fling; returning true lets the detector go on to report
			// scrolls, flings and taps.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is how far the finger moved left since the last event, so adding it to the
			// offset moves the content with the finger; the result is clamped to 0..mMaxX.
			int x = (int) (getScrollX() + distanceX);
			scrollTo(Math.max(0, Math.min(x, mMaxX)), 0);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a finger moving right reveals content further left,
			// which is a smaller offset; the fling is bounded to 0..mMaxX.
			mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Taps arrive in view coordinates while children sit in content coordinates, so the
			// offset is added: at offset 150 a tap at x 20 lands at 170, inside the child spanning
			// 100 to 250, position 1.
			int x = (int) e.getX() + getScrollX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
						&& y < child.getBottom()) {
					// The child index is the adapter position, because fillFromAdapter keeps one
					// child per item.
					mSelectedPosition = i;
					long id = mAdapter.getItemId(i);
					if (getOnItemSelectedListener() != null) {
						getOnItemSelectedListener().onItemSelected(HorizontialListView.this, child, i, id);
					}
					// performItemClick calls the OnItemClickListener if one is set.
					performItemClick(child, i, id);
					return true;
				}
			}
			// A tap between or below the children selects nothing.
			return false;
		}
	};
}
