package fm.qingting.track;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
        System.setProperty("playlog_url", "http://127.0.0.1:" + StubApiServer.start(0) + "/playlog");
        int before = StubApiServer.getPlayLogs().size();
        PlayLogDB db = new PlayLogDB(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 25; i++) {
            db.store("\"line " + i + "\"\n");
        }
        PlayLogger logger = new PlayLogger();

        assertEquals(20, logger.sendPlayLogToServer(db, -1, 20).sentNum);
        assertEquals(5, logger.sendPlayLogToServer(db, -1, 20).sentNum);

        assertEquals(0, db.fetch(20).size());
        List<String> batches = StubApiServer.getPlayLogs();
        assertEquals(before + 2, batches.size());
        assertTrue(batches.get(before).contains("line 24"));
        assertTrue(batches.get(before + 1).contains("line 4"));
    }
}
