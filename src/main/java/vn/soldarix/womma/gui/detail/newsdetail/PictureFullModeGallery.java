/*
 * Shows picture paths passed in the intent full screen in a one-step gallery, starting at a given
 * position, with an index icon for sets of two or three pictures. The selection listener records
 * the current position. The wallpaper menu action later uses that position on a background task to
 * fetch the cached bitmap from the adapter. An SD card receiver is registered on resume and
 * removed on pause. onDestroy detaches the adapter and clears its cache.
 */
package vn.soldarix.womma.gui.detail.newsdetail;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.OneStepGallery;
import vn.soldarix.womma.gui.list.R;

public class PictureFullModeGallery extends Activity{
	private OneStepGallery mPictureFullModeGallery;
	private BroadcastReceiver m_brSDcardEvent = null;
	private ArrayList<String> mPathPicture =  null; 
	private PictureFullModeAdapter mPictureFullModeAdapter = null;
	/**
	 * The last selected gallery position. onItemSelected writes it on the UI thread and the
	 * wallpaper task reads it.
	 */
	private int mCurrPos;

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.news_detail_picture_full_mode_gallery);
		Bundle bundle = getIntent().getExtras();
		mPathPicture = new ArrayList<String>();
		// The intent must carry extras holding the path list and the start position.
		mPathPicture = bundle.getStringArrayList("PATH_PICTURE_KEY");
		int positionPic = bundle.getInt("POSITION_PICTURE_KEY");
		
		mPictureFullModeGallery = (OneStepGallery)findViewById(R.id.newsDetailPictureFullModeGallery);
		
		mPictureFullModeAdapter = new PictureFullModeAdapter(this, mPathPicture);
		mPictureFullModeGallery.setAdapter(mPictureFullModeAdapter);
		mPictureFullModeGallery.setSelection(positionPic);
		
		mPictureFullModeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long id) {
				// Index icons exist only for two or three pictures. With two, position 1 shows the
				// second icon and any other position shows the first. With three, positions 1 and
				// 2 pick the second and third icons. Any other count hides the icon.
				ImageView indexIcon = (ImageView)findViewById(R.id.index_picture_full);
				mCurrPos = position;
					if(mPictureFullModeGallery.getCount()==2) { // index has only 2 icon
						if(position == 1) {
							indexIcon.setImageResource(R.drawable.ic_index_2_2);
						} else {
							indexIcon.setImageResource(R.drawable.ic_index_1_2);
						}
					} else if(mPictureFullModeGallery.getCount()==3) { // index has only 3 icon
						if(position == 1) {
							indexIcon.setImageResource(R.drawable.ic_index_2_3);
						} else if(position == 2) {
							indexIcon.setImageResource(R.drawable.ic_index_3_3);
						} else {
							indexIcon.setImageResource(R.drawable.ic_index_1_3);
						}
					} else {
						indexIcon.setVisibility(View.INVISIBLE);
					}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (m_brSDcardEvent != null) {
			unregisterReceiver(m_brSDcardEvent);
			// The field is cleared after unregistering so that the next onResume registers a new
			// receiver.
			m_brSDcardEvent = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		if (m_brSDcardEvent == null) {                        					// set once
			// The receiver is registered only when Common.checkSDcard returns false.
			boolean isSDCardMissing = Common.checkSDcard(this, this);
			if(isSDCardMissing == false){
				m_brSDcardEvent = Common.broadcastSDcard(this, this);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPathPicture = null;
		if(mPictureFullModeGallery != null){
			// The gallery is detached first so it stops asking the adapter for views before the
			// adapter's cache and paths are cleared.
			mPictureFullModeGallery.setAdapter(null);
			mPictureFullModeGallery = null;
		}
		if(mPictureFullModeAdapter != null){
			try {
				// finalize is called directly here to evict the cached bitmaps. Any Throwable it
				// raises is only printed.
				mPictureFullModeAdapter.finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			mPictureFullModeAdapter = null;
		}
		System.gc();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		
		switch (item.getItemId()) {
			case R.id.wallpaper:
				new setWallpaperAsynTask().execute((Void)null);
				break;
			default:
				// Other items return false so that the default menu handling runs.
				result = false;
		}
		return result;
	}
	
	public class setWallpaperAsynTask extends AsyncTask<Void, Void, Boolean>{

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
			try {
				// Only a bitmap already in the adapter's cache can be used. If the current picture
				// is not cached, or setBitmap throws an IOException, the result stays false and
				// the failure toast appears.
				Bitmap bmp = mPictureFullModeAdapter.getCurrentBitmap(mCurrPos);
				if(bmp!= null){
					myWallpaperManager.setBitmap(bmp);
					result = true;
				}
			} catch (IOException e) {
				
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Runs on the UI thread after doInBackground, so the toast can be shown here.
			if(result){
				Toast.makeText(getApplicationContext(), getString(R.string.WALL_PAPER_TOAST), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), getString(R.string.WALL_PAPER_TOAST_FAIL), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
