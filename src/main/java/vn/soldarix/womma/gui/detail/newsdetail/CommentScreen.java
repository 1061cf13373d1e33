/*
 * Collects the comment text, posts it with CommentAsynctask and returns the new total to the
 * caller. The task shows a progress dialog and builds a CommentDto from the news id, device MAC
 * address, user name and text. It sends the comment off the UI thread and stores the returned
 * total in the database. onPostExecute then finishes with RESULT_OK, or shows a failure toast and
 * leaves the screen open.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.common.NetworkConnection;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.service.db.dto.CommentDto;

/**
 * Writes a comment on the news in extra ID_NEWS_KEY. The comment is posted to the server, the
 * stored news takes the new comment total, and the screen answers it in COMMENT_NUMBER.
 */
public class CommentScreen extends Activity {

	private String mIdNews;
	private EditText mCommentContent;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.comment);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.comment_title_bar);

		mIdNews = getIntent().getStringExtra(Common.ID_NEWS_KEY_K);
		mCommentContent = (EditText) findViewById(R.id.commentContent);

		findViewById(R.id.doneButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String content = mCommentContent.getText().toString();
				// Blank or whitespace-only text sends nothing.
				if (content.trim().length() > 0) {
					new CommentAsynctask(content).execute();
				}
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each tap on Done creates a new task to send the comment once.
	 */
	public class CommentAsynctask extends AsyncTask<Void, Void, Integer> {

		private String mContent;

		public CommentAsynctask(String aContent) {
			mContent = aContent;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Indeterminate and not cancellable, so the user waits for the server's answer.
			mProgressDialog = ProgressDialog.show(CommentScreen.this, "", getString(R.string.Loading), true, false);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			CommentDto dto = new CommentDto();
			dto.setmIDNews(mIdNews);
			dto.setmMacAddress(Common.getMacAddress(getApplicationContext()));
			dto.setmUserName(Common.getUsername(getApplicationContext()));
			dto.setmContent(mContent);
			// -1 when the server did not take the comment.
			int total = NetworkConnection.insertComment(dto);
			// Only a total of zero or more is stored, so a failed send leaves the stored comment
			// count unchanged.
			if (total >= 0) {
				((GlobalInformation) getApplicationContext()).getmDatabaseService().updateNewsCommentNumber(mIdNews, total);
			}
			return total;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			if (result >= 0) {
				Intent data = new Intent();
				data.putExtra(Common.COMMENT_NUMBER_K, result.intValue());
				setResult(RESULT_OK, data);
				finish();
			} else {
				// On failure the text stays in the box, so Done can be tapped again.
				Toast.makeText(getApplicationContext(), getString(R.string.COMMENT_FAIL), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
