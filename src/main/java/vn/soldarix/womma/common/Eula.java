/*
 * Puts the first start behind a licence dialog. show checks a private preference, and only when it
 * is unset builds a dialog whose text readEula loads from the assets. The three ways out of the
 * dialog share the preferences object that show captured. Only Accept writes to it and then
 * continues the splash screen's setup, so when show returns false the caller must not run that
 * setup itself.
 */
package vn.soldarix.womma.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import vn.soldarix.womma.gui.list.R;
import vn.soldarix.womma.gui.list.SplashScreen;

/**
 * The end user licence agreement shown on the first start. The acceptance is kept in the
 * preferences, not in the database, because an upgrade of the database drops every table. The
 * text is the asset file EULA_ASSET_K.
 */
public class Eula {

	private static final String EULA_ASSET_K = "EULA";
	private static final String PREFERENCE_EULA_ACCEPTED_K = "eula.accepted";

	/**
	 * Shows the agreement unless it was accepted before. Accept stores the acceptance and goes on
	 * with SplashScreen.Initialization; Refuse or Back closes the activity.
	 * 
	 * @param aActivity the SplashScreen
	 * @return true when the agreement was accepted before (nothing is shown), else false
	 */
	public static boolean show(final Activity aActivity) {
		// The preference file is named after this class, so the flag lives apart from the app's
		// other preferences.
		final SharedPreferences preferences = aActivity.getSharedPreferences(Eula.class.getSimpleName(), Activity.MODE_PRIVATE);
		if (preferences.getBoolean(PREFERENCE_EULA_ACCEPTED_K, false)) {
			return true;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(aActivity);
		builder.setTitle(R.string.eula_title);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface aDialog, int aWhich) {
				// commit writes synchronously before Initialization runs, so the flag is already
				// stored when the setup starts.
				preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED_K, true).commit();
				((SplashScreen) aActivity).Initialization();
			}
		});
		builder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface aDialog, int aWhich) {
				aActivity.finish();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface aDialog) {
				// setCancelable(true) lets Back dismiss the dialog, and treating that as a refusal
				// keeps the app from starting without an answer.
				aActivity.finish();
			}
		});
		builder.setMessage(readEula(aActivity));
		builder.create().show();
		return false;
	}

	/**
	 * @return the text of the agreement, line by line; empty when the asset cannot be read
	 */
	private static CharSequence readEula(Activity aActivity) {
		StringBuilder text = new StringBuilder();
		try {
			// The asset is decoded as UTF-8; an IOException partway leaves in the text the lines
			// read before it.
			BufferedReader reader = new BufferedReader(new InputStreamReader(aActivity.getAssets().open(EULA_ASSET_K), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}
}
