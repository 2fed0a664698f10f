/*
 * Draws one row of a program schedule popup list for a program or on-demand program node: a
 * background, a bottom divider, the title and a line of sub-info beneath it. update("content")
 * stores the node and invalidates. onMeasure scales every layout from the view's size, sets font
 * sizes from the row height and precomputes the icon rects that onDraw later uses. When the row's
 * node is the one currently playing, a living icon precedes the title and the title switches to
 * the highlight paint. Clicking an upcoming program toggles its reservation, and any other click
 * plays the node and dispatches a "refresh" action.
 */
package fm.qingting.qtradio.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.QtListItemView;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.fm.PlayerAgent;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.utils.QTMSGManage;

public class SchedulePopItemView extends QtListItemView {
    /**
     * Stays null until update delivers content, and onDraw and onQtItemClick do nothing while it
     * is null.
     */
    private Node mNode;

    /**
     * Design space of 450 by 800 that is scaled to the real bounds in onMeasure; the child layouts
     * below scale relative to itemLayout, not to this.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(450, 800, 450, 800, 0, 0, ViewLayout.FILL);
    /**
     * One row is 90 units tall in the 450-wide design space, and its scaled height drives every
     * font size in onMeasure.
     */
    private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(450, 90, 450, 800, 6, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    private final ViewLayout livingLayout = itemLayout.createChildLT(40, 40, 15, 6, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout channelLayout = itemLayout.createChildLT(480, 40, 20, 20, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout infoLayout = itemLayout.createChildLT(480, 40, 20, 20, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout lineLayout = itemLayout.createChildLT(480, 2, 20, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout arrowLayout = itemLayout.createChildLT(14, 21, 400, 0, ViewLayout.SCALE_FLAG_SLTCW);

    private TextPaint mProgramHighlightPaint = new TextPaint();
    private TextPaint textPaint = new TextPaint();
    private Paint iconPaint = new Paint();
    private Paint infoPaint = new Paint();
    private Paint livePaint = new Paint();
    private int hash = -2;

    private Rect mArrowRect = new Rect();
    private Rect mLivingRect = new Rect();
    private Rect textBound = new Rect();
    private DrawFilter filter;

    public SchedulePopItemView(Context context, int pHash) {
        super(context);
        this.hash = pHash;
        mProgramHighlightPaint.setColor(ThemeManager.getTextColorHighlight());
        textPaint.setColor(ThemeManager.getTextColorNormal());
        livePaint.setColor(0xffff4d4d);
        infoPaint.setColor(ThemeManager.getTextColorSubInfo());
        setOnClickListener(this);
        setItemSelectedEnable();

        // Obtained once here and applied to the canvas on each onDraw.
        filter = SkinManager.getInstance().getDrawFilter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        standardLayout.scaleToBounds(viewWidth, viewHeight);
        itemLayout.scaleToBounds(standardLayout);
        channelLayout.scaleToBounds(itemLayout);
        infoLayout.scaleToBounds(itemLayout);
        lineLayout.scaleToBounds(itemLayout);
        arrowLayout.scaleToBounds(itemLayout);
        livingLayout.scaleToBounds(itemLayout);
        // Fonts follow the row height: a row scaled to 90 px gives 22.5 px titles and about 15 px
        // sub-info at 0.167.
        mProgramHighlightPaint.setTextSize(itemLayout.height * 0.250f);
        textPaint.setTextSize(itemLayout.height * 0.250f);
        livePaint.setTextSize(itemLayout.height * 0.167f);
        infoPaint.setTextSize(itemLayout.height * 0.167f);
        generateRect();
        // Width spans the whole standard layout, but height is only one row, so the popup list
        // stacks rows of itemLayout height.
        setMeasuredDimension(standardLayout.width, itemLayout.height);
    }

    private void generateRect() {
        int xoffset = arrowLayout.leftMargin;
        // Centers the arrow vertically: a 90 px row with a 21 px arrow gives (90 - 21) / 2 = 34 by
        // integer division.
        int yoffset = (itemLayout.height - arrowLayout.height) / 2;
        mArrowRect.set(xoffset, yoffset, xoffset + arrowLayout.width, yoffset + arrowLayout.height);
        mLivingRect = livingLayout.getRect();
        // The glow radius reuses the row's left margin, so it scales with the layout.
        mProgramHighlightPaint.setShadowLayer(itemLayout.leftMargin, 0, 0, 0xffb3fffc);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mNode != null) {
            // save and restore keep the draw filter from staying on the canvas after this row is
            // drawn.
            canvas.save();
            canvas.setDrawFilter(filter);
            drawBg(canvas);
            drawLine(canvas);
            drawTitle(canvas);
            canvas.restore();
        }
    }

    private void drawBg(Canvas canvas) {
        canvas.drawColor(ThemeManager.getBackgroundColor());
        if (isItemPressed()) {
            canvas.drawColor(ThemeManager.getItemHighlightMaskColor());
        }
    }

    private void drawLine(Canvas canvas) {
        SkinManager.getInstance().drawHorizontalLine(canvas, 0, standardLayout.width, itemLayout.height - lineLayout.height, lineLayout.height);
    }

    private void drawTitle(Canvas canvas) {
        boolean living = isItemPlayed();

        float left = channelLayout.getLeft();
        // Available title width runs from the channel margin to the arrow's left edge, less the
        // living icon's width when this row is playing, so the icon and text never overlap the
        // arrow area.
        String text = TextUtils.ellipsize(getTitle(), textPaint, mArrowRect.left - channelLayout.leftMargin - (living ? livingLayout.width : 0), TextUtils.TruncateAt.END).toString();
        textPaint.getTextBounds(text, 0, text.length(), textBound);
        // Derives the baseline from the measured text bounds: with top -18 and bottom 4 the
        // baseline is channelTop + 14; the same value becomes the vertical offset for the sub-info
        // line.
        float bottom = channelLayout.getTop() - textBound.top - textBound.bottom;
        if (living) {
            drawLivingLabel(canvas);
            // Text shifts right by the icon width so it starts after the living icon drawn at
            // mLivingRect.
            canvas.drawText(text, livingLayout.width + left, bottom, mProgramHighlightPaint);
        } else {
            canvas.drawText(text, left, bottom, textPaint);
        }
        drawSubInfo(canvas, bottom);
    }

    private void drawLivingLabel(Canvas canvas) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("ic_living"));
        canvas.drawBitmap(bitmap, null, mLivingRect, iconPaint);
    }

    private void drawSubInfo(Canvas canvas, float topOffset) {
        String live = null;
        String info = null;
        if (mNode.nodeName.equalsIgnoreCase("program")) {
            int status = ((ProgramNode) mNode).getCurrPlayStatus();
            // 1: currently on air, 2: upcoming and can be reserved
            if (status == 1) {
                // The shared livePaint color is reset on each draw because the status 2 branch
                // changes it to the highlight color.
                livePaint.setColor(0xffff4d4d);
                live = "直播";

                info = ((ProgramNode) mNode).broadcastTime;
                info += "-";
                info += ((ProgramNode) mNode).broadcastEndTime;

            } else if (status == 2) {
                // The label depends on whether the reserve list already holds this node, the same
                // check onQtItemClick uses to choose between cancel and add.
                if (InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.isExisted(mNode)) {
                    live = "已预约";
                } else {
                    live = "预约";
                }
                livePaint.setColor(ThemeManager.getTextColorHighlight());
                info = ((ProgramNode) mNode).broadcastTime;
                info += "-";
                info += ((ProgramNode) mNode).broadcastEndTime;
            } else {
                // Programs neither on air nor upcoming show only their duration, which sends
                // drawing to the fixed-label branch below.
                info = ThemeManager.formatDurationToMinute(((ProgramNode) mNode).getDuration());
            }

        } else if (mNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
            info = ThemeManager.formatDurationToMinute(((OnDemandProgramNode) mNode).getDuration());
        }
        // A status label exists only for status 1 or 2; it is drawn in livePaint, followed by the
        // time range in infoPaint.
        if (live != null && info != null) {
            livePaint.getTextBounds(live, 0, live.length(), textBound);
            float left = infoLayout.getLeft();
            // Sub-info baseline is the title baseline plus the info layout's top, adjusted by this
            // label's own bounds.
            float bottom = topOffset - textBound.top - textBound.bottom + infoLayout.getTop();
            canvas.drawText(live, left, bottom, livePaint);
            // The next x is label width plus start plus half the info left offset: a 30 px label
            // at left 20 puts the info at 30 + 20 + 10 = 60.
            left = textBound.width() + left + infoLayout.getLeft() / 2;
            infoPaint.getTextBounds(info, 0, info.length(), textBound);
            bottom = topOffset - textBound.top - textBound.bottom + infoLayout.getTop();
            canvas.drawText(info, left, bottom, infoPaint);
        } else {
            // Without a status label, a fixed prefix is drawn in infoPaint before the duration
            // text.
            live = "时长:";
            infoPaint.getTextBounds(live, 0, live.length(), textBound);
            float left = infoLayout.getLeft();
            float bottom = topOffset - textBound.top - textBound.bottom + infoLayout.getTop();
            canvas.drawText(live, left, bottom, infoPaint);
            left = textBound.width() + left + infoLayout.getLeft() / 2;
            infoPaint.getTextBounds(info, 0, info.length(), textBound);
            bottom = topOffset - textBound.top - textBound.bottom + infoLayout.getTop();
            canvas.drawText(info, left, bottom, infoPaint);
        }
    }

    private String getTitle() {
        // Titles come only from program and on-demand program nodes; any other node type yields an
        // empty title.
        return mNode.nodeName.equalsIgnoreCase("program") ? ((ProgramNode) mNode).title : mNode.nodeName.equalsIgnoreCase("ondemandprogram") ? ((OnDemandProgramNode) mNode).title : "";
    }

    private void drawArrow(Canvas canvas) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hash, ThemeManager.getResId("arrow", isItemPressed()));
        canvas.drawBitmap(bitmap, null, mArrowRect, iconPaint);
    }

    @Override
    public void update(String type, Object param) {
        // Only "content" updates are handled; other types are ignored and cause no redraw.
        if (type.equalsIgnoreCase("content")) {
            mNode = (Node) param;
            invalidate();
        }
    }

    private boolean isItemPlayed() {
        if (mNode == null) {
            return false;
        }
        Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
        // Node names are compared first so each cast below is applied only to nodes of the
        // matching type.
        if (mNode.nodeName.equalsIgnoreCase(node.nodeName)) {
            if (mNode.nodeName.equalsIgnoreCase("program")) {
                // Programs match by uniqueId, while on-demand programs match by programId compared
                // case-insensitively.
                if (((ProgramNode) mNode).uniqueId == ((ProgramNode) node).uniqueId) {
                    return true;
                }
            } else if (mNode.nodeName.equalsIgnoreCase("ondemandprogram")) {
                if (((OnDemandProgramNode) mNode).programId.equalsIgnoreCase(((OnDemandProgramNode) node).programId))
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void onQtItemClick(View v) {
        if (mNode != null) {
            if (mNode.nodeName.equalsIgnoreCase("program")) {
                // upcoming program: toggle its reservation instead of playing
                if (((ProgramNode) mNode).getCurrPlayStatus() == 2) {
                    if (InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.isExisted(mNode)) {
                        // Cancelling goes by programId, whereas adding passes the whole node and
                        // also notifies the message manager.
                        InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.cancelReserve(((ProgramNode) mNode).programId);
                    } else {
                        InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.addReserveNode((ProgramNode) mNode);
                        QTMSGManage.getInstance().reserve();
                    }
                    // The redraw refreshes the reservation label, and returning here keeps an
                    // upcoming program from being played.
                    invalidate();
                    return;
                }
            }
            PlayerAgent.getInstance().play(mNode);
            // After playback starts, the node is dispatched with a "refresh" action so listeners
            // can update, then this row redraws its playing state.
            dispatchActionEvent("refresh", mNode);
            invalidate();
        }
    }
}
