/*
 * Checks what survives a simulated process restart. A run that quits stores the front page, so a
 * later offline start still shows the categories and banner. A second start makes the player show
 * the alarm reminder. restart() clears the singletons and relaunches, while stored app data and
 * the stub server stay as they are.
 */
package com.jalrovio;

import android.view.View;

import org.junit.Test;

import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.view.LoadingView;
import fm.qingting.qtradio.view.QtBubbleView;
import fm.qingting.qtradio.view.index.NewsContentCategoryView;
import fm.qingting.qtradio.view.index.FrontPageView;
import stubserver.StubApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** What one start leaves for the next: the stored front page, the start count. */
public class RestartTest extends AppTestCase {
	/** The process ends and the app is started again with the same app data. */
	private void restart() throws Exception {
		dropProcessState();
		launch();
	}

	private void openLiveChannelFromTheBanner() throws Exception {
		// The banner's recommend item at index 1 is opened directly through ControllerManager,
		// with no taps, and 1500 ms let the player open.
		ControllerManager.getInstance().openControllerByRecommendNode(
				InfoManager.getInstance().root().mFrontPageNode.getNewsSlideRecommendItemNodes().get(1));
		pass(1500);
	}

	@Test
	public void aStartOfflineShowsWhatTheLastRunStoredAtQuit() throws Exception {
		// Quitting through back lets the app store its front page; the server stops only
		// afterwards, so the next start has nothing to fetch.
		back();
		assertTrue(activity.isFinishing());
		StubApiServer.stop();

		restart();
		assertTrue(screen() instanceof FrontPageView);
		// Page 2 is where the stored categories and banner show.
		tap(400, 90);
		// the stored categories show in place of the loading view, under the stored banner
		assertEquals(View.INVISIBLE, find(find(NewsContentCategoryView.class), LoadingView.class).getVisibility());
		assertFalse(InfoManager.getInstance().root().mFrontPageNode.getNewsSlideRecommendItemNodes().isEmpty());
	}

	@Test
	public void theAlarmReminderShowsWhenThePlayerOpensOnTheSecondStart() throws Exception {
		openLiveChannelFromTheBanner();
		QtBubbleView bubble = find(mainView(), QtBubbleView.class);
		// On the first start the alarm reminder must not be the shown bubble; any other bubble is
		// allowed.
		assertFalse(bubble.isShown() && bubble.getBubbleType() == QtBubbleView.BubbleType.alarmremind);

		restart();
		openLiveChannelFromTheBanner();
		bubble = find(mainView(), QtBubbleView.class);
		assertTrue(bubble.isShown());
		assertEquals(QtBubbleView.BubbleType.alarmremind, bubble.getBubbleType());
	}
}
