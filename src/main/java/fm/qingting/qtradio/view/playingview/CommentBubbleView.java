/*
 * Draws a comment popup: a gray upward triangle, and below it a rounded gray box holding a rounded
 * avatar, the sender's name, up to two lines of comment text and an arrow icon. setParam copies
 * the sender, the avatar URL and the text from chat or weibo data, then splits the text into
 * lines. onMeasure scales every layout from the 480x800 reference to the measured size, sizes both
 * paints from their row heights and splits the text again, and onDraw paints with those results. A
 * missing avatar is loaded asynchronously, and loadImageFinish redraws when it arrives. A press
 * over the triangle or the bubble dispatches "gotoChatroom".
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.ImageView;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.utils.ImageLoader;
import fm.qingting.framework.utils.ImageLoaderHandler;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.room.ChatData;
import fm.qingting.qtradio.room.CustomData;
import fm.qingting.qtradio.room.WeiboData;

import java.util.ArrayList;
import java.util.List;

public class CommentBubbleView extends ViewImpl implements ImageLoaderHandler {

	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
			ViewLayout.FILL);

	private final ViewLayout bubbleBgLayout = ViewLayout.createViewLayoutWithBoundsLT(420, 100, 480, 800, 10, 0,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout avatarLayout = bubbleBgLayout.createChildLT(60, 60, 5, 5, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout commentLayout = bubbleBgLayout.createChildLT(290, 25, 70, 50, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout nameLayout = bubbleBgLayout.createChildLT(260, 28, 70, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout arrowLayout = bubbleBgLayout.createChildLT(37, 37, 370, 20, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	/**
	 * Scaled from the full frame, not the bubble. Its height is also the bubble's top offset in
	 * onDraw and part of the touch area in dispatchTouchEvent.
	 */
	private final ViewLayout triangleLayout = ViewLayout.createViewLayoutWithBoundsLT(21, 15, 480, 800, 0, 0,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

	private final DrawFilter filter = SkinManager.getInstance().getDrawFilter();

	private final int STANDARD_WIDTH = 480;
	private final int CORNER = 9;

	private Paint namePaint = new Paint();
	private TextPaint commentPaint = new TextPaint();
	private Paint grayBgPaint = new Paint();
	private Paint mPaint = new Paint();
	/**
	 * Reference radius of 9 at width 480. resize scales it with the frame; at width 720 it becomes
	 * 9*720/480 = 13.5.
	 */
	private float corner = 9;
	private float leftPosition = 0;
	private int bubbleHeight = 0;
	private Rect textBound = new Rect();

	private String name = "小帅不学术";
	private String comment = "我们需要定时关闭的功能";
	private String url = "";
	/**
	 * Rebuilt by splitIntoLines whenever the text or the comment text size changes. drawComment
	 * and drawCommentLines read it to size and fill the bubble.
	 */
	private List<String> stringinfoList = new ArrayList<String>();// 把评论按照长度划分

	public CommentBubbleView(Context context) {
		super(context);
		namePaint.setColor(0xffb3fffc);
		commentPaint.setColor(0xffffffff);
		grayBgPaint.setColor(0xee454545);
	}

	/**
	 * Type 1 is cast to ChatData and type 2 to WeiboData. Any other type keeps the previous url,
	 * name and comment. The stored left is replaced by resize on the next measure.
	 */
	public void setParam(float left, CustomData customData) {
		leftPosition = left;
		if (customData.type == 1) {
			ChatData chatData = (ChatData) customData;
			url = chatData.user.snsInfo.sns_avatar;
			name = chatData.user.snsInfo.sns_name;
			comment = chatData.content;
		} else if (customData.type == 2) {
			WeiboData weiboData = (WeiboData) customData;
			url = weiboData.user.snsInfo.sns_avatar;
			name = weiboData.user.snsInfo.sns_name;
			comment = weiboData.content;
		}
		// The split measures with commentPaint's current text size. Before the first onMeasure
		// sets that size, the lines are cut at whatever size the paint has then, and onMeasure
		// cuts them again.
		splitIntoLines(comment);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(width, height);

		// Children are scaled from the bubble layout, so the bubble must be scaled before them and
		// after the frame.
		bubbleBgLayout.scaleToBounds(standardLayout);
		avatarLayout.scaleToBounds(bubbleBgLayout);
		commentLayout.scaleToBounds(bubbleBgLayout);
		nameLayout.scaleToBounds(bubbleBgLayout);
		arrowLayout.scaleToBounds(bubbleBgLayout);
		triangleLayout.scaleToBounds(standardLayout);

		// Reads standardLayout.width, so it must follow the frame's scaling.
		resize();

		// Text is 80% of its row height; a 25-pixel comment row gives 20-pixel text.
		namePaint.setTextSize(nameLayout.height * 0.80f);
		commentPaint.setTextSize(commentLayout.height * 0.80f);
		// The width and text size just changed, so the line breaks are recomputed to match them.
		splitIntoLines(comment);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void resize() {
		corner = CORNER * standardLayout.width / (float) STANDARD_WIDTH;
		// Anchors the triangle path at half the view width, overriding the value setParam stored.
		leftPosition = standardLayout.width / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.setDrawFilter(filter);

		drawTriangleUp(canvas, 0);
		// Centers the bubble horizontally; with a frame 480 wide and a bubble 420 wide, left is
		// 30. top puts the bubble just under the triangle.
		int left = (standardLayout.width - bubbleBgLayout.width) / 2;
		int top = triangleLayout.height;

		// drawComment paints the rounded background, so it runs before the avatar and arrow, which
		// sit on top of it.
		drawComment(canvas, left, top);
		drawAvatar(canvas, left, top);
		drawArrow(canvas, left, top);
		canvas.restore();
	}

	private void drawTriangleUp(Canvas canvas, float top) {
		Path path = SkinManager.getUpperTriangularPath(leftPosition, 0, triangleLayout.width, triangleLayout.height);
		canvas.drawPath(path, grayBgPaint);
	}

	private void drawAvatar(Canvas canvas, int left, int top) {
		// On a cache miss, draws the theme's default avatar and requests the image with this view
		// as handler; loadImageFinish then invalidates so the next draw finds the bitmap. The
		// radius is scaled by bitmap height over avatar height so the corner matches after
		// stretching; a 120-pixel bitmap in a 60-pixel slot gets twice the corner.
		Bitmap bitmap = ImageLoader.getInstance().getImage(url, avatarLayout.width, avatarLayout.height);
		if (bitmap == null) {
			Bitmap originBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("pop_djpop"));
			Bitmap defaultBitmap = SkinManager.getRoundedCornerBitmap(originBitmap, corner * originBitmap.getHeight() / avatarLayout.height, true);
			canvas.drawBitmap(defaultBitmap, null, avatarLayout.getRect(left, top), mPaint);
			ImageLoader.getInstance().loadImage(url, null, this, avatarLayout.width, avatarLayout.height, this);
		} else {
			Bitmap nBitmap = SkinManager.getRoundedCornerBitmap(bitmap, corner * bitmap.getHeight() / avatarLayout.height, true);
			canvas.drawBitmap(nBitmap, null, avatarLayout.getRect(left, top), mPaint);
		}

	}

	/**
	 * Baselines sit one and two comment rows below the name row. With three or more lines only two
	 * are drawn, and the second is cut with an end ellipsis to the comment width to show that the
	 * text continues.
	 */
	private void drawCommentLines(Canvas canvas, int left, int top) {
		if (stringinfoList == null || stringinfoList.size() == 0) {
			return;
		} else if (stringinfoList.size() == 1) {
			canvas.drawText(stringinfoList.get(0), commentLayout.leftMargin + left, nameLayout.height + top + commentLayout.height, commentPaint);
		} else if (stringinfoList.size() == 2) {
			canvas.drawText(stringinfoList.get(0), commentLayout.leftMargin + left, nameLayout.height + top + commentLayout.height, commentPaint);
			canvas.drawText(stringinfoList.get(1), commentLayout.leftMargin + left, nameLayout.height + top + commentLayout.height * 2, commentPaint);
		} else {
			canvas.drawText(stringinfoList.get(0), commentLayout.leftMargin + left, nameLayout.height + top + commentLayout.height, commentPaint);
			String temp = TextUtils.ellipsize(stringinfoList.get(1) + "哈哈", commentPaint, commentLayout.width, TextUtils.TruncateAt.END).toString();
			canvas.drawText(temp, commentLayout.leftMargin + left, nameLayout.height + top + commentLayout.height * 2, commentPaint);
		}
	}

	private void drawComment(Canvas canvas, int left, int top) {
		namePaint.getTextBounds(name, 0, name.length(), textBound);

		// round rect for name & comment
		int commentHeight = 0;
		// Caps the rows at two, matching what drawCommentLines draws.
		if (stringinfoList == null || stringinfoList.size() == 0) {
			commentHeight = 0;
		} else if (stringinfoList.size() > 2) {
			commentHeight = commentLayout.height * 2;
		} else {
			commentHeight = stringinfoList.size() * commentLayout.height;
		}

		// At reference sizes with two lines this is 28 + 50 + 5 = 83. With no lines it is 28 + 0 +
		// 5 = 33, which the floor raises to 5*2 + 60 = 70 so the avatar always fits.
		int height = nameLayout.height + commentHeight + avatarLayout.topMargin;
		if (height < avatarLayout.topMargin * 2 + avatarLayout.height) {
			height = avatarLayout.topMargin * 2 + avatarLayout.height;
		}
		// Only set while drawing, so before the first draw bubbleHeight is 0 and only the triangle's
		// strip reaches gotoChatroom.
		bubbleHeight = height;
		// The corner radius reuses the bubble's left margin, which is 10 at reference size.
		canvas.drawRoundRect(new RectF(left, top, bubbleBgLayout.width + left, top + height), bubbleBgLayout.leftMargin, bubbleBgLayout.leftMargin,
				grayBgPaint);

		// Puts the baseline at half of the row height plus the glyph height, which roughly centers
		// the name vertically in its row.
		canvas.drawText(name, nameLayout.leftMargin + left, (nameLayout.height + textBound.height()) / 2 + top, namePaint);
		drawCommentLines(canvas, left, top);
	}

	/**
	 * Null or empty text leaves no lines.
	 */
	private void splitIntoLines(String textinfo) {
		stringinfoList.clear();
		if (textinfo == null || textinfo.equalsIgnoreCase("")) {
			return;
		}
		// Greedy split: lineEnd grows one character at a time. When the slice is wider than
		// commentLayout.width, it emits the slice without its last character and restarts at that
		// character. If the comment width fits 10 characters, a 25-character text gives lines of
		// 10, 10 and 5.
		int lineStart = 0;
		int lineEnd = 0;
		int total = textinfo.length();
		// total never changes; the loop ends only through one of the breaks.
		while (total != 0) {
			if (total == 1) {
				stringinfoList.add(textinfo);
				break;
			}
			// Reaching the end emits the remainder as the last line.
			if (lineEnd == total) {
				String info = textinfo.substring(lineStart, lineEnd);
				stringinfoList.add(info);
				break;
			}
			lineEnd++;
			if (commentPaint.measureText(textinfo.substring(lineStart, lineEnd)) > commentLayout.width) {
				String info = textinfo.substring(lineStart, lineEnd - 1);
				stringinfoList.add(info);
				lineStart = lineEnd - 1;
			}
		}
	}

	private void drawArrow(Canvas canvas, int left, int top) {
		// Stretches the theme's arrow bitmap into the arrow rect, which is 370,20 inside the
		// bubble at reference size.
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("arrow"));
		canvas.drawBitmap(bitmap, null, arrowLayout.getRect(left, top), mPaint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// x is not checked, so a press anywhere across the width counts if it lies above the
		// bubble's bottom. All other events take the default dispatch.
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() < triangleLayout.height + bubbleHeight) {
			dispatchActionEvent("gotoChatroom", null);
			consumed = true;
		} else {
			consumed = super.dispatchTouchEvent(event);
		}
		return consumed;
	}

	/**
	 * Unused callback; only loadImageFinish drives redraws.
	 */
	@Override
	public void updateImageViewFinish(boolean success, ImageView imageView, String url, Bitmap bitmap) {
	}

	@Override
	public void loadImageFinish(boolean success, String url, Bitmap bitmap, int maxWidth, int maxHeight) {
		// On failure the default avatar stays, and no redraw is requested.
		if (success) {
			invalidate();
		}
	}

}
