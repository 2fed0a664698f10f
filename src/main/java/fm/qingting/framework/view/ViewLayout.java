/*
 * Turns design-grid numbers into pixel sizes and positions, then uses them to measure and place
 * views. A root is scaled by scaleToBounds(w, h) with the real size of its bounds box. Children
 * made by createChildLT take the parent's design size as their bounds and are scaled from the
 * parent's scaled width and height, so each level keeps its share of its parent. measureView and
 * layoutView then apply the outputs as exact sizes and as a frame in the parent's coordinates.
 */
package fm.qingting.framework.view;

import android.graphics.Rect;
import android.view.View;

/**
 * Sizes given on a 480x800 design grid, scaled to the real size by scaleToBounds. A layout has a
 * design size, a design bounds box and margins from the bounds' left/top corner; scaleToBounds
 * fills the public width, height, leftMargin and topMargin, which callers may also set.
 */
public class ViewLayout {
	/** margins are measured from the bounds' left/top corner */
	public static final int LT = 1;
	/** margins are scaled like the size */
	public static final int SLT = 2;
	/** both sides scale by the width ratio */
	public static final int CW = 4;
	/** both sides scale by the height ratio */
	public static final int CH = 8;
	/** each axis scales by its own ratio */
	public static final int FILL = 16;
	/**
	 * The default mode: margins from the left/top corner, scaled along with the size, and
	 * everything scaled by the width ratio.
	 */
	public static final int SCALE_FLAG_SLTCW = LT | SLT | CW;

	public int width;
	public int height;
	public int leftMargin;
	public int topMargin;

	private int designWidth;
	private int designHeight;
	private int boundsWidth;
	private int boundsHeight;
	private int designLeft;
	private int designTop;
	private int flags;

	/**
	 * A root layout: its bounds are its own size, so after scaleToBounds(w, h) it is exactly w x h.
	 */
	public ViewLayout(int w, int h) {
		// Uses FILL, so the width and height may stretch independently to match the real bounds.
		this(w, h, w, h, 0, 0, FILL);
	}

	/**
	 * Copies both the design values and the current outputs, so the copy can be rescaled or edited
	 * without touching the source.
	 */
	public ViewLayout(ViewLayout layout) {
		this(layout.designWidth, layout.designHeight, layout.boundsWidth, layout.boundsHeight,
				layout.designLeft, layout.designTop, layout.flags);
		width = layout.width;
		height = layout.height;
		leftMargin = layout.leftMargin;
		topMargin = layout.topMargin;
	}

	/**
	 * The outputs equal the design values until the first scaleToBounds.
	 */
	private ViewLayout(int w, int h, int boundsW, int boundsH, int left, int top, int flags) {
		designWidth = w;
		designHeight = h;
		boundsWidth = boundsW;
		boundsHeight = boundsH;
		designLeft = left;
		designTop = top;
		this.flags = flags;
		width = w;
		height = h;
		leftMargin = left;
		topMargin = top;
	}

	public static ViewLayout createViewLayoutWithBoundsLT(int w, int h, int boundsW, int boundsH,
			int left, int top, int flags) {
		return new ViewLayout(w, h, boundsW, boundsH, left, top, flags);
	}

	public static ViewLayout createViewLayoutWithBoundsLT(int w, int h, int boundsW, int boundsH,
			int left, int top) {
		return new ViewLayout(w, h, boundsW, boundsH, left, top, SCALE_FLAG_SLTCW);
	}

	/**
	 * The child's bounds are this layout's design size and its margins are from this layout's
	 * origin. It is scaled by child.scaleToBounds(parent) after the parent.
	 */
	public ViewLayout createChildLT(int w, int h, int left, int top, int flags) {
		// Only the bounds come from this layout; the child keeps its own flags.
		return new ViewLayout(w, h, designWidth, designHeight, left, top, flags);
	}

	public void scaleToBounds(ViewLayout parent) {
		scaleToBounds(parent.width, parent.height);
	}

	/**
	 * Recomputes the outputs from the design values; boundsWidth x boundsHeight is the real size
	 * of the design bounds box.
	 */
	public void scaleToBounds(int boundsWidth, int boundsHeight) {
		// Example: a 480 design width with a real width of 720 gives sx 1.5, so a 36 x 36 child at
		// (150, 12) under SCALE_FLAG_SLTCW becomes 54 x 54 at (225, 18).
		float sx = (float) boundsWidth / this.boundsWidth;
		float sy = (float) boundsHeight / this.boundsHeight;
		if ((flags & FILL) != 0) {
			width = Math.round(designWidth * sx);
			height = Math.round(designHeight * sy);
			leftMargin = Math.round(designLeft * sx);
			topMargin = Math.round(designTop * sy);
			return;
		}
		// Without FILL one ratio serves both axes, so shapes keep their proportions: the height
		// ratio when CH is set, even alongside CW, and otherwise the width ratio, even when CW is
		// not set.
		float scale = (flags & CH) != 0 ? sy : sx;
		width = Math.round(designWidth * scale);
		height = Math.round(designHeight * scale);
		if ((flags & SLT) != 0) {
			leftMargin = Math.round(designLeft * scale);
			topMargin = Math.round(designTop * scale);
		} else {
			// Without SLT the design margins are used unscaled, as raw pixels.
			leftMargin = designLeft;
			topMargin = designTop;
		}
	}

	public void measureView(View view) {
		view.measure(getWidthMeasureSpec(), getHeightMeasureSpec());
	}

	public void layoutView(View view) {
		view.layout(leftMargin, topMargin, leftMargin + width, topMargin + height);
	}

	public int getWidthMeasureSpec() {
		// EXACTLY tells the measured view to take exactly the scaled size.
		return View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
	}

	public int getHeightMeasureSpec() {
		return View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
	}

	public Rect getRect() {
		return getRect(0, 0);
	}

	/**
	 * The layout's rect shifted by (dx, dy).
	 */
	public Rect getRect(int dx, int dy) {
		return new Rect(leftMargin + dx, topMargin + dy, leftMargin + dx + width, topMargin + dy + height);
	}

	public int getLeft() {
		return leftMargin;
	}

	public int getTop() {
		return topMargin;
	}

	public int getBottom() {
		return topMargin + height;
	}
}
