/*
 * Drives the player agent against Robolectric's simulated MediaPlayer, with a local HTTP server
 * deciding which stream URLs are reachable. Each test hands a node to play() and lets the paused
 * main looper run the prepare callbacks. It then checks the last status the listener heard, what
 * the root node records and what the shadow player was given. The agent is reached through
 * getInstance() in every test, so tearDown stops playback and unregisters the listener.
 */
package fm.qingting.qtradio.fm;

import com.sun.net.httpserver.HttpServer;

import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.DownloadInfo;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.RootNode;
import fm.qingting.qtradio.view.personalcenter.DownloadState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerAgentTest {
    /**
     * Every play status the agent reports, in arrival order; the tests only read the last entry.
     */
    private final List<Integer> states = new ArrayList<Integer>();
    private final IMediaEventListener listener = new IMediaEventListener() {
        @Override
        public void onPlayStatusUpdated(PlayStatus playStatus) {
            states.add(playStatus.state);
        }
    };
    private HttpServer server;
    private ShadowMediaPlayer shadowPlayer;

    @Before
    public void setUp() throws Exception {
        InfoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        PlayerAgent.getInstance().addMediaEventListener(listener);
        // Records the shadow of each MediaPlayer created from here on, so it must be set before
        // play(); if several players are created, the last one wins.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadowPlayer = shadow);
        // Port 0 lets the system pick a free port, which the tests read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only this path answers 200, with a minimal playlist header; a path such as /live/0.m3u8
        // gets the server's default 404.
        server.createContext("/live/1.m3u8", exchange -> {
            byte[] body = "#EXTM3U\n".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        PlayerAgent.getInstance().stop();
        PlayerAgent.getInstance().removeMediaEventListener(listener);
        server.stop(0);
    }

    /** The simulated player knows the media of each URL that the server serves. */
    private void addServed(String url, int duration) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // A URL the server refuses gets no media info, so the simulated player knows nothing of
        // it; the 100 is the shadow's preparation delay in milliseconds.
        if (c.getResponseCode() == 200) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                    new ShadowMediaPlayer.MediaInfo(duration, 100));
        }
        c.disconnect();
    }

    @Test
    public void liveChannelTriesItsUrlsInOrderThenStops() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        String missing = base + "/live/0.m3u8";
        String served = base + "/live/1.m3u8";
        addServed(missing, 3600000);
        addServed(served, 3600000);
        ChannelNode channel = new ChannelNode();
        // The unreachable URL comes first and each is followed by ;; so reaching PLAYING on the
        // served URL means the agent got past the first source.
        channel.mSourceUrls = missing + ";;" + served + ";;";

        PlayerAgent.getInstance().play(channel);
        // 200 ms of looper time is more than the 100 ms preparation delay, so the prepared
        // callback has run before the checks.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));

        RootNode root = InfoManager.getInstance().root();
        assertEquals(PlayStatus.PLAYING, (int) states.get(states.size() - 1));
        assertSame(channel, root.getCurrentPlayingNode());
        assertEquals(RootNode.PlayMode.NORMALPLAY, root.currentPlayMode());
        assertEquals(DataSource.toDataSource(served), shadowPlayer.getDataSource());

        PlayerAgent.getInstance().stop();
        // Checked without idling, so STOP has to be reported synchronously by stop().
        assertEquals(PlayStatus.STOP, (int) states.get(states.size() - 1));
        assertEquals(false, PlayerAgent.getInstance().isPlaying());
    }

    @Test
    public void seekInADownloadedEpisode() {
        OnDemandProgramNode episode = new OnDemandProgramNode();
        episode.duration = 600;
        episode.downloadInfo = new DownloadInfo();
        episode.downloadInfo.state = DownloadState.completed;
        episode.downloadInfo.filePath = "/sdcard/download/1.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(episode.downloadInfo.filePath),
                new ShadowMediaPlayer.MediaInfo(600000, 100));

        PlayerAgent.getInstance().play(episode);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // Half of the 600000 ms the simulated media reports is 300000, the raw position checked
        // below; idle() runs what was posted to the main looper without moving its clock.
        PlayerAgent.getInstance().seek(0.5f);
        shadowOf(getMainLooper()).idle();

        assertEquals(PlayStatus.PLAYING, (int) states.get(states.size() - 1));
        assertEquals(300000, shadowPlayer.getCurrentPositionRaw());
    }
}
