/*
 * Shows the whitelist entries that DatabaseService.getListWhitelist(2) returns, and lets the user
 * open or remove them. setWhiteList re-reads the database and builds a new adapter. It runs at
 * creation and each time the Delete and Done buttons flip mFlagDelete, which each new adapter
 * receives. A long press stores the row index in currPost and opens a one-item QuickAction; its
 * handler writes a status for that entry and drops it from the shared whiteList. A plain tap opens
 * MerchantInfoScreen for the row's MAC address, and an SD card receiver lives from onResume to
 * onPause.
 */
package vn.soldarix.womma.gui.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.gui.detail.newsdetail.MerchantInfoScreen;
import vn.soldarix.womma.gui.list.ActionItem;
import vn.soldarix.womma.gui.list.QuickAction;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.WhitelistDto;

public class WhiteListScreen extends Activity {
	private WhiteListAdapter mAdapter = null;
	/**
	 * Public and static, so code outside this activity can reach it. setWhiteList replaces it on
	 * each database read, and the popup handler removes rows from it in place and then notifies
	 * the adapter.
	 */
	public static List<WhitelistDto> whiteList = null;

	private BroadcastReceiver m_brSDcardEvent = null;
	private ListView mListView;
	private TextView noNews;
	private Display mDisplay;

	/**
	 * Row index from the latest long press; the delete action reads it, so it refers to the row
	 * whose press opened the currently shown popup.
	 */
	private int currPost;

	private DatabaseService mDatabaseService = null;
	private ImageButton mDone;
	private ImageButton mDelete;
	/**
	 * Handed to each new adapter; it is true exactly while the Done button is visible.
	 */
	private boolean mFlagDelete;
	private LinearLayout lnLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDatabaseService = ((GlobalInformation) this
				.getApplicationContext()).getmDatabaseService();
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		mDisplay = getWindowManager().getDefaultDisplay();
		mFlagDelete = false;
		setContentView(R.layout.white_list_screen);
		whiteList = new ArrayList<WhitelistDto>();
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_white_list_title);
		TextView title = (TextView) findViewById(R.id.id_white_list_title);
		title.setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));
		title.setText(getString(R.string.whitelist));
		mDone = (ImageButton) findViewById(R.id.btnDone);
		mDelete = (ImageButton) findViewById(R.id.btnDelete);
		lnLayout = (LinearLayout) findViewById(R.id.id_button);
		// Starts in normal mode with only Delete visible, matching mFlagDelete being false.
		mDone.setVisibility(View.INVISIBLE);
		mDelete.setVisibility(View.VISIBLE);
		mDone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDone.setVisibility(View.INVISIBLE);
				mDelete.setVisibility(View.VISIBLE);
				mFlagDelete = false;
				// The list is read from the database again and the adapter rebuilt with the flag
				// cleared, rather than reusing the current adapter.
				setWhiteList();

			}
		});
		mDelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDone.setVisibility(View.VISIBLE);
				mDelete.setVisibility(View.INVISIBLE);
				mFlagDelete = true;
				// Builds a new adapter with the flag set to true, again from a fresh database
				// read.
				setWhiteList();
			}
		});

		// Must run before the list listeners below are set, because setWhiteList is what assigns
		// mListView; moving those calls above it would dereference null.
		setWhiteList();
		ActionItem deleteAction = new ActionItem();
		deleteAction.setTitle(getString(R.string.multiselect_delete));

		deleteAction.setIcon(getResources().getDrawable(R.drawable.ic_delete));

		final QuickAction mQuickAction = new QuickAction(this);

		mQuickAction.addActionItem(deleteAction);

		// setup the action item click listener
		mQuickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					@Override
					public void onItemClick(int pos) {

						// pos is ignored because the popup holds a single delete item. The entry
						// comes from currPost, status 0 is written for its MAC address, and the
						// row is then removed locally instead of re-reading the database.
						mDatabaseService.updateUserStatus(
								whiteList.get(currPost).getmMacAddress(),
								0);
						whiteList.remove(currPost);
						mAdapter.notifyDataSetChanged();

						// noNews and lnLayout are set to null in onDestroy, hence the checks. Once
						// the last row is gone, the empty text is made visible and the button bar
						// removed from layout.
						if (whiteList.size() == 0 && noNews != null
								&& lnLayout != null) {
							noNews.setVisibility(View.VISIBLE);
							noNews.setText(getString(R.string.NO_ITEMS));
							noNews.refreshDrawableState();
							lnLayout.setVisibility(View.GONE);
						}

					}
				});

		mQuickAction
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {

					}
				});

		mListView.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Returning true consumes the long press, so the plain tap handler below does not
				// also fire for it.
				currPost = position;
				mQuickAction.show(view);
				return true;
			}
		});

		mListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getApplicationContext(),
						MerchantInfoScreen.class);
				// The row's MAC address is the only extra passed to the detail screen.
				intent.putExtra("MAC_ADDRESS_KEY",
						whiteList.get(position).getmMacAddress());
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the null check in onResume so each registered receiver is unregistered once
		// and the field is free for a new one.
		if (m_brSDcardEvent != null) {
			unregisterReceiver(m_brSDcardEvent);
			m_brSDcardEvent = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (m_brSDcardEvent == null) {
			// The receiver is registered only when Common.checkSDcard returns false; otherwise the
			// field stays null and the next onResume tries again.
			boolean isSDCardMissing = Common.checkSDcard(this, WhiteListScreen.this);

			if (!isSDCardMissing) {
				m_brSDcardEvent = Common.broadcastSDcard(this,
						WhiteListScreen.this);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on setWhiteList having run in onCreate, since mListView is only assigned there.
		mListView.setAdapter(null);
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

	private void setWhiteList() {
		mListView = (ListView) findViewById(R.id.white_list_view_item);
		noNews = (TextView) findViewById(R.id.no_user_white_list);
		// Each call re-queries with argument 2, so the rebuilt list reflects the database rather
		// than earlier local removals.
		whiteList = mDatabaseService
				.getListWhitelist(2);

		// An empty result hides the button bar and shows the empty text; a non-empty one clears
		// and hides that text and shows the bar.
		if (whiteList.size() == 0) {
			noNews.setText(getString(R.string.NO_ITEMS));
			lnLayout.setVisibility(View.GONE);
		} else {
			noNews.setText("");
			lnLayout.setVisibility(View.VISIBLE);
			noNews.setVisibility(View.INVISIBLE);
		}

		// A new adapter is made on every call, carrying the current delete flag together with the
		// display, empty label and button bar.
		mAdapter = new WhiteListAdapter(this, R.layout.white_list_item,
				whiteList, mFlagDelete, mDisplay, noNews, lnLayout);

		mListView.setAdapter(mAdapter);
	}
}
