/*
 * Creates the SQLite schema behind CrashDB: crashtable, with an autoincrement _id and one column
 * per Record field, and starttable, holding post text and an upload count. Any version upgrade
 * drops both tables and builds them again, so stored rows are lost. SQL errors in either step are
 * passed to CrashExceptionHandler.reportException and not rethrown.
 */
package npc.sdk.crasher.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import npc.sdk.crasher.CrashExceptionHandler;

/**
 * 数据库的帮助类
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * A null cursor factory gives default cursors; SQLiteOpenHelper compares the version with the
     * one stored in the file to decide between onCreate and onUpgrade.
     */
    public DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        try {
            // The autoincrement _id is what makes SQLite keep the sqlite_sequence entry that
            // CrashDB.clearAndReset resets.
            String crashsql = "CREATE TABLE IF NOT EXISTS crashtable (_id integer primary key autoincrement, " +
                    "type" + " varchar(4), " +
                    "time" + " varchar(64), " +
                    "tag" + " varchar(32), " +
                    "dei" + " text, " +
                    "pro" + " varchar(32), " +
                    "mach" + " text, " +
                    "oti" + " text, " +
                    "msg" + " text, " +
                    "nwt" + " varchar(64), " +
                    "act" + " varchar(64), " +
                    "et" + " text, " +
                    "log" + " text, " +
                    "csc" + " text, " +
                    "cpun" + " varchar(32), " +
                    "uuid" + " varchar(128), " +
                    "crashed_num" + " integer, " +
                    "max_upload_num" + " integer, " +
                    "ct" + " integer);";

            String startsql = "CREATE TABLE IF NOT EXISTS starttable (_id integer primary key autoincrement, " +
                    "post" + " text, " +
                    "max_upload_num" + " integer);";

            // If this statement throws, the next is skipped and starttable is not created.
            sqLiteDatabase.execSQL(crashsql);
            sqLiteDatabase.execSQL(startsql);
        } catch (SQLException e) {
            CrashExceptionHandler.reportException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        //含有表的时候,先删除表格,再创建新表格
        try {
            // Runs for every upgrade, whatever oldVersion is, so no data carries over between
            // versions.
            String SQL = "DROP TABLE IF EXISTS crashtable";
            sqLiteDatabase.execSQL(SQL);
            SQL = "DROP TABLE IF EXISTS starttable";
            sqLiteDatabase.execSQL(SQL);
            onCreate(sqLiteDatabase);
        } catch (SQLException e) {
            CrashExceptionHandler.reportException(e);
        }

    }
}
