/*
 * Renders one row of an editable list for a Node: an ellipsized title, a "播放时间:" label with a
 * formatted time, a bottom divider, and either an arrow or, in manage mode, a checkbox that slides
 * in from the left. Callers drive it through update with the keys content, showManage, checkState
 * and hideManage. The manage keys animate mOffset, which shifts the text right and reveals the
 * checkbox. On API 11 and later a ValueAnimator runs the animation; otherwise a FrameTween reports
 * through onMotionProgress. onMeasure scales the layouts and builds the rectangles that the draw
 * methods read.
 */
package fm.qingting.qtradio.view.personalcenter;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.jalrovio.R;

import fm.qingting.framework.tween.FrameTween;
import fm.qingting.framework.tween.IMotionHandler;
import fm.qingting.framework.tween.MotionController;
import fm.qingting.framework.tween.TweenProperty;
import fm.qingting.framework.tween.easing.Quad;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.QtListItemView;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.QtApiLevelManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.PlayHistoryNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.ReserveNode;

import java.util.ArrayList;
import java.util.List;

public class EditableListItemView extends QtListItemView implements IMotionHandler {
    /**
     * All sizes are in a 480x800 design space. onMeasure scales standardLayout to the measured
     * bounds and scales every other layout from it, so the numbers below are design units, not
     * pixels.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480,
            800, 0, 0, ViewLayout.FILL);
    /**
     * One row is 90 design units tall, and its scaled height becomes the measured view height.
     */
    private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 90, 480, 800,
            0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    /**
     * The checkbox background is 30x30 with a 15 left margin; margin plus width (45) is the slide
     * distance returned by getMaxOffset.
     */
    private final ViewLayout checkbgLayout = itemLayout.createChildLT(30, 30, 15, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout checkStateLayout = checkbgLayout.createChildLT(18, 17, 0, 0,
            ViewLayout.SCALE_FLAG_SLTCW);

    private final ViewLayout channelLayout = itemLayout.createChildLT(480, 30, 20, 17,
            ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout infoLayout = itemLayout.createChildLT(480, 30, 20, 20,
            ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout lineLayout = itemLayout.createChildLT(480, 2, 20, 0,
            ViewLayout.SCALE_FLAG_SLTCW);

    private final ViewLayout arrowLayout = itemLayout.createChildLT(14, 21, 440, 0,
            ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * This is the tap area for the manage action; a touch inside it in manage mode selects index
     * 1, which dispatches deleteNode.
     */
    private final ViewLayout manageLayout = itemLayout.createChildLT(65, 44, 390, 0,
            ViewLayout.SCALE_FLAG_SLTCW);

    private TextPaint textPaint = new TextPaint();
    private Paint iconPaint = new Paint();
    private Paint managePaint = new Paint();
    private Paint infoPaint = new Paint();
    private Paint mPaint = new Paint();

    /**
     * Key passed with every BitmapResourceCache lookup; the constructor replaces the -2 default
     * with pHash.
     */
    private int hash = -2;

    private Node mNode;

    private Rect mArrowRect = new Rect();
    private Rect textBound = new Rect();
    private Rect mManageRect = new Rect();
    private Rect mCheckBgRect = new Rect();
    private Rect mCheckStateRect = new Rect();

    private boolean mInManageMode = false;

    /**
     * 0 for the row body, 1 for the manage area, -1 when no press is tracked.
     */
    private int mSelectedIndex = -1;
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    /**
     * True from ACTION_DOWN until a move crosses into another area; while false, every event
     * except ACTION_DOWN is ignored.
     */
    private boolean mInTouchMode = false;

    /**
     * Held as Object and cast at each use: init stores a ValueAnimator here only on API 11 or
     * later; otherwise it stays null and motionController drives the slide.
     */
    private Object mAnimator;
    private MotionController motionController;
    /**
     * Horizontal shift in pixels for the title, the sub info and the checkbox; 0 means the manage
     * slide is fully hidden.
     */
    private int mOffset = 0;
    private boolean mIsChecked = false;
    private DrawFilter filter;

    public EditableListItemView(Context context, int pHash) {
        super(context);
        hash = pHash;
        textPaint.setColor(ThemeManager.getTextColorNormal());
        infoPaint.setColor(ThemeManager.getTextColorSubInfo());
        managePaint.setColor(ThemeManager.getTextColorNormal());
        setItemSelectedEnable();
        filter = SkinManager.getInstance().getDrawFilter();
        init();
    }

    @TargetApi(11)
    private void init() {
        // On API 11 or later each animated value goes straight to setPosition over 200 ms; older
        // devices get a MotionController that reports back through onMotionProgress.
        if (QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB)) {
            mAnimator = new ValueAnimator();
            ((ValueAnimator) mAnimator).setDuration(200);
            ((ValueAnimator) mAnimator)
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setPosition((Float) animation.getAnimatedValue());
                        }
                    });
        } else {
            motionController = new MotionController(this);
        }
    }

    /**
     * Slide distance for manage mode: checkbox margin plus width, 15 + 30 = 45 design units before
     * scaling.
     */
    private int getMaxOffset() {
        return checkbgLayout.leftMargin + checkbgLayout.width;
    }

    /**
     * Truncates the animated float to whole pixels and redraws; both animation paths end here.
     */
    private void setPosition(float position) {
        mOffset = (int) position;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // Layouts are scaled parent first, so checkStateLayout follows checkbgLayout; generateRect
        // needs the scaled sizes, so it runs after all scaling.
        standardLayout.scaleToBounds(w, h);
        itemLayout.scaleToBounds(standardLayout);
        channelLayout.scaleToBounds(itemLayout);
        lineLayout.scaleToBounds(itemLayout);
        arrowLayout.scaleToBounds(itemLayout);
        infoLayout.scaleToBounds(itemLayout);
        checkbgLayout.scaleToBounds(itemLayout);
        checkStateLayout.scaleToBounds(checkbgLayout);

        manageLayout.scaleToBounds(itemLayout);

        // Text sizes follow the scaled bands: at design scale, 30 x 0.75 = 22.5 for the title and
        // 30 x 0.5 = 15 for the info line.
        textPaint.setTextSize(channelLayout.height * 0.75f);
        infoPaint.setTextSize(infoLayout.height * 0.5f);
        managePaint.setTextSize(manageLayout.height * 0.5f);

        generateRect();

        setMeasuredDimension(standardLayout.width, itemLayout.height);
    }

    /**
     * Rectangles are in row coordinates, and the checkbox ones start one full slide to the left,
     * off screen, until mOffset moves them.
     */
    private void generateRect() {
        // At design scale: left = -45 + 15 = -30 and right = -30 + 30 = 0, so the box ends at the
        // left edge; an offset of 45 moves it to 15..45.
        mCheckBgRect.set(-getMaxOffset() + checkbgLayout.leftMargin,
                (itemLayout.height - checkbgLayout.height) / 2,
                -getMaxOffset() + checkbgLayout.leftMargin + checkbgLayout.width,
                (itemLayout.height + checkbgLayout.height) / 2);
        mCheckStateRect.set(-getMaxOffset() + checkbgLayout.leftMargin
                        + (checkbgLayout.width - checkStateLayout.width) / 2,
                mCheckBgRect.top + (checkbgLayout.height - checkStateLayout.height) / 2,
                -getMaxOffset() + checkbgLayout.leftMargin
                        + (checkbgLayout.width + checkStateLayout.width) / 2,
                mCheckBgRect.top + (checkbgLayout.height + checkStateLayout.height) / 2);

        // The arrow and manage rectangles are centered vertically and do not move with mOffset.
        mArrowRect.set(itemLayout.leftMargin + arrowLayout.leftMargin,
                (itemLayout.height - arrowLayout.height) / 2,
                itemLayout.leftMargin + arrowLayout.leftMargin + arrowLayout.width,
                (itemLayout.height + arrowLayout.height) / 2);

        mManageRect.set(itemLayout.leftMargin + manageLayout.leftMargin,
                (itemLayout.height - manageLayout.height) / 2,
                itemLayout.leftMargin + manageLayout.leftMargin + manageLayout.width,
                (itemLayout.height + manageLayout.height) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until update("content") supplies a node, nothing is drawn.
        if (mNode == null) {
            return;
        }

        canvas.save();
        canvas.setDrawFilter(filter);
        // The highlight appears only while the press is on the row body, not on the manage area.
        drawBg(canvas, isItemPressed() && mSelectedIndex == 0);
        drawLine(canvas);
        drawTitle(canvas);
        // Manage mode replaces the arrow with the checkbox, which appears only once mOffset is
        // positive.
        if (mInManageMode) {
            drawCheckBox(canvas);
        } else {
            drawArrow(canvas, isItemPressed() && mSelectedIndex == 0);
        }
        canvas.restore();
    }

    private void drawBg(Canvas canvas, boolean isPressed) {
        if (isPressed) {
            canvas.drawColor(ThemeManager.getItemHighlightMaskColor());
        }
    }

    private void drawLine(Canvas canvas) {
        SkinManager.getInstance().drawHorizontalLine(canvas, lineLayout.leftMargin, standardLayout.width,
                itemLayout.height - lineLayout.height,
                lineLayout.height);
    }

    private void drawTitle(Canvas canvas) {
        String title = getTitle();
        // The title is cut with an ellipsis to the space between its left margin and the arrow:
        // 440 - 20 = 420 design units when itemLayout has no left margin. This width stays fixed
        // while mOffset pushes the text right.
        String drawnStr = TextUtils.ellipsize(title, textPaint, mArrowRect.left - channelLayout.leftMargin, TextUtils.TruncateAt.END).toString();
        textPaint.getTextBounds(drawnStr, 0, drawnStr.length(), textBound);
        float x = mOffset + channelLayout.getLeft() + itemLayout.leftMargin;
        // Subtracting the glyph bounds' top (negative) and bottom centers the visible glyphs in
        // the band instead of placing the baseline at its top.
        float y = channelLayout.topMargin + (channelLayout.height - textBound.top - textBound.bottom) / 2;
        canvas.drawText(drawnStr, x, y, textPaint);

        drawSubInfo(canvas);
    }

    private void drawSubInfo(Canvas canvas) {
        String timeStr = "播放时间:";
        infoPaint.getTextBounds(timeStr, 0, timeStr.length(), textBound);
        float x = mOffset + infoLayout.getLeft() + itemLayout.leftMargin;
        float y = channelLayout.topMargin + channelLayout.height + (infoLayout.height - textBound.top - textBound.bottom) / 2;
        canvas.drawText(timeStr, x, y, infoPaint);
        // The time is multiplied by 1000 before formatting, so stored times are taken as seconds;
        // nodes without a time pass 0.
        String infoStr = InfoManager.msToDate4(getTime() * 1000);
        // The value starts after the label's width plus half of infoLayout.getLeft() as a gap.
        // textBound still holds the label bounds here, so it must be read before the next
        // getTextBounds call.
        x = x + textBound.width() + infoLayout.getLeft() / 2;
        infoPaint.getTextBounds(infoStr, 0, infoStr.length(), textBound);
        canvas.drawText(infoStr, x, y, infoPaint);
    }

    /**
     * Play history uses playTime, reservations use reserveTime, and any other node type yields 0.
     */
    private long getTime() {
        long time = 0;
        if (mNode.nodeName.equalsIgnoreCase("playhistory")) {
            time = ((PlayHistoryNode) mNode).playTime;
        } else if (mNode.nodeName.equalsIgnoreCase("reserve")) {
            time = ((ReserveNode) mNode).reserveTime;
        }
        return time;
    }

    /**
     * Chooses the title by nodeName and casts mNode to the matching type; an unknown type gives an
     * empty string.
     */
    private String getTitle() {
        String title;
        if (mNode.nodeName.equalsIgnoreCase("channel")) {
            title = ((ChannelNode) mNode).name;
        } else if (mNode.nodeName.equalsIgnoreCase("radiochannel")) {
            title = ((RadioChannelNode) mNode).channelName;
        } else if (mNode.nodeName.equalsIgnoreCase("playhistory")) {
            // A history entry shows its program title only when the played node is a program whose
            // programType is not "program". In every other case, including a null playNode or an
            // ondemandprogram, it falls back to the entry's channelName.
            Node pNode = ((PlayHistoryNode) mNode).playNode;
            if (pNode != null) {
                if (pNode.nodeName.equalsIgnoreCase("program")) {
                    if (!((ProgramNode) pNode).programType
                            .equalsIgnoreCase("program")) {
                        title = ((ProgramNode) pNode).title;
                        return title;
                    }
                } else if (pNode.nodeName
                        .equalsIgnoreCase("ondemandprogram")) {
                }

            }
            title = ((PlayHistoryNode) mNode).channelName;
        } else if (mNode.nodeName.equalsIgnoreCase("reserve")) {
            // A reservation has a title only when it wraps a program; a null or non-program node
            // gives an empty string.
            if (((ReserveNode) mNode).reserveNode != null) {
                if (((ReserveNode) mNode).reserveNode.nodeName
                        .equalsIgnoreCase("program")) {
                    title = ((ProgramNode) ((ReserveNode) mNode).reserveNode).title;
                }else {
                    title = "";
                }
            } else {
                title = "";
            }
        } else {
            title = "";
        }
        return title;
    }

    private void drawArrow(Canvas canvas, boolean isPressed) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(),
                hash, isPressed ? R.drawable.wts_navi_back_s : R.drawable.wts_navi_back);
        canvas.drawBitmap(bitmap, null, mArrowRect, iconPaint);
    }

    private void drawCheckBox(Canvas canvas) {
        // Nothing shows until the slide has begun. The rects are shifted for this frame and
        // shifted back afterward, so the stored off-screen positions do not drift by mOffset on
        // every draw.
        if (mOffset > 0) {
            mCheckBgRect.offset(mOffset, 0);
            mCheckStateRect.offset(mOffset, 0);
            // The background is always drawn, and the check mark is layered on top only when
            // checked.
            Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(),
                    hash, ThemeManager.getResId("check_off"));
            canvas.drawBitmap(bitmap, null, mCheckBgRect, mPaint);
            if (mIsChecked) {
                bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(),
                        hash, ThemeManager.getResId("check_on"));
                canvas.drawBitmap(bitmap, null, mCheckStateRect, mPaint);
            }
            mCheckBgRect.offset(-mOffset, 0);
            mCheckStateRect.offset(-mOffset, 0);
        }
    }

    @Override
    public void update(String id, Object value) {
        if (id.equalsIgnoreCase("content")) {
            mNode = (Node) value;
        } else if (id.equalsIgnoreCase("showManage")) {
            // value must be an Integer giving the slide width. The animation starts only from a
            // hidden row, so a repeated showManage while the row is slid out only sets the flag.
            mInManageMode = true;
            if (mOffset <= 0) {
                startShowManageAnimation((Integer) value);
            }
        } else if (id.equalsIgnoreCase("checkState")) {
            // value must be a Boolean; the row redraws at once so the check mark follows it.
            mIsChecked = ((Boolean) value).booleanValue();
            invalidate();
        } else if (id.equalsIgnoreCase("hideManage")) {
            // The flag clears at once, so the arrow returns while the slide back runs; a row
            // already at 0 is not animated.
            mInManageMode = false;
            if (mOffset != 0) {
                startHideManageAnimation();
            }
        }
    }

    @TargetApi(11)
    private void startShowManageAnimation(int w) {
        // Slides from 0 to w; on older API levels a Quad ease-in tween on "position" does the same
        // through motionController.
        if (QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB)) {
            ((ValueAnimator) mAnimator).setFloatValues(0, w);
            ((ValueAnimator) mAnimator).start();
        } else {
            List<TweenProperty> properties = new ArrayList<TweenProperty>();
            properties.add(new TweenProperty("position", 0, w, 10f, new Quad.EaseIn()));
            FrameTween.to(motionController, this, properties, FrameTween.SyncType.ASYNC);
        }
    }

    @TargetApi(11)
    private void startHideManageAnimation() {
        // Slides from getMaxOffset to 0 whatever the current mOffset is.
        if (QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB)) {
            ((ValueAnimator) mAnimator).setFloatValues(getMaxOffset(), 0);
            ((ValueAnimator) mAnimator).start();
        } else {
            List<TweenProperty> properties = new ArrayList<TweenProperty>();
            properties.add(new TweenProperty("position", getMaxOffset(), 0, 10f, new Quad.EaseIn()));
            FrameTween.to(motionController, this, properties, FrameTween.SyncType.ASYNC);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events other than ACTION_DOWN are handled only during an active press, and the row
        // consumes every touch by returning true.
        if (mInTouchMode || event.getAction() == MotionEvent.ACTION_DOWN) {
            int index;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    mInTouchMode = true;
                    // Records whether the press began on the body (0) or the manage rect (1), and
                    // redraws to show the pressed highlight.
                    mSelectedIndex = getSelectedIndex();
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    // Crossing between body and manage area drops the press, so the following
                    // ACTION_UP triggers nothing. For example, a press on the body in manage mode
                    // that moves into mManageRect changes the index from 0 to 1 and is abandoned.
                    index = getSelectedIndex();
                    if (index != mSelectedIndex) {
                        mSelectedIndex = -1;
                        mInTouchMode = false;
                        if (isItemPressed()) {
                            invalidate();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP: {
                    if (mSelectedIndex == 0) {
                        // A body tap on a slid row dispatches itemSelect instead of opening the
                        // play view.
                        if (mOffset > 0) {
                            dispatchActionEvent("itemSelect", null);
                        } else {
                            ControllerManager.getInstance().redirectToPlayViewByNode(mNode);
                        }
                    } else if (mSelectedIndex == 1) {
                        if (mNode != null) {
                            dispatchActionEvent("deleteNode", mNode);
                        }
                    }
                }
                break;
                case MotionEvent.ACTION_CANCEL:
                    mSelectedIndex = -1;
                    if (isItemPressed()) {
                        invalidate();
                    }
                    break;
            }
        }
        return true;
    }

    // 1 when the touch is on the manage area in manage mode, 0 for the item body
    private int getSelectedIndex() {
        // Reads the last recorded motion point, so mLastMotionX and mLastMotionY must be set
        // before each call.
        if (mInManageMode && mManageRect.contains((int) mLastMotionX, (int) mLastMotionY)) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onMotionStart(MotionController motionController) {
    }

    @Override
    public void onMotionProgress(MotionController motionController, float position, float target) {
        // On devices below API 11 this is called for each tween frame; the other MotionController
        // callbacks do nothing here.
        setPosition(position);
    }

    @Override
    public void onTargetChange(MotionController motionController, float target) {

    }

    @Override
    public void onMotionComplete(MotionController motionController) {

    }

    @Override
    public void onMotionCancel(MotionController motionController) {

    }

    @Override
    public void onClick(View v) {
        // A row with no slide opens the play view for its node, and a slid row dispatches
        // selectItem.
        if (mOffset == 0) {
            ControllerManager.getInstance().redirectToPlayViewByNode(mNode);
        } else {
            dispatchActionEvent("selectItem", null);
        }
    }
}
