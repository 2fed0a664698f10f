/*
 * Controller for the front page. It collects front-page recommendations, content categories and
 * the user's collection from InfoManager, and pushes each one into a FrontPageView. Data comes in
 * through config("setData"), either by asking InfoManager to load it, with this controller as the
 * listener, or from a node passed in later by onNotification. lstRecommendNodes is filled by
 * config and read by index in onViewEvent, which opens a controller for the selected
 * recommendation.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;
import android.util.Log;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.qtradio.model.ContentCategoryNode;
import fm.qingting.qtradio.model.FrontPageNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.PersonalCenterNode;
import fm.qingting.qtradio.model.RecommendItemNode;
import fm.qingting.qtradio.view.index.FrontPageNavTopView;
import fm.qingting.qtradio.view.index.FrontPageView;
import fm.qingting.utils.QTMSGManage;

import java.util.ArrayList;
import java.util.List;

public class IndexController extends ViewController implements
		InfoManager.ISubscribeEventListener, NavigationBar.INavigationBarListener {

	private List<RecommendItemNode> lstRecommendNodes ;
	private FrontPageView mainView;
	private FrontPageNode mFrontPageNode = null;
	private ContentCategoryNode mContentCategoryNode = null;
	private PersonalCenterNode mPersonalCenterNode = null;

	public IndexController(Context context) {
		this(context,false);
	}

	public IndexController(Context context, boolean isFirstLevel) {
		super(context, isFirstLevel);
		// The list starts empty, so a selection made before data arrives finds no item. config
		// later replaces it with the front page's slide recommendations.
		lstRecommendNodes= new ArrayList<RecommendItemNode>();
        this.controllerName="index";
		topBarView = new FrontPageNavTopView(context);

		mainView = new FrontPageView(context);
		attachView(mainView);
	}

	@Override
	protected void onViewEvent(Object target, String type, Object param) {
		if (type.equalsIgnoreCase("selectRecommend")) {
			// param must be an Integer index. An index at or past the end of the list, e.g. 5 when
			// there are five items, is ignored.
			int index = ((Integer) param).intValue();
			if(lstRecommendNodes!=null&&index<lstRecommendNodes.size()){
			RecommendItemNode temp = lstRecommendNodes.get(index);
			if (temp != null) {
				ControllerManager.getInstance().openControllerByRecommendNode(
						temp);
				QTMSGManage.getInstance().clickRecommendCategory(temp.id);
			}
			}
		}
	}

	@Override
	public void config(String key, Object value) {
		if (key.equalsIgnoreCase("setData")) {
			// A null value starts loads for both nodes, with this controller as the listener.
			// Meanwhile, whatever the InfoManager root currently holds is used.
			if (value == null) {
				InfoManager.getInstance().loadRecommendFrontPage(this);
				InfoManager.getInstance().loadContentCategoryNode(this);
				mFrontPageNode = InfoManager.getInstance().root()
						.mFrontPageNode;
				mContentCategoryNode = InfoManager.getInstance().root()
						.mContentCategory;
			} else {
				// A non-null value is routed by its nodeName, compared case-insensitively. A node
				// with any other name leaves both fields unchanged.
				if (((Node) value).nodeName.equalsIgnoreCase("frontpage")) {
					mFrontPageNode = (FrontPageNode) value;
				} else if (((Node) value).nodeName
						.equalsIgnoreCase("contentcategory")) {
					mContentCategoryNode = (ContentCategoryNode) value;
				}
			}
			// The personal center node is re-read from the root on every call, because both the
			// news extraction and the collection update depend on it.
			mPersonalCenterNode = InfoManager.getInstance().root()
					.mPersonalCenterNode;
			if ((mFrontPageNode != null) && (mPersonalCenterNode != null)) {
				// Extraction against the collection node runs first. The slide list read next is
				// the one that onViewEvent indexes into.
				mFrontPageNode
						.extractNewsRecommendItems(mPersonalCenterNode.myCollectionNode);
				lstRecommendNodes = mFrontPageNode.getNewsSlideRecommendItemNodes();
				Log.d("setData","GET Index Recommend "+Integer.toString(lstRecommendNodes.size()));
				mainView.update("setRecommendData", mFrontPageNode);
			}
			if ((mContentCategoryNode != null)
					&& (mContentCategoryNode.mVirtualNode != null)) {
				mainView.update("setCategoryData",
						mContentCategoryNode.mVirtualNode);
			}
			if ((mPersonalCenterNode != null)
					&& (mPersonalCenterNode.myCollectionNode != null)) {
				mainView.update("setCollectionData",
						mPersonalCenterNode.myCollectionNode);
			}
		}
	}

	@Override
	public void onNavigationBarUpdate(NavigationBar navigationBar) {

	}

	@Override
	public void onItemClick(int itemType, NavigationBar navigationBar) {
		switch (itemType) {
		default:
			break;
		}
	}

	@Override
	public void onBack(NavigationBar navigationBar) {

	}

	@Override
	public void onNotification(final String key) {
		// "RFL" re-runs setData with the root front page node and then registers this controller
		// for "RFL" again. "RCC" re-runs it with the root content category. Any other key is
		// ignored.
		if (key.equalsIgnoreCase("RFL")) {
			config("setData", InfoManager.getInstance().root()
					.mFrontPageNode);
			InfoManager.getInstance().registerSubscribeEventListener(this, "RFL");
		} else if (key.equalsIgnoreCase("RCC")) {
			config("setData", InfoManager.getInstance().root()
					.mContentCategory);
		}
	}

	@Override
	public void onRecvDataException(String type, InfoManager.DataExceptionStatus result) {

	}

}
