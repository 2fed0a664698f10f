/*
 * Checks that the sleep timer stops playback when its time runs out. A shadow media player makes
 * the channel's one source URL play as an hour of sound. The test then does what choosing 10
 * minutes does: it adds a Clock to ClockManager, stores the quit time as now plus 600 seconds and
 * starts the quit timer. After 300 seconds of main looper time, 300 seconds are left and playback
 * goes on; 301 seconds more pass the end, after which the timer is no longer available and
 * playback has stopped.
 */
package fm.qingting.qtradio.alarm;

import android.content.Context;

import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.Clock;
import fm.qingting.qtradio.model.GlobalCfg;
import fm.qingting.qtradio.model.InfoManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockManagerTest {
    @Test
    public void sleepTimerStopsPlaybackAtItsEnd() {
        Context context = RuntimeEnvironment.getApplication();
        InfoManager.getInstance().setContext(context);
        String url = "http://127.0.0.1:9/live/1.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(3600000, 100));
        ChannelNode channel = new ChannelNode();
        channel.mSourceUrls = url + ";;";
        PlayerAgent.getInstance().play(channel);

        // what the timer pop does when 10 minutes are chosen
        ClockManager.getInstance().addTimer(new Clock(2, 600, true));
        // The quit time is kept in whole seconds, so the current time in milliseconds is divided
        // by 1000 before the 600 seconds are added.
        GlobalCfg.getInstance(context).setQuitTime(System.currentTimeMillis() / 1000 + 600);
        PlayerAgent.getInstance().startQuitTimer();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertEquals(300, ClockManager.getInstance().getTimerLeft());
        assertTrue(PlayerAgent.getInstance().isPlaying());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertFalse(ClockManager.getInstance().getTimerAvailable());
        assertFalse(PlayerAgent.getInstance().isPlaying());
    }
}
