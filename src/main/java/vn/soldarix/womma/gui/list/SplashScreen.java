package vn.soldarix.womma.gui.list;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

import vn.soldarix.womma.common.Common;
import vn.soldarix.womma.common.Eula;
import vn.soldarix.womma.common.GlobalInformation;
import vn.soldarix.womma.service.bs.BackgroundService;
import vn.soldarix.womma.service.db.DatabaseService;

public class SplashScreen extends Activity {

	protected boolean _active = true;
	protected int _splashTime = 2000;
	private DatabaseService mDatabaseService = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the launch only brings an existing task to the front, the splash closes at once and
		// the task's current screen stays on top.
		if ((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			mDatabaseService = ((GlobalInformation) getApplicationContext())
					.getmDatabaseService();

			setContentView(R.layout.splash_screen);

			boolean eulaResult = Eula.show(this);

			// Initialization runs only when Eula.show returns true; otherwise only clearSDCard
			// runs.
			if (eulaResult) {
				Initialization();
			} else {
				clearSDCard();
			}
		}
	}

	/**
	 * Clear SD card
	 */
	private void clearSDCard() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The media folder is only set up when storage is mounted and the database has no
			// news.
			int totalNews = mDatabaseService.getCountNewsInDatabase();
			if (totalNews == 0) {
				Common.MediaFolderInitialization(getApplicationContext());
			}
		}
	}

	/**
	 * Check SD card for managing media
	 */
	public void Initialization() {

		boolean isSDCardMissing = Common.checkSDcard(this, this);
		// The rest of startup runs only when checkSDcard returns false.
		if (!isSDCardMissing) {
			File sdcard = Environment.getExternalStorageDirectory();

			// check if services is running
			if (!BackgroundService.mIsRunning) {
				// Start background service
				startService(new Intent(this, BackgroundService.class));
			}

			File dir_tmp = new File(sdcard.getPath()
					+ "/Android/data/com.ivc.womma"
					+ "/.tmp");

			// An existing .tmp folder is emptied; otherwise it is created along with its parent.
			if (dir_tmp != null && dir_tmp.isDirectory()) {
				// delete all temp files in .tmp
				Common.deleteAllFilesInDir(dir_tmp);
			} else {

				File dir = new File(sdcard.getPath()
						+ "/Android/data/com.ivc.womma");
				if (dir != null) {
					if (!dir.isDirectory()) {
						dir.mkdirs();
					}
				}
				dir_tmp.mkdirs();
			}

			// The tab screen opens after _splashTime milliseconds (2000), unless the splash was
			// left first. Finishing the splash keeps it out of the back stack.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (isFinishing()) {
						return;
					}
					startActivity(new Intent(getApplicationContext(),
							TabBarActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
					finish();
				}
			}, _splashTime);
		}
	}

}
