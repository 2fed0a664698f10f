/*
 * Draws the home screen's top navigation bar and turns taps on it into navigation actions.
 * onMeasure scales a 480x70 reference layout to the given size and computes fixed rectangles:
 * three icon slots packed from the right edge and a logo on the left. onDraw fills the theme
 * background and paints the alarm icon in the rightmost slot and the logo. onTouchEvent hit-tests
 * against the same rectangles, so generateRect must run before touches are meaningful. It tracks a
 * pressed slot in mSelectedIndex, which also drives the highlighted icon, and fires on release.
 */
package fm.qingting.qtradio.view.index;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.view.personalcenter.PersonalItem;
import fm.qingting.utils.QTMSGManage;

public class FrontPageNavTopView extends ViewImpl {
    /**
     * Reference 480x70 bar; the child layouts below are scaled from it in onMeasure.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 70, 480, 70, 0, 0, ViewLayout.FILL );
    /**
     * Icon slot of 71x54; leftMargin is used in generateRect as the gap between slots and from the
     * right edge.
     */
    private final ViewLayout buttonLayout = standardLayout.createChildLT(71, 54, 10, 0,ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout logoLayout = standardLayout.createChildLT(138, 35, 20, 0, ViewLayout.SCALE_FLAG_SLTCW);

    private Paint mPaint = new Paint();

    private Rect mAlarmRect = new Rect();
    private Rect mSearchRect=new Rect();
    private Rect mSettingRect=new Rect();
    private Rect mlogoRect=new Rect();

    /**
     * Pressed slot index, -1 when nothing is pressed; read by onDraw to choose the highlighted
     * bitmap.
     */
    private int mSelectedIndex=-1;//0:alarm,1:search,2:setting

    /**
     * Set on ACTION_DOWN and cleared when the finger slides off the pressed slot, so a later
     * ACTION_UP is ignored.
     */
    private boolean mInTouchMode = false;
    private float mLastMotionX = 0f;
    private float mLastMotionY = 0f;

    public FrontPageNavTopView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save/restore brackets the drawing so the canvas state is left as it was received.
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        canvas.save();
        drawBg(canvas);
        // The highlighted variant is shown only while index 2, the rightmost slot, is pressed.
        drawAlarm(canvas, mSelectedIndex == 2);
        drawLogo(canvas);
        canvas.restore();
    }

    private void drawBg(Canvas canvas) {
        canvas.drawColor(ThemeManager.getNaviBarTopBgColor());
    }

    private void drawAlarm(Canvas canvas, boolean highlight) {
        // the alarm icon occupies the rightmost (setting) slot
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, highlight ? ThemeManager.getResId("navi_alarm_s") : ThemeManager.getResId("navi_alarm"));
        canvas.drawBitmap(bitmap, null, mSettingRect, mPaint);
    }

    private void drawSetting(Canvas canvas, boolean highlight) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, highlight ? ThemeManager.getResId("navi_setting_s") : ThemeManager.getResId("navi_setting"));
        canvas.drawBitmap(bitmap, null, mSettingRect, mPaint);
    }

    private void drawSearch(Canvas canvas, boolean highlight) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, highlight ? ThemeManager.getResId("navi_search_s") : ThemeManager.getResId("navi_search"));
        canvas.drawBitmap(bitmap, null, mSearchRect, mPaint);
    }

    private void drawLogo(Canvas canvas) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("navi_logo"));
        canvas.drawBitmap(bitmap, null, mlogoRect, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        standardLayout.scaleToBounds(w, h);
        buttonLayout.scaleToBounds(standardLayout);
        logoLayout.scaleToBounds(standardLayout);
        generateRect();

        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    /**
     * Worked with the reference values: rightoffset = 480 - 10 = 470, so the rightmost slot spans
     * x 399..470 and y (70-54)/2 = 8..62; stepping left by 10 + 71 gives the middle slot at
     * 318..389 and the next at 237..308. The logo spans x 20..158 and y 17..52.
     */
    private void generateRect() {
        int rightoffset = standardLayout.width - buttonLayout.leftMargin;
        this.mSettingRect.set(rightoffset - buttonLayout.width, (standardLayout.height - buttonLayout.height) / 2, rightoffset, (standardLayout.height + buttonLayout.height) / 2);
        // Moves the right edge left by one gap plus one slot width so the next slot sits 10
        // reference pixels to the left.
        rightoffset -= buttonLayout.leftMargin + buttonLayout.width;
        this.mSearchRect.set(rightoffset - buttonLayout.width, (standardLayout.height - buttonLayout.height) / 2, rightoffset, (standardLayout.height + buttonLayout.height) / 2);
        rightoffset -= buttonLayout.leftMargin + buttonLayout.width;
        this.mAlarmRect.set(rightoffset - buttonLayout.width, (standardLayout.height - buttonLayout.height) / 2, rightoffset, (standardLayout.height + buttonLayout.height) / 2);
        mlogoRect.set(logoLayout.leftMargin, (standardLayout.height - logoLayout.height) / 2, logoLayout.leftMargin + logoLayout.width, (standardLayout.height + logoLayout.height) / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mInTouchMode = true;
                mLastMotionX = event.getX();
                mLastMotionY = event.getY();
                // A touch that misses every slot leaves the index at -1, so the later MOVE and UP
                // do nothing.
                mSelectedIndex = getSelectedIndex();
                if (mSelectedIndex > -1) {
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mInTouchMode) {
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    int index = getSelectedIndex();
                    // Sliding onto a different slot or off all slots cancels the press; returning
                    // to the original slot does not restore it.
                    if (mSelectedIndex > -1 && index != mSelectedIndex) {
                        mInTouchMode = false;
                        mSelectedIndex = -1;
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (mInTouchMode && (mSelectedIndex > -1)) {
                    // The index is cleared and redrawn before navigating, so the highlight is gone
                    // when the controller changes screens.
                    int pressedIndex = mSelectedIndex;
                    mSelectedIndex = -1;
                    invalidate();
                    if (pressedIndex == 0) {
                        ControllerManager.getInstance().openPersonalHelpController(PersonalItem.ALARM);
                        QTMSGManage.getInstance().clickAlarm();
                    } else if (pressedIndex == 1) {
                        ControllerManager.getInstance().redirectToSearchView();
                        QTMSGManage.getInstance().clickSearch("0");
                    } else {
                        // Index 2, the rightmost slot, opens the same alarm page as index 0 but
                        // without the clickAlarm report.
                        ControllerManager.getInstance().openPersonalHelpController(PersonalItem.ALARM);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (mInTouchMode && (mSelectedIndex > -1)) {
                    mSelectedIndex = -1;
                    invalidate();
                }
                break;
            }
            default:
                break;
        }
        // Returning true for every action keeps this view receiving the MOVE and UP that follow a
        // DOWN.
        return true;
    }

    /**
     * Uses the last recorded touch point; the alarm slot is tested first, then the rightmost, then
     * the middle one.
     */
    private int getSelectedIndex() {
        int xInt = (int) mLastMotionX;
        int yInt = (int) mLastMotionY;
        return mAlarmRect.contains(xInt, yInt) ? 0 : (mSettingRect.contains(xInt, yInt) ? 2 : (mSearchRect.contains(xInt, yInt) ? 1 : -1));
    }
}
