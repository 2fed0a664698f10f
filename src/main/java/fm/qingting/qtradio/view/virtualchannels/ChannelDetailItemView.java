/*
 * Draws one list row for a program node straight onto a Canvas, with no child views: a background,
 * a "more" icon at the right, the title, and a second line whose content depends on the node type
 * ("program" or "ondemandprogram") and on its play status. update("content", node) binds the node
 * and caches its status. onMeasure scales the ViewLayout tree and then precomputes the text sizes
 * and rects that every draw helper reads. The sub-info helpers pass a running x offset from left
 * to right. The touch-down point saved in dispatchTouchEvent lets onClick tell a tap on the more
 * area, which dispatches a popup action, from a tap on the row, which toggles a reservation or
 * opens the player.
 */
package fm.qingting.qtradio.view.virtualchannels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.utils.ImageLoaderHandler;
import fm.qingting.framework.view.QtListItemView;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;

public class ChannelDetailItemView extends QtListItemView implements
		ImageLoaderHandler {
	/**
	 * Root of the layout tree, declared at 480x800. itemLayout is scaled from it, and every other
	 * layout is scaled from itemLayout in onMeasure.
	 */
	private final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
					ViewLayout.FILL);
	/**
	 * The row itself. Its height becomes the view's measured height, and its left margin shifts
	 * most x positions.
	 */
	private final ViewLayout itemLayout = standardLayout.createChildLT(464, 96,
			8, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout bgLayout = itemLayout.createChildLT(464, 90, 0, 0,
			ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout insideLayout = itemLayout.createChildLT(462, 88, 0, 0,
			ViewLayout.SCALE_FLAG_SLTCW);
	/**
	 * Its rect becomes mLivingRect, and its width pushes the title right while this node is
	 * playing.
	 */
	private final ViewLayout livingLayout = itemLayout.createChildLT(40, 40,
			15, 6, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout liveLableLayout = itemLayout.createChildLT(38, 20,
			10, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	/**
	 * Besides sizing the reserved icon, its leftMargin serves as the x column for the right-hand
	 * sub-info text and bounds the ellipsize width of the left text.
	 */
	private final ViewLayout reserveLabelLayout = itemLayout.createChildLT(53,
			20, 300, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout programLayout = itemLayout.createChildLT(450, 54,
			10, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout channelnameLayout = itemLayout.createChildLT(464,
			36, 10, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout iconLayout = itemLayout.createChildLT(21, 21, 25,
			0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout numberLayout = itemLayout.createChildLT(100, 25, 4,
			61, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	/**
	 * Only leftMargin is read, as the gap after a state label.
	 */
	private final ViewLayout timeLayout = itemLayout.createChildLT(4, 4, 4, 0,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	/**
	 * The negative left margin pulls the icon inside the row's right edge. isMorePressed treats
	 * four times this width as the tap zone.
	 */
	private final ViewLayout moreLayout = itemLayout.createChildLT(8, 40, -10,
			0, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout dateLayout = itemLayout.createChildLT(150, 36,
			130, 0, ViewLayout.SCALE_FLAG_SLTCW);
	
	private final DrawFilter filter = SkinManager.getInstance().getDrawFilter();

	private final TextPaint mProgramPaint = new TextPaint();
	private final TextPaint mProgramHighlightPaint = new TextPaint();
	private final TextPaint mChannelPaint = new TextPaint();
	private final Paint mPaint = new Paint();
	private final Paint mBgNormalPaint = new Paint();
	private final Paint mBgHighlightPaint = new Paint();
	private final Paint mBgPaint = new Paint();
	/**
	 * Scratch rect overwritten by every getTextBounds call, so it is valid only right after that
	 * call.
	 */
	private Rect textBound = new Rect();
	/**
	 * The label and icon rects sit at x = 0. Draw code offsets them to the current x and then
	 * shifts them back.
	 */
	private Rect mLiveRect = new Rect();
	private Rect mReserveRect = new Rect();
	private Rect mIconRect = new Rect();
	private Rect mBgRect = new Rect();
	private Rect mInsideBgRect = new Rect();
	private Rect mMoreRect = new Rect();

	private Node mNode;

	private Rect mLivingRect = new Rect();

	/**
	 * Owner key for BitmapResourceCache lookups of this row's icons.
	 */
	private int hash = -24;

	private int curNodePlayStatus = 3;

	/**
	 * Colours are set once here. Text sizes depend on the measured size, so they are set in
	 * onMeasure. Registering itself as the click listener routes taps to onClick below.
	 */
	public ChannelDetailItemView(Context context, int hash) {
		super(context);
		this.hash = hash;
		mProgramPaint.setColor(ThemeManager.getTextColorNormal());
		mProgramHighlightPaint.setColor(ThemeManager.getTextColorHighlight());
		mChannelPaint.setColor(ThemeManager.getTextColorSubInfo());
		mBgPaint.setColor(ThemeManager.getSeperateLineUpperColor());
		mBgPaint.setStyle(Paint.Style.FILL);
		mBgNormalPaint.setColor(ThemeManager.getBackgroundColor());
		mBgHighlightPaint.setColor(ThemeManager.getItemHighlightMaskColor());
		setOnClickListener(this);
		setItemSelectedEnable();
	}

	@Override
	public void update(String id, Object object) {
		// Only the "content" id binds a node. Any other id is ignored.
		if (id.equalsIgnoreCase("content")) {
			mNode = (Node) object;
			// Caches the play status once per bind. drawSubInfo, drawLeft, drawRight and drawTime
			// read this cached value, not the node's current status. An on-demand program counts
			// as status 3.
			curNodePlayStatus = mNode.nodeName.equalsIgnoreCase("program") ? ((ProgramNode) mNode)
					.getCurrPlayStatus() : 3;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a node has been bound.
		if (mNode != null) {
			canvas.setDrawFilter(filter);
			canvas.save();
			// The background goes first so that the icon and text paint over it.
			drawBg(canvas);
			drawMore(canvas);
			drawTitle(canvas);
			drawSubInfo(canvas);
			canvas.restore();
		}
	}

	/**
	 * A program at status 3 shows its duration, then its update date. Other statuses show a state
	 * label, then the start-end time. An on-demand program shows an icon with a number, the update
	 * date and its duration.
	 */
	private void drawSubInfo(Canvas canvas) {
		int offset;
		if (mNode.nodeName.equalsIgnoreCase("program")) {
			if (curNodePlayStatus == 3) {
				offset = drawLeft(canvas);
				// Clamps the right-hand text to a fixed column so dates line up from row to row.
				// If the left text ends at x=200 and the scaled margin is 300, the date starts at
				// 300; if it ends at 350, the date starts at 350.
				if (offset <= reserveLabelLayout.leftMargin) {
					offset = reserveLabelLayout.leftMargin;
				}
				drawRight(canvas, offset);
			} else {
				int left = channelnameLayout.leftMargin + itemLayout.leftMargin;
				// drawStateLabel reads the node's live status, while drawRight reads the cached
				// one.
				offset = drawStateLabel(canvas, left);
				drawRight(canvas, offset);
			}
		} else if (mNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
			drawNumber(canvas, channelnameLayout.leftMargin);
			drawUpdateDate(canvas);
			drawTime(canvas, reserveLabelLayout.leftMargin);
		}

	}

	private void drawUpdateDate(Canvas canvas) {
		int y, x;
		String str;
		str = "更新:"+getUpdateTime(mNode);
		mChannelPaint.getTextBounds(str, 0, str.length(), textBound);
		x = dateLayout.leftMargin;
		// textBound.top is negative, so this centres the glyph box in an icon-height band under
		// the title band. With an icon height of 21, top -15 and bottom 3, (21+15-3)/2 = 16 below
		// the band top.
		y = programLayout.height + (iconLayout.height - textBound.top - textBound.bottom)
				/ 2;
		canvas.drawText(str, x, y, mChannelPaint);
	}

	/**
	 * Stored times are in seconds and are multiplied by 1000 for formatting. An unparsable
	 * on-demand value, or any other node type, falls back to the current time.
	 */
	private String getUpdateTime(Node node) {
		String dateStr;
		long updateTime;
		if (node.nodeName.equalsIgnoreCase("program")) {
			updateTime = ((ProgramNode) node).getUpdateTime();
		}else if(node.nodeName.equalsIgnoreCase("ondemandprogram")){
			try{
				updateTime = Long.parseLong(((OnDemandProgramNode)node).updatetime);
			}
			catch(NumberFormatException e){
				e.printStackTrace();
				updateTime = System.currentTimeMillis()/1000;
			}
		} 
		else {
			updateTime = System.currentTimeMillis()/1000;
		}
		dateStr = InfoManager.msToDate2(updateTime * 1000);
		return dateStr;
	}

	private void drawMore(Canvas canvas) {
		// The pressed variant is shown whenever the row is pressed, wherever the touch landed. A
		// null source rect scales the whole bitmap into mMoreRect.
		final Bitmap bmp = BitmapResourceCache.getInstance()
				.getResourceCacheByParent(getResources(), hash,
						isItemPressed() ? ThemeManager.getResId("virtual_more_s")
								: ThemeManager.getResId("virtual_more"));
		canvas.drawBitmap(bmp, null, mMoreRect, mPaint);
	}

	private void drawBg(Canvas canvas) {
		
		// The outer rect in the separator colour shows as a border around the slightly smaller
		// inner rect. The inner rect highlights only when the press is outside the more zone.
		canvas.drawRect(mBgRect, mBgPaint);
		canvas.drawRect(mInsideBgRect, (isItemPressed()&&!isMorePressed()) ? mBgHighlightPaint
				: mBgNormalPaint);
	}

	/**
	 * Returns x moved past the label plus the timeLayout gap, so the caller can place the
	 * following text.
	 */
	private int drawStateLabel(Canvas canvas, int x) {
		int type;
		if (mNode.nodeName.equalsIgnoreCase("program")) {
			type = ((ProgramNode) mNode).getCurrPlayStatus();
		}else{
			type = 3;
		}

		int resId = 0;
		boolean isReserved = false;
		switch (type) {
		case 3:
			// nothing to draw for this state
			return x;
		case 2:
			// The reserved and unreserved icons depend on whether the personal reserve list
			// already holds this node.
			isReserved = InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.isExisted(mNode);
			if (isReserved) {
				resId = ThemeManager.getResId("virtual_reserved");
			} else {
				resId = ThemeManager.getResId("virtual_reserve");
			}
			break;
		case 1:
			resId = ThemeManager.getResId("virtual_live");
			break;
		default:
			break;
		}
		
		Bitmap bitmap = BitmapResourceCache.getInstance()
				.getResourceCacheByParent(getResources(), hash, resId);
		
		// The reserved icon uses the wider reserve rect. All other icons use the live-label size.
		Rect reserveRect=isReserved?mReserveRect:mLiveRect;
		// The shared rect is shifted to x for this draw and shifted back afterwards, so the next
		// draw starts again from zero.
		reserveRect.offset(x, 0);
		canvas.drawBitmap(bitmap, null, reserveRect, mPaint);
		reserveRect.offset(-x, 0);
		// For example, at x=18 with a label width of 38 and a gap of 4, this returns 60.
		x += (reserveRect.width() + timeLayout.leftMargin);
		return x;
	}

	private void drawTitle(Canvas canvas) {
		String title = "";
		if (mNode.nodeName.equalsIgnoreCase("program")) {
			title = ((ProgramNode) mNode).title;
		} else if (mNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
			title = ((OnDemandProgramNode) mNode).title;
		}

		boolean isPlaying = isPlaying();
		if (isPlaying) {
			drawLivingLabel(canvas);
		}

		// The title is always ellipsized to leave room for the living icon, even when that icon is
		// not drawn.
		title = TextUtils.ellipsize(title, mProgramPaint, programLayout.width
				- livingLayout.width, TextUtils.TruncateAt.END).toString();

		int x, y;

		mProgramPaint.getTextBounds(title, 0, title.length(), textBound);
		// The title moves right by the living icon's width only while this node is playing.
		x = isPlaying ? (itemLayout.leftMargin + livingLayout.width + programLayout.leftMargin)
				: itemLayout.leftMargin + programLayout.leftMargin;
		// Vertically centres the title in the first band (programLayout height).
		y = (programLayout.height - textBound.top - textBound.bottom) / 2;
		canvas.drawText(
				title,
				x,
				y,
				(isPlaying || (isItemPressed()&&!isMorePressed() )) ? mProgramHighlightPaint
						: mProgramPaint);
	}

	/**
	 * Matches the bound node against the root's current playing node by node name, then by
	 * programId, both case-insensitively. The casts depend on the two names matching.
	 */
	private boolean isPlaying() {
		if (mNode == null) {
			return false;
		}
		Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
		if (node == null) {
			return false;
		}
		if (mNode.nodeName.equalsIgnoreCase(node.nodeName)) {
			if (mNode.nodeName.equalsIgnoreCase("program")) {
				if (((ProgramNode) mNode).programId
						.equalsIgnoreCase(((ProgramNode) node).programId)) {
					return true;
				}
			} else if (mNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
				if (((OnDemandProgramNode) mNode).programId
						.equalsIgnoreCase(((OnDemandProgramNode) node).programId)) {
					return true;
				}
			}
		}
		return false;
	}

	private void drawLivingLabel(Canvas canvas) {
		int resId = ThemeManager.getResId("ic_living");
		// Unlike the other icons, this one is cached with the view as owner rather than with hash.
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(
				getResources(), this, resId);
		canvas.drawBitmap(bitmap, null, mLivingRect, mPaint);
	}

	private int drawNumber(Canvas canvas, int x) {
		int y;
		int type = 0;
		int resId = 0;
		// On-demand nodes get type 4, which selects the played-number icon.
		if (mNode.nodeName.equalsIgnoreCase("program")) {
			type = ((ProgramNode) mNode).getCurrPlayStatus();
		}else{
			type= 4;
		}

		switch (type) {
		case 1:
		case 3:
			resId = ThemeManager.getResId("virtual_status_live");
			break;
		case 2:
			resId = ThemeManager.getResId("virtual_status_reserve");
			break;
		case 4:
			resId = ThemeManager.getResId("virtual_playednumber");
			break;		
		default:
			break;
		}
		Bitmap bitmap = BitmapResourceCache.getInstance()
				.getResourceCacheByParent(getResources(), hash, resId);
		mIconRect.offset(x, 0);
		canvas.drawBitmap(bitmap, null, mIconRect, mPaint);
		mIconRect.offset(-x, 0);
		String str = "未知";

		if (mNode.nodeName.equalsIgnoreCase("program")) {

			// A program at status 2 shows its start time. Otherwise it shows the first
			// broadcaster's nick, cut to two characters plus "..." when longer than three, so
			// "abcde" becomes "ab...". A null broadcaster list gives an empty string, and an empty
			// list keeps the default text.
			if ((((ProgramNode) mNode).getCurrPlayStatus()) == 2) {
				str = InfoManager.msToDate3(((ProgramNode) mNode)
						.getAbsoluteStartTime() * 1000L);
			} else {
				if (((ProgramNode) mNode).mLstBroadcasters != null) {
					int size = ((ProgramNode) mNode).mLstBroadcasters.size();
					if (size > 0) {
						str = ((ProgramNode) mNode).mLstBroadcasters.get(0).nick;
					}
					if (str.length() > 3) {
						str = str.substring(0, 2);
						str += "...";
					}
				} else {
					str = "";
				}
			}
		} else if (mNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
			// The listener count shown comes from InfoManager.randomListeners, given the title
			// length.
			str = String.valueOf(InfoManager
					.randomListeners(((OnDemandProgramNode) mNode).title
							.length()));
		}
		mChannelPaint.getTextBounds(str, 0, str.length(), textBound);
		// The text starts after the icon width plus numberLayout's margin.
		x = x + iconLayout.width + numberLayout.leftMargin;
		y = programLayout.height + (iconLayout.height - textBound.top - textBound.bottom)
				/ 2;
		canvas.drawText(str, x, y, mChannelPaint);
		x += textBound.width();
		return x;
	}

	/**
	 * Status 3 puts the duration in the channel column, and any other status puts the channel name
	 * there. Either way it returns the x where the right-hand text may start.
	 */
	private int drawLeft(Canvas canvas) {
		int offset;
		int type = curNodePlayStatus;
		switch (type) {
		case 3:
			offset = drawTimeAtChannelArea(canvas);
			break;
		default:
			offset = drawChannel(canvas);
			break;
		}
		return offset;
	}

	private void drawRight(Canvas canvas, int offset) {
		int type = curNodePlayStatus;
		switch (type) {
		case 3:
			drawUpdateDateAtTimeArea(canvas, offset);
			break;
		default:
			drawTime(canvas, offset);
			break;
		}
	}

	private int drawChannel(Canvas canvas) {
		String str = null;
		if (mNode.nodeName.equalsIgnoreCase("program")) {
			
			str = ((ProgramNode) mNode).belongChannelName;
		} 
		int x, y, offset;
		// With no channel name, the offset is the start column itself, so the caller's clamp
		// decides where the right-hand text goes.
		if (str == null) {
			offset = channelnameLayout.leftMargin + itemLayout.leftMargin;
		} else {
			// The width is bounded by the distance between the channel column and the reserve
			// column, which keeps the name out of the right-hand text's column.
			str = TextUtils.ellipsize(str, mChannelPaint,
					reserveLabelLayout.leftMargin - channelnameLayout.leftMargin,
					TextUtils.TruncateAt.END).toString();
			mChannelPaint.getTextBounds(str, 0, str.length(), textBound);
			x = itemLayout.leftMargin + channelnameLayout.leftMargin;
			y = programLayout.height + (iconLayout.height - textBound.top - textBound.bottom)
					/ 2;
			canvas.drawText(str, x, y, mChannelPaint);
			// Adds iconLayout's left margin as the gap before the right-hand text.
			offset = x + textBound.width() + iconLayout.leftMargin;
		}
		return offset;
	}

	private int drawTimeAtChannelArea(Canvas canvas) {
		String str;
		str = "";
		if (mNode.nodeName.equalsIgnoreCase("program")) {
			// Same ellipsize bound and baseline as drawChannel, but the text is a prefixed
			// duration.
			String duration = ThemeManager.formatDurationToMinute(((ProgramNode) mNode).getDuration());
			str = "时长: " + duration;
		} else if (mNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
			String duration = ThemeManager.formatDurationToMinute(((OnDemandProgramNode) mNode)
					.getDuration());
			str = "时长: " + duration;
		}
		str = TextUtils.ellipsize(str, mChannelPaint,
				reserveLabelLayout.leftMargin - channelnameLayout.leftMargin,
				TextUtils.TruncateAt.END).toString();
		mChannelPaint.getTextBounds(str, 0, str.length(), textBound);
		int x, y;

		x = itemLayout.leftMargin + channelnameLayout.leftMargin;
		y = programLayout.height + (iconLayout.height - textBound.top - textBound.bottom)
				/ 2;
		canvas.drawText(str, x, y, mChannelPaint);
		x += textBound.width() + iconLayout.leftMargin;
		return x;
	}

	private void drawTime(Canvas canvas, int offset) {
		String str;
		str = "";
		if (mNode.nodeName.equalsIgnoreCase("program")) {
			int playStatus = curNodePlayStatus;
			// Statuses 1 and 2 show a start-end range formatted from seconds times 1000. Status 3
			// shows the duration, and any other status leaves the string empty.
			switch (playStatus) {
			case 1:
			case 2:
				str=InfoManager.msToDate3(((ProgramNode)mNode).getAbsoluteStartTime() * 1000L)
				+"-"
				+InfoManager.msToDate3(((ProgramNode)mNode).getAbsoluteEndTime()*1000L);
				break;
			case 3:
				str="时长: "+ThemeManager.formatDurationToMinute(((ProgramNode)mNode).getDuration());
				break;
			default:
				break;
			}
		} else if (mNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
			String duration = ThemeManager.formatDurationToMinute(((OnDemandProgramNode) mNode)
					.getDuration());
			str = "时长: " + duration;
		}
		mChannelPaint.getTextBounds(str, 0, str.length(), textBound);
		int y;
		
		y = programLayout.height + (iconLayout.height - textBound.top - textBound.bottom)
				/ 2;
		canvas.drawText(str, offset, y, mChannelPaint);

	}

	private void drawUpdateDateAtTimeArea(Canvas canvas, int offset) {
		int y;
		String str;
		// Unlike drawUpdateDate, the date is drawn without a prefix, at the offset the caller
		// passes.
		str = getUpdateTime(mNode);
		mChannelPaint.getTextBounds(str, 0, str.length(), textBound);
		y = programLayout.height + (iconLayout.height - textBound.top - textBound.bottom)
				/ 2;
		canvas.drawText(str, offset, y, mChannelPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The root is scaled first from the measure specs, then itemLayout from the root, then the
		// children from itemLayout. generateRect must run after all of them because it reads their
		// scaled sizes.
		standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.getSize(heightMeasureSpec));
		itemLayout.scaleToBounds(standardLayout);
		bgLayout.scaleToBounds(itemLayout);
		insideLayout.scaleToBounds(itemLayout);
		liveLableLayout.scaleToBounds(itemLayout);
		reserveLabelLayout.scaleToBounds(itemLayout);
		programLayout.scaleToBounds(itemLayout);
		channelnameLayout.scaleToBounds(itemLayout);
		iconLayout.scaleToBounds(itemLayout);
		numberLayout.scaleToBounds(itemLayout);
		timeLayout.scaleToBounds(itemLayout);
		moreLayout.scaleToBounds(itemLayout);
		dateLayout.scaleToBounds(itemLayout);
		livingLayout.scaleToBounds(itemLayout);
		// Text sizes are fractions of band heights: 45% of the title band and 52% of the
		// channel-name band.
		mProgramPaint.setTextSize(programLayout.height * 45f / 100);
		mProgramHighlightPaint.setTextSize(programLayout.height * 45f / 100);
		mChannelPaint.setTextSize(channelnameLayout.height * 52 / 100f);
		generateRect();
		// The height comes from itemLayout, so the height spec only affects scaling.
		setMeasuredDimension(standardLayout.width, itemLayout.height);
	}

	private void generateRect() {
		// Label and icon rects start at the top of the second band (y = programLayout.height) and
		// at x = 0, ready to be offset.
		mLiveRect.set(0, programLayout.height, liveLableLayout.width, programLayout.height + liveLableLayout.height);
		mReserveRect.set(0, programLayout.height, reserveLabelLayout.width,
				programLayout.height + reserveLabelLayout.height);
		mIconRect.set(0, programLayout.height, iconLayout.width,
				programLayout.height + iconLayout.height);
		// The background is centred vertically in the row. In reference units, (96-90)/2 gives y
		// from 3 to 93.
		mBgRect.set(itemLayout.leftMargin,
				(itemLayout.height - bgLayout.height) / 2, itemLayout.leftMargin
						+ itemLayout.width,
				(itemLayout.height + bgLayout.height) / 2);
		mInsideBgRect
				.set((standardLayout.width - insideLayout.width) / 2,
						(itemLayout.height - insideLayout.height) / 2,
						(standardLayout.width + insideLayout.width) / 2,
						(itemLayout.height + insideLayout.height) / 2);

		// In reference units the right edge is 8+464-10 = 462 and the left edge is 454. Vertically
		// it runs from (96-40)/2 = 28 to 68.
		mMoreRect.set(itemLayout.leftMargin + itemLayout.width
				+ moreLayout.leftMargin - moreLayout.width, (itemLayout.height - moreLayout.height) / 2,
				itemLayout.leftMargin + itemLayout.width + moreLayout.leftMargin,
				(itemLayout.height + moreLayout.height) / 2);
		mLivingRect = livingLayout.getRect();
		// Gives the highlighted title a shadow whose radius equals the row's left margin.
		mProgramHighlightPaint.setShadowLayer(itemLayout.leftMargin, 0f, 0f,
				-4980740);
	}

	@Override
	public void updateImageViewFinish(boolean success, ImageView imageView,
			String url, Bitmap image) {

	}

	@Override
	public void loadImageFinish(boolean success, String url, Bitmap bitmap,
			int width, int height) {
		// Redraws only when a load succeeds.
		if (success) {
			invalidate();
		}
	}

	/**
	 * Set only on ACTION_DOWN and read by isMorePressed when the click arrives.
	 */
	private float mTouchDownX = 0;
	private float mTouchDownY = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Saved before super dispatches the event, so onClick sees this touch's position.
			mTouchDownX = ev.getX();
			mTouchDownY = ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}
	
	private boolean isMorePressed() {
		boolean result;
		// In reference units, 464 - 10 - 4*8 = 422, so a touch down at view x beyond 422 counts as
		// the more zone.
		final float xInside = itemLayout.width + moreLayout.leftMargin - moreLayout.width * 4;
		result = (mTouchDownX > xInside) && (mTouchDownY >0);
		return result;
	}

	@Override
	public void onClick(View v) {
		if (mNode != null) {

			if (isMorePressed()) {
				EventDispacthManager.getInstance().dispatchAction("showVirtualProgramPop", mNode);
			} else {

				// Node types other than these two keep type 1 and go to the player.
				int type = 1;
				if (mNode.nodeName.equalsIgnoreCase("program")) {
					 type = ((ProgramNode) mNode).getCurrPlayStatus();
				}else if(mNode.nodeName.equalsIgnoreCase("ondemandprogram")){
					type=3;
				}
				// Status 2 toggles the reservation, then redraws so the reserve icon changes.
				// Every other status opens the play view for the node.
				if (type == 2) {
					boolean isReserve = InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.isExisted(mNode);
					if (isReserve) {
						InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.cancelReserve(((ProgramNode) mNode).programId);
					} else {
						
						InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.addReserveNode((ProgramNode) mNode);
					}
					invalidate();
				} else {
					ControllerManager.getInstance().redirectToPlayViewByNode(mNode);
				}
			}
		}
	}

}
