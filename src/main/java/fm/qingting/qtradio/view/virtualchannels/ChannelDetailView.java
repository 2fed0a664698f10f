/*
 * Shows a channel detail screen with a top action bar, a content list below it and a mini player
 * pinned at the bottom, and lays a loading indicator over the whole area. Data arrives through
 * update, which passes a channel to the list and the bar and asks the host to reset navigation
 * using the channel's name. Events from the children come back through onEvent: list-load reports
 * drive the loading indicator, download events stop here, and any other event is passed up
 * unchanged.
 */
package fm.qingting.qtradio.view.virtualchannels;

import android.content.Context;
import android.view.View;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.view.LoadingView;
import fm.qingting.qtradio.view.player.MiniPlayerView;

import java.util.List;

public class ChannelDetailView extends ViewGroupViewImpl implements IEventHandler {
    /**
     * The base design is 480 by 800; the mini and top layouts below are bars of 72 and 60 at that
     * base and are scaled relative to these bounds in onMeasure.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
    private final ViewLayout miniLayout = standardLayout.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout topLayout = standardLayout.createChildLT(480, 60, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);

    private ProgramTopOperateView mTopView;
    private ChannelDetailContentView mContentView;
    private MiniPlayerView mMiniView;
    private LoadingView loadingView;
    /**
     * Stays false until a list load reports at least one item; while it is false the loading
     * indicator is visible.
     */
    private boolean mListLoadCompleted = false;

    public ChannelDetailView(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getBackgroundColor());
        mContentView = new ChannelDetailContentView(context);
        mContentView.setEventHandler(this);
        addView(mContentView);

        mTopView = new ProgramTopOperateView(context);
        mTopView.setEventHandler(this);
        addView(mTopView);
        loadingView = new LoadingView(context);
        // Runs before the indicator is added, so the indicator starts visible because no list has
        // loaded yet.
        toggleLoading(mListLoadCompleted);
        addView(loadingView);

        mMiniView = new MiniPlayerView(context);
        addView(mMiniView);
    }

    private void toggleLoading(boolean loadCompleted) {
        if (loadingView != null) {
            loadingView.setVisibility(loadCompleted ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void update(String type, Object param) {
        // For setData, param must be a ChannelNode, because its name is read for the navigation
        // reset; type strings other than setData and refresh are ignored.
        if (type.equalsIgnoreCase("setData")) {
            mContentView.update("setData", param);
            mTopView.update("setData", param);
            dispatchActionEvent("resetNavi", ((ChannelNode) param).name);
        } else if (type.equalsIgnoreCase("refresh")) {
            mContentView.refreshList();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The bounds layout must be scaled first, since the top and mini layouts are scaled
        // relative to it.
        standardLayout.scaleToBounds(width, height);
        topLayout.scaleToBounds(standardLayout);
        topLayout.measureView(mTopView);
        miniLayout.scaleToBounds(standardLayout);
        miniLayout.measureView(mMiniView);
        standardLayout.measureView(loadingView);
        // The list gets exactly the height left between the two bars; with heights of 800, 72 and
        // 60 that is 668.
        mContentView.measure(standardLayout.getWidthMeasureSpec(),
                MeasureSpec.makeMeasureSpec(standardLayout.height - miniLayout.height - mTopView.getMeasuredHeight(),
                        MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mTopView.layout(0, 0, topLayout.width, topLayout.height);
        // The list fills the band from the bottom of the top bar to the top of the mini player.
        mContentView.layout(0, topLayout.height, standardLayout.width, standardLayout.height - miniLayout.height);
        mMiniView.layout(0, standardLayout.height - miniLayout.height, standardLayout.width,
                standardLayout.height);
        standardLayout.layoutView(loadingView);
    }

    public void onEvent(Object sender, String type, Object param) {
        if (type.equalsIgnoreCase("download")) {
            // download events are consumed here and not passed on
        } else if (type.equalsIgnoreCase("toggleLoading")) {
            // param must be a List; an empty list keeps the indicator visible and any item hides
            // it.
            mListLoadCompleted = ((List<?>) param).size() > 0;
            toggleLoading(mListLoadCompleted);
        } else
            dispatchActionEvent(type, param);
    }

    /**
     * Destroys the mini player and drops this view's cached bitmaps before the base close runs.
     */
    public void close(boolean animation) {
        mMiniView.destroy();
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }
}
