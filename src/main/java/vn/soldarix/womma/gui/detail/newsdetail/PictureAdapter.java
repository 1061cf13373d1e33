/*
 * Supplies gallery items for a list of media paths, building each item as an inflated picture
 * layout with a bitmap chosen by media type. Built items are kept in mViews at their position and
 * returned on later calls instead of reusing convert views. Bitmaps are held in a BitmapCache
 * created with 3 and keyed by the position as a string, so setmPicArr clears both the views and
 * the cache when the paths change. Each item's size is taken from the display width at
 * construction.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import vn.soldarix.womma.common.BitmapCache;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;

public class PictureAdapter extends BaseAdapter
{
    private Context mPicAdpContent;
    private ArrayList<String> mPicArr = null;
    int mGalItemBg;
    private BitmapCache mCache;
    private ViewGroup.LayoutParams mLayoutParams = null;
    int mTypeMedia;
    
    private List<View> mViews;
    

    public PictureAdapter(Context aContext, ArrayList<String> aPathMedia, int aType, Display aDisplay)
    {
        mPicAdpContent = aContext;

        TypedArray typedArray = mPicAdpContent.obtainStyledAttributes(R.styleable.GalleryTheme);
        // The first attribute of the GalleryTheme style gives the item background resource, or 0
        // if it is not set.
        mGalItemBg = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        mPicArr = aPathMedia;

        mTypeMedia = aType;

        mCache = new BitmapCache(3);
        
        mViews = new ArrayList<View>();
        
        // Integer arithmetic: a 480-pixel-wide display gives 480*62/100 = 297 wide and 297*2/3 =
        // 198 high.
        int imageWidth = aDisplay.getWidth() * 62 / 100;
        int imageHeight = imageWidth * 2/3;

        mLayoutParams = new Gallery.LayoutParams(imageWidth, imageHeight);
    }
    
    public void setmPicArr(ArrayList<String> mPicArr)
    {
        this.mPicArr = mPicArr;
        mViews.clear();
        mCache.evictAll();
    }

    /**
     * Only items built afterwards use the new type; items already in mViews are returned as they
     * were built.
     */
    public void setmTypeMedia(int mTypeMedia)
    {
        this.mTypeMedia = mTypeMedia;
    }

    public int getCount()
    {

        return mPicArr.size();
        
    }

    public Object getItem(int aPosition)
    {
        // The position itself serves as the item, since the adapter holds paths only by index.
        return aPosition;
    }

    public long getItemId(int aPosition)
    {
        return aPosition;
    }

    public View getView(int aPosition, View aConvertView, ViewGroup aParent)
    {
        LinearLayout newsDetailPictureLayout;
        Bitmap bmp = null;
        boolean isExisted = false;
        
        // Built views are kept in mViews at their position and returned again for it.
        // aConvertView is never used.
        if(mViews.size() > aPosition && mViews.get(aPosition) != null)
        {
            isExisted = true;
        }
        if(!isExisted)
        {
            newsDetailPictureLayout = (LinearLayout) LayoutInflater.from(mPicAdpContent).inflate(R.layout.news_detail_picture,
                    aParent, false);
            ImageView imageView = (ImageView) newsDetailPictureLayout.findViewById(R.id.newsDetailPicture);
            switch (mTypeMedia)
            {
            case Common.MEDIA_TYPE_IMAGE_K:
                bmp = mCache.get(Integer.toString(aPosition));
                // Keys are positions, so a cached bitmap belongs to whatever path was at that
                // index when it was loaded; the size check guards against a shorter path list.
                if (bmp == null && mPicArr.size() > aPosition)
                {
                    bmp = Common.getImage(mPicArr.get(aPosition), true);
                    if (bmp != null)
                        mCache.put(Integer.toString(aPosition), bmp);
                }
                break;

            case Common.MEDIA_TYPE_VIDEO_K:
                // video: show a frame of it
                bmp = mCache.get(Integer.toString(aPosition));
                if (bmp == null && mPicArr.size() > aPosition)
                {
                    // For video, a frame taken from the file is shown instead of the file's own
                    // image.
                    bmp = Common.getFrameVideo(mPicArr.get(aPosition), mPicAdpContent);
                    if (bmp != null)
                        mCache.put(Integer.toString(aPosition), bmp);
                }
                break;

            case Common.MEDIA_TYPE_YOUTUBE_K:
                bmp = mCache.get(Integer.toString(aPosition));
                if (bmp == null && mPicArr.size() > aPosition)
                {
                    bmp = Common.getImage(mPicArr.get(aPosition), true);
                    if (bmp != null)
                        mCache.put(Integer.toString(aPosition), bmp);
                }
                break;
            default:
                break;
            }
            if (bmp != null)
            {
                imageView.setImageBitmap(bmp); 
            }
            else
                imageView.setImageResource(R.drawable.ic_lst_icon_boundary);
            

            newsDetailPictureLayout.setLayoutParams(mLayoutParams);
            newsDetailPictureLayout.setBackgroundResource(mGalItemBg);
            // add view to array
            while (mViews.size() <= aPosition)
                mViews.add(null);
            mViews.set(aPosition, newsDetailPictureLayout);
            
        }
        else
        {
            newsDetailPictureLayout = (LinearLayout) mViews.get(aPosition); 
        }
        
        
        

        return newsDetailPictureLayout;

    }
    
    /**
     * Drops the view list, cache and context so a caller can release them early; later calls to
     * getView would fail because mViews is null.
     */
    @Override
    public void finalize() throws Throwable
    {
        if(mViews != null)
        {
            mViews.clear();
            mViews = null;
        }
        
        if(mCache != null)
        {
            if(mCache.size() > 0)
            {
                mCache.evictAll();                
            }
            
            mCache = null;
        }
        mPicAdpContent = null; 
        mLayoutParams = null;

        super.finalize();
    }

}
