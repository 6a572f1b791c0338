/*
 * Keeps a bounded queue of pending post strings in the SQLite table starttable, each row with an
 * upload attempt counter. store appends a row, getLastToSubmit and getAllToSubmit turn rows into
 * HttpSubmit objects with action "register", and the incr methods bump counters and delete rows
 * that reach a limit read from ParamPref. Every method opens the database through the helper and
 * closes it in finally, and passes any exception to CrashExceptionHandler.reportException instead
 * of throwing it. All public methods are synchronized on the instance, so calls through one
 * StartDB never overlap.
 */
package npc.sdk.crasher.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import npc.sdk.crasher.CrashExceptionHandler;
import npc.sdk.crasher.conf.ParamPref;
import npc.sdk.crasher.proto.HttpSubmit;

public class StartDB
{
	/**
	 * Created by initDB, which the constructor calls; every other method dereferences it without a
	 * null check.
	 */
	private DBHelper db_helper_;
	private Context context_;

	public StartDB(Context paramContext)
	{
		this.db_helper_ = null;
		this.context_ = paramContext;
		initDB();
	}

	/**
	 * Builds the helper only when none exists yet, so repeated calls keep reusing the first
	 * helper.
	 */
	public synchronized void initDB()
	{
		if (this.db_helper_ == null)
			this.db_helper_ = new DBHelper(this.context_, "CrashReporter.db", 14);
	}

	/**
	 * Returns true only when the insert step is reached without an exception; the new row starts
	 * with max_upload_num 0.
	 */
	public synchronized boolean store(String paramString)
	{
		SQLiteDatabase localSQLiteDatabase = null;
		ContentValues localContentValues = null;
		Cursor localCursor = null;
		boolean success = false;
		try
		{
			localSQLiteDatabase = this.db_helper_.getWritableDatabase();
			localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM starttable", null);
			localCursor.moveToFirst();
			int count = localCursor.getCount();
			// keep at most 50 records: drop the oldest one when full
			if (count == 50)
			{
				// After moveToFirst the cursor is on the first row returned, and column 0 of that
				// row supplies the id to delete. The check is for exactly 50, so a full table goes
				// from 50 to 49 and back to 50 on each store.
				String sqlString = "Delete From starttable where _id=" + localCursor.getInt(0);
				localSQLiteDatabase.execSQL(sqlString);
			}
			localContentValues = new ContentValues();
			localContentValues.put("post", paramString);
			localContentValues.put("max_upload_num", Integer.valueOf(0));
			localSQLiteDatabase.insert("starttable", null, localContentValues);
			success = true;
		} catch (Exception e)
		{
			CrashExceptionHandler.reportException(e);
		} finally
		{
			if (localCursor != null)
			{
				localCursor.close();
			}
			if (localContentValues != null)
			{
				localContentValues.clear();
			}
			if (localSQLiteDatabase != null)
			{
				localSQLiteDatabase.close();
			}
		}
		return success;

	}

	/**
	 * The id is appended as a number, so remove(7) runs "Delete From starttable where _id=7".
	 */
	public synchronized void remove(int paramInt)
	{
		SQLiteDatabase localSQLiteDatabase = null;
		try
		{
			localSQLiteDatabase = this.db_helper_.getWritableDatabase();
			String str = "Delete From starttable where _id";
			// -1 stands for the newest record
			if (paramInt == -1)
				str = str + "=(select max(_id) from starttable)";
			else
				str = str + "=" + paramInt;
			localSQLiteDatabase.execSQL(str);
		} catch (Exception localException)
		{
			CrashExceptionHandler.reportException(localException);
		} finally
		{
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
	}

	public synchronized void incrUpdloadNumOf(int paramInt)
	{
		SQLiteDatabase localSQLiteDatabase = null;
		try
		{
			localSQLiteDatabase = this.db_helper_.getReadableDatabase();
			// Adds one to a single row's counter, with -1 again picking the highest _id. The
			// delete that follows then removes every row whose counter has reached
			// ParamPref.maxCrashAnnalNum: with that limit at 3, a row at 2 goes to 3 and is
			// removed in the same call.
			String str = "update starttable set max_upload_num=max_upload_num+1 where _id";
			if (paramInt == -1)
				str = str + "=(select max(_id) from starttable)";
			else
				str = str + "=" + paramInt;
			localSQLiteDatabase.execSQL(str);
			// paramInt is reused to hold the limit once the id has been written into the update.
			paramInt = ParamPref.maxCrashAnnalNum(context_);
			str = "Delete From starttable where max_upload_num>=" + paramInt;
			localSQLiteDatabase.execSQL(str);
		} catch (Exception localException)
		{
			CrashExceptionHandler.reportException(localException);
		} finally
		{
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
	}

	/**
	 * Returns null when the table is empty or the read fails; otherwise it builds one HttpSubmit
	 * from the last row of the result.
	 */
	public synchronized HttpSubmit getLastToSubmit()
	{
		HttpSubmit localHttpSubmit = null;
		SQLiteDatabase localSQLiteDatabase = null;
		Cursor localCursor = null;
		try
		{
			localSQLiteDatabase = this.db_helper_.getReadableDatabase();
			localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM starttable", null);
			if (localCursor.getCount() > 0)
			{
				localCursor.moveToLast();
				localHttpSubmit = new HttpSubmit();
				localHttpSubmit.setAction("register");
				// Column index 1 of the SELECT * row becomes the post data.
				localHttpSubmit.setPostData(localCursor.getString(1));
			}
		} catch (Exception localException)
		{
			CrashExceptionHandler.reportException(localException);
		} finally
		{
			if (localCursor != null)
				localCursor.close();
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
		return localHttpSubmit;

	}

	/**
	 * Never returns null: the list is empty for an empty table, and if an exception stops the loop
	 * it holds the rows read so far.
	 */
	public synchronized List<HttpSubmit> getAllToSubmit()
	{
		ArrayList<HttpSubmit> localArrayList = new ArrayList<HttpSubmit>();
		SQLiteDatabase localSQLiteDatabase = null;
		Cursor localCursor = null;
		try
		{
			localSQLiteDatabase = this.db_helper_.getReadableDatabase();
			localCursor = localSQLiteDatabase.rawQuery("SELECT * FROM starttable", null);
			if (localCursor.getCount() > 0)
			{
				localCursor.moveToFirst();
				// The do-while is entered only after the count check, so a first row is always
				// present.
				do
				{
					HttpSubmit localHttpSubmit = new HttpSubmit();
					localHttpSubmit.setAction("register");
					localHttpSubmit.setPostData(localCursor.getString(1));
					localArrayList.add(localHttpSubmit);
				} while (localCursor.moveToNext());
			}
		} catch (Exception localException)
		{
			CrashExceptionHandler.reportException(localException);
		} finally
		{
			if (localCursor != null)
				localCursor.close();
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
		return localArrayList;
	}

	public synchronized void clearAndReset()
	{
		SQLiteDatabase localSQLiteDatabase = null;
		try
		{
			localSQLiteDatabase = this.db_helper_.getReadableDatabase();
			// Empties the table, then sets its sqlite_sequence entry to 0, so AUTOINCREMENT
			// numbering for starttable starts again from 1.
			localSQLiteDatabase.execSQL("delete from starttable;");
			localSQLiteDatabase.execSQL("update sqlite_sequence set seq=0 where name='starttable';");
		} catch (Exception localException)
		{
			CrashExceptionHandler.reportException(localException);
		} finally
		{
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}
	}

	public synchronized void incrUpdloaNumOfAllRecords()
	{
		SQLiteDatabase localSQLiteDatabase = null;
		try
		{
			localSQLiteDatabase = this.db_helper_.getReadableDatabase();
			// Works like incrUpdloadNumOf applied to every row, but the delete threshold comes
			// from ParamPref.maxUploadNum rather than maxCrashAnnalNum.
			String sql = "update starttable set max_upload_num=max_upload_num+1";
			localSQLiteDatabase.execSQL(sql);
			int maxNum = ParamPref.maxUploadNum(context_);
			sql = "delete From starttable where max_upload_num>=" + maxNum;
			localSQLiteDatabase.execSQL(sql);
		} catch (Exception localException)
		{
			CrashExceptionHandler.reportException(localException);
		} finally
		{
			if (localSQLiteDatabase != null)
				localSQLiteDatabase.close();
		}

	}
}
