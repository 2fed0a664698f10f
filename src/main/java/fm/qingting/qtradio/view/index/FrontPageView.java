/*
 * Hosts the home screen: a tab strip on top, a swipeable three-page pager in the middle and a mini
 * player docked at the bottom. The constructor builds the personal, subscription and category
 * pages in parallel lists of views and titles. It hands the titles to the tab strip and starts on
 * page 1. Tab taps arrive through onEvent and move the pager, while page changes are pushed back
 * to the tab strip through onPageSelected. Data updates from outside are routed by type to the
 * page that owns them.
 */
package fm.qingting.qtradio.view.index;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.view.mychannels.CustomViewPager;
import fm.qingting.qtradio.view.mychannels.MyChannelsView;
import fm.qingting.qtradio.view.player.MiniPlayerView;
import fm.qingting.qtradio.view.user.UserInfoView;

import java.util.ArrayList;
import java.util.List;

public class FrontPageView extends ViewGroupViewImpl implements IEventHandler {
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL );
    /**
     * The negative top margin makes the pager start 20 reference pixels above the tab strip's
     * bottom edge, overlapping it.
     */
    private final ViewLayout viewpagerLayout = standardLayout.createChildLT(480, 800, 0, -20, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout miniLayout = standardLayout.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout tabLayout = standardLayout.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * Pager pages, index-aligned with mLstTitles; the adapter and the tab strip both rely on that
     * order.
     */
    private List<IView> mLstViews = new ArrayList<IView>();
    private List<String> mLstTitles = new ArrayList<String>();

    private int currentIndex = 0;

    private MiniPlayerView mPlayerView;
    private UserInfoView mUserInfoView;
    private MyChannelsView mMyChannelsView;
    private NewsContentCategoryView mContentView;

    private CustomViewPager mViewPager;
    private PageTabView mPageTabView;

    public FrontPageView(Context context) {
        super(context);

        setBackgroundColor(ThemeManager.getBackgroundColor());

        mPlayerView = new MiniPlayerView(context);
        addView(mPlayerView);

        mUserInfoView = new UserInfoView(context);
        mLstViews.add(mUserInfoView);
        mLstTitles.add("个人中心");

        mMyChannelsView = new MyChannelsView(context);
        mMyChannelsView.setEventHandler(this);
        mLstViews.add(mMyChannelsView);
        mLstTitles.add("我的订阅");

        mContentView = new NewsContentCategoryView(context);
        mContentView.setEventHandler(this);
        mLstViews.add(mContentView);
        mLstTitles.add("内容分类");

        mViewPager = new CustomViewPager(context);
        mViewPager.setPagingEnabled(true);
        mViewPager.setAdapter(new MyPageViewAdapter());
        mViewPager.setOnPageChangeListener(new MyPageChangeListener());
        // The tab strip is added after the pager, so it is drawn on top of the overlapping strip
        // of the pager.
        addView(mViewPager);

        mPageTabView = new PageTabView(context);
        mPageTabView.setEventHandler(this);
        addView(mPageTabView);

        mPageTabView.update("setData", mLstTitles);
        mUserInfoView.update("setData", null);

        // Opens on the subscriptions page, the second entry in the list.
        mViewPager.setCurrentItem(1);
    }

    @Override
    public void update(String type, Object param) {
        // Recommendation and category data both go to the category page; collection data goes to
        // the subscriptions page; other types are ignored.
        if (type.equalsIgnoreCase("setRecommendData")) {
            mContentView.update(type, param);
        } else if (type.equalsIgnoreCase("setCollectionData")) {
            mMyChannelsView.update(type, param);
        } else if (type.equalsIgnoreCase("setCategoryData")) {
            mContentView.update(type, param);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only back-key presses are passed on, to the subscriptions page; every other key event
        // returns false without reaching any child.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            return mMyChannelsView.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        int h = View.MeasureSpec.getSize(heightMeasureSpec);

        standardLayout.scaleToBounds(w, h);

        tabLayout.scaleToBounds(standardLayout);
        tabLayout.measureView(mPageTabView);

        miniLayout.scaleToBounds(standardLayout);
        miniLayout.measureView(mPlayerView);

        viewpagerLayout.scaleToBounds(standardLayout);
        // With the reference sizes the pager height is 800 - 72 - 72 - (-20) = 676, which fills
        // the space from y 52 down to the top of the mini player at 728.
        viewpagerLayout.height = standardLayout.height - miniLayout.height - tabLayout.height - viewpagerLayout.topMargin;
        viewpagerLayout.measureView(mViewPager);

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each child is placed from the layout values computed in onMeasure, so measurement must
        // have run first.
        mPlayerView.layout(0, standardLayout.height - miniLayout.height, standardLayout.width, standardLayout.height);
        mPageTabView.layout(0, 0, tabLayout.width, tabLayout.height);
        mViewPager.layout(0, tabLayout.height + viewpagerLayout.topMargin, standardLayout.width, standardLayout.height - miniLayout.height);
    }

    @Override
    public void onEvent(Object target, String type, Object param) {
        if (type.equalsIgnoreCase("selectTab")) {
            // selectTab expects an Integer page index and enable_pager_slide a Boolean; other
            // parameter types would fail the cast.
            currentIndex = (Integer) param;
            mViewPager.setCurrentItem(currentIndex);
        } else if (type.equalsIgnoreCase("selectRecommend")) {
            dispatchActionEvent(type, param);
        } else if (type.equalsIgnoreCase("enable_pager_slide")) {
            mViewPager.setPagingEnabled((Boolean) param);
        }
    }

    @Override
    public void close(boolean animation) {
        // Drops the bitmaps cached for this view before the framework closes it.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }

    private class MyPageViewAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mLstViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Position is reduced modulo the page count, with negatives wrapped upward; since getCount
         * equals the list size, positions 0..2 map to themselves. The same view object is added
         * and returned, which is what isViewFromObject compares by identity. The call also
         * overwrites currentIndex with the position being built.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int size = mLstViews.size();
            currentIndex = position;
            int currentPosition = position % size;
            if (currentPosition < 0) {
                currentPosition += size;
            }
            ((ViewPager) container).addView(mLstViews.get(currentPosition).getView());
            return mLstViews.get(currentPosition).getView();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        /**
         * Selecting page 2 by swipe sends changeIndex 2 to the tab strip; a tab tap ends here as
         * well after setCurrentItem.
         */
        @Override
        public void onPageSelected(int position) {
            final int size = mLstViews.size();
            currentIndex = position % size;
            mPageTabView.update("changeIndex", currentIndex);
        }
    }
}
