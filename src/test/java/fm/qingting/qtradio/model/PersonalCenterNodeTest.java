/*
 * Robolectric tests of the personal-centre model: favourites, play history, reservations, the
 * downloads row and alarms. setUp points InfoManager at the test application, initialises the
 * root, and puts in new personal-centre and download nodes so that each test starts with nothing
 * stored. The tests drive real item views through a fixed layout and synthetic touches, or call
 * the nodes directly. They then build a second PersonalCenterNode with restart() and read it back
 * to check what was persisted. texts() records the strings a view draws, which lets a test check a
 * row's summary without looking at any view internals.
 */
package fm.qingting.qtradio.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fm.qingting.qtradio.view.mychannels.RankComparator;
import fm.qingting.qtradio.view.user.UserInfoType;
import fm.qingting.qtradio.view.user.UserinfoItemView;
import fm.qingting.qtradio.view.virtualcategoryview.VirtualCategoryItemView;
import fm.qingting.qtradio.view.virtualchannels.ChannelDetailItemView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterNodeTest {
    private RootNode root;

    @Before
    public void setUp() {
        // The context is set before root() and init() so that the nodes created below work against
        // this test's application.
        InfoManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        root = InfoManager.getInstance().root();
        root.init();
        // fresh personal nodes on this test's empty store
        root.mPersonalCenterNode = new PersonalCenterNode();
        root.mPersonalCenterNode.init();
        // A fresh download node is why the downloads row in the summary test starts at zero
        // programs.
        root.mDownLoadInfoNode = new DownLoadInfoNode();
    }

    /**
     * Sets only the id and the name. Any other field the code under test reads keeps its default
     * value.
     */
    private static ChannelNode channel(String id, String name) {
        ChannelNode node = new ChannelNode();
        node.channelId = id;
        node.name = name;
        return node;
    }

    /**
     * The start time is in seconds: the current time in ms divided by 1000, plus 3600, which is
     * one hour ahead. The summary test multiplies it by 1000 again before formatting. The parent
     * link lets a restored reservation report its channel id.
     */
    private static ProgramNode upcoming(ChannelNode channel) {
        ProgramNode program = new ProgramNode();
        program.programId = "p1";
        program.title = "Later";
        program.absoluteStartTime = System.currentTimeMillis() / 1000 + 3600;
        program.parent = channel;
        return program;
    }

    /**
     * The new node is initialised on its own, so it holds only what earlier nodes persisted. This
     * is how the tests check storage across a restart.
     */
    private static PersonalCenterNode restart() {
        PersonalCenterNode node = new PersonalCenterNode();
        node.init();
        return node;
    }

    /**
     * The width is always 480 to match the bitmap in texts() and the x coordinates of the touches.
     * Only the height of the layout changes from one caller to another.
     */
    private static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, height);
    }

    private static void touch(View view, int action, float x, float y) {
        // The down time and event time are 0 and metaState is 0. The event is recycled after
        // dispatch because MotionEvent.obtain takes events from a shared pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The texts a view draws. */
    private static List<String> texts(View view) {
        // Only the drawText(String, float, float, Paint) overload is overridden, so text drawn
        // through other overloads is not recorded. The 480x100 bitmap is tall enough for the rows
        // laid out at 90 and 100.
        final List<String> texts = new ArrayList<String>();
        view.draw(new Canvas(Bitmap.createBitmap(480, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void favouritesHeartedInACategoryAreKeptInRankOrder() {
        // A one-element array lets the anonymous listener change the count, since a captured local
        // must be effectively final.
        final int[] updates = {0};
        root.registerInfoUpdateListener(new RootNode.IInfoUpdateEventListener() {
            @Override
            public void onInfoUpdated(int type) {
                updates[0]++;
            }
        }, 0);
        VirtualCategoryItemView row = new VirtualCategoryItemView(RuntimeEnvironment.getApplication(), 0);
        layout(row, 100);
        ChannelNode b = channel("2", "B");
        // B is hearted three times. The assertions below expect three favourites, with B last,
        // which fits on, off, on again.
        for (ChannelNode node : new ChannelNode[] {channel("1", "A"), b, channel("3", "C"), b, b}) {
            row.update("content", node);
            // x 440 is near the right edge of the 480-wide row, where the test expects the heart
            // to be. Each DOWN/UP pair is one tap.
            touch(row, MotionEvent.ACTION_DOWN, 440, 50);
            touch(row, MotionEvent.ACTION_UP, 440, 50);
        }
        // Runs the tasks waiting on the main looper so that any update they deliver is counted:
        // five taps should give five updates.
        shadowOf(getMainLooper()).idle();
        assertEquals(5, updates[0]);

        List<Node> restored = restart().myCollectionNode.getFavouriteNodes();
        // The test sorts the list itself, so it checks the stored ranks and not the order the list
        // comes back in. A and C rank ahead of B, whose last add came after C's.
        Collections.sort(restored, new RankComparator());
        assertEquals(3, restored.size());
        assertEquals("A", ((ChannelNode) restored.get(0)).name);
        assertEquals("C", ((ChannelNode) restored.get(1)).name);
        assertEquals("B", ((ChannelNode) restored.get(2)).name);
    }

    @Test
    public void thePersonalCentreRowsSummariseHistoryReservationsAndDownloads() {
        UserinfoItemView history = new UserinfoItemView(RuntimeEnvironment.getApplication());
        history.update("content", UserInfoType.History);
        layout(history, 90);
        // Before anything plays, the history row is expected to draw its placeholder text. Each
        // texts() call redraws the row, so it reflects the current state.
        assertTrue(texts(history).contains("暂无收听记录"));
        ChannelNode channel = channel("386", "Channel 386");
        root.setPlayingNode(channel);
        assertTrue(texts(history).contains("Channel 386"));

        UserinfoItemView reserve = new UserinfoItemView(RuntimeEnvironment.getApplication());
        reserve.update("content", UserInfoType.Reserve);
        layout(reserve, 90);
        ProgramNode later = upcoming(channel);
        root.mPersonalCenterNode.reserveNode.addReserveNode(later);
        // The expected text is the title, a space, and the start time formatted from ms (seconds
        // times 1000).
        assertTrue(texts(reserve).contains("Later " + InfoManager.msToDate4(later.absoluteStartTime * 1000)));

        UserinfoItemView download = new UserinfoItemView(RuntimeEnvironment.getApplication());
        download.update("content", UserInfoType.Download);
        layout(download, 90);
        assertTrue(texts(download).contains("0个节目,占用空间"));
    }

    @Test
    public void playedChannelsAndReservationsAreKept() {
        ChannelNode channel = channel("386", "Channel 386");
        ProgramNode played = new ProgramNode();
        played.programId = "p0";
        played.parent = channel;
        ProgramNode later = upcoming(channel);

        // The program and then its channel are played. Both belong to channel 386, and the
        // restored history is expected to hold one entry for it.
        root.setPlayingNode(played);
        root.setPlayingNode(channel);
        ChannelDetailItemView row = new ChannelDetailItemView(RuntimeEnvironment.getApplication(), 0);
        layout(row, 100);
        row.update("content", later);
        for (int i = 0; i < 3; i++) {
            touch(row, MotionEvent.ACTION_DOWN, 100, 20);
            // The expected result after each click is reserved, then removed, then reserved again.
            // `i != 1` encodes this.
            row.onClick(row);
            assertEquals(i != 1, root.mPersonalCenterNode.reserveNode.isExisted(later));
        }

        PersonalCenterNode restored = restart();
        List<Node> history = restored.playHistoryNode.getPlayHistoryNodes();
        assertEquals(1, history.size());
        assertEquals("Channel 386", ((PlayHistoryNode) history.get(0)).channelName);
        assertEquals("386", ((ChannelNode) ((PlayHistoryNode) history.get(0)).playNode).channelId);
        ReserveNode reserved = (ReserveNode) restored.reserveNode.getReserveNodes().get(0);
        // reserveTime is expected to equal the program's start time in seconds, unchanged by the
        // save.
        assertEquals(later.absoluteStartTime, reserved.reserveTime);
        assertEquals("386", ((ChannelNode) reserved.reserveNode.parent).channelId);
    }

    @Test
    public void aSwitchedOffAlarmStaysOffAfterRestart() {
        AlarmInfo on = new AlarmInfo();
        // Alarm times are seconds from midnight: 7 * 3600 = 25200 for 07:00 and 28800 for 08:00.
        on.alarmTime = 7 * 3600;
        AlarmInfo off = new AlarmInfo();
        off.alarmTime = 8 * 3600;
        AlarmInfoNode alarms = root.mPersonalCenterNode.alarmInfoNode;
        alarms.mLstAlarms.add(off);
        alarms.mLstAlarms.add(on);
        alarms.saveToDB();
        off.isAvailable = false;
        // The second save comes after the 08:00 alarm is switched off. The restored list should
        // keep that change, so the later save must replace the earlier one.
        alarms.saveToDB();

        // The restored node is put on the root because getLatestAlarm works from the root.
        // assertSame below then compares it with that root's own list object.
        root.mPersonalCenterNode = restart();
        assertFalse(root.mPersonalCenterNode.alarmInfoNode.mLstAlarms.get(0).isAvailable);
        // Only the 07:00 alarm is still on, so it is expected to be the next alarm. Its next ring
        // time must fall within the coming day, (0, 86400] seconds.
        AlarmInfo next = InfoManager.getInstance().getLatestAlarm(0);
        assertSame(root.mPersonalCenterNode.alarmInfoNode.mLstAlarms.get(1), next);
        assertTrue(next.getNextShoutTime() > 0 && next.getNextShoutTime() <= 24 * 3600);
    }
}
