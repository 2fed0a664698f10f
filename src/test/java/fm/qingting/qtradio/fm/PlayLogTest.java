/*
 * Checks that one play and stop of a live channel writes exactly one line to the play log, and
 * that the line names the programme on air. setUp gives the channel one source URL that a shadow
 * media player plays as an hour of sound, and builds a schedule with one day, today, holding one
 * programme that began a minute ago and lasts an hour. The two tests differ only in when that
 * schedule is attached to the channel: before play, or after play but before stop. Both must
 * produce the same line naming the programme.
 */
package fm.qingting.qtradio.fm;

import android.content.Context;

import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.ProgramsScheduleListNode;
import fm.qingting.qtradio.model.ProgramsScheduleNode;
import fm.qingting.track.PlayLogBean;
import fm.qingting.track.PlayLogDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayLogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ChannelNode channel = new ChannelNode();
    /**
     * Built with 0, and set as the channel's mProgramsScheduleNode by each test at a different
     * moment.
     */
    private final ProgramsScheduleListNode schedule = new ProgramsScheduleListNode(0);

    @Before
    public void setUp() {
        InfoManager.getInstance().setContext(context);
        String url = "http://127.0.0.1/media/live/7.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                new ShadowMediaPlayer.MediaInfo(3600000, 100));
        channel.channelId = "7";
        channel.name = "Music FM";
        channel.mSourceUrls = url + ";;";
        ProgramNode program = new ProgramNode();
        program.programId = "70";
        program.title = "Morning";
        // Times are in seconds: the start is 60 before now, so the programme is on air when play
        // begins, and the end comes 3600 seconds after the start.
        program.absoluteStartTime = System.currentTimeMillis() / 1000 - 60;
        program.absoluteEndTime = program.absoluteStartTime + 3600;
        ProgramsScheduleNode day = new ProgramsScheduleNode();
        // The day is today's day of week from Calendar, the same day on which the programme's
        // times fall.
        day.dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        day.mLstPrograms.add(program);
        schedule.mLstProgramsScheduleNodes.add(day);
    }

    @Test
    public void playingAndStoppingAChannelStoresOneLine() {
        channel.mProgramsScheduleNode = schedule;

        PlayerAgent.getInstance().play(channel);
        // 200 ms on the main looper lets playback start before it is stopped.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        PlayerAgent.getInstance().stop();

        assertOneLineNamesMorning();
    }

    @Test
    public void aLineNamesTheProgramOnAirWhenTheScheduleComesAfterThePlay() {
        PlayerAgent.getInstance().play(channel);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        // The schedule arrives only after play has started and before the stop.
        channel.mProgramsScheduleNode = schedule;
        PlayerAgent.getInstance().stop();

        assertOneLineNamesMorning();
    }

    private void assertOneLineNamesMorning() {
        List<PlayLogBean> logs = new PlayLogDB(context).fetch(10);
        assertEquals(1, logs.size());
        String line = logs.get(0).getContent();
        // The line holds quoted, comma-separated fields: the channel name; channel, play mode,
        // channel id, programme title and programme id in a row; then select_channel and
        // select_program, each followed by a name and id joined with ---. The line is passed as
        // the message so a failure shows it.
        assertTrue(line, line.contains("\"Music FM\","));
        assertTrue(line, line.contains(",\"channel\",\"NORMALPLAY\",\"7\",\"Morning\",\"70\","));
        assertTrue(line, line.contains(
                ",\"select_channel\",\"Music FM---7\",\"select_program\",\"Morning---70\","));
    }
}
