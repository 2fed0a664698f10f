/*
 * Draws the mini player from shared state on every pass: the current node from the InfoManager
 * root and the play state from PlayerAgent, so it keeps no copy of either. Both sources are
 * subscribed to in the constructor and every change just invalidates; destroy must be called to
 * drop those subscriptions and this view's cached bitmaps. onTouchEvent tells a press on the
 * button from one on the rest of the strip and, on release, either toggles playback or opens the
 * player view.
 */
package fm.qingting.qtradio.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.fm.IMediaEventListener;
import fm.qingting.qtradio.fm.PlayStatus;
import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RootNode;

/**
 * Bottom strip showing what plays, with a play/stop button. A tap elsewhere opens the player:
 * through the event handler when one is set, else through the app-wide "toPlayView" action.
 */
public class MiniPlayerView extends ViewImpl implements IMediaEventListener, RootNode.IPlayInfoEventListener {
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 72, 480, 72, 0, 0, ViewLayout.FILL);
    private final ViewLayout buttonLayout = standardLayout.createChildLT(52, 52, 410, 10, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout titleLayout = standardLayout.createChildLT(380, 30, 20, 8, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout infoLayout = standardLayout.createChildLT(380, 24, 20, 40, ViewLayout.SCALE_FLAG_SLTCW);

    private final TextPaint titlePaint = new TextPaint();
    private final TextPaint infoPaint = new TextPaint();
    private final Paint iconPaint = new Paint();
    private final Rect textBound = new Rect();

    /**
     * Set by setEventHandler; chooses between the local handler and the app-wide dispatcher in
     * toPlayView.
     */
    private boolean hasHandler = false;
    /**
     * True while a press that began on the button is still over it; it also selects the pressed
     * icon.
     */
    private boolean buttonPressed = false;
    /**
     * Marks a gesture that began with ACTION_DOWN here, so a release without one does nothing.
     */
    private boolean inTouch = false;

    public MiniPlayerView(Context context) {
        super(context);
        titlePaint.setColor(ThemeManager.getTextColorNormalOnDark());
        infoPaint.setColor(ThemeManager.getMiniPlayerTextColor());
        PlayerAgent.getInstance().addMediaEventListener(this);
        // Subscribes with key 1; destroy passes the same key to unsubscribe.
        InfoManager.getInstance().root().registerSubscribeEventListener(this, 1);
    }

    public void destroy() {
        PlayerAgent.getInstance().removeMediaEventListener(this);
        InfoManager.getInstance().root().unRegisterSubscribeEventListener(1, this);
        // Clears bitmaps cached for this view under key 0, including the button icon that onDraw
        // loads with this view as owner.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
    }

    @Override
    public void setEventHandler(IEventHandler eventHandler) {
        hasHandler = eventHandler != null;
        super.setEventHandler(eventHandler);
    }

    @Override
    public void onPlayStatusUpdated(PlayStatus playStatus) {
        invalidate();
    }

    @Override
    public void onPlayInfoUpdated(int type) {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        buttonLayout.scaleToBounds(standardLayout);
        titleLayout.scaleToBounds(standardLayout);
        infoLayout.scaleToBounds(standardLayout);
        titlePaint.setTextSize(titleLayout.height * 0.8f);
        infoPaint.setTextSize(infoLayout.height * 0.75f);
        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        canvas.drawColor(ThemeManager.getMiniPlayerBackgroundColor());
        // With nothing playing, the title becomes the placeholder 暂无播放内容 and the second line is
        // left out.
        Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
        drawText(canvas, node == null ? "暂无播放内容" : getTitle(node), titlePaint, titleLayout);
        if (node != null) {
            drawText(canvas, getInfo(node), infoPaint, infoLayout);
        }
        // The icon shows the action on offer: pause while playing, play otherwise, in its pressed
        // version during a button press.
        String name = PlayerAgent.getInstance().isPlaying() ? "miniplay_pause" : "miniplay_play";
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
                ThemeManager.getResId(name, buttonPressed));
        canvas.drawBitmap(bitmap, null, buttonLayout.getRect(), iconPaint);
        canvas.restore();
    }

    private void drawText(Canvas canvas, String text, TextPaint paint, ViewLayout layout) {
        if (text == null) {
            return;
        }
        // Ellipsized to the box width before measuring, so the vertical centring uses the text
        // that is actually drawn.
        text = TextUtils.ellipsize(text, paint, layout.width, TextUtils.TruncateAt.END).toString();
        paint.getTextBounds(text, 0, text.length(), textBound);
        float y = layout.topMargin + (layout.height - textBound.top - textBound.bottom) / 2f;
        canvas.drawText(text, layout.leftMargin, y, paint);
    }

    private String getTitle(Node node) {
        // ChannelNode uses name and RadioChannelNode uses channelName; any other node type gets an
        // empty title.
        if (node instanceof ChannelNode) {
            return ((ChannelNode) node).name;
        } else if (node instanceof ProgramNode) {
            return ((ProgramNode) node).title;
        } else if (node instanceof OnDemandProgramNode) {
            return ((OnDemandProgramNode) node).title;
        } else if (node instanceof RadioChannelNode) {
            return ((RadioChannelNode) node).channelName;
        }
        return "";
    }

    /**
     * The second line: where a program belongs, or for a channel that it plays live.
     */
    private String getInfo(Node node) {
        // The parent is checked first, so a program in a channel shows the channel name; a channel
        // with none of these parents shows 直播, and anything else returns null, which drawText
        // skips.
        Node parent = node.parent;
        if (parent instanceof ChannelNode) {
            return ((ChannelNode) parent).name;
        } else if (parent instanceof RadioChannelNode) {
            return ((RadioChannelNode) parent).channelName;
        } else if (parent instanceof AlbumNode) {
            return ((AlbumNode) parent).title;
        } else if (node instanceof ChannelNode || node instanceof RadioChannelNode) {
            return "直播";
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Hit test against the scaled button box in view coordinates, done for every event.
        boolean onButton = buttonLayout.getRect().contains((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inTouch = true;
                buttonPressed = onButton;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Sliding off the button cancels the press for good; moving back onto it does not
                // restore it.
                if (buttonPressed && !onButton) {
                    buttonPressed = false;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (inTouch) {
                    // A release after a button press toggles playback and a release off the button
                    // opens the player; a release on the button after a press that began elsewhere
                    // does nothing.
                    if (buttonPressed) {
                        togglePlay();
                    } else if (!onButton) {
                        toPlayView();
                    }
                }
                inTouch = false;
                buttonPressed = false;
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                inTouch = false;
                buttonPressed = false;
                invalidate();
                break;
        }
        // Always true, so this view receives the whole gesture.
        return true;
    }

    private void togglePlay() {
        PlayerAgent agent = PlayerAgent.getInstance();
        if (agent.isPlaying()) {
            agent.stop();
        } else {
            // Starts whatever node the root holds as current.
            agent.play(InfoManager.getInstance().root().getCurrentPlayingNode());
        }
    }

    private void toPlayView() {
        // There is no player view to open while no node is current.
        if (InfoManager.getInstance().root().getCurrentPlayingNode() == null) {
            return;
        }
        // A set handler gets the event; otherwise the app-wide dispatcher carries the same action
        // name.
        if (hasHandler) {
            dispatchActionEvent("toPlayView", null);
        } else {
            EventDispacthManager.getInstance().dispatchAction("toPlayView", null);
        }
    }
}
