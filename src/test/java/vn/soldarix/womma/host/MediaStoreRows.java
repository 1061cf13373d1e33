/*
 * An in-memory image store that TwoPhonesTest registers for the MediaStore authority. insert
 * appends the DATA path and returns the uri with the new row count as its id, so the first insert
 * gives id 1. query lists every row whatever the uri, projection, selection or order. Nothing is
 * ever deleted or updated.
 */
package vn.soldarix.womma.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The phone's media store: the paths of the image rows inserted into it; a row's _ID is its place + 1. */
public final class MediaStoreRows extends ContentProvider {
	private final List<String> rows = new ArrayList<String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(values.getAsString(MediaStore.Images.Media.DATA));
		return ContentUris.withAppendedId(uri, rows.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		// Columns are DATA then _ID, whatever projection the caller asked for.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID });
		for (int i = 0; i < rows.size(); i++) {
			cursor.addRow(new Object[] { rows.get(i), i + 1 });
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
