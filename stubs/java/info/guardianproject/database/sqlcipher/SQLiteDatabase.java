/*
 * Stand-in for SQLCipher for Android (info.guardianproject.database.sqlcipher): every call is
 * handed on to Android's own android.database.sqlite. It does NOT encrypt: the passphrase is not
 * used and the file is plain SQLite. Only the members that the app calls.
 */
package info.guardianproject.database.sqlcipher;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * A database handle over an Android SQLiteDatabase. Transactions nest as Android's do: an inner
 * transaction that ends without being marked successful makes the outer one roll back.
 */
public class SQLiteDatabase
{
	/** Set by loadLibs; as with the real library, no database opens before it. */
	private static boolean							sLibsLoaded;

	private final android.database.sqlite.SQLiteDatabase	mDb;

	public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory
	{
	}

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase aDb)
	{
		mDb = aDb;
	}

	/**
	 * The real library loads its native code here. Android's SQLite is already loaded, so this
	 * only marks the library ready.
	 */
	public static synchronized void loadLibs(Context aContext)
	{
		sLibsLoaded = true;
	}

	static synchronized void checkLibs()
	{
		if (!sLibsLoaded)
			throw new UnsatisfiedLinkError("SQLiteDatabase.loadLibs(Context) was not called");
	}

	public void beginTransaction()
	{
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful()
	{
		mDb.setTransactionSuccessful();
	}

	public void endTransaction()
	{
		mDb.endTransaction();
	}

	/** Returns the new row id, or -1 when the insert fails. */
	public long insert(String aTable, String aNullColumnHack, ContentValues aValues)
	{
		return mDb.insert(aTable, aNullColumnHack, aValues);
	}

	public int update(String aTable, ContentValues aValues, String aWhereClause, String[] aWhereArgs)
	{
		return mDb.update(aTable, aValues, aWhereClause, aWhereArgs);
	}

	public int delete(String aTable, String aWhereClause, String[] aWhereArgs)
	{
		return mDb.delete(aTable, aWhereClause, aWhereArgs);
	}

	public Cursor query(String aTable, String[] aColumns, String aSelection, String[] aSelectionArgs, String aGroupBy, String aHaving, String aOrderBy)
	{
		return mDb.query(aTable, aColumns, aSelection, aSelectionArgs, aGroupBy, aHaving, aOrderBy);
	}

	public Cursor rawQuery(String aSql, String[] aSelectionArgs)
	{
		return mDb.rawQuery(aSql, aSelectionArgs);
	}

	public void execSQL(String aSql)
	{
		mDb.execSQL(aSql);
	}

	public SQLiteStatement compileStatement(String aSql)
	{
		return new SQLiteStatement(mDb.compileStatement(aSql));
	}

	public void setVersion(int aVersion)
	{
		mDb.setVersion(aVersion);
	}

	public void close()
	{
		mDb.close();
	}
}
