/*
 * Drives a NavigationController through one push and one pop with real switch animations, and
 * advances the main looper so that they finish. The listener records push and pop callbacks as
 * strings, which shows that they fire only after an animation ends, not when push or pop is
 * called. While the push animation runs, both controllers' shells sit in the view container; once
 * it ends only the pushed shell remains. A pop puts the root shell back at index 0 and calls
 * controllerDidPopped on the popped controller exactly once.
 */
package fm.qingting.framework.controller;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import fm.qingting.framework.view.ViewImpl;
import fm.qingting.qtradio.animation.MoveRightSwitchAnimation;
import fm.qingting.qtradio.animation.MoveRtoLUncoverAnimation;
import fm.qingting.qtradio.model.NavigationSettingController;
import fm.qingting.qtradio.view.viewmodel.NavigationBarFullModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationControllerTest {
	/**
	 * Attaches a plain view so the navigation has something to wrap in a shell, and counts
	 * controllerDidPopped calls so the test can see that the pop reached it.
	 */
	static class Screen extends ViewController {
		int popped;

		Screen(Context context) {
			super(context);
			attachView(new ViewImpl(context));
		}

		@Override
		public void controllerDidPopped() {
			popped++;
		}
	}

	@Test
	public void pushAndPopSwitchShellsThroughTheAnimations() {
		Context context = RuntimeEnvironment.getApplication();
		final List<String> heard = new ArrayList<String>();
		NavigationController navigation = new NavigationController(context);
		navigation.setNavigationSetting(new NavigationSettingController());
		navigation.setNavigationEventListener(new INavigationEventListener() {
			@Override
			public void onPushController(ViewController controller, boolean fromBottom) {
				heard.add("push " + controller.getNavigationType());
			}

			@Override
			public void onPopControllers(List<ViewController> controllers, boolean fromBottom) {
				heard.add("pop " + controllers.size());
			}
		});
		FrameLayout container = navigation.getViewContainer();
		Screen root = new Screen(context);
		Screen second = new Screen(context);
		navigation.setRootController(root, null);

		navigation.pushViewController(second, null, new MoveRightSwitchAnimation(), new MoveRtoLUncoverAnimation());
		assertSame(second, navigation.getLastViewController());
		assertTrue(second.getShellView() instanceof NavigationBarFullModel);
		// both shells are in the container while the 550 ms switch runs
		assertEquals(2, container.getChildCount());
		assertTrue(heard.isEmpty());
		// 700 ms runs past the 550 ms switch, so by now the outgoing shell has been removed and
		// the push callback has fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals(1, container.getChildCount());
		assertSame(second.getShellView().getView(), container.getChildAt(0));
		// The pushed controller reports navigation type 0, which is what the recorded string
		// shows.
		assertEquals("[push 0]", heard.toString());

		navigation.popViewController();
		assertSame(root, navigation.getLastViewController());
		View rootShell = root.getShellView().getView();
		assertSame(rootShell, container.getChildAt(0));
		// The root shell is already at index 0 right after popViewController returns; 500 ms lets
		// the pop animation finish, so that the popped shell is gone and the pop callback, holding
		// one controller, has fired.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, container.getChildCount());
		assertSame(rootShell, container.getChildAt(0));
		assertEquals(1, second.popped);
		assertEquals("[push 0, pop 1]", heard.toString());
	}
}
