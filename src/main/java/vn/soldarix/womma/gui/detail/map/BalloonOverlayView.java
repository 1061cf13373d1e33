/*
 * Inflates the balloon layout into this frame and fills it for each item in setData; the close
 * button only hides the view, so the owning overlay can show it again.
 */
package vn.soldarix.womma.gui.detail.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;

/**
 * The balloon shown above a tapped marker: the item's title, and the picture whose path the
 * item carries as its snippet. The bottom padding lifts it clear of the marker.
 */
public class BalloonOverlayView extends FrameLayout {

	private TextView mTitle;
	private ImageView mImage;

	public BalloonOverlayView(Context aContext, int aBalloonBottomOffset) {
		super(aContext);
		// 10 px of padding on each side; the bottom padding equals the marker offset, so the
		// balloon's bottom, anchored at the point, sits above the marker.
		setPadding(10, 0, 10, aBalloonBottomOffset);
		LayoutInflater.from(aContext).inflate(R.layout.balloon_overlay, this);
		mTitle = (TextView) findViewById(R.id.balloon_item_title);
		mImage = (ImageView) findViewById(R.id.balloon_item_image);
		findViewById(R.id.close_img_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setVisibility(GONE);
			}
		});
	}

	public void setData(OverlayItem aItem) {
		mTitle.setText(aItem.getTitle());
		Bitmap picture = null;
		String path = aItem.getSnippet();
		// With no snippet, or when no bitmap comes back, the image is hidden so the previous
		// item's picture does not remain.
		if (path != null && path.length() > 0) {
			picture = Common.getImage(path, true);
		}
		if (picture != null) {
			mImage.setImageBitmap(picture);
			mImage.setVisibility(VISIBLE);
		} else {
			mImage.setVisibility(GONE);
		}
	}
}
