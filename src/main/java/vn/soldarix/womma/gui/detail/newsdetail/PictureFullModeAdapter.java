/*
 * Shows each image path as a full-screen picture view in a gallery, loading images through
 * Common.getImage and keeping the decoded bitmaps in a BitmapCache keyed by position. getView
 * checks the cache before loading and turns landscape images upright. The owning screen reads a
 * cached bitmap back through getCurrentBitmap, and calls finalize to drop the cache when it
 * closes.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import vn.soldarix.womma.common.BitmapCache;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;

public class PictureFullModeAdapter extends BaseAdapter  {
	private Context mPicAdpContent;
	private ArrayList<String> mPicArr = null;
	int mGalItemBg;
	private BitmapCache mCache;
	public PictureFullModeAdapter(Context aContext, ArrayList<String> aPathMedia){
		mPicAdpContent = aContext;
		// Reads the gallery item background resource from the theme, then recycles the TypedArray
		// so it can be reused.
		TypedArray typArray =mPicAdpContent.obtainStyledAttributes(R.styleable.NewsDetailGalleryTheme);
		mGalItemBg = typArray.getResourceId(0, 0);
		typArray.recycle();
		mPicArr = new ArrayList<String>();
		mPicArr = aPathMedia;
		mCache = new BitmapCache(3);
	}
	
	@Override
	public int getCount() {
		return mPicArr.size();
	}

	@Override
	public Object getItem(int aPosition) {
		// Returns the position itself, not the path.
		return aPosition;
	}

	@Override
	public long getItemId(int aPosition) {
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		LinearLayout picturefullModeLayout;
		if (aConvertView == null) {
			picturefullModeLayout = (LinearLayout)LayoutInflater.from(mPicAdpContent).inflate(R.layout.news_detail_full_mode_picture,aParent,false);
			ImageView imageView = (ImageView)picturefullModeLayout.findViewById(R.id.newsDetailPicture);
			Matrix mat = new Matrix();
			mat.postRotate(90);
			// The cache key is the position as text, so position 3 uses "3". Only a successful
			// load is stored, so a path that fails is tried again next time.
			Bitmap tmp = mCache.get(Integer.toString(aPosition));
			if(tmp == null){
				tmp = Common.getImage(mPicArr.get(aPosition), false);
				if(tmp !=null){
					mCache.put(Integer.toString(aPosition), tmp);
				}
			}
			if(tmp != null){
				// Landscape bitmaps are rotated 90 degrees, so 800x600 becomes 600x800. Only the
				// rotated copy is shown; the cache keeps the unrotated bitmap.
				if(tmp.getWidth() > tmp.getHeight()) {
					 tmp = Bitmap.createBitmap(tmp,0,0,tmp.getWidth(),tmp.getHeight(),mat,false);
				}
				imageView.setImageBitmap(tmp);
			} else {
				imageView.setImageResource(R.drawable.ic_lst_icon_boundary);
			}
			
		} else{
			picturefullModeLayout = (LinearLayout)aConvertView;
		}
		return picturefullModeLayout;
	}
	
	@Override
	public void finalize() throws Throwable {
		if(mCache != null ){
			if(mCache.size() >0){
				mCache.evictAll();
			}
			mCache = null;
		}
		mPicArr = null;
		mPicAdpContent = null;
		super.finalize();
	}
	
	public Bitmap getCurrentBitmap(int aPos){
		// Returns null for a position that was never loaded or has been evicted.
		return mCache.get(Integer.toString(aPos));
	}
}
