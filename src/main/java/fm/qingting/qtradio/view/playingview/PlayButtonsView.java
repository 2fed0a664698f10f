/*
 * Draws a strip of five buttons (previous, centre play/stop, next, share and download) and turns
 * touches on them into player actions. onMeasure scales the layouts and calls generateRect, which
 * fixes each button's rectangle; onDraw paints every bitmap into its rectangle, using the pressed
 * variant for the selected button. update takes the player status, which picks the centre image
 * and starts or stops a handler loop that turns a buffering overlay. onTouchEvent picks a button
 * on down and drops it if the finger leaves that button. On up it runs executePress, which goes to
 * PlayerAgent, the controller or the download list.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.Toast;

import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.fm.PlayStatus;
import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.DownLoadInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.ProgramNode;

public class PlayButtonsView extends ViewImpl
{

	/**
	 * Design space of 480x178 units; every child size and margin below is in these units until
	 * onMeasure scales them to the real bounds.
	 */
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 178, 480, 178, 0, 0, ViewLayout.FILL);
	private final ViewLayout playButtonLayout;
	private final ViewLayout controlLayout;

	private float mLastMotionX, mLastMotionY;
	/**
	 * play and stop both mean the centre button; which one is chosen depends on whether
	 * PlayerAgent was playing at touch-down, and it decides what executePress does.
	 */
	private enum SelectButton{play,stop,pre,next,share,download,none}
	/**
	 * Set on each down; cleared when the finger leaves the pressed button, so the later up does
	 * nothing.
	 */
	private boolean mInTouchMode;
	private SelectButton mSelectedButton = SelectButton.none;

	private Paint mPaint = new Paint();
	private Rect mPlayButtonRect = new Rect();
	private Rect mPreRect = new Rect();
	private Rect mNextRect = new Rect();
	private Rect mShareRect = new Rect();
	private Rect mDownloadRect = new Rect();

	/**
	 * Extra zoom on the centre button only; mLastScale is the scale the centre rectangle was last
	 * built with, so drawPlayButton can tell when to rebuild it.
	 */
	private float mButtonScale = 1f;
	private float mLastScale = 1f;
	/**
	 * Last status passed to update; it stays 0 until the first "playStatus" update arrives.
	 */
	private int mState = 0;

	private RectF mBufferSrcRect = new RectF();
	private RectF mBufferDstRect = new RectF();
	private Matrix mMatrix = new Matrix();
	/**
	 * Degrees the buffering overlay is turned, stepped by 10 every 40 ms, so a full turn takes 36
	 * frames, about 1.44 s.
	 */
	private int mBufferDegree = 0;
	private final Handler buffHandler = new Handler();
	private Runnable buffRunnable = new Runnable()
	{
		public void run()
		{
			doBufferAnimation();
			// Reposts itself, so the loop runs until endBuffer removes it.
			buffHandler.postDelayed(buffRunnable, 40);
		}
	};

	public PlayButtonsView(Context context)
	{
		super(context);
		playButtonLayout = standardLayout.createChildLT(92, 92, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
		controlLayout = standardLayout.createChildLT(66, 66, 16, 0, ViewLayout.SCALE_FLAG_SLTCW);
	}

	private void startBuffer()
	{
		// Removing first keeps repeated buffering statuses from stacking several loops, which
		// would spin the overlay faster.
		buffHandler.removeCallbacks(buffRunnable);
		buffHandler.postDelayed(buffRunnable, 40);
	}

	private void endBuffer()
	{
		buffHandler.removeCallbacks(buffRunnable);
	}

	private void doBufferAnimation()
	{
		mBufferDegree += 10;
		// Steps of 10 from 0 always land exactly on 360, so the equality check is enough to wrap.
		if (mBufferDegree == 360) mBufferDegree = 0;
		// The angle still advances while hidden; only the redraw is skipped.
		if (isShown()) invalidate();
	}

	public void setButtonScale(float scale)
	{
		if (mButtonScale != scale)
		{
			mButtonScale = scale;
			invalidate();
		}
	}

	@Override
	public void update(String id, Object para)
	{
		if (id.equalsIgnoreCase("playStatus"))
		{
			// para must be an Integer here, or the cast throws.
			mState = (Integer) para;
			// 4098 and 4101 are the buffering states
			if (mState == PlayStatus.BUFFER || mState == PlayStatus.CONNECTING)
				startBuffer();
			else
				endBuffer();
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
		canvas.save();
		// The centre button is highlighted for either selection, because both play and stop map to
		// its rectangle.
		drawPlayButton(canvas, (mSelectedButton == SelectButton.play || mSelectedButton == SelectButton.stop));
		drawPre(canvas, (mSelectedButton == SelectButton.pre));
		drawNext(canvas, (mSelectedButton == SelectButton.next));
		drawShare(canvas, (mSelectedButton == SelectButton.share));
		drawDownload(canvas, (mSelectedButton == SelectButton.download));

		canvas.restore();
	}

	private void drawPlayButton(Canvas canvas, boolean hightlight)
	{
		Bitmap bmp;
		if (mState == PlayStatus.PLAYING)
		{
			bmp = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
					(hightlight ? ThemeManager.getResId("play_button_pause_s") : ThemeManager.getResId("play_button_pause")));
		}
		else if (mState == PlayStatus.STOP || mState == 2)
		{
			bmp = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
					(hightlight ? ThemeManager.getResId("play_button_play_s") : ThemeManager.getResId("play_button_play")));
		}
		else if (mState == PlayStatus.BUFFER || mState == PlayStatus.CONNECTING)
		{
			// 缓冲过程中需要显示两个图层：
			bmp = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
					ThemeManager.getResId("play_button_pause_disable"));
		}
		else
		{
			bmp = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
					(hightlight ? ThemeManager.getResId("play_button_error_s") : ThemeManager.getResId("play_button_error")));
		}
		// Rebuilds the centre and overlay rectangles only when setButtonScale changed the scale.
		// Example at design size with scale 1.2: w = (int)(92*1.2) = 110, so the left edge is
		// (480-110)/2 = 185 and the right edge is 295, still centred.
		if (mLastScale != mButtonScale)
		{
			mLastScale = mButtonScale;
			int w = (int) (playButtonLayout.width * mButtonScale);
			int h = (int) (playButtonLayout.height * mButtonScale);
			mPlayButtonRect.set((standardLayout.width - w) / 2, (standardLayout.height - h) / 2, (standardLayout.width + w) / 2,
					(standardLayout.height + h) / 2);
			mBufferDstRect.set((standardLayout.width - w) / 2, (standardLayout.height - h) / 2, (standardLayout.width + w) / 2,
					(standardLayout.height + h) / 2);
		}
		// A null source rectangle stretches the whole bitmap into mPlayButtonRect.
		canvas.drawBitmap(bmp, null, mPlayButtonRect, mPaint);
		if (mState == PlayStatus.BUFFER || mState == PlayStatus.CONNECTING)
		{
			drawBuffer(canvas);
		}
	}

	private void drawBuffer(Canvas canvas)
	{
		Bitmap bufferBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				ThemeManager.getResId("play_button_buffer"));

		mBufferSrcRect.set(0, 0, bufferBitmap.getWidth(), bufferBitmap.getHeight());
		// Maps the buffer bitmap onto the centre rectangle. preRotate acts before that mapping, so
		// the pivot is given in the bitmap's own pixels, at its centre.
		mMatrix.setRectToRect(mBufferSrcRect, mBufferDstRect, Matrix.ScaleToFit.FILL);
		mMatrix.preRotate(mBufferDegree, bufferBitmap.getWidth() / 2, bufferBitmap.getHeight() / 2);
		canvas.drawBitmap(bufferBitmap, mMatrix, mPaint);
	}

	private void drawPre(Canvas canvas, boolean hightlight)
	{
		Bitmap bmp = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				(hightlight ? ThemeManager.getResId("play_button_pre_s") : ThemeManager.getResId("play_button_pre")));
		canvas.drawBitmap(bmp, null, mPreRect, mPaint);
	}

	private void drawNext(Canvas canvas, boolean hightlight)
	{
		Bitmap bmp = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				(hightlight ? ThemeManager.getResId("play_button_next_s") : ThemeManager.getResId("play_button_next")));
		canvas.drawBitmap(bmp, null, mNextRect, mPaint);
	}

	private void drawShare(Canvas canvas, boolean hightlight)
	{
		Bitmap bmp = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
				(hightlight ? ThemeManager.getResId("play_button_share_s") : ThemeManager.getResId("play_button_share")));
		canvas.drawBitmap(bmp, null, mShareRect, mPaint);
	}

	private void drawDownload(Canvas canvas, boolean hightlight)
	{
		Bitmap bmp = BitmapResourceCache.getInstance().getResourceCache(
				getResources(),
				this,
				(hightlight ? ThemeManager.getResId("play_button_download_s") : ThemeManager
						.getResId("play_button_download")));
		canvas.drawBitmap(bmp, null, mDownloadRect, mPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		// The parent must be scaled first, because the children scale from its new size.
		standardLayout.scaleToBounds(widthSize, heightSize);
		playButtonLayout.scaleToBounds(standardLayout);
		controlLayout.scaleToBounds(standardLayout);
		// Rectangles are rebuilt on every measure, because they depend on the scaled layout sizes.
		generateRect();

		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	private void generateRect()
	{
		// At design size with scale 1 the centre button is (194,43)-(286,135).
		int w = (int) (playButtonLayout.width * mButtonScale);
		int h = (int) (playButtonLayout.height * mButtonScale);
		mPlayButtonRect.set((standardLayout.width - w) / 2, (standardLayout.height - h) / 2, (standardLayout.width + w) / 2,
				(standardLayout.height + h) / 2);
		mBufferDstRect.set((standardLayout.width - w) / 2, (standardLayout.height - h) / 2, (standardLayout.width + w) / 2,
				(standardLayout.height + h) / 2);
		// Previous sits 16 units left of the centre button. At design size: right = (480-92)/2 -
		// 16 = 178, left = 112, top = (178-66)/2 = 56, bottom = 122. The unscaled play width is
		// used, so side buttons do not move with mButtonScale.
		mPreRect.set((standardLayout.width - playButtonLayout.width) / 2 - controlLayout.leftMargin - controlLayout.width,// left
				(standardLayout.height - controlLayout.height) / 2,// top
				(standardLayout.width - playButtonLayout.width) / 2 - controlLayout.leftMargin,// right
				(standardLayout.height + controlLayout.height) / 2// bottom
		);
		// Mirror of the previous button: left = (480+92)/2 + 16 = 302, right = 368 at design size.
		mNextRect.set((standardLayout.width + playButtonLayout.width) / 2 + controlLayout.leftMargin,// left
				(standardLayout.height - controlLayout.height) / 2,// top
				(standardLayout.width + playButtonLayout.width) / 2 + controlLayout.leftMargin + controlLayout.width,// right
				(standardLayout.height + controlLayout.height) / 2// bottom
		);
		// Share and download hug the outer edges with the same 16-unit margin: share 16..82,
		// download 398..464 at design size.
		mShareRect.set(controlLayout.leftMargin,// left
				(standardLayout.height - controlLayout.height) / 2,// top
				controlLayout.leftMargin + controlLayout.width,// right
				(standardLayout.height + controlLayout.height) / 2// bottom
		);
		mDownloadRect.set(standardLayout.width - controlLayout.leftMargin - controlLayout.width,// left
				(standardLayout.height - controlLayout.height) / 2,// top
				standardLayout.width - controlLayout.leftMargin,// right
				(standardLayout.height + controlLayout.height) / 2// bottom
		);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			mInTouchMode = true;
			mLastMotionX = event.getX();
			mLastMotionY = event.getY();
			// A down outside every button leaves none selected, so the up that follows does
			// nothing.
			mSelectedButton = getSelectedButton(mLastMotionX, mLastMotionY);
			if (mSelectedButton != SelectButton.none)
			{
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mInTouchMode)
			{
				if (mSelectedButton != SelectButton.none)
				{
					this.executePress();
					mSelectedButton = SelectButton.none;
					invalidate();
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mInTouchMode)
			{
				mLastMotionX = event.getX();
				mLastMotionY = event.getY();
				if (mSelectedButton != SelectButton.none)
				{
					// Sliding off the pressed button cancels the whole press; sliding back does
					// not reselect it until the next down.
					if (mSelectedButton != getSelectedButton(mLastMotionX, mLastMotionY))
					{
						mInTouchMode = false;
						mSelectedButton = SelectButton.none;
						invalidate();
					}
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			if (mInTouchMode)
			{
				if (mSelectedButton != SelectButton.none)
				{
					mSelectedButton = SelectButton.none;
					invalidate();
				}
			}
			break;
		}
		// Every event is consumed, even one that touched no button, so this view keeps the whole
		// gesture.
		return true;
	}

	private void playNext()
	{
		Node cNode = InfoManager.getInstance().root().getCurrentPlayingNode();
		// An album's episode goes on in the album's order, which the controller keeps.
		if (cNode != null && cNode.parent != null && cNode.parent.nodeName.equalsIgnoreCase("album")) {
			dispatchActionEvent("playNext", null);
			return;
		}
		if (cNode != null && cNode.nextSibling != null && cNode.nextSibling.nodeName.equalsIgnoreCase("program"))
		{// 只有在有下一个program时才点击有效
			if(((ProgramNode) cNode.nextSibling).getCurrPlayStatus()!=2)
			{
				PlayerAgent.getInstance().play(cNode.nextSibling);
			}
		}
	}

	private void playPrev()
	{
		Node cNode = InfoManager.getInstance().root().getCurrentPlayingNode();
		if (cNode != null && cNode.parent != null && cNode.parent.nodeName.equalsIgnoreCase("album")) {
			dispatchActionEvent("playPre", null);
			return;
		}
		// Unlike playNext, any previous sibling is played, whatever its node type.
		if (cNode != null && cNode.prevSibling != null)
		{
			PlayerAgent.getInstance().play(cNode.prevSibling);
		}
	}

	private void executePress()
	{
		switch (mSelectedButton)
		{
		// play was chosen because the player was playing at touch-down, so pressing it stops
		// playback.
		case play:
			PlayerAgent.getInstance().stop();
			break;
		case stop:
			// stop restarts the current node; nothing happens if no node is playing.
			Node cNode = InfoManager.getInstance().root().getCurrentPlayingNode();
			if(cNode!=null)
		    PlayerAgent.getInstance().play(cNode);
			
			break;
		case pre:
			playPrev();
			break;
		case next:
			playNext();
			break;
		case share:
			EventDispacthManager.getInstance().dispatchAction("shareChoose",
					InfoManager.getInstance().root().getCurrentPlayingNode() );
			break;
		case download:
			download();
			break;
		case none:
			break;
		}

	}

	private void download(){
		Node node= InfoManager.getInstance().root().getCurrentPlayingNode();
		DownLoadInfoNode downloads = InfoManager.getInstance().root().mDownLoadInfoNode;
		// A new download starts only if the node is not yet in the list (-1) and is allowed;
		// otherwise the download screen opens on its program list.
		if (downloads.hasInDownLoadList(node) == -1 && downloads.allowDownLoad(node)) {
		InfoManager.getInstance().root().mDownLoadInfoNode.startDownLoad(node);
		Toast.makeText(getContext(), "已添加到下载列表", Toast.LENGTH_LONG).show();
		} 
		else 
		{
			ControllerManager.getInstance().openMyDownloadController(
					"program");
		}
		
	}
	private SelectButton getSelectedButton(float x, float y)
	{

		int nx = (int) x;
		int ny = (int) y;

		// Checked in this order and the first match wins, so the centre button takes precedence.
		if (mPlayButtonRect.contains(nx, ny))
		{
			return (PlayerAgent.getInstance().isPlaying()) ? SelectButton.play : SelectButton.stop;
		}
		if (mPreRect.contains(nx, ny))
		{
			return SelectButton.pre;
		}
		if (mNextRect.contains(nx, ny))
		{
			return SelectButton.next;
		}
		if (mShareRect.contains(nx, ny))
		{
			return SelectButton.share;
		}
		if (mDownloadRect.contains(nx, ny))
		{
			return SelectButton.download;
		}
		return SelectButton.none;
	}
}
