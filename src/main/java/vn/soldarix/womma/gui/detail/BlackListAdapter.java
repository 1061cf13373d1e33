/*
 * Binds blacklist entries to list rows, each showing the user and merchant names, a merchant logo
 * and the days left before the entry expires, plus a delete icon shown only when the adapter was
 * built in delete mode. getView sizes each row from the display and loads the logo through a
 * bitmap cache keyed by the logo string. It computes expiry with convertToDate, which reads the
 * stored start date through BlackListSetting.parseStringToDate. The item list is held by
 * reference, so deleting a row here also removes it from the caller's list. When the last row
 * goes, the empty-state text passed in is shown and its container hidden.
 */
package vn.soldarix.womma.gui.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import vn.soldarix.womma.common.BitmapCache;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.BlacklistDto;

public class BlackListAdapter extends BaseAdapter
{
  /**
   * Same list object as the caller's, so removals in the delete handler change the caller's list
   * as well.
   */
  private List<BlacklistDto> arr_items = null;
  private Context mContext;
  private Display mdisplay;
  /**
   * Fixed at construction, so switching delete mode means building a new adapter.
   */
  private boolean mFlgDelete;
  private ImageView mLogo;
  /**
   * Empty-state view and the container it replaces. Both may be null, and then emptying the list
   * changes nothing outside the ListView.
   */
  private TextView mNoNews;
  private LinearLayout mlnLayout;
  private DatabaseService mDatabaseService = null;
  /**
   * Rows that share a logo string share one cached bitmap, so that logo is loaded once.
   */
  private BitmapCache mCache;

  
  public List<BlacklistDto> getArr_items()
  {
    return arr_items;
  }

  public void setArr_items(List<BlacklistDto> arr_items)
  {
    this.arr_items = arr_items;
  }

  public BlackListAdapter(Context context, int textViewResourceId,
      List<BlacklistDto> items, boolean flgDelete, Display display,
      TextView noNews, LinearLayout lnLayoutParam)
  {
    mContext = context;
    arr_items = items;
    mFlgDelete = flgDelete;
    mdisplay = display;
    mNoNews = noNews;
    mlnLayout = lnLayoutParam;
    // The cast requires the application object to be a GlobalInformation, otherwise construction
    // throws ClassCastException.
    mDatabaseService = ((GlobalInformation) context.getApplicationContext())
        .getmDatabaseService();
    mCache = new BitmapCache(Common.MAXIMUM_CACHE_ITEMS_OF_LISTVIEW_K);
  }

  @Override
  public int getCount()
  {
    return arr_items.size();
  }

  @Override
  public Object getItem(int pos)
  {
    return arr_items.get(pos);
  }

  @Override
  public long getItemId(int position)
  {
    // The position doubles as the id, so ids shift when a row above is removed.
    return position;
  }

  @Override
  public View getView(final int pos, View convertView, ViewGroup parent)
  {
    View v = convertView;
    // Recycled rows are reused as they are; every view below is set again on each call so nothing
    // from an earlier position survives.
    if (v == null)
    {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      v = inflater.inflate(R.layout.black_list_item, null);
    }
    
    int width = mdisplay.getWidth();
    int height = mdisplay.getHeight();

    FrameLayout frameLayout = (FrameLayout) v
        .findViewById(R.id.frameLayout);
    // The logo frame gets a fifth of the width less 14 pixels and a ninth of the height less 3. On
    // a 480x800 display that is 82x85, and the text column takes the remaining 398 pixels of
    // width.
    frameLayout.setLayoutParams(new LinearLayout.LayoutParams(width/5
        - 14, height/9 - 3));

    LinearLayout lnLayout = (LinearLayout) v
        .findViewById(R.id.linearLayoutWhiteList);
    lnLayout.setLayoutParams(new LinearLayout.LayoutParams(width
        - (width/5 - 14), height/9 - 3));
    final BlacklistDto entry = arr_items.get(pos);
    RelativeLayout RL_ivDelete = (RelativeLayout) v
        .findViewById(R.id.RL_ic_delete);

    if (mFlgDelete == true)
    {
      RL_ivDelete.setVisibility(View.VISIBLE);
    }
    else
    {
      RL_ivDelete.setVisibility(View.GONE);
    }
    // The listener captures this row's pos and entry; notifyDataSetChanged rebinds every row, so
    // rows below a deleted one get listeners carrying their new positions.
    RL_ivDelete.setOnClickListener(new View.OnClickListener()
    {

      public void onClick(View v)
      {
        // The database row is removed by MAC address first, then the in-memory entry, and the list
        // is redrawn.
        mDatabaseService.deleteBlacklist(entry.getmMacAddress());
        arr_items.remove(pos);
        notifyDataSetChanged();
        if (arr_items.size() == 0)
        {
          if (mNoNews != null && mlnLayout != null)
          {
            mNoNews.setVisibility(View.VISIBLE);
            mNoNews.setText(mContext.getString(R.string.NO_ITEMS));
            mNoNews.refreshDrawableState();
            mlnLayout.setVisibility(View.GONE);
            mlnLayout.refreshDrawableState();
          }
        }
      }
    });
    TextView tvUserName = (TextView) v.findViewById(R.id.user_name);
    tvUserName.setText(entry.getmUserName());
    TextView tvMerchantName = (TextView) v
        .findViewById(R.id.merchant_name);
    tvMerchantName.setText(entry.getmMerchantName());

    TextView dayEnd = (TextView) v.findViewById(R.id.day_black_list);
    mLogo = (ImageView) v.findViewById(R.id.img);
    if (!entry.getmMerchantLogo().equals(""))
    {
      // A cache hit reuses the stored bitmap. On a miss the image comes from Common.getImage and
      // is cached only when non-null, so a failed load is tried again the next time the row is
      // drawn while the placeholder icon shows.
      Bitmap bmp = mCache.get(entry.getmMerchantLogo());
      if (bmp != null)
      {   
        mLogo.setImageBitmap(bmp);
      }
      else 
      {
        Bitmap bmp1 = Common.getImage(entry.getmMerchantLogo(), true);
        if (bmp1 != null)
        {
          mLogo.setImageBitmap(bmp1);
          mCache.put(entry.getmMerchantLogo(), bmp1);
        }
        else {
          mLogo.setImageResource(R.drawable.ic_dlg_black_info);
        }
      }
      
      
    }
    else
    {
     
      mLogo.setImageResource(R.drawable.ic_dlg_black_info);
    }

    String startDate = entry.getmStartedDate();
    int durationTime = entry.getmDuration();
    // duration 4 means the entry never expires
    if (durationTime == Common.BLACK_LIST_DURAIION_FOREVER)
    {
      dayEnd.setText(mContext.getString(R.string.forever));
    }
    else
    {
      // Start dates parse to midnight. A one-week entry viewed three days and ten hours after its
      // start has 3 days 14 hours left; integer division by a day's milliseconds gives 3, and the
      // added 1 makes 4.
      Date nowDate = new Date();
      Date endDate = convertToDate(durationTime, startDate);
      Calendar ca1 = Calendar.getInstance();
      Calendar ca2 = Calendar.getInstance();
      ca1.setTime(endDate);
      ca2.setTime(nowDate);

      // days left, counting today
      long dayLeft = ((ca1.getTime().getTime() - ca2.getTime().getTime()) / 86400000) + 1;

      dayEnd.setText(String.valueOf(dayLeft) + mContext.getString(R.string.DAYS));
    }
    return v;
  }

  // duration codes: 0 = one day, 1 = one week, 2 = one month, 3 = one year
  private Date convertToDate(int durationTime, String startDate)
  {
    // A null start date counts from now, and an unparsable one also falls back to now inside
    // parseStringToDate. An unknown code adds nothing and returns the start itself. A month is a
    // flat 30 days and a year 365, not calendar units.
    Calendar ca1 = Calendar.getInstance();
    Date aSatrtDate = new Date();
    if (startDate != null)
    {
      aSatrtDate = BlackListSetting.parseStringToDate(startDate);
    }
    ca1.setTime(aSatrtDate);
    if (durationTime == Common.BLACK_LIST_DURAIION_ONE_DAY)
    {
      ca1.add(Calendar.DAY_OF_MONTH, 1);
    }
    else if (durationTime == Common.BLACK_LIST_DURAIION_ONE_WEEK)
    {
      ca1.add(Calendar.DAY_OF_MONTH, 7);
    }
    else if (durationTime == Common.BLACK_LIST_DURAIION_ONE_MONTH)
    {
      ca1.add(Calendar.DAY_OF_MONTH, 30);
    }
    else if (durationTime == Common.BLACK_LIST_DURAIION_ONE_YEAR)
    {
      ca1.add(Calendar.DAY_OF_MONTH, 365);
    }
    return ca1.getTime();
  }

  @Override
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    
    // When the adapter is finalized, any cached bitmaps are evicted and the cache reference
    // dropped.
    if (mCache != null) {
      if (mCache.size() > 0) mCache.evictAll();
      
      mCache = null;
    }
  }

}
