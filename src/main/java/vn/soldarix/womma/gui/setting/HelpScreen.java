/*
 * Shows the help layout under the same title bar layout as AboutScreen, with only its text changed
 * to the help title. The order is the same: request the feature, set the content view, install the
 * title layout, then find and fill its TextView.
 */
package vn.soldarix.womma.gui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import vn.soldarix.womma.gui.list.R;

/**
 * Questions and answers on using the app, opened from the Info tab.
 */
public class HelpScreen extends Activity {

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.help_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.about_title_bar);

		((TextView) findViewById(R.id.about_title_bar)).setText(getString(R.string.HELP_TITTLE));
	}
}
