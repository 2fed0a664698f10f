/*
 * Shows the channels of one subcategory in a list, with a recommendation switch header above the
 * rows, a mini player pinned to the bottom and a loading overlay until channels arrive. Data
 * enters through update("setData"), which picks the channels and passes them to initData to fill
 * the adapter; the other update ids forward work to the header or the adapter. Item, header and
 * player events come back through onEvent and leave as action events. dispatchTouchEvent sends a
 * gesture that starts on the header straight to the switch view until it ends, and list scrolling
 * pauses and resumes the header through the focus listener.
 */
package fm.qingting.qtradio.view.virtualcategoryview;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.adapter.ItemParam;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.ChannelCategoryAdapter;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.SubCategoryNode;
import fm.qingting.qtradio.view.LoadingView;
import fm.qingting.qtradio.view.player.MiniPlayerView;
import fm.qingting.qtradio.view.switchview.IFocusOutsideListener;
import fm.qingting.qtradio.view.switchview.SwitchHeaderView;
import fm.qingting.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class VirtualCategoryMainView extends ViewGroupViewImpl implements	IEventHandler {

	private ListView mListView;
	private ChannelCategoryAdapter adapter;
	private IAdapterIViewFactory factory;
	private IFocusOutsideListener listener;
	private LoadingView loadingView;
	private MiniPlayerView playerView;
	/**
	 * Design space of 480x800; onMeasure rescales it and both child layouts to the real size
	 * before anything is measured or laid out.
	 */
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(
			480, 800, 480, 800, 0, 0, ViewLayout.FILL);
	private final ViewLayout listLayout = standardLayout.createChildLT(480, 800,
			0, 0,ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout miniLayout = standardLayout.createChildLT(480, 72,
			0, 0,ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

	private SwitchHeaderView switchView;
	/**
	 * True for a gesture whose ACTION_DOWN landed on the header; it is only reset on the next
	 * qualifying ACTION_DOWN.
	 */
	private boolean isHeadInTouchMode = false;
	private boolean mListLoadCompleted = false;
	/**
	 * Category id of the last accepted list, compared case-insensitively with the first node's
	 * categoryId to decide whether the list jumps back to the top.
	 */
	private String mLastCategoryId = "";
	private boolean mNeedResetIndex = true;
	private List<Node> mLstNodes = new ArrayList<Node>();

	public VirtualCategoryMainView(Context context) {
		super(context);
		// Captured once so every item view the factory creates later receives the same value.
		final int hash = hashCode();
		setBackgroundColor(ThemeManager.getBackgroundColor());

		factory = new IAdapterIViewFactory() {
			@Override
			public IView createView(int position) {
				return new VirtualCategoryItemView(getContext(), hash);
			}
		};

		List<Object> data = new ArrayList<Object>();
		adapter = new ChannelCategoryAdapter(data, factory);
		adapter.setEventHandler(this);

		mListView = new ListView(context);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setCacheColorHint(0);
		mListView.setDivider(null);
		mListView.setHeaderDividersEnabled(false);
		mListView.setSelector(android.R.color.transparent);

		switchView = new SwitchHeaderView(context);

		mListView.addHeaderView(switchView);
		switchView.setEventHandler(this);
		// The header doubles as the list's focus listener, so touch scrolling pauses it and coming
		// to rest resumes it.
		setOnScrollHandler(switchView);
		mListView.setAdapter(adapter);
		mListView.setCacheColorHint(0);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (listener != null) {
						listener.onFocusOutside();
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (listener != null) {
						listener.onFocusBack();
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		addView(mListView);

		loadingView = new LoadingView(context);
		// Nothing is loaded yet, so the loading view starts visible.
		toggleLoading(mListLoadCompleted);
		addView(loadingView);

		playerView = new MiniPlayerView(context);
		// Added last, so the player is drawn above the list and the loading view.
		addView(playerView);
		playerView.setEventHandler(this);
	}

	private void toggleLoading(boolean loadCompleted) {
		if (loadingView != null) {
			loadingView.setVisibility(loadCompleted ? View.INVISIBLE : View.VISIBLE);
		}
	}

	private void setOnScrollHandler(IFocusOutsideListener h) {
		listener = h;
	}

	@Override
	public void update(String id, Object object) {
		// Acts only on a non-empty list whose first node is named "subcategory"; anything else is
		// ignored and the current rows and loading state stay.
		if (id.equalsIgnoreCase("setData")) {
			if (object != null
					&& ((List) object).size() != 0
					&& ((Node) ((List) object).get(0)).nodeName
							.equalsIgnoreCase("subcategory")) {
				String id2Compare = ((SubCategoryNode) ((List) object).get(0)).categoryId;
				// Example: the same category delivered again sets mNeedResetIndex false, so the
				// refreshed rows keep the current scroll position.
				if (!mLastCategoryId.equalsIgnoreCase(id2Compare)) {
					mNeedResetIndex = true;
					mLastCategoryId = id2Compare;
				} else {
					mNeedResetIndex = false;
				}
				mLstNodes.clear();
				List<SubCategoryNode> lstNodes = (List<SubCategoryNode>) object;
				// Show the channels of the first subcategory that has any, skipping the "hottest" one
				for (int i = 0; i < lstNodes.size(); i++) {
					// Subcategories without a channel list are skipped; the break means only the
					// first match is shown, and if none matches mLstNodes stays empty and the
					// loading view reappears.
					if (lstNodes.get(i).getLstChannels() != null&&!lstNodes.get(i).name.equals("最热门")) {
						for (int j = 0; j < lstNodes.get(i).getLstChannels()
								.size(); j++) {
							mLstNodes.add(lstNodes.get(i).getLstChannels()
									.get(j));
						}
						break;
					}
				}
				initData(mLstNodes);
			}
		} else if (id.equalsIgnoreCase("setRecommendData")) {
			switchView.update(id, object);
		} else if (id.equalsIgnoreCase("refreshHeadset")) {
			// The object must be an Integer; anything else fails the cast.
			int position = (Integer) object;
			adapter.showHeadSet(position);
		} else if (id.equalsIgnoreCase("activate")) {
			if (object != null) {
				// A null object leaves the header's state untouched.
				if ((Boolean) object) {
					switchView.onFocusBack();
				} else {
					switchView.onFocusOutside();
				}
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(width, height);

		listLayout.scaleToBounds(standardLayout);
		listLayout.measureView(mListView);

		miniLayout.scaleToBounds(standardLayout);
		miniLayout.measureView(playerView);

		standardLayout.measureView(loadingView);

		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The list ends where the player begins; at the 480x800 design size that is 800 - 72 =
		// 728.
		mListView.layout(0, listLayout.topMargin, listLayout.width,
				standardLayout.height - miniLayout.height);
		playerView.layout(0, standardLayout.height - miniLayout.height,
				miniLayout.width, standardLayout.height);
		standardLayout.layoutView(loadingView);
	}

	private void initData(List<Node> listNode) {
		adapter.setData(ListUtils.convertToObjectList(listNode));
		// Counts as loaded only when at least one channel arrived.
		mListLoadCompleted = listNode != null && listNode.size() > 0;
		toggleLoading(mListLoadCompleted);
		if (mNeedResetIndex) {
			mListView.setSelection(0);
		}
	}

	@Override
	public void onEvent(Object sender, String type, Object param) {
		if (type.equalsIgnoreCase("itemCallback")) {
			// The item's ItemParam payload is re-sent as a "selectCategory" action.
			dispatchActionEvent("selectCategory", ((ItemParam) param).param);
		} else if (type.equalsIgnoreCase("select")) {
			dispatchActionEvent(type, param);
		} else if (type.equalsIgnoreCase("toPlayView")) {
			dispatchActionEvent(type, param);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stays true whenever the event goes to the header instead of the normal dispatch.
		boolean ret = true;
		// A gesture that starts on the list header is forwarded to the switch view
		if (ev.getAction() == MotionEvent.ACTION_DOWN
				&& mListView.getFirstVisiblePosition() == 0) {
			isHeadInTouchMode = false;
			// With the first visible position at 0 this child is the header; its hit rect is in
			// list coordinates, so the list's top is added to match this view's touch coordinates.
			View topView = mListView.getChildAt(0);
			Rect hitRect = new Rect();
			topView.getHitRect(hitRect);
			hitRect.top += mListView.getTop();
			hitRect.bottom += mListView.getTop();
			boolean isInTouchArea = hitRect.contains((int) ev.getX(), (int) ev
					.getY());
			if (isInTouchArea) {
				isHeadInTouchMode = true;
				// super is skipped, so the list never sees this gesture.
				switchView.dispatchTouchEvent(ev);
			} else {
				ret = super.dispatchTouchEvent(ev);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL
				|| ev.getAction() == MotionEvent.ACTION_UP) {
			// In header mode the gesture's end also goes to the header, so it receives a complete
			// sequence.
			if (isHeadInTouchMode) {
				switchView.dispatchTouchEvent(ev);
			} else {
				isHeadInTouchMode = false;
				ret = super.dispatchTouchEvent(ev);
			}
		} else {
			if (isHeadInTouchMode) {
				switchView.dispatchTouchEvent(ev);
			} else {
				ret = super.dispatchTouchEvent(ev);
			}
		}
		return ret;
	}

	@Override
	public void setActivate(boolean activate) {
		super.setActivate(activate);
		// Routed through update so activation resumes the header and deactivation pauses it.
		update("activate", activate);
	}

	@Override
	public void close(boolean animation) {
		// Header, bitmap cache and player are released before the base close runs.
		switchView.close(animation);
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
		playerView.destroy();
		super.close(animation);
	}

}
