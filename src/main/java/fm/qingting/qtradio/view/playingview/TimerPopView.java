/*
 * Draws a sleep-timer popup: a header with a label, a countdown and an on/off switch, above a 3 by
 * 2 grid of durations of 10, 20, 30, 60, 90 and 120 minutes, with a triangular pointer above it.
 * update("setBubbleData") places the pointer and reloads the timer state from ClockManager.
 * Touches then drive the popup: a press records a grid cell, a release on the same cell starts
 * that timer, and a press on the switch turns the timer on or off. Starting a timer registers a
 * Clock, stores a quit time in GlobalCfg and starts PlayerAgent's quit timer. ClockManager
 * callbacks keep the countdown text and the running flag current between draws. onMeasure must run
 * before drawing or touch handling, because every layout size is scaled there.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.alarm.ClockManager;
import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.Clock;
import fm.qingting.qtradio.model.GlobalCfg;
import fm.qingting.utils.QTMSGManage;

import java.util.List;

/**
 * Listens to ClockManager from construction until close, so clock callbacks can arrive whether or
 * not the popup is on screen.
 */
public class TimerPopView extends ViewImpl implements ClockManager.IClockListener {
    /**
     * Design bounds of 480 by 800 that onMeasure rescales to the measured view size; every other
     * layout is scaled from this one, directly or through timerLayout.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);

    /**
     * The popup box, 354 by 279 in design units; its topMargin also serves as the corner radius of
     * the rounded background.
     */
    private final ViewLayout timerLayout = ViewLayout.createViewLayoutWithBoundsLT(354, 279, 480, 800, 15, 6, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    /**
     * One grid button of 110 by 99; drawTimerPop spreads three per row with equal padding.
     */
    private final ViewLayout timerSingleLayout = timerLayout.createChildLT(110, 99, 6, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    /**
     * Header strip, 60 high, above the grid; its topMargin is reused as the gap between a button's
     * number and its unit text.
     */
    private final ViewLayout timerLineLayout = timerLayout.createChildLT(340, 60, 6, 3, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout timerTextLayout = timerLayout.createChildLT(330, 60, 20, 8, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    /**
     * Switch background, placed 240 units from the popup's left edge and centred vertically in the
     * header.
     */
    private final ViewLayout timerSwitchbgLayout = timerLayout.createChildLT(91, 45, 240, 15, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout timerSwitchLayout = timerSwitchbgLayout.createChildLT(91, 45, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    /**
     * Knob of the switch; being narrower than the background, it sits at the left end when off and
     * the right end when on.
     */
    private final ViewLayout timerSwitchIconLayout = timerSwitchbgLayout.createChildLT(45, 45, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    /**
     * Pointer triangle, 30 wide and 15 high, drawn between the pointer tip and the box.
     */
    private final ViewLayout triangleLayout = timerLayout.createChildLT(30, 15, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private DrawFilter filter = SkinManager.getInstance().getDrawFilter();
    private final Paint mPaint = new Paint();

    /**
     * Duration currently marked as chosen; NONE after the switch turns the timer off.
     */
    private SelectedButton selectedButton = SelectedButton.NONE;
    private SelectedButton lastSelectedButton = SelectedButton.THIRTY;
    /**
     * Whether the switch is drawn on; isHighlight marks a button only while this is true.
     */
    private boolean isOpened = false;
    /**
     * Set by setBubbleData and cleared by a tap outside the box; onClockTime refreshes the
     * countdown only while it is true.
     */
    private boolean isShowing = false;
    /**
     * Local copy of whether ClockManager has a running timer, kept current by onTimeStart and
     * onTimeStop.
     */
    private boolean timerAvailable = false;

    /**
     * Countdown shown in the header and on the highlighted button; empty means only the minute
     * label is shown.
     */
    private String timerText = "";

    private PopType popType = PopType.TIMER;

    private final int bgColor = Color.WHITE;

    private Paint bgPaint = new Paint();
    private Paint replayTextPaint = new Paint();
    private Paint timerPaint = new Paint();
    private Paint numberPaint = new Paint();
    private Paint endPaint = new Paint();

    private final int fadeColor = 0xff818181;

    /**
     * Screen y of the pointer tip, recomputed on every draw; touch handling reads the value from
     * the last draw.
     */
    private float topPosition = 0;
    private float leftPosition = 0;
    /**
     * Distance from the view's bottom edge to the pointer tip, taken from the point passed to
     * update.
     */
    private float heightToBottom = 0;
    private float bottomPosition = 0;

    /**
     * Seconds left when timerText was last written; the text is rebuilt only when the value
     * changes.
     */
    private int lastTimerLeftTime = 0;

    /**
     * Grid cell 0 to 5 under the finger since ACTION_DOWN, drawn pressed; -1 when there is none.
     */
    private int touchedDownIndex = -1;
    /**
     * Set after a duration is picked; the next onClockTime sends cancelPopTimer, so the popup
     * closes on a clock tick rather than on the release itself.
     */
    private boolean shouldPop = false;

    /**
     * Button durations in grid order: index 0 to 5 map to TEN through DONE in getButton, getName
     * and isHighlight.
     */
    private enum SelectedButton {
        TEN, TWENTY, THIRTY, SIXTY, NINETY, DONE, NONE;

        /**
         * Length in seconds: the minute count times 60, so NINETY gives 90 * 60 = 5400, one of the
         * values getExistedTimerInfo maps back. NONE keeps the starting 10 and gives 600.
         */
        public int getLength() {
            int length = 10;
            switch (this) {
                case TEN:
                    length = 10;
                    break;
                case TWENTY:
                    length = 20;
                    break;
                case THIRTY:
                    length = 30;
                    break;
                case SIXTY:
                    length = 60;
                    break;
                case NINETY:
                    length = 90;
                    break;
                case DONE:
                    length = 120;
                    break;
                default:
                    break;
            }
            return length * 60;
        }

        /**
         * Minute count as text, used as a button's label; DONE gives "120".
         */
        public String getText() {
            int length = 10;
            switch (this) {
                case TEN:
                    length = 10;
                    break;
                case TWENTY:
                    length = 20;
                    break;
                case THIRTY:
                    length = 30;
                    break;
                case SIXTY:
                    length = 60;
                    break;
                case NINETY:
                    length = 90;
                    break;
                case DONE:
                    length = 120;
                    break;
                default:
                    break;
            }
            return String.valueOf(length);
        }
    }

    private enum PopType {
        TIMER, NONE
    }

    /**
     * Registers as a clock listener before any drawing; numberPaint's colour is reset per button
     * in drawTimerButton anyway.
     */
    public TimerPopView(Context context) {
        super(context);
        ClockManager.getInstance().addListener(this);

        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);
        replayTextPaint.setColor(Color.WHITE);
        timerPaint.setColor(fadeColor);
        numberPaint.setColor(ThemeManager.getTextColorHighlight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore enclose setDrawFilter, so the filter does not stay on the canvas after
        // this view draws.
        canvas.save();
        canvas.setDrawFilter(filter);

        Resources res = getResources();
        if (popType == PopType.TIMER) {
            drawTimerPop(canvas, res);
        }
        canvas.restore();
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("setBubbleData")) {
            Point point = (Point) param;
            leftPosition = point.x;
            heightToBottom = point.y;
            popType = PopType.TIMER;
            isShowing = true;
            getExistedTimerInfo();
            invalidate();
        }
    }

    /**
     * Maps the stored timer length in seconds back to a button, 600 to TEN through 7200 to DONE.
     * Any other length leaves selectedButton as it was, while isOpened still becomes true. With no timer running
     * the switch shows off.
     */
    private void getExistedTimerInfo() {
        timerAvailable = ClockManager.getInstance().getTimerAvailable();
        if (timerAvailable) {
            Clock existingTimer = ClockManager.getInstance().getTimer();
            if (existingTimer != null) {
                {
                    isOpened = true;
                    int timeCell = existingTimer.getTime();
                    switch (timeCell) {
                        case 600:
                            selectedButton = SelectedButton.TEN;
                            break;
                        case 1200:
                            selectedButton = SelectedButton.TWENTY;
                            break;
                        case 1800:
                            selectedButton = SelectedButton.THIRTY;
                            break;
                        case 3600:
                            selectedButton = SelectedButton.SIXTY;
                            break;
                        case 5400:
                            selectedButton = SelectedButton.NINETY;
                            break;
                        case 7200:
                            selectedButton = SelectedButton.DONE;
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            isOpened = false;
        }
    }

    /**
     * Lays out the box under the pointer and spaces the buttons evenly. In design units hpadding
     * is (354 - 3 * 110) / 4 = 6 and vpadding is (279 - 60 - 2 * 99) / 3 = 7. Index 4 falls in
     * column 1 and row 1, so its left is left + 2 * 6 + 110 = left + 122 and its top is top + 7 +
     * (7 + 99) + 60 = top + 173.
     */
    private void drawTimerPop(Canvas canvas, Resources res) {
        // The tip's y is measured up from the view's bottom, so the popup keeps its position when
        // the view height changes.
        topPosition = standardLayout.height - heightToBottom;
        drawTriangleUp(canvas);

        float left = (standardLayout.width - timerLayout.width) / 2;
        // Subtracting 1 overlaps the box with the triangle's base by a pixel, so no seam shows
        // between them.
        float top = topPosition + triangleLayout.height - 1;
        canvas.drawRoundRect(new RectF(left, top, left + timerLayout.width, top + timerLayout.height), timerLayout.topMargin, timerLayout.topMargin, bgPaint);

        drawTimerText(canvas, res);
        drawSwitcher(canvas, res);

        float hpadding = ((timerLayout.width) - (timerSingleLayout.width * 3)) / 4f;
        float vpadding = ((timerLayout.height - timerLineLayout.height) - (timerSingleLayout.height * 2)) / 3f;

        for (int index = 0; index < 6; index++) {
            int xIndex = index % 3;

            float buttonLeft = left + (hpadding * (xIndex + 1)) + (timerSingleLayout.width * xIndex);
            float buttonTop = top + vpadding + (index / 3) * (vpadding + timerSingleLayout.height) + timerLineLayout.height;
            float buttonRight = buttonLeft + timerSingleLayout.width;
            float buttonBottom = buttonTop + timerSingleLayout.height;

            boolean highlight = isHighlight(index);
            boolean pressed = (touchedDownIndex == index);
            // A button gets the selected background when it is the chosen duration or is being
            // pressed, but the highlight text colour only when it is chosen.
            drawTimerButton(
                    canvas,
                    getName(index, highlight),
                    ((highlight || pressed) ? ThemeManager.getResId("timer_pop_bg_button_s") : ThemeManager.getResId("timer_pop_bg_button")),
                    buttonLeft,
                    buttonRight,
                    buttonTop,
                    buttonBottom, highlight, pressed
            );
        }
    }

    private void drawTriangleDown(Canvas canvas, float bottom) {
        Path path = SkinManager.getLowerTriangularPath(leftPosition, bottom, triangleLayout.width, triangleLayout.height);
        canvas.drawPath(path, bgPaint);
    }

    /**
     * Draws the switch centred vertically in the header: the background image changes with
     * isOpened, and the knob moves from the left end to the right end. With a background 91 wide
     * and a knob 45 wide, switching on moves the knob right by 46.
     */
    private void drawSwitcher(Canvas canvas, Resources res) {
        float left = ((standardLayout.width - timerLayout.width) / 2) + timerSwitchbgLayout.leftMargin;
        // Centres the switch in the header strip: (60 - 45) / 2 = 7.5 design units below the
        // strip's top.
        float top = topPosition + triangleLayout.height + (timerLineLayout.height - timerSwitchbgLayout.height) / 2f;

        Bitmap bgBitmap = BitmapResourceCache.getInstance().getResourceCache(
                res,
                this,
                isOpened ? ThemeManager.getResId("staralarm_switch_bg_on") : ThemeManager.getResId("staralarm_switch_bg_off")
        );
        canvas.drawBitmap(
                bgBitmap,
                new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight()),
                new RectF(left + (timerSwitchbgLayout.width - timerSwitchLayout.width) / 2f, top, left + (timerSwitchbgLayout.width + timerSwitchLayout.width) / 2f, top + timerSwitchLayout.height),
                mPaint
        );

        Bitmap iconBitmap = BitmapResourceCache.getInstance().getResourceCache(
                res,
                this,
                ThemeManager.getResId("staralarm_switch")
        );
        if (isOpened) {
            left = left + timerSwitchbgLayout.width - timerSwitchIconLayout.width;
        }

        canvas.drawBitmap(
                iconBitmap,
                new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()),
                new RectF(left, top, left + timerSwitchIconLayout.width, top + timerSwitchIconLayout.height),
                mPaint
        );
    }

    /**
     * True only while the switch is on and the button at this grid index is the chosen one, so at
     * most one button is highlighted.
     */
    private boolean isHighlight(int index) {
        boolean result = false;
        if (isOpened) {
            SelectedButton temp = SelectedButton.NONE;
            switch (index) {
                case 0:
                    temp = SelectedButton.TEN;
                    break;
                case 1:
                    temp = SelectedButton.TWENTY;
                    break;
                case 2:
                    temp = SelectedButton.THIRTY;
                    break;
                case 3:
                    temp = SelectedButton.SIXTY;
                    break;
                case 4:
                    temp = SelectedButton.NINETY;
                    break;
                case 5:
                    temp = SelectedButton.DONE;
                    break;
                default:
                    break;
            }
            if (temp == selectedButton) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Converts a grid index from the hit tests into a duration; an index outside 0 to 5 gives
     * NONE.
     */
    private SelectedButton getButton(int index) {
        SelectedButton temp = SelectedButton.NONE;
        switch (index) {
            case 0:
                temp = SelectedButton.TEN;
                break;
            case 1:
                temp = SelectedButton.TWENTY;
                break;
            case 2:
                temp = SelectedButton.THIRTY;
                break;
            case 3:
                temp = SelectedButton.SIXTY;
                break;
            case 4:
                temp = SelectedButton.NINETY;
                break;
            case 5:
                temp = SelectedButton.DONE;
                break;
            default:
                break;
        }
        return temp;

    }

    /**
     * The highlighted button shows the countdown in place of its minutes, falling back to the
     * minute count while timerText is empty; other buttons always show their minutes.
     */
    private String getName(int index, boolean highlight) {
        SelectedButton temp = SelectedButton.NONE;
        switch (index) {
            case 0:
                temp = SelectedButton.TEN;
                break;
            case 1:
                temp = SelectedButton.TWENTY;
                break;
            case 2:
                temp = SelectedButton.THIRTY;
                break;
            case 3:
                temp = SelectedButton.SIXTY;
                break;
            case 4:
                temp = SelectedButton.NINETY;
                break;
            case 5:
                temp = SelectedButton.DONE;
                break;
            default:
                break;
        }
        return highlight ? ((timerText.equalsIgnoreCase("")) ? temp.getText() : timerText) : temp.getText();
    }

    /**
     * Writes the header label followed by the countdown, starting at the text layout's left margin
     * from the box's edge.
     */
    private void drawTimerText(Canvas canvas, Resources res) {
        float top = topPosition + triangleLayout.height;
        float left = ((standardLayout.width - timerLayout.width) / 2) + timerTextLayout.leftMargin;
        String name = "定时关闭  " + timerText;
        timerPaint.getTextBounds(name, 0, name.length(), textBound);
        // Bounds top is negative above the baseline, so subtracting the midpoint of the bounds
        // centres the glyphs on the middle of the header strip.
        canvas.drawText(name, left, top + timerLineLayout.height / 2f - (textBound.bottom + textBound.top) / 2f, timerPaint);
    }

    /**
     * Apex at the pointer tip and base one triangle-height lower, centred on leftPosition; the box
     * drawn next starts at that base.
     */
    private void drawTriangleUp(Canvas canvas) {
        Path path = new Path();
        path.moveTo(leftPosition - triangleLayout.width / 2f, topPosition + triangleLayout.height);
        path.lineTo(leftPosition + triangleLayout.width / 2f, topPosition + triangleLayout.height);
        path.lineTo(leftPosition, topPosition);
        path.lineTo(leftPosition - triangleLayout.width / 2f, topPosition + triangleLayout.height);
        canvas.drawPath(path, bgPaint);
    }

    /**
     * Stretches the button bitmap over the cell, then centres the label horizontally with its
     * baseline on the cell's middle line. Colours are set on every call because one set of paints
     * is shared by all six buttons. The unit text goes only under buttons that are not
     * highlighted, because a highlighted button may be showing a countdown.
     */
    private void drawTimerButton(Canvas canvas, String name, int buttonRes, float left, float right, float top, float bottom, boolean highlight, boolean pressed) {
        Bitmap buttonBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, buttonRes);
        canvas.drawBitmap(buttonBitmap, new Rect(0, 0, buttonBitmap.getWidth(), buttonBitmap.getHeight()), new RectF(left, top, right, bottom), mPaint);

        float width = numberPaint.measureText(name);
        numberPaint.setColor(highlight ? ThemeManager.getTextColorHighlight() : fadeColor);
        replayTextPaint.setColor(highlight ? ThemeManager.getTextColorHighlight() : fadeColor);
        canvas.drawText(name, (left + right - width) / 2f, (top + bottom) / 2f, numberPaint);
        if (!highlight) {
            String minute = "分钟";
            replayTextPaint.getTextBounds(minute, 0, minute.length(), textBound);
            float leftMargin = (left + right - textBound.width()) / 2f;
            // The unit's baseline sits one text height (bottom minus top of the bounds) below the
            // middle, plus the header's topMargin, 3 design units, as a gap.
            float bottomMargin = (top + bottom) / 2f - textBound.top + textBound.bottom + timerLineLayout.topMargin;
            canvas.drawText(minute, leftMargin, bottomMargin, replayTextPaint);
        }
    }

    /**
     * Scratch rectangle shared by drawTimerText and drawTimerButton for text bounds; each use
     * overwrites it.
     */
    private Rect textBound = new Rect();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        standardLayout.scaleToBounds(viewWidth, viewHeight);

        timerLayout.scaleToBounds(standardLayout);
        timerSingleLayout.scaleToBounds(timerLayout);
        triangleLayout.scaleToBounds(timerLayout);
        timerLineLayout.scaleToBounds(timerLayout);
        timerTextLayout.scaleToBounds(timerLayout);

        timerSwitchbgLayout.scaleToBounds(timerLayout);
        timerSwitchLayout.scaleToBounds(timerSwitchbgLayout);
        timerSwitchIconLayout.scaleToBounds(timerSwitchbgLayout);

        replayTextPaint.setTextSize(timerLayout.width * 0.045f);
        timerPaint.setTextSize(timerLayout.width * 0.06f);
        numberPaint.setTextSize(timerLayout.width * 0.09f);
        endPaint.setTextSize(timerLayout.width * 0.054f);
        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            if (popType == PopType.TIMER) {
                // The box spans horizontally centred at its width, and vertically from the
                // triangle's base down one box height.
                if ((x < (standardLayout.width - timerLayout.width) / 2)
                        || (x > (standardLayout.width + timerLayout.width) / 2)
                        || (y < topPosition + triangleLayout.height)
                        || (y > topPosition + triangleLayout.height + timerLayout.height)) {
                    dispatchActionEvent("cancelPop", null);
                    isShowing = false;
                } else {
                    if (y > topPosition + triangleLayout.height + timerLineLayout.height) {
                        handleDownAction(x, y);
                    } else {
                        handleSwitcherAction(x, y);
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float x = event.getX();
            float y = event.getY();
            if (y > bottomPosition - triangleLayout.height - timerLayout.height + timerLineLayout.height) {
                handleTimeSelectAction(x, y);
                // The pressed cell is cleared on release whether or not a duration was chosen.
                touchedDownIndex = -1;
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture drops the pressed look without choosing anything.
            touchedDownIndex = -1;
            invalidate();
        }
        return true;
    }

    /**
     * The length argument is not read here; addTimer takes the duration from selectedButton, so selectedButton must be set
     * before this call. Clearing timerText makes the highlighted button show its minute value
     * until the next clock tick writes a countdown.
     */
    private void setTime(int length) {
        timerText = "";
        addTimer();
        invalidate();
    }

    /**
     * Hit-tests the grid as equal thirds across and halves down, ignoring padding. In design units
     * a press 130 right of the box edge gives 130 / 118 = column 1, and 120 below the header gives
     * 120 / 109.5 = row 1, so cell 4, NINETY.
     */
    private void handleDownAction(float x, float y) {
        float width = timerLayout.width / 3;
        float height = (timerLayout.height - timerLineLayout.height) / 2;
        int xIndex = (int) Math.floor((x - (standardLayout.width - timerLayout.width) / 2) / width);
        int yIndex = (int) Math.floor((y - topPosition - triangleLayout.height - timerLineLayout.height) / height);
        if (xIndex >= 0 && yIndex >= 0 && xIndex <= 2 && yIndex <= 1) {
            touchedDownIndex = yIndex * 3 + xIndex;
            invalidate();
        }
    }

    /**
     * Uses the same cell maths as handleDownAction and acts only when the release lands in the
     * pressed cell, so sliding off a button chooses nothing.
     */
    private void handleTimeSelectAction(float x, float y) {
        float width = timerLayout.width / 3;
        float height = (timerLayout.height - timerLineLayout.height) / 2;
        int xIndex = (int) Math.floor((x - (standardLayout.width - timerLayout.width) / 2) / width);
        int yIndex = (int) Math.floor((y - topPosition - triangleLayout.height - timerLineLayout.height) / height);
        if (xIndex >= 0 && yIndex >= 0 && xIndex <= 2 && yIndex <= 1) {
            if (touchedDownIndex == yIndex * 3 + xIndex) {
                // selectedButton is assigned before setTime, because addTimer reads the duration
                // from it.
                selectedButton = getButton(yIndex * 3 + xIndex);
                setTime(selectedButton.getLength());
                if (!isOpened) {
                    isOpened = true;
                }
                shouldPop = true;
            }
        }
    }

    /**
     * Hit-tests the same rectangle drawSwitcher draws. Turning off removes the clock, replaces the
     * stored quit time with Long.MAX_VALUE and stops the quit timer; turning on restores the
     * previous choice and starts it again.
     */
    private void handleSwitcherAction(float x, float y) {
        float left = ((standardLayout.width - timerLayout.width) / 2) + timerSwitchbgLayout.leftMargin;
        float top = topPosition + triangleLayout.height + (timerLineLayout.height - timerSwitchbgLayout.height) / 2f;

        if (x > left && x < (left + timerSwitchbgLayout.width)
                && y > top && y < (top + timerSwitchbgLayout.height)) {
            if (isOpened) {
                ClockManager.getInstance().removeTimer();
                // The current choice is kept in lastSelectedButton so switching back on restores it. lastSelectedButton
                // starts as THIRTY, so the first switch-on before any pick sets a 30 minute timer.
                lastSelectedButton = selectedButton;
                selectedButton = SelectedButton.NONE;
                GlobalCfg.getInstance(getContext()).setQuitTime(Long.MAX_VALUE);
                PlayerAgent.getInstance().stopQuitTimer();
            } else {
                selectedButton = lastSelectedButton;
                addTimer();
            }
            isOpened = !isOpened;
            invalidate();
        }
    }

    /**
     * Clock type 2 is the value onTimeStart and onTimeStop test for. The quit time is in epoch
     * seconds: if the clock reads 1,000,000 seconds and SIXTY is chosen, it is 1,000,000 + 3600 =
     * 1,003,600. It is stored before PlayerAgent's quit timer starts, and two statistics events
     * are sent afterwards.
     */
    private void addTimer() {
        ClockManager.getInstance().addTimer(new Clock(2, selectedButton.getLength(), true));
        long quitTime = (System.currentTimeMillis() / 1000) + selectedButton.getLength();
        GlobalCfg.getInstance(getContext()).setQuitTime(quitTime);
        PlayerAgent.getInstance().startQuitTimer();
        QTMSGManage.getInstance().sendStatistcsMessage("timer_add");
        QTMSGManage.getInstance().sendStatisticsMessageOnceADay("timer_add_byPerson");
    }

    @Override
    public void onClockTime(int time) {
        if (isOpened && isShowing) {
            if (timerAvailable) {
                ClockManager cm = ClockManager.getInstance();
                if (cm.getTimerAvailable()) {
                    int leftTime = cm.getTimerLeft();
                    if (leftTime < 0)
                        leftTime = 0;
                    // lastTimerLeftTime is shared with onTimeStart, so an unchanged value keeps
                    // whichever text was written last.
                    if (leftTime != lastTimerLeftTime) {
                        lastTimerLeftTime = leftTime;
                        timerText = String.format("%02d'%02d", lastTimerLeftTime / 60, lastTimerLeftTime % 60);
                    }
                    invalidate();

                }
            }
        }
        // Runs on every tick, even when the popup is hidden, so a pending close is sent on the
        // first tick after a choice.
        if (shouldPop) {
            dispatchActionEvent("cancelPopTimer", null);
            shouldPop = false;
        }
    }

    @Override
    public void onTimeStart(Clock clock) {
        if (clock.type == 2) {
            timerAvailable = true;

            ClockManager cm = ClockManager.getInstance();
            if (cm.getTimerAvailable()) {
                int leftTime = cm.getTimerLeft();
                if (leftTime < 0)
                    leftTime = 0;
                if (leftTime != lastTimerLeftTime) {
                    lastTimerLeftTime = leftTime;
                    timerText = String.format("%02d:%02d", lastTimerLeftTime / 60, lastTimerLeftTime % 60);
                }
                invalidate();
            }
        }
    }

    @Override
    public void onTimeStop(Clock clock) {
        // Only clears the flag; the text stays until onTimerRemoved runs or a later update
        // rewrites it.
        if (clock.type == 2) {
            timerAvailable = false;
        }
    }

    @Override
    public void onTime(Clock clock) {
    }

    @Override
    public void onRefresh(List<Clock> alarms) {
    }

    @Override
    public void close(boolean animation) {
        // Cached bitmaps of this view are released, and the clock lets go of it, before the base
        // close runs.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        ClockManager.getInstance().removeListener(this);

        super.close(animation);
    }

    @Override
    public void onTimerRemoved() {
        timerText = "";
        invalidate();
    }
}
