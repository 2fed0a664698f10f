/*
 * Draws a pop-up card with an icon, a wrapped tip text, a divider and two image buttons, and turns
 * taps on it into action events. onMeasure scales a 480x800 design layout to the view's size, and
 * drawLargeBg then derives the card's height from the measured tip text. That height is kept in
 * cardBottom, which onTouchEvent reuses to rebuild the same card and button rectangles for
 * hit-testing, so a draw must come before touches are judged. A press on the left button or
 * outside the card sends "cancelPop". A press on the right button sends "havealookatalarm" with
 * fromType.
 */
package fm.qingting.qtradio.view.personalcenter.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.jalrovio.R;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;

public class AlarmRemindPopView extends ViewImpl {
    /**
     * The design surface is 480x800 and fills the view, and every other layout is scaled from it.
     */
    private final ViewLayout standardLayout = ViewLayout
            .createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
                    ViewLayout.FILL);
    /**
     * The card is 440 design units wide and starts 220 units down. Its child layouts below take
     * their sizes from it.
     */
    private final ViewLayout largeBgLayout = ViewLayout
            .createViewLayoutWithBoundsLT(440, 200, 480, 800, 0, 220,
                    ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout tipLayout = largeBgLayout.createChildLT(400, 80,
            100, 10, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout buttonLayout = largeBgLayout.createChildLT(198,
            75, 10, 10, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout iconLayout = largeBgLayout.createChildLT(80, 86,
            10, 10, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout lineLayout = largeBgLayout.createChildLT(400, 3, 0,
            10, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    /**
     * Turns on anti-aliasing, bitmap filtering and linear text for everything drawn within onDraw.
     */
    private final DrawFilter filter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.LINEAR_TEXT_FLAG);
    private final Paint bgPaint = new Paint();
    private final TextPaint tipPaint = new TextPaint();
    private final Paint mPaint = new Paint();
    /**
     * Wrapped to the tip layout's width and drawn between the icon and the divider.
     */
    private String tipText = "设定自己喜欢的广播作为闹钟，在熟悉的声音中醒来。";

    /**
     * Button pressed states are set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL. They
     * choose the pressed or normal bitmap when drawing.
     */
    private boolean leftSelected = false;
    private boolean rightSelected = false;

    /**
     * Set on every draw and read by onTouchEvent. It stays 0 until the first draw, so before then
     * every press falls outside the card.
     */
    private int cardBottom = 0;
    /**
     * Sent as the parameter of "havealookatalarm". It is empty until setFromType is called.
     */
    private String fromType = "";

    public AlarmRemindPopView(Context context) {
        super(context);
        // The alpha is 0xee, so the card is a nearly opaque dark grey.
        bgPaint.setColor(0xee454545);

        tipPaint.setColor(0xffffffff);
    }

    public void setFromType(String type) {
        fromType = type;
    }

    /* (non-Javadoc)
     * @see fm.qingting.framework.view.ViewImpl#close(boolean)
     */
    @Override
    public void close(boolean gc) {
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(gc);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parents are scaled before their children, because each child scales against its parent's
        // current size.
        standardLayout.scaleToBounds(View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.getSize(heightMeasureSpec));
        largeBgLayout.scaleToBounds(standardLayout);
        tipLayout.scaleToBounds(largeBgLayout);
        buttonLayout.scaleToBounds(largeBgLayout);
        iconLayout.scaleToBounds(largeBgLayout);
        lineLayout.scaleToBounds(largeBgLayout);
        // Text size is 5.5% of the tip width; for example, a tip width of 400 gives 22 pixels.
        tipPaint.setTextSize(tipLayout.width * 0.055f);
        // The view takes the full size from both specs, whatever their modes.
        this.setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // The filter is set between save and restore, so it does not stay on the canvas after this
        // view draws.
        canvas.setDrawFilter(filter);
        drawLargeBg(canvas);
        canvas.restore();
    }

    private void drawLargeBg(Canvas canvas) {
        // Centres the card horizontally within the view.
        int left = (standardLayout.width - largeBgLayout.width) / 2;
        int right = (standardLayout.width + largeBgLayout.width) / 2;

        // Centres the left button within the left half of the card; for example, with view 480,
        // card 440 and button 198: (480-440)/2 + (220-198)/2 = 20 + 11 = 31.
        int buttonleft = (standardLayout.width - largeBgLayout.width) / 2 + (largeBgLayout.width / 2 - buttonLayout.width) / 2;
        // Rebuilt on every draw, because the card's height depends on the wrapped text's height.
        StaticLayout layout = new StaticLayout(tipText, tipPaint,
                tipLayout.width, Layout.Alignment.ALIGN_NORMAL, 1.2f, 0.4f, false);
        int tipHeight = layout.getHeight();
        // Stacks the parts from the card top: icon margin and height, tip margin and text height,
        // divider margin and height, then the button height. The button's top margin is counted
        // twice, as the gap above and below the buttons.
        int bottom = largeBgLayout.topMargin + iconLayout.topMargin
                + iconLayout.height + buttonLayout.topMargin * 2
                + buttonLayout.height + lineLayout.topMargin + lineLayout.height
                + tipLayout.topMargin + tipHeight;
        // The buttons sit one button margin above the card's bottom edge.
        int top = bottom - buttonLayout.topMargin - buttonLayout.height;

        // Kept for onTouchEvent, which has no other way to know the text-dependent height.
        cardBottom = bottom;
        // The card's corner radius reuses the button layout's left margin.
        canvas.drawRoundRect(
                new RectF(left, largeBgLayout.topMargin, right, bottom),
                buttonLayout.leftMargin, buttonLayout.leftMargin, bgPaint);

        int cnt = canvas.save();
        // Moves the origin to the tip text's spot: centred in the card, below the icon plus the
        // tip margin.
        canvas.translate((largeBgLayout.width - tipLayout.width) / 2 + left,
                largeBgLayout.topMargin + iconLayout.topMargin
                        + iconLayout.height + tipLayout.topMargin);
        layout.draw(canvas);
        canvas.restoreToCount(cnt);

        // Bitmaps are cached under this view, and close() releases them.
        Bitmap bmp = BitmapResourceCache.getInstance()
                .getResourceCache(getResources(), this,
                        R.drawable.alarm_remind);
        canvas.drawBitmap(bmp, null, new Rect(
                        (standardLayout.width - iconLayout.width) / 2,
                        largeBgLayout.topMargin + iconLayout.topMargin,
                        (standardLayout.width + iconLayout.width) / 2,
                        largeBgLayout.topMargin + iconLayout.topMargin + iconLayout.height),
                mPaint);

        // The divider sits below the tip text, at its own top margin.
        int topLine = largeBgLayout.topMargin + iconLayout.topMargin
                + iconLayout.height + tipLayout.topMargin + tipHeight + lineLayout.topMargin;
        bmp = BitmapResourceCache.getInstance().getResourceCache(
                getResources(), this, R.drawable.pop_divideline);
        canvas.drawBitmap(bmp, null, new Rect(
                        (standardLayout.width - lineLayout.width) / 2, topLine,
                        (standardLayout.width + lineLayout.width) / 2, lineLayout.height
                        + topLine), mPaint);

        bmp = BitmapResourceCache.getInstance().getResourceCache(
                getResources(), this,
                (leftSelected ? R.drawable.alarm_remind_button_b_s : R.drawable.alarm_remind_button_b));

        canvas.drawBitmap(bmp, null, new Rect(buttonleft, top, buttonLayout.width + buttonleft, buttonLayout.height + top), mPaint);

        String cancelText = "不再提醒";

        // The bounds' top is negative above the baseline, so (height - top - bottom) / 2 puts the
        // text's vertical centre at the button's centre.
        tipPaint.getTextBounds(cancelText, 0, cancelText.length(), cancelBound);
        canvas.drawText(cancelText, (buttonLayout.width) / 2 + buttonleft
                        - cancelBound.width() / 2,
                (buttonLayout.height - cancelBound.top - cancelBound.bottom)
                        / 2 + top, tipPaint);

        // Moves half a card width to the right, which centres the second button in the right half.
        buttonleft = buttonleft + largeBgLayout.width / 2;

        bmp = BitmapResourceCache.getInstance().getResourceCache(
                getResources(), this, (rightSelected ? R.drawable.alarm_remind_button_g_s : R.drawable.alarm_remind_button_g));
        canvas.drawBitmap(bmp, null, new Rect(buttonleft, top, buttonLayout.width + buttonleft, buttonLayout.height + top), mPaint);

        String setAlarmText = "设定闹钟";
        tipPaint.getTextBounds(setAlarmText, 0, setAlarmText.length(), cancelBound);
        canvas.drawText(setAlarmText, (buttonLayout.width) / 2 + buttonleft
                        - cancelBound.width() / 2,
                (buttonLayout.height - cancelBound.top - cancelBound.bottom)
                        / 2 + top, tipPaint);
    }


    /**
     * The same rectangle is reused to measure both button labels on each draw.
     */
    private Rect cancelBound = new Rect();


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();
                // The card's bounds use cardBottom from the last draw.
                if (x > (standardLayout.width - largeBgLayout.width) / 2 && x < (standardLayout.width + largeBgLayout.width) / 2
                        && y > largeBgLayout.topMargin && y < cardBottom) {
                    int buttonleft = (standardLayout.width - largeBgLayout.width) / 2 + (largeBgLayout.width / 2 - buttonLayout.width) / 2;
                    int top = cardBottom - buttonLayout.topMargin - buttonLayout.height;
                    // Button rectangles are computed the same way as in drawLargeBg, so hits match
                    // what was drawn.
                    if (x > buttonleft && x < buttonleft + buttonLayout.width
                            && y > top && y < top + buttonLayout.height) {
                        leftSelected = true;
                    } else if (x > buttonleft + largeBgLayout.width / 2 && x < buttonleft + largeBgLayout.width / 2 + buttonLayout.width && y > top && y < top + buttonLayout.height) {
                        rightSelected = true;
                    }
                } else {
                    // A press outside the card dismisses it right away on the down event, without
                    // waiting for the up.
                    dispatchActionEvent("cancelPop", null);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // The action fires on release even if the finger has left the button since the
                // press.
                if (leftSelected) {
                    dispatchActionEvent("cancelPop", null);

                } else if (rightSelected) {
                    dispatchActionEvent("havealookatalarm", fromType);

                }
                leftSelected = false;
                rightSelected = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture clears the pressed states without sending any action.
                leftSelected = false;
                rightSelected = false;
                invalidate();
                break;
        }
        // Returning true consumes every event, so the later ACTION_UP still reaches this view.
        return true;
    }
}
