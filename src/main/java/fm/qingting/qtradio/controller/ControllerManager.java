/*
 * Routes every navigation request to a pushed screen: real controllers for the player, category,
 * channel detail, personal lists and alarms, and DummyController for the rest. Callers must first
 * hand over the Context and the NavigationController, because every open and pop uses them
 * directly. Player requests reduce the given node, through aim and listOf, to the list it belongs
 * to and its index in that list. They then configure the shared MainPlayerControllerNew before or
 * after pushing it.
 */
package fm.qingting.qtradio.controller;

import android.content.Context;

import fm.qingting.framework.controller.NavigationController;
import fm.qingting.framework.controller.ViewController;
import fm.qingting.qtradio.animation.MoveLeftSwitchAnimation;
import fm.qingting.qtradio.animation.MoveRightSwitchAnimation;
import fm.qingting.qtradio.model.BroadcasterNode;
import fm.qingting.qtradio.model.CategoryNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.CollectionNode;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.PlayHistoryNode;
import fm.qingting.qtradio.model.RadioNode;
import fm.qingting.qtradio.model.RecommendItemNode;
import fm.qingting.qtradio.model.ReserveNode;
import fm.qingting.qtradio.model.SubCategoryNode;
import fm.qingting.qtradio.view.personalcenter.PersonalItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the screens: every controller is pushed on the NavigationController that SimpleMainView
 * hands over, sliding in from the right and out again on its pop. Screens the program does not
 * hold open the placeholder, DummyController.
 */
public class ControllerManager {
	/**
	 * Created on the first getInstance call and shared afterwards.
	 */
	private static ControllerManager _instance;
	private Context context;
	private NavigationController navigationController;

	public static ControllerManager getInstance() {
		if (_instance == null) {
			_instance = new ControllerManager();
		}
		return _instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setNavigationController(NavigationController navigationController) {
		this.navigationController = navigationController;
	}

	private void push(ViewController controller) {
		navigationController.pushViewController(controller, null,
				new MoveLeftSwitchAnimation(), new MoveRightSwitchAnimation());
	}

	public void popLastController() {
		navigationController.popViewController();
	}

	/**
	 * Returns the pushed placeholder so callers can configure it after it is on the stack.
	 */
	private DummyController openDummy() {
		DummyController controller = new DummyController(context);
		push(controller);
		return controller;
	}

	// ----------------------------- player -----------------------------

	/** The player as it is (the mini player's tap). */
	public void redirectToPlayViewByNode() {
		push(MainPlayerControllerNew.getInstance(context));
	}

	/** The player, aimed at the node. */
	public void redirectToPlayViewByNode(Node node) {
		// A null node opens nothing.
		if (node == null) {
			return;
		}
		// History and reserve entries are unwrapped to the node they hold, so the checks below
		// test that node's name instead.
		if (node.nodeName.equalsIgnoreCase("playhistory")) {
			node = ((PlayHistoryNode) node).playNode;
		} else if (node.nodeName.equalsIgnoreCase("reserve")) {
			node = ((ReserveNode) node).reserveNode;
		}
		MainPlayerControllerNew player = MainPlayerControllerNew.getInstance(context);
		if (node.nodeName.equalsIgnoreCase("radio")) {
			List<Node> stations = ((RadioNode) node).mLstChannelNodes;
			push(player);
			// A station with a null or empty station list asks the player to scan; otherwise
			// playback starts from the first station, index 0.
			if (stations == null || stations.size() == 0) {
				player.config("scanFm", null);
			} else {
				player.setChannels(stations, 0, true);
			}
			return;
		}
		// Other kinds are aimed before the push; a kind aim does not handle, or a program whose
		// parent is not a channel, opens the player unchanged.
		aim(player, node);
		push(player);
	}

	/** Re-aims the player at a channel or album without opening it. */
	public void switchChannel(Node node) {
		aim(MainPlayerControllerNew.getInstance(context), node);
	}

	/**
	 * Chooses the player call by node name; listOf always returns a list that contains the node it
	 * was given, so the indexOf result passed on is never -1.
	 */
	private void aim(MainPlayerControllerNew player, Node node) {
		String kind = node.nodeName;
		if (kind.equalsIgnoreCase("channel") || kind.equalsIgnoreCase("radiochannel")) {
			List<Node> list = listOf(node);
			player.setChannels(list, list.indexOf(node), true);
		} else if (kind.equalsIgnoreCase("program")) {
			if (node.parent != null && node.parent.nodeName.equalsIgnoreCase("channel")) {
				List<Node> list = listOf(node.parent);
				player.setChannels(list, list.indexOf(node.parent), node);
			}
		} else if (kind.equalsIgnoreCase("ondemandprogram")) {
			// An on-demand program is played through its parent: an album parent gives the album
			// list plus the programId, a downloadinfo parent plays the node alone, and any other
			// parent, or none, does nothing.
			Node album = node.parent;
			if (album == null) {
				return;
			}
			if (album.nodeName.equalsIgnoreCase("album")) {
				List<Node> list = listOf(album);
				player.setAlbumList(list, list.indexOf(album), ((OnDemandProgramNode) node).programId);
			} else if (album.nodeName.equalsIgnoreCase("downloadinfo")) {
				player.setOndemandProgram(node, true);
			}
		} else if (kind.equalsIgnoreCase("album")) {
			List<Node> list = listOf(node);
			player.setAlbumList(list, list.indexOf(node), true);
		}
	}

	/** The list a channel, album or station sits in (its wheel), or a list of itself. */
	private List<Node> listOf(Node node) {
		// Takes the parent's channel list when the parent is a category, subcategory, collection
		// or radio and that list holds the node; otherwise it builds a one-element list. E.g. node
		// B under a category holding [A, B, C] gives that list and index 1 in aim, while B under
		// any other parent gives [B] and index 0.
		List<Node> list = null;
		Node parent = node.parent;
		if (parent != null) {
			if (parent.nodeName.equalsIgnoreCase("category")) {
				list = ((CategoryNode) parent).mLstChannelNodes;
			} else if (parent.nodeName.equalsIgnoreCase("subcategory")) {
				list = ((SubCategoryNode) parent).mLstChannelNodes;
			} else if (parent.nodeName.equalsIgnoreCase("collection")) {
				list = ((CollectionNode) parent).getFavouriteNodes();
			} else if (parent.nodeName.equalsIgnoreCase("radio")) {
				list = ((RadioNode) parent).mLstChannelNodes;
			}
		}
		if (list == null || !list.contains(node)) {
			list = new ArrayList<Node>();
			list.add(node);
		}
		return list;
	}

	// ----------------------------- content -----------------------------

	public void openControllerByRecommendNode(RecommendItemNode item) {
		Node node = item.mNode;
		if (node == null) {
			return;
		}
		// ContentType 2 is checked before channelType 1, so a channel matching both opens the
		// novel detail.
		if (node.nodeName.equalsIgnoreCase("channel")) {
			ChannelNode channel = (ChannelNode) node;
			if (channel.ContentType == 2) {
				openNovelDetailView(channel);
			} else if (channel.channelType == 1) {
				openVirtualChannelsView(channel);
			} else {
				redirectToPlayViewByNode(channel);
			}
		} else if (node.nodeName.equalsIgnoreCase("category")) {
			// Other node kinds go straight to the player.
			openVirtualCategoryController((CategoryNode) node);
		} else {
			redirectToPlayViewByNode(node);
		}
	}

	public void openVirtualCategoryController(CategoryNode node) {
		VirtualCategoryController controller = new VirtualCategoryController(context, false);
		controller.config("setData", node);
		push(controller);
	}

	public void openPromptCategoryController(CategoryNode node) {
		push(new PromptQTController(context));
	}

	public void openVirtualChannelsView(ChannelNode node) {
		ChannelDetailController controller = new ChannelDetailController(context);
		controller.config("setData", node);
		push(controller);
	}

	public void openNovelDetailView(ChannelNode node) {
		// Novels use the same channel detail screen as virtual channels.
		openVirtualChannelsView(node);
	}

	public void openchannelsView(Node node) {
		openDummy();
	}

	public void openSubCategoryView(CategoryNode node) {
		openDummy();
	}

	public void openMoreContentView() {
		openDummy();
	}

	public void redirectToSearchView() {
		openDummy();
	}

	public void openScheduleController(Node node) {
		openDummy();
	}

	public void redirectToBatchDownloadView(Node node) {
		openDummy();
	}

	public void openChatRoom(String mode, String roomMode, String action, Node program) {
		openDummy();
	}

	public void openChatRoom(String mode, String roomMode, String action, Node program, Object param) {
		openDummy();
	}

	public void openShareToController(String platform, Node node) {
		openDummy();
	}

	public void openFeedBackController() {
		openDummy();
	}

	// ----------------------------- personal -----------------------------

	public void openPersonalSubController(String type) {
		// type is a PersonalItem constant and becomes both the list shown and the controller's
		// name.
		push(new PersonalListController(context, type));
	}

	public void redirectToHistoryView() {
		openPersonalSubController(PersonalItem.HISTORY);
	}

	public void redirectToCollectionView(boolean fromPlayView, String type) {
		openPersonalSubController(PersonalItem.MYCOLLECTION);
	}

	public void redirectToVirtualManageView() {
		openPersonalSubController(PersonalItem.MYCOLLECTION);
	}

	public void openMyDownloadController(String from) {
		openPersonalSubController(PersonalItem.DOWNLOAD);
	}

	public void openPersonalHelpController(String type) {
		// Only the alarm item has its own screen; other help types open the placeholder.
		if (type.equalsIgnoreCase(PersonalItem.ALARM)) {
			push(new AlarmListController(context));
		} else {
			openDummy();
		}
	}

	public void redirectToAddAlarmView(Node channel) {
		// The placeholder returned by openDummy is configured after it is pushed.
		openDummy().setEntry();
	}

	public void redirectToAddAlarmViewByRemind() {
		openDummy().setFromType("remind");
	}

	public void redirectToAddAlarmViewByRingtone(BroadcasterNode broadcaster, Node channel) {
		openDummy().addAlarmByRingtone(broadcaster, channel);
	}
}
