/*
 * Shows the details of one news item and then its comments in a single list. InfoAdapter draws a
 * details row from the intent extras, followed by the comments in mComments.
 * OptimizeCommentAddapter wraps it and receives the same list, the news id and the campaign flag
 * for fetching comments. A tap on the check-in entry of the details row opens CheckInScreen with
 * the same extras.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.detail.CheckInScreen;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.dto.CommentDto;

/**
 * The Info tab of MoreInfoScreen: the news' details from the extras it hands on, then the news'
 * comments, fetched from the server a page at a time by OptimizeCommentAddapter.
 */
public class InfoScreen extends Activity {

	private Bundle mExtras;
	/**
	 * Shared with OptimizeCommentAddapter; InfoAdapter reads it again at every call, so it always
	 * shows what the list currently holds.
	 */
	private List<CommentDto> mComments = new ArrayList<CommentDto>();

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.more_info2);

		mExtras = getIntent().getExtras();
		// Daily news (category 5) are made by users and live outside the campaign server's
		// campaigns, as in CheckInScreen.
		boolean isCampaignExist = mExtras.getInt(Common.CATEGORY_NAME_KEY_K) != Common.GET_DAILY;
		// isCampaignExist is false only for daily news.
		OptimizeCommentAddapter adapter = new OptimizeCommentAddapter(new InfoAdapter(), mComments,
				mExtras.getString(Common.ID_NEWS_KEY_K), isCampaignExist);
		((ListView) findViewById(R.id.more_info_listview)).setAdapter(adapter);
	}

	/**
	 * Row 0 is the details; then one row a comment, or the no-comment row while there is none.
	 */
	public class InfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero comments give 2 rows, the details and the no-comment row; five comments give 6.
			return 1 + Math.max(1, mComments.size());
		}

		@Override
		public Object getItem(int position) {
			// Row 0 and the no-comment row carry no item.
			if (position == 0 || mComments.isEmpty()) {
				return null;
			}
			// Comments start at row 1, so row 3 shows the third comment, mComments.get(2).
			return mComments.get(position - 1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are of three kinds, so each is inflated fresh.
			LayoutInflater inflater = LayoutInflater.from(InfoScreen.this);
			if (position == 0) {
				return getDetailView(inflater, parent);
			}
			if (mComments.isEmpty()) {
				return inflater.inflate(R.layout.no_comment, parent, false);
			}
			CommentDto dto = mComments.get(position - 1);
			View row = inflater.inflate(R.layout.item_comment_list, parent, false);
			((TextView) row.findViewById(R.id.commentUser)).setText(dto.getmUserName());
			((TextView) row.findViewById(R.id.commentDate)).setText(dto.getmCommentedDate());
			((TextView) row.findViewById(R.id.commentContent)).setText(dto.getmContent());
			return row;
		}

		private View getDetailView(LayoutInflater aInflater, ViewGroup aParent) {
			// Counts use getInt, which gives 0 for a missing extra, so an absent count shows as 0;
			// the category number is turned into its name through Common.
			View view = aInflater.inflate(R.layout.more_info, aParent, false);
			((TextView) view.findViewById(R.id.categoryValue)).setText(
					Common.getAbsoluteCategoryName(mExtras.getInt(Common.CATEGORY_NAME_KEY_K), getApplicationContext()));
			((TextView) view.findViewById(R.id.publisherValue)).setText(mExtras.getString(Common.PUBLISHER_KEY_K));
			((TextView) view.findViewById(R.id.macAddressValue)).setText(mExtras.getString(Common.MAC_ADDRESS_KEY_K));
			((TextView) view.findViewById(R.id.publishedDateValue)).setText(mExtras.getString(Common.PUBLISHED_DATE_KEY_K));
			((TextView) view.findViewById(R.id.passedNodesValue)).setText(String.valueOf(mExtras.getInt(Common.PASSED_NODES_KEY_K)));
			((TextView) view.findViewById(R.id.sentTimesValue)).setText(String.valueOf(mExtras.getInt(Common.SENT_TIME_KEY_K)));
			((TextView) view.findViewById(R.id.checkInNumber)).setText(String.valueOf(mExtras.getInt(Common.CHECKIN_KEY_K)));
			((TextView) view.findViewById(R.id.commentNumber)).setText(String.valueOf(mExtras.getInt(Common.COMMENT_NUMBER_K)));

			// The check-in row opens who checked in, with the extras this tab was given.
			view.findViewById(R.id.checkIn).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(InfoScreen.this, CheckInScreen.class);
					// The whole bundle, including the news id and category, goes on to
					// CheckInScreen.
					intent.putExtras(mExtras);
					startActivity(intent);
				}
			});
			return view;
		}
	}
}
