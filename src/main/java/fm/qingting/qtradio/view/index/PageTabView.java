/*
 * Draws tab titles in left, center and right slots over a themed background and turns taps into
 * tab selection. Titles arrive through update("setData"), which also checks the first tab, while
 * update("changeIndex") moves the checked tab without raising an event. onMeasure scales the
 * layouts and rebuilds the shared rectangles that the draw methods reuse, so drawing relies on a
 * prior measure pass. A completed tap on a different tab sets the checked index and dispatches
 * "selectTab" with it.
 */
package fm.qingting.qtradio.view.index;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;

import java.util.List;

public class PageTabView extends ViewImpl {

    /**
     * Design size 640x95 is scaled to the real bounds in onMeasure; each tab slot is a 214-wide
     * child, about a third of the width.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(640, 95, 640, 95, 0, 0,
            ViewLayout.FILL);
    private final ViewLayout titleLayout = standardLayout.createChildLT(214, 82, 0, 0, ViewLayout.LT | ViewLayout.SLT
            | ViewLayout.CW);

    private final DrawFilter filter;
    private final Paint titlePaint;
    private final Paint mPaint;
    private final Paint titleHighlightPaint;

    private List<String> mLstTitles;
    /**
     * Tab under the finger during a press, or -1; it is highlighted but not yet committed.
     */
    private int mSelectedIndex = -1;
    /**
     * Committed tab, drawn with the selected background and the highlight paint.
     */
    private int mCheckedIndex = -1;
    private float mLastMotionX = 0;
    /**
     * True from ACTION_DOWN until the finger slides onto another tab; only while it is true can
     * ACTION_UP commit.
     */
    private boolean mIntouchMode = false;
    private Rect textBound = new Rect();
    private Rect mBackgroundRect = new Rect();
    private Rect mCheckRect = new Rect();
    private int mItemCnt = 0;

    public PageTabView(Context context) {
        super(context);
        filter = SkinManager.getInstance().getDrawFilter();
        titlePaint = new Paint();
        mPaint = new Paint();
        titleHighlightPaint = new Paint();
        titlePaint.setColor(ThemeManager.getTextColorBlurOnDark());
        titleHighlightPaint.setColor(ThemeManager.getTextColorNormalOnDark());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(filter);
        if (mLstTitles != null) {
            canvas.save();
            drawBackground(canvas);
            drawTitles(canvas);
            canvas.restore();
        }
    }

    private void drawBackground(Canvas canvas) {
        Bitmap background = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("pagetab_background"));
        if (background != null) {
            canvas.drawBitmap(background, null, mBackgroundRect, mPaint);
        }
    }

    private void drawSelectedBackground(Canvas canvas, int offset) {
        Bitmap checked = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("pagetab_selected"));
        if (checked != null) {
            // mCheckRect is shared and only reset in onMeasure, so the shift is undone right after
            // drawing; otherwise offsets would pile up across frames.
            mCheckRect.offset(offset, 0);
            canvas.drawBitmap(checked, null, mCheckRect, mPaint);
            mCheckRect.offset(-offset, 0);
        }
    }

    private void drawTitles(Canvas canvas) {
        for (int i = 0; i < mLstTitles.size(); i++) {
            drawTitle(canvas, mLstTitles.get(i), i);
        }
    }

    private void drawTitle(Canvas canvas, String item, int idx) {
        int offset = getOffset(idx);
        if (idx == this.mCheckedIndex) {
            drawSelectedBackground(canvas, offset);
        }
        titlePaint.getTextBounds(item, 0, item.length(), textBound);
        // Integer arithmetic centers the text width in the slot before the float conversion; e.g.
        // slot width 214 and text bounds 60..140 give (214-80)/2 = 67.
        float x = (titleLayout.width - textBound.right + textBound.left) / 2;
        // top is negative (above the baseline), so this places the baseline where the glyph box is
        // vertically centered; e.g. height 82, top -20, bottom 5 give (82+20-5)/2 = 48.
        float y = (titleLayout.height - textBound.top - textBound.bottom) / 2;
        canvas.drawText(item, x + offset, y, (mCheckedIndex == idx || mSelectedIndex == idx) ? titleHighlightPaint : titlePaint);
    }

    /**
     * Left edge of a slot: index 1 is centered and index 2 right-aligned; e.g. with widths 640 and
     * 214, index 1 gets 213 and index 2 gets 426, while any other index gets 0.
     */
    private int getOffset(int idx) {
        int offset = 0;
        switch (idx) {
            case 1:
                offset = (standardLayout.width - titleLayout.width) / 2;
                break;
            case 2:
                offset = standardLayout.width - titleLayout.width;
                break;
        }
        return offset;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        standardLayout.scaleToBounds(widthSize, heightSize);
        titleLayout.scaleToBounds(standardLayout);
        // Text size is 35% of the scaled slot height, set on both paints so highlighting does not
        // change the text metrics.
        titlePaint.setTextSize(titleLayout.height * 0.35f);
        titleHighlightPaint.setTextSize(titleLayout.height * 0.35f);

        generateRect();
        // Height is the slot height, while the background rect uses the full layout height.
        setMeasuredDimension(standardLayout.width, titleLayout.height);
    }

    private void generateRect() {
        mBackgroundRect.set(0, 0, standardLayout.width, standardLayout.height);
        mCheckRect.set(0, 0, titleLayout.width, titleLayout.height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mIntouchMode = true;
                // The pressed slot comes from x alone; it is only checked against mItemCnt on
                // release.
                mSelectedIndex = getSelectIndex();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Commits only for a press that never slid to another tab, a slot that exists, and
                // a tab not already checked, so re-tapping the current tab raises no event.
                if (mIntouchMode && mSelectedIndex < mItemCnt && mSelectedIndex > -1 && mCheckedIndex != mSelectedIndex) {
                    mCheckedIndex = mSelectedIndex;
                    dispatchActionEvent("selectTab", mCheckedIndex);
                }
                mSelectedIndex = -1;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIntouchMode) {
                    mLastMotionX = ev.getX();
                    int index = getSelectIndex();
                    // Sliding into a different slot abandons the press; mIntouchMode stays false
                    // until the next ACTION_DOWN, so the coming ACTION_UP commits nothing.
                    if (mSelectedIndex > -1 && index != mSelectedIndex) {
                        mIntouchMode = false;
                        mSelectedIndex = -1;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mSelectedIndex = -1;
                invalidate();
                break;
        }
        // Always consumed, so the view keeps receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("changeIndex")) {
            // Sets the checked tab without dispatching selectTab, so callers can sync the strip
            // without an echoed event.
            int index = (Integer) param;
            if (mCheckedIndex != index) {
                mCheckedIndex = index;
                invalidate();
            }
        } else if (type.equalsIgnoreCase("setData")) {
            // A null list is ignored; new data resets the checked tab to 0.
            if (param != null) {
                mLstTitles = (List<String>) param;
                mItemCnt = mLstTitles.size();
                mCheckedIndex = 0;
                invalidate();
            }
        }
    }

    private int getSelectIndex() {
        // Slot index from truncating x divided by the slot width; e.g. x=300 with width 214 gives
        // 1.
        return (int) (mLastMotionX / titleLayout.width);
    }
}
