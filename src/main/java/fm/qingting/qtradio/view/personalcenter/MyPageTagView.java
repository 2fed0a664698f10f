/*
 * Draws one header strip, 480x48 at the base. It has an optional background, divider lines at the
 * top, bottom, both or neither, and a small square marker with a title when a title is set. An
 * optional arrow with text can sit at the right. When setJumpName turns that element on, touch
 * handling tracks a press on the right-hand area, highlights arrow and text while held, and
 * dispatches "jump" on release. onMeasure rescales the layouts and recomputes the marker and arrow
 * rectangles, so drawing and hit tests rely on a prior measure pass.
 */
package fm.qingting.qtradio.view.personalcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.jalrovio.R;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;

public class MyPageTagView extends ViewImpl {

    public enum LineType {
        Both, Top, Bottom, None
    };

    /**
     * Base design of 480x48; the child layouts below are in these units and scaled to the real
     * size in onMeasure.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 48, 480, 48, 0, 0,
            ViewLayout.FILL);
    private final ViewLayout itemLayout = standardLayout.createChildLT(480, 48, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout lineLayout = itemLayout.createChildLT(480, 2, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout titleLayout = itemLayout.createChildLT(480, 30, 25, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout labelLayout = itemLayout.createChildLT(6, 6, 12, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout arrowLayout = itemLayout.createChildLT(9, 12, 15, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout jumpLayout = itemLayout.createChildLT(480, 30, 30, 0, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * Defaults to lines at both edges.
     */
    private LineType mLineType = LineType.Both;
    private String mTitle;

    private Paint mTitlePaint = new Paint();
    private Paint mLabelPaint = new Paint();
    private Paint mHighlightTitlePaint = new Paint();
    private Paint mJumpPaint = new Paint();
    private Paint mPaint = new Paint();

    private Rect mLabelRect = new Rect();
    /**
     * Shared by drawTitle and drawJump; drawJump runs last, so while jump text is shown this holds
     * the jump text's bounds, which isJumpPressed uses for the hit area.
     */
    private Rect mTextBound = new Rect();
    private Rect mArrowRect = new Rect();

    /**
     * Set only by setJumpName; until then touches fall through to the superclass.
     */
    private boolean mJumpButton;
    private String mJumpText;

    /**
     * True while a press that began on the jump area is still being tracked.
     */
    private boolean mInTouchMode = false;
    private float mLastMotionX = 0;

    private boolean mJumpHighlight = false;

    private boolean mHasBackground = true;

    public MyPageTagView(Context context) {
        super(context);
        mTitlePaint.setColor(ThemeManager.getTextColorSubInfo());
        mHighlightTitlePaint.setColor(ThemeManager.getTextColorNormal());
        mJumpPaint.setColor(ThemeManager.getTextColorHighlight());
        mLabelPaint.setColor(ThemeManager.getTextColorSubInfo());
        mLabelPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Null hides both the marker and the title; the change shows at the next draw.
     */
    public void setTagName(String name) {
        mTitle = name;
    }

    public void setJumpName(String name) {
        mJumpText = name;
        // Turns on the jump element even for a null or empty name, in which case only the arrow is
        // drawn.
        mJumpButton = true;
        invalidate();
    }

    public void setBackground(boolean has) {
        mHasBackground = has;
    }

    public void setLineType(LineType type) {
        mLineType = type;
    }

    @Override
    public void close(boolean animation) {
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        itemLayout.scaleToBounds(standardLayout);
        lineLayout.scaleToBounds(itemLayout);
        titleLayout.scaleToBounds(itemLayout);
        labelLayout.scaleToBounds(itemLayout);
        jumpLayout.scaleToBounds(itemLayout);
        arrowLayout.scaleToBounds(itemLayout);

        // Text sizes are half their layout heights: 15 px for a 30-unit layout at base scale.
        mTitlePaint.setTextSize(titleLayout.height * 0.5f);
        mHighlightTitlePaint.setTextSize(jumpLayout.height * 0.5f);
        mJumpPaint.setTextSize(jumpLayout.height * 0.5f);

        generateRect();

        // Height comes from itemLayout, not from the height in the measure spec.
        setMeasuredDimension(standardLayout.width, itemLayout.height);
    }

    private void generateRect() {
        // The marker is centered vertically at its left margin: at the base 480x48 it spans 12..18
        // across and 21..27 down.
        mLabelRect.set(labelLayout.leftMargin, (itemLayout.height - labelLayout.height) / 2, labelLayout.leftMargin
                + labelLayout.width, (itemLayout.height + labelLayout.height) / 2);

        // The arrow is right-aligned inside its margin: 456..465 across and 18..30 down at the
        // base 480x48.
        mArrowRect.set(standardLayout.width - arrowLayout.leftMargin - arrowLayout.width,
                (itemLayout.height - arrowLayout.height) / 2, standardLayout.width - arrowLayout.leftMargin,
                (itemLayout.height + arrowLayout.height) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        // Drawing order is background, lines, marker, title, jump, so later elements paint over
        // earlier ones.
        canvas.save();

        drawBg(canvas);
        drawLines(canvas);
        drawLabel(canvas);
        drawTitle(canvas);
        drawJump(canvas);

        canvas.restore();
    }

    private void drawBg(Canvas canvas) {
        if (mHasBackground)
            canvas.drawColor(ThemeManager.getBackgroundColor());
    }

    private void drawLines(Canvas canvas) {
        if (mLineType == LineType.Both || mLineType == LineType.Top)
            SkinManager.getInstance().drawHorizontalLine(canvas, 0, standardLayout.width, 0, lineLayout.height);
        if (mLineType == LineType.Both || mLineType == LineType.Bottom)
            SkinManager.getInstance().drawHorizontalLine(canvas, 0, standardLayout.width,
                    itemLayout.height - lineLayout.height, lineLayout.height);
    }

    private void drawLabel(Canvas canvas) {
        if (mTitle != null)
            canvas.drawRect(mLabelRect, mLabelPaint);
    }

    private void drawTitle(Canvas canvas) {
        if (mTitle != null) {
            mTitlePaint.getTextBounds(mTitle, 0, mTitle.length(), mTextBound);
            // The baseline centers the measured text box vertically: with bounds top -11 and
            // bottom 3 in a 48 strip the baseline is (48 + 11 - 3) / 2 = 28.
            canvas.drawText(mTitle, titleLayout.leftMargin,
                    (itemLayout.height - mTextBound.top - mTextBound.bottom) / 2, mTitlePaint);
        }
    }

    private void drawJump(Canvas canvas) {
        if (mJumpButton) {
            Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(
                    getResources(),
                    this,
                    mJumpHighlight ? R.drawable.wts_arrow_s
                            : R.drawable.wts_arrow);
            canvas.drawBitmap(bitmap, null, mArrowRect, mPaint);
            if (mJumpText != null && !mJumpText.equalsIgnoreCase("")) {
                mJumpPaint.getTextBounds(mJumpText, 0, mJumpText.length(), mTextBound);
                // The text's right edge sits jumpLayout.leftMargin from the view's right edge, 30
                // at the base, which leaves it left of the arrow.
                canvas.drawText(mJumpText, standardLayout.width - jumpLayout.leftMargin - mTextBound.width(),
                        (itemLayout.height - mTextBound.top - mTextBound.bottom) / 2,
                        (mJumpHighlight) ? mHighlightTitlePaint : mJumpPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = true;
        if (!mJumpButton) {
            consumed = super.onTouchEvent(ev);
        } else if (mInTouchMode || ev.getAction() == MotionEvent.ACTION_DOWN) {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = ev.getX();
                mInTouchMode = true;
                // Only the X position is tested; a DOWN left of the jump area drops tracking at
                // once.
                mJumpHighlight = isJumpPressed();
                if (mJumpHighlight)
                    invalidate();
                else
                    mInTouchMode = false;
                break;
            case MotionEvent.ACTION_UP:
                if (mJumpHighlight) {
                    mJumpHighlight = false;
                    invalidate();
                    mInTouchMode = false;
                    // Fires only if the finger stayed on the jump area from DOWN to UP.
                    dispatchActionEvent("jump", null);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mInTouchMode = false;
                if (mJumpHighlight) {
                    mJumpHighlight = false;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mLastMotionX = ev.getX();
                boolean pressed = isJumpPressed();
                // Sliding out of the area cancels the press; sliding back in does not restore it.
                if (mJumpHighlight && !pressed) {
                    // lost focus
                    mInTouchMode = false;
                    mJumpHighlight = false;
                    invalidate();
                }
                break;
            default:
                break;
            }
        }

        return consumed;
    }

    private boolean isJumpPressed() {
        // The hit area is everything right of where the jump text starts, including the arrow and
        // the right margin.
        return mLastMotionX > (standardLayout.width - jumpLayout.leftMargin - mTextBound.width());
    }
}
