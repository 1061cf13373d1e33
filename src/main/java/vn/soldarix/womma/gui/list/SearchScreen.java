/*
 * Runs a keyword search over stored news and shows the hits in a list, using the search field and
 * button that sit in the shared tab bar. Each search runs the database query on an AsyncTask,
 * shows a progress dialog meanwhile, and copies the results into the static listNews that the
 * adapter displays. A long press opens one of several prebuilt action menus, chosen by who sent
 * the item, whether it is a favorite and the sender's list status. The action listener finds its
 * item through currPost, so a press must set currPost before a menu opens. onResume reruns the
 * search and registers a shake listener that re-sorts the list, and onPause unregisters it.
 */
package vn.soldarix.womma.gui.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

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
import vn.soldarix.womma.gui.detail.newsdetail.NewsDetailScreen;
import vn.soldarix.womma.gui.setting.Popup;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.NewsDto;

public class SearchScreen extends Activity {

	/**
	 * Created lazily on the first non-empty result and set back to null whenever the list becomes
	 * empty, so a null adapter means nothing is on screen.
	 */
	private NewsArrayAdapter adapter = null;
	private ListView mListView = null;
	private TextView noNews;
	private EditText mInputText;
	private ImageView mSearchButton = null;
	/**
	 * Holds the current results; every update clears and refills or edits this same instance, so
	 * the adapter handed this list sees each change.
	 */
	public static List<NewsDto> listNews = null;
	private DatabaseService mDatabaseService = null;

	private GaTracker mGaTracker;
	private GoogleAnalytics mGaInstance;
	/**
	 * Position of the row last clicked or long-pressed; the quick-action handlers read it to find
	 * the NewsDto they act on.
	 */
	private int currPost;
	private String txtInput;
	private ProgressDialog mProgressDialog;
	/**
	 * Only the most recently started search task is kept here, which is the one onDestroy cancels.
	 */
	private BackgoundAsynctask mBg = null;
	private ShakeEventListener mSensorListener;
	private SensorManager mSensorManager;
	private Display mDisplay = null;
	private FrameLayout frameLayout;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mDatabaseService = ((GlobalInformation) getApplicationContext())
				.getmDatabaseService();

		// Google Analytics
		GAServiceManager.getInstance().setDispatchPeriod(60);
		mGaInstance = GoogleAnalytics.getInstance(this);
		mGaTracker = new GaTracker(getApplicationContext(), mGaInstance,
				mDatabaseService);

		setContentView(R.layout.search_screen);

		// Get title bar
		RelativeLayout titleBarLayout = (RelativeLayout) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.title_bar_layout);
		titleBarLayout.setVisibility(View.GONE);

		frameLayout = (FrameLayout) this.findViewById(R.id.frameLayout);

		mDisplay = getWindowManager().getDefaultDisplay();

		mListView = (ListView) this.findViewById(R.id.search_list_news);
		// Created once per activity; later searches mutate it instead of replacing it.
		listNews = new ArrayList<NewsDto>();

		noNews = (TextView) this.findViewById(R.id.no_search_result);
		noNews.setText("");
		noNews.setVisibility(View.INVISIBLE);

		ActionItem deleteAction = new ActionItem();
		ActionItem shareAction = new ActionItem();
		ActionItem blackListAction = new ActionItem();
		ActionItem whiteListAction = new ActionItem();

		// The seven menus are built once here, and each long press only chooses which one to show.
		final QuickAction mQuickActionAll = new QuickAction(this);
		createAction(mQuickActionAll, deleteAction, shareAction,
				whiteListAction, blackListAction, true, true);

		final QuickAction actionWhiteNotBlack = new QuickAction(this);
		createAction(actionWhiteNotBlack, deleteAction, shareAction,
				whiteListAction, blackListAction, false, true);

		final QuickAction actionNotWhiteBlack = new QuickAction(this);
		createAction(actionNotWhiteBlack, deleteAction, shareAction,
				whiteListAction, blackListAction, true, false);

		final QuickAction actionWhiteBlack = new QuickAction(this);
		createAction(actionWhiteBlack, deleteAction, shareAction,
				whiteListAction, blackListAction, false, false);

		final QuickAction quickActFavoriteIsWhite = new QuickAction(this);
		createAction(quickActFavoriteIsWhite, deleteAction, shareAction,
				whiteListAction, null, true, true);

		final QuickAction quickActFavoriteNoWhite = new QuickAction(this);
		createAction(quickActFavoriteNoWhite, deleteAction, shareAction,
				whiteListAction, null, false, false);

		final QuickAction quickActDeleteShare = new QuickAction(this);
		createAction(quickActDeleteShare, deleteAction, shareAction, null,
				null, false, false);

		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Recorded before a menu is shown, because the menu's item listener looks up
				// listNews.get(currPost) when an entry is tapped.
				currPost = position;
				String macAddress = listNews.get(position).getmMacAddress();
				// News whose MAC address matches this device's is the user's own, so its menu
				// offers only delete and share.
				if (Common.getMacAddress(getApplicationContext())
						.equalsIgnoreCase(macAddress)) {
					quickActDeleteShare.show(view);
				} else {
					// A favorite from another sender gets a menu without a blacklist entry; its
					// whitelist icon depends on the sender's status.
					if (isFavorite(listNews.get(position).getmIdNews())) {
						if (isWhiteList(macAddress)) {
							quickActFavoriteIsWhite.show(view);
						} else {
							quickActFavoriteNoWhite.show(view);
						}
					} else {
						// A sender with both list flags set, a status of black-and-white list,
						// lands here, since isWhiteList and isBlackList each count that status as
						// a match.
						if (isWhiteList(macAddress) && isBlackList(macAddress)) {
							mQuickActionAll.show(view);
						} else if (isWhiteList(macAddress)
								&& !isBlackList(macAddress)) {
							actionWhiteNotBlack.show(view);
						} else if (!isWhiteList(macAddress)
								&& isBlackList(macAddress)) {
							actionNotWhiteBlack.show(view);
						} else {
							actionWhiteBlack.show(view);
						}
					}
				}
				// The long press is consumed, so the row's click does not follow it.
				return true;
			}
		});

		// A plain tap opens the detail screen with the row index and the search screen's ID string
		// as the category name.
		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				currPost = position;
				Intent i = new Intent(getApplicationContext(),
						NewsDetailScreen.class);
				i.putExtra("POSITION_NEWS_KEY", position);
				i.putExtra("CATEGORY_NAME_KEY",
						getString(R.string.SEARCH_SCREEN_ID));
				startActivityForResult(i, Common.BACK_FROM_NEWSDETAIL_ACTIVITY_K);
			}
		});

		// OnScrollListener
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Any scroll state change turns off the row animation that a shake switches on.
				if (adapter != null) {
					adapter.setmAnimationFlg(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mInputText = (EditText) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.search_input);
		mInputText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action triggers a search; returning false for other
				// actions leaves them to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					showData();
					handled = true;
				}
				return handled;
			}
		});

		// The button lives in the tab bar layout, not in this activity's own layout, which is why
		// it is found through TabBarActivity.
		this.mSearchButton = (ImageView) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.search_button);
		this.mSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showData();
			}
		});

		// Get an instance of the SensorManager
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// ShakeEventListener
		mSensorListener = new ShakeEventListener();
		mSensorListener
				.setOnShakeListener(new ShakeEventListener.OnShakeListener() {

					public void onShake() {
						// An empty list is skipped; otherwise the results are re-sorted with
						// NewsComparator and redrawn with animation on.
						if (listNews != null && listNews.size() > 0) {
							Collections.sort(listNews, new NewsComparator());
							adapter.setmAnimationFlg(true);
							adapter.notifyDataSetChanged();
						}
					}
				});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends any analytics hits still queued by the 60 second dispatch period before the screen
		// goes away.
		GAServiceManager.getInstance().dispatch();
		if (mSearchButton != null) {
			mSearchButton.setOnClickListener(null);
			mSearchButton = null;
		}
		if (mListView != null) {
			mListView.setAdapter(null);
			mListView = null;
		}
		mInputText = null;
		txtInput = null;
		mDisplay = null;
		noNews = null;
		adapter = null;
		// A running search is cancelled so its onPostExecute does not touch views that have just
		// been set to null.
		if (mBg != null) {
			mBg.cancel(true);
			mBg = null;
		}
		// Dismisses the progress dialog if a search was still running, so no dialog remains once
		// the activity is destroyed.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
		frameLayout = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Get title bar
		RelativeLayout titleBarLayout = (RelativeLayout) TabBarActivity.mMainTabBarActivity
				.findViewById(R.id.title_bar_layout);
		titleBarLayout.setVisibility(View.GONE);
		// Shake detection runs only between onResume and onPause, at the UI sensor rate.
		mSensorManager.registerListener(mSensorListener, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
		// Reruns whatever query is in the search field, so returning to this tab refreshes the
		// results, for example after an item was deleted elsewhere.
		showData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
	}

	/**
	 * A non-empty query starts a new background search; an empty one clears the list and detaches
	 * the adapter. The soft keyboard is hidden in both cases.
	 */
	public void showData() {
		txtInput = mInputText.getText().toString();
		if (txtInput.length() > 0) {
			mBg = new BackgoundAsynctask(txtInput);
			mBg.execute();
		} else {
			// With no adapter there is no list on screen, so an empty query then needs no cleanup.
			if (adapter != null) {
				frameLayout.setPadding(0, 1, 0, 0);
				noNews.setText("");
				noNews.setVisibility(View.INVISIBLE);
				listNews.clear();
				adapter.setmAnimationFlg(false);
				adapter.setArr_items(listNews);
				adapter.setmNoNews(noNews);
				adapter.notifyDataSetChanged();
				mListView.setAdapter(null);
				try {
					adapter.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				adapter = null;
			}
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mInputText.getWindowToken(), 0);
	}

	/**
	 * A status of black-and-white list counts as blacklisted as well as whitelisted.
	 */
	private boolean isBlackList(String macAddress) {
		return mDatabaseService.getUserStatus(macAddress) == Common.USER_STATUS_BLACKLIST_K
				|| mDatabaseService.getUserStatus(macAddress) == Common.USER_STATUS_BLACKWHITELIST_K;
	}

	/**
	 * Mirrors isBlackList: plain whitelist or the combined black-and-white status both return
	 * true.
	 */
	private boolean isWhiteList(String macAddress) {
		return mDatabaseService.getUserStatus(macAddress) == Common.USER_STATUS_WHITELIST_K
				|| mDatabaseService.getUserStatus(macAddress) == Common.USER_STATUS_BLACKWHITELIST_K;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public class BackgoundAsynctask extends
			AsyncTask<Void, Void, List<NewsDto>> {
		String searchTxt = null;

		public BackgoundAsynctask(String aSearchTxt) {
			searchTxt = aSearchTxt;
		}

		@Override
		protected List<NewsDto> doInBackground(Void... params) {
			// Runs on a background thread; the returned list is handed to onPostExecute on the UI
			// thread.
			return mDatabaseService
					.searchNews(searchTxt);
		}

		@Override
		protected void onPostExecute(List<NewsDto> result) {
			super.onPostExecute(result);
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Results are copied into the shared listNews instead of replacing it, which keeps the
			// adapter's reference valid.
			listNews.clear();
			listNews.addAll(result);
			// No hits: the padding drops to 0, the NO_RESULT text appears, and any existing
			// adapter is detached and dropped.
			if (listNews.size() == 0) {
				frameLayout.setPadding(0, 0, 0, 0);
				noNews.setVisibility(View.VISIBLE);
				noNews.setText(getString(R.string.NO_RESULT));
				if (adapter != null) {
					adapter.setmAnimationFlg(false);
					adapter.setArr_items(listNews);
					adapter.setmNoNews(noNews);
					adapter.notifyDataSetChanged();
					mListView.setAdapter(null);
					try {
						adapter.finalize();
					} catch (Throwable e) {
						e.printStackTrace();
					}
					adapter = null;
				}
			} else {
				frameLayout.setPadding(0, 1, 0, 0);
				noNews.setText("");
				noNews.setVisibility(View.INVISIBLE);
				// The first non-empty result creates and attaches the adapter; later searches
				// reuse it and only swap in the items.
				if (adapter == null) {
					adapter = new NewsArrayAdapter(SearchScreen.this,
							R.layout.item_list, listNews, false, mDisplay,
							null, null, noNews);
					mListView.setAdapter(adapter);
				}
				adapter.setmAnimationFlg(false);
				adapter.setArr_items(listNews);
				adapter.setmNoNews(noNews);
				adapter.notifyDataSetChanged();
			}
			if (!this.isCancelled()) {
				this.cancel(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Any dialog from an earlier search is dismissed first, so mProgressDialog only ever
			// refers to the dialog now showing.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			mProgressDialog = android.app.ProgressDialog.show(
					SearchScreen.this,
					"",
					SearchScreen.this.getApplicationContext().getString(
							R.string.Loading), true);
		}
	}

	/**
	 * Create action
	 * 
	 * @param mQuickAction
	 * @param deleteAction
	 * @param shareAction
	 * @param whiteListAction
	 * @param blackListAction
	 * @param isBlack
	 * @param isWhite
	 */
	private void createAction(final QuickAction mQuickAction,
			ActionItem deleteAction, ActionItem shareAction,
			ActionItem whiteListAction, ActionItem blackListAction,
			boolean isBlack, boolean isWhite) {
		// Items are added in the order delete, share, whitelist, blacklist, skipping any null one.
		// The isWhite and isBlack flags pick the list icon variant: for example, a sender who is
		// whitelisted but not blacklisted gets the whitelist add icon and the plain blacklist
		// icon.
		if (deleteAction != null) {
			deleteAction.setTitle(getString(R.string.multiselect_delete));
			deleteAction.setIcon(getResources().getDrawable(
					R.drawable.ic_delete));
			mQuickAction.addActionItem(deleteAction);
		}
		if (shareAction != null) {
			shareAction.setTitle(getString(R.string.news_detail_popup_function_share));
			shareAction.setIcon(getResources().getDrawable(
					R.drawable.ic_dlg_share));
			mQuickAction.addActionItem(shareAction);
		}
		if (whiteListAction != null) {
			whiteListAction.setTitle(getString(R.string.whitelist));
			if (isWhite) {
				whiteListAction.setIcon(getResources().getDrawable(
						R.drawable.ic_dlg_white_list_add));
			} else {
				whiteListAction.setIcon(getResources().getDrawable(
						R.drawable.ic_dlg_white_list));
			}
			mQuickAction.addActionItem(whiteListAction);
		}
		if (blackListAction != null) {
			blackListAction.setTitle(getString(R.string.blacklist));
			if (isBlack) {
				blackListAction.setIcon(getResources().getDrawable(
						R.drawable.ic_dlg_black_list_add));
			} else {
				blackListAction.setIcon(getResources().getDrawable(
						R.drawable.ic_dlg_black_list));
			}
			mQuickAction.addActionItem(blackListAction);
		}
		// setup the action item click listener
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {

						// The item is read through currPost, which the long press set just before
						// the menu opened.
						NewsDto dto = listNews.get(currPost);
						// The branches treat pos as the index in createAction's insertion order: 0
						// delete, 1 share, 2 whitelist, 3 blacklist.
						if (pos == 0) {

							mGaTracker.sendEvent(dto, "Deleted", 0L);
							// Delete
							String createDate = Common.convertFormatDate(
									"yyyy-MM-dd",
									dto.getmCreatedDate());
							// The stored created date is first reformatted to yyyy-MM-dd and then
							// passed to deleteNews together with the ID, MAC address and category.
							mDatabaseService.deleteNews(dto.getmIdNews(),
									dto.getmMacAddress(), createDate,
									dto.getmCategory());
							// Removes the row from the shared list after the database delete; if
							// it was the last row, the NO_RESULT text is set and the adapter is
							// detached.
							listNews.remove(currPost);
							if (listNews.size() == 0) {
								noNews.setText(getString(R.string.NO_RESULT));
								adapter.setmAnimationFlg(false);
								adapter.setmNoNews(noNews);
								adapter.setArr_items(listNews);
								adapter.notifyDataSetChanged();
								if (adapter != null) {
									mListView.setAdapter(null);
									try {
										adapter.finalize();
									} catch (Throwable e) {
										e.printStackTrace();
									}
									adapter = null;
								}
							} else {
								noNews.setText("");
								adapter.setmAnimationFlg(false);
								noNews.setVisibility(View.INVISIBLE);
								adapter.setmNoNews(noNews);
								adapter.setArr_items(listNews);
								adapter.notifyDataSetChanged();
							}
						} else if (pos == 1) {
							// Share
							try {
								mGaTracker.sendEvent(dto, "Shared", 0L);
								// Shares through getParent(), the activity this screen is embedded
								// in, rather than this activity.
								Common.shareFacebook(getParent(), dto, null);
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else if (pos == 2) {
							// Whitelisting happens only if the sender is not already whitelisted;
							// then a toast is shown and an analytics event is sent.
							if (!isWhiteList(dto.getmMacAddress())) {
								// White list
								Common.addWhitelist(mDatabaseService,
										dto.getmMacAddress());
								Toast.makeText(getApplicationContext(),
										getString(R.string.add_whitelist),
										Toast.LENGTH_SHORT).show();
								mGaTracker
										.sendEvent(
												dto,
												"Add to Whitelist",
												0L);
							}
						} else if (pos == 3) {
							// Black list
							if (!isBlackList(dto.getmMacAddress())) {
								// Blacklisting asks for confirmation first; nothing is written
								// unless the popup returns one of the two OK choices.
								Popup blackListPopup = new Popup(
										SearchScreen.this,
										Common.POPUP_ADD_TO_BLACKLIST);
								blackListPopup
										.setmPopupListener(new OnPopupItemSelectedListener() {

											@Override
											public void PopupItemSelectedEvent(
													String aItem) {

												// The item is fetched again through currPost when
												// the popup answers.
												NewsDto dto = listNews
														.get(currPost);
												// Send GA
												if (aItem.equals(getApplicationContext()
														.getString(R.string.OK))) {

													mGaTracker
															.sendEvent(
																	dto,
																	"Add to Blacklist",
																	0L);
													// Plain OK blacklists with
													// BLACK_LIST_ONE_UNRELIABLE, the checked variant
													// uses BLACK_LIST_ALL_UNRELIABLE, and either choice
													// then closes this screen.
													Common.addBlacklist(
															mDatabaseService,
															dto,
															Common.BLACK_LIST_ONE_UNRELIABLE);
													finish();
												} else if (aItem.equals(getApplicationContext()
														.getString(
																R.string.OKandChecked))) {
													mGaTracker
															.sendEvent(
																	dto,
																	"Add to Blacklist",
																	0L);
													Common.addBlacklist(
															mDatabaseService,
															dto,
															Common.BLACK_LIST_ALL_UNRELIABLE);
													finish();
												}
											}
										});
								blackListPopup.showPopup();
							}
						}
					}
				});
		mQuickAction
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
					}
				});
	}

	/**
	 * Check favorite news
	 * 
	 * @return true : if news is favorite
	 */
	private boolean isFavorite(String idNews) {
		// Any nonzero value from checkFavoriteIndex counts as a favorite.
		return mDatabaseService.checkFavoriteIndex(idNews) != 0;
	}

}
