/*
 * Displays one blacklist entry passed in through intent extras and lets the user choose a new
 * duration for it. onCreate fills the views and derives the end date from the stored start date.
 * The extension button opens a duration popup; the chosen text is mapped to a numeric code, saved
 * with today as the new start date, and turned back into an end date for display. Dates are stored
 * as yyyy-MM-dd and shown as MM/dd/yyyy. parseStringToDate reads the stored form here and in the
 * list adapter.
 */
package vn.soldarix.womma.gui.detail;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.setting.Popup;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.db.DatabaseService;

/**
 * Shows the details of a blacklisted user and lets the blacklist period be
 * extended.
 */

public class BlackListSetting extends Activity
{

  private String mUserName;
  private String mMacAddress;
  private String mMerchantName;
  private String mMerchantLogo;
  private String mStartDate;
  private String mEndDate;
  private String mTitleNews;
  /**
   * Duration code of the entry. It is handed to the popup when it opens and is overwritten by each
   * selection.
   */
  private int duration = 0;
  private Bitmap mLogoBmp;
  private DatabaseService mDatabaseService = null;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mDatabaseService = ((GlobalInformation) this.getApplicationContext())
        .getmDatabaseService();
    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    setContentView(R.layout.black_list_setting);
    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        R.layout.custom_white_list_title);

    // Without extras the strings stay null and duration stays 0.
    if (this.getIntent().getExtras() != null)
    {
      mUserName = this.getIntent().getExtras().getString("userName");
      mMacAddress = this.getIntent().getExtras().getString("macAddress");
      mMerchantName = this.getIntent().getExtras().getString("merchantName");
      mMerchantLogo = this.getIntent().getExtras().getString("merchantLogo");
      mStartDate = this.getIntent().getExtras().getString("startDate");
      mTitleNews = this.getIntent().getExtras().getString("title");
      duration = this.getIntent().getExtras().getInt("duration");
    }
    // The logo is fetched only for a non-empty name, and any earlier bitmap is recycled first.
    // When the fetch returns null, the layout's own image remains.
    if (mMerchantLogo != null && mMerchantLogo.length() > 0)
    {
      ImageView userIcon = (ImageView) findViewById(R.id.img);
      if (mLogoBmp != null)
      {
        mLogoBmp.recycle();
        mLogoBmp = null;
      }
      mLogoBmp = Common.getImage(mMerchantLogo, true);
      if (mLogoBmp != null) userIcon.setImageBitmap(mLogoBmp);
    }
    TextView userName = (TextView) findViewById(R.id.user_name);
    userName.setText(mUserName);
    if (mMerchantName != null && mMerchantName.length() > 0)
    {
      TextView macAdress = (TextView) findViewById(R.id.mac_address);
      macAdress.setText(mMerchantName);
    }
    final TextView startDate = (TextView) findViewById(R.id.tv_start_date);
    final TextView endDate = (TextView) findViewById(R.id.tv_end_date);
    // The end date is derived only when a start date is present. The start is shown reformatted
    // from yyyy-MM-dd to MM/dd/yyyy.
    if (mStartDate != null && !mStartDate.equals(""))
    {
      startDate.setText(String.valueOf(DateFormat.format("MM/dd/yyyy",
          parseStringToDate(mStartDate))));
      mEndDate = convertToDate(duration, mStartDate);
    }
    endDate.setText(mEndDate);
    TextView titleNews = (TextView) findViewById(R.id.tv_title);
    titleNews.setText(mTitleNews);
    TextView title = (TextView) findViewById(R.id.id_white_list_title);
    title.setText(this.getString(R.string.BLACKLIST_TITLE));
    title.setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));
    LinearLayout lnLayout = (LinearLayout) findViewById(R.id.id_button);
    lnLayout.setVisibility(View.GONE);
    
    final Button btnExtention = (Button) findViewById(R.id.extention_button);
    btnExtention.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The button stays disabled while the popup is open and is enabled again on a selection or
        // a cancel, so no second popup starts from it meanwhile.
        btnExtention.setEnabled(false);
        // 109 selects the blacklist duration popup
        Popup popup = new Popup(BlackListSetting.this,
            109, duration);

        popup.setmPopupListener(new OnPopupItemSelectedListener()
        {

          @Override
          public void PopupItemSelectedEvent(String aItem)
          {
            // Unrecognised text gives -1, which is saved as it is. convertToDate adds no days for
            // it, so the end shown equals today.
            duration = getValueBlacklistDuration(aItem);
            Date aStarDate =  new Date();
            // Today is written as yyyy-MM-dd so parseStringToDate can read it back, both here and
            // in the list adapter.
            String startDdate = String.valueOf(DateFormat.format("yyyy-MM-dd",
                aStarDate));
            mDatabaseService.updateBlacklistDuration(mMacAddress, startDdate,
                duration);
            // The end date counts from the start date just stored, so the end shown here agrees
            // with the days left on the list.
            mEndDate = convertToDate(duration, startDdate);
            endDate.setText(mEndDate);
            endDate.refreshDrawableState();
            btnExtention.setEnabled(true);
          }
        });
        popup.getmAlertDialog()
            .setOnCancelListener(new DialogInterface.OnCancelListener()
        {

          @Override
          public void onCancel(DialogInterface dialog)
          {
            btnExtention.setEnabled(true);

          }
        });
        popup.showPopup();
      }

    });

  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    mUserName = null;
    mMacAddress = null;
    mStartDate = null;
    mEndDate = null;
    mTitleNews = null;
    
    // Recycling frees the bitmap's pixel memory now rather than waiting for collection.
    if (mLogoBmp != null) {
      mLogoBmp.recycle();
      mLogoBmp = null;
    }
  }

  // maps the selected popup text to its duration code, -1 if unknown
  private int getValueBlacklistDuration(String strDuration)
  {
    // The popup text is compared with the localized strings, so the popup must offer exactly these
    // texts. For example, the oneWeek text yields 1.
    if (strDuration.equals(this.getString(R.string.oneDay)))
    {
      return 0;
    }
    else if (strDuration.equals(this.getString(R.string.oneWeek)))
    {
      return 1;
    }
    else if (strDuration.equals(this.getString(R.string.oneMonth)))
    {
      return 2;
    }
    else if (strDuration.equals(this.getString(R.string.oneYear)))
    {
      return 3;
    }
    else if (strDuration.equals(this.getString(R.string.forever)))
    {
      return 4;
    }
    else
      return -1;
  }

  // the end date is counted from the given start date
  private String convertToDate(int durationTime, String startDate)
  {
    // A start on day 0 with the one-month code ends on day 30 regardless of month length. The
    // forever code returns the forever label instead of a date, and an unknown code returns the
    // start date reformatted.
    Calendar ca1 = Calendar.getInstance();
    ca1.setTime(parseStringToDate(startDate));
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
    String endDate = "";
    if (durationTime == Common.BLACK_LIST_DURAIION_FOREVER)
    {
      endDate = this.getString(R.string.forever);
    }
    else
    {
      endDate = String.valueOf(DateFormat.format("MM/dd/yyyy", ca1.getTime()));
    }
    return endDate;
  }

  public static Date parseStringToDate(String aDate)
  {
    Date aDateAfter;
    // A new formatter is built on each call and parses to midnight in the default time zone. Text
    // that does not begin with a yyyy-MM-dd date falls back to the current time, so a parse
    // failure never returns null.
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    try
    {
      aDateAfter = df.parse(aDate);
    }
    catch (ParseException e)
    {
      aDateAfter = new Date();
      e.printStackTrace();
    }
    return aDateAfter;
  }
}
