/*
 * Builds the app's main window. It records itself in a static field, requests the custom title
 * feature, loads the tab layout and adds five tabs; each tab is an Intent that the TabHost starts
 * as a child activity. addTab builds a TabSpec from a tag, a label string and an icon drawable.
 * Tabs appear in the order of the addTab calls, and the first one added is started and shown at
 * once.
 */
package vn.soldarix.womma.gui.list;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * The tab host that SplashScreen opens: Home, Favorites, Search, Merchant and Info. Its window
 * carries the custom title bar that every tab looks up through mMainTabBarActivity.
 */
public class TabBarActivity extends TabActivity {

	/**
	 * The running tab host. The tab screens find the shared title bar views through it, so it is
	 * set before the first tab is added.
	 */
	public static TabBarActivity mMainTabBarActivity = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMainTabBarActivity = this;

		// The feature is requested here, before setContentView; HomeScreen, the first tab, then
		// installs R.layout.custom_title_bar into this window.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.tab_screen);

		Resources res = getResources();
		TabHost tabHost = getTabHost();

		// Home goes first: adding the first tab starts HomeScreen, whose onCreate sets the title
		// bar the other tabs need.
		addTab(tabHost, "home", getString(R.string.HOME_SCREEN_ID),
				res, R.drawable.ic_tab_home_layout, HomeScreen.class);
		addTab(tabHost, "favorites", getString(R.string.FAVORITES_SCREEN_ID),
				res, R.drawable.ic_tab_favorites_layout, FavoriteScreen.class);
		addTab(tabHost, "search", getString(R.string.SEARCH_SCREEN_ID),
				res, R.drawable.ic_tab_search_layout, SearchScreen.class);
		addTab(tabHost, "merchant", getString(R.string.MERCHANT_SCREEN_ID),
				res, R.drawable.ic_tab_merchant_layout, MerchantScreen.class);
		addTab(tabHost, "info", getString(R.string.INFO_SCREEN_ID),
				res, R.drawable.ic_tab_info_layout, InfoScreen.class);
	}

	/**
	 * aTag identifies the tab inside the TabHost and is separate from the label shown. Tags here
	 * are fixed words; labels come from string resources.
	 */
	private void addTab(TabHost aTabHost, String aTag, String aLabel, Resources aRes,
			int aIcon, Class<?> aScreen) {
		TabHost.TabSpec spec = aTabHost.newTabSpec(aTag);
		// Content given as an Intent makes the TabHost start aScreen as a child activity when the
		// tab is first shown.
		spec.setIndicator(aLabel, aRes.getDrawable(aIcon)).setContent(new Intent(this, aScreen));
		aTabHost.addTab(spec);
	}
}
