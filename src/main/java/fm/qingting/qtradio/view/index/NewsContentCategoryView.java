/*
 * Builds the news tab of the front page: a ListView whose first row is a SwitchHeaderView and
 * whose other rows are NewsContentCategoryItemView instances supplied by a NewsCategoryAdapter,
 * with a LoadingView laid over it until categories arrive. Data enters through update:
 * recommendation items go to the header, and category nodes are merged with the front page's extra
 * category nodes and split into two titled sections. Scrolling and activation tell the header when
 * it gains or loses focus. A touch that starts on the header while it is on screen is routed
 * straight to the header for the whole gesture, and its "select" events are re-sent upward as
 * "selectRecommend".
 */
package fm.qingting.qtradio.view.index;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.FrontPageNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.NewsCategoryAdapter;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.VirtualNode;
import fm.qingting.qtradio.view.LoadingView;
import fm.qingting.qtradio.view.switchview.IFocusOutsideListener;
import fm.qingting.qtradio.view.switchview.SwitchHeaderView;
import fm.qingting.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class NewsContentCategoryView extends ViewGroupViewImpl implements IEventHandler {

    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
            ViewLayout.FILL);
    private final ViewLayout listLayout = standardLayout.createChildLT(480, 800, 0, 0, ViewLayout.LT | ViewLayout.SLT
            | ViewLayout.CW);

    private NewsCategoryAdapter adapter;
    private SwitchHeaderView switchView;
    private ListView mListView;
    private LoadingView loadingView;
    private IFocusOutsideListener listener;
    private IAdapterIViewFactory factory;
    private boolean isHeadInTouchMode = false;
    private boolean mListLoadCompleted = false;

    public NewsContentCategoryView(final Context context) {
        super(context);
        // Every row receives this view's hash code as its bitmap cache parent key, so all rows
        // share one owner in BitmapResourceCache.
        final int hash = hashCode();
        setBackgroundColor(ThemeManager.getBackgroundColor());

        factory = new IAdapterIViewFactory() {
            @Override
            public IView createView(int type) {
                return new NewsContentCategoryItemView(getContext(), hash);
            }
        };
        List<Object> data = new ArrayList<Object>();
        adapter = new NewsCategoryAdapter(data, factory);
        adapter.setEventHandler(this);

        mListView = new ListView(context);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        mListView.setSelector(android.R.color.transparent);

        switchView = new SwitchHeaderView(context);
        // The header goes in before setAdapter, which older platform versions require for ListView
        // headers.
        mListView.addHeaderView(switchView);
        switchView.setEventHandler(this);
        // The header becomes the scroll listener's target: a touch scroll starting calls
        // onFocusOutside and returning to idle calls onFocusBack.
        setOnScrollHandler(switchView);

        mListView.setAdapter(adapter);

        mListView.setCacheColorHint(0);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (listener != null) {
                            listener.onFocusBack();
                        }
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        if (listener != null) {
                            listener.onFocusOutside();
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        addView(mListView);

        loadingView = new LoadingView(context);
        // The loading view starts visible, since no category data has been loaded yet.
        toggleLoading(mListLoadCompleted);
        addView(loadingView);

    }

    private void toggleLoading(boolean loadCompleted) {
        if (loadingView != null) {
            loadingView.setVisibility(loadCompleted ? View.INVISIBLE : View.VISIBLE);
        }
    }

    private void setOnScrollHandler(IFocusOutsideListener view) {
        listener = view;
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("setRecommendData")) {
            if (param != null) {
                FrontPageNode node = (FrontPageNode) param;
                // Only the recommendation items are forwarded; the header is responsible for
                // showing them.
                switchView.update("setRecommendData", node.getNewsSlideRecommendItemNodes());
            }
        } else if (type.equalsIgnoreCase("setCategoryData")) {
            VirtualNode node = (VirtualNode) param;
            if (node.getLstCategoryNodes() != null) {
                Log.d("setData", "GET Index Virtual Category " + Integer.toString(node.getLstCategoryNodes().size()));
                // Category data replaces the list contents; a node whose category list is null is
                // ignored and the current rows stay.
                initData(node.getLstCategoryNodes());
            }
        } else if (type.equalsIgnoreCase("activate")) {
            if (param != null) {
                if ((Boolean) param) {
                    switchView.onFocusBack();
                } else {
                    switchView.onFocusOutside();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        standardLayout.scaleToBounds(w, h);
        listLayout.scaleToBounds(standardLayout);
        // The list uses the scaled list layout and the loading view gets the full standard size,
        // so it covers the whole view.
        listLayout.measureView(mListView);
        standardLayout.measureView(loadingView);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mListView.layout(0, listLayout.topMargin, listLayout.width, standardLayout.height);
        // The loading view is laid out last and was added after the list, so it sits on top of the
        // list while visible.
        standardLayout.layoutView(loadingView);
    }

    private void initData(List<Node> nodes) {
        // Only a non-empty list counts as loaded; with null or empty input the adapter keeps its
        // old data and the loading view remains shown.
        mListLoadCompleted = (nodes != null && nodes.size() > 0);
        if (mListLoadCompleted) {
            ArrayList<Object> listNodes = new ArrayList<Object>();
            listNodes.addAll(ListUtils.convertToObjectList(nodes));
            // The front page's extra category nodes are appended after the given nodes, so they
            // form the second section.
            listNodes.addAll(ListUtils.convertToObjectList(InfoManager.getInstance().root().mFrontPageNode.mFakeCategoryNodes));
            adapter.setData(listNodes);
            adapter.clearTitles();
            // Titles sit at the start of each section: with 5 nodes, one title goes at index 0 and
            // the other at index 5, the first appended extra node.
            adapter.addTitle(0, "新闻");
            adapter.addTitle(nodes.size(), "所有内容");
            adapter.notifyDataSetChanged();
        }
        toggleLoading(mListLoadCompleted);
    }

    @Override
    public void onEvent(Object source, String event, Object arg) {
        if (event.equalsIgnoreCase("select")) {
            // Selection events from the header or adapter are passed up under a new name, with the
            // same argument.
            dispatchActionEvent("selectRecommend", arg);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Header hit testing only makes sense while the list is scrolled to the top, where child 0
        // of the list is the header view.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mListView.getFirstVisiblePosition() == 0) {
            isHeadInTouchMode = false;
            View headerView = mListView.getChildAt(0);
            Rect rect = new Rect();
            headerView.getHitRect(rect);
            // The hit rectangle is in list coordinates; adding the list's top converts it to this
            // view's coordinates, which is where the event coordinates are.
            rect.top += mListView.getTop();
            rect.bottom += mListView.getTop();
            boolean contains = rect.contains((int) ev.getX(), (int) ev.getY());
            if (contains) {
                // From here on, the gesture bypasses the ListView and goes straight to the header,
                // so swipes on the header do not scroll the list.
                isHeadInTouchMode = true;
                switchView.dispatchTouchEvent(ev);
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
            // An UP or CANCEL that ends a header gesture is also delivered only to the header.
            if (isHeadInTouchMode) {
                switchView.dispatchTouchEvent(ev);
                return true;
            }
            isHeadInTouchMode = false;
        } else if (isHeadInTouchMode) {
            switchView.dispatchTouchEvent(ev);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setActivate(boolean status) {
        super.setActivate(status);
        update("activate", status);
    }

    @Override
    public void close(boolean animation) {
        switchView.close(animation);
        // Cached bitmaps are released after the header closes and before the base class closes the
        // view.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }
}
