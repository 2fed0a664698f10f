/*
 * Builds a fixed-height bar whose left and right buttons are replaced, not stacked, on each setter
 * call, with a centred title squeezed between them. Button taps come back through onEvent as
 * "click" events carrying an item number, which go to the bar listener together with a
 * NavigationBar this view owns. All sizes come from a 480 by 60 design frame rescaled in every
 * onMeasure.
 */
package fm.qingting.qtradio.view.navigation;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.model.NavigationBarItem;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.view.navigation.items.TopAutoScaleView;
import fm.qingting.qtradio.view.navigation.items.TopButtonView;

/**
 * A controller's top bar: a left item, a centred title and an optional right item. A tap on the
 * left item reaches the listener as onItemClick(2), on the right one as onItemClick(3).
 */
public class NavigationBarTopView extends ViewGroupViewImpl implements IEventHandler {
    /**
     * Design frame of 480 by 60 units; its scaled width and height become this view's size.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 60, 480, 60, 0, 0, ViewLayout.FILL);
    /**
     * The items size themselves in a 468-wide space, so 6 is left on each side.
     */
    private final ViewLayout itemLayout = standardLayout.createChildLT(468, 60, 6, 0, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * The same instance goes out with every click.
     */
    private final NavigationBar navigationBar = new NavigationBar();
    private NavigationBar.INavigationBarListener barListener;
    private View leftItem;
    private View rightItem;
    private TextView titleView;

    public NavigationBarTopView(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getNaviBarTopBgColor());
        // The title is added once and kept for the view's life; only its text changes.
        titleView = new TextView(context);
        titleView.setTextColor(ThemeManager.getTextColorNormalOnDark());
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
    }

    public void setBarListener(NavigationBar.INavigationBarListener listener) {
        barListener = listener;
    }

    public void setTitleItem(NavigationBarItem item) {
        titleView.setText(item.getTitle());
    }

    public void setLeftItem(NaviFaceType type) {
        TopButtonView item = new TopButtonView(getContext(), type);
        item.setItemType(2);
        item.setEventHandler(this);
        // The old left item, if any, is removed first, so repeated calls swap the button rather
        // than add another.
        removeView(leftItem);
        leftItem = item;
        addView(item);
    }

    public void setRightItem(NaviFaceType type) {
        TopButtonView item = new TopButtonView(getContext(), type);
        item.setItemType(3);
        // Both public right setters end in the private overload, so the swap happens in one place.
        setRightItem(item);
    }

    /**
     * A text button on the right.
     */
    public void setRightItem(String title) {
        TopAutoScaleView item = new TopAutoScaleView(getContext());
        item.setTitle(title);
        item.setItemType(3);
        setRightItem(item);
    }

    private void setRightItem(NavigationBar.INavigationItemDefaultView item) {
        item.setEventHandler(this);
        removeView(rightItem);
        rightItem = item.getView();
        addView(rightItem);
    }

    @Override
    public void onEvent(Object sender, String type, Object param) {
        // Other event types are ignored, and clicks are dropped until a listener is set; param
        // must be an Integer.
        if (type.equalsIgnoreCase("click") && barListener != null) {
            barListener.onItemClick((Integer) param, navigationBar);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        standardLayout.scaleToBounds(w, h);
        itemLayout.scaleToBounds(standardLayout);
        // Buttons are measured against the item width and the bar height; their measured widths
        // then decide how much room the title loses.
        int itemWidthSpec = MeasureSpec.makeMeasureSpec(itemLayout.width, MeasureSpec.EXACTLY);
        int heightSpec = standardLayout.getHeightMeasureSpec();
        int side = 0;
        if (leftItem != null) {
            leftItem.measure(itemWidthSpec, heightSpec);
            side = leftItem.getMeasuredWidth();
        }
        if (rightItem != null) {
            rightItem.measure(itemWidthSpec, heightSpec);
            // The wider button counts for both sides; a left width of 80 and a right width of 120
            // give 120.
            side = Math.max(side, rightItem.getMeasuredWidth());
        }
        // The title keeps the same room on both sides so that it stays centred.
        side += itemLayout.leftMargin * 2;
        // Title text is 40% of the scaled bar height, for example 24 px on a 60 px bar.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, standardLayout.height * 0.4f);
        // With a 480 bar, widest button 120 and margin 6, side is 132 and the title width is 480 -
        // 264 = 216; it is clamped at 0 when the buttons leave no room.
        titleView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, standardLayout.width - side * 2), MeasureSpec.EXACTLY), heightSpec);
        // The bar takes the scaled frame size, not the sizes in the specs passed in.
        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int margin = itemLayout.leftMargin;
        if (leftItem != null) {
            // Buttons span the full bar height, inset from each edge by the item margin.
            leftItem.layout(margin, 0, margin + leftItem.getMeasuredWidth(), standardLayout.height);
        }
        if (rightItem != null) {
            int right = standardLayout.width - margin;
            rightItem.layout(right - rightItem.getMeasuredWidth(), 0, right, standardLayout.height);
        }
        // The title starts exactly side pixels from the left, past the end of the wider button
        // plus its margin, so it never overlaps either button.
        int left = (standardLayout.width - titleView.getMeasuredWidth()) / 2;
        titleView.layout(left, 0, left + titleView.getMeasuredWidth(), standardLayout.height);
    }
}
