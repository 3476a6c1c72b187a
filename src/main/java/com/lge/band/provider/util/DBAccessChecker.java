package com.lge.band.provider.util;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.util.Log;

import com.lge.band.provider.BandDatabaseHelper;

/**
 * Caches whether the band database could last be opened. getEmptyCursor gives a zero-row result to
 * use when it could not.
 */
public class DBAccessChecker {
	private final String TAG = "DBAcessChecker";
	private BandDatabaseHelper mDbHelper = null;
	private boolean openableDB = true;

	public DBAccessChecker(BandDatabaseHelper helper) {
		initialize(helper);
	}

	/**
	 * Overrides the cached result without touching the database.
	 */
	public void setOpenableDB(boolean check) {
		openableDB = check;
	}

	/**
	 * Returns the cached result only, so call checkPossibleOpenDB to test again.
	 */
	public boolean isPossibleOpenDB() {
		return openableDB;
	}
	
	/***
	 * Checks whether the database can be opened, using the current helper.
	 */
	public boolean checkPossibleOpenDB() {
		return checkPossibleOpenDB(null);
	}

    /***
	 * Checks whether the database can be opened.
	 * @param helper DatabaseHelper object, replaces the current one when not null
	 * @return isPossibleOpenDB return 
	 */
	public boolean checkPossibleOpenDB(BandDatabaseHelper helper) {
		if(helper != null) {
			mDbHelper = helper;
		}
		// Only disk-full, disk I/O and read-only errors become false. Any other exception
		// propagates and leaves the previous value of openableDB in place.
		try{
			if(mDbHelper != null) {
				mDbHelper.getReadableDatabase();
				openableDB = true;
			} else {
				// With no helper ever supplied, the database counts as unopenable.
				openableDB = false;
			}
		}
		catch (SQLiteFullException fe) {
			Log.e(TAG, "SQLiteFullException during query", fe);
			openableDB = false;
		}
		catch (SQLiteDiskIOException ioe) {
			Log.e(TAG, "SQLiteDiskIOException during query", ioe);
			openableDB = false;
		}
		catch (SQLiteReadOnlyDatabaseException roe) {
			Log.e(TAG, "SQLiteReadOnlyDatabaseException during query", roe);
			openableDB = false;
		}
		
		return openableDB;
	}

	/**
	 * return cursor with empty row
	 * a default projection is used when none is given
	 * @param projection
	 * @return Cursor
	 */
	public Cursor getEmptyCursor(String[] projection) {
		Log.d(TAG,"  mContactsHelper is null,  query return cursor with empty row  : openableDB=" + openableDB);
		String [] tmpPro = new String[] {"_id", "name", "number", "picture_id", "rank" };
		if(projection == null) {
			projection = tmpPro;
		}
		// No rows are added, so the cursor has the given columns and a count of 0.
		return new MatrixCursor(projection);
	}

	private void initialize(BandDatabaseHelper helper) {
		mDbHelper = helper;
	}

}
