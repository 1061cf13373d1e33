/*
 * Lists news that relate to the news id and address passed in the intent, loaded from
 * DatabaseService into the public static moreNewsList that backs the list adapter. onResume calls
 * setListView, which starts BackgoundAsynctask only when the database count differs from
 * mTotalOfNews; otherwise it just redraws from the current list. Tapping an item opens
 * NewsDetailScreen with only a position and category key, while a long press opens a quick action
 * whose delete and share options act on currPosition. Shaking the device sorts the list with
 * NewsComparator and animates the rows. The SD-card receiver and accelerometer listener are
 * registered in onResume and removed in onPause.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GaTracker;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NewsComparator;
import vn.soldarix.womma.common.ShakeEventListener;
import vn.soldarix.womma.gui.list.ActionItem;
import vn.soldarix.womma.gui.list.NewsArrayAdapter;
import vn.soldarix.womma.gui.list.QuickAction;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.NewsDto;

public class MoreNewsScreen extends Activity
{

    private ListView mMoreNewsListView;

    /** Listener for SDcard event changes */
    private BroadcastReceiver m_brSDcardEvent = null;

    private Display mDisplay;
    private String mMacAddress;
    private String idNews = null;
    /**
     * Position of the last long-pressed row; -1 until a long press happens, and deleteNews ignores
     * negative positions.
     */
    private int currPosition = -1;

    private QuickAction mQuickAction;

    /** List of news shown in this screen */
    public static List<NewsDto> moreNewsList = null;
    private NewsArrayAdapter mNewsArrayAdapter = null;

    /** The total of news */
    public int mTotalOfNews = 0;

    private ProgressDialog mProgressDialog;

    private BackgoundAsynctask mBg;

    private GaTracker mGaTracker;
    private GoogleAnalytics mGaInstance;

    private DatabaseService mDatabaseService = null;

    private SensorManager mSensorManager;
    private ShakeEventListener mSensorListener;

    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);
        
        // Get database service
        mDatabaseService = ((GlobalInformation) getApplicationContext()).getmDatabaseService();

        // GA tracker
        mGaInstance = GoogleAnalytics.getInstance(this);
        // The tracker reports delete and share events for single news items from the quick action.
        mGaTracker = new GaTracker(getApplicationContext(), mGaInstance, mDatabaseService);
        
        Bundle bundle = getIntent().getExtras();

        // Both extras are passed to the database queries that count and load the list.
        mMacAddress = bundle.getString("MAC_ADDRESS_KEY");
        idNews = bundle.getString("ID_NEWS_KEY");

        // Without a news id there is nothing to show
        if(idNews == null)
        {
            finish();
        }
        else
        {
            // The custom title must be requested before setContentView, which is why the call
            // comes first only in this branch.
            if(idNews.equals("MERCHANT_DEFAULT_ID_NEWS"))
            {
                requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
                setContentView(R.layout.more_news);

                getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.more_news_title_bar);
                ((TextView) findViewById(R.id.title_bar)).setText(getString(R.string.MERCHANT_NEWS));
                ((TextView) findViewById(R.id.title_bar)).setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));
            }
            else
            {
                setContentView(R.layout.more_news);
            }

            // Init some value
            mDisplay = getWindowManager().getDefaultDisplay();
            mMoreNewsListView = (ListView) findViewById(R.id.moreNewsList);
            // Set quick actions
            setQuickAction();

            // The adapter is built around this same list instance, so the clear and addAll in
            // onPostExecute change what the adapter shows.
            moreNewsList = new ArrayList<NewsDto>();
            mTotalOfNews = 0;
            mNewsArrayAdapter = new NewsArrayAdapter(MoreNewsScreen.this, R.layout.item_list, moreNewsList, false, mDisplay, null, null, null);
            mMoreNewsListView.setAdapter(mNewsArrayAdapter);
            mMoreNewsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent i = new Intent(getApplicationContext(), NewsDetailScreen.class);
                    // Only the position is passed, so the detail screen gets the news by its index
                    // in the list as it is ordered at that moment.
                    i.putExtra("POSITION_NEWS_KEY", position);
                    i.putExtra("CATEGORY_NAME_KEY", getString(R.string.CATEGORY_MORE_NEWS_ID));
                    startActivityForResult(i, Common.BACK_FROM_NEWSDETAIL_ACTIVITY_K);
                }

            });

            mMoreNewsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
            {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // The row index is saved for the quick action, which handles delete and share
                    // later.
                    mQuickAction.show(view);
                    currPosition = position;
                    return true;
                }

            });
            // Stop item animation while scrolling
            mMoreNewsListView.setOnScrollListener(new AbsListView.OnScrollListener()
            {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Any change in scroll state stops the row animation; only a shake turns it
                    // back on.
                    mNewsArrayAdapter.setmAnimationFlg(false);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                }

            });
            
            
            // Init sensor
            mSensorManager = (SensorManager)  getSystemService(Context.SENSOR_SERVICE);
            mSensorListener = new ShakeEventListener();               
          
            mSensorListener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

              @Override
              public void onShake()
              {
                  // Skips sorting and redrawing when the list is null after onDestroy or empty.
                  if(moreNewsList != null && moreNewsList.size() > 0)
                  {
                      Collections.sort(moreNewsList, new NewsComparator());
                      mNewsArrayAdapter.setmAnimationFlg(true);
                      mNewsArrayAdapter.notifyDataSetChanged();
                  }
              }
            });
            // end init sensor
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // dispatch before destroy
        GAServiceManager.getInstance().dispatch();
        
        // Detaching the adapter before dropping references lets the list view and adapter be
        // released together.
        if(mMoreNewsListView != null)
        {
            mMoreNewsListView.setAdapter(null);
            mMoreNewsListView = null;
        }

        // Clean view
        if(mNewsArrayAdapter != null)
        {
            try
            {
                mNewsArrayAdapter.finalize();
                mNewsArrayAdapter = null;
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        // Cancelling stops a load that is still running from delivering results to a destroyed
        // screen.
        if (mBg != null)
        {
            mBg.cancel(true);
        }
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        mDisplay = null;
        mMacAddress = null;
        idNews = null;
        mQuickAction = null;
        // Drops the static reference so the news entries are not kept after the screen is gone.
        moreNewsList = null;
        System.gc();
    }

    @Override
    public void onBackPressed()
    {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // unregister receiver
        if (m_brSDcardEvent != null)
        {
            this.unregisterReceiver(m_brSDcardEvent);
            m_brSDcardEvent = null;
        }
        
        // The manager is null when onCreate finished early for a missing news id.
        if(mSensorManager != null)
        {
            // Stop the sensor listener
            mSensorManager.unregisterListener(mSensorListener);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (m_brSDcardEvent == null)
        {
            boolean isSDCardMissing = Common.checkSDcard(this, this);
            if (!isSDCardMissing)
                m_brSDcardEvent = Common.broadcastSDcard(this, this);
        }
        
        // Start the sensor listener
        mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        
        // Runs on every resume, so deletions made elsewhere change the database count and trigger
        // a reload here.
        setListView();
    }

   

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    private void setQuickAction()
    {
        ActionItem deleteAction = new ActionItem();
        deleteAction.setTitle(getString(R.string.multiselect_delete));
        deleteAction.setIcon(getResources().getDrawable(R.drawable.ic_delete));

        ActionItem shareAction = new ActionItem();
        shareAction.setIcon(getResources().getDrawable(R.drawable.ic_dlg_share));
        shareAction.setTitle(getString(R.string.news_detail_popup_function_share));

        // Item order matters: the click listener treats index 0 as delete and index 1 as share.
        mQuickAction = new QuickAction(this);

        mQuickAction.addActionItem(deleteAction);
        mQuickAction.addActionItem(shareAction);

        mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
            @Override
            public void onItemClick(int pos)
            {
                if (pos == 0)
                {
                    // A successful delete has already removed the row and lowered mTotalOfNews, so
                    // setListView finds the counts equal and only redraws.
                    if (deleteNews(currPosition))
                    {
                        // Update list view
                        setListView();
                    }
                }
                else if (pos == 1)
                {
                    try
                    {
                        // Share on facebook
                        NewsDto dto = moreNewsList.get(currPosition);
                        mGaTracker.sendEvent(dto, "Shared", 0l);
                        // getParent() is the activity hosting this one, such as the tab screen
                        // that opens it.
                        Common.shareFacebook(getParent(), moreNewsList.get(currPosition), null);
                    }
                    catch (IOException e)
                    {
                    }
                }

            }
        });

        mQuickAction.setOnDismissListener(new PopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {

            }
        });
    }

    private void setListView()
    {
        // The count comes from the same address and news id as the list query in the background
        // task.
        int numberOfNews = mDatabaseService.getNumberNewsSortByMacAddress(mMacAddress, idNews);
        if (mTotalOfNews != numberOfNews)
        {
            mBg = new BackgoundAsynctask(mMacAddress, idNews);
            mBg.execute();
            // The total is updated as soon as loading starts, so a resume before the load ends
            // does not start a second task.
            mTotalOfNews = numberOfNews;
        }
        else
        {
            // Shows the empty message when the counts match and the list has no entries, for
            // example both 0 on the first resume.
            if(moreNewsList.size() == 0)
            {
                ((TextView) findViewById(R.id.noNews_moreNews)).setVisibility(View.VISIBLE);
            }
            // build news adapter
            mNewsArrayAdapter.setmAnimationFlg(false);
            mNewsArrayAdapter.setArr_items(moreNewsList);
            mNewsArrayAdapter.notifyDataSetChanged();
        }
    }

    private boolean deleteNews(int pos)
    {
        boolean deleted = false;
        if (pos >= 0)
        {
            // pos is a row index in moreNewsList, which matches the adapter's rows because the
            // adapter holds this same list.
            NewsDto newsDto = moreNewsList.get(pos);
            mGaTracker.sendEvent(newsDto, "Deleted", 0l);
            // The database row is found by news id, address, creation date in yyyy-MM-dd form and
            // category, all taken from the entry.
            deleted = mDatabaseService.deleteNews(newsDto.getmIdNews(), newsDto.getmMacAddress(), Common.convertFormatDate("yyyy-MM-dd", newsDto.getmCreatedDate()),
                    newsDto.getmCategory());
            if (deleted)
            {
                moreNewsList.remove(pos);
                // Keeps the total in step with the database: with 5 stored and one deleted, both
                // are 4, so no reload follows.
                mTotalOfNews--;
            }
        }
        return deleted;
    }
    
    /**
     * Loads the news list off the main thread, with a progress dialog from onPreExecute until
     * onPostExecute fills the list.
     */
    public class BackgoundAsynctask extends AsyncTask<Void, Void, List<NewsDto>>
    {
        String macAddress = null;
        String idNews = null;

        public BackgoundAsynctask(String aMacAddress, String aIdNews)
        {
            super();
            macAddress = aMacAddress;
            idNews = aIdNews;
        }

        @Override
        protected List<NewsDto> doInBackground(Void... params)
        {
            // The list returned here is handed to onPostExecute on the main thread, which copies
            // it into moreNewsList.
            return mDatabaseService.getNewsListSortByMacAddress(mMacAddress, idNews);
        }

        @Override
        protected void onPostExecute(List<NewsDto> result)
        {
            super.onPostExecute(result);

            // Dismiss proggressDialog
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }

            // The list is cleared and refilled in place instead of replaced, so the adapter's
            // reference stays valid.
            moreNewsList.clear();
            moreNewsList.addAll(result);
            // Show the empty message when there is no news
            if(moreNewsList.size() == 0)
            {
                ((TextView) findViewById(R.id.noNews_moreNews)).setVisibility(View.VISIBLE);
            }

            // build news adapter
            mNewsArrayAdapter.setmAnimationFlg(false);
            mNewsArrayAdapter.setArr_items(moreNewsList);
            mNewsArrayAdapter.notifyDataSetChanged();

            if (!isCancelled())
                cancel(true);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // dismiss old progressDialog, then show a new one
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            // The dialog is indeterminate, has an empty title and shows the Loading string.
            mProgressDialog = ProgressDialog.show(MoreNewsScreen.this, "", getApplicationContext().getString(R.string.Loading), true);
        }

    }

}
