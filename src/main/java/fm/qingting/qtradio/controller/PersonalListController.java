/*
 * Builds one personal list screen from the model in InfoManager. The type chosen at construction
 * decides which list is read, the title, the empty tip and how a deletion reaches the model. The
 * list is read once when the screen is made; when it is empty, the EmptyTipsView is attached
 * instead and the EDIT item is not set. After a deleteSelected event every checked node is removed
 * from the model, then the list is read again and re-sent to the view.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;

import fm.qingting.framework.controller.ViewController;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.model.NavigationBarItem;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.PersonalCenterNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.ReserveNode;
import fm.qingting.qtradio.view.navigation.NaviFaceType;
import fm.qingting.qtradio.view.navigation.NavigationBarTopView;
import fm.qingting.qtradio.view.personalcenter.EditableListView;
import fm.qingting.qtradio.view.personalcenter.EmptyTipsView;
import fm.qingting.qtradio.view.personalcenter.MyDownloadListView;
import fm.qingting.qtradio.view.personalcenter.PersonalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the user's lists (PersonalItem history, reserve, collection or download): the rows, a
 * right item that switches the manage mode, and deletion of the checked rows from the model. An
 * empty list shows its EmptyTipsView instead.
 */
public class PersonalListController extends ViewController implements
		NavigationBar.INavigationBarListener {

	/**
	 * Compared with equals against PersonalItem constants; any value other than history, reserve
	 * or download is treated as the collection.
	 */
	private final String type;
	private NavigationBarTopView barTempView;
	private boolean manage = false;

	public PersonalListController(Context context, String type) {
		super(context);
		this.type = type;
		controllerName = type;
		barTempView = new NavigationBarTopView(context);
		barTempView.setLeftItem(NaviFaceType.BACK);
		barTempView.setBarListener(this);
		topBarView = barTempView;

		List<Object> list = getList();
		if (list.isEmpty()) {
			attachView(new EmptyTipsView(context, getTipType()));
		} else {
			// Downloads get MyDownloadListView and every other type uses EditableListView; the two
			// are later told apart again after deletions.
			attachView(type.equals(PersonalItem.DOWNLOAD) ? new MyDownloadListView(context)
					: new EditableListView(context));
			view.update("setData", list);
			barTempView.setRightItem(NaviFaceType.EDIT);
		}
		barTempView.setTitleItem(new NavigationBarItem(getTitle()));
	}

	/**
	 * Reads the live model list for the type and copies it into a new ArrayList, so the view never
	 * holds the model's own list object.
	 */
	private List<Object> getList() {
		PersonalCenterNode pc = InfoManager.getInstance().root().mPersonalCenterNode;
		List<Node> nodes;
		if (type.equals(PersonalItem.HISTORY)) {
			nodes = pc.playHistoryNode.getPlayHistoryNodes();
		} else if (type.equals(PersonalItem.RESERVE)) {
			nodes = pc.reserveNode.getReserveNodes();
		} else if (type.equals(PersonalItem.DOWNLOAD)) {
			nodes = InfoManager.getInstance().root().mDownLoadInfoNode.getDownLoadedList();
		} else {
			nodes = pc.myCollectionNode.getFavouriteNodes();
		}
		return new ArrayList<Object>(nodes);
	}

	private String getTitle() {
		if (type.equals(PersonalItem.HISTORY)) {
			return "最近收听";
		} else if (type.equals(PersonalItem.RESERVE)) {
			return "我的预约";
		} else if (type.equals(PersonalItem.DOWNLOAD)) {
			return "我的下载";
		}
		return "我的收藏";
	}

	private EmptyTipsView.TIPTYPE getTipType() {
		if (type.equals(PersonalItem.HISTORY)) {
			return EmptyTipsView.TIPTYPE.History;
		} else if (type.equals(PersonalItem.RESERVE)) {
			return EmptyTipsView.TIPTYPE.Reserve;
		} else if (type.equals(PersonalItem.DOWNLOAD)) {
			return EmptyTipsView.TIPTYPE.Download;
		}
		return EmptyTipsView.TIPTYPE.Collection;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onViewEvent(Object sender, String event, Object param) {
		// Only deleteSelected is handled; other view events are ignored.
		if (!event.equalsIgnoreCase("deleteSelected")) {
			return;
		}
		// The download list hands over its checked rows on request; the others send them.
		List<Object> selected = (List<Object>) (param != null ? param : view.getValue("deletelist", null));
		PersonalCenterNode pc = InfoManager.getInstance().root().mPersonalCenterNode;
		for (Object item : selected) {
			// Each selected item must be a Node of the list's kind; its deletion goes through the
			// model node that owns that list.
			Node node = (Node) item;
			if (type.equals(PersonalItem.HISTORY)) {
				pc.playHistoryNode.deletePlayHistoryNode(node);
			} else if (type.equals(PersonalItem.RESERVE)) {
				// Reserve rows are ReserveNodes wrapping a ProgramNode, and the reservation is
				// cancelled by that program's programId, so any other kind of node here throws
				// ClassCastException.
				pc.reserveNode.cancelReserve(((ProgramNode) ((ReserveNode) node).reserveNode).programId);
			} else if (type.equals(PersonalItem.DOWNLOAD)) {
				InfoManager.getInstance().root().mDownLoadInfoNode.deleteDownLoad(node);
			} else {
				pc.myCollectionNode.deleteFavNode(node);
			}
		}
		// The model list is read again after all deletions, so the view shows what remains; the
		// download view then gets resetCheckList and the others get refresh.
		view.update("setData", getList());
		view.update(type.equals(PersonalItem.DOWNLOAD) ? "resetCheckList" : "refresh", null);
	}

	@Override
	public void onNavigationBarUpdate(NavigationBar navigationBar) {
	}

	@Override
	public void onItemClick(int itemType, NavigationBar navigationBar) {
		// Item type 2 pops this screen; type 3 flips manage mode and swaps the right item between
		// EDIT and CONFIRM.
		if (itemType == 2) {
			ControllerManager.getInstance().popLastController();
		} else if (itemType == 3) {
			manage = !manage;
			view.update(manage ? "showManage" : "hideManage", null);
			barTempView.setRightItem(manage ? NaviFaceType.CONFIRM : NaviFaceType.EDIT);
		}
	}

	@Override
	public void onBack(NavigationBar navigationBar) {
	}

	@Override
	public void controllerDidPopped() {
		// The attached view is closed before the framework's pop handling.
		view.close(false);
		super.controllerDidPopped();
	}
}
