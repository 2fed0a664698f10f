/*
 * Draws a bottom bar with two buttons, each centered in its own half of a 480x72 design layout.
 * The left button toggles between the "全选" and "取消全选" labels through mSelectAll. The right button
 * shows a settable label. Touch handling maps the pointer to index 0 or 1 (left button, depending
 * on mSelectAll) or 2 (right button), shows the pressed bitmap while held, and on release updates
 * mSelectAll and dispatches "buttonClicked" with that index.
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

public class BottomTwoBtnsView extends ViewImpl {
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 72, 480, 72, 0, 0,
			ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout btnLayout = standardLayout.createChildLT(224, 48, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private Paint mPaint = new Paint();
	private Paint leftTextPaint = new Paint();
	private Paint rightTextPaint = new Paint();
	private Rect mLeftRect = new Rect();
	private Rect mRightRect = new Rect();
	private int mSelectedIndex = -1;// 0: 全选, 1: 取消全选, 2: right button
	/**
	 * When true, the left label is "全选" and a left hit yields index 0; when false, the label is
	 * "取消全选" and a hit yields 1.
	 */
	private boolean mSelectAll = true;
	private String leftText = "";
	private String rightText = "执行";
	private float mLastMotionX = 0;
	private float mLastMotionY = 0;
	private boolean mInTouchMode = false;
	private Rect mTextBound = new Rect();

	public BottomTwoBtnsView(Context context) {
		super(context);
		setBackgroundColor(ThemeManager.getMiniPlayerBackgroundColor());

		leftTextPaint.setColor(ThemeManager.getTextColorNormal());
		rightTextPaint.setColor(ThemeManager.getTextColorNormalOnDark());
	}

	@Override
	public void update(String id, Object object) {
		// Only the right label can be set from outside; the left label is always derived from
		// mSelectAll when drawing.
		if (id.equalsIgnoreCase("setRightText")) {
			rightText = (String) object;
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

	/**
	 * The left button shows its pressed bitmap for index 0 or 1, the right one for index 2.
	 */
	private void drawButton(Canvas canvas) {
		Bitmap leftBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				ThemeManager.getResId("bottom_btn_2", mSelectedIndex == 0 || mSelectedIndex == 1));
		Bitmap rightBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				ThemeManager.getResId("bottom_btn_1", mSelectedIndex == 2));
		canvas.drawBitmap(leftBitmap, null, mLeftRect, mPaint);
		canvas.drawBitmap(rightBitmap, null, mRightRect, mPaint);
	}

	private void drawTitle(Canvas canvas) {
		// The label is recomputed on every draw, so the toggle made on release appears after that
		// release's invalidate.
		leftText = mSelectAll ? "全选" : "取消全选";
		leftTextPaint.getTextBounds(leftText, 0, leftText.length(), mTextBound);
		canvas.drawText(leftText, mLeftRect.left + (btnLayout.width - mTextBound.width()) / 2, mLeftRect.top
				+ (btnLayout.height + mTextBound.height()) / 2 - 3, leftTextPaint);
		// mTextBound is shared, so it is measured again for the right label before being used.
		rightTextPaint.getTextBounds(rightText, 0, rightText.length(), mTextBound);
		canvas.drawText(rightText, mRightRect.left + (btnLayout.width - mTextBound.width()) / 2, mRightRect.top
				+ (btnLayout.height + mTextBound.height()) / 2 - 3, rightTextPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(w, h);
		btnLayout.scaleToBounds(standardLayout);

		// Both labels use 0.4 of the scaled button height, which is 19.2 at the design height of
		// 48.
		leftTextPaint.setTextSize(btnLayout.height * 0.4f);
		rightTextPaint.setTextSize(btnLayout.height * 0.4f);

		generateRect();

		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	private void generateRect() {
		// hw is half the bar width, and each button is centered in its own half. At 480x72 with
		// 224x48 buttons this gives a left rect of 8,12 to 232,60 and a right rect of 248,12 to
		// 472,60.
		final int hw = standardLayout.width / 2;

		mLeftRect.set((hw - btnLayout.width) / 2, (standardLayout.height - btnLayout.height) / 2, (btnLayout.width + hw) / 2,
				(standardLayout.height + btnLayout.height) / 2);
		mRightRect.set((hw - btnLayout.width) / 2 + hw, (standardLayout.height - btnLayout.height) / 2,
				(btnLayout.width + hw) / 2 + hw, (standardLayout.height + btnLayout.height) / 2);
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
			if (mSelectedIndex < 0) {
				mInTouchMode = false;
			} else {
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSelectedIndex >= 0) {
				// The toggle runs before dispatch. The listener gets the index hit at press time:
				// 0 means select-all was shown and is now flipped off. The right button's action
				// clears the checks, so select-all shows again.
				mSelectAll = mSelectedIndex < 2 ? !mSelectAll : true;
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
				// when the hit button changes.
				final boolean unchanged = mSelectedIndex == getSelectedIndex();
				mSelectedIndex = getSelectedIndex();
				if (mSelectedIndex < 0) {
					// Leaving both buttons ends tracking for the rest of the gesture.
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
				// A redraw is needed only when the last point was on a button, since only then
				// could a pressed bitmap have been showing.
				if (getSelectedIndex() >= 0) {
					invalidate();
				}
			}
			break;
		}
		return true;
	}

	private int getSelectedIndex() {
		if (mLeftRect.contains((int) mLastMotionX, (int) mLastMotionY)) {
			// The left index reflects the label shown at that moment, so the listener can tell
			// which action the user saw.
			return mSelectAll ? 0 : 1;
		} else if (mRightRect.contains((int) mLastMotionX, (int) mLastMotionY)) {
			return 2;
		} else {
			return -1;
		}
	}
}
