/*
 * Drives the main screen through AppTestCase. Launch lands on the front page, and taps and swipes
 * move the tab pager or the banner. A program's pop starts a download, and back unwinds pops and
 * screens before quitting. Each test starts from fresh singletons with the stub server answering.
 */
package com.jalrovio;

import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;

import java.lang.reflect.Field;

import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.view.LoadingView;
import fm.qingting.qtradio.view.QtBubbleView;
import fm.qingting.qtradio.view.index.FrontPageView;
import fm.qingting.qtradio.view.mychannels.CustomViewPager;
import fm.qingting.qtradio.view.mychannels.MyChannelsView;
import fm.qingting.qtradio.view.playingview.PlayMainView;
import fm.qingting.qtradio.view.switchview.SwitchView;
import fm.qingting.qtradio.view.virtualcategoryview.VirtualCategoryMainView;
import fm.qingting.qtradio.view.virtualchannels.ChannelDetailView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTestCase {
	@Test
	public void launchEndsOnTheFrontPageAtMySubscriptions() {
		assertTrue(screen() instanceof FrontPageView);
		// Page 1 of the pager is the subscriptions tab the launch lands on.
		assertEquals(1, find(CustomViewPager.class).getCurrentItem());
		// no subscriptions yet: the grid with its add tile shows, not the loading view
		assertEquals(View.INVISIBLE, find(find(MyChannelsView.class), LoadingView.class).getVisibility());
	}

	@Test
	public void tabsSwitchByTapAndBySwipe() throws Exception {
		CustomViewPager pager = find(CustomViewPager.class);
		// A tap at (400,90) on the tab strip selects page 2.
		tap(400, 90);
		assertEquals(2, pager.getCurrentItem());
		// A left-to-right swipe across the page body goes back one page.
		swipe(60, 400, 420, 400);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void aSwipeOnTheBannerTurnsItsSlideAndKeepsTheTab() throws Exception {
		CustomViewPager pager = find(CustomViewPager.class);
		tap(400, 90);
		SwitchView banner = find(SwitchView.class);
		// The banner's current slide is a private int, read by reflection.
		Field index = SwitchView.class.getDeclaredField("index");
		index.setAccessible(true);
		// A right-to-left swipe at the banner's height advances the slide. The pager staying on
		// page 2 shows that the banner kept the gesture.
		swipe(400, 220, 250, 220);
		assertEquals(1, index.getInt(banner));
		swipe(250, 220, 400, 220);
		assertEquals(0, index.getInt(banner));
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void aTapLowOnTheDownloadButtonOfTheProgramPopStartsTheDownload() throws Exception {
		// Page 2, then a category at (240,390), then a channel at (100,297), then a wait for its
		// data, then the program's button that opens the pop;
		// backClosesThePopThenPopsEachScreenThenQuits walks the same screens.
		tap(400, 90);
		tap(240, 390);
		tap(100, 297);
		pass(1000);
		tap(450, 170);
		// the lower edge of the second button, drawn from 353 to 428
		tap(240, 420);
		assertFalse(find(mainView(), QtBubbleView.class).isShown());
		// Exactly one entry proves that the download started, not only that the pop closed.
		assertEquals(1, InfoManager.getInstance().root().mDownLoadInfoNode.getDownLoadedList().size());
	}

	@Test
	public void aStartAfterAQuitInTheSameProcessShowsTheLiveSchedule() throws Exception {
		back();
		assertTrue(activity.isFinishing());
		// The system's destroy is run by hand, and launch() without dropProcessState keeps the
		// singletons, as a relaunch in the same process does.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
		launch();
		tap(400, 90);
		// Slide 1 of the banner, opened by a tap, leads to the player.
		swipe(400, 220, 250, 220);
		tap(240, 220);
		assertTrue(screen() instanceof PlayMainView);
		// the second start's alarm reminder, then the schedule
		back();
		// The tap at (35,763) near the player's bottom-left corner opens the schedule pop, which
		// is checked by its bubble type.
		tap(35, 763);
		QtBubbleView bubble = find(mainView(), QtBubbleView.class);
		assertTrue(bubble.isShown());
		assertEquals(QtBubbleView.BubbleType.schedulepop, bubble.getBubbleType());
	}

	@Test
	public void backClosesThePopThenPopsEachScreenThenQuits() throws Exception {
		tap(400, 90);
		tap(240, 390);
		tap(100, 297);
		pass(1000);
		tap(450, 170);
		QtBubbleView bubble = find(mainView(), QtBubbleView.class);
		assertTrue(bubble.isShown());

		// The first three backs close the pop and pop two screens without finishing; only the
		// fourth, on the front page, finishes the activity.
		back();
		assertFalse(bubble.isShown());
		assertTrue(screen() instanceof ChannelDetailView);
		back();
		assertTrue(screen() instanceof VirtualCategoryMainView);
		back();
		assertTrue(screen() instanceof FrontPageView);
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}
}
