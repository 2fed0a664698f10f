/*
 * Shows the program list of a channel or an album node. update("setData") with a different node
 * resets paging and scroll and calls initData, which fills the adapter from data already held or
 * asks InfoManager or AlbumProgramCache to load it, with this view as the listener. Loaded data
 * returns through onNotification ("RPS" for a channel schedule, "ROPL" for album programs), which
 * fills the list or registers again if the data is still missing. For a channel, scrolling near
 * the end calls loadMore, keyed by the current item count so each count is requested once.
 */
package fm.qingting.qtradio.view.virtualchannels;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.mem.cache.program.AlbumProgramCache;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramsScheduleNode;
import fm.qingting.qtradio.model.VirtualChannelAdapter;
import fm.qingting.utils.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class ChannelDetailContentView extends ViewGroupViewImpl implements
		IEventHandler, InfoManager.ISubscribeEventListener {
	private ListView mListView;
	private VirtualChannelAdapter adapter;

	private Node mNode;
	private IAdapterIViewFactory factory;
	private final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
					ViewLayout.FILL);
	private final ViewLayout listLayout = standardLayout.createChildLT(480,
			800, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);

	/**
	 * Item counts already requested by loadMore; onScroll fires repeatedly near the end, so
	 * without this set the same page would be requested again and again. Cleared when the node
	 * changes.
	 */
	private HashSet<Integer> mLoadedPosition = new HashSet<Integer>();

	public ChannelDetailContentView(Context context) {
		super(context);
		setBackgroundColor(ThemeManager.getBackgroundColor());

		final int hash = this.hashCode();
		factory = new IAdapterIViewFactory() {
			@Override
			public IView createView(int position) {
				return new ChannelDetailItemView(getContext(), hash);
			}
		};

		List<Object> lstNodes = new ArrayList<Object>();
		adapter = new VirtualChannelAdapter(lstNodes, factory);
		adapter.setEventHandler(this);

		mListView = new ListView(context);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Load more once the visible range comes within 10 items of the end
				if ((totalItemCount - 10) > 0
						&& (firstVisibleItem + visibleItemCount) > (totalItemCount - 10)) {
					// Example: with 30 items the threshold is 20, so loadMore(30) runs once the
					// last visible row passes index 20; lists of 10 or fewer items never trigger
					// it.
					loadMore(totalItemCount);
				}
			}
		});
		mListView.setVerticalScrollBarEnabled(false);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setHeaderDividersEnabled(false);
		mListView.setSelector(android.R.color.transparent);
		mListView.setAdapter(adapter);
		mListView.setCacheColorHint(0);

		addView(mListView);
	}

	public void refreshList() {
		adapter.notifyDataSetChanged();
	}

	private void loadMore(int total) {
		// Albums come in whole, so only a channel pages.
		if (mNode.nodeName.equalsIgnoreCase("channel") && !mLoadedPosition.contains(total)) {
			// Recorded before the request, so further scroll callbacks at the same count are
			// ignored.
			mLoadedPosition.add(total);
			InfoManager.getInstance().loadProgramsScheduleNode(
					(ChannelNode) mNode, this, total);
		}
	}

	@Override
	public Object getValue(String key, Object params) {
		// Exposes the adapter's current rows to callers under the "list" key.
		if (key.equalsIgnoreCase("list") && adapter != null) {
			return adapter.getData();
		}
		return super.getValue(key, params);
	}

	@Override
	public void update(String id, Object object) {
		if (id.equalsIgnoreCase("setData")) {
			Node node = (Node) object;
			// Compared by reference: handing over the same node object again changes nothing,
			// which keeps paging state and scroll position.
			if (mNode != node) {
				mNode = node;
				mLoadedPosition.clear();
				initData();
			}
		} else if (id.equalsIgnoreCase("setLastFirstIndex")) {

		}
	}

	private void initData() {
		if (mNode != null) {
			if (adapter != null) {
				// First index reset to -1 for every node; the album path later sets it to 0.
				adapter.setFirstIndex(-1);
			}
			if (mListView != null) {
				mListView.setSelection(0);
			}
			if (mNode.nodeName.equalsIgnoreCase("channel")) {
				// A missing or empty schedule triggers a load from the start (count 0); the rows
				// then arrive through onNotification("RPS").
				if (((ChannelNode) mNode).mProgramsScheduleNode == null
						|| ((ChannelNode) mNode).mProgramsScheduleNode.mLstProgramsScheduleNodes == null
						|| ((ChannelNode) mNode).mProgramsScheduleNode.mLstProgramsScheduleNodes
								.size() == 0) {
					InfoManager.getInstance().loadProgramsScheduleNode(
							(ChannelNode) mNode, this, 0);
				} else {
					setProgramList();
				}
			} else if (mNode.nodeName.equalsIgnoreCase("album")) {
				// A null cache entry means the album's programs are not held yet, so the second
				// call requests them with this view as the listener.
				if (AlbumProgramCache.getInstance().getAllPrograms(
						((AlbumNode) mNode).albumId) == null) {
					AlbumProgramCache.getInstance().getAllPrograms(
							((AlbumNode) mNode).albumId, (AlbumNode) mNode,
							this);
				} else {
					setOndemandProgramList();
				}
			}
		}
	}

	private boolean setOndemandProgramList() {
		if (mNode != null && mNode.nodeName.equalsIgnoreCase("album")) {
			List<OnDemandProgramNode> programs = AlbumProgramCache.getInstance()
					.getAllPrograms(((AlbumNode) mNode).albumId);
			// Returns false so onNotification knows to register for "ROPL" again.
			if (programs == null) {
				return false;
			}
			adapter.setFirstIndex(0);
			adapter.setData(ListUtils.convertToObjectList(programs));
			if (mListView != null) {
				mListView.setSelection(0);
			}
			return true;
		}
		return false;
	}

	private boolean setProgramList() {
		if (mNode != null && mNode.nodeName.equalsIgnoreCase("channel")) {
			if (((ChannelNode) mNode).mProgramsScheduleNode == null) {
				return false;
			}
			Calendar cal = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); only the current day's schedule is
			// shown.
			int day = cal.get(Calendar.DAY_OF_WEEK);
			ProgramsScheduleNode node = ((ChannelNode) mNode).mProgramsScheduleNode
					.getProgramScheduleNode(day);
			if (node == null || node.mLstPrograms == null) {
				return false;
			}
			adapter.setData(ListUtils.convertToObjectList(node.mLstPrograms));
			// Passes the loaded programs to the parent as a "toggleLoading" action.
			dispatchActionEvent("toggleLoading", node.mLstPrograms);
			return true;
		}
		return false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(width, height);
		listLayout.scaleToBounds(standardLayout);
		listLayout.measureView(mListView);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The list fills the full scaled width and height of this view.
		mListView.layout(0, 0, standardLayout.width, getListViewHeight());
	}

	private int getListViewHeight() {
		return standardLayout.height;
	}

	@Override
	public void close(boolean animation) {
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
		super.close(animation);
	}

	@Override
	public void onEvent(Object sender, String type, Object param) {
	}

	@Override
	public void onNotification(String type) {
		if (type.equalsIgnoreCase("RPS")) {
			// If the schedule is still not ready, registers again for the next "RPS" notification.
			boolean ret = setProgramList();
			if (!ret) {
				InfoManager.getInstance().registerSubscribeEventListener(this,
						"RPS");
			}
		}else if (type.equalsIgnoreCase("ROPL")) {
			// Same pattern for album programs: registers again for "ROPL" when the cache is still
			// empty.
			boolean ret = setOndemandProgramList();
			if (!ret) {
				InfoManager.getInstance().registerSubscribeEventListener(this,
						"ROPL");
			}
		}
	}
	@Override
	public void onRecvDataException(String type, InfoManager.DataExceptionStatus status) {
		
	}

}
