/*
 * Builds a five-page swipeable prompt with a page counter on top, a pager of themed prompt images
 * in the middle and a download button bar at the bottom. The constructor creates the image pages,
 * registers itself as event handler for them and for the bar, and connects an adapter and a page
 * listener to the pager. onMeasure gives the pager whatever height the counter and bar leave, and
 * onLayout reuses those measured sizes, so it depends on onMeasure having run. A buttonClicked
 * event dispatches a downloadQTApp action, and page selection keeps the counter text and
 * currentIndex in step.
 */
package fm.qingting.qtradio.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.view.mychannels.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class PromptQTView extends ViewGroupViewImpl implements IEventHandler{

	public final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
					ViewLayout.FILL);

	private final ViewLayout viewpagerLayout = standardLayout
			.createChildLT(480, 800, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	
	private final ViewLayout pageTextLayout = standardLayout
			.createChildLT(480, 30, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	
	private final ViewLayout downloadLayout = standardLayout
			.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	
	private CustomViewPager mViewPager;
	
	private BottomOneBtnView mDownloadView;
	
	private List<IView> mLstViews = new ArrayList<IView>();
	
	private TextView mPageTextView;

	private int currentIndex = 0;
	
	private Paint mTextPaint = new Paint();

	public PromptQTView(Context context) {
		super(context);
		this.setBackgroundColor(ThemeManager.getBackgroundColor());
		
		mTextPaint.setColor(ThemeManager.getTextColorNormalOnDark());
		
		// Resource names run from prompt_qt_01 to prompt_qt_05, and the single leading zero fits
		// only while i stays below 10.
		for(int i = 1; i<=5;i++){
			String name = "prompt_qt_0" + Integer.toString(i); 
			PromptQTImageView imageView = new PromptQTImageView(context, name);
			imageView.setEventHandler(this);
			mLstViews.add(imageView);
		}
		
		mPageTextView = new TextView(context);
		mPageTextView.setTextColor(ThemeManager.getThemeDefaultColor());
		mPageTextView.setGravity(Gravity.CENTER);
		addView(mPageTextView);
		
		mViewPager = new CustomViewPager(context);
		mViewPager.setPagingEnabled(true);
		mViewPager.setAdapter(new PromptQTViewAdapter());
		mViewPager.setOnPageChangeListener(new PromptQTChangeListener());
		addView(mViewPager);
		
		mDownloadView = new BottomOneBtnView(context);
		mDownloadView.update("setRightText", "下载蜻蜓.fm客户端");
		mDownloadView.setEventHandler(this);
		addView(mDownloadView);
		
		mViewPager.setCurrentItem(0);
		// The counter starts at page 1, and its total of 5 is written out to match the loop bound
		// rather than read from mLstViews.
		mPageTextView.setText("1 / " + "5");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(w, h);

		pageTextLayout.scaleToBounds(standardLayout);
		pageTextLayout.measureView(mPageTextView);
		// The text size is 40% of the scaled counter height, so the 30-unit design height at 1:1
		// scale gives 12, which TextView treats as scaled pixels.
		mPageTextView.setTextSize(pageTextLayout.height * 0.4f);
		
		downloadLayout.scaleToBounds(standardLayout);
		downloadLayout.measureView(mDownloadView);
		viewpagerLayout.scaleToBounds(standardLayout);
		// The pager's scaled height is replaced by the space left over, which at design size is
		// 800 - 0 - 30 - 72 = 698.
		viewpagerLayout.height = standardLayout.height - viewpagerLayout.topMargin - pageTextLayout.height - downloadLayout.height;
		viewpagerLayout.measureView(mViewPager);

		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The bar is pinned to the bottom edge and the pager fills the gap between counter and
		// bar, using heights from the last onMeasure.
		mDownloadView.layout(0, standardLayout.height-downloadLayout.height, standardLayout.width, standardLayout.height);
		mViewPager.layout(0, viewpagerLayout.topMargin + pageTextLayout.height, standardLayout.width, standardLayout.height - downloadLayout.height);
		pageTextLayout.layoutView(mPageTextView);
	}
	
	public void close(boolean popAll){
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
		super.close(popAll);
	}

	@Override
	public void onEvent(Object sender, String type, Object param) {
		// Events from both the image pages and the download bar arrive here, and any buttonClicked
		// type, in any letter case, dispatches the download action.
		if (type.equalsIgnoreCase("buttonClicked")) {
			EventDispacthManager.getInstance().dispatchAction("downloadQTApp", null);
		}
	}
	
	/**
	 * Hands the prebuilt page views to the pager instead of creating views per position, and its
	 * state saving does nothing.
	 */
	private class PromptQTViewAdapter extends PagerAdapter {
		
		public PromptQTViewAdapter(){
			
		}

		@Override
		public int getCount() {
			return mLstViews.size();
		}

		/**
		 * Removing the view lets the same prebuilt page be added again when it comes back into
		 * range.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// currentIndex stores the raw position being prepared, which may not be the visible
			// page. The position then wraps with a non-negative modulo: 7 with 5 pages gives 2,
			// and -1 gives 4.
			int count = mLstViews.size();
			currentIndex = position;
			position = position % count;
			if (position < 0) {
				position = position + count;
			}
			((ViewPager) container).addView(mLstViews.get(position).getView());
			return mLstViews.get(position).getView();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// This works because instantiateItem returns the page view itself as the key object.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

	}
	
	private class PromptQTChangeListener implements ViewPager.OnPageChangeListener{
		
		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			int count = mLstViews.size();
			// The counter is one-based, so selecting position 2 shows "3 / 5".
			currentIndex = position % count;
			mPageTextView.setText(Integer.toString(currentIndex+1) + " / " + Integer.toString(count));
			
		}
		
	}
}
