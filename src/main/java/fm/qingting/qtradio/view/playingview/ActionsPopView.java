/*
 * Draws a floating white panel with two buttons that step playback back or forward thirty seconds,
 * hung above a caller-supplied anchor point by a small downward triangle, and turns touches on it
 * into action events. setPopParam or refreshPop store the anchor and a horizontal shift, then
 * onMeasure scales every ViewLayout from a 480×800 design to the real view size and builds the
 * shared panel and button rectangles, so it must run before any draw. onDraw moves those
 * rectangles to the anchor, paints, and moves them back. A touch-down inside the panel highlights
 * the half under the finger and sends backward30s or forward30s, a touch-down outside sends
 * cancelPop, and up or cancel clears the highlight and sends cancelPopSlowly. A list-style panel
 * of actions with new-feature badges, driven by a bitmask of action indexes, is also defined.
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
import android.view.MotionEvent;
import android.view.View;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.SharedCfg;

import java.util.ArrayList;
import java.util.List;

public class ActionsPopView extends ViewImpl {
	/**
	 * Mode of the popup; only replay enables touch handling in dispatchTouchEvent, and it starts
	 * as none until setPopParam runs.
	 */
	private enum PopType {
		replay, none
	}

	/**
	 * Identifies the pressed button so the drawing code can pick the highlighted bitmap; Backward
	 * and forward belong to the replay panel, the rest to schedule actions.
	 */
	private enum SelectedButton {
		Backward, forward, comment, viewcomment, download, replay, subscribe, schedule, speaker, collection, podcastsubscribe, novelsubscribe, none, download_ondemand, checkin, alarm;

		/**
		 * Returns an event key per button; Backward, forward, comment and none fall through to the
		 * default and yield an empty string.
		 */
		public String toString() {
			String type = "";
			switch (this) {
			case viewcomment:
				type = "viewcomment";
				break;
			case download:
				type = "downloadprogram";
				break;
			case replay:
				type = "replayschedule";
				break;
			case subscribe:
				type = "subscribeschedule";
				break;
			case schedule:
				type = "schedule";
				break;
			case speaker:
				type = "speaker";
				break;
			case collection:
				type = "collection";
				break;
			case podcastsubscribe:
				type = "podcastsubscribe";
				break;
			case novelsubscribe:
				type = "novelsubscribe";
				break;
			case download_ondemand:
				type = "download_ondemand";
				break;
			case checkin:
				type = "checkin";
				break;
			case alarm:
				type = "addalarm";
				break;
			default:
				break;
			}
			return type;
		}
	}

	/**
	 * Full-view frame in design units; every other layout is scaled against it in onMeasure, so
	 * their widths and margins are in real pixels only after measuring.
	 */
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
			ViewLayout.FILL);
	/**
	 * Replay panel box; its leftMargin doubles as the corner radius of every rounded background
	 * drawn here and as the edge inset used when clamping the anchor.
	 */
	private final ViewLayout replayLayout = ViewLayout.createViewLayoutWithBoundsLT(330, 96, 480, 800, 6, 6,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout replaySingleLayout = ViewLayout.createViewLayoutWithBoundsLT(153, 80, 480, 800, 6, 0,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout replayIconLayout = ViewLayout.createViewLayoutWithBoundsLT(37, 37, 480, 800, 6, 0,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout scheduleSingleLayout = ViewLayout.createViewLayoutWithBoundsLT(216, 63, 480, 800, 20, 10,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout scheduleIconLayout = ViewLayout.createViewLayoutWithBoundsLT(37, 37, 480, 800, 40, 0,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout remindLayout = ViewLayout.createViewLayoutWithBoundsLT(37, 37, 480, 800, 5, 0,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout triangleLayout = ViewLayout.createViewLayoutWithBoundsLT(30, 15, 480, 800, 0, 0,
			ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

	/**
	 * Shared draw filter applied to the canvas for each frame so bitmaps and shapes render with
	 * the skin's filtering.
	 */
	private DrawFilter filter = SkinManager.getInstance().getDrawFilter();
	private PopType popType = PopType.none;
	/**
	 * Highlight state read by both draw paths; reset to none on touch up, cancel, or a touch
	 * outside the panel.
	 */
	private SelectedButton selectedButton = SelectedButton.none;
	/**
	 * Opaque white used for both the panel body and its pointer triangle, so they read as one
	 * shape.
	 */
	private final int bgColor = 0xffffffff;
	private Paint bgPaint = new Paint();
	private Paint replayTextPaint = new Paint();
	private final Paint mPaint = new Paint();

	/**
	 * Anchor point in view coordinates: bottomPosition is where the triangle tip sits and
	 * leftPosition its x.
	 */
	private int bottomPosition = 0;
	private int leftPosition = 0;

	/**
	 * Labels drawn on the two replay buttons, forward and backward thirty seconds.
	 */
	private final String replayText_forward = "快进30秒";
	private final String replayText_backward = "回退30秒";
	/**
	 * Ordered schedule actions; an action's index here is also its bit position in feature_mark.
	 */
	private List<ScheduleType> actions = new ArrayList<ScheduleType>();

	/**
	 * Bit i is set when actions.get(i) was reported as new; e.g. new features at indexes 0 and 2
	 * give 1 + 4 = 5.
	 */
	private int feature_mark = 0;

	/**
	 * Entries of the list-style panel; each maps to a display label, a feature key for new-feature
	 * tracking, and the SelectedButton that highlights it.
	 */
	private enum ScheduleType {
		alarm, download_ondemand, checkin, download, viewcomment, replay, subscribe, schedule, speakeron, speakeroff, collection, podcastsubscribe, novelsubscribe, none ;

		/**
		 * Chinese display label per action; collection, podcastsubscribe and novelsubscribe share
		 * the same label, and none yields an empty string.
		 */
		public String toString() {
			String type = "";
			switch (this) {
			case download:
				type = "下载节目";
				break;
			case viewcomment:
				type = "查看评论";
				break;
			case replay:
				type = "回听节目";
				break;
			case subscribe:
				type = "预约节目";
				break;
			case schedule:
				type = "节目单";
				break;
			case speakeron:
				type = "声音外放";
				break;
			case speakeroff:
				type = "耳机收听";
				break;
			case collection:
				type = "我的收藏";
				break;
			case podcastsubscribe:
				type = "我的收藏";
				break;
			case novelsubscribe:
				type = "我的收藏";
				break;
			case download_ondemand:
				type = "下载节目";
				break;
			case checkin:
				type = "签到";
				break;
			case alarm:
				type = "添加闹钟";
				break;
			default:
				break;
			}
			return type;
		}

		public int getNormalRes() {
			return 1;
		}

		public int getHighlightRes() {
			return 1;
		}

		/**
		 * Key passed to SharedCfg to ask whether the feature is new; speakeron and speakeroff
		 * share one key, so marking either as seen covers both.
		 */
		public String getFeatureCode() {
			String code = "";
			switch (this) {
			case alarm:
				code = "feature_alarm";
				break;
			case download_ondemand:
				code = "feature_download_ondemand";
				break;
			case checkin:
				code = "feature_checkin";
				break;
			case download:
				code = "feature_download";
				break;
			case viewcomment:
				code = "feature_comment";
				break;
			case replay:
				code = "feature_replay";
				break;
			case subscribe:
				code = "feature_subscribe";
				break;
			case schedule:
				code = "feature_schedule";
				break;
			case speakeron:
				code = "feature_speaker";
				break;
			case speakeroff:
				code = "feature_speaker";
				break;
			case collection:
				code = "feature_mycollection";
				break;
			case podcastsubscribe:
				code = "feature_subscribe_podcast";
				break;
			case novelsubscribe:
				code = "feature_subscribe_novel";
				break;
			default:
				break;
			}
			return code;
		}

		/**
		 * Links an action to the button value that highlights it; speakeron and speakeroff both
		 * map to speaker, so either row lights up for that selection.
		 */
		public SelectedButton getButton() {
			SelectedButton type = SelectedButton.none;
			switch (this) {
			case download:
				type = SelectedButton.download;
				break;
			case viewcomment:
				type = SelectedButton.viewcomment;
				break;
			case replay:
				type = SelectedButton.replay;
				break;
			case subscribe:
				type = SelectedButton.subscribe;
				break;
			case schedule:
				type = SelectedButton.schedule;
				break;
			case speakeron:
				type = SelectedButton.speaker;
				break;
			case speakeroff:
				type = SelectedButton.speaker;
				break;
			case collection:
				type = SelectedButton.collection;
				break;
			case podcastsubscribe:
				type = SelectedButton.podcastsubscribe;
				break;
			case novelsubscribe:
				type = SelectedButton.novelsubscribe;
				break;
			case download_ondemand:
				type = SelectedButton.download_ondemand;
				break;
			case checkin:
				type = SelectedButton.checkin;
				break;
			case alarm:
				type = SelectedButton.alarm;
				break;
			default:
				break;
			}
			return type;
		}
	}

	/**
	 * Sets up the white fill for panel and triangle and the grey text colour; text size is set
	 * later in onMeasure because it depends on the scaled layout.
	 */
	public ActionsPopView(Context context) {
		super(context);
		bgPaint.setColor(bgColor);
		bgPaint.setStyle(Paint.Style.FILL);
		replayTextPaint.setColor(0xff888888);
	}

	/**
	 * pop各项参数设置和刷新
	 * 
	 * @param point
	 *          (x,y)
	 */
	public void setPopParam(Point point) {
		// Switching to replay here is what lets dispatchTouchEvent handle touches; refreshPop
		// leaves the mode unchanged.
		popType = PopType.replay;
		leftPosition = point.x;
		bottomPosition = point.y;

		// The boundaries are the extreme x values the triangle can reach while the centred panel
		// stays put. At the 480-wide base, with panel 330, inset 6 and triangle 30, left is 75 + 6
		// + 15 = 96 and right is 405 − 6 − 15 = 384.
		int left_boundary = (standardLayout.width - replayLayout.width) / 2 + replayLayout.leftMargin + triangleLayout.width / 2;
		int right_boundary = (standardLayout.width + replayLayout.width) / 2 - replayLayout.leftMargin - triangleLayout.width / 2;
		// An anchor beyond a boundary slides the whole panel by the overshoot so the triangle
		// stays under its rounded corner; an anchor at x = 50 gives a shift of 50 − 96 = −46.
		if (leftPosition < left_boundary) {
			mReplayShiftOffset = leftPosition - left_boundary;
		} else if (leftPosition > right_boundary) {
			mReplayShiftOffset = leftPosition - right_boundary;
		} else {
			mReplayShiftOffset = 0;
		}

		// Requests a redraw so the new anchor and shift take effect on the next onDraw.
		invalidate();
	}

	/**
	 * 在pop显示状态下，刷新pop位置
	 * 
	 * @param point
	 */
	public void refreshPop(Point point) {
		// Same clamping as setPopParam but without changing popType, for moving a popup that is
		// already shown.
		leftPosition = point.x;
		bottomPosition = point.y;

		int left_boundary = (standardLayout.width - replayLayout.width) / 2 + replayLayout.leftMargin + triangleLayout.width / 2;
		int right_boundary = (standardLayout.width + replayLayout.width) / 2 - replayLayout.leftMargin - triangleLayout.width / 2;
		if (leftPosition < left_boundary) {
			mReplayShiftOffset = leftPosition - left_boundary;
		} else if (leftPosition > right_boundary) {
			mReplayShiftOffset = leftPosition - right_boundary;
		} else {
			mReplayShiftOffset = 0;
		}

		invalidate();
	}

	/**
	 * Rebuilds feature_mark from the current actions and marks each reported feature as seen in
	 * SharedCfg, so each badge is flagged by one call only; an empty or null list leaves the mask
	 * at zero.
	 */
	private void getNewFeatureList() {
		feature_mark = 0;
		if (actions == null || actions.size() == 0) {
			return;
		}
		for (int i = 0; i < actions.size(); i++) {
			String type = actions.get(i).getFeatureCode();
			if (SharedCfg.getInstance(getContext()).isFeatureNew(type)) {
				// Adds 2^i, setting bit i for the action at index i.
				feature_mark += (int) Math.pow(2, i);
				SharedCfg.getInstance(getContext()).setFeatureOld(type);
			}
		}
	}

	/**
	 * Tests bit index of feature_mark; with mask 5, index 1 gives 5 & 2 = 0, so false, and index 2
	 * gives true.
	 */
	private boolean isNewFeature(int index) {
		if (feature_mark == 0)
			return false;
		return (feature_mark & ((int) Math.pow(2, index))) == 0 ? false : true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Saving before setting the filter and restoring afterwards keeps the filter from leaking
		// into later drawing on the same canvas.
		canvas.save();
		canvas.setDrawFilter(filter);
		final Resources res = getResources();

		drawReplayPop(canvas, res);
		canvas.restore();
	}

	/**
	 * Paints the triangle, then the rounded panel above it, then both buttons, all moved by the
	 * same horizontal shift.
	 */
	private void drawReplayPop(Canvas canvas, Resources res) {
		drawTriangleDown(canvas);

		int left = (standardLayout.width - replayLayout.width) / 2;
		// Puts the panel directly above the triangle; the +1 overlaps the two by one pixel.
		int top = bottomPosition - replayLayout.height - triangleLayout.height + 1;
		// mReplayRect is built once in generateRect at the panel's centred resting place; it is
		// moved here and moved back at the end so repeated draws do not accumulate offsets.
		mReplayRect.offset(mReplayShiftOffset, top);
		canvas.drawRoundRect(mReplayRect, replayLayout.leftMargin, replayLayout.leftMargin, bgPaint);

		// Splits leftover width into three equal gaps around the two buttons; at base sizes (330 −
		// 2·153) / 3 = 8, so the buttons start at left + 8 and left + 169, and vpadding (96 − 80)
		// / 2 = 8 centres them vertically.
		int hpadding = (replayLayout.width - replaySingleLayout.width * 2) / 3;
		int vpadding = (replayLayout.height - replaySingleLayout.height) / 2;
		drawReplayButton(canvas, replayText_backward, mReplayShiftOffset + left + (hpadding), top + vpadding, selectedButton == SelectedButton.Backward);
		drawReplayButton(canvas, replayText_forward, mReplayShiftOffset + left + hpadding + hpadding + replaySingleLayout.width, top + vpadding,
				selectedButton == SelectedButton.forward);

		// Undoes the earlier offset, restoring the rectangle for the next frame and for onMeasure.
		mReplayRect.offset(-mReplayShiftOffset, -top);
	}

	/**
	 * Draws a right-aligned vertical list of action buttons below an upward triangle at the top of
	 * the view; nothing is drawn for an empty list.
	 */
	private void drawSchedulePop(Canvas canvas, Resources res) {
		if (actions == null || actions.size() == 0) {
			return;
		}

		// 画整个面板
		drawTriangleUp(canvas, 0);

		// Panel left edge: view width minus button width, right margin and padding on both sides.
		// At base, 480 − 216 − 20 − 20 = 224 and right = 224 + 216 + 20 = 460.
		float left = standardLayout.width - scheduleSingleLayout.width - scheduleSingleLayout.leftMargin - scheduleSingleLayout.topMargin * 2;
		float top = triangleLayout.height;
		float right = scheduleSingleLayout.width + left + scheduleSingleLayout.topMargin * 2;
		// Each row takes gap plus height, with one extra gap below the last; three actions give
		// 3·73 + 15 + 10 = 244.
		float bottom = actions.size() * (scheduleSingleLayout.topMargin + scheduleSingleLayout.height) + top + scheduleSingleLayout.topMargin;
		RectF bg = new RectF(left, top, right, bottom);
		canvas.drawRoundRect(bg, replayLayout.leftMargin, replayLayout.leftMargin, bgPaint);

		// 画各个按钮
		for (int i = 0; i < actions.size(); i++) {
			// Row i spans from top + gap + 73i to top + 73(i + 1), so at base row 0 runs from 25
			// to 88, exactly one 63-pixel button.
			drawScheduleButton(canvas, actions.get(i), left + scheduleSingleLayout.topMargin,
					left + scheduleSingleLayout.topMargin + scheduleSingleLayout.width,
					top + scheduleSingleLayout.topMargin + (scheduleSingleLayout.topMargin + scheduleSingleLayout.height) * i,
					top + (i + 1) * (scheduleSingleLayout.topMargin + scheduleSingleLayout.height), i);
		}

	}

	/**
	 * Triangle whose tip is the anchor point, using the same paint as the panel body so they merge
	 * visually.
	 */
	private void drawTriangleDown(Canvas canvas) {
		Path mPath = SkinManager.getLowerTriangularPath(leftPosition, bottomPosition, triangleLayout.width, triangleLayout.height);
		canvas.drawPath(mPath, bgPaint);
	}

	private void drawTriangleUp(Canvas canvas, float top) {
		Path mPath = SkinManager.getUpperTriangularPath(leftPosition, top, triangleLayout.width, triangleLayout.height);
		canvas.drawPath(mPath, bgPaint);
	}

	private Rect textBound = new Rect();

	/**
	 * Draws the button bitmap, pressed or normal, scaled into the button box, then centres the
	 * label inside it.
	 */
	private void drawReplayButton(Canvas canvas, String name, int left, int top, boolean highlight) {
		Bitmap buttonBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				highlight ? ThemeManager.getResId("replay_button_s") : ThemeManager.getResId("replay_button"));
		// mReplayButtonRect is stored at the origin and moved to this button only for the draw,
		// then moved back.
		mReplayButtonRect.offset(left, top);
		canvas.drawBitmap(buttonBitmap, null, mReplayButtonRect, mPaint);

		replayTextPaint.getTextBounds(name, 0, name.length(), textBound);
		// Text bounds top is negative above the baseline, so subtracting top and bottom and
		// halving yields the baseline that centres the glyphs vertically.
		canvas.drawText(name, left + (replaySingleLayout.width - textBound.width()) / 2, top + (replaySingleLayout.height - textBound.top - textBound.bottom)
				/ 2, replayTextPaint);
		
		mReplayButtonRect.offset(-left, -top);
	}

	/**
	 * Draws one action row: background, icon at the left, optional new-feature badge at the right,
	 * then the label after the icon.
	 */
	private void drawScheduleButton(Canvas canvas, ScheduleType type, float left, float right, float top, float bottom, int index) {
		boolean highlight = false;
		// Highlighting compares button values, so speakeron and speakeroff rows both highlight
		// when speaker is selected.
		if (selectedButton == type.getButton()) {
			highlight = true;
		}

		// 背景
		Bitmap buttonBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				ThemeManager.getResId("pop_schedule_button", highlight));
		canvas.drawBitmap(buttonBitmap, new Rect(0, 0, buttonBitmap.getWidth(), buttonBitmap.getHeight()), new RectF(left, top, right, bottom), mPaint);

		// 按钮图标
		Bitmap iconBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				highlight ? type.getHighlightRes() : type.getNormalRes());
		// Icon sits leftMargin in from the row's left and is centred on the row's vertical
		// midpoint.
		canvas.drawBitmap(iconBitmap, new Rect(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight()), new RectF(left + scheduleIconLayout.leftMargin, (top + bottom)
				/ 2f - scheduleIconLayout.height / 2f, left + scheduleIconLayout.width + scheduleIconLayout.leftMargin, (top + bottom + scheduleIconLayout.height) / 2f), mPaint);

		boolean feature = isNewFeature(index);
		// The alarm row keeps its badge until an alarm has been added, independent of the feature
		// bitmask.
		if (type.getButton() == SelectedButton.alarm && !SharedCfg.getInstance(getContext()).hasAddedAlarm()) {
			feature = true;
		}
		// new feature标识
		if (feature) {
			Bitmap rem = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("feature_remind"));
			canvas.drawBitmap(rem, new Rect(0, 0, rem.getWidth(), rem.getHeight()), new RectF(right - remindLayout.leftMargin - remindLayout.width, (top + bottom)
					/ 2f - remindLayout.height / 2f, right - remindLayout.leftMargin, (top + bottom + remindLayout.height) / 2f), mPaint);
		}

		// 按钮文字
		replayTextPaint.getTextBounds(type.toString(), 0, type.toString().length(), textBound);
		// Label starts half an icon width past the icon's right edge, and its baseline is set from
		// the text bounds so the glyphs centre on the row.
		canvas.drawText(type.toString(), 1.5f * scheduleIconLayout.width + left + scheduleIconLayout.leftMargin,
				(top + bottom) / 2f - (textBound.bottom + textBound.top) / 2f, replayTextPaint);
	}

	/**
	 * Fills the whole space offered; the spec modes are ignored and only the sizes are used.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);

		// Scales the design frame to the real view, then every child layout against it; this must
		// come before generateRect and the text size, which read the scaled values.
		standardLayout.scaleToBounds(viewWidth, viewHeight);

		replayLayout.scaleToBounds(standardLayout);
		replaySingleLayout.scaleToBounds(standardLayout);
		replayIconLayout.scaleToBounds(standardLayout);
		triangleLayout.scaleToBounds(standardLayout);
		scheduleSingleLayout.scaleToBounds(standardLayout);
		scheduleIconLayout.scaleToBounds(standardLayout);
		remindLayout.scaleToBounds(standardLayout);

		// Text height tracks the panel height, so labels keep the same proportion on any screen
		// size.
		replayTextPaint.setTextSize(replayLayout.height * 0.23f);
		
		generateRect();

		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}
	
	/**
	 * Shared geometry reused across draws: the panel rectangle at its centred resting place, the
	 * button rectangle at the origin, and the horizontal shift from the anchor clamping.
	 */
	private RectF mReplayRect = new RectF();
	private Rect mReplayButtonRect = new Rect();
	private int mReplayShiftOffset = 0;
	private void generateRect() {
		// Centres the panel horizontally at y = 0; the draw code adds the vertical position each
		// frame.
		mReplayRect.set((standardLayout.width - replayLayout.width) / 2, 0, (standardLayout.width + replayLayout.width) / 2, replayLayout.height);
		mReplayButtonRect.set(0, 0, replaySingleLayout.width, replaySingleLayout.height);
	}

	/**
	 * Returning true on a down in replay mode keeps the rest of the gesture coming to this view,
	 * so the up or cancel branch below can clear the highlight.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float ex = event.getX();
			float ey = event.getY();
			if (popType == PopType.replay) {
				// Hit test against the shifted panel box, from triangle height plus panel height
				// above the anchor down to the triangle's base; anything outside dismisses the
				// popup.
				if (ex < mReplayShiftOffset + (standardLayout.width - replayLayout.width) / 2f || ex > mReplayShiftOffset + (standardLayout.width + replayLayout.width) / 2f || ey < bottomPosition
						- triangleLayout.height - replayLayout.height || ey > bottomPosition - triangleLayout.height) {
					selectedButton = SelectedButton.none;
					dispatchActionEvent("cancelPop", null);
					return true;
				}

				// Inside the panel, the x position alone chooses which button is pressed.
				handleReplayAction(ex);

				return true;
			}

		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			// Clearing the selection and redrawing removes the pressed look, then the owner is
			// asked to close the popup.
			selectedButton = SelectedButton.none;
			invalidate();
			dispatchActionEvent("cancelPopSlowly", null);
		}

		// Returns false for all other events, including a down when no replay popup is active, so
		// they are not consumed here.
		return false;

	}

	/**
	 * Splits the panel at its shifted centre: left of it selects backward, otherwise forward, then
	 * sends the matching event and redraws the highlight.
	 */
	private void handleReplayAction(float ex) {
		if (ex < mReplayShiftOffset + standardLayout.width / 2) {
			selectedButton = SelectedButton.Backward;
			dispatchActionEvent("backward30s", null);
		} else {
			selectedButton = SelectedButton.forward;
			dispatchActionEvent("forward30s", null);
		}
		invalidate();
	}

}
