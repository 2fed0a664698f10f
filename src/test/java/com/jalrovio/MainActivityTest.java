/*
 * Checks that a fresh start shows the launch view and that its logo is drawn from the themed
 * resource, using native graphics so pixels are real.
 */
package com.jalrovio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fm.qingting.qtradio.view.LaunchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MainActivityTest {
	@Test
	public void startShowsTheLaunchScreenWithTheThemedLogo() {
		// No time passes after setup, so the launch view is still the content.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof LaunchView);
		// The view is drawn into a bitmap of its laid-out size, which the 480x800 qualifier fixes.
		Bitmap screen = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
		content.draw(new Canvas(screen));
		// The logo sits at (148,150) 184x46 of the 480x800 design: its middle shows wts_navi_logo's
		// colour, not missing_res's magenta.
		assertEquals(0xFF0A4F8A, screen.getPixel(170, 160));
	}
}
