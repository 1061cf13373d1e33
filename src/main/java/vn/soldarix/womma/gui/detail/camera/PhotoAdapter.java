/*
 * Shows a list of bitmaps in a Gallery, one stretched, full-size ImageView per position with a
 * themed background. The list belongs to the caller, and removePhoto takes items out of it.
 */
package vn.soldarix.womma.gui.detail.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import vn.soldarix.womma.gui.list.R;

public class PhotoAdapter extends BaseAdapter {

	// ============================================================================================//
	// VARIABLES

	private Context mContext;
	/**
	 * Drawable resource id taken from index 0 of the GalleryTheme styleable, or 0 when the theme
	 * leaves it unset. It is set as the background of every item view.
	 */
	private int mGalleryItemBackground;
	private List<Bitmap> mPhotos;

	// ============================================================================================//
	// FUNCTIONS

	/**
	 * Constructor
	 * 
	 * @param aContext
	 */
	public PhotoAdapter(Context aContext, List<Bitmap> aPhotos) {
		this.mContext = aContext;
		mPhotos = new ArrayList<Bitmap>();
		// Keeps the caller's own list object, so removePhoto also removes from the caller's list.
		mPhotos = aPhotos;

		TypedArray typArray = this.mContext
				.obtainStyledAttributes(R.styleable.GalleryTheme);
		mGalleryItemBackground = typArray.getResourceId(0, 0);
		// The id has to be read before recycle, because recycle hands the TypedArray back for
		// reuse.
		typArray.recycle();
	}
	
	/**
	 * Constructor
	 * 
	 * @param aContext
	 */
	public PhotoAdapter(CapturedMedia aContext, Bitmap aVideoThumbnail) {
		this.mContext = aContext;
		mPhotos = new ArrayList<Bitmap>();
		// A one-entry list with the video thumbnail, so getCount returns 1.
		mPhotos.add(aVideoThumbnail);

		TypedArray typArray = this.mContext
				.obtainStyledAttributes(R.styleable.GalleryTheme);
		mGalleryItemBackground = typArray.getResourceId(0, 0);
		typArray.recycle();
	}

	@Override
	public int getCount() {
		return mPhotos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position itself, not the bitmap at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a new ImageView. MATCH_PARENT with FIT_XY stretches the bitmap to fill
		// its cell, ignoring its aspect ratio.
		ImageView imgView = new ImageView(this.mContext);

		imgView.setImageBitmap(mPhotos.get(position));
		imgView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setAdjustViewBounds(true);
		imgView.setBackgroundResource(mGalleryItemBackground);

		return imgView;
	}

	public void removePhoto(int position) {
		mPhotos.remove(position);
	}
}
