/*
 * Hosts one SwitchView as a header strip whose width follows the parent and whose height follows
 * the child's own measured height. Owner commands are forwarded only for "setRecommendData", focus
 * changes become "stop" and "start" commands to the child, and events raised by the child are
 * re-dispatched upward as action events. Closing closes the child before the header itself.
 */
package fm.qingting.qtradio.view.switchview;

import android.content.Context;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;

public class SwitchHeaderView extends ViewGroupViewImpl implements IFocusOutsideListener, IEventHandler {

    private SwitchView switchView;
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(640, 800, 640, 800, 0, 0, ViewLayout.FILL);
    /**
     * 620 units wide at left margin 10 on a 640-unit design width, so once scaled the switch is
     * inset by a 10-unit gutter on each side.
     */
    private final ViewLayout switchLayout = ViewLayout.createViewLayoutWithBoundsLT(620, 800, 640, 800, 10, 0, ViewLayout.LT | ViewLayout.SLT
            | ViewLayout.CW);

    public SwitchHeaderView(Context context) {
        super(context);

        switchView = new SwitchView(context);
        switchView.setEventHandler(this);

        addView(switchView);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        standardLayout.scaleToBounds(w, h);

        switchLayout.scaleToBounds(standardLayout);

        switchLayout.measureView(switchView);

        // Height comes from the child's measurement, not from h, so the header wraps the switch
        // instead of filling the parent.
        setMeasuredDimension(standardLayout.width, switchView.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Pinned to the top; only the horizontal position comes from the scaled layout.
        switchView.layout(switchLayout.getLeft(), 0, switchLayout.getLeft() + switchLayout.width, switchView.getMeasuredHeight());
    }

    @Override
    public void update(String id, Object o) {
        // Any other id is ignored here.
        if (id.equalsIgnoreCase("setRecommendData")) {
            switchView.update(id, o);
        }
    }

    @Override
    public void onFocusOutside() {
        if (switchView != null) {
            switchView.update("stop", null);
        }
    }

    @Override
    public void onFocusBack() {
        if (switchView != null) {
            switchView.update("start", null);
        }
    }

    @Override
    public void onEvent(Object o, String id, Object parameter) {
        // The sender is dropped; only the event id and its parameter travel upward.
        dispatchActionEvent(id, parameter);
    }

    @Override
    public void close(boolean animation) {
        switchView.close(animation);
        super.close(animation);
    }

}
