/*
 * Shows one category page of merchants as a list, loading eight users at a time from the database
 * service and adding more as the user scrolls to the end. onCreateView counts the category's
 * users, loads the first page and binds an adapter that holds two lists. onScroll starts a worker
 * thread that fetches the next batch into the shared listItems field. returnRes then splits that
 * batch between the adapter's two lists on the UI thread. The page number from the arguments is
 * passed as the merchant type to every database call.
 */
package vn.soldarix.womma.gui.list;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.soldarix.womma.common.BitmapCache;
import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.service.db.DatabaseService;
import vn.soldarix.womma.service.db.dto.UserDto;

/**
 * @description Fragment showing one page of the merchant list, loading more items while scrolling.
 */

public class MerchantFragment extends Fragment implements AbsListView.OnScrollListener  {
	Activity activity;
		private MerchantFragmantAdapter adapter;
	/**
	 * Category index read from the "current_page" argument, defaulting to 0; every count and page
	 * query is scoped by it.
	 */
	private int mCurrentPage;

	private ArrayList<UserDto> listItems = null;
	private final int PageSize = 8;
	/**
	 * Number of extra pages fetched so far; onScroll compares PageSize * PageIndex with totalUser
	 * to decide whether anything is left.
	 */
	private int PageIndex = 0;
	/**
	 * Set true by the worker thread and cleared in returnRes; while it is true, onScroll starts no
	 * new load.
	 */
	private boolean loadingMore = false;
	private int totalUser;
	private DatabaseService databaseService = null;
	private BitmapCache mCache=null;
	/**
	 * Static, so every instance shares one value; the hosting screen writes it whenever the pager
	 * selects a page.
	 */
	public static int currentPageSelected;
    private View footerView;
    private ListView listView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args=this.getArguments();
        mCurrentPage = args.getInt("current_page",0);
        
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.merchantfragment_layout, container, false);
        // Initialize all papameters
        PageIndex = 0;
        activity = (Activity) inflater.getContext();
        // get database dervice
        if(databaseService == null){
        	databaseService = ((GlobalInformation)activity.getApplicationContext())
        			.getmDatabaseService();
        }
        // Set tag for current Fragment
        v.setTag(mCurrentPage);
        listView = (ListView) v.findViewById(R.id.merchantfragment_listView);
        
        // count total users for dynamic loading
        totalUser = databaseService.getCountUser(mCurrentPage);
        TextView tvNoItems=(TextView) v.findViewById(R.id.merchantfagment_tv_noitems);
        
        if(totalUser!=0){
			tvNoItems.setVisibility(View.GONE);
		}
        
        // The loading footer is added only when there is more than one page, e.g. 9 users with
        // PageSize 8; it is inflated once and reused if the view is created again.
        if (totalUser > PageSize)
        {			
			if (footerView == null)
				footerView = inflater.inflate(R.layout.listfooter, null, false);

			listView.addFooterView(footerView);
		}
        
        // get cache images
        if (mCache == null)	
        		mCache = new BitmapCache(Common.MAXIMUM_CACHE_ITEMS_OF_MERCHANT_K);
        
        listItems = loadData(PageIndex, PageSize, mCurrentPage);
        
         // An adapter kept from an earlier view is given the new first page rather than being
         // rebuilt.
         if (adapter == null) {
			adapter = new MerchantFragmantAdapter(listItems, inflater,this,mCache);
		} else {
			adapter.onSplitArray(listItems);
		}

        // Set adapter for list
        listView.setAdapter(adapter);
      
        listView.setOnScrollListener(this);
        
        return v;
    }
    
    /**
	 * load data for listView
	 * @param pIndex
	 * @param pSize
	 * @return
	 */
	private ArrayList<UserDto> loadData(int pIndex,int pSize, int merchantType) {
		// Stores the result in the listItems field as well as returning it, so returnRes reads the
		// same batch the worker fetched.
		listItems = databaseService.getUserByPageNumber(pIndex, pSize,merchantType);
		return listItems;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		final int lastInScreen = firstVisibleItem + visibleItemCount;
		// totalItemCount includes the footer view, so this fires once the last row or the footer
		// is on screen.
		if (lastInScreen == totalItemCount&& !loadingMore) {
			// If currently not loading more loadingmore= false
			// when lastInScreen == totalItemCount run startLoadmore
			int iCountItemLoaded = PageSize * PageIndex;	
      	  // With 20 users: PageIndex 0, 1 and 2 give 0, 8 and 16, which start loads; PageIndex 3
      	  // gives 24, which is not below 20.
      	  if(iCountItemLoaded < totalUser){
        	  startLoadMore();
          }else{
        	  	// Nothing is left, so an empty batch is posted and returnRes takes its else
        	  	// branch, removing the footer.
        	  	listItems = new ArrayList<UserDto>();
        	  	activity.runOnUiThread(returnRes);
          }
		}
	}

	Thread threadLoadMoer = null;

	/**
	 * The synchronized null check lets only one worker run; the handle is cleared only in
	 * returnRes's finally block.
	 */
	public synchronized void startLoadMore() {
		if (databaseService != null && threadLoadMoer == null) {
			// Only one loading thread at a time
			threadLoadMoer = new Thread(null, loadMoreListItems);
			threadLoadMoer.start();
		}
	}
	
	/**
	 * Total item count in the adapter
	 * @return
	 */
	public int getCountItem() {
		return adapter != null ? adapter.getTotalCountItem() : 0;
	}

	/**
	 * Load more data
	 */
	private Runnable loadMoreListItems = new Runnable() {

		public void run() {

			loadingMore = true;
			listItems = new ArrayList<UserDto>();
			try {
				// Waits 400 ms before querying; an interrupt only cuts the wait short.
				Thread.sleep(400);
				} catch (InterruptedException e) {
				}
			PageIndex += 1;
			// The next query's first argument is PageIndex * PageSize, e.g. 8 after the first
			// scroll, while the first load in onCreateView passed PageIndex itself, 0.
			int iCount = PageIndex * PageSize;
			/* call function to load data */

			listItems = loadData(iCount, PageSize,mCurrentPage);
			// The category is this fragment's own page, also when another page is selected.
			// Results reach the adapter only on the UI thread.
			activity.runOnUiThread(returnRes);
		}
	};

	/**
	 * Update UI
	 */
	private Runnable returnRes = new Runnable() {

		public void run() {
			try{
				int sizeItemMore = listItems.size();
				// getMiddleIndex rounds half the batch up, so for 5 items the loop pairs (0,3),
				// (1,4), then 2 alone, one item of each pair going to each list.
				int mIndex = getMiddleIndex(listItems);
				int iSizeOne = mIndex;
				if (listItems != null && sizeItemMore > 0) {
					
					// When this returns true the first half goes to list one and the second to
					// list two; otherwise the sides swap.
					Boolean isEven = adapter.checkMainListIsEven();
					
					for (int i = 0; i < iSizeOne; i++) {
						if (isEven) {
							adapter.appendListOne(listItems.get(i));
							if(mIndex < sizeItemMore){
								adapter.appendListTwo(listItems.get(mIndex));
								mIndex++;
							}
						} else {
							adapter.appendListTwo(listItems.get(i));
							if(mIndex < sizeItemMore){
								adapter.appendListOne(listItems.get(mIndex));
								mIndex++;
							}
						}
					}
					listItems.clear();
					adapter.notifyDataSetChanged();
				} else {
					// An empty batch means the category has no more users: animation is turned off
					// and the footer removed.
					adapter.setAnimationFlg(false);
					listView.removeFooterView(footerView);					
				}
				loadingMore = false;
			}catch(Exception ex){
			}finally{
				// Runs even when an exception was swallowed above, so a later scroll can start
				// another load.
				threadLoadMoer = null;
			}
		}
	};


	
	/**
	 * Returns half the size rounded up: 4 gives 2, 5 gives 3.
	 */
	private int getMiddleIndex(ArrayList<UserDto> listObject){
		int mIndex = listObject.size()/2;
		if (!isEvenNumber(listObject.size())) {
			mIndex++;
        }
		return mIndex;
	}
	
	private Boolean isEvenNumber(int number) {
        if ( (number % 2) == 0 )
            return true;
        return false;
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// clear cache images because of leak memory
		 if (mCache != null) {
             // Evicts the cached images before dropping the cache so the bitmaps are released with
             // the fragment.
             if (mCache.size() > 0) {
                     mCache.evictAll();
             }
         
             mCache = null;
     }
		 // clear arraylist
		 if (listItems != null) {
			 listItems.clear();
	         listItems = null;
		 }
	}

	public boolean sortReq() {
		// The non-short-circuit | makes both sorts run even when the first returns true, and
		// yields true if either did.
		return (adapter.sortListOne() | adapter.sortListTwo());
	}

	public void doAnimation() {
		// Redraws the list so an order changed by sortReq becomes visible.
		adapter.notifyDataSetChanged();
	}
}
