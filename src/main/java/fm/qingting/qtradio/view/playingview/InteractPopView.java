/*
 * Draws a pop-up bubble with a downward triangle pointer, in one of two forms: a broadcaster
 * bubble with two buttons, or a program bubble with a wrapped topic text area above sign-in and
 * share buttons. Callers set it up through update with a point and a node. onMeasure scales every
 * layout from a 480-by-800 base, sizes the text paints and wraps the topic into lines, and onDraw
 * paints the chosen form from that state. A press selects a button, and the release dispatches
 * that button's action unless the finger moved; a press outside the bubble dispatches "cancelPop".
 * Check-in counts and topics that are not cached are requested from InfoManager, and their results
 * arrive through onNotification, which updates the state and redraws.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.utils.ImageLoader;
import fm.qingting.framework.utils.ImageLoaderHandler;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.BroadcasterNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.ProgramTopicNode;
import fm.qingting.utils.QTMSGManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements ImageLoaderHandler to get image-load callbacks and ISubscribeEventListener to receive
 * the InfoManager notifications that its check-in and topic loads register for.
 */
public class InteractPopView extends ViewImpl implements
		ImageLoaderHandler, InfoManager.ISubscribeEventListener {
	/**
	 * Chooses which bubble onDraw paints and which hit test a press uses; NONE draws nothing and
	 * ignores presses.
	 */
	private enum PopType {
		TODJ, TITLE, NONE
	}

	/**
	 * Holds the button chosen on ACTION_DOWN; handleUpAction acts on it at ACTION_UP and then
	 * resets it to NONE, and it also picks the highlighted bitmaps while drawing.
	 */
	private enum SelectedButton {
		SIGNIN, SHARE, FOLLOW, TOSAY, FLOWER, NONE
	}

	/**
	 * Base 480-by-800 frame. onMeasure scales it to the view's size and scales every other layout
	 * against it, so the sizes and margins below are in base units.
	 */
	private final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(480,
					800, 480, 800,
					0, 0, ViewLayout.FILL);
	// ========================================主持人弹出=========================================
	private final ViewLayout todjLayout = ViewLayout
			.createViewLayoutWithBoundsLT(330, 96, 480,
					800, 10, 6, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	/**
	 * Size of each broadcaster button, 153 by 80 base units; its height also sets the text offset
	 * inside the title buttons.
	 */
	private final ViewLayout todjSingleLayout = ViewLayout
			.createViewLayoutWithBoundsLT(153, 80, 480,
					800, 6, 0, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	private final ViewLayout todjPicLayout = ViewLayout
			.createViewLayoutWithBoundsLT(90, 90, 480,
					800, 15, 15, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	private final ViewLayout todjLineLayout = ViewLayout
			.createViewLayoutWithBoundsLT(405, 102, 480,
					800, 6, 3, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	/**
	 * Only its size is used, as the icon box inside each title button.
	 */
	private final ViewLayout todjIconLayout = ViewLayout
			.createViewLayoutWithBoundsLT(37, 37, 480,
					800, 6, 0, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	// ========================================节目弹出=========================================
	private final ViewLayout titleLayout = ViewLayout
			.createViewLayoutWithBoundsLT(440, 170, 480,
					800, 10, 6, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	private final ViewLayout titleSingleLayout = ViewLayout
			.createViewLayoutWithBoundsLT(211, 84, 480,
					800, 6, 0, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	/**
	 * Its height, 95 base units, is the button strip at the bottom of the title bubble. Presses
	 * inside that strip hit the buttons, and the part above it is the text area, 170 minus 95 = 75
	 * base units tall, which also sets the topic text size.
	 */
	private final ViewLayout titleLineLayout = ViewLayout
			.createViewLayoutWithBoundsLT(405, 95, 480,
					800, 6, 3, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	private final ViewLayout titleTextLayout = ViewLayout
			.createViewLayoutWithBoundsLT(360, 60, 480,
					800, 20, 8, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);
	/**
	 * A left margin of 390 on a 440-wide bubble puts the arrow near the bubble's right edge.
	 */
	private final ViewLayout titleArrowLayout = ViewLayout
			.createViewLayoutWithBoundsLT(32, 32, 480,
					800, 390, 8, ViewLayout.LT
							| ViewLayout.SLT | ViewLayout.CW);

	/**
	 * Pointer, 30 by 15 base units. Every vertical position subtracts its height from
	 * bottomPosition so the bubble sits just above the pointer tip.
	 */
	private final ViewLayout triangleLayout = ViewLayout
			.createViewLayoutWithBoundsLT(30, 15, 480,
					800, 0, 0, ViewLayout.LT | ViewLayout.SLT
							| ViewLayout.CW);

	/**
	 * Applied to the canvas in onDraw, between a save and a restore.
	 */
	private DrawFilter filter = SkinManager.getInstance().getDrawFilter();

	private SelectedButton selectedButton = SelectedButton.NONE;

	private PopType popType = PopType.NONE;
	private final int bgColor = 0xffffffff;
	private Paint bgPaint, replayTextPaint, mPaint, namePaint, djtitlePaint;
	private TextPaint titlePaint;

	/**
	 * heightToBottom is the pointer tip's height above the view's bottom, given by the caller;
	 * bottomPosition is derived from it on each draw and reused by the press hit tests, so a press
	 * before the first draw compares against 0.
	 */
	private int topPosition = 0, leftPosition = 0, bottomPosition = 0,
			heightToBottom = 0;
	
	/**
	 * Added to the title bubble's left edge and to the broadcaster hit box.
	 */
	private float djFrameOffset = 0;

	private final String titleText_signin = "签到";
	private final String titleText_share = "分享";
	private final String djText_reply = "对TA说";
	private final String djText_flower = "献花";
	private final String djText_addalarm = "添加主播闹钟";

	/* move popup totaly on the left or right position */
	private int mTodjPopShiftOffset = 0;

	/**
	 * A value of -1 means the count is unknown, and the sign-in label is then drawn without a
	 * number.
	 */
	private int signCount = -1;
	private Node currentNode = null;
	private boolean isUp = false;
	/**
	 * Placeholder topic, wrapped and drawn until a real topic is found.
	 */
	private String topicInfo = "进入直播间";
	private BroadcasterNode broadcasterNode;
	/**
	 * hasMoved turns true once a move leaves the threshold around the press point, and a release
	 * after that fires no action.
	 */
	private boolean hasMoved = false;
	private float touchDownX = 0, touchDownY = 0;
	private Rect textBound = new Rect();
	/**
	 * Set by generateRect at the centred bubble position with top 0. drawToDjPop shifts it in
	 * place and shifts it back after drawing, so every draw starts from the same origin; without
	 * the shift back, the offsets would add up across frames.
	 */
	private RectF mReplayRect = new RectF();
	private Rect mReplayButtonRect = new Rect();
	/**
	 * Topic lines wrapped to the text width by splitIntoLines and read by drawTitleInfoLines.
	 */
	private List<String> stringinfoList = new ArrayList<String>();

	/**
	 * Only colours are set here; text sizes depend on the scaled layouts and are set in onMeasure.
	 */
	public InteractPopView(Context context) {
		super(context);
		bgPaint = new Paint();
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);

		replayTextPaint = new Paint();
		replayTextPaint.setColor(0xff888888);

		mPaint = new Paint();

		namePaint = new Paint();
		namePaint.setColor(0xffb3fffc);

		djtitlePaint = new Paint();
		djtitlePaint.setColor(0xffb3fffc);

		titlePaint = new TextPaint();
		titlePaint.setColor(0xffffffff);
	}

	@Override
	public void close(boolean animation) {
		// Releases the bitmaps this view cached through BitmapResourceCache before the base close
		// runs.
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
		super.close(animation);
	}

	/**
	 * Handles two commands, and any other type is ignored. Both read a HashMap whose "point" entry
	 * must be present: x is the pointer's horizontal position and y is its height above the view's
	 * bottom.
	 */
	@Override
	public void update(String type, Object param) {
		if (type.equalsIgnoreCase("setTodjData")) {
			HashMap<String, Object> temp = (HashMap<String, Object>) param;
			popType = PopType.TODJ;
			Point point = (Point) temp.get("point");
			leftPosition = point.x;
			heightToBottom = point.y;
			broadcasterNode = (BroadcasterNode) temp.get("djnode");
			invalidate();
		} else if (type.equalsIgnoreCase("setTitleData")) {
			HashMap<String, Object> temp = (HashMap<String, Object>) param;
			popType = PopType.TITLE;
			Point point = (Point) temp.get("point");
			leftPosition = point.x;
			heightToBottom = point.y;
			currentNode = (Node) temp.get("node");
			// Only a program node gets a count and a topic; for any other node, the topic from the
			// previous update is wrapped again and drawn.
			if (currentNode != null
					&& currentNode.nodeName.equalsIgnoreCase("program")) {
				ProgramNode programNode = (ProgramNode) currentNode;
				// Uses the cached check-in count when present. Otherwise the count is unknown and a
				// load starts with this view as listener; onNotification("RCIS") fills it in.
				if (InfoManager.getInstance().root().mCheckInInfo
						.getCheckInNodeByName(programNode.title) == null) {
					signCount = -1;
					InfoManager.getInstance().loadCheckInStatusByProgramNode(
							currentNode, this);
				} else {
					signCount = InfoManager.getInstance().root().mCheckInInfo
							.getCheckInNodeByName(programNode.title).totalnum;
				}
				Node parentNode = programNode.parent;
				if (parentNode == null) {
					topicInfo = " ";
					splitIntoLines(topicInfo);
					invalidate();
					return;
				}

				// A channel id comes only from a channel parent, so any other parent type takes
				// the blank-topic return below.
				String channelId = null;
				if (parentNode.nodeName.equalsIgnoreCase("channel")) {
					channelId = ((ChannelNode) parentNode).channelId;
				}

				// Without a channel there is no topic: both early returns wrap a blank one.
				if (channelId == null) {
					topicInfo = " ";
					splitIntoLines(topicInfo);
					invalidate();
					return;
				}

				// The topic is looked up for the current time in seconds, so the result depends on
				// when update runs.
				Node node = InfoManager
						.getInstance()
						.root()
						.mProgramTopicInfoNode
						.getCurrentProgramTopic(programNode.programId,
								channelId, System.currentTimeMillis() / 1000);
				if (node != null) {
					topicInfo = ((ProgramTopicNode) node).topic;
				} else {
					// The placeholder shows while the topics load; the "RCPT" notification later
					// replaces it. The cast is valid because a non-null channelId means the parent
					// is a channel.
					topicInfo = "进入直播间";
					InfoManager.getInstance().loadCurrentProgramTopics(
							((ChannelNode) programNode.parent).channelId,
							System.currentTimeMillis() / 1000, this);
				}
			}
			splitIntoLines(topicInfo);
			invalidate();
		}
	}

	/**
	 * The draw filter is set inside save and restore so it does not stay on the canvas after this
	 * view draws.
	 */
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.setDrawFilter(filter);
		Resources res = getResources();
		if (popType == PopType.TODJ) {
			drawToDjPop(canvas, res);
		} else if (popType == PopType.TITLE) {
			drawTitlePop(canvas, res);
		}
		canvas.restore();
	}

	private void drawToDjPop(Canvas canvas, Resources res) {
		if (broadcasterNode != null) {
			// Converts the caller's height-above-bottom to a y coordinate: a 800-tall view with
			// heightToBottom 120 puts the pointer tip at 680.
			bottomPosition = standardLayout.height - heightToBottom;
			drawTriangleDown(canvas, bottomPosition);

			// The bubble is centred, and top is placed so the bubble's bottom overlaps the
			// triangle by one pixel, which leaves no gap between them.
			int left = (standardLayout.width - todjLayout.width) / 2;
			int top = bottomPosition - todjLayout.height
					- triangleLayout.height + 1;

			// These are the outermost pointer positions that still sit inside the centred bubble,
			// past the rounded corner. With base sizes, leftmargin = 75 + 15 + 10 = 100 and
			// rightmargin = 405 - 15 - 10 = 380; a pointer at x = 60 gives a shift of -40, which
			// slides the bubble 40 units left so it still covers the pointer.
			int leftmargin = (standardLayout.width - todjLayout.width) / 2
					+ triangleLayout.width / 2 + todjLayout.leftMargin;
			int rightmargin = (standardLayout.width + todjLayout.width) / 2
					- triangleLayout.width / 2 - todjLayout.leftMargin;

			if (leftPosition < leftmargin) {
				mTodjPopShiftOffset = leftPosition - leftmargin;
			} else if (leftPosition > rightmargin) {
				mTodjPopShiftOffset = leftPosition - rightmargin;
			} else {
				mTodjPopShiftOffset = 0;
			}
			// Moves the stored rectangle to the shifted position only for this draw; the offset is
			// undone on the last line of the method.
			mReplayRect.offset(mTodjPopShiftOffset, top);
			canvas.drawRoundRect(mReplayRect, todjLayout.leftMargin,
					todjLayout.leftMargin, bgPaint);

			// The two buttons split the leftover width into three equal gaps and are centred
			// vertically. With base sizes, hpadding = (330 - 306) / 3 = 8 and vpadding = (96 - 80)
			// / 2 = 8.
			int hpadding = (todjLayout.width - todjSingleLayout.width * 2) / 3;
			int vpadding = (todjLayout.height - todjSingleLayout.height) / 2;

			drawReplayButton(canvas, djText_reply, mTodjPopShiftOffset + left
					+ hpadding, top + vpadding, selectedButton == SelectedButton.TOSAY);
			drawReplayButton(canvas, djText_flower, mTodjPopShiftOffset + left
					+ hpadding + hpadding + todjSingleLayout.width, top
					+ vpadding, selectedButton == SelectedButton.FLOWER);
			mReplayRect.offset(-mTodjPopShiftOffset, -top);
		}
	}

	/**
	 * Draws one broadcaster button with the normal or selected bitmap, then centres its label in
	 * the button's box.
	 */
	private void drawReplayButton(Canvas canvas, String name, int left,
			int top, boolean highlight) {
		Bitmap buttonBitmap = BitmapResourceCache.getInstance()
				.getResourceCache(
						getResources(),
						this,
						highlight ? ThemeManager
								.getResId("replay_button_s") : ThemeManager
								.getResId("replay_button"));
		// Same shift-and-restore pattern as mReplayRect, so the stored rectangle keeps its origin
		// at 0,0.
		mReplayButtonRect.offset(left, top);
		canvas.drawBitmap(buttonBitmap, null, mReplayButtonRect, mPaint);

		replayTextPaint.getTextBounds(name, 0, name.length(), textBound);
		// Subtracting the bounds' top and bottom centres the glyphs vertically: the baseline lands
		// where the middle of the text bounds meets the middle of the box.
		canvas.drawText(name,
				left + (todjSingleLayout.width - textBound.width()) / 2, top
						+ (todjSingleLayout.height - textBound.top - textBound.bottom) / 2,
				replayTextPaint);
		mReplayButtonRect.offset(-left, -top);
	}

	private void drawDjInfo(Canvas canvas, Resources res) {
		float top = bottomPosition - triangleLayout.height + 1
				- todjLayout.height + todjPicLayout.topMargin;
		String url = broadcasterNode.avatar;
		Bitmap bitmap = ImageLoader.getInstance().getImage(url,
				todjPicLayout.width, todjPicLayout.height);
		if (bitmap == null) {
			Bitmap deftBitmap = BitmapResourceCache.getInstance()
					.getResourceCache(getResources(), this,
							ThemeManager.getResId("pop_djpop"));
			canvas.drawBitmap(
					deftBitmap,
					new Rect(0, 0, deftBitmap.getWidth(), deftBitmap.getHeight()),
					new RectF((standardLayout.width - todjLayout.width) / 2
							+ todjPicLayout.leftMargin, top,
							(standardLayout.width - todjLayout.width) / 2
									+ todjPicLayout.width
									+ todjPicLayout.leftMargin,
							todjPicLayout.height + top), mPaint);

			ImageLoader.getInstance().loadImage(url, null, this,
					todjPicLayout.width, todjPicLayout.height, this);
		} else {
			canvas.drawBitmap(
					SkinManager.getRoundedCornerBitmap(bitmap,
							todjLayout.topMargin, true),
					new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF((standardLayout.width - todjLayout.width) / 2
							+ todjPicLayout.leftMargin, top,
							(standardLayout.width - todjLayout.width) / 2
									+ todjPicLayout.width
									+ todjPicLayout.leftMargin,
							todjPicLayout.height + top), mPaint);
		}

		float left = (standardLayout.width - todjLayout.width) / 2
				+ todjPicLayout.width + todjPicLayout.leftMargin * 2;
		String name = broadcasterNode.nick;
		String title = "知名节目主持人";

		canvas.drawText(name, left, top + todjPicLayout.height / 2.0f
				- todjLayout.topMargin, namePaint);
		djtitlePaint.getTextBounds(title, 0, title.length(), textBound);
		canvas.drawText(title, left, top + todjPicLayout.height / 2.0f
				+ todjLayout.topMargin + textBound.height(), djtitlePaint);

		drawToDjLine(canvas, res);
	}

	private void drawToDjLine(Canvas canvas, Resources res) {
		float left = (standardLayout.width - todjLineLayout.width) / 2;
		float top = bottomPosition - triangleLayout.height
				- todjLineLayout.height - todjLineLayout.topMargin;

		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(res,
				this, ThemeManager.getResId("pop_divideline"));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight()), new RectF(left, top, left
				+ todjLineLayout.width, top + todjLineLayout.topMargin), mPaint);
	}

	private void drawTitlePop(Canvas canvas, Resources res) {
		if (currentNode != null) {
			bottomPosition = standardLayout.height - heightToBottom;
			drawTriangleDown(canvas, bottomPosition);

			// The title bubble is centred and shifted only by djFrameOffset, not by the pointer
			// position, and its bottom overlaps the triangle by one pixel.
			float left = (standardLayout.width - titleLayout.width) / 2.0f + djFrameOffset;
			float top = bottomPosition - triangleLayout.height + 1
					- titleLayout.height;
			// buttonTop is the top of the bottom button strip.
			float buttonTop = bottomPosition - triangleLayout.height + 1
					- titleLineLayout.height;

			canvas.drawRoundRect(new RectF(left, top, left + titleLayout.width,
					top + titleLayout.height), titleLayout.leftMargin,
					titleLayout.leftMargin, bgPaint);

			// With base sizes, hpadding = (440 - 422) / 3 = 6 and vpadding = (95 - 84) / 2 = 5.5.
			float hpadding = (titleLayout.width - titleSingleLayout.width * 2) / 3.0f;
			float vpadding = (titleLineLayout.height - titleSingleLayout.height) / 2.0f;

			String temp = titleText_signin;
			// A known count turns the label into the sign-in text followed by the count in
			// brackets.
			if(signCount >= 0){
				temp = temp + "(" + signCount + ")";
			}
			drawTitleButton(canvas, temp,
					selectedButton == SelectedButton.SIGNIN ? ThemeManager
							.getResId("pop_title_button_s") : ThemeManager
							.getResId("pop_title_button"),
					selectedButton == SelectedButton.SIGNIN ? ThemeManager
							.getResId("category_sign_s") : ThemeManager
							.getResId("category_sign"), left + hpadding, left
							+ hpadding + titleSingleLayout.width, buttonTop
							+ vpadding, buttonTop + vpadding
							+ titleSingleLayout.height,
					selectedButton == SelectedButton.SIGNIN);
			drawTitleButton(
					canvas,
					titleText_share,
					selectedButton == SelectedButton.SHARE ? ThemeManager
							.getResId("pop_button_highlight") : ThemeManager
							.getResId("pop_button_normal"),
					selectedButton == SelectedButton.SHARE ? ThemeManager
							.getResId("category_share_s") : ThemeManager
							.getResId("category_share"),
					2.0f * hpadding + left + titleSingleLayout.width, 2.0f
							* hpadding + left + titleSingleLayout.width * 2,
					buttonTop + vpadding, buttonTop + vpadding
							+ titleSingleLayout.height,
					selectedButton == SelectedButton.SHARE);
			// The text, arrow and divider are drawn after the buttons, onto the bubble's upper
			// part.
			drawTitleInfoLines(canvas, res);
			drawArrow(canvas);
			
			drawTitleLine(canvas, res);
		}
	}

	/**
	 * Draws the divider as a strip titleLineLayout.topMargin tall, 3 base units, just above the
	 * button strip, stretched to the 405-unit line width.
	 */
	private void drawTitleLine(Canvas canvas, Resources res) {
		float left = (standardLayout.width - titleLineLayout.width) / 2;
		float top = bottomPosition - triangleLayout.height
				- titleLineLayout.height - titleLineLayout.topMargin;

		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(res,
				this, ThemeManager.getResId("pop_divideline"));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight()), new RectF(left, top, left
				+ titleLineLayout.width, top + titleLineLayout.topMargin),
				mPaint);
	}

	private void drawTitleInfo(Canvas canvas, Resources res) {
		String temp = TextUtils.ellipsize(topicInfo, titlePaint,
				titleTextLayout.width * 2, TextUtils.TruncateAt.END).toString();
		StaticLayout layout = new StaticLayout(temp, titlePaint,
				titleTextLayout.width, Layout.Alignment.ALIGN_NORMAL, 1, 0.5f, false);
		int left = (standardLayout.width - titleLayout.width) / 2
				+ titleTextLayout.leftMargin;
		int top = bottomPosition - triangleLayout.height - titleLayout.height
				+ titleTextLayout.topMargin;
		int cnt = canvas.save();
		canvas.translate(left, top);
		layout.draw(canvas);
		canvas.restoreToCount(cnt);
	}

	/**
	 * Draws at most two lines. With three or more, the second line gets a fixed suffix and is cut
	 * with an ellipsis to the text width, and the lines after it are not drawn.
	 */
	private void drawTitleInfoLines(Canvas canvas, Resources res) {

		if (stringinfoList == null || stringinfoList.size() == 0) {
			return;
		}

		int left, top, textHeight, textOffset;
		left = (standardLayout.width - titleLayout.width) / 2
				+ titleTextLayout.leftMargin;
		top = bottomPosition - triangleLayout.height - titleLayout.height
				+ titleTextLayout.topMargin;
		// Line spacing and first baseline come from the 75-unit text area: textHeight = int(75 ×
		// 0.45) = 33 and textOffset = int(75 × 0.225) = 16. The first baseline sits 16 below the
		// text top, and the second sits 33 lower.
		textHeight = (int) ((titleLayout.height - titleLineLayout.height) * 0.45f);
		textOffset = (int) ((titleLayout.height - titleLineLayout.height) * 0.225f);
		if (stringinfoList.size() == 1) {
			canvas.drawText(stringinfoList.get(0), left, top + textOffset,
					titlePaint);
		} else if (stringinfoList.size() == 2) {
			canvas.drawText(stringinfoList.get(0), left, top + textOffset,
					titlePaint);
			canvas.drawText(stringinfoList.get(1), left, top + textOffset
					+ textHeight, titlePaint);
		} else {
			canvas.drawText(stringinfoList.get(0), left, top + textOffset,
					titlePaint);
			String temp = TextUtils.ellipsize(stringinfoList.get(1) + "哈哈",
					titlePaint, titleTextLayout.width, TextUtils.TruncateAt.END)
					.toString();
			canvas.drawText(temp, left, top + textOffset + textHeight,
					titlePaint);
		}

	}

	/**
	 * Centres the arrow vertically in the text area. With base sizes, the area spans bottom - 185
	 * to bottom - 110, so its middle is bottom - 147.5, and the 32-unit arrow starts at bottom -
	 * 163.5.
	 */
	private void drawArrow(Canvas canvas) {
		float arrowTop = bottomPosition - triangleLayout.height
				- (titleLayout.height + titleLineLayout.height) / 2.0f
				- titleArrowLayout.height / 2.0f;
		float arrowLeft = (standardLayout.width - titleLayout.width) / 2
				+ titleArrowLayout.leftMargin;
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(
				getResources(), this, ThemeManager.getResId("arrow"));
		canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight()), new RectF(arrowLeft, arrowTop, arrowLeft
				+ titleArrowLayout.width, arrowTop + titleArrowLayout.height),
				mPaint);
	}

	/**
	 * Wraps greedily, one character at a time: it measures the substring from lineStart and, when
	 * one more character makes it wider than titleTextLayout.width, closes the line before that
	 * character and starts the next line at it. If 10 characters fit, a 25-character text gives
	 * lines of 10, 10 and 5. titlePaint must already have its text size, which onMeasure sets
	 * before calling this.
	 */
	private void splitIntoLines(String textinfo) {
		// Null or empty text returns before the clear, so the previous lines stay in place.
		if (textinfo == null || textinfo.equalsIgnoreCase("")) {
			return;
		}

		stringinfoList.clear();
		int lineStart = 0, lineEnd = 0;
		int total = textinfo.length();
		while (total != 0) {
			// A one-character text becomes a single line without being measured.
			if (total == 1) {
				stringinfoList.add(textinfo);
				return;
			} else if (lineEnd == total) {
				String info = textinfo.substring(lineStart, lineEnd);
				stringinfoList.add(info);
				return;
			} else {
				lineEnd += 1;
				if (titlePaint.measureText(textinfo.substring(lineStart, lineEnd)) > titleTextLayout.width) {
					String info = textinfo.substring(lineStart, lineEnd - 1);
					stringinfoList.add(info);
					lineStart = lineEnd - 1;
				}
			}
		}
	}

	/**
	 * Stretches the button bitmap over the given box. The icon is centred horizontally, with its
	 * bottom at the box's vertical centre, and the label's text bounds are centred a quarter of
	 * the broadcaster button height below that centre.
	 */
	private void drawTitleButton(Canvas canvas, String name, int buttonRes,
			int iconRes, float left, float right, float top, float bottom,
			boolean highlight) {
		Bitmap buttonBitmap = BitmapResourceCache.getInstance()
				.getResourceCache(getResources(), this, buttonRes);
		canvas.drawBitmap(buttonBitmap, new Rect(0, 0, buttonBitmap.getWidth(),
				buttonBitmap.getHeight()), new RectF(left, top, right, bottom),
				mPaint);

		Bitmap iconBitmap = BitmapResourceCache.getInstance()
				.getResourceCache(getResources(), this, iconRes);
		canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconBitmap.getWidth(),
				iconBitmap.getHeight()), new RectF((left + right
				- todjIconLayout.width) / 2.0f, (top + bottom) / 2.0f
				- todjIconLayout.height, (left + right + todjIconLayout.width) / 2.0f,
				(top + bottom) / 2.0f), mPaint);

		replayTextPaint.getTextBounds(name, 0, name.length(), textBound);
		float leftMargin = (left + right - textBound.width()) / 2.0f;
		float bottomMargin = (top + bottom) / 2.0f + todjSingleLayout.height
				/ 4.0f - (textBound.bottom + textBound.top) / 2.0f;
		canvas.drawText(name, leftMargin, bottomMargin, replayTextPaint);
	}

	/**
	 * Clamps only on the right, to the same right limit drawToDjPop computes (380 in base units),
	 * and writes the clamped value back into leftPosition, so the shift calculation that follows
	 * sees the clamped position.
	 */
	private void drawTriangleDown(Canvas canvas, float bottom) {
		if (leftPosition > (standardLayout.width + todjLayout.width) / 2
				- triangleLayout.width / 2 - todjLayout.leftMargin) {
			leftPosition = (standardLayout.width + todjLayout.width) / 2
					- triangleLayout.width / 2 - todjLayout.leftMargin;
		}

		Path path = SkinManager.getLowerTriangularPath(leftPosition, bottom,
				triangleLayout.width, triangleLayout.height);
		canvas.drawPath(path, bgPaint);
	}

	/**
	 * The standard layout must be scaled first because the others scale against it. Text sizes
	 * come next because they use the scaled heights, and the topic is wrapped only after
	 * titlePaint has its size. For example, titlePaint gets 75 × 0.27 = 20.25 base units and
	 * replayTextPaint gets 96 × 0.23 = 22.08.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		standardLayout.scaleToBounds(viewWidth, viewHeight);
		todjLayout.scaleToBounds(standardLayout);
		todjSingleLayout.scaleToBounds(standardLayout);
		todjIconLayout.scaleToBounds(standardLayout);

		triangleLayout.scaleToBounds(standardLayout);
		todjLineLayout.scaleToBounds(standardLayout);
		todjPicLayout.scaleToBounds(standardLayout);

		titleLayout.scaleToBounds(standardLayout);
		titleSingleLayout.scaleToBounds(standardLayout);
		titleLineLayout.scaleToBounds(standardLayout);
		titleTextLayout.scaleToBounds(standardLayout);
		titleArrowLayout.scaleToBounds(standardLayout);

		replayTextPaint.setTextSize(todjLayout.height * 0.23f);
		namePaint.setTextSize(todjLayout.width * 0.06f);
		djtitlePaint.setTextSize(todjLayout.width * 0.052f);

		titlePaint.setTextSize((titleLayout.height - titleLineLayout.height) * 0.27f);

		splitIntoLines(topicInfo);

		generateRect();

		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	/**
	 * Builds the two reusable rectangles at their unshifted positions; the draw methods offset
	 * them per frame.
	 */
	private void generateRect() {
		mReplayRect.set((standardLayout.width - todjLayout.width) / 2, 0,
				(standardLayout.width + todjLayout.width) / 2,
				todjLayout.height);
		mReplayButtonRect.set(0, 0, todjSingleLayout.width,
				todjSingleLayout.height);
	}

	/**
	 * Consumes every event by returning true. A press records its position and picks a button, a
	 * release acts on that button, and a cancel clears the choice.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			float x = event.getX();
			float y = event.getY();
			touchDownX = x;
			touchDownY = y;
			hasMoved = false;
			switch (popType) {
			case TODJ:
				// The broadcaster hit box is the bubble and triangle, shifted by the same offsets
				// used when drawing. A press outside it cancels the pop; inside it, only the
				// lowest todjSingleLayout height above the triangle picks a button, and the rest
				// of the bubble does nothing.
				if (x < (standardLayout.width - todjLayout.width) / 2.0f + djFrameOffset
						+ mTodjPopShiftOffset
						|| x > (standardLayout.width + todjLayout.width) / 2.0f
								+ djFrameOffset + mTodjPopShiftOffset
						|| y < bottomPosition - triangleLayout.height
								- todjLayout.height || y > bottomPosition) {
					selectedButton = SelectedButton.NONE;
					dispatchActionEvent("cancelPop", null);
				} else if (y > bottomPosition - triangleLayout.height
						- todjSingleLayout.height) {
					handletoDjAction(x);
				}
				break;
			case TITLE: {
				if (isUp) {
					if (x < (standardLayout.width - todjLayout.width) / 2.0f
							|| x > (standardLayout.width + todjLayout.width) / 2.0f
							|| y < topPosition
							|| y > topPosition + triangleLayout.height
									+ todjLayout.height) {
						selectedButton = SelectedButton.NONE;
						dispatchActionEvent("cancelPop", null);
					} else {
						handleTitleAction(x);
					}
					return true;
				}
				// A press outside the title bubble and triangle cancels the pop.
				if (x < (standardLayout.width - titleLayout.width) / 2.0f
						|| x > (standardLayout.width + titleLayout.width) / 2.0f
						|| y < bottomPosition - triangleLayout.height
								- titleLayout.height || y > bottomPosition) {
					selectedButton = SelectedButton.NONE;
					dispatchActionEvent("cancelPop", null);
				} else {
					// The bottom strip holds the two buttons; a press anywhere above it opens the
					// chat room right away, on press rather than on release.
					if (y > bottomPosition - triangleLayout.height
							- titleLineLayout.height) {
						handleTitleAction(x);
					} else {
						dispatchActionEvent("openChatRoom", null);
						QTMSGManage.getInstance().sendStatistcsMessage("playview_actionclick", "chatroom");
					}
				}
			}
				break;
			default:
				break;
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			handleUpAction();
			hasMoved = false;
		}
			break;
		case MotionEvent.ACTION_CANCEL:
			hasMoved = false;
			selectedButton = SelectedButton.NONE;
			invalidate();
			break;
		// After a press, a move of more than a tenth of the width or a twentieth of the height
		// counts as moved, which is 48 or 40 units on a 480-by-800 view. Once set, the flag is not
		// cleared until release or cancel.
		case MotionEvent.ACTION_MOVE:
			if (hasMoved) {
				break;
			}
			float x = event.getX();
			float y = event.getY();
			if (Math.abs(x - touchDownX) > standardLayout.width / 10
					|| Math.abs(y - touchDownY) > standardLayout.height / 20) {
				hasMoved = true;
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * A moved gesture only clears the highlight. Otherwise the selected button's event goes out
	 * with the current node or broadcaster, and the statistics message is sent for every such
	 * release, with an empty type when no button was selected.
	 */
	private void handleUpAction() {
		if (hasMoved) {
			selectedButton = SelectedButton.NONE;
			invalidate();
			return;
		}
		String type = "";
		switch (selectedButton) {
		case SIGNIN:
			dispatchActionEvent("signin", currentNode);
			type = "signin";
			break;
		case SHARE:
			dispatchActionEvent("share", currentNode);
			type = "share";
			break;
		case FOLLOW:
			boolean hasRingtone = false;
			if (broadcasterNode != null) {
				hasRingtone = broadcasterNode.hasRingTone();
			}
			dispatchActionEvent(hasRingtone ? "addringtone" : "followDj",
					broadcasterNode);
			type = hasRingtone ? "addringtone" : "followDj";
			break;
		case TOSAY:
			dispatchActionEvent("tosay", broadcasterNode);
			type = "tosay";
			break;
		case FLOWER:
			dispatchActionEvent("flower", broadcasterNode);
			type = "flower";
			break;
		default:
			break;
		}
		QTMSGManage.getInstance().sendStatistcsMessage("playview_actionclick", type);
		selectedButton = SelectedButton.NONE;
		invalidate();
	}

	/**
	 * Splits at the bubble's centre, moved with the bubble: with base sizes and a shift of -40, a
	 * press left of x = 200 picks the left button.
	 */
	private void handletoDjAction(float x) {
		if (x < standardLayout.width / 2.0f + mTodjPopShiftOffset) {
			selectedButton = SelectedButton.TOSAY;
		} else {
			selectedButton = SelectedButton.FLOWER;
		}
		invalidate();
	}

	/**
	 * The title bubble does not move sideways, so the split stays at the view's centre.
	 */
	private void handleTitleAction(float x) {
		if (x < standardLayout.width / 2.0f) {
			selectedButton = SelectedButton.SIGNIN;
		} else {
			selectedButton = SelectedButton.SHARE;
		}
		invalidate();
	}

	@Override
	public void updateImageViewFinish(boolean success, ImageView imageView,
			String url, Bitmap image) {

	}

	/**
	 * Only a successful load triggers a redraw, which lets the draw code pick up the newly cached
	 * image.
	 */
	@Override
	public void loadImageFinish(boolean success, String url, Bitmap bitmap,
			int width, int height) {
		if (success) {
			invalidate();
		}
	}

	@Override
	public void onNotification(String type) {
		// "RCIS" brings a check-in count and "RCPT" brings program topics. Each one redraws only
		// if the current node is a program (for topics, one of a channel).
		if (type.equalsIgnoreCase("RCIS")) {
			if (currentNode != null && currentNode.nodeName.equalsIgnoreCase("program"))
			{
				if (InfoManager.getInstance().root().mCheckInInfo
						.getCheckInNodeByName(((ProgramNode) currentNode).title) != null)
				{
					signCount = InfoManager
							.getInstance()
							.root()
							.mCheckInInfo
							.getCheckInNodeByName(
									((ProgramNode) currentNode).title).totalnum;
					invalidate();
				}
			}
		} else if (type.equalsIgnoreCase("RCPT")) {
			if (currentNode != null && currentNode.nodeName.equalsIgnoreCase("program")
					&& ((ProgramNode) currentNode).parent instanceof ChannelNode) {
				ProgramNode programNode = (ProgramNode) currentNode;
				Node node = InfoManager
						.getInstance()
						.root()
						.mProgramTopicInfoNode
						.getCurrentProgramTopic(programNode.programId,
								((ChannelNode) programNode.parent).channelId,
								System.currentTimeMillis() / 1000);
				if (node != null) {
					topicInfo = ((ProgramTopicNode) node).topic;
				} else {
					topicInfo = "进入直播间";
				}
				// Rebuilds the wrapped lines before redrawing, because drawTitleInfoLines draws from
				// stringinfoList, not from topicInfo.
				splitIntoLines(topicInfo);
				invalidate();
			}
		}
	}

	/**
	 * Load failures are ignored, so the count stays unknown and the topic keeps its placeholder.
	 */
	@Override
	public void onRecvDataException(String type, InfoManager.DataExceptionStatus status) {

	}
}
