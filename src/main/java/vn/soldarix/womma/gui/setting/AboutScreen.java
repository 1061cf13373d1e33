/*
 * Shows the about layout under a custom title bar whose text is set to the about string. The
 * feature is requested before setContentView and the title layout is installed with setFeatureInt
 * after it. The title TextView exists only once that layout is in place.
 */
package vn.soldarix.womma.gui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import vn.soldarix.womma.gui.list.R;

/**
 * What the app is and does, opened from the Info tab.
 */
public class AboutScreen extends Activity {

	@Override
	public void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.about_title_bar);

		((TextView) findViewById(R.id.about_title_bar)).setText(getString(R.string.about));
	}
}
