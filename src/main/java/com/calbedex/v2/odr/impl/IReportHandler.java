/*
 * Queues HTTP report requests described as JSON and sends them through ReportRequestExcutor,
 * keeping unsent ones in a shared ServiceDB store for later replay. initialize must run first: it
 * opens the store, keeps the context and registers a connectivity receiver whose connected
 * broadcasts, like OnRestart, request a replay round. submitReportTask sends at once when the last
 * broadcast reported a connection and otherwise stores the task. startDbReportTask reads stored
 * records and sends each one; once all results of the round are in, it updates failed records or
 * deletes finished ones, and it may chain another round. stop unregisters the receiver and shuts
 * down the sender and the store.
 */
package com.calbedex.v2.odr.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.db.ServiceDB;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class IReportHandler {

    private static final String TAG = "ODR_IReportHandler";

    /**
     * Last connectivity state seen by NetworkStateListener; it starts as DISCONNECTED, so tasks
     * submitted before the first broadcast are stored rather than sent.
     */
    NetworkInfo.State networkState = NetworkInfo.State.DISCONNECTED;

    /**
     * Holds the results of the current replay round until every queried record has answered; it is
     * drained in one pass and must be empty before a new round may start.
     */
    ConcurrentLinkedQueue<ReportTask> reportingQueue = new ConcurrentLinkedQueue<ReportTask>();

    /**
     * Used only as the monitor for the start check in startDbReportTask.
     */
    private byte[] reportLock = new byte[1];

    /**
     * Set true before each query and then to the query's isNoRecord flag; another round is chained
     * only while it is false.
     */
    boolean isFinishedReport;

    /**
     * Record count reported by onQueryFinish, then decremented once per finished update or delete,
     * so it reaches zero when the whole batch has been written back.
     */
    int totalReportCount;

    /**
     * Send results received in the current round; the batch is written back when this equals
     * totalReportCount.
     */
    int hasReportCount;

    /**
     * Set when a round starts and cleared by any send callback or by an empty query.
     */
    boolean isReporting = false;

    /**
     * Static and overwritten by every initialize call, so OnRestart and stop use the last context
     * given.
     */
    private static Context mContext;
    private NetworkStateListener mNetworkStateListener;

    /**
     * Shared by all instances and created once, on the first initialize call.
     */
    static ServiceDB mReportDb;

    /**
     * Failed records with a reportCount up to and including this value are kept for another try,
     * and those above it are deleted: 20 is kept, 21 is dropped.
     */
    static int MAX_REPORT_TIMES = 20;

    /**
     * Must run before submitReportTask, OnRestart or any replay, since they use the store and the
     * kept context.
     */
    public void initialize(Context ctx) {
        // Double-checked creation under the class lock, so concurrent first calls build the store
        // only once.
        if (mReportDb == null) {
            synchronized (IReportHandler.class) {
                if (mReportDb == null) {
                    mReportDb = new ServiceDB();
                    mReportDb.initialize(ctx);
                }
            }
        }
        mContext = ctx;
        registerNetworkListener(ctx);
    }

    /**
     * Needs initialize first, as it uses the stored context and the store.
     */
    public void OnRestart() {
        Log.d(TAG, "重启上报");
        startDbReportTask(mContext);
    }

    /**
     * Listens for CONNECTIVITY_ACTION broadcasts on the given context; the receiver stays
     * registered until stop.
     */
    private void registerNetworkListener(Context ctx) {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStateListener = new NetworkStateListener();
        ctx.registerReceiver(mNetworkStateListener, mFilter);
    }

    public class NetworkStateListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e(TAG, "calbedex:network state changed! action:" + action);
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo =
                        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo =
                        connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Counts as connected when either Wi-Fi or mobile is both available and connected;
                // a null NetworkInfo for a type counts as not connected.
                if (((wifiInfo != null) && wifiInfo.isAvailable() && wifiInfo
                        .isConnected())
                        || ((mobileInfo != null) && mobileInfo.isAvailable() && mobileInfo.isConnected())) {
                    synchronized (networkState) {
                        networkState = NetworkInfo.State.CONNECTED;
                    }

                    Log.e(TAG, "calbedex:network state changed connected!");
                    // Every connected broadcast asks for a replay; startDbReportTask returns at
                    // once if a round is still running.
                    startDbReportTask(context);

                } else {
                    synchronized (networkState) {
                        networkState = NetworkInfo.State.DISCONNECTED;

                    }
                }
            }
        }
    }


    /**
     * msg must be a JSON object with non-empty method and url, otherwise nothing is stored or
     * sent. With isDb the task is stored first and deleted after a successful send; without it the
     * task is stored only when sending is not possible or has failed.
     */
    public void submitReportTask(final Context context, String msg, boolean isDb) {
        Log.d(TAG, "submitReportTask :" + msg);
        Log.d(TAG, "submitReportTask:" + isDb);
        ReportTask task = generateReportObj(msg);
        if (task == null) {
            Log.e(TAG, "fun:submitReportTask error:submited a invalid report request");
            return;
        }

        if (isDb) {
            Log.e(TAG, "calbedex:insert DB");
            mReportDb.insertSyn(task);
            synchronized (networkState) {
                if (networkState == NetworkInfo.State.CONNECTED) {
                    Log.d(TAG, "有网上报");
                    ReportRequestExcutor.asynReportSni(context, task,
                            new ReportRequestExcutor.ReportHandleResult() {

                                @Override
                                public void onSuccess(ReportTask rt) {
                                    Log.d(TAG, "上报成功");
                                    // Deletes the stored copy by its record id so a later replay
                                    // does not send it again.
                                    mReportDb.deleteReportRecord(rt.getRecordId());
                                }

                                @Override
                                public void onFailed(ReportTask rt) {
                                }

                                @Override
                                public void onFinish(ReportTask rt) {
                                }

                            });
                    return;
                }
            }
        } else {
            Log.e(TAG, "calbedex:submitReportTask");
            synchronized (networkState) {
                if (networkState == NetworkInfo.State.CONNECTED) {
                    ReportRequestExcutor.asynReportSni(context, task,
                            new ReportRequestExcutor.ReportHandleResult() {

                                @Override
                                public void onSuccess(ReportTask rt) {
                                }

                                @Override
                                public void onFailed(ReportTask rt) {
                                    // A failed direct send is kept for replay; a success needs no
                                    // cleanup because nothing was stored.
                                    mReportDb.asynInsert(rt);
                                }

                                @Override
                                public void onFinish(ReportTask rt) {
                                }

                            });
                } else {
                    // Offline submissions go straight to the store and wait for the next replay
                    // round.
                    mReportDb.insertSyn(task);
                }
            }
        }

    }

    /**
     * Returns null on any parse error, including a missing method or url key, which makes
     * getString throw.
     */
    private ReportTask generateReportObj(String msg) {
        try {
            JSONObject obj = new JSONObject(msg);
            ReportTask item = new ReportTask();
            String method = obj.getString("method");
            if (null == method || "".equals(method)) {
                Log.e(TAG, "fun:generateReportObj error:method is null");

                return null;
            } else {
                item.setMethod(method);
            }

            String url = obj.getString("url");
            if (null == url || "".equals(url)) {
                Log.e(TAG, "fun:generateReportObj error:url is null");

                return null;
            } else {
                item.setUrl(url);
            }

            // Optional header object, stored as its JSON text; a missing or JSON-null key leaves
            // it unset.
            if (!obj.isNull("http_request_head")) {
                JSONObject headObj = obj.getJSONObject("http_request_head");
                item.setRequestHead(headObj.toString());
            }

            // Optional params string, skipped when the key is absent or JSON null.
            if (!obj.isNull("http_request_params")) {
                item.setRequestParams(obj.getString("http_request_params"));
            }

            // New tasks start with no send attempts counted.
            item.setReportCount(0);

            return item;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }


    /**
     * db task 上报
     */
    final void startDbReportTask(final Context context) {

        Log.e(TAG, "calbedex:startDbReportTask");
        // Allows one replay round at a time; leftover results in reportingQueue, and updates or
        // deletes of the last batch still pending (totalReportCount above 0), also block a new round.
        synchronized (reportLock) {
            if ((!reportingQueue.isEmpty()) || isReporting || totalReportCount > 0) {
                return;
            }
            isReporting = true;
        }

        // Counters are reset only after the guard passes, so a rejected call leaves a running
        // round untouched.
        totalReportCount = 0;
        hasReportCount = 0;
        // Stays true until onQueryFinish runs, so no round is chained before the query reports.
        isFinishedReport = true;

        // The store calls onQueryResult once per record and onQueryFinish with the record count;
        // the end-of-batch check compares against that count.
        mReportDb.asynQueryReportRecord(new ServiceDB.QueryResult() {

            @Override
            public void onQueryResult(ReportTask task) {

                ReportRequestExcutor.asynReportSni(context, task,
                        new ReportRequestExcutor.ReportHandleResult() {

                            @Override
                            public void onSuccess(ReportTask rt) {
                                // Any single result clears isReporting; the guard still blocks new
                                // rounds through totalReportCount and the queue.
                                isReporting = false;
                                hasReportCount++;
                                rt.setReportSucceed(true);
                                reportingQueue.offer(rt);

                                Log.e(TAG, "calbedex:hasReportCount:" + hasReportCount + " totalReportCount:" + totalReportCount);
                                // The last result of the batch triggers the write-back. For
                                // example, with totalReportCount 3 the third result makes
                                // hasReportCount 3, and all three queued tasks are polled.
                                if (hasReportCount == totalReportCount) {
                                    int count = reportingQueue.size();
                                    for (int i = 0; i < count; i++) {
                                        final ReportTask task = reportingQueue.poll();
                                        // Keeps failed tasks under the retry limit and deletes the
                                        // rest. With three results, a success is deleted, a
                                        // failure with reportCount 5 is updated and one with
                                        // reportCount 21 is deleted; each of the three callbacks
                                        // lowers totalReportCount, and the third brings it to 0.
                                        if (task.reportCount <= MAX_REPORT_TIMES &&
                                                (!task.getReportSucceed())) {
                                            mReportDb.asynUpdateReportRecord(task, new ServiceDB.UpdateResult() {

                                                @Override
                                                public void onUpdated(ReportTask task) {
                                                    // When the last write-back finishes, a new round
                                                    // starts only if the query did not report isNoRecord
                                                    // and the last broadcast reported a connection.
                                                    totalReportCount--;
                                                    if (totalReportCount == 0 && (!isFinishedReport) &&
                                                            (networkState == NetworkInfo.State.CONNECTED)) {
                                                        startDbReportTask(context);
                                                    }
                                                }
                                            });
                                        } else {
                                            // Succeeded tasks and tasks past MAX_REPORT_TIMES
                                            // leave the store.
                                            mReportDb.asynDeleteReportRecord(task, new ServiceDB.DeleteResult() {

                                                @Override
                                                public void onDeleteFinished(ReportTask task) {
                                                    totalReportCount--;
                                                    if (totalReportCount == 0 && (!isFinishedReport) &&
                                                            (networkState == NetworkInfo.State.CONNECTED)) {
                                                        startDbReportTask(context);
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }

                            }

                            @Override
                            public void onFailed(ReportTask rt) {
                                // Same bookkeeping as onSuccess, with the task marked failed so
                                // the drain below keeps it while it is under the limit.
                                isReporting = false;
                                hasReportCount++;
                                rt.setReportSucceed(false);
                                reportingQueue.offer(rt);

                                Log.e(TAG, "calbedex:hasReportCount:" + hasReportCount + " totalReportCount:" + totalReportCount);
                                if (hasReportCount == totalReportCount) {
                                    int count = reportingQueue.size();
                                    for (int i = 0; i < count; i++) {
                                        // Each queued task is handled in its own try block, so an
                                        // exception on one does not stop the drain of the rest.
                                        try {
                                            final ReportTask task = reportingQueue.poll();
                                            if (task.reportCount <= MAX_REPORT_TIMES &&
                                                    (!task.getReportSucceed())) {
                                                mReportDb.asynUpdateReportRecord(task, new ServiceDB.UpdateResult() {

                                                    @Override
                                                    public void onUpdated(ReportTask task) {
                                                        totalReportCount--;
                                                        if (totalReportCount == 0 && (!isFinishedReport)
                                                                && (networkState == NetworkInfo.State.CONNECTED)) {
                                                            startDbReportTask(context);
                                                        }
                                                    }
                                                });
                                            } else {
                                                mReportDb.asynDeleteReportRecord(task, new ServiceDB.DeleteResult() {

                                                    @Override
                                                    public void onDeleteFinished(ReportTask task) {
                                                        totalReportCount--;
                                                        if (totalReportCount == 0 && (!isFinishedReport)
                                                                && (networkState == NetworkInfo.State.CONNECTED)) {
                                                            startDbReportTask(context);
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }

                                    }
                                }

                            }

                            @Override
                            public void onFinish(ReportTask rt) {
                                // Clears the flag without touching the counters, so the round
                                // still ends only through the result callbacks.
                                isReporting = false;
                            }

                        });


            }


            @Override
            public void onQueryFinish(boolean isNoRecord, int count) {
                // isNoRecord decides whether a finished batch chains another round.
                isFinishedReport = isNoRecord;
                totalReportCount = count;
                // An empty store sends no result that would clear isReporting, so the round ends here.
                if (count == 0) {
                    isReporting = false;
                }
            }

        });


    }

    /**
     * Unregisters the receiver only when initialize has set a context, empties pending round
     * results, then shuts down the sender and the shared store.
     */
    public void stop(Context ctx) {
        if (mContext != null)
            mContext.unregisterReceiver(mNetworkStateListener);
        if (reportingQueue != null)
            reportingQueue.clear();
        ReportRequestExcutor.shutdown(ctx);
        if (mReportDb != null)
            mReportDb.stop();
    }
}
