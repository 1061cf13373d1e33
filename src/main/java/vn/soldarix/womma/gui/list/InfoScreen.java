/*
 * Shows how many news items are stored against the configured maximum, as capacity, used and free
 * counts plus a progress bar. It also offers rows that open the settings, white list, black list,
 * help and about screens. onCreate binds the views and fills the figures once. onResume fills them
 * again and sets up the title bar of the hosting tab activity, so counts changed on another screen
 * show when this one comes back.
 */
package vn.soldarix.womma.gui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.detail.BlackListScreen;
import vn.soldarix.womma.gui.detail.WhiteListScreen;
import vn.soldarix.womma.gui.setting.AboutScreen;
import vn.soldarix.womma.gui.setting.HelpScreen;
import vn.soldarix.womma.gui.setting.SettingScreen;
import vn.soldarix.womma.service.db.DatabaseService;

public class InfoScreen extends Activity {

	/**
	 * Taken from the GlobalInformation application object; it supplies both the stored news count
	 * and the MaximumNewsNumber setting.
	 */
	private DatabaseService mDatabaseService = null;
	private TextView capacity;
	private TextView used;
	private TextView free;
	private ProgressBar prBar;
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		GlobalInformation aGlobalInformation = (GlobalInformation)getApplicationContext();
		mDatabaseService = aGlobalInformation.getmDatabaseService();
		setContentView(R.layout.infor_screen);
		
		prBar = (ProgressBar) findViewById(R.id.progress_horizontal);
		capacity = (TextView) findViewById(R.id.infor_capacity);
		used = (TextView) findViewById(R.id.infor_used);
		free = (TextView) findViewById(R.id.infor_free);
		
		// Free is capacity minus used: with a maximum of 100 and 30 stored, the rows read 100, 30
		// and 70, and the bar shows 30 of 100. If more items are stored than the maximum, free
		// becomes negative.
		int newsCurrent = mDatabaseService.getCountNewsInDatabase();
		int newsCapacity = mDatabaseService.getSettings("MaximumNewsNumber");
		
		capacity.setText(getString(R.string.infor_capacity) + ": " + String.valueOf(newsCapacity)+" " + getString(R.string.NEWS_INFO_SCREEN));
		used.setText("  "+ getString(R.string.infor_used) + ": " + String.valueOf(newsCurrent) +" " + getString(R.string.NEWS_INFO_SCREEN));
		free.setText("  "+getString(R.string.infor_free) + ": " +  String.valueOf(newsCapacity-newsCurrent)+" " + getString(R.string.NEWS_INFO_SCREEN));
		// max first, so the progress is not clamped to the default maximum
		prBar.setMax(newsCapacity);
		prBar.setProgress(newsCurrent);
		
      	TableRow rootView_setting = (TableRow) findViewById(R.id.settingRow);
      	rootView_setting.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View view) {
      			startActivity(new Intent(getApplicationContext(), SettingScreen.class));
      		}
      	});
        
      	TableRow rootView_whitelist = (TableRow) findViewById(R.id.whitelistRow);
      	rootView_whitelist.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View view) {
      			// start the activity
				Intent whiteListIntent = new Intent(getApplicationContext(), WhiteListScreen.class);
				// Opened for a result with its own request code, as is the black list with 568, so
				// the two returns can be told apart.
				startActivityForResult(whiteListIntent, 567);
      		}
      	});
      	
      	TableRow rootView_blacklist = (TableRow) findViewById(R.id.blacklistRow);
      	rootView_blacklist.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View view) {
      			// start the activity
				Intent blackListIntent = new Intent(getApplicationContext(), BlackListScreen.class);
				startActivityForResult(blackListIntent, 568);
      		}
      	});
      	
      	TableRow rootView_help = (TableRow) findViewById(R.id.helpRow);
      	rootView_help.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View view) {
      			startActivity(new Intent(getApplicationContext(), HelpScreen.class));
      		}
      	});
      	
      	TableRow rootView_about = (TableRow) findViewById(R.id.aboutRow);
      	rootView_about.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View view) {
      			startActivity(new Intent(getApplicationContext(), AboutScreen.class));
      		}
      	});
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dropping the view references after destruction means the activity object no longer holds
		// onto them.
		capacity = null;
		used = null;
		free = null;
		prBar = null;
		
	}



	@Override
	protected void onResume() {
		
		super.onResume();
		
        /*
         *  Customize Title Bar on the each screen
         */
		RelativeLayout titleBarLayout = (RelativeLayout) TabBarActivity.mMainTabBarActivity.findViewById(R.id.title_bar_layout);
		// The title bar belongs to TabBarActivity's static main instance, so that instance must
		// already exist whenever this tab resumes. Here the bar is made visible and given this
		// screen's title.
		titleBarLayout.setVisibility(View.VISIBLE);

        /**
         * Set title bar's title
         */
        TextView myTitle = (TextView) TabBarActivity.mMainTabBarActivity.findViewById(R.id.id_ctb_title);
        myTitle.setText(getString(R.string.INFO_SCREEN_ID));
        // Recomputes the same figures as onCreate, so they reflect news added or removed while
        // another screen was in front.
        int iNewsCurrent = mDatabaseService.getCountNewsInDatabase();
		int iNewsCapacity = mDatabaseService.getSettings("MaximumNewsNumber");
		capacity.setText(getString(R.string.infor_capacity) + ": " + String.valueOf(iNewsCapacity)+" " + getString(R.string.NEWS_INFO_SCREEN));
		used.setText("  "+ getString(R.string.infor_used) + ": " + String.valueOf(iNewsCurrent) +" " + getString(R.string.NEWS_INFO_SCREEN));
		free.setText("  "+getString(R.string.infor_free) + ": " +  String.valueOf(iNewsCapacity-iNewsCurrent)+" " + getString(R.string.NEWS_INFO_SCREEN));
		prBar.setMax(iNewsCapacity);
		prBar.setProgress(iNewsCurrent);
		Common.setInvisibleButtonStatusBar();
	}

}
