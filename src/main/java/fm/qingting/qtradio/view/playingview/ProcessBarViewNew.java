/*
 * Draws and drives a player's seek bar: a centred background strip, a filled strip up to a
 * draggable thumb bitmap, and time labels on both sides. Progress is tracked twice, as a pixel
 * offset (currentPlayPosition) and as a 0..1 fraction of the track (buttonPosition), and these
 * must stay in step. Each ClockManager tick runs changeProcess, which advances or recomputes
 * progress by mode. update() swaps the node and mode, touches drag the thumb, and the outcome goes
 * out as action events. onMeasure must run before drawing, since every rect and offset uses the
 * scaled layout sizes.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.utils.TouchActionAnalyzer;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.alarm.ClockManager;
import fm.qingting.qtradio.fm.PlayStatus;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.Clock;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.utils.PlayProcessSyncUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ProcessBarViewNew extends ViewImpl implements ClockManager.IClockListener {

	/**
	 * Sizes are given on a 480x94 reference and scaled to the real view in onMeasure; the child
	 * layouts scale relative to their parents.
	 */
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 94, 480, 94, 0, 0, ViewLayout.FILL);
	/**
	 * The width of this layout is the seek track length that getMoveLength returns, so every
	 * fraction-to-pixel conversion uses it.
	 */
	private ViewLayout processLayout = standardLayout.createChildLT(338, 8, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private ViewLayout barLayout = processLayout.createChildLT(336, 6, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private ViewLayout timeLayout = ViewLayout.createViewLayoutWithBoundsLT(200, 30, 480, 94, 10, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private ViewLayout iconLayout = ViewLayout.createViewLayoutWithBoundsLT(30, 30, 480, 94, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);

	private DrawFilter filter = SkinManager.getInstance().getDrawFilter();
	private final Point mProcessPoint = new Point();

	private Paint bitMapPaint = new Paint();
	private Paint timePaint = new Paint();
	private Paint livePaint = new Paint();
	/**
	 * Pixel offset of the thumb from the track start, kept within 0..track width by the setters.
	 */
	private float currentPlayPosition = 0;
	/**
	 * Furthest pixel offset that playback may reach; in LIVE it is the elapsed share of the
	 * program, so a drag past it is pulled back in doEvent.
	 */
	private float currentLoadedPosition = 0;
	private Paint processPaint = new Paint();
	private Paint processBgPaint = new Paint();

	private PLAY_TYPE currentType = PLAY_TYPE.LIVE;
	public enum PLAY_TYPE {
		LIVE, ONDEMAND, REPLAY;
		/**
		 * All three constants have their own case, so the default branch is not taken for them.
		 */
		public String getType() {
			String type;
			switch (this) {
			case LIVE:
				type = "直播";
				break;
			case ONDEMAND:
				type = "点播";
				break;
			case REPLAY:
				type = "回听";
				break;
			default:
				type = "暂停";
				break;
			}
			return type;
		}

		/**
		 * LIVE and ONDEMAND share one color; REPLAY has its own.
		 */
		public int getColor() {
			int color;
			switch (this) {
			case LIVE:
				color = 0xffb3fffc;
				break;
			case ONDEMAND:
				color = 0xffb3fffc;
				break;
			case REPLAY:
				color = 0xffd98e4e;
				break;
			default:
				color = 0xffa9a9a9;
				break;
			}
			return color;
		}
	};

	private Node currentNode = null;

	/**
	 * Set from the "playStatus" update; while true, changeProcess stops advancing REPLAY and
	 * ONDEMAND progress, but LIVE still recomputes.
	 */
	private boolean pausing = false;
	/**
	 * Becomes true once a drag passes a small threshold; only then does ACTION_UP fire a seek, so
	 * a plain tap never seeks.
	 */
	private boolean hasMoved = false;

	private Rect mBackRect = new Rect();

	private Rect iconRect = new Rect();

	/**
	 * Bubble timer: counts clock ticks after "startBubbleTimer" and hides the bubble after
	 * timeLength ticks.
	 */
	private boolean isTiming = false;
	private int timeCnt = 0;
	private final int timeLength = 5;

	private Rect mTextBound = new Rect();

	public ProcessBarViewNew(Context context) {
		super(context);
		processPaint.setColor(ThemeManager.getMiniPlayerProcessColor());
		processBgPaint.setColor(ThemeManager.getMiniPlayerProcessBgColor());
		processPaint.setStyle(Paint.Style.FILL);
		processBgPaint.setStyle(Paint.Style.FILL);
		timePaint.setColor(Color.WHITE);
		livePaint.setColor(0xffff4d4d);
		// Registering here is what makes onClockTime, and with it all automatic progress, run.
		ClockManager.getInstance().addListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// The parent must be scaled before its children, so standardLayout goes first and
		// barLayout goes after processLayout.
		standardLayout.scaleToBounds(w, h);
		processLayout.scaleToBounds(standardLayout);
		iconLayout.scaleToBounds(standardLayout);
		timeLayout.scaleToBounds(standardLayout);
		barLayout.scaleToBounds(processLayout);
		// Must follow the scaling, since both rects are built from the scaled sizes.
		generateRect();

		livePaint.setTextSize(timeLayout.height * 0.5f);
		timePaint.setTextSize(timeLayout.height * 0.5f);
		super.onMeasure(standardLayout.width, standardLayout.height);
	}

	private void generateRect() {
		// Track background of processLayout size, centred in the view. Example: 480x94 view and
		// 338x8 track give (71, 43, 409, 51).
		mBackRect = new Rect((standardLayout.width - processLayout.width) / 2, (standardLayout.height - processLayout.height) / 2, (standardLayout.width + processLayout.width) / 2, (standardLayout.height + processLayout.height) / 2);
		// Built at x = 0 and vertically centred; drawButton shifts it horizontally for each draw
		// and then shifts it back.
		iconRect = iconLayout.getRect(0, (standardLayout.height - iconLayout.height) / 2);
	}

	@Override
	public Object getValue(String key, Object param) {
		if (key.equalsIgnoreCase("buttonPosition")) {
			// Thumb position reported for outside callers: the pixel progress adjusted by the two
			// layouts' left margins plus half the icon width.
			return currentPlayPosition + processLayout.leftMargin - iconLayout.leftMargin + iconLayout.width / 2;
		} else {
			return super.getValue(key, param);
		}
	}

	@Override
	public void update(String key, Object obj) {
		if (key.equalsIgnoreCase("playStatus")) {
			// The payload must be an Integer, or the cast throws.
			int status = ((Integer) obj).intValue();
			// these player states leave the progress bar paused
			if (status == PlayStatus.STOP || status == PlayStatus.ERROR || status == PlayStatus.BUFFER || status == PlayStatus.CONNECTING) {
				pausing = true;
			} else {
				pausing = false;
			}
			if (isShown())
				invalidate();
		} else if (key.equalsIgnoreCase("program")) {
			currentNode = (Node) obj;
			// NORMALPLAY maps to LIVE and REPLAY to REPLAY; any other mode keeps the previous
			// type.
			switch (InfoManager.getInstance().root().currentPlayMode()) {
			case NORMALPLAY:
				currentType = PLAY_TYPE.LIVE;
				break;
			case REPLAY:
				currentType = PLAY_TYPE.REPLAY;
				break;

			default:
				break;
			}
			// Both representations are zeroed together, so the thumb restarts at the left edge for
			// the new program.
			currentPlayPosition = 0;
			buttonPosition = 0;
			// Only "program" nodes reset the shared sync counters here; getDuration is cast
			// without a further check.
			if (currentNode.nodeName.equalsIgnoreCase("program")) {
				PlayProcessSyncUtil.getInstance().setTotalLength(((ProgramNode) currentNode).getDuration());
				PlayProcessSyncUtil.getInstance().setCurrentPlayTime(0);
			}
			invalidate();
		} else if (key.equalsIgnoreCase("ondemandProgram")) {
			currentNode = (Node) obj;
			// The node is always replaced, but the type and sync counters change only when the
			// name matches.
			if (currentNode.nodeName.equalsIgnoreCase("ondemandProgram")) {
				currentType = PLAY_TYPE.ONDEMAND;
				PlayProcessSyncUtil.getInstance().setTotalLength(((OnDemandProgramNode) currentNode).getDuration());
				PlayProcessSyncUtil.getInstance().setCurrentPlayTime(0);
			}
			currentPlayPosition = 0;
			buttonPosition = 0;
			invalidate();
		} else if (key.equalsIgnoreCase("changeCurrentIndex")) {
		} else if (key.equalsIgnoreCase("replayprogram")) {
		} else if (key.equalsIgnoreCase("refreshSeek")) {
			// Needs a Long payload, which routes to the setPosition(long) overload; only REPLAY
			// acts on it.
			setPosition((Long) obj);
		} else if (key.equalsIgnoreCase("playModechanged")) {
			// Switches to REPLAY whatever the payload is.
			currentType = PLAY_TYPE.REPLAY;
			invalidate();
		} else if (key.equalsIgnoreCase("startBubbleTimer")) {
			isTiming = true;
			timeCnt = 0;
		} else if (key.equalsIgnoreCase("endBubbleTime")) {
			isTiming = false;
			timeCnt = 0;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Save and restore keep the draw filter from leaking into later drawing on the same
		// canvas.
		canvas.save();
		canvas.setDrawFilter(filter);
		Resources res = getContext().getResources();
		drawBackground(canvas);
		drawBar(canvas, res);
		drawTime(canvas);
		BitmapResourceCache.getInstance().saveResourceCache(this);
		canvas.restore();
	}

	private void drawBackground(Canvas canvas) {
		canvas.drawRect(mBackRect, processBgPaint);
	}

	/**
	 * Parses a seconds value given as text; with at least an hour it shows hours and minutes,
	 * otherwise minutes and seconds. Example: "3725" gives "01:02", "125" gives "02:05".
	 */
	private String getTime(String msecond) {
		int duration = (int) Float.parseFloat(msecond);
		int hour = duration / 3600;
		int minute = (duration / 60) % 60;
		int second = duration % 60;
		String time;
		if (hour == 0) {
			time = String.format(Locale.US, "%02d:%02d", minute, second);
		} else {
			time = String.format(Locale.US, "%02d:%02d", hour, minute);
		}
		return time;
	}

	private void drawBar(Canvas canvas, Resources res) {
		// Left edge the icon needs so its centre sits on the track start, before the play offset
		// is added.
		int buttonLeft = getLeftMargin() + (processLayout.width - barLayout.width) / 2 - iconLayout.width / 2;
		// LIVE can produce a negative loaded position when the clock is before the program start,
		// so it is floored here.
		if (currentLoadedPosition < 0) {
			currentLoadedPosition = 0;
		}
		buttonLeft += currentPlayPosition;
		drawButton(canvas, res, buttonLeft);
	}

	private void drawButton(Canvas canvas, Resources res, int xoffset) {
		// Clamps the icon so its centre stays on the track. Example: 480 view, 338 track, 30 icon
		// give x limits 56..394, which put the centre at 71..409.
		if (xoffset < (standardLayout.width - processLayout.width - iconLayout.width) / 2) {
			xoffset = (standardLayout.width - processLayout.width - iconLayout.width) / 2;
		}
		if (xoffset > (standardLayout.width + processLayout.width - iconLayout.width) / 2) {
			xoffset = (standardLayout.width + processLayout.width - iconLayout.width) / 2;
		}
		int loadedLeft = getLeftMargin() + (processLayout.width - barLayout.width) / 2;
		// The filled strip runs from the track start to the icon centre, at the bar height,
		// vertically centred.
		canvas.drawRect(loadedLeft, (standardLayout.height - barLayout.height) / 2, xoffset + iconLayout.width / 2, (standardLayout.height + barLayout.height) / 2, processPaint);
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(res, this, ThemeManager.getResId("play_process_control"));
		// iconRect is shared between draws, so the shift is undone right after drawing.
		iconRect.offset(xoffset, 0);
		canvas.drawBitmap(bitmap, null, iconRect, bitMapPaint);
		iconRect.offset(-xoffset, 0);
	}

	/**
	 * The left label is drawn only for "program" nodes; the right label for any node. The baseline
	 * (height - top - bottom) / 2 centres the text bounds vertically.
	 */
	private void drawTime(Canvas canvas) {
		if (currentNode != null) {
			if (currentNode.nodeName.equalsIgnoreCase("program")) {
				String currentTime = getLeftTime();
				timePaint.getTextBounds(currentTime, 0, currentTime.length(), mTextBound);
				canvas.drawText(currentTime, timeLayout.leftMargin, (standardLayout.height - mTextBound.top - mTextBound.bottom) / 2, timePaint);
			}
			String totalTime = getRightTime();
			timePaint.getTextBounds(totalTime, 0, totalTime.length(), mTextBound);
			canvas.drawText(totalTime, standardLayout.width - timeLayout.leftMargin - mTextBound.width(), (standardLayout.height - mTextBound.top - mTextBound.bottom) / 2, timePaint);
		}
	}

	/**
	 * Returns the broadcast start for a program whose status is 1, or the on-demand
	 * broadcast_time; null or empty falls back to "00:00".
	 */
	private String getLeftTime() {
		String time;
		if (currentNode == null) {
			time = "00:00";
		} else {
			time = null;
			if (currentNode.nodeName.equalsIgnoreCase("program")) {
				if (((ProgramNode) currentNode).getCurrPlayStatus() == 1) {
					time = ((ProgramNode) currentNode).broadcastTime;
				}
			}
			if (currentNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
				time = ((OnDemandProgramNode) currentNode).broadcast_time;
			}

			if (time == null || time.equalsIgnoreCase("")) {
				time = "00:00";
			}
		}
		return time;
	}

	/**
	 * Seconds to "HH:MM:SS" when at least an hour, else "MM:SS". Example: 3725 gives "01:02:05"
	 * and 125 gives "02:05"; hour is negative only when duration is -3600 or below, which gives
	 * "".
	 */
	private String durationToStr(int duration) {
		String totalLength;
		int hour = duration / 3600;
		int minute = (duration / 60) % 60;
		int second = duration % 60;
		if (hour > 0) {
			totalLength = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		} else if (hour < 0) {
			totalLength = "";
		} else {
			totalLength = String.format(Locale.US, "%02d:%02d", minute, second);
		}
		return totalLength;
	}

	/**
	 * "0:01" remains only for a null node or an unmatched name. A program with status 1 shows its
	 * end time, and other programs show their duration.
	 */
	private String getRightTime() {
		String time = "0:01";
		if (currentNode != null) {
			if (currentNode.nodeName.equalsIgnoreCase("program")) {
				if (((ProgramNode) currentNode).getCurrPlayStatus() == 1) {
					time = ((ProgramNode) currentNode).broadcastEndTime;
				} else {
					int duration = ((ProgramNode) currentNode).getDuration();
					time = durationToStr(duration);
				}
			} else if (currentNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
				int duration = ((OnDemandProgramNode) currentNode).getDuration();
				time = durationToStr(duration);
			}
		}
		return time;
	}

	/**
	 * Uses the same format as durationToStr, applied to the shared current play time.
	 */
	private String getCurrentTime() {
		int duration = PlayProcessSyncUtil.getInstance().getCurrentPlayTime();
		String totalLength;
		int hour = duration / 3600;
		int minute = (duration / 60) % 60;
		int second = duration % 60;
		if (hour > 0) {
			totalLength = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
		} else if (hour < 0) {
			totalLength = "";
		} else {
			totalLength = String.format(Locale.US, "%02d:%02d", minute, second);
		}
		return totalLength;
	}

	/**
	 * Only "program" nodes get a length, taken from the shared total; everything else gives "".
	 */
	private String getLendthTime() {
		String totalLength;
		if (currentNode == null) {
			totalLength = "";
		} else if (currentNode.nodeName.equalsIgnoreCase("program")) {
			int duration = PlayProcessSyncUtil.getInstance().getTotalLength();
			int hour = duration / 3600;
			int minute = (duration / 60) % 60;
			int second = duration % 60;
			if (hour > 0) {
				totalLength = String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
			} else if (hour < 0) {
				totalLength = "";
			} else {
				totalLength = String.format(Locale.US, "%02d:%02d", minute, second);
			}
		} else {
			totalLength = "";
		}
		return totalLength;
	}

	/**
	 * Pixel x of the track start, with the track centred in the view.
	 */
	private int getLeftMargin() {
		return (standardLayout.width - processLayout.width) / 2;
	}

	/**
	 * touchX and touchPosition record the finger x and the thumb fraction at ACTION_DOWN; a drag
	 * adds to that saved fraction.
	 */
	private float touchX = 0.0f;
	private float touchPosition = 0.0f;
	private float buttonPosition = 0.0f;

	/**
	 * True only when ACTION_DOWN lands near the thumb; MOVE and UP are ignored otherwise.
	 */
	private boolean inTouchMotion = false;
	private boolean isSeek = false;

	private TouchActionAnalyzer touchActionAnalyzer = new TouchActionAnalyzer();

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		touchActionAnalyzer.sampleAction(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			hasMoved = false;
			touchX = ev.getX();
			touchPosition = buttonPosition;
			// The pop appears on any press, but showPop only acts in REPLAY or ONDEMAND.
			showPop((int) currentPlayPosition + getLeftMargin());
			// Hit window from half an icon before the thumb offset to one and a half icons after
			// it. Example: left 71, offset 100, icon 30 give 156 < x < 216.
			if ((touchX > getLeftMargin() + iconLayout.width / 2 + currentPlayPosition - iconLayout.width) && (touchX < getLeftMargin() + currentPlayPosition + iconLayout.width + iconLayout.width / 2)) {
				inTouchMotion = true;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture hides the pop and ends any drag without seeking.
			dispatchActionEvent("cancelPopSlowly", null);
			inTouchMotion = false;
			hasMoved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (this.inTouchMotion) {
				// The pixel drag becomes a fraction of the track. Example: a 169 px drag on a 338
				// px track adds 0.5 to the fraction saved at ACTION_DOWN.
				int width = getMoveLength();
				float diff = ev.getX() - touchX;
				if (!hasMoved) {
					// Integer division: a 480 px view gives a 9 px threshold.
					if (Math.abs(diff) > standardLayout.width / 50) {
						hasMoved = true;
					}
				}
				float offset = diff / width;
				float pos = touchPosition + offset;
				isSeek = true;
				// setPosition(float) ignores fractions that fall outside the track, so the thumb
				// stops at the last valid point.
				setPosition(pos);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (this.inTouchMotion) {
				if (hasMoved) {
					doEvent();
				}
				inTouchMotion = false;
			}
			hasMoved = false;
			dispatchActionEvent("cancelPopSlowly", null);
			break;
		case MotionEvent.ACTION_OUTSIDE:
			hasMoved = false;
			break;
		}
		return true;
	}

	/**
	 * Clamps the x to the track and dispatches "popReplay"; the same mProcessPoint object is
	 * reused for every dispatch.
	 */
	private void showPop(int popPosition) {
		if (currentType == PLAY_TYPE.REPLAY || currentType == PLAY_TYPE.ONDEMAND) {
			int temp = popPosition;
			if (temp > getLeftMargin() + processLayout.width) {
				temp = getLeftMargin() + processLayout.width;
			} else if (temp < getLeftMargin()) {
				temp = getLeftMargin();
			}
			mProcessPoint.set(temp, processLayout.height);
			dispatchActionEvent("popReplay", mProcessPoint);
		}
	}

	/**
	 * Same clamping as showPop, but it sends "buttonPosition" to move the pop that is already
	 * shown.
	 */
	private void refreshPop(int popPosition) {
		if (currentType == PLAY_TYPE.REPLAY || currentType == PLAY_TYPE.ONDEMAND) {
			int temp = popPosition;
			if (temp > getLeftMargin() + processLayout.width) {
				temp = getLeftMargin() + processLayout.width;
			} else if (temp < getLeftMargin()) {
				temp = getLeftMargin();
			}
			mProcessPoint.set(temp, processLayout.height);
			dispatchActionEvent("buttonPosition", mProcessPoint);
		}
	}

	/**
	 * Commits a finished drag. LIVE asks for a replay point: 1000 * (absolute start + fraction *
	 * duration). Example: start 1000, duration 3600, fraction 0.5 give 2800000.
	 */
	private void doEvent() {
		if (currentType == PLAY_TYPE.LIVE) {
			if (currentNode != null && currentNode.nodeName.equalsIgnoreCase("program")) {
				ProgramNode pn = (ProgramNode) currentNode;
				dispatchActionEvent("replayPoint", (long) (1000.0f * (pn.getAbsoluteStartTime() + (double) buttonPosition * pn.getDuration())));
			}
		} else {
			// Dragging past the loaded point pulls the thumb back to it; in REPLAY that means
			// returning to live, so no seek is sent.
			if (currentPlayPosition > currentLoadedPosition) {
				currentPlayPosition = currentLoadedPosition;
				buttonPosition = currentPlayPosition / getMoveLength();
				PlayProcessSyncUtil.getInstance().setCurrentPlayTime(buttonPosition);
				if (currentType == PLAY_TYPE.REPLAY) {
					dispatchActionEvent("backtoLive", null);
					return;
				}
			}
			PlayProcessSyncUtil.getInstance().setCurrentPlayTime(buttonPosition);
			dispatchActionEvent("SeekTime", buttonPosition);

		}
	}

	private int getMoveLength() {
		return processLayout.width;
	}

	/**
	 * Out-of-range fractions reset only the fraction to 0 and leave the pixel offset as it was.
	 */
	private void setPlayPosition(float pos) {
		this.buttonPosition = pos;
		int width = getMoveLength();
		int temp = (int) (width * buttonPosition);
		if (temp >= 0 && temp <= width) {
			this.currentPlayPosition = temp;
		} else {
			this.buttonPosition = 0;
		}
		invalidate();
	}

	/**
	 * REPLAY only: the whole track counts as loaded, and the fraction is pos / duration. Example:
	 * 900 of 3600 gives 0.25, which is 84.5 px on a 338 px track.
	 */
	private void setPosition(long pos) {
		int width = getMoveLength();
		if (currentType == PLAY_TYPE.REPLAY) {
			currentLoadedPosition = getMoveLength();
			ProgramNode pn = (ProgramNode) currentNode;
			buttonPosition = 1.0f * pos / pn.getDuration();
			currentPlayPosition = buttonPosition * width;
		}
		invalidate();
		refreshPop((int) currentPlayPosition + getLeftMargin());
	}

	/**
	 * In-range fractions update both values and report "updateSeektime". Example: 0.5 on 338 px
	 * gives 169 px; 1.2 gives 405 px and is ignored.
	 */
	private void setPosition(float pos) {
		int width = getMoveLength();
		int temp = (int) (width * pos);
		if (temp >= 0 && temp <= width) {
			this.buttonPosition = pos;
			dispatchActionEvent("updateSeektime", buttonPosition);
			this.currentPlayPosition = temp;
		}
		invalidate();
		refreshPop((int) currentPlayPosition + getLeftMargin());
	}

	/**
	 * Steps 30 seconds back or forward in REPLAY or ONDEMAND. The current seconds come from the
	 * pixel offset, clamped to 0..duration. Example: duration 600 at 169 of 338 px is 300, so
	 * forward gives 330, fraction 0.55, 185.9 px.
	 */
	public void setPosition(boolean back) {
		if (currentType == PLAY_TYPE.REPLAY || currentType == PLAY_TYPE.ONDEMAND) {
			if (currentNode != null) {
				long duration = -1;
				if (currentNode.nodeName.equalsIgnoreCase("program")) {
					duration = ((ProgramNode) currentNode).getDuration();
				} else if (currentNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
					duration = ((OnDemandProgramNode) currentNode).getDuration();
				}
				if (duration > 0) {
					// step 30 seconds backward or forward
					long curPosition = (long) (((back == true) ? -30 : 30) + (duration * currentPlayPosition) / getMoveLength());
					if (curPosition < 0) {
						curPosition = 0;
					} else if (curPosition > duration) {
						curPosition = duration;
					}
					buttonPosition = (float) curPosition / (float) duration;
					currentPlayPosition = getMoveLength() * buttonPosition;
					invalidate();
					refreshPop((int) currentPlayPosition + getLeftMargin());
					dispatchActionEvent("seekTime", buttonPosition);
				}
			}
		}
	}

	/**
	 * Runs on each clock tick and updates progress according to the current type.
	 */
	private void changeProcess() {
		float loadedPercent = 0;
		if (currentNode != null) {
			switch (currentType) {
			case LIVE:
				if (currentNode.nodeName.equalsIgnoreCase("program")) {
					ProgramNode node = ((ProgramNode) currentNode);
					int start = node.startTime();
					long duration = node.getDuration();
					Calendar calendar = Calendar.getInstance();
					int hour = calendar.get(Calendar.HOUR_OF_DAY);
					int minute = calendar.get(Calendar.MINUTE);
					int second = calendar.get(Calendar.SECOND);
					// Elapsed share of a live program: (seconds since midnight - start) /
					// duration, capped at 1. Example: 10:30:00 is 37800; with start 36000 and
					// duration 3600 that gives 0.5.
					loadedPercent = (float) (hour * 3600 + minute * 60 + second - start) / (float) duration;
					if (loadedPercent > 1) {
						loadedPercent = 1;
					}
					currentLoadedPosition = getMoveLength() * loadedPercent;
					// During a drag the thumb is left where the finger put it.
					if (inTouchMotion == false) {
						currentPlayPosition = currentLoadedPosition;
						buttonPosition = currentPlayPosition / getMoveLength();
						PlayProcessSyncUtil.getInstance().setCurrentPlayTime(buttonPosition);
					}
				}
				if (isShown())
					invalidate();
				break;
			case REPLAY:
				if (!pausing) {
					if (currentNode.nodeName.equalsIgnoreCase("program")) {
						ProgramNode node = ((ProgramNode) currentNode);
						int start = node.startTime();
						long duration = node.getDuration();
						Calendar calendar = Calendar.getInstance();
						int hour = calendar.get(Calendar.HOUR_OF_DAY);
						int minute = calendar.get(Calendar.MINUTE);
						int second = calendar.get(Calendar.SECOND);
						calendar.get(Calendar.DAY_OF_WEEK);
						loadedPercent = (float) (hour * 3600 + minute * 60 + second - start) / (float) duration;
						if (loadedPercent > 1) {
							loadedPercent = 1;
						}
						currentLoadedPosition = getMoveLength() * loadedPercent;
						// When the replay is not instant, the whole track counts as loaded.
						if (!InfoManager.getInstance().root().isInstantReplay()) {
							currentLoadedPosition = getMoveLength();
						}
						if (PlayProcessSyncUtil.getInstance().getTotalLength() != 0) {
							// Each tick moves the thumb by width / totalLength pixels, so crossing
							// the track takes totalLength ticks. Example: 338 px and 3600 give
							// about 0.094 px per tick.
							currentPlayPosition += (float) getMoveLength() / PlayProcessSyncUtil.getInstance().getTotalLength();
							buttonPosition = currentPlayPosition / getMoveLength();
							PlayProcessSyncUtil.getInstance().incCurrentPlayTime();
						}
						if (isShown()) {
							refreshPop((int) currentPlayPosition + getLeftMargin());
							invalidate();
						}
					}
				}
				break;
			case ONDEMAND:
				if (!pausing) {
					if (currentNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
						currentLoadedPosition = getMoveLength();
					}
					if (PlayProcessSyncUtil.getInstance().getTotalLength() != 0) {
						currentPlayPosition += (float) getMoveLength() / PlayProcessSyncUtil.getInstance().getTotalLength();
						buttonPosition = currentPlayPosition / getMoveLength();
						PlayProcessSyncUtil.getInstance().incCurrentPlayTime();
					}
					if (isShown()) {
						// Moves the pop using the same x formula that getValue("buttonPosition")
						// reports.
						refreshPop((int) currentPlayPosition + processLayout.leftMargin - iconLayout.leftMargin + iconLayout.width / 2);
						invalidate();
					}
				}
			// ONDEMAND falls through to here, and this case only breaks.
			default:
				break;
			}
		}

	}

	@Override
	public void onClockTime(int time) {
		if (isTiming) {
			timeCnt++;
			if (timeCnt == timeLength) {
				dispatchActionEvent("hideBubble", null);
				isTiming = false;
				timeCnt = 0;
			}
		}
		changeProcess();
	}

	/**
	 * The remaining ClockManager callbacks do nothing in this view.
	 */
	@Override
	public void onTimeStart(Clock clock) {

	}

	@Override
	public void onTimeStop(Clock clock) {

	}

	@Override
	public void onTime(Clock clock) {

	}

	@Override
	public void onRefresh(List<Clock> alarms) {

	}

	@Override
	public void onTimerRemoved() {

	}

	@Override
	public void close(boolean animation) {
		super.close(animation);
	}

}
