/*
 * Builds the playing screen from stacked child views: program info, progress bar, control buttons,
 * bottom bar and a channel wheel. Three overlay views (comment bubble, source pop, action pop)
 * start invisible. Outside state arrives through update(key, para) and is passed on to the
 * children that show it. Child events come back through onEvent; most are first re-dispatched
 * upward with dispatchActionEvent and then change the pops, the wheel or the progress bar. Sizes
 * come from a 480x800 design layout scaled in onMeasure. Showing the wheel uses property animators
 * on API 11 and up, and otherwise a frame tween that drives onMotionProgress to rewrite offsets
 * and re-lay the movable views.
 */
package fm.qingting.qtradio.view.playingview;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.tween.FrameTween;
import fm.qingting.framework.tween.IMotionHandler;
import fm.qingting.framework.tween.MotionController;
import fm.qingting.framework.tween.TweenProperty;
import fm.qingting.framework.tween.easing.Linear;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.QtApiLevelManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.SharedCfg;
import fm.qingting.qtradio.room.CustomData;
import fm.qingting.utils.QTMSGManage;
import fm.qingting.utils.ScreenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayMainView extends ViewGroupViewImpl implements IEventHandler, IMotionHandler {
	/**
	 * Heights in 480x800 design units, with different values for wide screens; together with the
	 * fixed 72 of the bottom bar they split the screen vertically.
	 */
	private final int INFOHEIGHT = ScreenType.getInstance().isWideScreen() ? 496 : 472;
	private final int WHEELHEIGHT = ScreenType.getInstance().isWideScreen() ? 223 : 250;
	private final int PROCESSHEIGHT = ScreenType.getInstance().isWideScreen() ? 81 : 78;
	/**
	 * Reference layout sized to the whole view; every other layout here is scaled from it in
	 * onMeasure, so it must be scaled first.
	 */
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
	private final ViewLayout playInfoLayout = ViewLayout.createViewLayoutWithBoundsLT(480, INFOHEIGHT, 480, 800, 0, 0, ViewLayout.LT
			| ViewLayout.SLT | ViewLayout.CH);
	private final ViewLayout processLayout = ViewLayout.createViewLayoutWithBoundsLT(480, PROCESSHEIGHT, 480, 800, 0, 0, ViewLayout.LT
			| ViewLayout.SLT | ViewLayout.CH);
	private final ViewLayout wheelLayout = ViewLayout.createViewLayoutWithBoundsLT(480, WHEELHEIGHT, 480, 800, 0, 0, ViewLayout.LT
			| ViewLayout.SLT | ViewLayout.CH);
	private final ViewLayout bottomBarLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 72, 480, 800, 0, 0, ViewLayout.LT | ViewLayout.SLT
			| ViewLayout.CW);
	/**
	 * The 480 height here is only a starting value, because onMeasure overwrites this layout's
	 * topMargin and height on every measure pass.
	 */
	private final ViewLayout bubbleLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 480, 480, 800, 0, 0, ViewLayout.LT | ViewLayout.SLT
			| ViewLayout.CW);

	private int popAlpha = 255;
	private final DrawFilter filter = SkinManager.getInstance().getDrawFilter();// 获得系统Drawable的抗锯齿
	/**
	 * Region below the info view where onDraw paints the themed background; it stays empty until
	 * generateRect runs during the first measure.
	 */
	private Rect mGlassBgRect = new Rect();
	private Paint mPaint = new Paint();
	/**
	 * Half of the wheel's slide distance in pixels, changed only by the pre-API-11 tween path. The
	 * wheel moves by twice this value and the bottom bar by this value, and isWheelShowing reads
	 * it on old devices.
	 */
	private int mBarOffset = 0;
	/**
	 * Upward (negative) shift of the buttons view during the pre-API-11 tween; zero means the
	 * resting position.
	 */
	private int mButtonOffset = 0;
	/**
	 * Holds the hideWheelView request on the tween path until onMotionComplete can act on it,
	 * since FrameTween runs asynchronously.
	 */
	private boolean mShowSchedule = false;

	private PlayInfoViewNew infoView;
	private ProcessBarViewNew processBarView;
	private ActionsPopView actionsPopView;
	private SourcePopView sourcePopView;
	private CommentBubbleView bubbleView;
	private WheelViewNew wheelView;
	private PlayBottomBarView mBottomView;
	private PlayButtonsView mButtonsView;

	private MotionController motionController;

	public PlayMainView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		// Children are added bottom to top, so views added later draw over earlier ones; this
		// keeps the bubble and the two pop views above the main content.
		processBarView = new ProcessBarViewNew(context);
		addView(processBarView);

		mButtonsView = new PlayButtonsView(context);
		addView(mButtonsView);

		infoView = new PlayInfoViewNew(context);
		addView(infoView);

		mBottomView = new PlayBottomBarView(context);
		addView(mBottomView);

		wheelView = new WheelViewNew(context);
		addView(wheelView);

		bubbleView = new CommentBubbleView(context);
		bubbleView.setEventHandler(this);
		addView(bubbleView);
		bubbleView.setVisibility(View.INVISIBLE);

		sourcePopView = new SourcePopView(context);
		sourcePopView.setEventHandler(this);
		addView(sourcePopView);
		sourcePopView.setVisibility(View.INVISIBLE);

		actionsPopView = new ActionsPopView(context);
		addView(actionsPopView);
		actionsPopView.setVisibility(View.INVISIBLE);

		// Every interactive child reports back to this view, so all of their events pass through
		// onEvent.
		infoView.setEventHandler(this);
		processBarView.setEventHandler(this);
		wheelView.setEventHandler(this);
		actionsPopView.setEventHandler(this);
		mBottomView.setEventHandler(this);
		mButtonsView.setEventHandler(this);

		// Below API 11 the wheel is animated frame by frame through the motion callbacks
		if (!QtApiLevelManager.isApiLevelSupported(11)) {
			motionController = new MotionController(this);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.setDrawFilter(filter);
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(this.getResources(), this,
				ThemeManager.getResId("play_bg_2"));
		int viewHeight = mGlassBgRect.height();
		int viewWidth = mGlassBgRect.width();
		bitmap = SkinManager.trimBitmapBaseTop(bitmap, viewWidth, viewHeight);
		canvas.drawBitmap(bitmap, null, mGlassBgRect, mPaint);
		canvas.restore();
	}

	/**
	 * Fades the bubble out over 550 ms. With fill-after off the view snaps back to full opacity
	 * when the fade ends, which is why the end callback has to make it invisible.
	 */
	private void startBubbleHideAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);// 第一个参数是开始的透明度为[0,1不透明]，第二个参数是最后完成的时候的透明度。
		animation.setDuration(550);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bubbleView.setVisibility(View.INVISIBLE);
			}
		});
		bubbleView.startAnimation(animation);
	}

	/**
	 * Runs when popRunnable fires after the 2000 ms delay started by startDelayTimer.
	 */
	private void startHideAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);// 第一个参数是开始的透明度为[0,1不透明]，第二个参数是最后完成的时候的透明度。
		animation.setDuration(550);
		animation.setFillAfter(false);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only actionsPopView fades, but both pop views are hidden once the fade ends.
				actionsPopView.setVisibility(View.INVISIBLE);
				sourcePopView.setVisibility(View.INVISIBLE);
			}
		});
		actionsPopView.startAnimation(animation);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showWheelView() {
		// The progress bar is hidden at once, before the slide begins, and hideWheelView shows it
		// again.
		processBarView.setVisibility(View.INVISIBLE);
		if (QtApiLevelManager.isApiLevelSupported(11)) {
			AnimatorSet set = new AnimatorSet();
			ObjectAnimator wheel = ObjectAnimator.ofFloat(wheelView, "translationY", -wheelLayout.height);
			ObjectAnimator bottomBar = ObjectAnimator.ofFloat(mBottomView, "translationY", wheelLayout.height / 2);
			ObjectAnimator buttons = ObjectAnimator.ofFloat(mButtonsView, "translationY", -(standardLayout.height - playInfoLayout.height - bottomBarLayout.height) / 2);
			ObjectAnimator buttonsScale = ObjectAnimator.ofFloat(mButtonsView, "ButtonScale", 1.0f, 0.56f);
			set.play(wheel).with(bottomBar).with(buttons).with(buttonsScale);
			set.start();
		} else if (motionController != null) {
			List<TweenProperty> toProps = new ArrayList<TweenProperty>();
			TweenProperty progressAnimationProperty = new TweenProperty("position", 0, 1, 15, new Linear.EaseIn());
			toProps.add(progressAnimationProperty);
			FrameTween.to(motionController, motionController, toProps, FrameTween.SyncType.ASYNC);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideWheelView(boolean showSchedule) {
		if (QtApiLevelManager.isApiLevelSupported(11)) {
			ObjectAnimator wheel = ObjectAnimator.ofFloat(wheelView, "translationY", 0);
			ObjectAnimator bottomBar = ObjectAnimator.ofFloat(mBottomView, "translationY", 0);
			ObjectAnimator buttons = ObjectAnimator.ofFloat(mButtonsView, "translationY", 0);
			ObjectAnimator buttonsScale = ObjectAnimator.ofFloat(mButtonsView, "ButtonScale", 0.56f, 1.0f);
			AnimatorSet set = new AnimatorSet();
			set.play(wheel).with(bottomBar).with(buttons).with(buttonsScale);
			if (showSchedule) {
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						EventDispacthManager.getInstance().dispatchAction("showSchedule", null);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
			}
			set.start();
		} else if (motionController != null) {
			mShowSchedule = showSchedule;
			List<TweenProperty> toProps = new ArrayList<TweenProperty>();
			TweenProperty progressAnimationProperty = new TweenProperty("position", 1, 0, 15, new Linear.EaseIn());
			toProps.add(progressAnimationProperty);
			FrameTween.to(motionController, motionController, toProps, FrameTween.SyncType.ASYNC);
		}
		// Runs right after the animation starts, so the progress bar reappears while the wheel is
		// still sliding out.
		processBarView.setVisibility(View.VISIBLE);
	}

	@Override
	public void update(String key, Object para) {

		if (key.equalsIgnoreCase("playStatus")) {
			infoView.update(key, para);
			processBarView.update(key, para);
			mButtonsView.update(key, para);
		} else if (key.equalsIgnoreCase("loading")) {

		} else if (key.equalsIgnoreCase("program_schedule")) {
			if (para != null) {
				// joinChat is requested only while this view is on screen, but the child views are
				// updated either way.
				if (isShown()) {
					dispatchActionEvent("joinChat", null);
				}
				infoView.update("program", para);
				processBarView.update("program", para);
				if (actionsPopView.isShown()) {
					// The pop is checked first so the first-visit flag is only used up while the
					// pop is showing. On the first visit the pop stays open and the flag is
					// cleared, so later updates close it.
					if (!isFirstTimeToPlayview()) {
						stopDelayTimer();
						actionsPopView.setVisibility(View.INVISIBLE);
					}

				}
			}
		} else if (key.equalsIgnoreCase("program")) {
			if (para != null) {
				dispatchActionEvent("getTopic", null);
				infoView.update(key, para);
				processBarView.update(key, para);
			}
		} else if (key.equalsIgnoreCase("program_temp")) {
			// The temporary variants close the action pop without any first-visit exception.
			if (para != null) {
				infoView.update(key, para);
				processBarView.update(key, para);
				if (actionsPopView.isShown()) {
					stopDelayTimer();
					actionsPopView.setVisibility(View.INVISIBLE);
				}
			}

		} else if (key.equalsIgnoreCase("hidePop")) {
			stopDelayTimer();
			actionsPopView.setVisibility(View.INVISIBLE);
		} else if (key.equalsIgnoreCase("ondemandProgram")) {
			if (para != null) {
				infoView.update(key, para);
				processBarView.update(key, para);
				if (actionsPopView.isShown()) {
					if (!isFirstTimeToPlayview()) {
						stopDelayTimer();
						actionsPopView.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else if (key.equalsIgnoreCase("ondemandProgram_temp")) {
			if (para != null) {
				infoView.update(key, para);
				processBarView.update(key, para);
				if (actionsPopView.isShown()) {
					stopDelayTimer();
					actionsPopView.setVisibility(View.INVISIBLE);
				}
			}
		} else if (key.equalsIgnoreCase("replayprogram")) {
			processBarView.update(key, para);
		} else if (key.equalsIgnoreCase("networkChanged")) {
			infoView.update(key, para);
		} else if (key.equalsIgnoreCase("refreshTime")) {
			infoView.update(key, para);
		} else if (key.equalsIgnoreCase("refreshSeek")) {
			infoView.update(key, para);
			processBarView.update(key, para);
		} else if (key.equalsIgnoreCase("playModechanged")) {
			processBarView.update(key, para);
			infoView.update(key, para);
		} else if (key.equalsIgnoreCase("showTimer")) {
			infoView.update(key, para);
		} else if (key.equalsIgnoreCase("bubbleData")) {
			// A bubble shows only while this view is on screen and the current node is a program.
			// The parent channel's name is checked first, and the program title only if the
			// channel is not allowed; a parent that is not a channel leaves only the title check.
			// The bubble is placed at the progress bar's current button position.
			if (isShown()) {
				Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
				boolean allow = false;
				if (node != null && node.nodeName.equalsIgnoreCase("program")) {
					Node channelNode = node.parent;
					if (channelNode != null && channelNode.nodeName.equalsIgnoreCase("channel")) {
						String channelTitle = ((ChannelNode) channelNode).name;
						allow = SharedCfg.getInstance(getContext()).allowChannelBubble(channelTitle);
					}
					if (!allow) {
						String progTitle = ((ProgramNode) node).title;
						allow = SharedCfg.getInstance(getContext()).allowProgramBubble(progTitle);
					}

					if (allow) {
						if (para != null) {
							QTMSGManage.getInstance().sendStatistcsMessage("bubble_show");
							Float percent = (Float) processBarView.getValue("buttonPosition", null);
							bubbleView.setVisibility(View.VISIBLE);
							bubbleView.setParam(percent, (CustomData) para);
							startBubbleTimer();
						}
					}
				}
			}
		} else if (key.equalsIgnoreCase("hideBubble")) {
			// Here the bubble hides instantly and the progress bar is told the bubble time ended,
			// while the "hideBubble" event in onEvent fades it instead.
			if (bubbleView.isShown()) {
				bubbleView.setVisibility(View.INVISIBLE);
				processBarView.update("endBubbleTime", null);
			}
		} else if (key.equalsIgnoreCase("setBottomInfo")) {
			mBottomView.update(key, para);
		} else if (key.equalsIgnoreCase("changeBottomBarState")) {
			mBottomView.update(key, para);
		}
	}

	/**
	 * Returns true at most once per stored flag, because reading it as true also records the visit
	 * through setFirst2Playview.
	 */
	private boolean isFirstTimeToPlayview() {
		boolean isFirst = SharedCfg.getInstance(getContext()).isFirst2Playview();
		if (isFirst) {
			SharedCfg.getInstance(getContext()).setFirst2Playview();
		}

		return isFirst;
	}

	/**
	 * Any change to the wheel's list closes the action pop and cancels its pending fade.
	 */
	public void setChannels(List<Node> list, int id) {
		wheelView.setChannels(list, id);
		if (actionsPopView.isShown()) {
			stopDelayTimer();
			actionsPopView.setVisibility(View.INVISIBLE);
		}
	}

	public void updateChannels() {
		if (wheelView != null) {
			// The pop is closed only when the wheel reports that its channels actually changed.
			boolean ret = wheelView.updateChannels();
			if (ret) {
				if (actionsPopView.isShown()) {
					stopDelayTimer();
					actionsPopView.setVisibility(View.INVISIBLE);
				}
			}
		}

	}

	public void setChannels(List<Node> list, Node node) {
		// indexOf gives -1 when the node is not in the list, and that -1 is passed to the wheel
		// unchanged.
		int id = list.indexOf(node);
		wheelView.setChannels(list, id);
		if (actionsPopView.isShown()) {
			stopDelayTimer();
			actionsPopView.setVisibility(View.INVISIBLE);
		}
	}

	public void setAlbums(List<Node> list, int id) {
		// Albums are shown with the same wheel method used for channels.
		wheelView.setChannels(list, id);
		if (actionsPopView.isShown()) {
			stopDelayTimer();
			actionsPopView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);

		// Scaling must start with standardLayout because every other layout scales from it.
		standardLayout.scaleToBounds(w, h);
		playInfoLayout.scaleToBounds(standardLayout);
		processLayout.scaleToBounds(standardLayout);
		wheelLayout.scaleToBounds(standardLayout);
		bottomBarLayout.scaleToBounds(standardLayout);
		bubbleLayout.scaleToBounds(standardLayout);
		// The bubble starts 74/94 of the way down the progress bar. Without scaling, a narrow
		// screen gives 78*74/94 = 61 in integer maths, so topMargin is 472+61 = 533 and the height
		// is 800-533 = 267.
		bubbleLayout.topMargin = playInfoLayout.height + processLayout.height * 74 / 94;
		bubbleLayout.height = standardLayout.height - bubbleLayout.topMargin;

		// Depends on the scaled layouts above, so it cannot move before them.
		generateRect();
		bubbleLayout.measureView(bubbleView);
		standardLayout.measureView(actionsPopView);
		standardLayout.measureView(sourcePopView);

		infoView.measure(standardLayout.getWidthMeasureSpec(), playInfoLayout.getHeightMeasureSpec());
		processBarView.measure(standardLayout.getWidthMeasureSpec(), processLayout.getHeightMeasureSpec());
		wheelView.measure(standardLayout.getWidthMeasureSpec(), wheelLayout.getHeightMeasureSpec());
		// The buttons get the height left over after info, progress and bottom bar; on an unscaled
		// narrow screen that is 800-472-78-72 = 178.
		mButtonsView.measure(standardLayout.getWidthMeasureSpec(), MeasureSpec.makeMeasureSpec(standardLayout.height
				- playInfoLayout.height - processLayout.height - bottomBarLayout.height, MeasureSpec.EXACTLY));
		mBottomView.measure(standardLayout.getWidthMeasureSpec(), bottomBarLayout.getHeightMeasureSpec());
		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	private void generateRect() {
		mGlassBgRect.set(0, playInfoLayout.height, standardLayout.width, standardLayout.height);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (event.getY() < playInfoLayout.height) {
				if (isWheelShowing()) {
					hideWheelView(false);
					return true;
				}
			}
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private boolean isWheelShowing() {
		if (QtApiLevelManager.isApiLevelSupported(11)) {
			return wheelView.getTranslationY() <= -1.0f;
		} else {
			return mBarOffset > 1;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		infoView.layout(0, 0, standardLayout.width, playInfoLayout.height);
		processBarView.layout(0, playInfoLayout.height, standardLayout.width, playInfoLayout.height + processLayout.height);
		actionsPopView.layout(0, 0, standardLayout.width, playInfoLayout.height + processLayout.height + wheelLayout.height);
		bubbleView.layout(0, bubbleLayout.topMargin, standardLayout.width, standardLayout.height);
		sourcePopView.layout(0, 0, standardLayout.width, playInfoLayout.height + processLayout.height + wheelLayout.height);
		layoutMovableViews();
	}

	/**
	 * With mBarOffset 0 the wheel lies just below the bottom edge and the bottom bar sits flush at
	 * the bottom. On an unscaled narrow screen, position 1 gives mBarOffset 125, so the wheel
	 * spans 550 to 800 and the bottom bar sinks 125 px off screen. mButtonOffset moves the buttons
	 * view in the same way.
	 */
	private void layoutMovableViews() {
		wheelView.layout(0, standardLayout.height - mBarOffset * 2, standardLayout.width, standardLayout.height + wheelLayout.height
				- mBarOffset * 2);
		mBottomView.layout(0, standardLayout.height - bottomBarLayout.height + mBarOffset, standardLayout.width, standardLayout.height + mBarOffset);
		int offset = playInfoLayout.height + processLayout.height;
		mButtonsView.layout(0, mButtonOffset + offset, standardLayout.width, mButtonOffset + standardLayout.height - bottomBarLayout.height);
	}

	@Override
	public void onEvent(Object source, String event, Object para) {
		if (event.equalsIgnoreCase("selectedTitle")) {
			HashMap<String, Object> values = (HashMap<String, Object>) para;
			// The map's "bottom" entry must hold a Float, because the cast unboxes it and fails
			// for any other type or for null.
			float btnBottom = (float) values.get("bottom");
			int bottom = (int) btnBottom;
			Point point = new Point();
			point.set(standardLayout.width / 2, 0);
			// Centers the pop horizontally with y = info height minus the button bottom; for
			// example 472-100 = 372 when unscaled.
			point.offset(0, playInfoLayout.height - bottom);
			sourcePopView.setPopParam(point);
			sourcePopView.setQtAlpha(255);
			sourcePopView.setVisibility(View.VISIBLE);
		} else if (event.equalsIgnoreCase("selectTimer")) {
			Point point = (Point) para;
			// Turns y into a distance from the view's bottom; for example 800-700 = 100. The
			// caller's Point is changed in place.
			point.y = standardLayout.height - point.y;
			EventDispacthManager.getInstance().dispatchAction(event, point);
		} else if (event.equalsIgnoreCase("selectBroadcaster")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> parameter = (Map<String, Object>) para;
			Point point = (Point) parameter.get("point");
			// Same conversion as above, but the whole map, with its changed point, is forwarded.
			point.y = standardLayout.height - point.y;
			EventDispacthManager.getInstance().dispatchAction(event, parameter);
		} else if (event.equalsIgnoreCase("hideBubble")) {
			startBubbleHideAnimation();
		} else {
			dispatchActionEvent(event, para);
			if (event.equalsIgnoreCase("play")) {
				processBarView.update(event, para);
			} else if (event.equalsIgnoreCase("stop")) {
				processBarView.update(event, para);
			} else if (event.equalsIgnoreCase("buttonPosition")) {
				if (actionsPopView.isShown()) {
					Point point = (Point) para;
					// Shifts the point from progress-bar coordinates into this view's coordinates;
					// the shift happens after dispatchActionEvent has already run with the same
					// object.
					point.offset(0, playInfoLayout.height);
					actionsPopView.refreshPop(point);
				}
			} else if (event.equalsIgnoreCase("updateSeektime")) {
				infoView.update("refreshTime", para);
			} else if (event.equalsIgnoreCase("popReplay")) {
				Point point = (Point) para;
				point.offset(0, playInfoLayout.height);
				actionsPopView.setPopParam(point);
				stopDelayTimer();
				actionsPopView.setQtAlpha(255);
				actionsPopView.setVisibility(View.VISIBLE);
			} else if (event.equalsIgnoreCase("forward30s")) {
				stopDelayTimer();
				processBarView.setPosition(false);
			} else if (event.equalsIgnoreCase("backward30s")) {
				stopDelayTimer();
				processBarView.setPosition(true);
			} else if (event.equalsIgnoreCase("cancelpop")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("cancelSourcePop")) {
				stopDelayTimer();
				sourcePopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("cancelPopSlowly")) {
				if (actionsPopView.isShown()) {
					// The 2000 ms fade starts only while the pop is visible.
					startDelayTimer();
				}
			} else if (event.equalsIgnoreCase("replaycomment")) {
				stopDelayTimer();
			} else if (event.equalsIgnoreCase("viewcomment")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("downloadprogram")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("replayschedule")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("subscribeschedule")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("schedule")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("collection")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("speaker")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("download_ondemand")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("checkin")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("podcastsubscribe")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("novelsubscribe")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("addalarm")) {
				stopDelayTimer();
				actionsPopView.setVisibility(View.INVISIBLE);
			} else if (event.equalsIgnoreCase("showWheel")) {
				showWheelView();
			} else if (event.equalsIgnoreCase("hideWheel")) {
				hideWheelView(false);
			} else if (event.equalsIgnoreCase("showSchedule")) {
				// Closes the wheel first; the schedule action itself is sent only after the slide
				// ends.
				hideWheelView(true);
			}
		}

	}

	// 定时
	private final Handler popHandler = new Handler();
	private Runnable popRunnable = new Runnable() {
		@Override
		public void run() {
			startHideAnimation();
		}
	};

	private void stopDelayTimer() {
		popHandler.removeCallbacks(popRunnable);
	}

	private void startDelayTimer() {
		// Removing the pending callback first means repeated calls restart the 2000 ms countdown
		// instead of queuing extra fades.
		popHandler.removeCallbacks(popRunnable);
		popHandler.postDelayed(popRunnable, 2000);
	}

	private final Handler bubbleHandler = new Handler();
	private Runnable bubbleRunnable = new Runnable() {
		@Override
		public void run() {
			startBubbleHideAnimation();
		}
	};

	private void stopBubbleTimer() {
		bubbleHandler.removeCallbacks(bubbleRunnable);
	}

	private void startBubbleTimer() {
		// The bubble's timing is handed to the progress bar through its "startBubbleTimer" key
		// rather than to bubbleHandler.
		processBarView.update("startBubbleTimer", null);
	}

	@Override
	public void onMotionStart(MotionController motionController) {
	}

	@Override
	public void onMotionProgress(MotionController motionController, float position, float target) {
		mBarOffset = (int) (wheelLayout.height * position / 2);
		mButtonOffset = (int) (-(standardLayout.height - playInfoLayout.height - bottomBarLayout.height) * position / 2);
		layoutMovableViews();
		mButtonsView.setButtonScale(1 - position * 0.44f);
	}

	@Override
	public void onTargetChange(MotionController motionController, float target) {
	}

	@Override
	public void onMotionComplete(MotionController motionController) {
		if (mShowSchedule) {
			EventDispacthManager.getInstance().dispatchAction("showSchedule", null);
			mShowSchedule = false;
		}
	}

	@Override
	public void onMotionCancel(MotionController motionController) {
	}
}
