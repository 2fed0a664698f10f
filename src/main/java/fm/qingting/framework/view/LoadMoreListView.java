/*
 * A list view with a footer that asks a listener for more rows once scrolling nears the end of the
 * list. The scroll callback sets a loading flag when it sends a request, and no new request goes
 * out until cancelLoadState clears that flag. The footer is driven by string commands sent through
 * update.
 */
package fm.qingting.framework.view;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class LoadMoreListView extends ListView {
	private int mPreloadOffset = 0;
	private boolean mIsLoadingMore;
	private LoadMoreFootView mFooterView;
	private onLoadMoreListener mLoadMoreListener;

	public interface onLoadMoreListener {
		public void onLoadMore(int lastVisiblePos);
	}

	public LoadMoreListView(Context context) {
		super(context);
		mFooterView = new LoadMoreFootView(context);
		addFooterView(mFooterView);
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				//如果所有的项目都可见，则隐藏footview
				if (visibleItemCount == totalItemCount) {
					hideFooterView();

				} else {
					// For example, with totalItemCount 20 and offset 3, the first visible row 12
					// and 5 visible rows give 12+5=17 >= 17, so a load fires.
					if (mIsLoadingMore == false) {
						//是否可以继续加载下一页
						if (firstVisibleItem + visibleItemCount >= (totalItemCount - mPreloadOffset)) {
							//继续加载下一页
							dispatchLoadMoreEvent(totalItemCount);
						}
					}
				}
			}
		});
	}

	public void setPreloadOffset(int offset) {
		mPreloadOffset = offset;
	}
	
	public void hideFooterView() {
		mFooterView.update("hideLoad", null);
	}

	public void setOnLoadMoreListener(onLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	private void dispatchLoadMoreEvent(int cnt) {
		// With no listener nothing happens and the flag stays clear. The listener receives
		// totalItemCount as lastVisiblePos.
		if (mLoadMoreListener != null) {
			mIsLoadingMore = true;
			showLoadState();
			mLoadMoreListener.onLoadMore(cnt);
		}
	}

	/**
	 * Callers must call this when a load ends, or later scrolls never dispatch another load.
	 */
	public void cancelLoadState() {
		mIsLoadingMore = false;
		mFooterView.update("cancelLoading", null);
	}

	private void showLoadState() {
		mIsLoadingMore = true;
		mFooterView.update("showLoading", null);
	}
}
