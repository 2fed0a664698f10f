/*
 * Paints the launch screen directly on the canvas. It draws the theme color, a logo, an optional
 * market icon, a version string and an optional market label, each placed by a 480x800 design
 * layout scaled in onMeasure. mPublish is fixed to NORMAL, and that constant picks the version,
 * market and icon layouts, the icon resource and the market name. With NORMAL, getIconRes gives -1
 * and getMarket gives null, so no icon is drawn. The market label then appears only when the
 * channel name is "测试版".
 */
package fm.qingting.qtradio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.jalrovio.R;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.logger.QTLogger;
import fm.qingting.qtradio.manager.ThemeManager;

public class LaunchView extends ViewImpl {
	public final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
	private final ViewLayout logoLayout = standardLayout.createChildLT(184, 46, 148, 150, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout spLayout = standardLayout.createChildLT(470, 14, 5, 295, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout copyrightLayout = standardLayout.createChildLT(480, 40, 0, 10, ViewLayout.SCALE_FLAG_SLTCW);
	/**
	 * Field initializers run in order, so this must stay above the three layouts that are derived
	 * from it.
	 */
	private final publish mPublish=publish.NORMAL;
	private final ViewLayout iconLayout=mPublish.getIconLayout();
	private final ViewLayout versionLayout=mPublish.getVersionLayout();
	private final ViewLayout marketLayout=mPublish.getMarketLayout();
	private final Paint mPaint = new Paint();
	private final Paint mTitlePaint = new Paint();
	/**
	 * NORMAL and SHOUFA share the market and icon layouts. They differ in the version box's left
	 * margin (160 or 0), in the icon resource and in the market name.
	 */
	private static enum publish{
		NORMAL,
		SHOUFA;
		public ViewLayout getVersionLayout(){
			ViewLayout result=null;
			switch(this){
			case NORMAL:result=ViewLayout.createViewLayoutWithBoundsLT(160, 40, 480, 800, 160, 70, ViewLayout.SCALE_FLAG_SLTCW);break;
			case SHOUFA:result=ViewLayout.createViewLayoutWithBoundsLT(160, 40, 480, 800, 0, 70, ViewLayout.SCALE_FLAG_SLTCW);break;
			}
			return result;
		}
		public ViewLayout getMarketLayout(){
			ViewLayout result=null;
			switch(this){
			case NORMAL:
			case SHOUFA:result=ViewLayout.createViewLayoutWithBoundsLT(160, 40, 480, 800, 320, 70, ViewLayout.SCALE_FLAG_SLTCW);break;
			}
			return result;
		}
		public ViewLayout getIconLayout(){
			ViewLayout result=null;
			switch(this){
			case NORMAL:
			case SHOUFA:result=ViewLayout.createViewLayoutWithBoundsLT(151, 106, 480, 800, 165, 60, ViewLayout.SCALE_FLAG_SLTCW);break;
			}
			return result;
		}
		/**
		 * -1 means no icon, which drawMarketIcon checks before loading a bitmap.
		 */
		public int getIconRes(){
			int result=-1;
			switch(this){
			case SHOUFA:result=R.drawable.s_logo_91_android_market;break;
			}
			return result;
		}
		public String getMarket(){
			String result=null;
			switch(this){
			case SHOUFA:result="联合首发";break;
			}
			return result;
		}
	}
	public LaunchView(Context context) {
		super(context);
		mPaint.setColor(Color.WHITE);
		mTitlePaint.setColor(Color.WHITE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		drawBg(canvas);
		drawMarketIcon(canvas);
		drawVersion(canvas);
		drawMarket(canvas);
		canvas.restore();
	}

	private void drawBg(Canvas canvas) {
		// The background is painted before onDraw runs, so a theme color change set here shows
		// from the next draw.
		setBackgroundColor(ThemeManager.getThemeDefaultColor());
		// The logo is cached under the parent key "launch".hashCode() rather than under this view.
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), "launch".hashCode(), ThemeManager.getResId("navi_logo"));
		canvas.drawBitmap(bitmap, null, ThemeManager.getSimpleRectLT(standardLayout, logoLayout), mPaint);
	}

	private void drawCopyright(Canvas canvas) {
		String copyright = getContext().getString(R.string.copyright);
		Rect rect = new Rect();
		mPaint.getTextBounds(copyright, 0, copyright.length(), rect);
		canvas.drawText(copyright, (standardLayout.width - rect.left - rect.right) / 2, standardLayout.height - copyrightLayout.topMargin, mPaint);
	}
	private void drawMarketIcon(Canvas canvas){
		if(mPublish.getIconRes()>=0){
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, mPublish.getIconRes());
		canvas.drawBitmap(bitmap, null, ThemeManager.getSimpleRectLB(standardLayout, iconLayout), mPaint);
		}
	}
	private void drawVersion(Canvas canvas) {
		String version = "Version: "+QTLogger.getInstance().getVersionName(getContext());
		Rect rect = new Rect();
		mTitlePaint.getTextBounds(version, 0, version.length(), rect);
		// Centers the text in a box whose bottom edge sits topMargin above the view's bottom.
		// Because rect.top is negative, adding it lifts the baseline. At design size, with bounds
		// top -14 and bottom 3, y = 800 - 70 - (40 - 14 + 3) / 2 = 716, which centers the text
		// within 690..730.
		canvas.drawText(version, versionLayout.leftMargin+ (versionLayout.width - rect.left - rect.right) / 2,
				standardLayout.height - versionLayout.topMargin-(versionLayout.height+rect.top+rect.bottom)/2, mTitlePaint);
	}

	private void drawMarket(Canvas canvas) {
		String marketName=mPublish.getMarket();
		String channelName=QTLogger.getInstance().getChannelName(getContext());
		// Without a market name, a label is drawn only for the "测试版" channel; otherwise nothing is
		// drawn. The null check guards the equals call.
		if(marketName==null&&channelName!=null&&channelName.equals("测试版")){
			marketName=channelName;
		}
		else if(marketName==null){
			return;
		}
		Rect rect = new Rect();
		mTitlePaint.getTextBounds(marketName, 0, marketName.length(), rect);
		canvas.drawText(marketName, marketLayout.leftMargin+ (marketLayout.width - rect.left - rect.right) / 2,
				standardLayout.height - marketLayout.topMargin-(marketLayout.height+rect.top+rect.bottom)/2, mTitlePaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int w = MeasureSpec.getSize(widthMeasureSpec);
		final int h = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(w, h);
		logoLayout.scaleToBounds(standardLayout);
		spLayout.scaleToBounds(standardLayout);
		copyrightLayout.scaleToBounds(standardLayout);
		iconLayout.scaleToBounds(standardLayout);
		versionLayout.scaleToBounds(standardLayout);
		marketLayout.scaleToBounds(standardLayout);
		// Version and market text use half the version box height, 20 at design size.
		mTitlePaint.setTextSize(versionLayout.height*0.5f);
		mPaint.setTextSize(copyrightLayout.height * 0.45f);
		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}
}
