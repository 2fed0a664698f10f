/*
 * Shows the personal-area menu as a ListView filling the whole view, backed by a
 * CustomizedAdapter2 whose rows are UserinfoItemView instances. The list starts empty and is
 * filled only when the owner sends "setData", which loads History, Download and Reserve in that
 * order; Collection is left out. This view is the adapter's event handler, but it ignores every
 * row event. Closing drops the bitmaps cached under this view before the base close runs.
 */
package fm.qingting.qtradio.view.user;

import android.content.Context;
import android.widget.ListView;

import fm.qingting.framework.adapter.CustomizedAdapter2;
import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;

import java.util.ArrayList;
import java.util.List;

public class UserInfoView extends ViewGroupViewImpl implements IEventHandler {

    private ListView mListView;

    private IAdapterIViewFactory factory;
    private CustomizedAdapter2 adapter;

    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);

    public UserInfoView(Context context) {
        super(context);

        setBackgroundColor(ThemeManager.getBackgroundColor());

        // The view type is ignored: every row is the same item class.
        factory = new IAdapterIViewFactory() {
            @Override
            public IView createView(int type) {
                return new UserinfoItemView(getContext());
            }
        };
        // Starts empty; rows appear only after update("setData").
        List<Object> data = new ArrayList<Object>();
        adapter = new CustomizedAdapter2(data, factory);
        adapter.setEventHandler(this);

        mListView = new ListView(context);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        // A zero cache color hint makes the list treat its background as transparent, so the
        // themed background set above stays visible while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        // A transparent selector hides the list's own press highlight; rows draw their own
        // highlight when pressed.
        mListView.setSelector(android.R.color.transparent);
        mListView.setAdapter(adapter);
        mListView.setCacheColorHint(0);
        addView(mListView);

    }

    @Override
    public void update(String id, Object parameters) {
        if (id.equalsIgnoreCase("setData")) {
            // Each call rebuilds the list from scratch, so repeated "setData" does not add
            // duplicate rows.
            initData();
        }
    }

    private void initData() {
        List<Object> list = new ArrayList<Object>();
        list.add(UserInfoType.History);
        list.add(UserInfoType.Download);
        list.add(UserInfoType.Reserve);
        // Replaces the adapter's data wholesale; the order here is the on-screen order.
        adapter.setData(list);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        standardLayout.scaleToBounds(w, h);
        standardLayout.measureView(mListView);
        // Always reports the full size it was given, whatever the measure spec mode.
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        mListView.layout(0, 0, standardLayout.width, standardLayout.height);
    }

    @Override
    public void onEvent(Object sender, String eventType, Object param) {
    }

    @Override
    public void close(boolean animation) {
        // Releases the bitmaps cached for this view before the base close.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }
}
