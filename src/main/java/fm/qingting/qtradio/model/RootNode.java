/*
 * The top of the model tree and the hub for play state. The constructor builds the content
 * category and the info nodes. init adds the personal centre and the downloads, which
 * setPlayingNode needs for the play history. setPlayingNode and setPlayMode notify listeners
 * registered per event type. loadDataFromDB and restoreContentFromDB pull stored data into the
 * tree, and the find methods search the category tree under mContentCategory depth-first.
 */
package fm.qingting.qtradio.model;

import fm.qingting.framework.data.DataManager;
import fm.qingting.framework.data.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Root of the info tree: the content (mContentCategory), the front page, the recommendations, the
 * user's own data (personal centre, downloads) and the info nodes the player reads. It also keeps
 * what is playing and in which mode.
 */
public class RootNode extends Node {
	/**
	 * Picks the branch taken in loadDataFromDB. Types with no case there, such as
	 * PODCAST_CATEGORY, always give false.
	 */
	public enum LoadDataType {
		FRONT_PAGE, ALBUM_LIST, LIVE_CHANNLES, LIVE_CATEGORY, PODCAST_CATEGORY, NOVEL_CATEGORY,
		CONTENT_CATEGORY, VIRTUAL_CHANNELS, VIRTUAL_PROGRAMS, VIRTUAL_CATEGORY, VIRTUAL_DIMENTION
	}

	/**
	 * FMPLAY is entered and left through tuneFM. REPLAY is the only mode in which isInstantReplay
	 * can return true.
	 */
	public enum PlayMode {
		NORMALPLAY, REPLAY, FMPLAY
	}

	// where the user picked what plays
	public enum FromType {
		WHEEL
	}

	/**
	 * type 0: the collection (favourites) changed.
	 */
	public interface IInfoUpdateEventListener {
		public void onInfoUpdated(int type);
	}

	/**
	 * type 0: the play mode changed; type 1: the playing node changed.
	 */
	public interface IPlayInfoEventListener {
		public void onPlayInfoUpdated(int type);
	}

	public ContentCategoryNode mContentCategory;
	public FrontPageNode mFrontPageNode;
	public RecommendNode mRecommendNode;
	public PersonalCenterNode mPersonalCenterNode;
	public DownLoadInfoNode mDownLoadInfoNode;
	public CheckInInfoNode mCheckInInfo;
	public ProgramTopicInfoNode mProgramTopicInfoNode;
	public PlayingProgramInfoNode mPlayingProgramInfo;
	public RingToneInfoNode mRingToneInfoNode;
	public ActivityInfoNode mActivityInfoNode;

	/**
	 * Null until setPlayingNode runs, and changed only there.
	 */
	private Node mPlayingNode;
	private PlayMode mPlayMode = PlayMode.NORMALPLAY;
	/**
	 * Has meaning only in REPLAY; setPlayMode clears it for any other mode.
	 */
	private boolean mInstantReplay = false;
	private FromType mFromType;
	/**
	 * Listener lists are keyed by event type. A type's list is created on its first registration
	 * and stays in the map even when it empties.
	 */
	private Map<Integer, List<IInfoUpdateEventListener>> mapInfoListeners = new HashMap<Integer, List<IInfoUpdateEventListener>>();
	private Map<Integer, List<IPlayInfoEventListener>> mapPlayInfoListeners = new HashMap<Integer, List<IPlayInfoEventListener>>();

	public RootNode() {
		nodeName = "root";
		mContentCategory = new ContentCategoryNode();
		// Only the content category goes through insertChildAtEnd; the info nodes below just get
		// this node as their parent.
		insertChildAtEnd(mContentCategory);
		mRecommendNode = new RecommendNode();
		mRecommendNode.parent = this;
		mCheckInInfo = new CheckInInfoNode();
		mCheckInInfo.parent = this;
		mProgramTopicInfoNode = new ProgramTopicInfoNode();
		mProgramTopicInfoNode.parent = this;
		mPlayingProgramInfo = new PlayingProgramInfoNode();
		mPlayingProgramInfo.parent = this;
		mRingToneInfoNode = new RingToneInfoNode();
		mRingToneInfoNode.parent = this;
		mActivityInfoNode = new ActivityInfoNode();
		mActivityInfoNode.parent = this;
	}

	/**
	 * Creates the user's nodes (once) and restores them from storage.
	 */
	public void init() {
		// Each node is created at most once, so a second call to init does not restore again. The
		// personal centre comes before the downloads, and each init runs after its node joins the
		// tree.
		if (mPersonalCenterNode == null) {
			mPersonalCenterNode = new PersonalCenterNode();
			insertChildAtEnd(mPersonalCenterNode);
			mPersonalCenterNode.init();
		}
		if (mDownLoadInfoNode == null) {
			mDownLoadInfoNode = new DownLoadInfoNode();
			insertChildAtEnd(mDownLoadInfoNode);
			mDownLoadInfoNode.init();
		}
	}

	// ----------------------------- playing -----------------------------
	public Node getCurrentPlayingNode() {
		return mPlayingNode;
	}

	/**
	 * Makes node the playing one, records it in the play history and tells the play-info
	 * listeners (type 1).
	 */
	public void setPlayingNode(Node node) {
		mPlayingNode = node;
		// Before init there is no personal centre, so the node plays without a history entry.
		// Listeners still hear type 1, even when node is null.
		if (node != null && mPersonalCenterNode != null)
			mPersonalCenterNode.playHistoryNode.addPlayNode(node);
		dispatchPlayInfoEvent(1);
	}

	public PlayMode currentPlayMode() {
		return mPlayMode;
	}

	/**
	 * Set by the player. A change of mode is told to the play-info listeners (type 0).
	 */
	public void setPlayMode(PlayMode mode, boolean instantReplay) {
		// This flag is updated on every call, even when the mode stays the same. For example,
		// setPlayMode(REPLAY, true) while already in REPLAY sets the flag but sends no event.
		mInstantReplay = mode == PlayMode.REPLAY && instantReplay;
		if (mode != mPlayMode) {
			mPlayMode = mode;
			dispatchPlayInfoEvent(0);
		}
	}

	/**
	 * Switches to FM play while the tuner plays, back to normal play when it stops.
	 */
	public void tuneFM(boolean on) {
		// Turning the tuner off leaves REPLAY or NORMALPLAY as they are; only FMPLAY goes back to
		// NORMALPLAY.
		if (on)
			setPlayMode(PlayMode.FMPLAY, false);
		else if (mPlayMode == PlayMode.FMPLAY)
			setPlayMode(PlayMode.NORMALPLAY, false);
	}

	public boolean isInstantReplay() {
		return mInstantReplay;
	}

	public void setFromType(FromType type) {
		mFromType = type;
	}

	// ----------------------------- listeners -----------------------------
	public void registerInfoUpdateListener(IInfoUpdateEventListener listener, int type) {
		// Null listeners are ignored, and the same listener is added only once per type, though it
		// may sit under several types.
		if (listener == null)
			return;
		if (!mapInfoListeners.containsKey(type))
			mapInfoListeners.put(type, new ArrayList<IInfoUpdateEventListener>());
		if (!mapInfoListeners.get(type).contains(listener))
			mapInfoListeners.get(type).add(listener);
	}

	/**
	 * The arguments come type first, the reverse of the order in registerInfoUpdateListener.
	 */
	public void unRegisterInfoUpdateListener(int type, IInfoUpdateEventListener listener) {
		if (mapInfoListeners.containsKey(type))
			mapInfoListeners.get(type).remove(listener);
	}

	/**
	 * Called by the node whose data changed, e.g. the collection with type 0.
	 */
	public void dispatchInfoUpdate(int type) {
		if (!mapInfoListeners.containsKey(type))
			return;
		// Iterates over a copy, so a listener may unregister itself or others during the callback
		// without breaking the loop.
		for (IInfoUpdateEventListener listener : new ArrayList<IInfoUpdateEventListener>(
				mapInfoListeners.get(type)))
			listener.onInfoUpdated(type);
	}

	public void registerSubscribeEventListener(IPlayInfoEventListener listener, int type) {
		if (listener == null)
			return;
		if (!mapPlayInfoListeners.containsKey(type))
			mapPlayInfoListeners.put(type, new ArrayList<IPlayInfoEventListener>());
		if (!mapPlayInfoListeners.get(type).contains(listener))
			mapPlayInfoListeners.get(type).add(listener);
	}

	public void unRegisterSubscribeEventListener(int type, IPlayInfoEventListener listener) {
		if (mapPlayInfoListeners.containsKey(type))
			mapPlayInfoListeners.get(type).remove(listener);
	}

	/**
	 * Returns at once for a type with no registered listener. The only types sent from here are 0
	 * and 1.
	 */
	private void dispatchPlayInfoEvent(int type) {
		if (!mapPlayInfoListeners.containsKey(type))
			return;
		for (IPlayInfoEventListener listener : new ArrayList<IPlayInfoEventListener>(
				mapPlayInfoListeners.get(type)))
			listener.onPlayInfoUpdated(type);
	}

	// ----------------------------- storage -----------------------------
	/**
	 * Applies what the database holds for a load request; true when there is data to show. map
	 * holds the request's "id" and "node".
	 */
	public boolean loadDataFromDB(LoadDataType type, Map<String, Object> map) {
		// A null map gives a null node, so every case that needs a node returns false.
		Node node = map != null ? (Node) map.get("node") : null;
		switch (type) {
		case FRONT_PAGE:
			if (mFrontPageNode == null)
				restoreFrontPageFromDB();
			return mFrontPageNode != null;
		case CONTENT_CATEGORY:
			mContentCategory.restoreChildFromDB();
			// Success here means the virtual node has a first child after the restore.
			return mContentCategory.mVirtualNode.child != null;
		case LIVE_CATEGORY:
			return mContentCategory.mLiveNode.restoreChildFromDB();
		case VIRTUAL_CATEGORY:
			return mContentCategory.mVirtualNode.restoreChildFromDB();
		case VIRTUAL_DIMENTION:
			if (node instanceof CategoryNode) {
				// Restores only when no sub-categories are loaded, so repeated requests reuse what
				// is already in memory.
				if (((CategoryNode) node).getLstSubcategory().size() == 0)
					((CategoryNode) node).restoreChildFromDB();
				return ((CategoryNode) node).getLstSubcategory().size() > 0;
			}
			return false;
		// Both channel types share this lookup. The class of the node decides between the category
		// and sub-category restore.
		case LIVE_CHANNLES:
		case VIRTUAL_CHANNELS:
			if (node instanceof CategoryNode)
				return ((CategoryNode) node).restoreChannelFromDB();
			if (node instanceof SubCategoryNode)
				return ((SubCategoryNode) node).restoreChannelFromDB();
			return false;
		case ALBUM_LIST:
			if (node instanceof CategoryNode)
				return ((CategoryNode) node).restoreAlbumFromDB();
			if (node instanceof SubCategoryNode)
				return ((SubCategoryNode) node).restoreAlbumFromDB();
			return false;
		case VIRTUAL_PROGRAMS:
			if (node instanceof ChannelNode)
				return ((ChannelNode) node).restoreProgramFromDB();
			return false;
		default:
			return false;
		}
	}

	/**
	 * What the last run stored: front page, categories with their sub-categories and channels,
	 * and the FM stations of the last city.
	 */
	public void restoreContentFromDB() {
		if (mFrontPageNode == null)
			restoreFrontPageFromDB();
		mContentCategory.restoreChildFromDB();
		// Categories with children get their sub-categories; the others get their channels, but
		// only when hasChannelItem is true. No category gets both.
		for (Node node : mContentCategory.mVirtualNode.getLstCategoryNodes()) {
			CategoryNode category = (CategoryNode) node;
			if (category.hasChild > 0)
				category.restoreChildFromDB();
			else if (category.hasChannelItem())
				category.restoreChannelFromDB();
		}
		// Skipped when there is no context. With no stored city the lookup gets null, which
		// RadioNode maps to its default key.
		if (InfoManager.getInstance().getContext() != null)
			mContentCategory.mLiveNode.mRadioNode.restoreFromDBByCity(SharedCfg.getInstance(
					InfoManager.getInstance().getContext()).getLastAvailableCity());
	}

	@SuppressWarnings("unchecked")
	private void restoreFrontPageFromDB() {
		Result result = DataManager.getInstance().getData("getdb_frontpage_node", null, null)
				.getResult();
		if (result == null || !result.getSuccess() || result.getData() == null)
			return;
		List<Object> lst = (List<Object>) result.getData();
		// Only the first stored front page is used. It is inserted as a child before being kept in
		// the field.
		if (lst.size() > 0) {
			FrontPageNode node = (FrontPageNode) lst.get(0);
			insertChildAtEnd(node);
			mFrontPageNode = node;
		}
	}

	/**
	 * Does nothing until a front page has been restored or set.
	 */
	public void saveFrontPageToDB() {
		if (mFrontPageNode == null)
			return;
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("node", mFrontPageNode);
		DataManager.getInstance().getData("delinsertdb_frontpage_node", null, param);
	}

	public void saveFavToDB() {
		// saveFavToDB and savePersonalContentToDB both delegate to the personal centre, and both
		// do nothing before init.
		if (mPersonalCenterNode != null)
			mPersonalCenterNode.saveToDB();
	}

	public void savePersonalContentToDB() {
		if (mPersonalCenterNode != null)
			mPersonalCenterNode.saveToDB();
	}

	// ----------------------------- finding -----------------------------
	private static List<Node> categoryChildren(Node node) {
		// A CategoryNode's sub-categories come from its list; any other node's children are read
		// from its child and nextSibling chain.
		if (node instanceof CategoryNode)
			return ((CategoryNode) node).getLstSubcategory();
		List<Node> lst = new ArrayList<Node>();
		for (Node c = node.child; c != null; c = c.nextSibling)
			lst.add(c);
		return lst;
	}

	private static boolean isCategory(Node node) {
		return node instanceof CategoryNode || node instanceof SubCategoryNode;
	}

	private static String categoryIdOf(Node node) {
		if (node instanceof CategoryNode)
			return ((CategoryNode) node).categoryId;
		if (node instanceof SubCategoryNode)
			return ((SubCategoryNode) node).categoryId;
		return null;
	}

	private static List<Node> channelsOf(Node node) {
		if (node instanceof CategoryNode)
			return ((CategoryNode) node).mLstChannelNodes;
		if (node instanceof SubCategoryNode)
			return ((SubCategoryNode) node).mLstChannelNodes;
		return null;
	}

	/**
	 * The category or sub-category with the id, at or below anchor.
	 */
	public Node findCategoryNodeFromAnchor(String catId, Node anchor) {
		if (catId == null || anchor == null)
			return null;
		// Depth-first and pre-order: the anchor is checked before its children, and the first
		// match found wins. Ids are compared ignoring case.
		if (isCategory(anchor) && catId.equalsIgnoreCase(categoryIdOf(anchor)))
			return anchor;
		// Recursion goes on only through category-like nodes, so any other node ends the search on
		// its branch.
		if (!isCategory(anchor) && !(anchor instanceof ContentCategoryNode)
				&& !(anchor instanceof LiveNode) && !(anchor instanceof VirtualNode))
			return null;
		for (Node c : categoryChildren(anchor)) {
			Node found = findCategoryNodeFromAnchor(catId, c);
			if (found != null)
				return found;
		}
		return null;
	}

	private static ChannelNode channelIn(Node holder, String channelId) {
		List<Node> channels = channelsOf(holder);
		if (channels != null) {
			for (Node n : channels) {
				// channelId must not be null; both public callers check it before getting here.
				if (n instanceof ChannelNode && channelId.equalsIgnoreCase(((ChannelNode) n).channelId))
					return (ChannelNode) n;
			}
		}
		return null;
	}

	/**
	 * The category or sub-category, at or below anchor, whose channel list holds the channel.
	 */
	public Node findCategoryNodeFromAnchorByChannelId(String channelId, Node anchor) {
		if (channelId == null || anchor == null)
			return null;
		// The anchor's own channel list is checked before any child, so the first holder on the
		// earliest branch is returned.
		if (channelIn(anchor, channelId) != null)
			return anchor;
		if (!isCategory(anchor) && !(anchor instanceof ContentCategoryNode)
				&& !(anchor instanceof LiveNode) && !(anchor instanceof VirtualNode))
			return null;
		for (Node c : categoryChildren(anchor)) {
			Node found = findCategoryNodeFromAnchorByChannelId(channelId, c);
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Starts at mContentCategory, so only categories reachable from it through categoryChildren
	 * can be found.
	 */
	public Node findNodeByCategoryId(String catId) {
		return findCategoryNodeFromAnchor(catId, mContentCategory);
	}

	public Node findNodeByChannelId(String channelId) {
		Node holder = findCategoryNodeFromAnchorByChannelId(channelId, mContentCategory);
		// Searches the holder's list a second time to return the channel itself. Returns null when
		// no category holds the channel.
		return holder != null ? channelIn(holder, channelId) : null;
	}
}
