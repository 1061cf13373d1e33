/*
 * Builds File objects inside one folder under the external storage root. The constructor creates
 * that folder, with any missing parents, before getFile is ever called.
 */
package vn.soldarix.womma.common;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Names the files that downloaded media are saved to: the app's media folder on the external
 * storage, where every other .isp media file lives.
 */
public class FileCache {

	private File mCacheDir;

	public FileCache(Context aContext) {
		mCacheDir = new File(Environment.getExternalStorageDirectory().getPath() + Common.FOLDER_WOMMA_PATH);
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	/**
	 * @param aFileName name of the file inside the media folder, e.g. idNews + index + ".isp"
	 * @return the file (it need not exist yet)
	 */
	public File getFile(String aFileName) {
		// new File only names the path; nothing is created or opened here.
		return new File(mCacheDir, aFileName);
	}
}
