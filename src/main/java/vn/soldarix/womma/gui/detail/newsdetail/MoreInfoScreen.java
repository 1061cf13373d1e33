/*
 * Builds a tabbed screen with an info tab, an optional statistics tab and a more-news tab, each
 * hosting its own activity started with a copy of this activity's intent extras. The statistics
 * tab is added only when Common.getMacAddress matches the "MAC_ADDRESS_KEY" extra (ignoring case),
 * or when the database reports payment 1 for the "ID_NEWS_KEY" extra. A boolean extra can disable
 * the more-news tab, whose index depends on whether statistics was added. onResume and onPause
 * register and unregister an SD-card receiver, and the field tells whether one is currently
 * registered.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;

public class MoreInfoScreen extends TabActivity
{

    /** Listener for SDcard event changes */
    private BroadcastReceiver m_brSDcardEvent = null;
    
    /**
     * Holds the value of the "Do not allow More News" extra; when it is false the more-news tab is
     * disabled at the end of onCreate.
     */
    private boolean allowMoreNews = true;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle aSavedInstanceState)
    {
        super.onCreate(aSavedInstanceState);
        
        setContentView(R.layout.more_info_tab);
        
        allowMoreNews = getIntent().getExtras().getBoolean("Do not allow More News");
        Resources res = getResources();
        TabHost mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        // Each child intent carries every extra of this intent, so the child screens read the same
        // keys, such as the news id and address.
        Intent infoIntent = new Intent(this, InfoScreen.class);
        infoIntent.putExtras(getIntent());
        Intent statisticMapIntent = new Intent(this, StatisticMapScreen.class);
        statisticMapIntent.putExtras(getIntent());
        Intent moreNewsIntent = new Intent(this, MoreNewsScreen.class);
        moreNewsIntent.putExtras(getIntent());

        TabHost.TabSpec infoTab = mTabHost.newTabSpec("infoTab");
        infoTab.setIndicator(getString(R.string.info), res.getDrawable(R.drawable.ic_tab_more_info_layout)).setContent(infoIntent);
        mTabHost.addTab(infoTab);

        // The spec is always built, but it becomes a tab only in one of the two branches below.
        TabHost.TabSpec statisticNewsTab = mTabHost.newTabSpec("statistiNewsTab");
        statisticNewsTab.setIndicator(getString(R.string.STATISTIC_SCREEN), res.getDrawable(R.drawable.ic_tab_more_info_statistic)).setContent(statisticMapIntent);
        
        // Check Mac address
        String macAddress = "";
        if(getIntent() != null && getIntent().getExtras() != null)
        {
            macAddress = getIntent().getExtras().getString("MAC_ADDRESS_KEY");
        }
        // An empty or null extra gives false here, so the payment check decides.
        boolean flgAddStatistic = Common.getMacAddress(getApplicationContext()).equalsIgnoreCase(macAddress);
        if(flgAddStatistic)
        {
            mTabHost.addTab(statisticNewsTab);
        }
        else
        {
            // Check payment
            if(getIntent() != null && getIntent().getExtras() != null)
            {
                DatabaseService dBService = ((GlobalInformation) getApplicationContext()).getmDatabaseService();
                String idNews = getIntent().getExtras().getString("ID_NEWS_KEY");
                // Only a payment value of exactly 1 adds the tab; setting the flag keeps the
                // tab-index choice below correct.
                if(dBService.getPayMent(idNews) == 1)
                {
                    mTabHost.addTab(statisticNewsTab);
                    flgAddStatistic = true;
                }
            }
        }

        TabHost.TabSpec moreNewsTab = mTabHost.newTabSpec("moreNewsTab");
        moreNewsTab.setIndicator(getString(R.string.moreNews), res.getDrawable(R.drawable.ic_tab_more_new_layout)).setContent(moreNewsIntent);

        mTabHost.addTab(moreNewsTab);
        
        // Tab order is info, then statistics if added, then more news; with statistics the
        // more-news tab is child 2, otherwise child 1.
        if (!allowMoreNews)
        {
            if (flgAddStatistic)
            {
                mTabHost.getTabWidget().getChildTabViewAt(2).setEnabled(false);
            }
            else
            {
                mTabHost.getTabWidget().getChildTabViewAt(1).setEnabled(false);
            }
        }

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

        System.gc();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        
        if (m_brSDcardEvent == null)
        {
            // The receiver is registered only when checkSDcard returns false; it is unregistered
            // and nulled in onPause, so the next onResume checks again.
            boolean isSDCardMissing = Common.checkSDcard(this, this);
            if (!isSDCardMissing)
                m_brSDcardEvent = Common.broadcastSDcard(this, this);
        }
    }

}
