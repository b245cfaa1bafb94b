/*
 * Drives the auto-update library's file and byte downloaders against the server at server.url(),
 * then checks listener callbacks, the files left in the download directory and the notifications
 * shown. Each test builds a task with DownloadFactory, attaches an Events recorder, starts
 * download or downloadData, and blocks in waitFor until the recorder reports an end. Only after
 * that does it assert. Callbacks arrive on a worker thread, so Events keeps them in a thread-safe
 * log and volatile fields that the test thread polls. Every file goes under the dl directory that
 * setUp creates.
 */
package com.sytetor.anbattery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.iflytek.autoupdate.factory.DownloadFactory;
import com.iflytek.autoupdate.download.DownloadInfo;
import com.iflytek.autoupdate.download.DownloadRegistry;
import com.iflytek.autoupdate.listener.DataListener;
import com.iflytek.autoupdate.listener.TaskListener;
import com.iflytek.autoupdate.notification.NotificationController;
import com.iflytek.autoupdate.notification.NotificationHelper;
import com.iflytek.autoupdate.task.DataTask;
import com.iflytek.autoupdate.task.DownloadTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The iFlytek auto-update library's file and byte downloads against the backend stand-in. */
public class UpdateLibraryTest extends AppTestBase {
    private Context context;
    /**
     * Ends in a slash, so tests build paths by plain concatenation, e.g. dir + "and.apk".
     */
    private String dir;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        dir = context.getFilesDir() + "/dl/";
        // The directory must exist, because failingUrlReachesErrorPaths calls list() on it, and
        // File.list() returns null for a missing directory.
        new File(dir).mkdirs();
    }

    /** Records every listener call (they come from the worker thread). */
    static class Events implements TaskListener, DataListener {
        /**
         * Order of callbacks as short tags. CopyOnWriteArrayList lets the worker append while the
         * test thread reads it in waitFor.
         */
        final List<String> log = new CopyOnWriteArrayList<>();
        /**
         * Volatile so values written by the worker are visible to the polling test thread.
         */
        volatile String tempPath, path;
        volatile long length;
        volatile byte[] data;
        volatile int error;

        /**
         * Logged as "start" because it is the first callback of a transfer: it carries the total
         * length and the temporary file that receives the bytes.
         */
        public void onSuccess(long length, String type, String tempPath, String disposition, DownloadTask t) {
            this.length = length;
            this.tempPath = tempPath;
            log.add("start");
        }
        public void onProgress(long bytes, int percent, DownloadTask t) {
            log.add("progress");
        }
        public void onFinish(String path, DownloadTask t) {
            this.path = path;
            log.add("finish");
        }
        public void onFailure(int code, String message, DownloadTask t) {
            error = code;
            log.add("failure");
        }
        public void onData(byte[] data, DataTask t) {
            this.data = data;
            log.add("data");
        }
        public void onError(int code, String message, DataTask t) {
            error = code;
            log.add("error");
        }
        /**
         * True after any callback that ends a file or byte task. "start" and "progress" are
         * excluded, so waitFor keeps polling through them.
         */
        boolean ended() {
            return log.contains("finish") || log.contains("failure") || log.contains("data") || log.contains("error");
        }
    }

    /** The stand-in's content of app/<name>. */
    private static byte[] content(String name, int len) {
        // Deterministic bytes for comparison: byte i is i*31 plus the name length, truncated to a
        // byte. For "and.apk" (length 7) that gives 7, 38, 69, and at i=5, 162 wraps to -94.
        byte[] b = new byte[len];
        for (int i = 0; i < len; i++) {
            b[i] = (byte) (i * 31 + name.length());
        }
        return b;
    }

    private String app(String name) {
        return server.url() + "app/" + name;
    }

    /**
     * Runs one file download to its end. When the boolean is true in these tests, savePath is a
     * full file path; when it is false, savePath is a directory.
     */
    private Events fetch(String url, String tmp, String savePath, boolean resume) {
        Events e = new Events();
        DownloadTask task = DownloadFactory.createFileDownloader(1L, 0, context);
        task.setListener(e);
        task.download(url, tmp, savePath, resume, null);
        waitFor(e::ended);
        return e;
    }

    /**
     * Looks for a live thread named "DownloadWorker". A stopped task sends no ending callback, so
     * this is the only sign that it is done.
     */
    private static boolean workerRunning() {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.isAlive() && t.getName().equals("DownloadWorker"));
    }

    @Test
    public void fileDownloadCompletesAndShowsNotification() throws Exception {
        NotificationController notifier = new NotificationController(context);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        DownloadInfo info = new DownloadInfo(1L, "and.apk", true, false);
        DownloadRegistry.getInstance().register(info);
        // A one-element array, so the anonymous listener can hand back the notification it
        // captured.
        Notification[] shown = new Notification[1];
        Events e = new Events() {
            public void onSuccess(long length, String type, String tempPath, String disposition, DownloadTask t) {
                super.onSuccess(length, type, tempPath, disposition, t);
                // Sets the progress before update, so the notification shown mid-download carries
                // a progress bar.
                info.setProgress(0, length);
                notifier.update(info);
                // Captured now, because markFinished later replaces this notification; the test
                // expects just one notification at the end.
                shown[0] = shadowOf(nm).getAllNotifications().get(0);
            }
            public void onFinish(String path, DownloadTask t) {
                // The info is updated and markFinished runs before super.onFinish, because adding
                // "finish" is what makes ended() true. In the other order, the test could assert
                // before the final notification exists.
                info.setProgress(info.getTotalBytes(), info.getTotalBytes());
                notifier.markFinished(info);
                super.onFinish(path, t);
            }
        };
        DownloadTask task = DownloadFactory.createFileDownloader(1L, 0, context);
        task.setListener(e);
        task.download(app("and.apk"), null, dir, false, null);
        waitFor(e::ended);

        // Progress callbacks are dropped because how many arrive depends on chunking; only start
        // followed by finish is fixed.
        assertEquals(Arrays.asList("start", "finish"), e.log.stream().filter(s -> !s.equals("progress")).toList());
        assertEquals(65536, e.length);
        // The temporary name comes from the target name with its extension replaced: and.apk gives
        // and.tmp.
        assertEquals(dir + "and.tmp", e.tempPath);
        assertEquals(dir + "and.apk", e.path);
        assertArrayEquals(content("and.apk", 65536), Files.readAllBytes(new File(e.path).toPath()));
        assertFalse(new File(e.tempPath).exists());
        // 下载中：带进度的通知；完成后同一条通知不再带进度
        assertEquals("and.apk", shown[0].extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A scale of 100 means percent. The finished notification's maximum of 0 shows that its
        // progress bar is gone.
        assertEquals(100, shown[0].extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        assertEquals("and.apk", all.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(0, all.get(0).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // 通知的PendingIntent不可被别的应用改写
        assertTrue(shown[0].contentIntent.isImmutable());
        assertTrue(all.get(0).contentIntent.isImmutable());
    }

    @Test
    public void cancelRemovesOnlyItsOwnNotification() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationHelper helper = NotificationHelper.create(context);
        // Two notifications with the same id 5 but different tags.
        helper.showNotification("a", 5L, new Notification());
        helper.showNotification("b", 5L, new Notification());   // 原id已被a占用，换一个id
        // After cancelling "b", one notification remains and id 5 still resolves to a's.
        helper.cancelNotification("b", 5L);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertTrue(shadowOf(nm).getNotification(5) != null);
    }

    @Test
    public void fileNameResolution() throws Exception {
        // 已存在同名文件时换一个名字，原文件不动
        fetch(app("and.apk"), null, dir, false);
        // The same name in the same directory gets a "-1" suffix, and the first file keeps its
        // bytes.
        Events second = fetch(app("and.apk"), null, dir, false);
        assertEquals(dir + "and-1.apk", second.path);
        assertArrayEquals(content("and.apk", 65536), Files.readAllBytes(new File(dir + "and.apk").toPath()));
        assertArrayEquals(content("and.apk", 65536), Files.readAllBytes(new File(second.path).toPath()));

        // 从部分下载的临时文件续传（Range），整体长度与内容正确
        byte[] all = content("iflytek.apk", 65536);
        // Seeds the temporary file with the first 1000 bytes. The finished file must still match
        // all 65536 bytes, and the reported length is the full size, not the remainder.
        try (FileOutputStream out = new FileOutputStream(dir + "iflytek.tmp")) {
            out.write(all, 0, 1000);
        }
        Events resumed = fetch(app("iflytek.apk"), dir + "iflytek.tmp", dir, false);
        assertEquals(65536, resumed.length);
        assertEquals(dir + "iflytek.apk", resumed.path);
        assertArrayEquals(all, Files.readAllBytes(new File(resumed.path).toPath()));
        assertFalse(new File(dir + "iflytek.tmp").exists());

        // 存到给定的路径
        Events given = fetch(app("car1.jpg"), null, dir + "sub/picture.jpg", true);
        assertEquals(dir + "sub/picture.jpg", given.path);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/car1.jpg")), Files.readAllBytes(new File(given.path).toPath()));

        // 从临时文件续传并存到给定的路径
        try (FileOutputStream out = new FileOutputStream(dir + "iflytek.tmp")) {
            out.write(all, 0, 1000);
        }
        Events both = fetch(app("iflytek.apk"), dir + "iflytek.tmp", dir + "sub/given.apk", true);
        assertEquals(dir + "sub/given.apk", both.path);
        assertArrayEquals(all, Files.readAllBytes(new File(both.path).toPath()));
    }

    @Test
    public void cancelledDownloadReportsNothing() {
        Events e = new Events() {
            public void onSuccess(long length, String type, String tempPath, String disposition, DownloadTask t) {
                super.onSuccess(length, type, tempPath, disposition, t);
                // Stopping from inside the first callback means neither finish nor failure
                // arrives, so ended() never becomes true.
                t.stop();
            }
        };
        DownloadTask task = DownloadFactory.createFileDownloader(1L, 0, context);
        task.setListener(e);
        task.download(app("and.apk"), null, dir, false, null);
        // Waits for the "start" tag and for the worker thread to exit, so nothing more can be
        // logged before the assertions.
        waitFor(() -> !e.log.isEmpty() && !workerRunning());

        assertEquals(Arrays.asList("start"), e.log);
        assertFalse(new File(dir + "and.apk").exists());
        assertTrue(new File(dir + "and.tmp").exists());         // 留给以后续传
    }

    @Test
    public void failingUrlReachesErrorPaths() throws Exception {
        int closed;
        // Binding port 0 takes a free port; closing the socket leaves it unbound, so connections
        // to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        String refused = "http://127.0.0.1:" + closed + "/Ch_manage_controller/app/and.apk";
        // A name the server lacks and a refused connection must both give the same single failure,
        // code 20103, through both downloader kinds.
        for (String url : new String[] {app("missing.apk"), refused}) {
            Events file = fetch(url, null, dir, false);
            assertEquals(Arrays.asList("failure"), file.log);
            assertEquals(20103, file.error);

            Events bytes = new Events();
            DataTask task = DownloadFactory.createByteDownloader(2L, 0, true, context);
            task.setDataListener(bytes);
            task.downloadData(url, null);
            waitFor(bytes::ended);
            assertEquals(Arrays.asList("error"), bytes.log);
            assertEquals(20103, bytes.error);
            // A failed byte download never delivers data, not even an empty array.
            assertNull(bytes.data);
        }
        // Neither failure path may leave a file or a temporary file behind.
        assertEquals(0, new File(dir).list().length);
    }

    @Test
    public void byteDownload() throws Exception {
        // GET：应答的全部字节
        Events get = new Events();
        DataTask task = DownloadFactory.createByteDownloader(2L, 0, true, context);
        task.setDataListener(get);
        // Null data makes this a GET, returning the response body as bytes.
        task.downloadData(app("car1.jpg"), null);
        waitFor(get::ended);
        assertEquals(Arrays.asList("data"), get.log);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/car1.jpg")), get.data);

        // POST：data作为请求体
        Events post = new Events();
        // A new task with its own id for the second request.
        task = DownloadFactory.createByteDownloader(3L, 0, true, context);
        task.setDataListener(post);
        task.downloadData(server.url() + "deviceAlarms/findByTerminalID",
                "{\"terminalID\":\"T1001\"}".getBytes(StandardCharsets.UTF_8));
        waitFor(post::ended);
        assertEquals(Arrays.asList("data"), post.log);
        String body = new String(post.data, StandardCharsets.UTF_8);
        // The body is passed as the assertion message, so a failure prints it. Only rows for the
        // posted terminal may appear.
        assertTrue(body, body.startsWith("[{") && body.contains("\"terminalID\":\"T1001\""));
        assertFalse(body, body.contains("T1002"));
    }
}
