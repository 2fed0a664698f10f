/*
 * Draws the playing screen's top bar: a themed background colour, a back icon on the left and a
 * centred logo, all scaled from a 480x70 design layout. onMeasure scales the layouts and builds
 * hit rectangles for the back, chat and more slots. onTouchEvent and onDraw share the touch state:
 * a press over the back slot makes onDraw show its pressed bitmap, and releasing it dispatches a
 * "naviClick" action with value 2. Hit-testing relies on rectangles that onMeasure computes, so
 * measuring must come before touches are handled.
 */
package fm.qingting.qtradio.view.playingview;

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

public class PlayTopNaviView extends ViewImpl
{
    /**
     * Base layout with a 480x70 design size; the child layouts are scaled against it in onMeasure,
     * so their pixel sizes are only valid after measuring.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 70, 480, 70, 0, 0,
            ViewLayout.FILL);
    /**
     * Button slot of 71x54 design units with a 10-unit side margin, shared by the back slot on the
     * left and the chat and more slots on the right.
     */
    private final ViewLayout buttonLayout = standardLayout.createChildLT(71, 54, 10, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout logoLayout = standardLayout.createChildLT(138, 35, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private Paint mPaint = new Paint();

    private Rect mBackRect = new Rect();
    private Rect mMoreRect = new Rect();
    private Rect mChatRect = new Rect();
    private Rect mLogoRect = new Rect();

    // 0:back;1:chat;2:more
    private int mSelectedIndex = -1;
    /**
     * Set on ACTION_DOWN and cleared when a move leaves the pressed slot, so that a later
     * ACTION_UP does nothing.
     */
    private boolean mInTouchMode = false;
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;

    public PlayTopNaviView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        canvas.save();
        drawBg(canvas);
        // The back icon is the only one drawn with a pressed state.
        drawBack(canvas, mSelectedIndex == 0);
        drawLogo(canvas);
        canvas.restore();
    }

    private void drawBg(Canvas canvas) {
        canvas.drawColor(ThemeManager.getNaviBarTopBgColor());
    }

    private void drawBack(Canvas canvas, boolean isSelected) {
        // The themed bitmap comes from the shared cache; a null source rect draws the whole bitmap
        // scaled into mBackRect.
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, isSelected ? ThemeManager.getResId("navi_back_s") : ThemeManager.getResId("navi_back"));
        canvas.drawBitmap(bitmap, null, mBackRect, mPaint);
    }

    private void drawMore(Canvas canvas, boolean isSelected) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, isSelected ? ThemeManager.getResId("navi_play_more_s") : ThemeManager.getResId("navi_play_more"));
        canvas.drawBitmap(bitmap, null, mMoreRect, mPaint);
    }

    private void drawChat(Canvas canvas, boolean isSelected) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, isSelected ? ThemeManager.getResId("navi_chatroom_s") : ThemeManager.getResId("navi_chatroom"));
        canvas.drawBitmap(bitmap, null, mChatRect, mPaint);
    }

    private void drawLogo(Canvas canvas) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("navi_logo"));
        canvas.drawBitmap(bitmap, null, mLogoRect, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        buttonLayout.scaleToBounds(standardLayout);
        logoLayout.scaleToBounds(standardLayout);
        // The rectangles are rebuilt after every scaling because both drawing and touch
        // hit-testing read them.
        generateRect();
        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    private void generateRect() {
        // Back is vertically centred at the left margin: with height 70 and button height 54, top
        // is (70-54)/2 = 8 and bottom is (70+54)/2 = 62.
        mBackRect
                .set(buttonLayout.leftMargin, (standardLayout.height - buttonLayout.height) / 2, buttonLayout.leftMargin
                        + buttonLayout.width, (standardLayout.height + buttonLayout.height) / 2);
        // More mirrors back at the right edge: with width 480, margin 10 and button width 71, it
        // spans x 399 to 470.
        mMoreRect.set(standardLayout.width - buttonLayout.leftMargin - buttonLayout.width,
                (standardLayout.height - buttonLayout.height) / 2,
                standardLayout.width - buttonLayout.leftMargin, (standardLayout.height + buttonLayout.height) / 2);
        // Chat sits directly left of more; with the same numbers it spans x 328 to 399.
        mChatRect.set(standardLayout.width - buttonLayout.leftMargin - buttonLayout.width * 2,
                (standardLayout.height - buttonLayout.height) / 2,
                standardLayout.width - buttonLayout.leftMargin - buttonLayout.width,
                (standardLayout.height + buttonLayout.height) / 2);
        // The logo is centred both ways: with width 480 and logo width 138, it spans x 171 to 309.
        mLogoRect.set((standardLayout.width - logoLayout.width) / 2,
                (standardLayout.height - logoLayout.height) / 2,
                (standardLayout.width + logoLayout.width) / 2,
                (standardLayout.height + logoLayout.height) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInTouchMode = true;
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                // The pressed slot is found from the coordinates just stored.
                mSelectedIndex = getSelectedIndex();
                if (mSelectedIndex > -1) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mInTouchMode && mSelectedIndex > -1) {
                    mSelectedIndex = -1;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInTouchMode) {
                    mLastMotionX = ev.getX();
                    mLastMotionY = ev.getY();
                    int temp = getSelectedIndex();
                    // Moving off the pressed slot abandons the whole gesture, so returning to the
                    // slot before release does not trigger it.
                    if ((mSelectedIndex > -1) && (temp != mSelectedIndex)) {
                        mInTouchMode = false;
                        mSelectedIndex = -1;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mInTouchMode && mSelectedIndex > -1) {
                    int tempIndex = mSelectedIndex;
                    mSelectedIndex = -1;
                    invalidate();
                    // Only the back slot dispatches an action; releasing over chat or more just
                    // clears the highlight.
                    if (tempIndex == 0) {
                        dispatchActionEvent("naviClick", 2);
                    }
                }
                break;
        }
        // The view consumes every event so that it keeps receiving MOVE and UP after DOWN.
        return true;
    }

    /**
     * Coordinates are truncated to int and tested against back, then chat, then more; the result
     * is -1 when outside all three.
     */
    private int getSelectedIndex() {
        int xInt = (int) mLastMotionX;
        int yInt = (int) mLastMotionY;
        int selectedIndex = -1;
        if (mBackRect.contains(xInt, yInt)) {
            selectedIndex = 0;
        } else if (mChatRect.contains(xInt, yInt)) {
            selectedIndex = 1;
        } else if (mMoreRect.contains(xInt, yInt)) {
            selectedIndex = 2;
        }
        return selectedIndex;
    }
}
