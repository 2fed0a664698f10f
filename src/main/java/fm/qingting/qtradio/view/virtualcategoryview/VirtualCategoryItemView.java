/*
 * A list row that paints one channel entry directly on the canvas: a separator line, a press
 * highlight, a thumbnail, a name, one line of sub-info and a favourite icon. update("content")
 * stores the node (unwrapping a recommendItem to its inner node) and caches whether it is in the
 * personal collection. onMeasure scales a 480x100 reference row and precomputes rectangles, and
 * onDraw paints from them. A touch is classed on ACTION_DOWN as the row body (0) or the favourite
 * icon (1), and ACTION_UP either opens a view for the channel or toggles its favourite state. The
 * drawing helpers cast mNode to ChannelNode, so bound content must resolve to one.
 */
package fm.qingting.qtradio.view.virtualcategoryview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.utils.ImageLoader;
import fm.qingting.framework.utils.ImageLoaderHandler;
import fm.qingting.framework.view.QtListItemView;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.RecommendItemNode;

public class VirtualCategoryItemView extends QtListItemView implements
		ImageLoaderHandler {

	private final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
					ViewLayout.FILL);
	private final ViewLayout itemLayout = ViewLayout
			.createViewLayoutWithBoundsLT(480, 100, 480, 800, 0, 0,
					ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	/**
	 * Thumbnail box of 80x80 reference units, inset 20 from the row's left edge.
	 */
	private final ViewLayout thumbLayout = itemLayout.createChildLT(80, 80, 20,
			0, ViewLayout.SCALE_FLAG_SLTCW);

	private final ViewLayout nameLayout = itemLayout.createChildLT(280, 60, 10,
			0, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout infoLayout = itemLayout.createChildLT(280, 40, 10,
			50, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout favLayout = itemLayout.createChildLT(80, 80, 400,
			0, ViewLayout.SCALE_FLAG_SLTCW);
	/**
	 * Separator strip 2 units tall along the top of the row; its height also offsets the highlight
	 * mask.
	 */
	private final ViewLayout lineLayout = itemLayout.createChildLT(480, 2, 0,
			0, ViewLayout.SCALE_FLAG_SLTCW);

	private Paint iconPaint = new Paint();
	private Paint namePaint = new Paint();
	private TextPaint infoPaint = new TextPaint();

	private Paint mMaskPaint = new Paint();
	
	private Node mNode = null;
	/**
	 * Used as the parent key when bitmaps are fetched from BitmapResourceCache.
	 */
	private int hash = -2;

	private Rect mMaskRect = new Rect();
	private Rect mThumbRect = new Rect();
	private Rect mFavRect = new Rect();
	private Rect textBound = new Rect();

	/**
	 * -1 means no region is selected, 0 means the row body and 1 means the favourite icon.
	 */
	private int mSelectedIndex = -1;

	private boolean mFaved = false;

	private float mLastMotionX = 0;
	private float mLastMotionY = 0;
	/**
	 * True while a gesture that began with ACTION_DOWN is still being tracked; further events are
	 * ignored once it is cleared.
	 */
	private boolean mInTouchMode = false;
	
	private DrawFilter filter;

	public VirtualCategoryItemView(Context context, int hash) {
		super(context);
		this.hash = hash;
		namePaint.setColor(ThemeManager.getTextColorNormal());
		infoPaint.setColor(ThemeManager.getTextColorSubInfo());
		
		mMaskPaint.setColor(ThemeManager.getItemHighlightMaskColor());
		mMaskPaint.setStyle(Paint.Style.FILL);

		setOnClickListener(this);
		setItemSelectedEnable();
		filter=SkinManager.getInstance().getDrawFilter();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		standardLayout.scaleToBounds(w, h);
		itemLayout.scaleToBounds(standardLayout);
		lineLayout.scaleToBounds(itemLayout);
		thumbLayout.scaleToBounds(itemLayout);
		nameLayout.scaleToBounds(itemLayout);
		infoLayout.scaleToBounds(itemLayout);
		favLayout.scaleToBounds(itemLayout);

		// Text size is 40% of each text box's scaled height.
		namePaint.setTextSize(nameLayout.height * 0.4f);
		infoPaint.setTextSize(infoLayout.height * 0.4f);

		generateRect();
		// The measured height is the scaled row height, not the full reference frame height.
		setMeasuredDimension(standardLayout.width, itemLayout.height);
	}

	private void generateRect() {
		// The mask starts below the separator line, so the line stays visible when the row is
		// highlighted.
		mMaskRect.set(0, lineLayout.height, itemLayout.width,
				itemLayout.height);
		// The thumbnail rectangle is kept at the origin; the draw code shifts it into place and
		// then shifts it back.
		mThumbRect = new Rect(0, 0, thumbLayout.width,
				thumbLayout.height);
		mFavRect = new Rect(0, 0, favLayout.width,
				favLayout.height);
		int xoffset = favLayout.leftMargin + itemLayout.leftMargin;
		// Centres the icon vertically, e.g. a row of 100 with an 80-unit icon gives a y offset of
		// 10.
		int yoffset = (itemLayout.height - favLayout.height) / 2;
		mFavRect.offset(xoffset, yoffset);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mNode != null) {
			canvas.save();
			canvas.setDrawFilter(filter);
			drawLine(canvas);
			// The row highlights only while pressed and only if the touch began on the body rather
			// than the icon.
			drawBg(canvas, isItemPressed() && mSelectedIndex == 0);
			drawThumbAndName(canvas);
			drawSubInfo(canvas);
			drawFavIcon(canvas, isItemPressed() && mSelectedIndex == 1);
			canvas.restore();
		}
	}

	private void drawBg(Canvas canvas, boolean highlight) {
		if (highlight) {
			canvas.drawRect(mMaskRect, mMaskPaint);
		}
	}
	
	private void drawLine(Canvas canvas) {
		SkinManager.getInstance().drawHorizontalLine(canvas,
				lineLayout.leftMargin, standardLayout.width, 0, lineLayout.height);
	}

	private void drawThumb(Canvas canvas) {
		ChannelNode cNode = (ChannelNode) mNode;
		if (cNode.pic != null && !cNode.pic.equalsIgnoreCase("")) {
			Bitmap bitmap = ImageLoader.getInstance().getImage(cNode.pic,
					thumbLayout.width, thumbLayout.height);
			if (bitmap == null) {
				// Draws the placeholder while the image loads; loadImageFinish triggers the redraw
				// that shows the real bitmap.
				drawDefaultThumb(canvas);
				Log.d("Volley","call loadImage@VCategory: "+cNode.pic);
				ImageLoader.getInstance().loadImage(cNode.pic, null, this,thumbLayout.width,thumbLayout.height,this);
			} else {
				int xoffset = thumbLayout.leftMargin + itemLayout.leftMargin;
				int yoffset = (itemLayout.height - thumbLayout.height) / 2;
				mThumbRect.offset(xoffset, yoffset);
				canvas.drawBitmap(bitmap, null, mThumbRect, iconPaint);
				// Restores the origin-based rectangle so that the next draw applies the same
				// offset again.
				mThumbRect.offset(-xoffset, -yoffset);
			}
		} else {
			drawDefaultThumb(canvas);
		}
	}

	private void drawDefaultThumb(Canvas canvas) {
		Bitmap bitmap = BitmapResourceCache.getInstance()
				.getResourceCacheByParent(getResources(), hash,
						ThemeManager.getResId("default_channel_thumb"));
		int xoffset = thumbLayout.leftMargin + itemLayout.leftMargin;
		int yoffset = (itemLayout.height - thumbLayout.height) / 2;
		mThumbRect.offset(xoffset, yoffset);
		canvas.drawBitmap(bitmap, null, mThumbRect, iconPaint);
		mThumbRect.offset(-xoffset, -yoffset);
	}

	private void drawThumbAndName(Canvas canvas) {
		drawThumb(canvas);

		String name = "";
		// Only nodes named "channel" supply a name; otherwise the name stays empty and nothing is
		// drawn.
		if (mNode.nodeName.equalsIgnoreCase("channel")) {
			name = ((ChannelNode) mNode).name;
		}
		if (name != null && !name.equalsIgnoreCase("")) {
			namePaint.getTextBounds(name, 0, name.length(), textBound);
			float left = nameLayout.leftMargin + thumbLayout.leftMargin
					+ thumbLayout.width + itemLayout.leftMargin;
			// The baseline is (height - top + bottom) / 2 of the text bounds, e.g. height 60, top
			// -20, bottom 4 gives 42.
			float bottom = (nameLayout.height - textBound.top + textBound.bottom) / 2;
			canvas.drawText(name, left, bottom, namePaint);
		}
	}

	private void drawSubInfo(Canvas canvas) {
		String subInfo = "";
		if(mNode.nodeName.equalsIgnoreCase("channel")){
			subInfo=((ChannelNode)mNode).description;
		}
		// If the description is null or empty, the latest program name is shown instead.
		if (subInfo==null||subInfo.equalsIgnoreCase("")) {
			subInfo=((ChannelNode)mNode).latestProgramName;
		}
		// Truncates the text with a trailing ellipsis so that it fits the info box width.
		subInfo = TextUtils.ellipsize(subInfo, infoPaint, infoLayout.width,
				TextUtils.TruncateAt.END).toString();
		infoPaint.getTextBounds(subInfo, 0, subInfo.length(), textBound);
		float left = infoLayout.leftMargin + thumbLayout.leftMargin
				+ thumbLayout.width + itemLayout.leftMargin;
		// The info box's top margin (50 reference units) places this line below the name.
		float bottom = infoLayout.topMargin + (infoLayout.height - textBound.top + textBound.bottom) / 2;
		canvas.drawText(subInfo, left, bottom, infoPaint);
	}

	private void drawFavIcon(Canvas canvas, boolean highlight) {
		// The icon is drawn only for rank >= 0, while hit-testing on mFavRect still applies to
		// every row.
		if (((ChannelNode) mNode).rank >= 0) {
			Bitmap bitmap = BitmapResourceCache.getInstance()
					.getResourceCacheByParent(
							getResources(),
							hash,
							mFaved ? ThemeManager.getResId("channel_faved")
									: ThemeManager.getResId("channel_fav"));
			canvas.drawBitmap(bitmap, null, mFavRect, iconPaint);
		}
	}

	@Override
	public void update(String type, Object param) {
		if (type.equalsIgnoreCase("content")) {
			if (param != null) {
				mNode = (Node) param;
				// A recommendItem is replaced by its wrapped node, so all later code sees the
				// inner node.
				if(mNode.nodeName.equalsIgnoreCase("recommendItem")){
					mNode=((RecommendItemNode)mNode).mNode;
				}
				// The cached favourite flag picks the icon drawn in drawFavIcon, and doClickEvent
				// refreshes it after a toggle.
				mFaved = InfoManager.getInstance().root()
						.mPersonalCenterNode.myCollectionNode
						.isExisted(mNode);
				invalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so that this view receives the rest of the gesture, even after
		// tracking has been dropped.
		if (mInTouchMode || event.getAction() == MotionEvent.ACTION_DOWN) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = event.getX();
				mLastMotionY = event.getY();
				mInTouchMode = true;
				mSelectedIndex = getSelectedIndex();
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE: {
				mLastMotionX = event.getX();
				mLastMotionY = event.getY();
				int index = getSelectedIndex();
				// Moving into the other region cancels the selection and stops tracking, so the
				// following ACTION_UP does nothing; moving within the same region keeps the
				// selection.
				if (index != mSelectedIndex) {
					mSelectedIndex = -1;
					mInTouchMode = false;
					if (isItemPressed()) {
						invalidate();
					}
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
				mSelectedIndex = -1;
				if (isItemPressed()) {
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				doClickEvent();
				break;
			default:
				break;
			}
		}
		return true;
	}

	private int getSelectedIndex() {
		// Any point outside the favourite rectangle counts as the row body, including where no
		// icon is drawn.
		if (mNode != null && mFavRect.contains((int) mLastMotionX, (int)mLastMotionY)) {
			return 1;
		} else {
			return 0;
		}
	}

	private void doClickEvent() {
		if (mNode != null) {
			if (mSelectedIndex == 0) {
				if(mNode.nodeName.equalsIgnoreCase("channel")){
					ChannelNode n=((ChannelNode) mNode);
					// Checked in order: ContentType 2 first, then channelType 1, and any other
					// channel opens the play view.
					if(n.ContentType==2){
						ControllerManager.getInstance().openNovelDetailView(n);
					}
					else if(n.channelType == 1){
						ControllerManager.getInstance().openVirtualChannelsView(
								n);
					}
					else{
						ControllerManager.getInstance().redirectToPlayViewByNode(n);
					}
				}
			} else if (mSelectedIndex == 1) {
				// This check looks up membership by channelId, while the cached flag is computed
				// from the node itself.
				boolean faved = InfoManager
						.getInstance()
						.root()
						.mPersonalCenterNode.myCollectionNode
						.isExisted(((ChannelNode) mNode).channelId);
				if (!faved) {
					InfoManager.getInstance().root()
							.mPersonalCenterNode.myCollectionNode
							.addFavNode(mNode);
				} else {
					InfoManager.getInstance().root()
							.mPersonalCenterNode.myCollectionNode.deleteFavNode(mNode);
				}
				// The flag is read back from the collection after the change rather than simply
				// flipped.
				mFaved = InfoManager.getInstance().root()
						.mPersonalCenterNode.myCollectionNode.isExisted(
								mNode);
				invalidate();
			}
		}
	}

	/**
	 * Left empty; this row only uses the bitmap callback below.
	 */
	@Override
	public void updateImageViewFinish(boolean success, ImageView imageView, String url,
			Bitmap image) {
		
	}

	@Override
	public void loadImageFinish(boolean success, String url, Bitmap bitmap, int width,
			int height) {
		ChannelNode cNode = (ChannelNode) mNode;
		// Redraws only if the finished URL still matches the current node's picture
		// (case-insensitive), so a late result for an earlier node causes no redraw.
		if (success&&cNode!=null&& (cNode.pic != null && cNode.pic.equalsIgnoreCase(url))) {
			invalidate();
		}
				
	}

}
