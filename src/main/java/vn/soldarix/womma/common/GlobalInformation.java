/*
 * Holds the app-wide DatabaseService, created in onCreate before any activity or service of the
 * process runs, so getmDatabaseService is non-null once the app has started.
 */
package vn.soldarix.womma.common;

import android.app.Application;

import vn.soldarix.womma.service.db.DatabaseService;

/**
 * The application object. It opens the one DatabaseService that every screen, the background
 * service and the push handling share.
 */
public class GlobalInformation extends Application {

	private DatabaseService mDatabaseService = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mDatabaseService = new DatabaseService(this);
	}

	public DatabaseService getmDatabaseService() {
		return mDatabaseService;
	}
}
