/*
 * SQLite store of DownloadRecord rows keyed by id. All instances share one static open helper
 * built on the application context. Every database call holds the class lock, so tasks on
 * different threads use that helper without overlapping.
 */
package cn.com.ad4.stat.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.com.ad4.stat.download.DownloadRecord;

/**
 * 下载进度记录（SQLite），供续传使用。下载线程池里的多个任务共用，方法都加锁。
 */
public class DownloadDao {
    private static final String DB_NAME = "ad4_download.db";
    private static final String TABLE = "download_record";
    private static DbHelper helper;
    private static Context helperContext;

    /**
     * The helper is rebuilt only when none exists or the application context differs, so creating
     * many DAOs reuses one helper.
     */
    public DownloadDao(Context context) {
        Context app = context.getApplicationContext();
        synchronized (DownloadDao.class) {
            if (helper == null || helperContext != app) {
                helper = new DbHelper(app);
                helperContext = app;
            }
        }
    }

    /** 读取记录，没有时返回 null */
    public DownloadRecord load(String id) {
        synchronized (DownloadDao.class) {
            Cursor cursor = helper.getReadableDatabase().query(TABLE,
                    new String[]{"url", "path", "finished_size", "total_size", "status"},
                    "id=?", new String[]{id}, null, null, null);
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                // Cursor indices follow the projection order above: url, path, finished_size,
                // total_size, status.
                DownloadRecord record = new DownloadRecord(id, cursor.getString(0), cursor.getString(1));
                record.setFinishedSize(cursor.getLong(2));
                record.setTotalSize(cursor.getLong(3));
                record.setStatus(cursor.getInt(4));
                return record;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Values are gathered outside the lock; only the write itself holds it.
     */
    public void save(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("id", record.getId());
        values.put("url", record.getUrl());
        values.put("path", record.getPath());
        values.put("finished_size", record.getFinishedSize());
        values.put("total_size", record.getTotalSize());
        values.put("status", record.getStatus());
        synchronized (DownloadDao.class) {
            // CONFLICT_REPLACE on the id primary key makes save an upsert: the first save inserts
            // the row and later saves overwrite it.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1. onUpgrade does nothing, so a version bump would leave the existing
            // table unchanged.
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, url TEXT, path TEXT,"
                    + " finished_size INTEGER, total_size INTEGER, status INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
