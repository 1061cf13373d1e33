/*
 * Lists the steps of the route MapScreen last drew, one StreetAdapter row each, under a custom
 * title bar whose button closes the screen. The route is read from MapScreen's static field, so
 * MapScreen must have drawn a route first.
 */
package vn.soldarix.womma.gui.detail.map;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import vn.soldarix.womma.gui.list.R;

/**
 * The steps of the route MapScreen last drew, from the start address to the end address.
 */
public class DirectionsScreen extends Activity {

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		// The custom title must be requested before setContentView, and its layout set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.direction_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.direction_screen_title_bar);

		findViewById(R.id.button_on_bar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		ListView streetList = (ListView) findViewById(R.id.streetList);
		streetList.setAdapter(new StreetAdapter(this, MapScreen.getsRoute()));
	}
}
