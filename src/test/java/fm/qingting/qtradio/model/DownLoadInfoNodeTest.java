/*
 * Exercises the download list node against a local HTTP server that serves one 200000-byte file
 * and counts every request. setUp registers that server as the hls entry of transcodeCenterList in
 * a get_datacenter_list result fed to InfoManager, and the downloads below reach it. Each test
 * starts a download and pumps the main looper until the node stops reporting status 1. It then
 * checks either the stored list, file, list view summary and deletion, or that a failed download
 * leaves nothing behind.
 */
package fm.qingting.qtradio.model;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import fm.qingting.framework.data.IResultToken;
import fm.qingting.framework.data.Result;
import fm.qingting.qtradio.view.personalcenter.MyDownloadListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownLoadInfoNodeTest {
    /**
     * Bytes in the one file served; the summary check expects it as 200.0kB, i.e. 200000 / 1000.
     */
    private static final int SIZE = 200000;
    private HttpServer server;
    /**
     * Counts every request, wrong paths included; a count of 1 proves a finished episode is not
     * fetched again.
     */
    private final AtomicInteger hits = new AtomicInteger();

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                hits.incrementAndGet();
                // Any path under /media/ other than p1.mp3 gets 404 with no body (length -1),
                // which is how the missing episode fails.
                if (!exchange.getRequestURI().getPath().equals("/media/p1.mp3")) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                // The declared length equals the bytes written, so a complete file is exactly SIZE
                // zero bytes.
                exchange.sendResponseHeaders(200, SIZE);
                OutputStream out = exchange.getResponseBody();
                out.write(new byte[SIZE]);
                out.close();
            }
        });
        server.start();
        InfoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        // the server's answer to get_datacenter_list: media are served by the test server
        DataCenter center = new DataCenter();
        Map<String, List<String>> services = new HashMap<String, List<String>>();
        services.put("hls", Arrays.asList("127.0.0.1:" + server.getAddress().getPort()));
        center.mapDataCenter.put("transcodeCenterList", services);
        // Only the token's type matters for routing this result; its other methods return nothing.
        InfoManager.getInstance().onRecvResult(new Result(true, center), null, new IResultToken() {
            public Result getResult() { return null; }
            public void cancel() { }
            public String getType() { return "get_datacenter_list"; }
            public String getDataType() { return "get_datacenter_list"; }
        }, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static OnDemandProgramNode episode(String id) {
        OnDemandProgramNode node = new OnDemandProgramNode();
        node.programId = id;
        node.title = "Episode " + id;
        // A path under the server's /media/ context; p1 is the only id the server answers with a
        // file.
        node.mTranscode = "/media/" + id + ".mp3";
        return node;
    }

    private static void waitFor(DownLoadInfoNode downloads, Node node, List<Integer> events, int count)
            throws InterruptedException {
        // Up to 2000 passes of about 10 ms: continue while the node reports 1 for this node or
        // fewer than count events have arrived, idling the main looper each pass so callbacks
        // posted there run. With count 0 only the status matters.
        for (int i = 0; i < 2000 && (downloads.hasDownLoad(node) == 1 || events.size() < count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void aDownloadEndsInTheListWithItsSizeOnce() throws Exception {
        DownLoadInfoNode downloads = new DownLoadInfoNode();
        downloads.init();
        final List<Integer> events = new ArrayList<Integer>();
        downloads.registerListener(new DownLoadInfoNode.IDownloadInfoEventListener() {
            @Override
            public void onDownLoadInfoUpdated(int type, Node node) {
                // Fails the test if a callback is delivered off the main looper.
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                events.add(type);
            }
        });
        OnDemandProgramNode episode = episode("p1");
        assertTrue(downloads.allowDownLoad(episode));
        downloads.startDownLoad(episode);
        // Status 1 right after starting is the in-progress value that waitFor waits out.
        assertEquals(1, downloads.hasDownLoad(episode));
        waitFor(downloads, episode, events, 0);
        // A second start after completion; hits staying at 1 below shows it fetched nothing.
        downloads.startDownLoad(episode);
        waitFor(downloads, episode, events, 0);

        assertEquals(2, downloads.hasDownLoad(episode));
        assertEquals(1, hits.get());
        // A fresh node reading back what the first stored, so size, path and type are shown to
        // persist, not just held in memory.
        DownLoadInfoNode restored = new DownLoadInfoNode();
        restored.init();
        OnDemandProgramNode done = (OnDemandProgramNode) restored.getDownLoadedList().get(0);
        assertEquals(SIZE, done.downloadInfo.fileSize);
        assertEquals(SIZE, new File(done.downloadInfo.filePath).length());
        assertEquals("DownloadProgram", done.type);
        // The restored node is installed on a freshly initialised root before the list view is
        // built from it.
        InfoManager.getInstance().root().init();
        InfoManager.getInstance().root().mDownLoadInfoNode = restored;
        MyDownloadListView list = new MyDownloadListView(RuntimeEnvironment.getApplication());
        list.update("setData", new ArrayList<Object>(restored.getDownLoadedList()));
        TextView summary = null;
        // Keeps the last direct TextView child, where the summary is expected.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof TextView)
                summary = (TextView) list.getChildAt(i);
        }
        assertTrue(summary.getText().toString().startsWith("共1个文件，占用200.0kB"));

        // Deleting must remove the file on disk as well as the entry, after which hasDownLoad
        // gives 0.
        downloads.deleteDownLoad(episode);
        assertFalse(new File(done.downloadInfo.filePath).exists());
        assertEquals(0, downloads.hasDownLoad(episode));
    }

    @Test
    public void aFailedDownloadLeavesTheList() throws Exception {
        DownLoadInfoNode downloads = new DownLoadInfoNode();
        final List<Integer> events = new ArrayList<Integer>();
        downloads.registerListener(new DownLoadInfoNode.IDownloadInfoEventListener() {
            @Override
            public void onDownLoadInfoUpdated(int type, Node node) {
                events.add(type);
            }
        });
        OnDemandProgramNode episode = episode("missing");
        downloads.startDownLoad(episode);
        // Waits for three events or for the status to leave 1; the request for missing.mp3 gets a
        // 404.
        waitFor(downloads, episode, events, 3);
        assertEquals(0, downloads.hasDownLoad(episode));
        assertEquals(0, downloads.getDownLoadedList().size());
    }
}
