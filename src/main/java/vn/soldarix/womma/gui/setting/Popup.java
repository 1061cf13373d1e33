/*
 * Builds Android AlertDialogs for the app's screens and hands the user's choice back as a string
 * to one OnPopupItemSelectedListener. Each constructor records the popup id in mType and fills the
 * title, message, button and item fields from string resources. It then calls a private builder
 * that stores the finished dialog in mAlertDialog for showPopup to display. Every button or row
 * callback cancels the dialog and then reports a label, a typed comment, a rating or a seek-bar
 * value. The price constructor instead assembles a PayPal payment layout in the builder field, so
 * createPopup must run before showPopup there.
 */
package vn.soldarix.womma.gui.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;

import java.util.Locale;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;

/**
 * One instance wraps one dialog; the fields below are shared by the constructors, the builders and
 * the click callbacks, which read them later when the user acts.
 */
public class Popup {
	
	/**
	 * Null until a builder runs or setmAlertDialog is called; the rating and payment callbacks
	 * cancel whatever this holds when they fire.
	 */
	private AlertDialog mAlertDialog = null;
	/**
	 * The popup id passed to a constructor, read again later to choose between a single-choice and
	 * a plain list, to pick the preselected row and to pick the string a payment cancel button
	 * reports.
	 */
	private int mType = 0;
	private Context mContext;
	/**
	 * Callbacks call this without a null check, so setmPopupListener must be called before the
	 * user can press anything.
	 */
	private OnPopupItemSelectedListener mPopupListener;
	
	// message to show
	private String mTittle; // tittle of the popup
	private String mMessage; //message of popup
	private String mLeftButton;//tittle of left button to show
	private String mRightButton;//tittle of right button to show
	private String mButton;//tittle of button to show
	/**
	 * Row labels; list callbacks report mItems[index], so the listener receives the label text,
	 * not the index.
	 */
	private String[] mItems;
	private RatingBar mRatingBar;
	RadioButton paymentKind;
	
	/** Creates a popup without a prebuilt dialog */
	public Popup(Context context)
	{
		mContext = context;
		
	}
	/***
	 * 
	 * @param idPopup The id of the popup that decides its content
	 */
	public Popup(Context context, int idPopup)
	{
		// mType is set before the switch because createListDialog reads it to choose its layout
		// and preselected row.
		mType = idPopup;	
		mContext = context;
		// Any id without a case here leaves mAlertDialog null, so showPopup would then need
		// setmAlertDialog first.
		switch(idPopup)
		{
			case Common.POPUP_EXCHANGE_POINT_K:
				mTittle = mContext.getString(R.string.VOUCHER_EXCHANGE) ;//tittle of the popup
				mMessage = mContext.getString(R.string.VOUCHER_EXCHANGE_MSG) ;//message of popup	
				mLeftButton = mContext.getString(R.string.YesNoOkButton) ;
				mRightButton = mContext.getString(R.string.cancel_button);
				createYesNoDialog();
				break;
			case Common.POPUP_LOCATION_SERVICE_SETTING_K:
				mTittle = mContext.getString(R.string.location_setting) ;//tittle of the popup
				mMessage = mContext.getString(R.string.location_setting_message) ;//message of popup	
				mLeftButton = mContext.getString(R.string.location_setting_OK) ;
				mRightButton = mContext.getString(R.string.cancel_button);
				createYesNoDialog();
				break;
			// Here the right button carries the OK string, which is what makes createYesNoDialog
			// report it too; the other two yes/no cases report only the left button.
			case Common.POPUP_LOCATION_SERVICE_PERMISSION_K:
				mTittle = mContext.getString(R.string.location_setting) ;//tittle of the popup
				mMessage = mContext.getString(R.string.location_warning) ;//message of popup	
				mLeftButton = mContext.getString(R.string.allow_button);
				mRightButton = mContext.getString(R.string.OK);
				createYesNoDialog();
				break;
			// Title, message and buttons for this case are set inside createSelectableDialog, not
			// here.
			case Common.POPUP_ADD_TO_BLACKLIST:
				createSelectableDialog();
				break;
			case Common.POPUP_NEWS_K:
				mTittle = mContext.getString(R.string.news_detail_popup_tittle);
				mItems = new String[]{mContext.getString(R.string.news_detail_popup_function_delete),
									  mContext.getString(R.string.news_detail_popup_function_black),
									  mContext.getString(R.string.news_detail_popup_function_white),
									  mContext.getString(R.string.news_detail_popup_function_share)};
				createListDialog();
				break;
			case Common.POPUP_SHARE_NEWS_K:

				mTittle = mContext.getString(R.string.share_news);
				mItems = new String[]{  mContext.getString(R.string.gmail),
						mContext.getString(R.string.post_to_facebook_twitter)};

				createListDialog();
				break;
			case Common.POPUP_FAVOURITE_NEWS_K:
				mTittle = mContext.getString(R.string.news_detail_popup_tittle);
				mItems = new String[]{ 	mContext.getString(R.string.news_detail_popup_function_delete),
										mContext.getString(R.string.news_detail_popup_function_share)};
				createListDialog();
				break;
			case Common.POPUP_DRAFT_NEWS_K:
				mTittle = mContext.getString(R.string.news_detail_popup_tittle);
				mItems = new String[]{ 	mContext.getString(R.string.news_detail_popup_function_delete)};
				createListDialog();
				break;
			case Common.POPUP_TAP_TO_ADD_PHOTO_K:
				mTittle = mContext.getString(R.string.tap_to_add_photo);
				mItems = new String[]{ 	mContext.getString(R.string.take_photo),//0
										mContext.getString(R.string.photo)};//1
				createListDialog();
				break;
				//user home frame begin
			case Common.POPUP_SORT_BY_NEWCOME_K:
			// The three sort ids share one item list; createListDialog tells them apart through
			// mType to decide which row starts checked.
			case Common.POPUP_SORT_BY_NEWEST_K:
			case Common.POPUP_SORT_BY_VOUCHER_K:
				mTittle = mContext.getString(R.string.sort_popup_tittle);
				mItems = new String[]{mContext.getString(R.string.sort_popup_item_voucher),
						mContext.getString(R.string.sort_popup_item_newcome),
						mContext.getString(R.string.sort_popup_item_newest)};
				createListDialog();
				break;
				//user home frame end
			case Common.POPUP_CHECK_IN_K:
				// The check-in and download dialogs build their own layout and buttons and leave
				// the title and message fields unused.
				createCheckInDialog();
				break;
			case Common.POPUP_DOWNLOAD_PROFILE_K:
				createDownloadProfileDialog();
				break;
		}
	}
	/***
	 * 
	 * @param context  context of the pop up
	 * @param idPopup The id of the popup that decides its content
	 * @param price price to show on payment dialog
	 */
	public Popup(Context context, int idPopup, String price)
	{
		// Only ids 115, 116 and 117 build anything; createItemView reads the same ids again from
		// mType to word the price line and the cancel button.
		mType = idPopup;	
		mContext = context;
		switch(idPopup)
		{
			case 115:
				mTittle = mContext.getString(R.string.SAVE_GIFT_VOUCHER_TILE);//tittle of the popup
				mMessage = mContext.getString(R.string.SAVE_GIFT_VOUCHER_CONTENT);//message of popup
				createPaymentPopup(price);
				break;
			case 116:
				mTittle = mContext.getString(R.string.VIEW_INFORMATION_TILE);//tittle of the popup
				mMessage = mContext.getString(R.string.VIEW_INFORMATION_CONTENT);//message of popup
				createPaymentPopup(price);
				break;
			case 117:
				mTittle = mContext.getString(R.string.REGISTER_PROFILE_TILE);//tittle of the popup
				mMessage = mContext.getString(R.string.REGISTER_PROFILE_CONTENT);//message of popup
				createPaymentPopup(price);
				break;
		}
	}
	
	/**
	 * aValue is the row that starts checked and the row OK reports when nothing is tapped; with
	 * the five-item lists below it must lie between 0 and 4.
	 */
	public Popup(Context aContext, int idPopup, int aValue) {
		mType = idPopup;	
		mContext = aContext;
		switch(idPopup)
		{
		case Common.POPUP_BLACKLIST_DURATION_K:
			mTittle = mContext.getString(R.string.tab_to_select_extention);
			mItems = new String[]{ aContext.getString(R.string.oneDay), //0
								   aContext.getString(R.string.oneWeek),//1
								   aContext.getString(R.string.oneMonth), //2
								   aContext.getString(R.string.oneYear), //3
								   aContext.getString(R.string.forever)}; //4
			createListDialog(aValue);
			break;
		case Common.MAXIMUM_NEWS:
			mTittle = mContext.getString(R.string.maximum_news);
			mItems = new String[]{ aContext.getString(R.string.maximumNews1), //0
								   aContext.getString(R.string.maximumNews2),//1
								   aContext.getString(R.string.maximumNews3), //2
								   aContext.getString(R.string.maximumNews4), //3
								   aContext.getString(R.string.maximumNews5)}; //4
			createListDialog(aValue);
			break;
		case Common.VALID_DATE_K:
			mTittle = mContext.getString(R.string.select_duration);
			mItems = new String[]{ aContext.getString(R.string.validDate1), //0
								   aContext.getString(R.string.validDate2),//1
								   aContext.getString(R.string.validDate3), //2
								   aContext.getString(R.string.validDate4), //3
								   aContext.getString(R.string.validDate5)}; //4
			createListDialog(aValue);
			break;
		}
		
	}
	/**
	 * Only the rating id is handled; the float becomes the starting star value of the bar.
	 */
	public Popup(Context context, int idPopup, float feeValue)
	{
		
		mType = idPopup;	
		mContext = context;
		switch(idPopup)
		{
		case Common.POPUP_RATING_BAR_K:
			createRatingPopup(feeValue);
			break;
		}
		
	}
	
	/** create pop up for user to leave a rate after exchange a point */
	private void createRatingPopup (float ratingValue)
	{
		// Inflates the rating layout and wires the bar so the first change the user makes closes
		// the dialog and reports the new value.
		LayoutInflater factory = LayoutInflater.from(mContext);
		
		LinearLayout ratingLayout = (LinearLayout) factory.inflate(R.layout.rating_popup, null, false);
		mRatingBar = (RatingBar) ratingLayout.findViewById(R.id.ratingBar1);
		// The rating is set before the listener is attached, so this starting value is never
		// reported as a user choice.
		mRatingBar.setRating(ratingValue);
		mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				mAlertDialog.cancel();
				// The rating goes out as float text, for example 3.5 becomes "3.5".
				mPopupListener.PopupItemSelectedEvent(String.valueOf(rating));
				
			}
		});
		
		 // No buttons are added, so changing the rating is the only way to report; closing the
		 // dialog any other way reports nothing.
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 builder.setView(ratingLayout);
		 mAlertDialog = builder.create();
		
	}
	
	/** to listen a selectable item in popup*/
	public void setmPopupListener(OnPopupItemSelectedListener aPopupListener) {
		// Every callback uses this listener directly, so set it before showing the dialog.
		mPopupListener = aPopupListener;
	}
	
	
	
	public AlertDialog getmAlertDialog() {
		return mAlertDialog;
	}
	
	/**
	 * A dialog set here is the one showPopup shows and the one the rating and payment callbacks
	 * cancel.
	 */
	public void setmAlertDialog(AlertDialog mAlertDialog) {
		this.mAlertDialog = mAlertDialog;
	}
	
	

	

	/** to set up Yes No ok Dialog*/
	private void createYesNoDialog()
	{
		// setButton and setButton2 place the left and right labels on the positive and negative
		// buttons.
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setTitle(mTittle);
		mAlertDialog.setMessage(mMessage);
		// Reports the left button's own label, so the caller matches it against the resource
		// string it chose.
		mAlertDialog.setButton(mLeftButton, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
			mPopupListener.PopupItemSelectedEvent(mLeftButton);
			}
		});

		mAlertDialog.setButton2(mRightButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Only a right button labelled with the OK string is reported; a right button
				// labelled Cancel just closes the dialog.
				if(mContext.getString(R.string.OK).equals(mRightButton) )
					mPopupListener.PopupItemSelectedEvent(mRightButton);
			}
		});
	}
	
	/** to set up the check-in dialog*/
	private void createCheckInDialog()
	{
		LayoutInflater factory = LayoutInflater.from(mContext);
		
		// The layout is captured by the click listener, so the comment box is read when the button
		// is pressed, not when the dialog is built.
		View layout = LayoutInflater.from(mContext).inflate(R.layout.checkin_dialog, null);
		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		 builder.setView(layout);
		 mAlertDialog = builder.create();
		 mButton = mContext.getString(R.string.CHECK_IN);
		 DialogInterface.OnClickListener dlo = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					EditText checkinComment = (EditText) layout.findViewById(R.id.checkinComment);
					// An empty box reports an empty string.
					String message = checkinComment.getText().toString();
					mPopupListener.PopupItemSelectedEvent(message);
				}

				
			};
			// Only one button; dismissing the dialog another way reports nothing.
			mAlertDialog.setButton(mButton, dlo);
		
	}
	
	
	
	/** to get 2 button click listener */
	private void createSelectableDialog()
	{
		LayoutInflater factory = LayoutInflater.from(mContext);
		
		final View layout = LayoutInflater.from(mContext).inflate(R.layout.selectable_diaglog, null);
	   
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setView(layout);
	    mAlertDialog = builder.create();		
		mAlertDialog.setTitle(mContext.getString(R.string.add_to_blacklist));//tittle of the popup
		mAlertDialog.setMessage(mContext.getString(R.string.add_to_blacklist_message));//message of popup	
		
		// OK reports the OKandChecked string when the checkbox is ticked and the plain OK string
		// otherwise, while Cancel reports nothing.
		mLeftButton = mContext.getString(R.string.OK) ;
		DialogInterface.OnClickListener dlo = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				String returnValue;
				
				 CheckBox checkBox = (CheckBox) layout.findViewById(R.id.checkBox_popup);
				 if (checkBox.isChecked())
				 {
					returnValue = mContext.getString(R.string.OKandChecked);
					 
				 }
				 else
				 {
					 returnValue = mContext.getString(R.string.OK);
				 }
						 
				mPopupListener.PopupItemSelectedEvent(returnValue);
					
			}
		};
		
		mAlertDialog.setButton(mLeftButton, dlo);
		mRightButton = mContext.getString(R.string.cancel_button);
		mAlertDialog.setButton2(mRightButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
	
	}
	
	private void createDownloadProfileDialog()
	{
		LayoutInflater factory = LayoutInflater.from(mContext);
		
		// The seek bar value is a radius in metres; the label beside it updates live, and the
		// download button reports the raw value.
		final View layout = LayoutInflater.from(mContext).inflate(R.layout.download_profile_dialog, null);
			   
	    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	    builder.setView(layout);
	    mAlertDialog = builder.create();		
		
		mLeftButton = mContext.getString(R.string.download) ;
		final SeekBar sb_radius = (SeekBar) layout.findViewById(R.id.sb_radius);
		sb_radius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Looked up once when the listener is created and reused on every progress change.
			TextView txt_radius = (TextView) layout.findViewById(R.id.radius_info);	
			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
				// Example: 1250 becomes 1.25, Math.round(12.5) gives 13, divided by 10 gives 1.3,
				// shown as "1.3 km"; 999 stays "999 m"; exactly 1000 shows "1.0 km" because
				// Double.toString keeps one decimal.
				double radius = progress;
				String rediusStr;
				// from 1000 m on, show kilometres rounded to one decimal
				if (radius >= 1000) {			
					
					radius = radius / 1000.0;
					// Casting the rounded long to double before dividing by 10 keeps the decimal;
					// dividing the long would drop it.
					radius = (double)Math.round(radius * 10) / 10;
					rediusStr = Double.toString(radius) + " km"; 
				}
				else
				{
					rediusStr = Integer.toString(progress) + " m";	
				}
				txt_radius.setText(rediusStr);
			}
		});
		
		DialogInterface.OnClickListener dlo = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				
				String radiusStr;
				// Reports the metre value as plain digits, e.g. "1250", not the formatted label.
				radiusStr = Integer.toString(sb_radius.getProgress());
				mPopupListener.PopupItemSelectedEvent(radiusStr);
					
			}
		};
		
		mAlertDialog.setButton(mLeftButton, dlo);
		mRightButton = mContext.getString(R.string.cancel_button);
		mAlertDialog.setButton2(mRightButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
	
	}	
	
	
	/** to create list dialog to show item*/
	private void createListDialog()
	{
		// An mType above 107 gets a single-choice list with OK and Cancel; any other type gets a
		// plain list that reports on the first tap. Which ids land on each side depends on the
		// values in Common.
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);// Create custom list Dialog
		builder.setTitle(mTittle);
		
		//user home frame begin
		if(mType > 107)//single choice list dialog
        { 
			// One listener serves both the rows and the OK button: a row tap arrives with its
			// index of 0 or more, while OK arrives with the positive-button id, which Android
			// defines as -1, so it takes the else branch.
			DialogInterface.OnClickListener dlo = new DialogInterface.OnClickListener() {
				// Each builder call creates a new listener, so a remembered choice lasts only for
				// one dialog.
				private int choice = -1 ;
				public void onClick(DialogInterface dialog, int item) {
						if( item > -1)
						{
							choice = item;
							
						}
						else 
						{						
							/** call back the button value */
							dialog.cancel();	
							
							// choice stays -1 until the user taps a row, so pressing OK straight
							// away reports the preselected row.
							if( choice != -1)
							{	
								// Tapping row 2 and then OK reports mItems[2].
								mPopupListener.PopupItemSelectedEvent(mItems[choice]);
							}
							else
								mPopupListener.PopupItemSelectedEvent(mItems[((AlertDialog) dialog).getListView().getCheckedItemPosition()]);
				        }	
					
					}
				};
			
			// Preselected rows: the newcome sort checks the second item, newest the third, voucher the first.
			switch(mType)
			{
				case Common.POPUP_SORT_BY_NEWCOME_K://select newcome
					builder.setSingleChoiceItems(mItems, 1, dlo);
				break;
				case Common.POPUP_BLACKLIST_DURATION_K:
					builder.setSingleChoiceItems(mItems, 1, dlo);
				break;
				case Common.MAXIMUM_NEWS://selected number 5
					builder.setSingleChoiceItems(mItems, 4, dlo);
				break;
				case Common.POPUP_SORT_BY_NEWEST_K://select newest
					builder.setSingleChoiceItems(mItems, 2, dlo);
				break;
				case Common.POPUP_SORT_BY_VOUCHER_K:
					builder.setSingleChoiceItems(mItems, 0, dlo);
				break;
				default:
					builder.setSingleChoiceItems(mItems, 0, dlo);
			}		
			
			
			 // The buttons are added to the created dialog rather than the builder, with OK
			 // reusing dlo so it can read the remembered choice.
			 mAlertDialog = builder.create();
			 
			 mLeftButton = mContext.getString(R.string.OK);
			 mAlertDialog.setButton(mLeftButton, dlo);
			
				mRightButton = mContext.getString(R.string.cancel_button);
				mAlertDialog.setButton2(mRightButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						// Cancel on the three sort popups re-enables the sort image button
						// obtained from Common before closing; other types just close.
						if(mType == Common.POPUP_SORT_BY_NEWCOME_K
								|| mType == Common.POPUP_SORT_BY_VOUCHER_K
								|| mType == Common.POPUP_SORT_BY_NEWEST_K)
						{
							ImageButton mSortButton = (ImageButton)
									Common.setVisibleButtonStatusView(true,R.id.id_ctbSort, R.id.btnSort);
							mSortButton.setEnabled(true);
						}	
						dialog.cancel();
						
					}
				});
	        }
		else//android construction list dialog with an array items list
        {
			// A plain list without buttons: a tap closes the dialog and reports the tapped label
			// at once.
			builder.setItems(mItems, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int item) 
	            {        	
	               /** call back the button value */       	
	            	dialog.cancel();
	            	mPopupListener.PopupItemSelectedEvent(mItems[item]);
	            }
	        });
			
			mAlertDialog = builder.create();
			
        }	
		
		
	
	}
	
	/**
	 * Same as createListDialog() except that the checked row comes from aValue and Cancel never
	 * touches the sort button; the plain-list branch ignores aValue.
	 */
	private void createListDialog(int aValue)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);// Create custom list Dialog
		builder.setTitle(mTittle);
		
		//user home frame begin
		if(mType > 107)//single choice list dialog
        { 
			DialogInterface.OnClickListener dlo = new DialogInterface.OnClickListener() {
				private int choice = -1 ;
				public void onClick(DialogInterface dialog, int item) {
						// As above, rows arrive with index 0 or more and the OK button with -1.
						if( item > -1)
						{
							choice = item;
							
						}
						else 
						{						
							/** call back the button value */
							dialog.cancel();	
							
							if( choice != -1)
							{	
								mPopupListener.PopupItemSelectedEvent(mItems[choice]);
							}
							else
								mPopupListener.PopupItemSelectedEvent(mItems[aValue]);
				        }	
					
					}
				};
			
			
				// aValue also serves as the fallback when OK is pressed untouched, e.g. aValue 1
				// with no tap reports mItems[1].
				builder.setSingleChoiceItems(mItems, aValue, dlo);
			
			 mAlertDialog = builder.create();
			 
			 mLeftButton = mContext.getString(R.string.OK);
			 mAlertDialog.setButton(mLeftButton, dlo);
			
				mRightButton = mContext.getString(R.string.cancel_button);
				mAlertDialog.setButton2(mRightButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						dialog.cancel();
						
					}
				});
	        }
		else//android construction list dialog with an array items list
        {
			builder.setItems(mItems, new DialogInterface.OnClickListener() 
	        {
	            public void onClick(DialogInterface dialog, int item) 
	            {        	
	               /** call back the button value */       	
	            	dialog.cancel();
	            	mPopupListener.PopupItemSelectedEvent(mItems[item]);
	            }
	        });
			
			mAlertDialog = builder.create();
			
        }	
		
		
	
	}
	
	/**
	 * Needs a dialog in mAlertDialog, from a non-price constructor, from createPopup after the
	 * price constructor, or from setmAlertDialog.
	 */
	public void showPopup()
	{
		
		mAlertDialog.show();
	}
	
	/**
	 * Builds from the builder field, which only createPaymentPopup sets, so this call goes after
	 * the price constructor and before showPopup.
	 */
	public void createPopup()
	{
		mAlertDialog = builder.create();
	}
	
	//Paypal init begin
		private static final String appID = "YOUR_PAYPAL_APP_ID";
		private static final int server = 1;
		//define PayPal checkout button
		private static CheckoutButton launchSimplePayment;
		
		// define builder send to popup
		private AlertDialog.Builder builder;
		
		//create layout to hold diffrent item
		private LinearLayout layoutSimplePayment;	
		private LinearLayout layoutCancel;
	//Paypal init end
	
	
	/**
	 * Create payment layout which show user a payment popup
	 * @param aFee the fee to show
	 */
	private void createPaymentPopup(String aFee)
	{
		// The builder is kept in a field instead of being turned into a dialog here; createPopup
		// creates mAlertDialog from it later.
		builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mTittle);
		// Order matters: createItemView sets layoutSimplePayment and the builder view, initLibrary
		// makes a PayPal instance available, and setupButtons needs both to add the checkout
		// button to that layout.
		createItemView(mContext, aFee);
        initLibrary(mContext);
        setupButtons(mContext);
		
	}

	
	/**Create pop up layout include paypayl dialog, cancel button*/
	private void createItemView(final Context aContext, String aFee)
	{
		// Root column that stacks, from top to bottom, the explanation, the price line, the PayPal
		// row, the in-app button and the cancel button, all added at the end of this method.
		LinearLayout lt = new LinearLayout(aContext);
		lt.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		lt.setGravity(Gravity.CENTER_HORIZONTAL);
		lt.setOrientation(LinearLayout.VERTICAL);
		lt.setBackgroundColor(Color.TRANSPARENT);
		
		
		/** PAYPAL DESCRIPTION */
		LinearLayout ltPaypalTitle = new LinearLayout(aContext);
		ltPaypalTitle.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		ltPaypalTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		ltPaypalTitle.setOrientation(LinearLayout.VERTICAL);
		
		// Its text is set further down for each type, once the fee is placed between a prefix and
		// a suffix.
		TextView descriptionPayPal =
				new TextView(mContext);
		    descriptionPayPal.setGravity(Gravity.CENTER_HORIZONTAL);

		
		ltPaypalTitle.addView(descriptionPayPal);
		
		/**  EXPLAIN DESCRIPTION */
		LinearLayout ltExplain = new LinearLayout(aContext);
		ltExplain.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		ltExplain.setGravity(Gravity.CENTER_HORIZONTAL);
		ltExplain.setOrientation(LinearLayout.VERTICAL);
		
		TextView descriptionExplain =
				new TextView(mContext);
		    descriptionExplain.setGravity(Gravity.CENTER_HORIZONTAL);
		    descriptionExplain.setText(mMessage);
		    
		ltExplain.addView(descriptionExplain);
		    
		    
		
		
        //linearlayout for payment button
        layoutSimplePayment = new LinearLayout(aContext);
        // Left empty here; setupButtons adds the checkout button once PayPal is initialised.
        layoutSimplePayment.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT));
        layoutSimplePayment.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutSimplePayment.setOrientation(LinearLayout.VERTICAL);
        layoutSimplePayment.setPadding(0,10,0,5);
        
        /** linearLayout hold include in application button */

        LinearLayout ltWomma = new LinearLayout(aContext);
        ltWomma.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT));
        ltWomma.setGravity(Gravity.CENTER_HORIZONTAL);
        ltWomma.setOrientation(LinearLayout.VERTICAL);
        
        	final Button buttonWomma = new Button(aContext);
	        // Width 300 is in pixels, since LayoutParams take raw pixel sizes.
	        buttonWomma.setLayoutParams(new LayoutParams(300,
	        		LayoutParams.WRAP_CONTENT));
	        buttonWomma.setText(aContext.getResources().getString(R.string.IN_APP_BILLING));
	        buttonWomma.setOnClickListener(new View.OnClickListener() 
	        {		
				public void onClick(View v) 
				{			
					// Cancels the mAlertDialog field, which exists when this button is pressed
					// only if createPopup was called.
					mAlertDialog.cancel();
					mPopupListener.PopupItemSelectedEvent(aContext.getResources().
							getString(R.string.IN_APP_BILLING));
					
				}
			});

	        
	    ltWomma.addView(buttonWomma);
        
       /** layout hold button work as a cancel button listener*/
	   layoutCancel = new LinearLayout(aContext);
       layoutCancel.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
    		   LayoutParams.WRAP_CONTENT));
       layoutCancel.setGravity(Gravity.CENTER_HORIZONTAL);
       layoutCancel.setOrientation(LinearLayout.VERTICAL);
           	final Button cancelButton = new Button(aContext);
   			cancelButton.setLayoutParams(new LayoutParams(300,
   					LayoutParams.WRAP_CONTENT));
			layoutCancel.addView(cancelButton);
			cancelButton.setOnClickListener(new View.OnClickListener() 
			{			
				public void onClick(View v) 
				{			
						// Each type reports the same string its cancel button is labelled with
						// below, so the caller can match on it; any other type closes without
						// reporting.
						mAlertDialog.cancel();
						if(mType == 115	)
						{
							mPopupListener.PopupItemSelectedEvent(aContext.getResources().
								getString(R.string.SAVE_NEW_WITHOUT_PAY));
						}
						else if(mType == 116)
						{
							mPopupListener.PopupItemSelectedEvent(aContext.getResources().getString(R.string.cancel));
						}	
						else if(mType == 117)
						{
							mPopupListener.PopupItemSelectedEvent(aContext.getResources().getString(R.string.ACTIVE_LATER));
						}	
						
				}
			});			        
        
       if(mType == 115	)
       {
    	   // Example: with fee "5" the line reads the prefix, a space, "5", a space, then the
    	   // suffix.
    	   descriptionPayPal.setText(mContext.getString(R.string.PAYMENT_CHOICE_PREFIX) + " " + aFee + " "
	        		+  mContext.getString(R.string.PAYPAYL_CHOICE_VOUCHER_SUFFIX));
    	   cancelButton.setText(aContext.getResources().
					getString(R.string.SAVE_NEW_WITHOUT_PAY));
       }
       else if(mType == 116)
       {
    	   descriptionPayPal.setText(mContext.getString( R.string.PAYMENT_CHOICE_VIEW_PREFIX) + " " + aFee + " "
	        		+  mContext.getString(R.string.PAYPAYL_CHOICE_VIEW_SUFFIX));
    	   cancelButton.setText(aContext.getResources().getString(R.string.cancel));
       }
       else if(mType == 117)
       {
    	   descriptionPayPal.setText(mContext.getString(R.string.PAYMENT_CHOICE_PROFILE_PREFIX) + " " + aFee + " "
	        		+  mContext.getString(R.string.PAYPAYL_CHOICE_PROFILE_SUFFIX));
    	   cancelButton.setText(aContext.getResources().getString(R.string.ACTIVE_LATER));
       }
		        
        // Added in this order, so the explanation appears above the price line and the cancel
        // button comes last.
        lt.addView(ltExplain);
        lt.addView(ltPaypalTitle);
        lt.addView(layoutSimplePayment);
        lt.addView(ltWomma);
        lt.addView(layoutCancel);
        // The builder now holds this layout; createPopup turns it into mAlertDialog.
        builder.setView(lt);
	}

	/**Initiate PayPal library*/
    private void initLibrary(Context context) {

    	
        // getInstance returns null until the library has been initialised in this process.
        PayPal pp = PayPal.getInstance();

        // If the library is already initialized, then we don't need to initialize it again.
        if(pp == null) {

            // This is the main initialization call that takes in your Context, the Application ID, and the server you would like to connect to.
            pp = PayPal.initWithAppID(context, appID, server);


            // The language is set only on the first initialisation; later popups keep the value
            // chosen then.
            pp.setLanguage(getLanguage());	// Sets the language for the library.
            
        }
    }
	
    /**Setting PayPlay actions for PayPlay button*/
    public void setupButtons(final Context aContext) {
        // Retrieve a PayPlay instance to work with.
        PayPal pp = PayPal.getInstance();

        // Stored in a static field, so each new payment popup replaces the button held there.
        launchSimplePayment = pp.getCheckoutButton(aContext, 1, 0);
        launchSimplePayment.setOnClickListener(new View.OnClickListener() 
		{		
			public void onClick(View v) 
			{			
				mAlertDialog.cancel();
				// Reports the PAYPAL string; starting the payment is left to the listener.
				mPopupListener.PopupItemSelectedEvent(aContext.getResources().getString(R.string.PAYPAL));
				
			}
		});

        // layoutSimplePayment must already exist from createItemView on this instance, otherwise
        // this call has no layout to add to.
        layoutSimplePayment.addView(launchSimplePayment);
     
    }
    
    /**
     * Maps the device locale to a code for the PayPal library: "ja" gives "ja_JP", "zh" with
     * country "TW" gives "en-TW", "zh" with any other country stays "zh", and every other language
     * gives "en_US".
     */
    private String getLanguage() {

        String currLanguage = Locale.getDefault().getLanguage();
        String currCountry = Locale.getDefault().getCountry();
        if(currLanguage.equals("ja")){
        	currLanguage = "ja_JP";		
        }else if(currLanguage.equals("zh")){
        if(currCountry.equals("TW")){
        	currLanguage = "en-TW";	
        }}else{
        	currLanguage = "en_US";
        }
        
        return currLanguage;
    }

    
}
