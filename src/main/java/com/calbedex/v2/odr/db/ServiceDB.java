package com.calbedex.v2.odr.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calbedex.v2.odr.bean.ReportTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SQLite store of the reports still to be sent, one row a ReportTask. The asyn calls run one at a
 * time on a background thread and answer there.
 */
public class ServiceDB {

    private static final String TABLE = "report_record";

    /**
     * A query hands out at most this many of the oldest records; the rest wait for the next round.
     */
    static final int QUERY_BATCH = 10;

    private SQLiteDatabase db;
    private ExecutorService worker;

    public interface QueryResult {
        void onQueryResult(ReportTask task);

        /**
         * Called before the results; isNoRecord is true when no record is left beyond this batch.
         */
        void onQueryFinish(boolean isNoRecord, int count);
    }

    public interface UpdateResult {
        void onUpdated(ReportTask task);
    }

    public interface DeleteResult {
        void onDeleteFinished(ReportTask task);
    }

    public void initialize(Context context) {
        db = context.openOrCreateDatabase("calbedex_odr.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " method TEXT, url TEXT, head TEXT, params TEXT, report_count INTEGER)");
        worker = Executors.newSingleThreadExecutor();
    }

    /**
     * Stores the task at once and gives it the new record id.
     */
    public void insertSyn(ReportTask task) {
        ContentValues values = new ContentValues();
        values.put("method", task.getMethod());
        values.put("url", task.getUrl());
        values.put("head", task.getRequestHead());
        values.put("params", task.getRequestParams());
        values.put("report_count", task.reportCount);
        task.setRecordId(db.insert(TABLE, null, values));
    }

    public void asynInsert(final ReportTask task) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                insertSyn(task);
            }
        });
    }

    public void deleteReportRecord(long recordId) {
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(recordId)});
    }

    public void asynQueryReportRecord(final QueryResult result) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                List<ReportTask> tasks = new ArrayList<>();
                Cursor cursor = db.query(TABLE, null, null, null, null, null, "_id",
                        String.valueOf(QUERY_BATCH + 1));
                try {
                    while (cursor.moveToNext()) {
                        ReportTask task = new ReportTask();
                        task.setRecordId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
                        task.setMethod(cursor.getString(cursor.getColumnIndexOrThrow("method")));
                        task.setUrl(cursor.getString(cursor.getColumnIndexOrThrow("url")));
                        task.setRequestHead(cursor.getString(cursor.getColumnIndexOrThrow("head")));
                        task.setRequestParams(cursor.getString(cursor.getColumnIndexOrThrow("params")));
                        task.setReportCount(cursor.getInt(cursor.getColumnIndexOrThrow("report_count")));
                        tasks.add(task);
                    }
                } finally {
                    cursor.close();
                }
                // One row beyond the batch was read only to learn whether more are left.
                boolean isNoRecord = tasks.size() <= QUERY_BATCH;
                if (!isNoRecord) {
                    tasks.remove(QUERY_BATCH);
                }
                result.onQueryFinish(isNoRecord, tasks.size());
                for (ReportTask task : tasks) {
                    result.onQueryResult(task);
                }
            }
        });
    }

    /**
     * Stores the task's reportCount.
     */
    public void asynUpdateReportRecord(final ReportTask task, final UpdateResult result) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("report_count", task.reportCount);
                db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(task.getRecordId())});
                result.onUpdated(task);
            }
        });
    }

    public void asynDeleteReportRecord(final ReportTask task, final DeleteResult result) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                deleteReportRecord(task.getRecordId());
                result.onDeleteFinished(task);
            }
        });
    }

    /**
     * The store is closed after the calls already queued have run.
     */
    public void stop() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                db.close();
            }
        });
        worker.shutdown();
    }
}
