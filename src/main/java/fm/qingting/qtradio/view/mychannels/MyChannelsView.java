/*
 * Shows the user's favourite channels as a reorderable grid of tiles with a trailing add tile, a
 * hint line above it, and a loading overlay until data arrives. Data comes from
 * update("setCollectionData") or from the root info listener for id 0, registered in the
 * constructor and removed in close; both rebuild the grid through initData. cacheNodes holds the
 * nodes in grid order, and rearrange and delete keep it in step with the grid's children; leaving
 * edit mode writes it back as the favourites list. Tile and grid events arrive in onEvent and are
 * forwarded as pager and tab actions.
 */
package fm.qingting.qtradio.view.mychannels;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.CollectionNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.RootNode;
import fm.qingting.qtradio.view.LoadingView;

import java.util.Collections;
import java.util.List;

public class MyChannelsView extends ViewGroupViewImpl implements IEventHandler, RootNode.IInfoUpdateEventListener{
    /**
     * Nodes in grid order; index i matches grid child i, with the add tile after the last node.
     */
    private List<Node> cacheNodes;
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
            ViewLayout.FILL);
    private final ViewLayout infoLayout = standardLayout.createChildLT(480, 50, 0, 10, ViewLayout.LT | ViewLayout.SLT
            | ViewLayout.CW);
    private final ViewLayout listLayout = standardLayout.createChildLT(480, 800, 0, 10, ViewLayout.LT | ViewLayout.SLT
            | ViewLayout.CW);

    private TextView infoView;

    private DraggableGridView gridView;
    /**
     * One instance reused across rebuilds; removeAllViews detaches it before it is added again.
     */
    private AddDraggableItemView addItemView;
    private LoadingView loadingView;

    public MyChannelsView(Context context) {
        super(context);
        addItemView = new AddDraggableItemView(context);
        InfoManager.getInstance().root().registerInfoUpdateListener(this, 0);
        setBackgroundColor(ThemeManager.getBackgroundColor());

        infoView = new TextView(context);
        infoView.setText("长按进入编辑模式");
        infoView.setTextColor(Color.LTGRAY);
        infoView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(infoView);

        gridView = new DraggableGridView(context, null);
        gridView.setEventHandler(this);
        gridView.setOnRearrangeListener(new OnRearrangeListener() {

            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                // Moves the node, then shifts rank values along the moved range so each slot keeps
                // the rank it held before; e.g. ranks A10,B20,C30,D40 moved from 0 to 2 become
                // B10,C20,A30,D40.
                Node tmp = cacheNodes.get(oldIndex);
                cacheNodes.remove(oldIndex);
                cacheNodes.add(newIndex, tmp);
                int from = oldIndex;
                int to = newIndex;
                int fromRank = ((ChannelNode) cacheNodes.get(newIndex)).rank;
                // Walks from the old index toward the new one; each visited slot takes the carried
                // rank and passes its own on, and the moved node receives the last one carried.
                while (from != to) {
                    int tmpRank = ((ChannelNode) cacheNodes.get(from)).rank;
                    ((ChannelNode) cacheNodes.get(from)).rank = fromRank;
                    fromRank = tmpRank;
                    if (oldIndex > newIndex) {
                        from--;
                    } else {
                        from++;
                    }
                }
                ((ChannelNode) cacheNodes.get(newIndex)).rank = fromRank;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Tile index maps straight into cacheNodes; ContentType 2 opens novel details,
                // channelType 1 opens virtual channels, anything else goes to playback.
                ChannelNode n = (ChannelNode) cacheNodes.get(index);
                if (n.ContentType == 2) {
                    ControllerManager.getInstance().openNovelDetailView(n);
                } else {
                    if (n.channelType == 1) {
                        ControllerManager.getInstance().openVirtualChannelsView(n);
                    } else {
                        ControllerManager.getInstance().redirectToPlayViewByNode(n);
                    }
                }
            }
        });

        addView(gridView);

        loadingView = new LoadingView(context);
        // Loading overlay stays visible until initData supplies data.
        toggleLoading(false);
        addView(loadingView);
    }

    private void toggleLoading(boolean loadCompleted) {
        if (loadingView != null) {
            loadingView.setVisibility(loadCompleted ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("setCollectionData")) {
            CollectionNode node = (CollectionNode) param;
            Log.d("setData", "GET Index Favourites " + Integer.toString(node.getFavouriteNodes().size()));
            initData(node.getFavouriteNodes());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Only back key presses are handled, by routing them to the grid; every other key
            // returns false here.
            return gridView.dispatchKeyEvent(event);
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    private void initData(List<Node> nodes) {
        // The list passed in is sorted in place and kept as cacheNodes, not copied.
        Collections.sort(nodes, new RankComparator());

        cacheNodes = nodes;
        gridView.removeAllViews();
        for (Node node : nodes) {
            DraggableItemView view = new DraggableItemView(getContext());
            // Each tile reports to this view, so its delete_item arrives in onEvent.
            view.setEventHandler(this);
            view.update("setData", node);
            gridView.addView(view);
        }
        gridView.addView(addItemView);
        toggleLoading(nodes != null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        standardLayout.scaleToBounds(w, h);
        infoLayout.scaleToBounds(standardLayout);
        infoLayout.measureView(infoView);
        listLayout.scaleToBounds(standardLayout);
        listLayout.measureView(gridView);
        standardLayout.measureView(loadingView);

        // Hint text is 40% of the info strip height, in pixels.
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoLayout.height * 0.4f);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        infoView.layout(0, infoLayout.topMargin, infoLayout.width, infoLayout.topMargin + infoLayout.height);
        // Grid starts below the info strip plus the list top margin and runs to the bottom of the
        // scaled layout.
        gridView.layout(0, infoLayout.topMargin + infoLayout.height + listLayout.topMargin, listLayout.width,
                standardLayout.height);
        standardLayout.layoutView(loadingView);
    }

    @Override
    public void onEvent(Object target, String type, Object param) {
        if (type.equalsIgnoreCase("select")) {
            dispatchActionEvent(type, param);
        } else if (type.equalsIgnoreCase("add_item")) {
            // The add tile's event switches to tab index 2.
            dispatchActionEvent("selectTab", 2);
        } else if (type.equalsIgnoreCase("delete_item")) {
            // Matching indices in cacheNodes and the grid let one position remove both the node
            // and its tile.
            int index = cacheNodes.indexOf(param);
            if (index > -1) {
                gridView.removeViewAt(index);
                cacheNodes.remove(index);
                Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
            }
        } else if (type.equalsIgnoreCase("enter_editmode")) {
            // Pager swiping is turned off for the length of edit mode and turned back on when it
            // ends.
            dispatchActionEvent("enable_pager_slide", false);
            infoView.setText("点击空白退出编辑模式");
        } else if (type.equalsIgnoreCase("leave_editmode")) {
            dispatchActionEvent("enable_pager_slide", true);
            infoView.setText("长按进入编辑模式");
            // The reordered and pruned list becomes the collection's favourites only when edit
            // mode ends.
            InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.setFavouriteNodes(cacheNodes);
        }
    }

    @Override
    public void close(boolean animation) {
        InfoManager.getInstance().root().unRegisterInfoUpdateListener(0, this);
        // Drops bitmaps cached for this view before closing.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }

    @Override
    public void onInfoUpdated(int infoName) {
        // Only info id 0, the one registered for, triggers a rebuild.
        if(infoName==0){
            initData(InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.getFavouriteNodes());
        }
    }
}
