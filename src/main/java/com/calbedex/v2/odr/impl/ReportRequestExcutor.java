package com.calbedex.v2.odr.impl;

import android.content.Context;
import android.util.Log;

import com.calbedex.v2.odr.bean.ReportTask;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Sends ReportTasks over HTTP, one at a time on a background thread, and answers on that thread.
 */
public class ReportRequestExcutor {

    private static final String TAG = "ODR_ReportRequest";

    private static ExecutorService executor;

    public interface ReportHandleResult {
        void onSuccess(ReportTask task);

        void onFailed(ReportTask task);

        void onFinish(ReportTask task);
    }

    /**
     * A 2xx answer calls onSuccess; any other answer or an exception calls onFailed. onFinish
     * follows either way.
     */
    public static synchronized void asynReportSni(Context context, final ReportTask task, final ReportHandleResult result) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (send(task)) {
                    result.onSuccess(task);
                } else {
                    result.onFailed(task);
                }
                result.onFinish(task);
            }
        });
    }

    /**
     * Every attempt counts in reportCount. The params are the query of a GET and the body of any
     * other method.
     */
    private static boolean send(ReportTask task) {
        task.reportCount++;
        try {
            String params = task.getRequestParams();
            boolean isGet = "GET".equals(task.getMethod());
            String url = task.getUrl();
            if (isGet && params != null && !params.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + params;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(task.getMethod());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (task.getRequestHead() != null) {
                JSONObject head = new JSONObject(task.getRequestHead());
                Iterator<String> keys = head.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    connection.setRequestProperty(key, head.getString(key));
                }
            }
            if (!isGet && params != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Log.e(TAG, "report failed: " + task.getUrl(), e);
            return false;
        }
    }

    /**
     * Stops the sending thread; a later send starts a new one.
     */
    public static synchronized void shutdown(Context context) {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
