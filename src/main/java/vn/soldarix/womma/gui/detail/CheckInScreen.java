/*
 * Shows the check-ins of one campaign or news item. onCreate reads the item id and category from
 * the intent extras, sets up a custom title bar and starts getCheckInAsynctask. The task shows a
 * cancellable progress dialog and fetches the list through NetworkConnection off the UI thread. On
 * the UI thread it then either fills the ListView and stores the entry count in the database, or
 * shows the no-item text. mCompaignID and isCampaignExist are set before the task starts and are
 * read by its background thread.
 */
package vn.soldarix.womma.gui.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.CheckInDto;

public class CheckInScreen extends Activity {
	
	private ListView mListView; 
	private ProgressDialog mProgressDialog;
	private Display mDisplay;
	private DatabaseService mDatabaseService = null;
	private String mCompaignID = null;
	private CheckInAdapter mAdapter = null;
	private TextView mNoItem;
	private boolean isCampaignExist = true;
	private getCheckInAsynctask mTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Get global database service.
        mDatabaseService = ((GlobalInformation) getApplicationContext()).getmDatabaseService();
		
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// only apply the title layout after it. Changing this order makes Android throw or ignore
		// the title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		

        mDisplay = getWindowManager().getDefaultDisplay();
		setContentView(R.layout.checkin_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.checkin_tittle);
		TextView title = (TextView) findViewById(R.id.title_bar);
		title.setText(getString(R.string.CHECK_INS));
		title.setShadowLayer(2, 2, 2, getResources().getColor(R.color.Black));
		
		// get data from intent send news id
		if (getIntent().getExtras() != null) {
			mCompaignID = getIntent().getExtras().getString("ID_NEWS_KEY");
			int category = getIntent().getExtras().getInt("CATEGORY_NAME_KEY");
		
			// A category of 5 clears isCampaignExist, and that flag is passed straight to
			// getCheckInList. With no extras, the id stays null and the flag stays true.
			if (category == 5) {
				isCampaignExist = false;
			}
		}
		// fill data for ListView 
		mListView = (ListView) findViewById(R.id.checkin_view_item);
		mNoItem = (TextView) findViewById(R.id.no_item);
		mNoItem.setVisibility(View.GONE);
		
		// The task is kept in a field so that onDestroy can cancel it.
		mTask = new getCheckInAsynctask();
		mTask.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background fetch if it is running, and AsyncTask then skips
		// onPostExecute. The dialog is dismissed here so it does not outlive the activity.
		mTask.cancel(true);
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	public class getCheckInAsynctask extends AsyncTask<Void, Void, ArrayList<CheckInDto>> {

		@Override
		protected ArrayList<CheckInDto> doInBackground(Void... arg0) {
			return NetworkConnection.getCheckInList(isCampaignExist, mCompaignID);
		}	
		
		@Override
		protected void onPostExecute(ArrayList<CheckInDto> result) {
			super.onPostExecute(result);
			
			if (mProgressDialog!=null)
				mProgressDialog.dismiss();
			
			// A non-empty result builds the adapter and records the number of entries for this id.
			// That is the row count, not the sum of the check-in numbers.
			if (!isCancelled() && result != null && result.size() > 0) {
				mAdapter = new CheckInAdapter(getApplicationContext(), result, mDisplay);
				mListView.setAdapter(mAdapter);
				
				mDatabaseService.updateNewsCheckInNumber(mCompaignID, result.size());
			} else if (result == null || result.size() == 0) {
				mNoItem.setVisibility(View.VISIBLE);
			} 
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Backing out of the dialog cancels the fetch and closes the whole screen, not just
			// the dialog.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					getCheckInAsynctask.this.cancel(true);
					CheckInScreen.this.finish();
				}
			};
			
			// The dialog is indeterminate and cancelable, which is what lets the listener above
			// fire on the back key.
			mProgressDialog = ProgressDialog.show(CheckInScreen.this, "", getApplicationContext().getString(R.string.Loading), true, true, cancelListener);
		}				
	}
}
