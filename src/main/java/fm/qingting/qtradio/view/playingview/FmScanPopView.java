/*
 * Draws the FM scan popup: a rounded gray panel with a scanning icon, a status line, a line giving
 * the count of stations found, and a button that dispatches "scanCancel". update("setBubbleData")
 * sets that count and redraws. Touch handling tracks isSelected, which picks the button's normal
 * or pressed theme image and gates the release action. onMeasure scales every layout from the
 * 480x800 reference and sizes the text from the panel width, and close frees this view's cached
 * bitmaps.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;

public class FmScanPopView extends ViewImpl {
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
	/**
	 * A 360x200 panel at y 300 in reference units. Its left margin of 10 also serves as the corner
	 * radius in drawFmScan.
	 */
	private final ViewLayout bgLayout = ViewLayout.createViewLayoutWithBoundsLT(360, 200, 480, 800, 10, 300, ViewLayout.LT | ViewLayout.SLT
			| ViewLayout.CW);
	/**
	 * The button sits 100 below the panel top, with a left margin of 0.
	 */
	private final ViewLayout buttonLayout = bgLayout.createChildLT(342, 89, 0, 100, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout iconLayout = bgLayout.createChildLT(46, 47, 30, 30, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout largeTextLayout = bgLayout.createChildLT(300, 30, 100, 45, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout middleTextLayout = bgLayout.createChildLT(300, 30, 100, 75, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

	private DrawFilter filter = SkinManager.getInstance().getDrawFilter();

	private final int grayBgColor = 0xee454545;

	private Paint grayBgPaint = new Paint();
	private Paint largeTextPaint = new Paint();
	private Paint middleTextPaint = new Paint();
	private Paint iconPaint = new Paint();
	private boolean isSelected = false;
	private int fmCount = 0;
	private Rect textBound = new Rect();

	public FmScanPopView(Context context) {
		super(context);
		grayBgPaint.setColor(grayBgColor);
		grayBgPaint.setStyle(Paint.Style.FILL);
		largeTextPaint.setColor(0xffffffff);
		middleTextPaint.setColor(0xffffffff);
	}

	@Override
	public void close(boolean animation) {
		// Drops the resource bitmaps cached for this view before the normal close.
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
		super.close(animation);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.setDrawFilter(filter);
		Resources res = getResources();
		drawFmScan(canvas, res);
		drawIcon(canvas);
		drawScanInfo(canvas);
		canvas.restore();
	}

	@Override
	public void update(String type, Object param) {
		// Only "setBubbleData" is handled. A non-null param is cast to Integer, and null leaves
		// the count unchanged.
		if (type.equalsIgnoreCase("setBubbleData")) {
			if (param != null) {
				fmCount = (Integer) param;
				invalidate();
			}
		}
	}

	private void drawFmScan(Canvas canvas, Resources res) {
		// 绘制背景
		float left = (standardLayout.width - bgLayout.width) / 2f;
		float top = bgLayout.topMargin;
		canvas.drawRoundRect(new RectF(left, top, left + bgLayout.width, top + bgLayout.height), bgLayout.leftMargin, bgLayout.leftMargin, grayBgPaint);

		// 绘制button
		String name = "停止扫描，马上收听";
		// Centers the button in the panel: 60 + (360 - 342)/2 = 69.
		left = left + (bgLayout.width - buttonLayout.width) / 2f;
		top = top + buttonLayout.topMargin;
		// isSelected picks the pressed variant of the button image, so each press change needs an
		// invalidate.
		drawFmButton(canvas, name, ThemeManager.getResId("pop_fmscan_button", isSelected), left, left + buttonLayout.width, top, top
				+ buttonLayout.height, isSelected);
	}

	private void drawIcon(Canvas canvas) {
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("pop_fmscan_scaning"));
		float left = (standardLayout.width - bgLayout.width) / 2f + iconLayout.leftMargin;
		float top = bgLayout.topMargin + iconLayout.topMargin;

		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(left, top, left + iconLayout.width, top
				+ iconLayout.height), iconPaint);
	}

	private void drawScanInfo(Canvas canvas) {
		float left = (standardLayout.width - bgLayout.width) / 2f + largeTextLayout.leftMargin;
		String scaning = "正在为您扫描...";
		// y values are text baselines measured from the panel top; at reference size the first is
		// 300 + 45 = 345.
		canvas.drawText(scaning, left, bgLayout.topMargin + largeTextLayout.topMargin, largeTextPaint);

		String scanInfo = String.format("已有%d个免流量电台可用", fmCount);
		canvas.drawText(scanInfo, left, bgLayout.topMargin + middleTextLayout.topMargin, middleTextPaint);
	}

	private void drawFmButton(Canvas canvas, String name, int buttonRes, float left, float right, float top, float bottom, boolean highlight) {
		Bitmap buttonBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, buttonRes);
		canvas.drawBitmap(buttonBitmap, new Rect(0, 0, buttonBitmap.getWidth(), buttonBitmap.getHeight()), new RectF(left, top, right, bottom),
				iconPaint);
		largeTextPaint.getTextBounds(name, 0, name.length(), textBound);
		// Centers the label: x is the midpoint minus half the text width. y shifts the baseline so
		// the middle of the glyph bounds, whose top is negative, lands on the button's vertical
		// center.
		float leftMargin = (left + right - textBound.width()) / 2f;
		float bottomMargin = (top + bottom) / 2f - (textBound.top + textBound.bottom) / 2f;
		canvas.drawText(name, leftMargin, bottomMargin, largeTextPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the view keeps receiving the rest of the gesture after
		// ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			handleDownEvent((int) event.getX(), (int) event.getY());
			break;
		}
		case MotionEvent.ACTION_UP: {
			handleUpEvent((int) event.getX(), (int) event.getY());
			break;
		}
		case MotionEvent.ACTION_CANCEL: {
			isSelected = false;
			invalidate();
			break;
		}
		case MotionEvent.ACTION_OUTSIDE: {
			isSelected = false;
			invalidate();
			break;
		}
		}
		return true;
	}

	private void handleDownEvent(int x, int y) {
		// With the panel and button both centered, this left edge equals the drawn one: (480 -
		// 342)/2 = 69.
		int dx = (standardLayout.width - buttonLayout.width) / 2;
		int dy = bgLayout.topMargin;
		Rect rect = buttonLayout.getRect(dx, dy);
		if (rect.contains(x, y)) {
			isSelected = true;
			invalidate();
		}
	}

	private void handleUpEvent(int x, int y) {
		// Acts only if the press began on the button. A release inside dispatches "scanCancel",
		// and a release outside just clears the highlight.
		if (isSelected) {
			int dx = (standardLayout.width - buttonLayout.width) / 2;
			int dy = bgLayout.topMargin;
			Rect rect = buttonLayout.getRect(dx, dy);
			if (rect.contains(x, y)) {
				dispatchActionEvent("scanCancel", null);
			}
			isSelected = false;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(w, h);
		bgLayout.scaleToBounds(standardLayout);
		buttonLayout.scaleToBounds(bgLayout);
		iconLayout.scaleToBounds(bgLayout);
		largeTextLayout.scaleToBounds(bgLayout);
		middleTextLayout.scaleToBounds(bgLayout);

		// Text is 6% and 5% of the panel width; a 360-pixel panel gives 21.6 and 18.
		largeTextPaint.setTextSize(bgLayout.width * 0.06f);
		middleTextPaint.setTextSize(bgLayout.width * 0.05f);
		// The view always takes the full scaled frame as its size.
		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}
}
