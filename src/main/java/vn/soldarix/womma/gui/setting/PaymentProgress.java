/*
 * Runs in three AsyncTask steps. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground constructs the Popup for the given id and price on a worker thread. onPostExecute
 * closes the dialog, builds and shows the popup, and routes the chosen item. A subclass supplies
 * cancelPayment. The popup's items are told apart only by their text, which is compared with
 * string resources.
 */
package vn.soldarix.womma.gui.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;

import java.math.BigDecimal;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.setting.impl.OnPopupItemSelectedListener;

/**
 * Opens the payment popup (ids 115 to 117) for a price. The popup is built off the UI thread,
 * because PayPal's library initialisation blocks, and shown when it is ready. PayPal starts the
 * PayPal checkout for request Common.PAYPAL_REQUEST, whose result comes back to the activity's
 * onActivityResult; the popup's cancel button calls cancelPayment().
 */
public abstract class PaymentProgress extends AsyncTask<Void, Void, Popup> {
	private Activity mActivity;
	private int mPopupId;
	private String mPrice;
	private ProgressDialog mProgressDialog;

	public PaymentProgress(Activity activity, int popupId, String price) {
		mActivity = activity;
		mPopupId = popupId;
		mPrice = price;
	}

	/** What the screen does when the user turns the payment down. */
	public abstract void cancelPayment();

	@Override
	protected void onPreExecute() {
		// The last argument makes the dialog indeterminate; it stays open until onPostExecute
		// dismisses it.
		mProgressDialog = ProgressDialog.show(mActivity, "", mActivity.getString(R.string.Loading), true);
	}

	@Override
	protected Popup doInBackground(Void... params) {
		// Only construction happens here. createPopup and showPopup touch views, so they wait for
		// onPostExecute on the UI thread.
		return new Popup(mActivity, mPopupId, mPrice);
	}

	@Override
	protected void onPostExecute(Popup popup) {
		mProgressDialog.dismiss();
		popup.createPopup();
		popup.setmPopupListener(new OnPopupItemSelectedListener() {
			public void PopupItemSelectedEvent(String aItem) {
				if (aItem.equals(mActivity.getString(R.string.PAYPAL))) {
					PayPalPayment payment = new PayPalPayment();
					// The price string is parsed as a decimal, for example "4.99". A string that
					// is not a number makes BigDecimal throw NumberFormatException inside this
					// click handler.
					payment.setSubtotal(new BigDecimal(mPrice));
					payment.setCurrencyType("USD");
					payment.setRecipient(mActivity.getString(R.string.RECIPIENT_EMAIL));
					mActivity.startActivityForResult(PayPal.getInstance().checkout(payment, mActivity),
							Common.PAYPAL_REQUEST);
				} else if (aItem.equals(mActivity.getString(R.string.IN_APP_BILLING))) {
					// This build has no in-app billing library.
					new AlertDialog.Builder(mActivity)
							.setTitle(R.string.billing_not_supported_title)
							.setMessage(R.string.billing_not_supported_message)
							.setPositiveButton(R.string.OK, null)
							.show();
				} else {
					// Any item other than the two payment choices, such as the cancel entry, ends
					// in cancelPayment.
					cancelPayment();
				}
			}
		});
		popup.showPopup();
	}
}
