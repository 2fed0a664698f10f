/*
 * Draws a one-button bottom bar: a themed bitmap stretched over a centered rectangle, with a text
 * label centered on it, all scaled from a 480x72 design size. onMeasure scales the layouts, sets
 * the text size and computes mRightRect. Drawing and hit testing both read that rectangle, so
 * measuring must happen before either. Touch handling keeps the last pointer position and
 * mSelectedIndex in step; a release while the index is still set dispatches "buttonClicked" with
 * 1.
 */
package fm.qingting.qtradio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;

public class BottomOneBtnView extends ViewImpl {
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 72, 480, 72, 0, 0,
			ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout btnLayout = standardLayout.createChildLT(455, 45, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private Paint mPaint = new Paint();
	private Paint rightTextPaint = new Paint();
	private Rect mRightRect = new Rect();
	private int mSelectedIndex = -1;// 1: button pressed, -1: none
	private String rightText = "执行";
	private float mLastMotionX = 0;
	private float mLastMotionY = 0;
	private boolean mInTouchMode = false;
	private Rect mTextBound = new Rect();

	public BottomOneBtnView(Context context) {
		super(context);
		setBackgroundColor(ThemeManager.getMiniPlayerBackgroundColor());

		rightTextPaint.setColor(ThemeManager.getTextColorNormalOnDark());
	}

	@Override
	public void update(String id, Object object) {
		// Only these two ids are handled and any other id is ignored; "setBgColor" expects an
		// Integer payload.
		if (id.equalsIgnoreCase("setRightText")) {
			rightText = (String) object;
			invalidate();
		} else if (id.equalsIgnoreCase("setBgColor")) {
			final int bgColor = (Integer) object;
			setBackgroundColor(bgColor);
			invalidate();
		}
	}

	@Override
	public void close(boolean animation) {
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
		canvas.save();
		drawButton(canvas);
		drawTitle(canvas);
		canvas.restore();
	}

	private void drawButton(Canvas canvas) {
		// The pressed variant of the bitmap is chosen only while mSelectedIndex is 1, and the
		// bitmap is scaled to fill mRightRect.
		Bitmap rightBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				ThemeManager.getResId("bottom_btn_0", mSelectedIndex == 1));
		canvas.drawBitmap(rightBitmap, null, mRightRect, mPaint);
	}

	private void drawTitle(Canvas canvas) {
		rightTextPaint.getTextBounds(rightText, 0, rightText.length(), mTextBound);
		// The label is centered on the button: x = left + (btnWidth - textWidth) / 2, and the
		// baseline sits at top + (btnHeight + textHeight) / 2 - 3. For a 455x45 button and a 40x20
		// text box this gives left + 207 and top + 29.
		canvas.drawText(rightText, mRightRect.left + (btnLayout.width - mTextBound.width()) / 2, mRightRect.top
				+ (btnLayout.height + mTextBound.height()) / 2 - 3, rightTextPaint);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(w, h);
		btnLayout.scaleToBounds(standardLayout);

		// Half the scaled button height, which is 22.5 at design size.
		rightTextPaint.setTextSize(btnLayout.height * 0.5f);

		// This must run after btnLayout is scaled, because the rectangle is built from its width
		// and height.
		generateRect();

		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	private void generateRect() {
		// Centers the button in the bar. At 480x72 with a 455x45 button this gives left 12, top
		// 13, right 467, bottom 58.
		mRightRect.set((standardLayout.width - btnLayout.width) / 2, (standardLayout.height - btnLayout.height) / 2,
				(standardLayout.width + btnLayout.width) / 2, (standardLayout.height + btnLayout.height) / 2);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mInTouchMode = true;
			mLastMotionX = event.getX();
			mLastMotionY = event.getY();
			mSelectedIndex = getSelectedIndex();
			// A press outside the button clears touch mode, so the MOVE events of this gesture are
			// ignored.
			if (mSelectedIndex < 0) {
				mInTouchMode = false;
			} else {
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSelectedIndex >= 0) {
				// This fires only if the last tracked point was still on the button, because
				// leaving it during a MOVE resets the index to -1.
				dispatchActionEvent("buttonClicked", mSelectedIndex);
			}
			mSelectedIndex = -1;
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInTouchMode) {
				mLastMotionX = event.getX();
				mLastMotionY = event.getY();
				// The old index is compared before it is overwritten, so a redraw happens only
				// when the pressed state changes.
				final boolean unchanged = mSelectedIndex == getSelectedIndex();
				mSelectedIndex = getSelectedIndex();
				if (mSelectedIndex < 0) {
					// Once the finger leaves, tracking stops, and sliding back onto the button
					// does not press it again.
					mInTouchMode = false;
				} else {
					if (!unchanged) {
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mInTouchMode) {
				mSelectedIndex = -1;
				// After a cancel, a redraw is needed only if the last point was inside, meaning
				// the pressed bitmap was showing.
				if (getSelectedIndex() >= 0) {
					invalidate();
				}
			}
			break;
		}
		// Always consuming the event keeps the rest of the gesture coming to this view.
		return true;
	}

	private int getSelectedIndex() {
		// The float coordinates are truncated to int before the containment test.
		if (mRightRect.contains((int) mLastMotionX, (int) mLastMotionY)) {
			return 1;
		} else {
			return -1;
		}
	}
}
