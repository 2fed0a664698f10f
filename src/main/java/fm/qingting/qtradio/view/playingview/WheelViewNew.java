/*
 * Renders a looping vertical wheel of channel, album and program names with a highlighted "glass"
 * band at mCenterY, a menu button on its left and a favourite toggle on its right. Each row is
 * scaled and warped into a trapezoid by its distance from the band, and text inside the band is
 * drawn with a colour-filtered paint. Dragging moves the fractional centerIndex directly. Release
 * or fling snaps it to a whole row through a ValueAnimator on API 11 and above, or a
 * MotionController tween below that. When the snap ends, a 100 ms delayed selectComplete hands the
 * chosen node to the player and reports the change. Name bitmaps are cached by name in soft
 * references and recycled whenever the list is replaced.
 */
package fm.qingting.qtradio.view.playingview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DrawFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import fm.qingting.framework.tween.FrameTween;
import fm.qingting.framework.tween.IMotionHandler;
import fm.qingting.framework.tween.MotionController;
import fm.qingting.framework.tween.TweenProperty;
import fm.qingting.framework.tween.easing.Quad;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.manager.QtApiLevelManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RootNode;
import fm.qingting.utils.ScreenType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WheelViewNew extends ViewImpl implements IMotionHandler, GestureDetector.OnGestureListener, RootNode.IInfoUpdateEventListener {
	private enum AnimationState {
		RUNNING, STOP
	};

	private enum SelectedButton {
		DRAG, FAV, ELSE
	};

	/**
	 * Design size is 480 by 331. Every other layout is scaled against this one in onMeasure, so it
	 * must be scaled first.
	 */
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 331, 480, 331, 0, 0, ViewLayout.FILL);
	private final ViewLayout glassLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 70, 480, 331, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 70, 480, 331, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout channelLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 35, 480, 331, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	/**
	 * The two mask layouts are scaled in onMeasure but never read when drawing.
	 */
	private final ViewLayout maskUpLayout = ViewLayout.createViewLayoutWithBoundsLT(466, 144, 480, 331, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout maskDownLayout = ViewLayout.createViewLayoutWithBoundsLT(466, 148, 480, 331, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout favLayout = ViewLayout.createViewLayoutWithBoundsLT(52, 52, 480, 331, 10, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private GestureDetector gestureDetector = new GestureDetector(this);

	/**
	 * Stays RUNNING from startAnimationTo until the animator or tween ends or is cancelled;
	 * onTouchEvent ignores touches while RUNNING.
	 */
	private AnimationState animationState;
	private Object mAnimator;
	private MotionController motionController;
	private SelectedButton mSelectedButton = SelectedButton.ELSE;

	private final int ARC = 10;
	/**
	 * Sets how far a row's narrow edge is pulled in, as arc * 5 * (1 - scale) on each side.
	 */
	private int arc = ARC;
	private List<Node> nodes = new ArrayList<Node>();
	/**
	 * Keyed by the full item name, not the ellipsized text, so items with the same name share one
	 * bitmap.
	 */
	private Map<String, SoftReference<Bitmap>> textCaches = new HashMap<String, SoftReference<Bitmap>>();
	private final int grayColor = 0xffa0a0a0;
	private DrawFilter filter = SkinManager.getInstance().getDrawFilter();
	private Paint mPaint = new Paint();
	private Paint mSelectedTextPaint = new Paint();
	private TextPaint mNormalTextPaint = new TextPaint();

	private float scrollPosition = 0;
	/**
	 * Fractional row index under the band centre. Drawing, setIndex and getIndex keep it within
	 * [0, size), but setChannels and setChannel store the raw index.
	 */
	private float centerIndex = 0;
	/**
	 * centerIndex captured on ACTION_DOWN; drag offsets are measured from it.
	 */
	private float touchedIndex = 0;
	private boolean inFavAnimation = false;
	/**
	 * Wrapped index last reported through "changeChannel", so a snap back to the same row sends no
	 * event.
	 */
	private int lastIndex = -1;
	private boolean mInTouchMode = false;
	private boolean mHasMoved = false;
	private float yStartPosition = 0;
	private float ontouchedDownPositionY = 0;
	private boolean mInPressMode = false;
	private final Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			selectComplete();
		}

	};
	/**
	 * Unwrapped target row. It may be negative or past the end, so every read wraps it with modulo
	 * and adds the size when negative.
	 */
	private int mSelectedIndex = 0;
	/**
	 * Once set by a release or fling it stays true, so every later animation end schedules
	 * selectComplete.
	 */
	private boolean selectedEventAvailable = false;
	private Rect mGlassRect = new Rect();
	private Rect mDragRect = new Rect();
	private Rect mFavRect = new Rect();
	private boolean mIsWideScreen = ScreenType.getInstance().isWideScreen();
	private int mCenterY = 0;
	private Rect mSrcRect = new Rect();
	private RectF mDstRect = new RectF();
	private Paint mLinePaint = new Paint();
	/**
	 * Channel id of the node last set through setChannels or setChannel; updateChannels uses it to
	 * re-centre on that channel.
	 */
	private String playChannelId = null;
	private Rect textBound = new Rect();
	private Matrix mMatrix = new Matrix();
	/**
	 * Source and destination corner quads (x,y pairs, clockwise from top-left) for the
	 * setPolyToPoly warp; reused on each draw to avoid allocation.
	 */
	float[] mSrcR = new float[8];
	float[] mDstR = new float[8];

	public WheelViewNew(Context context) {
		super(context);
		mLinePaint.setColor(ThemeManager.getSeperateLineUpperColor());
		mNormalTextPaint.setColor(ThemeManager.getTextColorOnPlayerWheel());
		mNormalTextPaint.setAntiAlias(true);
		// Colour matrix applied to text inside the glass band, which replaces the normal text
		// colour there.
		ColorMatrixColorFilter mColorFilter = new ColorMatrixColorFilter(new float[] { 0, 0, 0, 0, 179, 0, 0, 0, 0, 255, 0, 0, 0, 0, 252, 0, 0, 0, 1, 0 });
		mSelectedTextPaint.setColorFilter(mColorFilter);
		// Type 0 here is the same type that onInfoUpdated checks before redrawing.
		InfoManager.getInstance().root().registerInfoUpdateListener(this, 0);
		init();
	}

	@TargetApi(11)
	private void init() {
		// ValueAnimator exists only from API 11, so older devices fall back to the framework
		// tween, whose callbacks are the IMotionHandler methods further down.
		if (QtApiLevelManager.isApiLevelSupported(11)) {
			mAnimator = new ValueAnimator();
			((ValueAnimator) mAnimator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator va) {
					// Each frame moves the wheel to the animated fractional index.
					float index = (Float) va.getAnimatedValue();
					setIndex(index);
				}
			});

			((ValueAnimator) mAnimator).addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					animationState = AnimationState.STOP;
					// Restores the dividers and buttons that are hidden while mHasMoved is true.
					mHasMoved = false;
					if (selectedEventAvailable) {
						startSelectDelayTimer();
					}
				}

				@Override
				public void onAnimationCancel(Animator animation) {
					// Cancel only clears the running state and does not schedule a selection.
					animationState = AnimationState.STOP;
				}

			});
		} else {
			motionController = new MotionController(this);
		}
	}

	/**
	 * Searches the list for the channel whose id matches playChannelId. It re-centres on that
	 * channel through setChannels and returns true only if it sits at a different row than the
	 * current selection. It returns false for an empty list, for no match, or when the match is
	 * already selected.
	 */
	public boolean updateChannels() {
		if (nodes == null || nodes.size() == 0) {
			return false;
		}
		for (int i = 0; i < nodes.size(); i++) {
			if (nodes.get(i).nodeName.equalsIgnoreCase("channel")) {
				if (((ChannelNode) nodes.get(i)).channelId.equalsIgnoreCase(playChannelId)) {
					if (mSelectedIndex != i) {
						setChannels(nodes, i);
						return true;
					}
				}
			}
		}
		return false;
	}

	public void setChannels(List<Node> channels, int index) {
		// Negative indexes are clamped to 0. The index must still be below the list size, because
		// channels.get throws otherwise.
		if (index < 0) {
			index = 0;
		}
		// Recycles bitmaps drawn for the previous list before it is replaced.
		clearAllTextCaches();
		nodes = channels;
		centerIndex = index;
		lastIndex = index;
		mSelectedIndex = index;
		Node node = channels.get(index);
		if (node.nodeName.equalsIgnoreCase("channel")) {
			playChannelId = ((ChannelNode) node).channelId;
		}
		invalidate();
	}

	public void setChannel(Node channel) {
		if (nodes != null) {
			int index = nodes.indexOf(channel);
			// playChannelId is updated even when the node is absent from the list; only the
			// position is left unchanged then.
			if (channel.nodeName.equalsIgnoreCase("channel")) {
				playChannelId = ((ChannelNode) channel).channelId;
			}
			if (index >= 0) {
				centerIndex = index;
				lastIndex = index;
				mSelectedIndex = index;
				invalidate();
			}
		}
	}

	public List<Node> getChannels() {
		return nodes;
	}

	/**
	 * Runs on the main handler 100 ms after a snap ends. It points the player at the selected
	 * node, marks the wheel as the source, and dispatches "changeChannel" only if the wrapped
	 * index differs from lastIndex.
	 */
	private void selectComplete() {
		Node selectNode = (Node) getValue("selectedChannel", null);
		if (selectNode != null) {
			PlayerAgent.getInstance().setSource(selectNode);
			InfoManager.getInstance().root().setFromType(RootNode.FromType.WHEEL);
		}
		if (lastIndex != ((Integer) getValue("selectedindex", null)).intValue()) {
			dispatchActionEvent("changeChannel", getValue("selectedChannel", null));
		}
		// The lookup key differs only in case from "selectedIndex", which getValue matches with
		// equalsIgnoreCase.
		lastIndex = (Integer) getValue("selectedindex", null);
	}

	@Override
	public Object getValue(String key, Object para) {
		Object ret = null;
		if (key.equalsIgnoreCase("selectedIndex")) {
			if (nodes == null || nodes.size() == 0) {
				ret = 0;
			} else {
				int index = mSelectedIndex % nodes.size();
				if (index < 0) {
					index += nodes.size();
				}
				ret = index;
			}
		} else if (key.equalsIgnoreCase("selectedChannel")) {
			if (nodes != null && nodes.size() != 0) {
				int index = mSelectedIndex % nodes.size();
				if (index < 0) {
					index += nodes.size();
				}
				ret = nodes.get(index);
			}
		}
		return ret;
	}

	private void startSelectDelayTimer() {
		// Removing first restarts the delay, so rapid snaps give one selection, 100 ms after the
		// last.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 100);
	}

	private void stopSelectDelayTimer() {
		handler.removeCallbacks(runnable);
	}

	/**
	 * Keeps centerIndex in [0, max). For example, index -0.4 with 5 nodes gives -0.4 % 5 = -0.4,
	 * plus 5 = 4.6. This lets the wheel loop past either end.
	 */
	private void setIndex(float index) {
		if (nodes == null || nodes.size() == 0) {
			return;
		}
		scrollPosition = yStartPosition + (touchedIndex - index) * itemLayout.height;
		int max = nodes.size();
		centerIndex = index % max;
		if (centerIndex < 0) {
			centerIndex += max;
		}
		invalidate();
	}

	private float getIndex() {
		if (nodes == null || nodes.size() == 0) {
			return 0;
		}
		// Writes the wrapped value back into centerIndex as well as returning it.
		centerIndex = centerIndex % nodes.size();
		if (centerIndex < 0) {
			centerIndex += nodes.size();
		}
		return centerIndex;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees every event first, before the running-animation check, so
		// onFling can fire for any gesture it recognises.
		gestureDetector.onTouchEvent(event);
		if (animationState == AnimationState.RUNNING) {
			return false;
		}
		// After a press turns into a drag off a button, mInTouchMode is false, and the rest of
		// that gesture is consumed without effect until the next ACTION_DOWN.
		if (event.getAction() != MotionEvent.ACTION_DOWN && !mInTouchMode) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInTouchMode = true;
			mInPressMode = false;
			mHasMoved = false;
			yStartPosition = scrollPosition;
			touchedIndex = centerIndex;
			ontouchedDownPositionY = event.getY();
			// A press that starts on the menu or favourite button is tracked as a button press and
			// not as a drag.
			mSelectedButton = getSelectedButton(event.getX(), ontouchedDownPositionY);
			if (mSelectedButton != SelectedButton.ELSE) {
				mInPressMode = true;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mHasMoved = false;
			mSelectedButton = SelectedButton.ELSE;
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// A press still on its button fires its action on release. The snap code below still
			// runs after it.
			if (mInPressMode) {
				handleUpAction();
			}
			float current = getIndex();
			float nearest = Math.round(current);
			// Already on a whole row, so no snap is needed and no selection is scheduled.
			if (current == nearest) {
				animationState = AnimationState.STOP;
			} else {
				nearest = Math.round(current);
				// Math.round on a wrapped value gives a row in [0, size]. When it equals size, the
				// modulo in getValue maps it back to row 0.
				mSelectedIndex = (int) nearest;
				selectedEventAvailable = true;
				startAnimationTo(nearest, true);
				mInTouchMode = false;
				mHasMoved = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mInTouchMode) {
				return true;
			}
			float x = event.getX();
			float y = event.getY();
			// Leaving the pressed button's rect cancels the press, and the rest of the gesture
			// does nothing.
			if (mInPressMode) {
				SelectedButton button = getSelectedButton(x, y);
				if (button == SelectedButton.ELSE) {
					mInPressMode = false;
					mSelectedButton = SelectedButton.ELSE;
					mInTouchMode = false;
					invalidate();
				}
				return true;
			}
			if (!mHasMoved) {
				// A move counts as a drag only past 5% of the view height, about 16.5 px at the
				// 331 design height. Until then the dividers and buttons stay visible.
				if (Math.abs(event.getY() - ontouchedDownPositionY) > standardLayout.height * 0.05f) {
					mHasMoved = true;
				}
			}
			// The wheel follows the finger row for row. For example, with 70 px rows, a finger 140
			// px below its down point gives touchedIndex - 2, so rows above slide down into the
			// band.
			float index = touchedIndex - (event.getY() - ontouchedDownPositionY) / itemLayout.height;
			setIndex(index);
			mSelectedIndex = Math.round(index);
			break;
		}
		return true;
	}

	private SelectedButton getSelectedButton(float x, float y) {
		int xInt = (int) x;
		int yInt = (int) y;
		// The menu rect is tested first, so it wins if the two rects ever overlap.
		if (mDragRect.contains(xInt, yInt)) {
			return SelectedButton.DRAG;
		} else if (mFavRect.contains(xInt, yInt)) {
			return SelectedButton.FAV;
		}
		return SelectedButton.ELSE;
	}

	private void handleUpAction() {
		// Clears the pressed look before acting, so the next draw shows the button released.
		SelectedButton temp = mSelectedButton;
		mSelectedButton = SelectedButton.ELSE;
		invalidate();
		if (temp == SelectedButton.DRAG) {
			dispatchActionEvent("showSchedule", null);
		} else if (temp == SelectedButton.FAV) {
			// The toggle acts on the item in the glass, mSelectedIndex wrapped into the list's range.
			Node node = (Node) getValue("selectedChannel", null);
			if (node == null) {
				return;
			}
			// Toggles membership in the collection for the centred node, then redraws so the
			// button shows the new state.
			if (isFaved()) {
				InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.deleteFavNode(node);
			} else {
				InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.addFavNode(node);
			}
			invalidate();
		}
	}

	private boolean isFaved() {
		Node currentNode = (Node) getValue("selectedChannel", null);
		return InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.isExisted(currentNode);
	}

	@TargetApi(11)
	private void startAnimationTo(float position, boolean dispatchEvent) {
		// Cancels any pending selection so it cannot fire in the middle of the new animation.
		stopSelectDelayTimer();
		animationState = AnimationState.RUNNING;
		if (QtApiLevelManager.isApiLevelSupported(11)) {
			((ValueAnimator) mAnimator).setFloatValues(centerIndex, position);
			((ValueAnimator) mAnimator).start();
		} else {
			List<TweenProperty> properties = new ArrayList<TweenProperty>();
			// Tweens a property named "position" from the current fractional index to the target
			// with quadratic ease-out; onMotionProgress receives each value.
			properties.add(new TweenProperty("position", centerIndex, position, 10.0f, new Quad.EaseOut()));
			FrameTween.to(motionController, motionController, properties, FrameTween.SyncType.ASYNC);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		// Draw order matters: the background and band go first, and the name rows are painted over
		// them.
		canvas.setDrawFilter(filter);
		drawDivider(canvas, 0);
		drawGlass(canvas);
		drawChannels(canvas);
		canvas.restore();
	}

	private void drawDivider(Canvas canvas, float yoffset) {
		// Dividers are hidden while dragging or animating. The same check applies to every divider
		// drawn from drawChannels.
		if (!mHasMoved) {
			canvas.drawLine(0, yoffset, standardLayout.width, yoffset, mLinePaint);
		}
	}

	private void drawChannels(Canvas canvas) {
		if (nodes == null || nodes.size() == 0) {
			return;
		}
		int cnt = canvas.save();
		float yPosition;
		int index = Math.round(centerIndex);
		// Starts at the row nearest the centre, offset by its fractional distance. For example,
		// centerIndex 3.3 gives row 3, drawn 0.3 rows above mCenterY.
		yPosition = mCenterY - (centerIndex - index) * itemLayout.height;
		int decIndex = index;
		boolean drawMiddleLine = false;
		// items shrink quadratically with their distance from the center line
		while (yPosition > 0) {
			float offset = yPosition - mCenterY;
			// Scale falls with squared distance from the centre. At 70 px in a 331 px view it is 1
			// - 1.5 * 0.0447 = 0.93; at 165 px it is about 0.63. Rows become shorter as they move
			// away.
			float scale = (float) (1.0f - 1.5 * Math.pow(offset / standardLayout.height, 2));
			float yOffset = yPosition - itemLayout.height * scale / 2f;
			drawDivider(canvas, yOffset);
			// The centre row also gets a divider on its lower edge. Rows drawn below only add
			// dividers on their lower edges.
			if (!drawMiddleLine) {
				yOffset = yPosition + itemLayout.height * scale / 2f;
				drawDivider(canvas, yOffset);
				drawMiddleLine = true;
			}
			// Moves up by the scaled height of the row just drawn, so row spacing shrinks with the
			// scale.
			yPosition -= drawItemBitmapBottom(canvas, decIndex, scale, yPosition);
			decIndex--;
		}
		int incIndex = index + 1;
		// The lower pass starts one full row below the centre row, with index + 1, so the two
		// passes never draw the same row twice.
		yPosition = mCenterY - (centerIndex - index) * itemLayout.height + itemLayout.height;
		while (yPosition < standardLayout.height) {
			float offset = yPosition - mCenterY;
			float scale = (float) (1.0f - 1.5 * Math.pow(offset / standardLayout.height, 2));
			float yOffset = yPosition + itemLayout.height * scale / 2f;
			drawDivider(canvas, yOffset);
			yPosition += drawItemBitmapTop(canvas, incIndex, scale, yPosition);
			incIndex++;
		}
		canvas.restoreToCount(cnt);
	}

	private String getName(int index) {
		// Fallback text, used when the list is empty or the node type is not one of the four
		// handled below.
		String name = "qingting.fm";
		if (nodes == null || nodes.size() <= 0) {
			return name;
		}
		// Wraps the unwrapped row index the same way getValue does, so drawing loops around the
		// list.
		int curr = index % nodes.size();
		if (curr < 0) {
			curr += nodes.size();
		}
		if (nodes.get(curr).nodeName.equalsIgnoreCase("channel")) {
			ChannelNode channelNode = (ChannelNode) (nodes.get(curr));
			name = channelNode.name;
		} else if (nodes.get(curr).nodeName.equalsIgnoreCase("album")) {
			AlbumNode albumNode = (AlbumNode) (nodes.get(curr));
			name = albumNode.title;
		} else if (nodes.get(curr).nodeName.equalsIgnoreCase("radiochannel")) {
			RadioChannelNode radioChannelNode = (RadioChannelNode) (nodes.get(curr));
			name = radioChannelNode.channelName;
		} else if (nodes.get(curr).nodeName.equalsIgnoreCase("ondemandprogram")) {
			OnDemandProgramNode onDemandProgramNode = (OnDemandProgramNode) (nodes.get(curr));
			name = onDemandProgramNode.title;
		}
		return name;
	}

	/**
	 * Chooses the drawing mode from where the scaled bitmap lies relative to the band edges. It
	 * splits the bitmap if it crosses the bottom or top edge, uses the selected paint if it lies
	 * fully inside, and otherwise warps it into a trapezoid. It returns the scaled row height even
	 * when no bitmap can be made, so layout continues.
	 */
	private float drawItemBitmapBottom(Canvas canvas, int index, float scale, float yoffset) {
		float height = itemLayout.height * scale;
		Bitmap bitmap = getTextCache(index);
		if (bitmap == null) {
			return height;
		}
		float bitmapHeight = bitmap.getHeight() * scale;
		float glasstopMarginLine = mCenterY - glassLayout.height / 2f;
		float glassbottomMarginLine = mCenterY + glassLayout.height / 2f;
		if ((bitmapHeight / 2 + yoffset > glassbottomMarginLine) && (yoffset - bitmapHeight / 2 < glassbottomMarginLine)) {
			drawReflectionTextBottom(canvas, bitmap, glassbottomMarginLine - yoffset + bitmapHeight / 2, bitmapHeight, yoffset);
		} else if ((bitmapHeight / 2 + yoffset > glasstopMarginLine) && (yoffset - bitmapHeight / 2 < glasstopMarginLine)) {
			drawReflectionTextTop(canvas, bitmap, glasstopMarginLine - yoffset + bitmapHeight / 2, bitmapHeight, yoffset);
		} else if ((yoffset - bitmapHeight / 2 > glasstopMarginLine) && (bitmapHeight / 2 + yoffset < glassbottomMarginLine)) {
			drawSelectedText(canvas, bitmap, itemLayout.height * scale, yoffset);
		} else {
			int left = getLeftMargin();
			setArrayValue(mSrcR, 0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight());
			// Keeps the bottom edge at full width and pulls the top corners inward by arc * 5 * (1
			// - scale). For example, scale 0.93 moves each corner in by about 3.5 px, so rows
			// above the band appear tilted away.
			setArrayValue(mDstR, left + arc * 5 * (1 - scale), yoffset - bitmapHeight / 2, bitmap.getWidth() + left - arc * 5 * (1 - scale), yoffset - bitmapHeight / 2,
					bitmap.getWidth() + left, bitmapHeight / 2 + yoffset, left, bitmap.getHeight() * scale / 2 + yoffset);
			// Four point pairs: mSrcR.length >> 1 is 8 / 2 = 4.
			mMatrix.setPolyToPoly(mSrcR, 0, mDstR, 0, mSrcR.length >> 1);
			try {
				canvas.drawBitmap(bitmap, mMatrix, mPaint);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return height;
	}

	private int getLeftMargin() {
		// With the design values this is 52 + 2 * 10 = 72, so text starts just right of the left
		// button.
		return favLayout.width + favLayout.leftMargin * 2;
	}

	private void setArrayValue(float[] target, float... value) {
		// Copies only when enough values are given; otherwise the target array keeps its previous
		// contents.
		if (value != null && value.length >= target.length) {
			for (int i = 0; i < target.length; i++) {
				target[i] = value[i];
			}
		}
	}

	/**
	 * upperOffset is the scaled height of the bitmap above the band's top edge. The rows above
	 * that edge use the normal paint, and the rows below it, inside the band, use the selected
	 * paint.
	 */
	private float drawReflectionTextTop(Canvas canvas, Bitmap bitmap, float upperOffset, float totalHeight, float absoluteOffset) {
		int left = getLeftMargin();
		mSrcRect.set(0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * upperOffset / totalHeight));
		mDstRect.set(left, absoluteOffset - totalHeight / 2, bitmap.getWidth() + left, absoluteOffset - totalHeight / 2 + upperOffset);
		canvas.drawBitmap(bitmap, mSrcRect, mDstRect, mPaint);
		mSrcRect.set(0, (int) (bitmap.getHeight() * upperOffset / totalHeight), bitmap.getWidth(), bitmap.getHeight());
		mDstRect.set(left, absoluteOffset - totalHeight / 2 + upperOffset, bitmap.getWidth() + left, totalHeight / 2 + absoluteOffset);
		canvas.drawBitmap(bitmap, mSrcRect, mDstRect, mSelectedTextPaint);
		return totalHeight;
	}

	private float drawReflectionTextBottom(Canvas canvas, Bitmap bitmap, float upperOffset, float totalHeight, float absoluteOffset) {
		int left = getLeftMargin();
		// The source split is scaled back from the on-screen height. For example, upperOffset 10
		// of totalHeight 30 with a 35 px bitmap gives source row (int) 11.67 = 11.
		mSrcRect.set(0, 0, bitmap.getWidth(), (int) (bitmap.getHeight() * upperOffset / totalHeight));
		mDstRect.set(left, absoluteOffset - totalHeight / 2, bitmap.getWidth() + left, absoluteOffset - totalHeight / 2 + upperOffset);
		// This is the mirror of drawReflectionTextTop: the part above the band's bottom edge is
		// inside the band and takes the selected paint.
		canvas.drawBitmap(bitmap, mSrcRect, mDstRect, mSelectedTextPaint);
		mSrcRect.set(0, (int) (bitmap.getHeight() * upperOffset / totalHeight), bitmap.getWidth(), bitmap.getHeight());
		mDstRect.set(left, absoluteOffset - totalHeight / 2 + upperOffset, bitmap.getWidth() + left, totalHeight / 2 + absoluteOffset);
		canvas.drawBitmap(bitmap, mSrcRect, mDstRect, mPaint);
		return totalHeight;
	}

	private float drawSelectedText(Canvas canvas, Bitmap bitmap, float totalHeight, float absoluteOffset) {
		int left = getLeftMargin();
		mSrcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Drawn at the bitmap's natural size, unscaled, centred on the row's y position.
		mDstRect.set(left, absoluteOffset - bitmap.getHeight() / 2f, bitmap.getWidth() + left, bitmap.getHeight() / 2f + absoluteOffset);
		canvas.drawBitmap(bitmap, mSrcRect, mDstRect, mSelectedTextPaint);
		return totalHeight;
	}

	/**
	 * Rows below the centre only check the band's bottom edge, since in normal layout they start
	 * below the band centre.
	 */
	private float drawItemBitmapTop(Canvas canvas, int index, float scale, float yoffset) {
		float height = itemLayout.height * scale;
		Bitmap bitmap = getTextCache(index);
		if (bitmap == null) {
			return height;
		}
		float bitmapHeight = bitmap.getHeight() * scale;
		float glassbottomMarginLine = mCenterY + glassLayout.height / 2f;
		if ((bitmapHeight / 2 + yoffset > glassbottomMarginLine) && (yoffset - bitmapHeight / 2 < glassbottomMarginLine)) {
			drawReflectionTextBottom(canvas, bitmap, glassbottomMarginLine - yoffset + bitmapHeight / 2, bitmapHeight, yoffset);
		} else {
			int left = getLeftMargin();
			setArrayValue(mSrcR, 0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight());
			// Mirror of the upper-row warp: the top edge stays full width and the bottom corners
			// are pulled in, so rows below the band tilt the other way.
			setArrayValue(mDstR, left, yoffset - bitmapHeight / 2, bitmap.getWidth() + left, yoffset - bitmapHeight / 2, bitmap.getWidth() + left - arc * 5 * (1 - scale),
					bitmapHeight / 2 + yoffset, left + arc * 5 * (1 - scale), bitmapHeight / 2 + yoffset);
			mMatrix.setPolyToPoly(mSrcR, 0, mDstR, 0, mSrcR.length >> 1);
			try {
				canvas.drawBitmap(bitmap, mMatrix, mPaint);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return height;
	}

	private void drawGlass(Canvas canvas) {
		// Band background; it is drawn even while dragging, unlike the two buttons.
		Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("play_bottom_bg"));
		canvas.drawBitmap(bitmap, null, mGlassRect, mPaint);
		if (!mHasMoved) {
			Bitmap dragBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, mSelectedButton == SelectedButton.DRAG ? ThemeManager.getResId("miniplay_menu_s") : ThemeManager.getResId("miniplay_menu"));
			canvas.drawBitmap(dragBitmap, null, mDragRect, mPaint);
			Bitmap favBitmap = BitmapResourceCache.getInstance().getResourceCache(
					getResources(),
					this,
					isFaved() ? (mSelectedButton == SelectedButton.FAV ? ThemeManager.getResId("play_faved_s") : ThemeManager.getResId("play_faved"))
							: (mSelectedButton == SelectedButton.FAV ? ThemeManager.getResId("play_fav_s") : ThemeManager.getResId("play_fav")));
			canvas.drawBitmap(favBitmap, null, mFavRect, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int viewWidth = View.MeasureSpec.getSize(widthMeasureSpec);
		int viewHeight = View.MeasureSpec.getSize(heightMeasureSpec);
		// Each child layout scales against standardLayout, so standardLayout must be sized first.
		standardLayout.scaleToBounds(viewWidth, viewHeight);
		glassLayout.scaleToBounds(standardLayout);
		favLayout.scaleToBounds(standardLayout);
		itemLayout.scaleToBounds(standardLayout);
		channelLayout.scaleToBounds(standardLayout);
		// Text is 70% of the channel row height; cached bitmaps are sized to that row.
		mNormalTextPaint.setTextSize(channelLayout.height * 0.7f);
		maskUpLayout.scaleToBounds(standardLayout);
		maskDownLayout.scaleToBounds(standardLayout);
		// Wide screens centre the band; others place it at three eighths of the height. For
		// example, 331 * 3 / 8 gives 124 in integer math.
		mCenterY = mIsWideScreen ? standardLayout.height / 2 : standardLayout.height * 3 / 8;
		// The rects depend on mCenterY and the scaled layouts, so they must be rebuilt after both
		// are set.
		generateRect();
		this.setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	private void generateRect() {
		mGlassRect = new Rect(0, mCenterY - glassLayout.height / 2, glassLayout.width, mCenterY + glassLayout.height / 2);
		// The menu rect sits at the left margin and the favourite rect mirrors it at the right,
		// both centred on mCenterY.
		mDragRect = new Rect(favLayout.leftMargin, mCenterY - favLayout.height / 2, favLayout.leftMargin + favLayout.width, mCenterY + favLayout.height / 2);
		mFavRect = new Rect(standardLayout.width - favLayout.width - favLayout.leftMargin, mCenterY - favLayout.height / 2, standardLayout.width - favLayout.leftMargin, mCenterY + favLayout.height / 2);
	}

	private Bitmap getTextCache(int position) {
		if (nodes == null || nodes.size() == 0) {
			return null;
		}
		int index = position % nodes.size();
		if (index < 0) {
			index += nodes.size();
		}
		Bitmap bitmap = null;
		// Text width is the band width minus a button margin on each side; longer names are
		// ellipsized to fit.
		int bitmapWidth = glassLayout.width - getLeftMargin() * 2;
		String name = getName(position);
		String tempName = TextUtils.ellipsize(name, mNormalTextPaint, bitmapWidth, TextUtils.TruncateAt.END).toString();
		String key = name;
		// A cleared soft reference counts as a miss, and the bitmap is simply redrawn.
		if (textCaches.get(key) != null && textCaches.get(key).get() != null) {
			bitmap = textCaches.get(key).get();
		} else {
			if (tempName != null) {
				mNormalTextPaint.getTextBounds(tempName, 0, tempName.length(), textBound);
			}
			// Empty or blank names give zero bounds, so no bitmap is made, and the caller skips
			// the row but still advances by its height.
			if (textBound.width() > 0 && textBound.height() > 0) {
				try {
					bitmap = Bitmap.createBitmap(bitmapWidth, channelLayout.height, Bitmap.Config.ARGB_4444);
				} catch (OutOfMemoryError e) {
					return bitmap;
				}
				Canvas canvas = new Canvas(bitmap);
				float left = (bitmapWidth - textBound.width()) / 2f;
				// Centres the glyphs vertically. textBound.top is negative, so with height 35, top
				// -18 and bottom 4 the baseline is (35 + 18 - 4) / 2 = 24.5.
				float bottom = (channelLayout.height - textBound.top - textBound.bottom) / 2f;
				canvas.drawText(tempName, left, bottom, mNormalTextPaint);
				textCaches.put(key, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}

	private void clearAllTextCaches() {
		if (textCaches != null) {
			Iterator<String> keyIter = textCaches.keySet().iterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				// Recycles each bitmap still alive to free its pixels at once, rather than waiting
				// for the soft reference to be cleared.
				Bitmap c = textCaches.get(key).get();
				if (c != null && !c.isRecycled()) {
					c.recycle();
				}
			}
			textCaches.clear();
		}
	}

	@Override
	public void onMotionStart(MotionController controller) {
		// Starting a tween cancels any pending selection, matching what startAnimationTo does.
		stopSelectDelayTimer();
	}

	@Override
	public void onMotionProgress(MotionController controller, float position, float target) {
		// While inFavAnimation is set, tween progress only redraws and leaves the wheel's position
		// unchanged.
		if (inFavAnimation) {
			invalidate();
		} else {
			setIndex(position);
		}
	}

	@Override
	public void onTargetChange(MotionController controller, float target) {
	}

	@Override
	public void onMotionComplete(MotionController controller) {
		// Same end handling as the ValueAnimator path, plus the favourite completion step.
		animationState = AnimationState.STOP;
		if (inFavAnimation) {
			inFavAnimation = false;
			addFav();
		}
		mHasMoved = false;
		if (selectedEventAvailable) {
			startSelectDelayTimer();
		}
	}

	@Override
	public void onMotionCancel(MotionController controller) {
		animationState = AnimationState.STOP;
	}

	/**
	 * Channels go into the collection. Albums go to podcast subscriptions when is_novel is "0" and
	 * to novel subscriptions otherwise. Other node types are ignored.
	 */
	private void addFav() {
		Node node = (Node) getValue("selectedChannel", null);
		if (node != null) {
			if (node.nodeName.equalsIgnoreCase("channel")) {
				InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.addFavNode(node);
			} else if (node.nodeName.equalsIgnoreCase("album")) {
				if (((AlbumNode) node).is_novel.equalsIgnoreCase("0")) {
					InfoManager.getInstance().root().mPersonalCenterNode.subscribePodcastNode.addSubscribeNode(node);
				} else
					InfoManager.getInstance().root().mPersonalCenterNode.subscribeNovelNode.addSubscribeNode(node);
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Rows to jump equal the vertical speed divided by the view height, truncated. For
		// example, 1655 px/s over 331 gives 5 rows.
		int scrollnum = (int) Math.abs(velocityY / standardLayout.height);
		// A swipe down of more than 10% of the height moves to lower indexes, and a swipe up moves
		// to higher ones. Shorter flings change nothing but still set selectedEventAvailable.
		if (e2.getY() - e1.getY() > standardLayout.height * 0.1f) {
			float target = getIndex() - scrollnum;
			float nearest = Math.round(target);
			// Unlike a drag release, a fling points the player at the target right away, before
			// the animation runs. selectComplete later sets it again.
			mSelectedIndex = (int) nearest;
			Node node = (Node) getValue("selectedChannel", null);
			if (node != null) {
				PlayerAgent.getInstance().setSource(node);
			}
			InfoManager.getInstance().root().setFromType(RootNode.FromType.WHEEL);
			startAnimationTo(nearest, true);
		} else if (e2.getY() - e1.getY() < -standardLayout.height * 0.1f) {
			float target = getIndex() + scrollnum;
			float nearest = Math.round(target);
			mSelectedIndex = (int) nearest;
			Node node = (Node) getValue("selectedChannel", null);
			if (node != null) {
				PlayerAgent.getInstance().setSource(node);
			}
			InfoManager.getInstance().root().setFromType(RootNode.FromType.WHEEL);
			startAnimationTo(nearest, true);
		}
		selectedEventAvailable = true;
		return true;
	}

	@Override
	public void onInfoUpdated(int type) {
		// Redraws so the favourite button reflects collection changes.
		if (type == 0) {
			invalidate();
		}
	}
}
