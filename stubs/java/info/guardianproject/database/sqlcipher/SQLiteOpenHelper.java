/*
 * Stand-in for SQLCipher for Android's SQLiteOpenHelper (info.guardianproject.database.sqlcipher):
 * hands on to android.database.sqlite.SQLiteOpenHelper. It does NOT encrypt: the passphrase given
 * to getWritableDatabase is not used and the file is plain SQLite.
 */
package info.guardianproject.database.sqlcipher;

import android.content.Context;

/**
 * Opens, creates and upgrades a database through an Android SQLiteOpenHelper, giving onCreate and
 * onUpgrade this package's SQLiteDatabase.
 */
public abstract class SQLiteOpenHelper
{
	private final android.database.sqlite.SQLiteOpenHelper	mHelper;

	public SQLiteOpenHelper(Context aContext, String aName, SQLiteDatabase.CursorFactory aFactory, int aVersion)
	{
		mHelper = new android.database.sqlite.SQLiteOpenHelper(aContext, aName, aFactory, aVersion)
		{
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase aDb)
			{
				SQLiteOpenHelper.this.onCreate(new SQLiteDatabase(aDb));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase aDb, int aOldVersion, int aNewVersion)
			{
				SQLiteOpenHelper.this.onUpgrade(new SQLiteDatabase(aDb), aOldVersion, aNewVersion);
			}
		};
	}

	public abstract void onCreate(SQLiteDatabase aDb);

	public abstract void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion);

	/** Opens (creating or upgrading first if needed) the database; the passphrase is not used. */
	public synchronized SQLiteDatabase getWritableDatabase(String aPassword)
	{
		SQLiteDatabase.checkLibs();
		return new SQLiteDatabase(mHelper.getWritableDatabase());
	}

	public synchronized void close()
	{
		mHelper.close();
	}
}
