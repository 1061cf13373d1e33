/*
 * Keeps its own item list, which ItemizedOverlay reads through size and createItem, and calls
 * populate after each add. A tap or showPopup fills the single balloon and pins it to the item's
 * point.
 */
package vn.soldarix.womma.gui.detail.map;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers that show a balloon with the item's text when tapped or asked to. One balloon view
 * is made for the overlay and moved from item to item.
 */
public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private List<Item> mItems = new ArrayList<Item>();
	private MapView mMapView;
	private BalloonOverlayView mBalloonView = null;
	/** Height of the marker above its point, so the balloon sits over the marker. */
	private int mViewOffset;

	/**
	 * The marker must already have its bounds set around the point.
	 */
	public BalloonItemizedOverlay(Drawable aMarker, MapView aMapView) {
		super(aMarker);
		mMapView = aMapView;
		// Example: a marker bounded from -40 to 0 above its point gives an offset of 40, and a
		// centred 40 px marker gives 20.
		mViewOffset = -aMarker.getBounds().top;
	}

	public void addOverlay(Item aItem) {
		mItems.add(aItem);
		populate();
	}

	@Override
	protected Item createItem(int i) {
		return mItems.get(i);
	}

	@Override
	public int size() {
		return mItems.size();
	}

	@Override
	protected boolean onTap(int index) {
		showPopup(index);
		// Returning true marks the tap as handled, so it is not passed on to other overlays.
		return true;
	}

	/**
	 * Shows the balloon of item index at its point.
	 */
	public void showPopup(int index) {
		Item item = mItems.get(index);
		if (mBalloonView == null) {
			mBalloonView = new BalloonOverlayView(mMapView.getContext(), mViewOffset);
		}
		mBalloonView.setData(item);
		MapView.LayoutParams params = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		mBalloonView.setVisibility(View.VISIBLE);
		// The view is added to the map only the first time; after that it is moved by new layout
		// params that anchor its bottom centre at the point.
		if (mBalloonView.getParent() == null) {
			mMapView.addView(mBalloonView, params);
		} else {
			mBalloonView.setLayoutParams(params);
		}
	}

	public void hideBalloon() {
		if (mBalloonView != null) {
			mBalloonView.setVisibility(View.GONE);
		}
	}
}
