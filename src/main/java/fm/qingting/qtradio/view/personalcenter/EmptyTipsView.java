/*
 * Draws an empty-state message on a themed background: a centered title and a longer hint text,
 * both chosen by the TIPTYPE given at construction. onMeasure scales the layouts and sets the text
 * sizes from the view width. onDraw then wraps and paints the title and hint with a fresh
 * StaticLayout on every draw, under the skin's draw filter. TIPTYPE holds the strings for each
 * type, and Download and None share the download wording.
 */
package fm.qingting.qtradio.view.personalcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;

public class EmptyTipsView extends ViewImpl {

	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
	/**
	 * Base boxes on the 480 by 800 design: the title starts 90 down, the hint text starts 160 down
	 * with a 20 margin on each side, and the icon box is 406 by 250 at 320 down.
	 */
	private final ViewLayout iconLayout = standardLayout.createChildLT(406, 250, 0, 320, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout titleLayout = standardLayout.createChildLT(480, 40, 0, 90, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout textLayout = standardLayout.createChildLT(480, 40, 20, 160, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	
	/**
	 * Fixed at construction; it selects the strings and, in drawIcon, whether an icon is drawn.
	 */
	private TIPTYPE mTipType=TIPTYPE.None;
	
	private final DrawFilter filter;	
	private final TextPaint textPaint; 
	private final TextPaint titlePaint;
	private final Paint mPaint;

	public EmptyTipsView(Context context, TIPTYPE tip) {
		super(context);
		filter = SkinManager.getInstance().getDrawFilter();
		textPaint=new TextPaint();
		titlePaint=new TextPaint();
		mPaint=new Paint();
		mTipType=tip;
		setBackgroundColor(ThemeManager.getBackgroundColor());	
		textPaint.setColor(ThemeManager.getTextColorSubInfo());
		titlePaint.setColor(ThemeManager.getTextColorNormal());
	}
	public EmptyTipsView(Context context) {
		// Without a type, the view shows the None strings, which are the download ones.
		this(context,TIPTYPE.None);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The outer save and restore undo setDrawFilter once both texts are drawn.
		canvas.save();
		canvas.setDrawFilter(filter);
		drawTitle(canvas);
		drawTip(canvas);
		canvas.restore();
	}

	/**
	 * History and None get no icon. Other types scale the getRes bitmap into an iconLayout-sized
	 * box, centered horizontally, with its top at iconLayout.topMargin.
	 */
	private void drawIcon(Canvas canvas) {
		if((mTipType!=TIPTYPE.History)&&(mTipType!=TIPTYPE.None)){
			Bitmap bitmap=BitmapResourceCache.getInstance().getResourceCache(this.getResources(), this, mTipType.getRes());
			int left = (standardLayout.width - iconLayout.width) / 2;
			int top = iconLayout.topMargin+iconLayout.height;		
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Rect(left, top-iconLayout.height, left + iconLayout.width, top), mPaint);	
		}
	}
	private void drawTitle(Canvas canvas){
		// Wraps the title to the full width and centers each line, with 1.2 line spacing.
		StaticLayout layout=new StaticLayout(mTipType.getTitle(), titlePaint, standardLayout.width, Layout.Alignment.ALIGN_CENTER, 1.2F, 1.0F, false);
		// restoreToCount undoes only this translate and leaves the filter that onDraw set.
		int cnt = canvas.save();
		canvas.translate(0, titleLayout.topMargin);
		layout.draw(canvas);
		canvas.restoreToCount(cnt);
	}

	private void drawTip(Canvas canvas) {
		// The wrap width is the full width minus the left margin on both sides. Only History
		// centers its text; the other types align to the start.
		StaticLayout layout=new StaticLayout(mTipType.getText(), textPaint, standardLayout.width-textLayout.leftMargin*2, (mTipType==TIPTYPE.History)?Layout.Alignment.ALIGN_CENTER:Layout.Alignment.ALIGN_NORMAL, 1.2F, 1.0F, false);
		int cnt = canvas.save();
		canvas.translate(textLayout.leftMargin, textLayout.topMargin);
		layout.draw(canvas);
		canvas.restoreToCount(cnt);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
		titleLayout.scaleToBounds(standardLayout);
		iconLayout.scaleToBounds(standardLayout);
		textLayout.scaleToBounds(standardLayout);
		// Text sizes follow the width at 4% and 5%, so 19.2 and 24 pixels on a 480-wide view. The
		// draw methods rely on these sizes being set here.
		textPaint.setTextSize(standardLayout.width*0.04F);
		titlePaint.setTextSize(standardLayout.width*0.05F);
		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	@Override
	public void close(boolean animation) {
		// Drops this view's cached bitmaps before the base close runs.
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this,0);
		super.close(animation);
	}
	public enum TIPTYPE{
		Download, Collection, NovelSubscribe,PodcastSubscribe,Reserve,History,None;
		/**
		 * Starts from the download hint. Download, None and the default case keep it, and every
		 * other type replaces it.
		 */
		public String getText(){
			String text="下载方法：在节目单页面点击右上方下载进入批量下载页面；或再节目单页面点击节目右方更多按钮(三个点按钮)，在弹出菜单中选择“下载”即可下载单个节目。";
			switch(this){
			case Download:
				break;
			case Collection:
				text="收藏方法：在播放页面上点击滚轮上的收藏按钮，即可收藏该电台；或在分类频道列表点击右侧加号。";
				break;
			case History:
				text="快去收听自己喜欢的电台吧!";
				break;
			case NovelSubscribe:
				text="订阅方法：在播放页面点击滚轮上的订阅按钮，即可订阅该小说。";
				break;
			case PodcastSubscribe:
				text="订阅方法：在播放页面点击滚轮上的订阅按钮，即可订阅该播客。";
				break;
			case Reserve:
				text="预约方法：在迷你播放器点击节目单按钮，出现节目单列表页面，点击有“预约”字样的节目列表即可；或在节目单页面点击“预约”字样。";
				break;
			default:
				break;
			}
			return text;
		}
		/**
		 * Same pattern as getText, applied to the title.
		 */
		public String getTitle(){
			String title="您还没有下载任何内容";
			switch(this){
			case Download:
				break;
			case Collection:
				title="您还没有收藏任何电台";
				break;
			case History:
				title="您还没有任何收听记录";
				break;
			case NovelSubscribe:
				title="您还没有订阅任何小说";
				break;
			case PodcastSubscribe:
				title="您还没有订阅任何播客";
				break;
			case Reserve:
				title="您还没有预约任何节目";
				break;
			default:
				break;
			}
			return title;
		}
		/**
		 * Every type returns 0 here.
		 */
		public int getRes(){
			return 0;
		}
	};
}
