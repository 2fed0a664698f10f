/*
 * Runs the player screen end to end. Each test opens a front-page banner item or another node
 * through ControllerManager, then taps, swipes or sends raw touches at fixed screen points and
 * checks the playing node, the play mode and the play states reported by PlayerAgent. Before each
 * test every media source is made to play as an hour of sound, the most recent shadow media player
 * is kept for position checks, and a listener appends each play status to states. The tests cover
 * a live channel's previous, next and stop, knob seeks, the sleep timer, an FM scan, downloads,
 * favourites and the drawn remind mark.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.jalrovio.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.qtradio.alarm.ClockManager;
import fm.qingting.qtradio.fm.IMediaEventListener;
import fm.qingting.qtradio.fm.PlayStatus;
import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.DownLoadInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.ProgramsScheduleNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RadioNode;
import fm.qingting.qtradio.model.RootNode;
import fm.qingting.qtradio.view.QtBubbleView;
import fm.qingting.qtradio.view.playingview.PlayMainView;
import fm.qingting.qtradio.view.playingview.PlayProgramInfoView;
import fm.qingting.qtradio.view.playingview.ProcessBarViewNew;
import fm.qingting.qtradio.view.playingview.TimerPopView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainPlayerControllerNewTest extends AppTestCase {
	/**
	 * Filled by the listener that listen registers; entries are only added, and state reads the
	 * last one.
	 */
	private final List<Integer> states = new ArrayList<Integer>();
	private ShadowMediaPlayer media;

	@Before
	public void listen() {
		// as on the host: every source plays as an hour of sound
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 200));
		// Each media player created after this point replaces media, so it always holds the most
		// recently created player's shadow.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> media = shadow);
		PlayerAgent.getInstance().addMediaEventListener(new IMediaEventListener() {
			@Override
			public void onPlayStatusUpdated(PlayStatus status) {
				states.add(status.state);
			}
		});
	}

	/** What a tap on the front page's banner page does: 0 a virtual channel, 1 a live one, 2 an album. */
	private void openBanner(int page) throws Exception {
		ControllerManager.getInstance().openControllerByRecommendNode(
				InfoManager.getInstance().root().mFrontPageNode.getNewsSlideRecommendItemNodes().get(page));
		pass(2500);
	}

	private int state() {
		// Throws IndexOutOfBoundsException if no status has been heard yet, so callers use it only
		// after playback has been started.
		return states.get(states.size() - 1);
	}

	@Test
	public void aLiveChannelPlaysItsProgramsOnAirAndBeforeAndStops() throws Exception {
		openBanner(1);
		RootNode root = InfoManager.getInstance().root();
		assertTrue(screen() instanceof PlayMainView);
		assertEquals(PlayStatus.PLAYING, state());
		Node onAir = root.getCurrentPlayingNode();
		assertEquals("北京新闻广播", ((ChannelNode) onAir.parent).name);

		// The first tap moves to the on-air programme's previous sibling and switches to replay;
		// the second returns to the on-air node in normal play.
		tap(145, 638);
		assertSame(onAir.prevSibling, root.getCurrentPlayingNode());
		assertEquals(RootNode.PlayMode.REPLAY, root.currentPlayMode());
		tap(335, 638);
		assertSame(onAir, root.getCurrentPlayingNode());
		assertEquals(RootNode.PlayMode.NORMALPLAY, root.currentPlayMode());

		// The stop is checked by the last recorded status rather than by the playing node.
		tap(240, 638);
		assertEquals(PlayStatus.STOP, state());
	}

	@Test
	public void anEpisodeSeeksWhereItsKnobIsDragged() throws Exception {
		openBanner(2);
		assertEquals(PlayStatus.PLAYING, state());
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		// The raw position, a minute into the episode, is the baseline for the seek.
		int played = media.getCurrentPositionRaw();
		// the knob, a minute on, on by 3/10 of the bar: 6 of the episode's 20 minutes
		swipe(90, 511, 192, 511);
		// The swipe moves 102 pixels, from 90 to 192, which is about 0.3 of the 338-wide bar: 0.3
		// × 20 minutes = 6 minutes = 360000 ms ahead of the baseline, allowed 3000 ms either way.
		assertEquals(played + 360000, media.getCurrentPositionRaw(), 3000);
	}

	@Test
	public void anInstantReplayDrawsItsKnobWhereItPlaysAndOn() throws Exception {
		openBanner(1);
		ProgramNode before = (ProgramNode) InfoManager.getInstance().root().getCurrentPlayingNode().prevSibling;
		// what a drag of the knob asks for, 15% into a program (the one before: past at any hour)
		PlayerAgent.getInstance().replayByTime(before.parent,
				(before.getAbsoluteStartTime() + before.getDuration() * 15 / 100) * 1000);
		pass(500);
		// The start time and duration are in seconds, hence the × 1000 for replayByTime; the knob
		// centre sits at 15 plus the played fraction of 338, so 15% gives 15 + 50.7 = 65.7.
		ProcessBarViewNew bar = find(ProcessBarViewNew.class);
		// the knob's centre on the bar of 338
		assertEquals(15 + 338 * 0.15f, (Float) bar.getValue("buttonPosition", null), 0.2);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
		// A minute of play moves the knob by 60 seconds over the programme's duration; for a
		// one-hour programme that adds 338 × 60 / 3600 ≈ 5.6 pixels.
		assertEquals(15 + 338 * (0.15f + 60f / before.getDuration()), (Float) bar.getValue("buttonPosition", null), 0.2);
	}

	@Test
	public void theSleepTimerStopsPlayingAndQuitsAtItsEnd() throws Exception {
		final List<String> actions = new ArrayList<String>();
		EventDispacthManager.getInstance().addListener(new EventDispacthManager.IActionEventHandler() {
			@Override
			public void onAction(String action, Object param) {
				actions.add(action);
			}
		});
		openBanner(1);
		// the clock, then "10 minutes" in the timer pop
		tap(200, 230);
		tap(124, 410);
		pass(1500);
		// Once the 10 minutes are chosen, the bubble shown is the alarm-remind one, and
		// ClockManager has a running timer.
		assertEquals(QtBubbleView.BubbleType.alarmremind, find(mainView(), QtBubbleView.class).getBubbleType());
		assertTrue(ClockManager.getInstance().getTimerAvailable());

		// 600 seconds of main looper time is the chosen 10 minutes; by then playback has stopped,
		// a QTquit action has gone through EventDispacthManager and the activity is finishing.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(600));
		assertEquals(PlayStatus.STOP, state());
		assertTrue(actions.contains("QTquit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aKnobDragThatTheSystemCancelsSeeksNothingAfter() throws Exception {
		openBanner(1);
		ProcessBarViewNew bar = find(ProcessBarViewNew.class);
		// the knob's centre on the screen; the bar runs from 71 to 409
		float knob = 56 + (Float) bar.getValue("buttonPosition", null);
		// the knob dragged to the bar's start, and the gesture cancelled by the system
		long down = SystemClock.uptimeMillis();
		// All three events share one down time, so they form one gesture; the cancel comes at the
		// bar's start, where the move left the knob.
		touch(down, MotionEvent.ACTION_DOWN, knob);
		touch(down, MotionEvent.ACTION_MOVE, 71);
		touch(down, MotionEvent.ACTION_CANCEL, 71);
		pass(1500);
		// a drag on the bar away from the knob, which is back on air
		float away = knob < 340 ? 400 : 250;
		down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, away);
		touch(down, MotionEvent.ACTION_MOVE, away - 20);
		touch(down, MotionEvent.ACTION_UP, away - 20);
		pass(500);
		assertEquals(RootNode.PlayMode.NORMALPLAY, InfoManager.getInstance().root().currentPlayMode());
	}

	private void touch(long down, int action, float x) throws Exception {
		// Every raw touch is at y 511, the row the seek swipe also uses, and is followed by a 50
		// pass so the view handles it before the next event is sent.
		touch(down, action, x, 511);
		pass(50);
	}

	@Test
	public void aQuitLetsTheClockGoOfTheTimerPop() throws Exception {
		openBanner(1);
		// the clock opens the timer pop; back closes it, leaves the player and quits
		tap(200, 230);
		// The clock tap shows the timer bubble, whose TimerPopView is what must not stay in
		// ClockManager's listeners after the quit.
		assertEquals(QtBubbleView.BubbleType.timer, find(mainView(), QtBubbleView.class).getBubbleType());
		back();
		back();
		back();
		assertTrue(activity.isFinishing());
		// The activity is driven through pause, stop and destroy before ClockManager's private
		// listeners field is read by reflection, so whatever the teardown removes is already gone.
		app.pause().stop().destroy();
		Field field = ClockManager.class.getDeclaredField("listeners");
		field.setAccessible(true);
		for (Object listener : (List<?>) field.get(ClockManager.getInstance())) {
			assertFalse(listener instanceof TimerPopView);
		}
	}

	@Test
	public void anFmScanFindsTheStationsAndTunesTheFirst() throws Exception {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// The wired headset is reported on before the radio node is opened, and the FM scan bubble
		// is expected 700 later.
		audio.setWiredHeadsetOn(true);
		RadioNode radio = InfoManager.getInstance().root().mContentCategory.mLiveNode.mRadioNode;
		ControllerManager.getInstance().redirectToPlayViewByNode(radio);
		pass(700);
		assertEquals(QtBubbleView.BubbleType.fmscan, find(mainView(), QtBubbleView.class).getBubbleType());
		pass(2000);

		assertEquals(5, radio.mLstChannelNodes.size());
		RootNode root = InfoManager.getInstance().root();
		assertEquals(RootNode.PlayMode.FMPLAY, root.currentPlayMode());
		assertSame(radio.mLstChannelNodes.get(0), root.getCurrentPlayingNode().parent);
		assertEquals("87600", ((RadioChannelNode) radio.mLstChannelNodes.get(0)).freq);
		// named for the city that the start located
		assertEquals("北京音乐广播", ((RadioChannelNode) radio.mLstChannelNodes.get(2)).channelName);
		assertFalse(find(mainView(), QtBubbleView.class).isShown());
	}

	@Test
	public void aDownloadPlayedAfterAProgramLeavesThatProgramItsPresenters() throws Exception {
		openBanner(1);
		RootNode root = InfoManager.getInstance().root();
		ProgramNode noon = null;
		// 午间新闻 with its presenter, on a day before: past at any hour
		for (ProgramsScheduleNode day : ((ChannelNode) root.getCurrentPlayingNode().parent).mProgramsScheduleNode.mLstProgramsScheduleNodes) {
			for (ProgramNode program : day.mLstPrograms) {
				// The noon == null check keeps the first matching programme over all schedule
				// days; the assertNotNull below fails the test if none matches.
				if (noon == null && program.title.equals("午间新闻") && program.getCurrPlayStatus() == 3) {
					noon = program;
				}
			}
		}
		assertNotNull(noon);
		ControllerManager.getInstance().redirectToPlayViewByNode(noon);
		pass(1500);
		// DL, then once it is downloaded DL again opens the list, whose row plays it
		tap(430, 638);
		DownLoadInfoNode downloads = root.mDownLoadInfoNode;
		// Polls up to 100 times 50, about 5000 in all, until hasDownLoad returns 2, and only then
		// taps DL again.
		for (int i = 0; i < 100 && downloads.hasDownLoad(noon) != 2; i++) {
			pass(50);
		}
		tap(430, 638);
		tap(240, 100);
		assertEquals("DownloadProgram", ((OnDemandProgramNode) root.getCurrentPlayingNode()).type);
		// The programme opened before the download still has its one presenter after the download
		// has been played.
		assertEquals(1, noon.mLstBroadcasters.size());
	}

	@Test
	public void theWheelsFavouriteActsOnTheChannelItTurnedBackTo() throws Exception {
		openBanner(1);
		Node channel = InfoManager.getInstance().root().getCurrentPlayingNode().parent;
		tap(240, 764);
		// a short drag down on the wheel of one channel: it turns past its end and back onto it
		swipe(240, 600, 240, 628);
		// The favourite is checked on the channel that was playing before the wheel was turned.
		tap(444, 643);
		assertTrue(InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.isExisted(channel));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theRemindMarkIsDrawnBesideTheTime() throws Exception {
		openBanner(1);
		PlayProgramInfoView info = find(PlayProgramInfoView.class);
		Bitmap drawn = drawn(info);
		// the mark's orange in the time row (the top 90 of the 480-wide design), above the title
		int marks = 0;
		for (int y = 0; y < 90; y++) {
			for (int x = 0; x < drawn.getWidth(); x++) {
				int c = drawn.getPixel(x, y);
				if (Color.red(c) > 200 && Color.green(c) > 100 && Color.green(c) < 200 && Color.blue(c) < 80) {
					marks++;
				}
			}
		}
		assertTrue(marks > 0);
	}
}
