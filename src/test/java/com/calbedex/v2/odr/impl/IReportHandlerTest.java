/*
 * Tests IReportHandler against a local HTTP server and Robolectric's shadowed connectivity. Before
 * each test the server starts, the static store is cleared and the handler is initialized. Reports
 * are then driven through submitReportTask, connectivity broadcasts and OnRestart, and each test
 * checks what the server received and what ServiceDB still holds. The store and the sender each
 * run their work on a single background thread, so the helpers wait on latches or poll rather than
 * sleep a fixed time. A store query that has answered shows that every store call queued before it
 * has run.
 */
package com.calbedex.v2.odr.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.calbedex.v2.odr.bean.ReportTask;
import com.calbedex.v2.odr.db.ServiceDB;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class IReportHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final IReportHandler handler = new IReportHandler();
    /**
     * What the local server received: "METHOD /path?query header body"; /ok answers 200, the rest 500.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String url;

    @Before
    public void startServerAndQueue() throws Exception {
        // Port 0 takes any free port; url is built below from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("X-Game") + " " + body);
            // Length -1 sends no body, and only the path decides the status: a report whose url
            // ends in /ok succeeds and any other path fails.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/ok") ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // mReportDb is static and so outlives a test; it is reset before initialize runs.
        IReportHandler.mReportDb = null;
        handler.initialize(app);
    }

    @After
    public void stopServer() {
        server.stop(0);
        // The sender's executor is static as well; shutting it down lets the next test's first
        // send start a fresh thread.
        ReportRequestExcutor.shutdown(app);
    }

    private void network(boolean connected) throws Exception {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // The broadcast is delivered on the main looper, so idling it runs the handler's receiver
        // before the store is queried.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Store calls run in order: once this query answers, the replay that a reconnect starts has read the store.
        stored();
    }

    private String report(String method, String path, String params) {
        // Head goes as a JSON object and params as a string; the X-Game header makes "sjh" appear
        // in every received line.
        return "{\"method\":\"" + method + "\",\"url\":\"" + url + path + "\",\"http_request_head\":{\"X-Game\":\"sjh\"},"
                + "\"http_request_params\":\"" + params + "\"}";
    }

    private static ReportTask task(String url, int reportCount) {
        ReportTask task = new ReportTask();
        task.setMethod("GET");
        task.setUrl(url);
        task.setReportCount(reportCount);
        return task;
    }

    /**
     * The oldest stored records, one batch at the most.
     */
    private static List<ReportTask> stored() throws Exception {
        final List<ReportTask> tasks = new ArrayList<>();
        final int[] total = {0};
        final CountDownLatch done = new CountDownLatch(1);
        IReportHandler.mReportDb.asynQueryReportRecord(new ServiceDB.QueryResult() {
            @Override
            public void onQueryResult(ReportTask task) {
                tasks.add(task);
                if (tasks.size() == total[0]) {
                    done.countDown();
                }
            }

            @Override
            public void onQueryFinish(boolean isNoRecord, int count) {
                total[0] = count;
                if (count == 0) {
                    done.countDown();
                }
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return tasks;
    }

    /**
     * Polls every 20 ms and fails the test after ten seconds.
     */
    private static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void onlineSubmitSendsAtOnceAndStoresAFailureOfflineSubmitStores() throws Exception {
        network(true);
        handler.submitReportTask(app, report("POST", "/ok", "a=1"), false);
        handler.submitReportTask(app, report("GET", "/fail", "b=2"), false);
        until(() -> received.size() == 2);
        assertEquals("POST /ok sjh a=1", received.get(0));
        // A GET moves its params into the query, so the body is empty and the line ends in a
        // space.
        assertEquals("GET /fail?b=2 sjh ", received.get(1));
        until(() -> stored().size() == 1);
        // The failed GET was stored after its one attempt, so its count is 1.
        assertEquals(1, stored().get(0).reportCount);

        network(false);
        // Offline, the report is stored and not sent: the store holds two records and the server
        // still shows two requests.
        handler.submitReportTask(app, report("POST", "/ok", "c=3"), false);
        assertEquals(2, stored().size());
        assertEquals(2, received.size());
    }

    @Test
    public void isDbStoresFirstAndDeletesOnlyAfterASuccessfulSend() throws Exception {
        network(true);
        // With isDb true, both reports go to the store first. Only the one whose send succeeded is
        // deleted, leaving the /fail record.
        handler.submitReportTask(app, report("POST", "/ok", "a=1"), true);
        handler.submitReportTask(app, report("POST", "/fail", "b=2"), true);
        until(() -> received.size() == 2);
        until(() -> stored().size() == 1);
        assertTrue(stored().get(0).getUrl().endsWith("/fail"));
    }

    @Test
    public void badMessagesAreDropped() throws Exception {
        // Text that isn't JSON, a message with no method, an empty url and a head that isn't an
        // object are each expected to be dropped. Nothing is stored until the well-formed message
        // below.
        handler.submitReportTask(app, "not json", false);
        handler.submitReportTask(app, "{\"url\":\"" + url + "/ok\"}", false);
        handler.submitReportTask(app, "{\"method\":\"GET\",\"url\":\"\"}", false);
        handler.submitReportTask(app, "{\"method\":\"GET\",\"url\":\"" + url + "/ok\",\"http_request_head\":\"X-Game\"}", false);
        assertEquals(0, stored().size());
        handler.submitReportTask(app, "{\"method\":\"GET\",\"url\":\"" + url + "/ok\"}", false);
        assertEquals(1, stored().size());
    }

    @Test
    public void reconnectReplaysTheStoreInRoundsKeepingFailuresUpToTwentyTries() throws Exception {
        // Already at twenty tries: it is sent once more in round one and is not among the records
        // left at the end.
        IReportHandler.mReportDb.insertSyn(task(url + "/fail", 20));
        IReportHandler.mReportDb.insertSyn(task(url + "/fail", 0));
        // Thirteen records in all. Round one sends ten, two of which fail, and round two sends
        // four, so 14 requests; the failure that started at 0 tries ends at 2.
        for (int i = 0; i < 11; i++) {
            IReportHandler.mReportDb.insertSyn(task(url + "/ok", 0));
        }
        network(true);
        // Round one: the oldest ten; round two: the three left and the failure kept from round one.
        until(() -> received.size() == 14);
        until(() -> stored().size() == 1 && stored().get(0).reportCount == 2);

        // OnRestart replays the store again; only the failure is left, and it is sent a third
        // time.
        handler.OnRestart();
        until(() -> received.size() == 15);
        until(() -> stored().get(0).reportCount == 3);
    }

    private static void waitFor(CountDownLatch latch) {
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Wraps a Runnable that runs only in onFinish, on the sender's thread, so a test can hold or
     * observe that thread.
     */
    private static ReportRequestExcutor.ReportHandleResult onFinish(final Runnable then) {
        return new ReportRequestExcutor.ReportHandleResult() {
            @Override
            public void onSuccess(ReportTask task) {
            }

            @Override
            public void onFailed(ReportTask task) {
            }

            @Override
            public void onFinish(ReportTask task) {
                then.run();
            }
        };
    }

    @Test
    public void reconnectWhileTheLastBatchIsStillBeingStoredStartsNoSecondRound() throws Exception {
        IReportHandler.mReportDb.insertSyn(task(url + "/fail", 0));
        final CountDownLatch sender = new CountDownLatch(1);
        final CountDownLatch store = new CountDownLatch(1);
        // The sender is held until the store is held too, so the failure's update waits in the store.
        ReportRequestExcutor.asynReportSni(app, task(url + "/ok", 0), onFinish(() -> waitFor(sender)));
        network(true);
        // A new ReportTask has recordId 0, and AUTOINCREMENT ids start at 1, so this update
        // touches no row; its callback only holds the store thread.
        IReportHandler.mReportDb.asynUpdateReportRecord(new ReportTask(), held -> waitFor(store));
        // Once released, the sender posts the failure, whose update now waits behind the held one.
        sender.countDown();
        // Waits until hasReportCount is 1 and reportingQueue is empty, then reconnects while that
        // update is still held.
        until(() -> handler.hasReportCount == 1 && handler.reportingQueue.isEmpty());
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        store.countDown();
        // Once the store and then the sender have run all that was queued, the record was sent once.
        stored();
        final CountDownLatch sent = new CountDownLatch(1);
        // This send queues behind any send the second reconnect could have queued. Once it
        // finishes, three requests mean the failure went out exactly once.
        ReportRequestExcutor.asynReportSni(app, task(url + "/ok", 0), onFinish(sent::countDown));
        waitFor(sent);
        assertEquals(received.toString(), 3, received.size());
        assertEquals(1, stored().get(0).reportCount);
    }

    @Test
    public void emptyStoreDoesNotBlockTheNextReplay() throws Exception {
        // Reconnecting here replays an empty store; the OnRestart after the insert must still
        // start a replay that sends the record and deletes it.
        network(true);
        IReportHandler.mReportDb.insertSyn(task(url + "/ok", 0));
        handler.OnRestart();
        until(() -> received.size() == 1);
        until(() -> stored().isEmpty());
    }

    @Test
    public void stopUnregistersTheReceiverAndClosesTheStore() throws Exception {
        // The store closes on its worker thread after stop returns, so insertSyn is retried until
        // the closed database throws IllegalStateException.
        handler.stop(app);
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        until(() -> {
            try {
                IReportHandler.mReportDb.insertSyn(task(url + "/ok", 0));
                return false;
            } catch (IllegalStateException closed) {
                return true;
            }
        });
    }
}
