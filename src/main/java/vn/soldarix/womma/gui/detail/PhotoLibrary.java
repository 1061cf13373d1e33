/*
 * Lets the user pick photos from the device's external image store and returns their file paths to
 * the calling activity. onCreate reads every image row, ordered by _ID, into three parallel arrays
 * that share one index: micro thumbnails, file paths and selection flags. ImageAdapter draws each
 * grid cell from those arrays. Clicks on a checkbox or thumbnail go through onClickItem, which
 * toggles the flag and caps the total at Common.MAXIMUM_PHOTO_OF_A_NEWS_K. When the
 * flgShowCheckbox extra is false, images that checkGps reports as lacking GPS data cannot be
 * picked. The attach button packs the selected paths into a result intent, and onDestroy recycles
 * the thumbnails.
 */
package vn.soldarix.womma.gui.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;

public class PhotoLibrary extends Activity {
	
	private ImageAdapter mImageAdapter;
	private int mCount;
	private Button mSelectBtn, mClearAllButton;
	private String[] mArrPath;
	private boolean[] mThumbnailsSelection;
	private Bitmap[] mThumbnails;
	
	private boolean mFlgShowCheckBox;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);                 
        setContentView(R.layout.photo_library);
        
        if(getIntent().getExtras() != null) {
        	mFlgShowCheckBox = getIntent().getExtras().getBoolean("flgShowCheckbox");
        } else {
        	mFlgShowCheckBox = false;
        }
        
        String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
        // Ordering by _ID fixes the cursor position of each image, and that position is the index
        // into all three arrays.
        Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media._ID);
        int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
        mCount = imagecursor.getCount();
        
        // All thumbnails are decoded here in onCreate, before the grid is shown. The grid later
        // reads only these arrays, never the cursor.
        mThumbnails = new Bitmap[mCount];
        mArrPath = new String[mCount];
        mThumbnailsSelection = new boolean[mCount];
        
        for (int i = 0; i < mCount; i++) {
            imagecursor.moveToPosition(i);
            int id = imagecursor.getInt(image_column_index);
            int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A micro thumbnail can be null when none exists; the cell then simply shows no image.
            mThumbnails[i] = MediaStore.Images.Thumbnails.getThumbnail(
                            getApplicationContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
            mArrPath[i]= imagecursor.getString(dataColumnIndex);
        }
        final GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
        mImageAdapter = new ImageAdapter();
        imagegrid.setAdapter(mImageAdapter);
        // The cursor can be closed now because every value the adapter needs has already been
        // copied into the arrays.
        imagecursor.close();
        mClearAllButton = (Button) findViewById(R.id.clearBtn);
        // Clear all selections and reset the grid.
        mClearAllButton.setOnClickListener(new View.OnClickListener(){

    		public void onClick(View v) {	
    			// A fresh all-false array clears every selection. A new adapter forces each
    			// visible cell to rebind its checkbox from that array.
    			mThumbnailsSelection = new boolean[mCount];
    			mImageAdapter = new ImageAdapter();
    			imagegrid.setAdapter(mImageAdapter);
    			mSelectBtn.setText("Attach");
    		}	    	
	    });
        ImageView btnCancel =(ImageView) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        mSelectBtn = (Button) findViewById(R.id.selectBtn);
        
        mSelectBtn.setText(getString(R.string.ATTACH));
        // Add Listener on add button and passed image path to intent
        mSelectBtn.setOnClickListener(new View.OnClickListener(){

    		public void onClick(View v) {	
    			// Selected flags are counted first so the path array is sized exactly. For flags
    			// {true, false, true}, size is 2 and arrPathSelect becomes [path0, path2].
    			// selectImages is the same paths joined with no separator.
    			int len = mThumbnailsSelection.length;
    	        int cnt = 0;
    	        String selectImages = "";
    	        
    	        int size = 0; 
    	        for (int i = 0; i < len; i++) {
    	        	if (mThumbnailsSelection[i]) {
            			size ++;
            		}
    	        }
    	        
    	        String[] arrPathSelect = new String[size];
    	        for (int i = 0; i < len; i++) {
    	        	
    	            if (mThumbnailsSelection[i]) {
    	            	selectImages = selectImages + mArrPath[i];
    	            	arrPathSelect[cnt] = mArrPath[i];
    	                cnt++;
    	            }
    	        }
            
    	        if (cnt == 0) {
    	        	Toast.makeText(getApplicationContext(), getString(R.string.NO_IMAGE_SELECT), Toast.LENGTH_LONG).show();
    	        } else {
		            Intent i = new Intent(getApplicationContext(), EditNewsScreen.class);
		            // The caller gets back the same flag that opened this screen, under the key
		            // "GPS".
		            if(mFlgShowCheckBox) {
		            	i.putExtra("GPS", true);
		            } else {
		            	i.putExtra("GPS", false);
		            }
		            
		            i.putExtra("imageUrl", selectImages);
		            i.putExtra("arrayPath", arrPathSelect);
		
		            
		            // The intent only carries the result data; setResult does not start
		            // EditNewsScreen. The caller receives it with result code 61.
		            setResult(61, i);
		            finish();
    	        }
    		}	    	
	    });	
        // This hint toast appears each time the screen is created, centred with a 17-pixel offset.
        Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.MAX_IMAGE_CAN_SELECT), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER | Gravity.CENTER, 17, 17);
        toast.show();
        
	}

	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mThumbnailsSelection = null;
		mArrPath = null;
		mImageAdapter = null;
		mSelectBtn = null;
		if(mClearAllButton != null) {
			mClearAllButton.setOnClickListener(null);
			mClearAllButton = null;
		}
		// Each non-null thumbnail is recycled so its pixel memory is freed right away rather than
		// at garbage collection.
		for(int i = 0; i < mCount; i++) {
			if(mThumbnails[i]!= null) {
				mThumbnails[i].recycle();
			}
		}
		mThumbnails = null;
	}



	/**
	 * Simple class to handle item layout view for gallery
	 *
	 */
	public class ViewHolder {
		/**
		 * Holds a cell's child views in the cell's tag, so a recycled cell skips findViewById.
		 */
		ImageView imageview;
		CheckBox mCheckbox;
		TextView txtGps;
		int id;
	}
	
	/**
	 * Simple class to handle gallery
	 *
	 */
	public class ImageAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public ImageAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The count comes from the activity's mCount, so the grid always has one cell per
			// image row read in onCreate.
			return mCount;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.gallery_item, null);
				holder.imageview = (ImageView) convertView.findViewById(R.id.thumbImage);
				holder.mCheckbox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
				holder.txtGps = (TextView) convertView.findViewById(R.id.gpsInfo);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Both views take the position as their id, so the click handlers can recover the
			// array index. It is rewritten on every bind because cells are recycled.
			holder.mCheckbox.setId(position);
			holder.imageview.setId(position);
			
			// for checkbox
			holder.mCheckbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					if(mFlgShowCheckBox) {
						onClickItem(cb, id);
					} else {
						// When GPS checking is active and the image has no GPS longitude, a tap
						// shows a toast and leaves the selection unchanged.
						if(checkGps(mArrPath[position])) {
							Toast.makeText(getApplicationContext(), getString(R.string.GPS_IMAGE), Toast.LENGTH_SHORT).show();
						} else {
							onClickItem(cb, id);
						}
					}
				}
			});
			
			// for imageview
			final ViewHolder itemHolder = holder;
			holder.imageview.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ImageView imview = (ImageView) v;
					CheckBox cb = itemHolder.mCheckbox;
					int id = imview.getId();
					// The thumbnail passes its id to the checkbox, so onClickItem gets the same
					// index whichever view was tapped.
					cb.setId(id);
					if(mFlgShowCheckBox) {
						onClickItem(cb, id);
					} else {
						if(checkGps(mArrPath[position])) {
							Toast.makeText(getApplicationContext(), getString(R.string.GPS_IMAGE), Toast.LENGTH_SHORT).show();
						} else {
							onClickItem(cb, id);
						}
					}
				}
			});
			
			holder.imageview.setImageBitmap(mThumbnails[position]);
			// The checkbox state is restored from the array because a recycled cell would
			// otherwise show the previous image's state.
			holder.mCheckbox.setChecked(mThumbnailsSelection[position]);
			
        	if (mFlgShowCheckBox) {
        		holder.mCheckbox.setEnabled(true);
            	holder.mCheckbox.setVisibility(View.VISIBLE);
        	} else {  // images without GPS data cannot be selected
        		// Each call to checkGps opens the file and reads its EXIF data, and getView calls
        		// it twice per bind.
        		if (checkGps(mArrPath[position])) {
        			holder.mCheckbox.setVisibility(View.INVISIBLE);
        			holder.mCheckbox.setEnabled(false);
        		} else {
        			holder.mCheckbox.setEnabled(true);
        			holder.mCheckbox.setVisibility(View.VISIBLE);
        		}
        	}
        	
        	// The GPS label appears when a longitude was found, or when the EXIF data could not be
        	// read. It is blank when the longitude is missing.
        	if (checkGps(mArrPath[position])) {
        		holder.txtGps.setText("");
        	} else {
        		holder.txtGps.setText(getString(R.string.GPS));
        	}
			
			holder.id = position;
			return convertView;
		}

		/**
		 * Method to change state when user either checkbox or imageview
		 * @param cb checkbox of the clicked item
		 * @param id position of the clicked item
		 */
		private void onClickItem(CheckBox cb, int id) {
			// The tap is applied first and the limit is checked afterwards, against the new total.
			if (mThumbnailsSelection[id]){
				cb.setChecked(false);
				mThumbnailsSelection[id] = false;
			} else {
				cb.setChecked(true);
				mThumbnailsSelection[id] = true;
			}
			
			// The whole array is recounted on every tap, so the count stays correct even after a
			// reverted tap or a clear-all.
			int len = mThumbnailsSelection.length;
			int size = 0; 
	        for (int i = 0; i < len; i++) {
	        	if (mThumbnailsSelection[i]) {
        			size ++;
        		}
	        }
			
			String selectEdit = String.valueOf(size);
			if(size == 0) {
				mSelectBtn.setText("Attach");
			}  else if (size > Common.MAXIMUM_PHOTO_OF_A_NEWS_K) {
				cb.setChecked(false);
				mThumbnailsSelection[id] = false;
				Toast.makeText(getApplicationContext(), getString(R.string.ONLY_SELECT_THREE), Toast.LENGTH_SHORT).show();
			} else {
				// The button text uses the literal "Attach" with the count, e.g. "Attach (2)",
				// rather than the ATTACH string resource set in onCreate.
				mSelectBtn.setText("Attach" + " (" + selectEdit + ")");
			}
		}
 	}
	
	// Returns true when the image has no GPS longitude; false otherwise or when it cannot be read.
	private boolean checkGps(String fileName) {
		// Only a readable file with no longitude tag returns true. Because a read failure returns
		// false, the grid treats unreadable files like images that carry GPS data.
		boolean falgCheck = false;
		try {
			ExifInterface exif = new ExifInterface(fileName);
			String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
			if (longitude != null) {
				return falgCheck;
			} else {
				falgCheck = true;
				return falgCheck;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return falgCheck;
	}
}
