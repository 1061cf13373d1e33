/*
 * Shows the blacklist as a list whose rows open a detail screen for extending an entry, with
 * Delete and Done buttons that switch rows in and out of delete mode. setWhiteList reloads the
 * list from the database and builds a fresh BlackListAdapter. It runs at creation, on either
 * button and whenever the detail screen returns, so the adapter carries the current mode and data.
 * The static blackList and the adapter's list are one object, so removals made from the long-press
 * menu or from a row's delete icon show in both. An SD-card receiver is registered on resume and
 * released on pause.
 */
package vn.soldarix.womma.gui.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.list.ActionItem;
import vn.soldarix.womma.gui.list.QuickAction;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.BlacklistDto;

public class BlackListScreen extends Activity
{

  private ListView mListView;
  private LinearLayout lnLayout;
  private BlackListAdapter mAdapter = null;
  private BroadcastReceiver m_brSDcardEvent = null;
  private Display mDisplay;
  /**
   * Replaced on each reload, and always the very list the current adapter holds.
   */
  public static List<BlacklistDto> blackList = null;
  private TextView noNews;
  private boolean mFlagDelete;
  private ImageButton mDone, mDelete;
  private DatabaseService mDatabaseService = null;

  /**
   * Row index of the last long press, set before the menu is shown and read when its item is
   * chosen.
   */
  private int currPost;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    mDatabaseService = ((GlobalInformation) this.getApplicationContext())
        .getmDatabaseService();
    // The custom title feature must be requested before setContentView, and setFeatureInt must
    // come after it, which is the order used here.
    this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
    mDisplay = getWindowManager().getDefaultDisplay();

    mFlagDelete = false;
    setContentView(R.layout.white_list_screen);
    // Keeps blackList non-null until setWhiteList replaces it with the database result.
    blackList = new ArrayList<BlacklistDto>();
    this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
        R.layout.custom_white_list_title);
    TextView title = (TextView) findViewById(R.id.id_white_list_title);
    title.setText(this.getString(R.string.blacklist));
    title.setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));

    mDone = (ImageButton) findViewById(R.id.btnDone);
    mDelete = (ImageButton) findViewById(R.id.btnDelete);
    lnLayout = (LinearLayout) findViewById(R.id.id_button);

    mDone.setVisibility(View.INVISIBLE);
    mDelete.setVisibility(View.VISIBLE);
    // The reload is needed because the flag reaches the rows only through a newly built adapter.
    mDone.setOnClickListener(new View.OnClickListener()
    {

      public void onClick(View v)
      {
        mDone.setVisibility(View.INVISIBLE);
        mDelete.setVisibility(View.VISIBLE);
        mFlagDelete = false;
        setWhiteList();
      }
    });

    mDelete.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        mDone.setVisibility(View.VISIBLE);
        mDelete.setVisibility(View.INVISIBLE);
        mFlagDelete = true;
        setWhiteList();
      }
    });
    // This first call also assigns mListView, which the long-click listener below is set on, so it
    // must run before that listener is attached.
    setWhiteList();

    ActionItem mDetailAction = new ActionItem();
    mDetailAction.setTitle(this.getString(R.string.multiselect_delete));
    mDetailAction.setIcon(this.getResources().getDrawable(
        R.drawable.ic_delete));

    final QuickAction mQuickAction = new QuickAction(this);
    mQuickAction.addActionItem(mDetailAction);

    mQuickAction
        .setOnActionItemClickListener(new QuickAction.OnActionItemClickListener()
        {
          public void onItemClick(int pos)
          {

            // The user's status is set to 0 and the blacklist row deleted, both keyed by MAC
            // address, before the in-memory entry goes. The pos argument is ignored because the
            // menu holds one item.
            mDatabaseService.updateUserStatus(
                blackList.get(currPost).getmMacAddress(), 0);
            mDatabaseService.deleteBlacklist(blackList.get(currPost).getmMacAddress());
            blackList.remove(currPost);
            mAdapter.notifyDataSetChanged();
            // When the last entry goes, the no-items text is shown and lnLayout hidden, matching
            // what setWhiteList does for an empty result.
            if (blackList.size() == 0)
            {
              if (noNews != null && lnLayout != null)
              {
                noNews.setVisibility(View.VISIBLE);
                noNews.setText(getString(R.string.NO_ITEMS));
                noNews.refreshDrawableState();
                lnLayout.setVisibility(View.GONE);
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

    mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {

      public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
          long id)
      {
        // The position is stored first, then the menu opens anchored to the pressed row's view.
        currPost = position;

        mQuickAction.show(view);

        // Returning true consumes the long press, so the row's click does not follow it.
        return true;

      }
    });

  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    
    // Releases the receiver registered in onResume. The null reset lets the next resume register
    // again.
    if (m_brSDcardEvent != null)
    {
      unregisterReceiver(m_brSDcardEvent);
      m_brSDcardEvent = null;
    }
  }
  
  @Override
  protected void onResume()
  {
    super.onResume();
    
    if (m_brSDcardEvent == null)
    {      
      // A receiver is registered only when checkSDcard returns false. Otherwise the field stays
      // null and onPause skips unregistering.
      boolean isSDCardMissing = Common.checkSDcard(BlackListScreen.this, this);
      if (!isSDCardMissing) m_brSDcardEvent = Common.broadcastSDcard(BlackListScreen.this, this);
    }
  }
  
  @Override
  protected void onDestroy()
  {
    super.onDestroy();

    // Detaching the adapter and clearing listeners drops references from views to this activity
    // and its anonymous listeners; System.gc only requests a collection.
    if (mListView != null) {
      mListView.setAdapter(null);
      mListView = null;
    }
    
    mDisplay = null;
    
    mAdapter = null;
    noNews = null;
    lnLayout = null;
    
    if (mDone != null) {
      mDone.setOnClickListener(null);
      mDone = null;
    }
    
    if (mDelete != null) {
      mDelete.setOnClickListener(null);
      mDelete = null;
    }
    
    System.gc();
  }

  private void setWhiteList()
  {

    mListView = (ListView) findViewById(R.id.white_list_view_item);
    noNews = (TextView) findViewById(R.id.no_user_white_list);
    blackList = mDatabaseService.getListBlacklist(1);
    // An empty result shows the no-items text and hides lnLayout. Otherwise the text is cleared
    // and made INVISIBLE, so it still keeps its space in the layout.
    if (blackList.size() == 0)
    {
      noNews.setText(this.getString(R.string.NO_ITEMS));
      noNews.setVisibility(View.VISIBLE);
      lnLayout.setVisibility(View.GONE);
    }
    else
    {
      noNews.setText("");
      lnLayout.setVisibility(View.VISIBLE);
      noNews.setVisibility(View.INVISIBLE);
    }
    // Each reload discards the old adapter, so the new one takes the current delete flag and the
    // freshly loaded list.
    mAdapter = new BlackListAdapter(this, R.layout.black_list_item, blackList,
        mFlagDelete, mDisplay, noNews, lnLayout);
    mListView.setAdapter(mAdapter);
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id)
      {
        // The detail screen reads back these extras under the same keys. Request code 77 is not
        // checked, because onActivityResult reloads for any result.
        Intent i = new Intent(getApplicationContext(), BlackListSetting.class);
        i.putExtra("POSITION_NEWS_KEY", position);
        i.putExtra("userName", blackList.get(position).getmUserName());
        i.putExtra("macAddress", blackList.get(position).getmMacAddress());
        i.putExtra("merchantName", blackList.get(position).getmMerchantName());
        i.putExtra("merchantLogo", blackList.get(position).getmMerchantLogo());
        i.putExtra("title", blackList.get(position).getmTitle());
        i.putExtra("startDate", blackList.get(position).getmStartedDate());
        i.putExtra("duration", blackList.get(position).getmDuration());
        startActivityForResult(i, 77);
      }
    });

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Reloading on every return picks up a start date and duration saved by the detail screen.
    setWhiteList();
  }

}
