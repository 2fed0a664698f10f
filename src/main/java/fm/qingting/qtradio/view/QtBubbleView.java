/*
 * setViewByType is the entry point: it records the type, gets the pop view for it, builds that
 * view on first use and keeps it for later calls, hands it the parameter and swaps it in only when
 * it differs from the current one. Measuring and layout treat the schedule list specially,
 * bottom-aligned in a narrower column, while every other pop fills the layer. close also closes
 * the timer pop.
 */
package fm.qingting.qtradio.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import fm.qingting.framework.adapter.CustomizedAdapter2;
import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.adapter.ItemParam;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.view.personalcenter.clock.AlarmRemindPopView;
import fm.qingting.qtradio.view.player.SchedulePopItemView;
import fm.qingting.qtradio.view.playingview.FmScanPopView;
import fm.qingting.qtradio.view.playingview.InteractPopView;
import fm.qingting.qtradio.view.playingview.TimerPopView;
import fm.qingting.qtradio.view.virtualchannels.VirtualActionsPopView;
import fm.qingting.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The pop layer over the screens: it shows one pop at a time, chosen by its BubbleType, over a
 * dimmed background. The pops' events go on to this view's handler; a press that no pop takes
 * asks for the layer to close with "cancelPop".
 */
public class QtBubbleView extends ViewGroupViewImpl implements IEventHandler {
    public enum BubbleType {
        schedulepop, fastchoose, alarmremind, virtualprogram, op_program, timer, interact, fmscan
    }

    /**
     * Reference frame of 480 by 800 design units, rescaled to the real size in onMeasure; the
     * schedule column takes its pixels from it.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
    /**
     * The schedule rows are 450 wide; at most five and a half of them show at once.
     */
    private final ViewLayout scheduleLayout = standardLayout.createChildLT(450, 495, 15, 0, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * Last type passed to setViewByType, kept even when no view matched it.
     */
    private BubbleType bubbleType;
    /**
     * The single child now shown, or null; compared by identity so the same view is not detached
     * and re-added.
     */
    private View currentView;

    private ListView scheduleList;
    private CustomizedAdapter2 scheduleAdapter;
    private AlarmRemindPopView alarmRemindView;
    private VirtualActionsPopView actionsPopView;
    private TimerPopView timerPopView;
    private InteractPopView interactPopView;
    private FmScanPopView fmScanPopView;

    public QtBubbleView(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getBubbleMaskColor());
    }

    public BubbleType getBubbleType() {
        return bubbleType;
    }

    /**
     * The pops close at once, so the caller restores what showing them changed.
     */
    public boolean isAnimationAvailable() {
        return false;
    }

    public void hide() {
        // Only hides the layer; the current pop and type stay, so the next setViewByType of the
        // same type reuses the attached view.
        setVisibility(View.INVISIBLE);
    }

    public void setViewByType(BubbleType type, Object param) {
        bubbleType = type;
        View view = null;
        switch (type) {
            case schedulepop:
                view = getScheduleList();
                // The list is copied into a plain object list before the adapter gets it; param
                // must be a List or the cast fails.
                List<Object> list = ListUtils.convertToObjectList((List<?>) param);
                scheduleAdapter.setData(list);
                // indexOf gives -1 when the playing node is not in this schedule, so Math.max
                // falls back to row 0; if the playing node is at index 4, row 4 is selected.
                int playing = list.indexOf(InfoManager.getInstance().root().getCurrentPlayingNode());
                scheduleList.setSelection(Math.max(playing, 0));
                break;
            case alarmremind:
                if (alarmRemindView == null) {
                    alarmRemindView = new AlarmRemindPopView(getContext());
                    alarmRemindView.setEventHandler(this);
                }
                alarmRemindView.setFromType((String) param);
                view = alarmRemindView;
                break;
            case virtualprogram:
            // Both program types share one actions pop and feed it the same way; only
            // getBubbleType tells callers which of the two was asked for.
            case op_program:
                if (actionsPopView == null) {
                    actionsPopView = new VirtualActionsPopView(getContext());
                    actionsPopView.setEventHandler(this);
                }
                actionsPopView.update("setBubbleData", param);
                view = actionsPopView;
                break;
            case timer:
                if (timerPopView == null) {
                    timerPopView = new TimerPopView(getContext());
                    timerPopView.setEventHandler(this);
                }
                timerPopView.update("setBubbleData", param);
                view = timerPopView;
                break;
            case interact:
                if (interactPopView == null) {
                    interactPopView = new InteractPopView(getContext());
                    interactPopView.setEventHandler(this);
                }
                // The interact pop takes its parameter under a different update key than the other
                // pops.
                interactPopView.update("setTodjData", param);
                view = interactPopView;
                break;
            case fmscan:
                if (fmScanPopView == null) {
                    fmScanPopView = new FmScanPopView(getContext());
                    fmScanPopView.setEventHandler(this);
                }
                fmScanPopView.update("setBubbleData", param);
                view = fmScanPopView;
                break;
            // fastchoose has no case, so view stays null and the check below empties the layer if
            // anything was shown.
            default:
                break;
        }
        // Detaching and re-adding only on a change keeps a pop attached across repeated calls of
        // one type.
        if (view != currentView) {
            removeAllViews();
            currentView = view;
            if (view != null) {
                addView(view);
            }
        }
    }

    private ListView getScheduleList() {
        if (scheduleList == null) {
            // This layer's hashCode is taken once and handed to every schedule row.
            final int hash = hashCode();
            scheduleAdapter = new CustomizedAdapter2(new ArrayList<Object>(), new IAdapterIViewFactory() {
                @Override
                public IView createView(int type) {
                    return new SchedulePopItemView(getContext(), hash);
                }
            });
            // Row events come back to onEvent, where itemCallback is unwrapped.
            scheduleAdapter.setEventHandler(this);
            scheduleList = new ListView(getContext());
            scheduleList.setDivider(null);
            // A zero cache colour hint and a transparent selector let the mask colour show through
            // while scrolling and pressing.
            scheduleList.setCacheColorHint(0);
            scheduleList.setVerticalFadingEdgeEnabled(false);
            scheduleList.setSelector(android.R.color.transparent);
            scheduleList.setAdapter(scheduleAdapter);
        }
        return scheduleList;
    }

    /**
     * The timer pop listens to the clock, which outlives this layer, so it is closed with it.
     */
    @Override
    public void close(boolean animation) {
        if (timerPopView != null) {
            timerPopView.close(animation);
        }
        super.close(animation);
    }

    @Override
    public void onEvent(Object sender, String type, Object param) {
        // type must not be null, since equalsIgnoreCase is called on it.
        if (type.equalsIgnoreCase("itemCallback")) {
            // A schedule row played or reserved its program: every row may show it, so all are
            // drawn again, and the row's own event goes on.
            scheduleAdapter.notifyDataSetChanged();
            ItemParam item = (ItemParam) param;
            dispatchActionEvent(item.type, item.param);
        } else {
            dispatchActionEvent(type, param);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down action sends cancelPop, so one press sends it once rather than on every
        // move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dispatchActionEvent("cancelPop", null);
        }
        // Returning true for every action claims the whole gesture, so no press falls through to
        // the screen beneath.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // scheduleLayout is rescaled from standardLayout, so the parent has to be scaled first.
        standardLayout.scaleToBounds(w, h);
        scheduleLayout.scaleToBounds(standardLayout);
        if (currentView == scheduleList && scheduleList != null) {
            // Height is AT_MOST the smaller of the column height and the layer height, so a short
            // schedule wraps its rows and a long one stops at the column height and scrolls.
            scheduleList.measure(scheduleLayout.getWidthMeasureSpec(),
                    MeasureSpec.makeMeasureSpec(Math.min(scheduleLayout.height, h), MeasureSpec.AT_MOST));
        } else if (currentView != null) {
            currentView.measure(widthMeasureSpec, heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (currentView == scheduleList && scheduleList != null) {
            // The schedule rises from the bottom edge, above the bar that opened it.
            int height = b - t;
            // With a 1000-high layer and a 600-high list, the list spans 400 to 1000, inset by the
            // column's left margin.
            scheduleList.layout(scheduleLayout.leftMargin, height - scheduleList.getMeasuredHeight(),
                    scheduleLayout.leftMargin + scheduleLayout.width, height);
        } else if (currentView != null) {
            // Other pops are laid out over the whole layer in its own coordinates.
            currentView.layout(0, 0, r - l, b - t);
        }
    }
}
