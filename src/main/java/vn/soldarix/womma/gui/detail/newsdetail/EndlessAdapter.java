/*
 * Turns a fixed list adapter into a paged one. Every position but the last passes straight to the
 * wrapped adapter; the last is the pending row while mKeepOnAppending holds. Showing that row
 * starts one AppendTask, whose result decides whether the row stays, and restartAppending brings
 * it back. Subclasses supply the pending view and the two fetch steps.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and adds one pending row after its rows while more data may come. When
 * the pending row is first shown, cacheInBackground runs off the UI thread; then
 * appendCachedData runs on the UI thread and the pending row stays only if the fetch said there
 * is more.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private ListAdapter mWrapped;
	private View mPendingView = null;
	/**
	 * True while another page may follow; it adds the pending row to the count.
	 */
	private boolean mKeepOnAppending = true;
	/**
	 * Non-null while a fetch runs, so repeated getView calls for the pending row start only one
	 * task.
	 */
	private AppendTask mAppendTask = null;

	public EndlessAdapter(ListAdapter aWrapped) {
		mWrapped = aWrapped;
		// Changes of the wrapped data reach the list through this adapter.
		mWrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * The row shown while the next page is fetched.
	 */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Runs off the UI thread. Returns true when there may be more data after this page.
	 */
	protected abstract boolean cacheInBackground();

	/**
	 * Runs on the UI thread after cacheInBackground, to hand the fetched page to the wrapped
	 * adapter's data.
	 */
	protected abstract void appendCachedData();

	/**
	 * Shows the pending row again, so the next display of it fetches from where the subclass
	 * now stands.
	 */
	public void restartAppending() {
		mKeepOnAppending = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// With 20 wrapped rows and more to come the count is 21, and position 20 is the pending
		// row; once a fetch reports no more, it drops to 20.
		return mWrapped.getCount() + (mKeepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		if (position >= mWrapped.getCount()) {
			return null;
		}
		return mWrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return mWrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// The pending row is never handed back for reuse.
		if (position >= mWrapped.getCount()) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		return mWrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the pending row cannot be tapped.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < mWrapped.getCount() && mWrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < mWrapped.getCount()) {
			return mWrapped.getView(position, convertView, parent);
		}
		if (mPendingView == null) {
			// Made once and reused until the fetch ends.
			mPendingView = getPendingView(parent);
		}
		if (mAppendTask == null) {
			mAppendTask = new AppendTask();
			mAppendTask.execute();
		}
		return mPendingView;
	}

	private class AppendTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return cacheInBackground();
		}

		@Override
		protected void onPostExecute(Boolean hasMore) {
			// appendCachedData runs before the flag changes, so the new rows and the new count
			// reach the list in the one notify below.
			appendCachedData();
			mKeepOnAppending = hasMore;
			// Cleared so the next page gets a fresh pending view.
			mPendingView = null;
			mAppendTask = null;
			notifyDataSetChanged();
		}
	}
}
