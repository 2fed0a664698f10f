/*
 * Tests play-log upload. Lines stored in PlayLogDB are posted by PlayLogger to the URL in the
 * "playlog_url" system property, in batches of at most 20, and removed once sent. When the server
 * fails, a full batch should be posted only once in 13 s. The test also checks the playing path
 * built when no actions have been recorded. tearDown clears the property and stops StubApiServer
 * so that nothing carries over into the next test.
 */
package fm.qingting.track;

import com.jalrovio.AppTestCase;
import com.sun.net.httpserver.HttpServer;

import fm.qingting.track.bean.UserAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayLoggerTest {
    @After
    public void tearDown() {
        System.clearProperty("playlog_url");
        StubApiServer.stop();
    }

    @Test
    public void storedLinesGoToTheCollectorInBatchesAndAreRemoved() throws Exception {
        // The port that start(0) returns makes up the URL.
        System.setProperty("playlog_url", "http://127.0.0.1:" + StubApiServer.start(0) + "/playlog");
        // Counts are taken from this point on, because the server's list may already hold batches
        // from earlier runs.
        int before = StubApiServer.getPlayLogs().size();
        PlayLogDB db = new PlayLogDB(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 25; i++) {
            db.store("\"line " + i + "\"\n");
        }
        PlayLogger logger = new PlayLogger();

        // There are 25 lines and the limit is 20, so the first send posts 20 and the second posts
        // the 5 that are left.
        assertEquals(20, logger.sendPlayLogToServer(db, -1, 20).sentNum);
        assertEquals(5, logger.sendPlayLogToServer(db, -1, 20).sentNum);

        assertEquals(0, db.fetch(20).size());
        List<String> batches = StubApiServer.getPlayLogs();
        assertEquals(before + 2, batches.size());
        assertTrue(batches.get(before).contains("line 24"));
        assertTrue(batches.get(before + 1).contains("line 4"));
    }

    @Test
    public void aFailedFullBatchIsSentAgainOnlyAfterAWait() throws Exception {
        AtomicInteger posts = new AtomicInteger();
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            try (InputStream body = exchange.getRequestBody()) {
                // The space in "failing line" shows as "+" in the posted body, so only posts that
                // carry these lines are counted.
                if (new String(body.readAllBytes()).contains("failing+line")) {
                    posts.incrementAndGet();
                }
            }
            // Every post gets a 500 with no body (-1), so each send fails.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty("playlog_url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/playlog");
        PlayLogDB db = new PlayLogDB(RuntimeEnvironment.getApplication());
        // Exactly 20 lines make one full batch.
        for (int i = 0; i < 20; i++) {
            db.store("\"failing line " + i + "\"\n");
        }
        AppTestCase.dropProcessState();

        PlayLogSender.getInstance(RuntimeEnvironment.getApplication()).startSend();
        // A single counted post after 13 s means the failed batch was not retried within that
        // time.
        Thread.sleep(13000);
        failing.stop(0);

        assertEquals(1, posts.get());
    }

    @Test
    public void aPlayingPathWithNoActionsIsSixEmptyPairs() {
        Tracker.getInstance().getPlayingPath();

        // Twelve quoted nulls joined by commas, which make six pairs of empty values.
        assertEquals(String.join(",", Collections.nCopies(12, UserAction.addQuotes(null))),
                Tracker.getInstance().getPlayingPath());
    }
}
