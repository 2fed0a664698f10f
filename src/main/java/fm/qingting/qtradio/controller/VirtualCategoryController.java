/*
 * Drives a screen that shows one category's subcategories and recommended items, and routes the
 * user's taps to other screens through ControllerManager. A config("setData") call with a category
 * node sets the bar title and fills the view from data cached in InfoManager. When that data is
 * missing, it asks InfoManager to load it with this controller as listener, and onNotification
 * refreshes the view once the data arrives. View events and navigation bar clicks then open
 * subcategory, channel, play, search or more-content screens.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.model.NavigationBarItem;
import fm.qingting.qtradio.fmdriver.FMcontrol;
import fm.qingting.qtradio.model.CategoryNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.RecommendItemNode;
import fm.qingting.qtradio.view.navigation.NaviFaceType;
import fm.qingting.qtradio.view.navigation.NavigationBarTopView;
import fm.qingting.qtradio.view.virtualcategoryview.VirtualCategoryMainView;
import fm.qingting.utils.QTMSGManage;

import java.util.List;

public class VirtualCategoryController extends ViewController implements NavigationBar.INavigationBarListener, InfoManager.ISubscribeEventListener {
    /**
     * Set by config; every later use casts it to CategoryNode, so it is expected to be a category
     * node.
     */
    private Node mNode;
    private NavigationBarTopView barTempView;
    private VirtualCategoryMainView mainView;
    /**
     * Kept so that a "select" position from the view indexes the same list that was last shown.
     */
    private List<RecommendItemNode> lstRecommendNodes;

    public VirtualCategoryController(Context context, boolean isFirstLevel) {
        super(context, isFirstLevel);
        controllerName = "virtualcategory";
        barTempView = new NavigationBarTopView(context);
        // A first-level screen shows a menu button, a nested one shows a back button.
        barTempView.setLeftItem(isFirstLevel ? NaviFaceType.MENU : NaviFaceType.BACK);
        barTempView.setBarListener(this);
        topBarView = barTempView;

        mainView = new VirtualCategoryMainView(context);
        attachView(mainView);
    }

    @Override
    public void config(String key, Object value) {
        // Only the "setData" key with a non-null value is handled; other keys are ignored.
        if ((key.equalsIgnoreCase("setData")) && (value != null)) {
            mNode = (Node) value;
            if (mNode.nodeName.equalsIgnoreCase("category")) {
                barTempView.setTitleItem(new NavigationBarItem(((CategoryNode) mNode).name));
                setData();

                // A null result means the recommendations are not cached yet, so a load is started
                // and onNotification delivers the list under "Recv_recommend_for_category".
                List<RecommendItemNode> lstNodes = InfoManager.getInstance().root().mRecommendNode
                        .getRecommendForCategory(((CategoryNode)mNode).categoryId);
                if (lstNodes == null) {
                    InfoManager.getInstance().loadRecommendForCategory(((CategoryNode)mNode).categoryId, this);
                } else {
                    setRecommendData(lstNodes);
                }
            }
        }
    }

    private void setData() {
        List<Node> subCategories = ((CategoryNode) mNode).getLstSubcategory();
        // Both a null and an empty list start a load.
        if ((subCategories == null) || (subCategories.size() == 0)) {
            // No subcategories yet: request them, the view is updated on notification.
            InfoManager.getInstance().loadVirtualDimentionNodes(mNode, ((CategoryNode) mNode).categoryId, this);
        } else {
            mainView.update("setData", subCategories);
        }
    }

    private void setRecommendData(List<RecommendItemNode> lstNodes) {
        lstRecommendNodes = lstNodes;
        mainView.update("setRecommendData", lstNodes);
    }

    @Override
    protected void onViewEvent(Object sender, String key, Object value) {
        if (key.equalsIgnoreCase("selectCategory")) {
            openSubCategoryController((String) value);
        } else if (key.equalsIgnoreCase("select")) {
            int position = (Integer) value;
            // Ignores the tap when no list has been set or the position is past its end.
            if (lstRecommendNodes != null && position < lstRecommendNodes.size()) {
                RecommendItemNode temp = lstRecommendNodes.get(position);
                if (temp != null) {
                    ControllerManager.getInstance().openControllerByRecommendNode(temp);
                }
            }
        } else if (key.equalsIgnoreCase("toPlayView")) {
            ControllerManager.getInstance().redirectToPlayViewByNode();
        }
    }

    private void openSubCategoryController(String categoryId) {
        // These two ids are handled before the sibling search. The first opens the live node's
        // local category. The second acts only while a headset is connected: a non-empty channel
        // list opens the channel view, otherwise the radio node goes to the play view.
        if(categoryId.equalsIgnoreCase("100003")){
            ControllerManager.getInstance().openchannelsView(
                    InfoManager.getInstance().root().mContentCategory.mLiveNode.getLocalCategoryNode());
            return;
        }else if(categoryId.equalsIgnoreCase("222222")){
            if(FMcontrol.getInstance().isHeadsetConnected()){
                if(InfoManager.getInstance().root().mContentCategory.mLiveNode.mRadioNode.mLstChannelNodes != null && InfoManager.getInstance().root().mContentCategory.mLiveNode.mRadioNode.mLstChannelNodes.size() > 0){
                    ControllerManager.getInstance().openchannelsView(InfoManager.getInstance().root().mContentCategory.mLiveNode.mRadioNode);
                }else{
                    ControllerManager.getInstance().redirectToPlayViewByNode(InfoManager.getInstance().root().mContentCategory.mLiveNode.mRadioNode);
                }
            }
            return;
        }
        
        // Walks the live node's children through nextSibling, stopping at the first category id
        // that matches without regard to case. If the first child is not a category or no sibling
        // matches, nothing opens.
        Node firstNode = InfoManager.getInstance().root().mContentCategory.mLiveNode.child;
        if ((firstNode == null) || (!firstNode.nodeName.equalsIgnoreCase("category"))) {
            return;
        }
        
        CategoryNode cn = (CategoryNode) firstNode;
        while (cn != null) {
            if (categoryId.equalsIgnoreCase(cn.categoryId)) {
                break;
            }
            cn = (CategoryNode) cn.nextSibling;
        }
        if (cn == null) {
            return;
        }
        // A category with children opens another subcategory level; a leaf opens its channel list.
        if (cn.hasChild > 0) {
            ControllerManager.getInstance().openSubCategoryView(cn);
        } else {
            ControllerManager.getInstance().openchannelsView(cn);
        }
    }

    @Override
    public void onNotification(String key) {
        if (key.equalsIgnoreCase("Recv_recommend_for_category")) {
            List<RecommendItemNode> lstNodes = InfoManager.getInstance().root().mRecommendNode
                    .getRecommendForCategory(((CategoryNode)mNode).categoryId);
            if (lstNodes != null) {
                setRecommendData(lstNodes);
            }
        } else if (key.equalsIgnoreCase("RVDL")) {
            // The size check keeps an empty reply from reaching setData, which would otherwise
            // start the same load again.
            if ((mNode != null) && (((CategoryNode) mNode).getLstSubcategory().size() != 0)) {
                setData();
            }
        }
    }

    @Override
    public void onRecvDataException(String urlString, InfoManager.DataExceptionStatus exceptionStatus) {
        // Do nothing.
    }

    @Override
    public void onNavigationBarUpdate(NavigationBar navigationBar) {
    }

    @Override
    public void onItemClick(int type, NavigationBar navigationBar) {
        switch (type) {
            // Type 3 opens search and also reports the click with this category's id; type 2 is
            // the left item, and other types are ignored.
            case 3:
                ControllerManager.getInstance().redirectToSearchView();
                if (mNode.nodeName.equalsIgnoreCase("category")) {
                    QTMSGManage.getInstance().clickSearch(((CategoryNode) mNode).categoryId);
                }
                break;
            case 2:
                openMoreContentView();
                break;
        }
    }

    @Override
    public void onBack(NavigationBar navigationBar) {
    }

    private void openMoreContentView() {
        // At first level the left item opens the more-content view; otherwise it acts as back and
        // pops this controller.
        if (mIsFirstLevel) {
            ControllerManager.getInstance().openMoreContentView();
        } else {
            ControllerManager.getInstance().popLastController();
        }
    }

    @Override
    public int getNavigationType() {
        // Fixed navigation type for this controller.
        return 2;
    }

    @Override
    public void controllerDidPopped() {
        // Closes both views before the superclass handles the pop.
        mainView.close(false);
        barTempView.close(false);
        super.controllerDidPopped();
    }
}
