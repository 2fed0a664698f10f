/*
 * A two-state toggle switch view made of a background image and a knob image. The knob's place is
 * a fraction from 0 (off) to 1 (on). Touch events drag the knob. On release a target end is
 * chosen, a frame tween animates toward it by calling back into setPosition, and a "select" action
 * event is sent with 0 or 1. update and getValue read and write the same state as the strings
 * "open" and "close", with no animation.
 */
package fm.qingting.qtradio.view.personalcenter.clock;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import fm.qingting.framework.tween.FrameTween;
import fm.qingting.framework.tween.IEase;
import fm.qingting.framework.tween.IMotionHandler;
import fm.qingting.framework.tween.MotionController;
import fm.qingting.framework.tween.TweenProperty;
import fm.qingting.framework.tween.easing.Quad;
import fm.qingting.framework.utils.TouchActionAnalyzer;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class SwitchButtonView extends ViewGroupViewImpl implements IMotionHandler {
    /**
     * Design-size templates: the whole switch is 91 by 40 units, and the knob is 40 by 40 inside
     * those bounds.
     */
    private final ViewLayout STANDARD_LAYOUT = new ViewLayout(91, 40);
    private final ViewLayout BUTTON_LAYOUT = ViewLayout.createViewLayoutWithBoundsLT(40, 40, 91, 40, 0, 0);
    private final ViewLayout bgLayout = ViewLayout.createViewLayoutWithBoundsLT(91, 40, 91, 40, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);


    /**
     * Copies that onMeasure scales to the real size, so the templates keep their design values.
     */
    private ViewLayout standardLayout = new ViewLayout(STANDARD_LAYOUT);
    private ViewLayout buttonLayout = new ViewLayout(BUTTON_LAYOUT);
    private ImageView buttonView;
    private ImageView bgView;

    /**
     * Knob fraction between 0 and 1. It holds values in between only while a drag or an animation
     * is running.
     */
    private float buttonPosition = 0;
    /**
     * Always 0 or 1, because it is only set from rounded, floored or ceiled fractions in [0,1] or
     * from update.
     */
    private int selectedIndex = 0;

    /**
     * Becomes true once the finger has moved more than a tenth of the view width from its down
     * point. It decides whether the gesture counts as a tap or a drag.
     */
    private boolean hasMoved = false;

    /**
     * Finger x and knob fraction captured at ACTION_DOWN. Moves are measured against these.
     */
    private float touchX = 0;
    private float touchPosition = 0;

    private TouchActionAnalyzer touchActionAnalyzer = new TouchActionAnalyzer();
    private MotionController motionController = new MotionController(this);

    /**
     * Gates every event after a down so that strays without a preceding down are ignored. True is
     * always returned so the view keeps receiving the gesture.
     */
    private boolean inTouchMotion = false;

    public SwitchButtonView(Context context) {
        super(context);
        bgView = new ImageView(context);
        bgView.setImageResource(ThemeManager.getResId("alarm_toggle_off"));
        bgView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(bgView);

        buttonView = new ImageView(context);
        buttonView.setImageResource(ThemeManager.getResId("alarm_toggle_btn"));
        buttonView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(buttonView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN || inTouchMotion) {
            touchActionAnalyzer.sampleAction(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchX = ev.getX();
                    touchPosition = buttonPosition;
                    inTouchMotion = true;
                    hasMoved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int moveLength = getMoveLength();
                    float xOffset = ev.getX() - touchX;
                    // Integer division of the scaled width: a width of 182 px gives an 18 px
                    // threshold.
                    if (Math.abs(xOffset) > (standardLayout.width / 10))
                        hasMoved = true;
                    // Pixel offset becomes a fraction of the knob travel. With 51 px of travel,
                    // starting at 0 and moving 25.5 px right gives 0.5, which is then clamped to
                    // [0,1].
                    float newPosition = touchPosition + xOffset / moveLength;
                    if (newPosition < 0)
                        newPosition = 0;
                    if (newPosition > 1)
                        newPosition = 1;
                    setPosition(newPosition);
                    break;
                case MotionEvent.ACTION_UP:
                    inTouchMotion = false;
                    float finish;
                    // a tap without dragging toggles the switch
                    if (!hasMoved)
                        finish = 1 - Math.round(buttonPosition);
                    else
                        finish = Math.round(buttonPosition);
                    // A recorded horizontal direction overrides the choice above. Left floors and
                    // right ceils, so at 0.3 a last move to the right ends at 1 even though
                    // rounding gives 0.
                    switch (touchActionAnalyzer.lastHorizontalDirection) {
                        case LEFT:
                            finish = (int) Math.floor(buttonPosition);
                            break;
                        case RIGHT:
                            finish = (int) Math.ceil(buttonPosition);
                            break;
                    }
                    startAnimationTo(finish);
                    // The index is set to the target at once, before the animation ends, so
                    // getValue already reports the new state.
                    selectedIndex = (int) finish;
                    // Sent even when the target equals the earlier state.
                    dispatchActionEvent("select", selectedIndex);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    inTouchMotion = false;
                    // Same rule as ACTION_UP written the other way round: a toggle by default, or
                    // the nearest end after a drag.
                    finish = 1 - Math.round(buttonPosition);
                    if (hasMoved)
                        finish = Math.round(buttonPosition);
                    switch (touchActionAnalyzer.lastHorizontalDirection) {
                        case LEFT:
                            finish = (int) Math.floor(buttonPosition);
                            break;
                        case RIGHT:
                            finish = (int) Math.ceil(buttonPosition);
                            break;
                    }
                    startAnimationTo(finish);
                    selectedIndex = (int) finish;
                    dispatchActionEvent("select", selectedIndex);
                    break;
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        // The root layout takes the full measured size, and the knob and background scale relative
        // to it.
        standardLayout.scaleToBounds(w, h);
        buttonLayout.scaleToBounds(standardLayout);
        buttonLayout.measureView(buttonView);

        bgLayout.scaleToBounds(standardLayout);
        bgLayout.measureView(bgView);

        setMeasuredDimension(w, h);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Centres the background horizontally in the view.
        bgView.layout((standardLayout.width - bgLayout.width) / 2, 0, (standardLayout.width + bgLayout.width) / 2, bgLayout.height);
        layoutButton();
    }

    @Override
    public void update(String command, Object args) {
        // args must be a String. "open" moves the knob to 1 and any other value moves it to 0,
        // with no event sent.
        if (command.equalsIgnoreCase("state")) {
            String state = (String) args;
            if (state.equalsIgnoreCase("open")) {
                setPosition(1f);
                selectedIndex = 1;
            } else {
                setPosition(0f);
                selectedIndex = 0;
            }
        }
    }

    @Override
    public Object getValue(String key, Object value) {
        if (key.equalsIgnoreCase("state")) {
            return selectedIndex == 1 ? "open" : "close";
        }
        return null;
    }

    /**
     * The background image changes only at exact 0 or 1, so positions in between keep the last
     * image. The knob is relaid only when the fraction actually changes.
     */
    private void setPosition(float position) {
        if (position == 0) {
            bgView.setImageResource(ThemeManager.getResId("alarm_toggle_off"));
        }
        if (position == 1) {
            bgView.setImageResource(ThemeManager.getResId("alarm_toggle_on"));
        }
        if (position != buttonPosition) {
            buttonPosition = position;
            layoutButton();
        }
    }

    private void layoutButton() {
        int moveLength = getMoveLength();
        // The knob's left edge is its base left plus the travel scaled by the fraction: at 0.5
        // with 51 px of travel it moves 25 px.
        int left = (int) (moveLength * buttonPosition) + buttonLayout.getLeft();
        buttonView.layout(left, buttonLayout.getTop(), left + buttonLayout.width, buttonLayout.getBottom());
    }

    private int getMoveLength() {
        // The distance the knob can slide: the view width minus the knob width and both side
        // margins.
        return standardLayout.width - buttonLayout.leftMargin * 2 - buttonLayout.width;
    }

    @Override
    public void onMotionStart(MotionController motionController) {

    }

    @Override
    public void onMotionProgress(MotionController motionController, float value, float percent) {
        // Receives the interpolated "position" value from the tween on each frame.
        setPosition(value);
    }

    @Override
    public void onTargetChange(MotionController motionController, float newTarget) {

    }

    @Override
    public void onMotionComplete(MotionController motionController) {

    }

    @Override
    public void onMotionCancel(MotionController motionController) {

    }

    private void startAnimationTo(float value) {
        List<TweenProperty> list = new ArrayList<TweenProperty>();
        IEase ease = new Quad.EaseOut();
        // Duration is proportional to the distance: a full 0-to-1 move lasts 10 units and a half
        // move 5. A distance under 0.1 truncates to 0 and is raised to 1.
        int duration = (int) (10 * Math.abs(value - buttonPosition));
        if (duration == 0)
            duration = 1;
        TweenProperty property = new TweenProperty("position", buttonPosition, value, duration, ease);
        list.add(property);
        FrameTween.to(motionController, motionController, list, FrameTween.SyncType.SYNC);
    }

}
