/*
 * Keeps crash data in one SQLite table, crashtable, opened through DBHelper, and moves it in and
 * out as Record objects. Rows tagged 11 are kept once per msg and et pair: a repeat raises that
 * row's ct count, and the sum of ct is held to a limit from ParamPref. storeSubmit instead caps
 * the number of tag-10 rows before inserting. Each public method opens the database and closes it
 * in finally. Errors go to CrashExceptionHandler.reportException and are not rethrown, so callers
 * then get 0, false or an empty list.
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

/**
 * Every public method is synchronized on this instance, so calls on one CrashDB run one at a time;
 * separate CrashDB objects do not lock each other.
 */
public class CrashDB {

    /**
     * Stays null until initDB runs; the constructor calls it, so every later method can rely on
     * it.
     */
    private DBHelper dbHelper = null;
    private Context context;

    public CrashDB(Context context) {
        this.context = context;
        initDB();
    }

    /**
     * 初始化数据库
     */
    public void initDB() {
        if (dbHelper == null) {
            // The file name and schema version 14 reach SQLiteOpenHelper; raising the version
            // makes DBHelper.onUpgrade drop and recreate the tables, losing stored rows.
            dbHelper = new DBHelper(context, "CrashReporter.db", 14);
        }
    }

    /**
     * 同类型异常的统计总数
     */
    public synchronized int excptionSumOfCT() {
        // Stays 0 when the query throws or returns no row.
        int count = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Sums ct rather than counting rows, so one exception stored three times plus another
            // stored once gives 4.
            String sql = "SELECT sum(ct) FROM crashtable where tag=11";
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // SQLite names an unaliased result column by its expression text, which is why the
                // lookup uses "sum(ct)".
                count = cursor.getInt(cursor.getColumnIndex("sum(ct)"));
            }
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * 存储异常
     */
    public synchronized boolean storeException(Record record) {
        // Becomes true only when a new row is inserted; when a matching row is found and updated,
        // it stays false.
        boolean success = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        ContentValues values = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A tag-11 row with the same msg and et counts as the same exception; String.valueOf
            // turns a null field into the text "null" before matching.
            String sql = "SELECT _id FROM crashtable where tag=11 and msg=? and et=?";
            cursor = db.rawQuery(sql, new String[]{String.valueOf(record.getMsg()), String.valueOf(record.getEt())});
            if (cursor.getCount() > 0) {
                // 表示异常已经存在
                cursor.moveToFirst();
                int id = cursor.getInt(0);
                sql = "update crashtable set ct=ct+1 , time=? where _id=?";
                // Only ct and time change, so the row keeps the other columns of the first
                // occurrence and the time of the latest one.
                db.execSQL(sql, new Object[]{record.getTime(), id});
            } else {
                // 表示异常是新的
                values = toSaveCV(record);
                // toSaveCV stores ct as 1 whatever the record holds, so a new exception starts at
                // one occurrence.
                long resultId = db.insert("crashtable", null, values);
                if (resultId != -1) {
                    success = true;
                }
            }
            // 控制异常日志数量
            removeOldestException();
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * Deletes at most one row per call: with a limit of 100 and a sum of 103, only the earliest
     * row goes. That row may carry a ct above 1, so the sum can drop by more than one.
     */
    private void removeOldestException() {
        int sum = excptionSumOfCT();
        int maxNum = ParamPref.maxExceptionNum(context);
        // 如果超过了指定的最大条数 则删除最早时间的一条记录
        if (sum > maxNum ) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // time is a text column, so ASC sorts the strings character by character. Column 0 of
            // SELECT * is _id.
            String sql = "SELECT * FROM crashtable where tag=11 ORDER BY time ASC";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int id = cursor.getInt(0);
                sql = "Delete From crashtable where _id=" + id;
                db.execSQL(sql);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 存储
     */
    public synchronized boolean storeSubmit(Record record) {
        // True only when insert returns a row id other than -1; any exception leaves it false.
        boolean success = false;
        ContentValues values = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // 先判断存储是否已满
            String sql = "SELECT * FROM crashtable where tag=10";
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            // Only tag-10 rows count toward the limit, while the insert below stores the record
            // with whatever tag it carries.
            int counts = cursor.getCount();
            // At or past the limit the first row the query returns is removed, so the insert
            // below never makes the table grow past it.
            if (counts >= ParamPref.maxCrashAnnalNum(context)) {
                // 表示已满，则删除最早的一条
                int id = cursor.getInt(0);
                // The id comes from the first column, _id, of the first row returned; the query
                // has no ORDER BY, so SQLite picks which row comes first.
                sql = "Delete From crashtable where _id=" + id;
                db.execSQL(sql);
            }
            // Each call adds a new row; unlike storeException, nothing is merged with existing
            // rows.
            values = toSaveCV(record);
            long resultId = db.insert("crashtable", null, values);
            if (resultId != -1) {
                success = true;
            }
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (values != null) {
                values.clear();
            }
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return success;
    }

    /**
     * 查询所有异常
     */
    public synchronized List<Record> getAllExceptions() {
        // Holds only tag-11 rows; empty when there are none or the query fails.
        ArrayList<Record> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "SELECT * FROM crashtable where tag=11";
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // After moveToFirst, the do-while reads each row exactly once; the count check
                // above keeps it off an empty cursor.
                do {
                    list.add(readRecord(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 查询所有
     */
    public synchronized List<Record> getAll() {
        // Returns rows of every tag, built the same way as getAllExceptions.
        ArrayList<Record> list = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            String sql = "SELECT * FROM crashtable";
            cursor = db.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    list.add(readRecord(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (db != null) {
                db.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 读取record
     */
    private Record readRecord(Cursor cursor) {
        // Columns are looked up by name, so their order in the schema does not matter. The names
        // dei and mach map to appInfo and deviceStatu, matching toSaveCV.
        Record record = new Record();
        record.setRecordId(cursor.getInt(cursor.getColumnIndex("_id")));
        record.setType(cursor.getString(cursor.getColumnIndex("type")));
        record.setTime(cursor.getString(cursor.getColumnIndex("time")));
        record.setTAG(cursor.getString(cursor.getColumnIndex("tag")));
        record.setAppInfo(cursor.getString(cursor.getColumnIndex("dei")));
        record.setPro(cursor.getString(cursor.getColumnIndex("pro")));
        record.setDeviceStatu(cursor.getString(cursor.getColumnIndex("mach")));
        record.setOti(cursor.getString(cursor.getColumnIndex("oti")));
        record.setMsg(cursor.getString(cursor.getColumnIndex("msg")));
        record.setNwt(cursor.getString(cursor.getColumnIndex("nwt")));
        record.setAct(cursor.getString(cursor.getColumnIndex("act")));
        record.setEt(cursor.getString(cursor.getColumnIndex("et")));
        record.setLog(cursor.getString(cursor.getColumnIndex("log")));
        record.setCsc(cursor.getString(cursor.getColumnIndex("csc")));
        record.setCpun(cursor.getString(cursor.getColumnIndex("cpun")));
        record.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        record.setCrashedNum(cursor.getInt(cursor.getColumnIndex("crashed_num")));
        record.setMaxUploadNum(cursor.getInt(cursor.getColumnIndex("max_upload_num")));
        record.setCt(cursor.getInt(cursor.getColumnIndex("ct")));
        return record;
    }

    /**
     * 删除所有
     */
    public synchronized void clearAndReset() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            String deleteSql = "delete from crashtable;";
            db.execSQL(deleteSql);

            // sqlite_sequence holds the highest autoincrement _id used; setting it to 0 makes the
            // next insert start again at 1.
            String resetSql = "update sqlite_sequence set seq=0 where name='crashtable';";
            db.execSQL(resetSql);
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 删除所有异常
     */
    public synchronized void delelteAllExcptions() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Rows with other tags are left in place.
            String sql = "DELETE FROM crashtable where tag=11";
            db.execSQL(sql);
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 递增所有异常数据的上传次数
     **/
    public synchronized void incrUploadNumOfExcptions() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Raises the count before the delete, so with a limit of 3 a row at 2 becomes 3 and is
            // removed in the same call.
            String sql = "UPDATE crashtable set max_upload_num=max_upload_num+1 where tag=11";
            db.execSQL(sql);
            // The same preference that caps tag-10 rows in storeSubmit serves as the upload limit
            // here.
            int maxNum = ParamPref.maxCrashAnnalNum(context);
            //将 上传次数达到配置上限的数据 删除
            sql = "DELETE FROM crashtable where max_upload_num>=" + maxNum;
            db.execSQL(sql);
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 递增所有数据的上传次数
     **/
    public synchronized void incrUploadNumOfAll() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Raises the count on every row, whatever its tag, before the same limit-based delete.
            String sql = "UPDATE crashtable set max_upload_num=max_upload_num+1";
            db.execSQL(sql);
            int maxNum = ParamPref.maxCrashAnnalNum(context);
            //将 上传次数达到配置上限的数据 删除
            sql = "DELETE FROM crashtable where max_upload_num>=" + maxNum;
            db.execSQL(sql);
        } catch (Exception e) {
            CrashExceptionHandler.reportException(e);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * 将Record转成值对
     */
    private ContentValues toSaveCV(Record r) {
        // The keys must match the crashtable columns in DBHelper and the names readRecord reads
        // back.
        ContentValues values = new ContentValues();
        values.put("type", r.getType());
        values.put("time", r.getTime());
        values.put("tag", r.getTAG());
        values.put("dei", r.getAppInfo());
        values.put("pro", r.getPro());
        values.put("mach", r.getDeviceStatu());
        values.put("oti", r.getOti());
        values.put("msg", r.getMsg());
        values.put("nwt", r.getNwt());
        values.put("act", r.getAct());
        values.put("et", r.getEt());
        values.put("log", r.getLog());
        values.put("csc", r.getCsc());
        values.put("cpun", r.getCpun());
        values.put("uuid", r.getUuid());
        values.put("crashed_num", r.getCrashedNum());
        values.put("max_upload_num", r.getMaxUploadNum());
        // New rows always start at 1; later occurrences raise it only through storeException's
        // update.
        values.put("ct", 1);
        return values;
    }

}
