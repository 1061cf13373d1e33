/*
 * Stand-in for SQLCipher for Android's SQLiteStatement (info.guardianproject.database.sqlcipher):
 * hands on to android.database.sqlite.SQLiteStatement; nothing is encrypted.
 */
package info.guardianproject.database.sqlcipher;

/**
 * A compiled statement over an Android SQLiteStatement.
 */
public class SQLiteStatement
{
	private final android.database.sqlite.SQLiteStatement	mStatement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement aStatement)
	{
		mStatement = aStatement;
	}

	/** Runs the statement and returns the first column of its first row as a long. */
	public long simpleQueryForLong()
	{
		return mStatement.simpleQueryForLong();
	}

	public void close()
	{
		mStatement.close();
	}
}
