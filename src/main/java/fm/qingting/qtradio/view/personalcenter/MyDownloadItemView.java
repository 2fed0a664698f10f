/*
 * Draws one downloaded or downloading program straight onto the canvas from the node given by
 * update("content"), and redraws after every update. The adapter feeds it "showManage",
 * "hideManage" and "checkState"; the indent those set moves every drawn item right and turns on
 * both the check box and the select-on-tap behaviour. onMeasure scales the fixed 480-wide design
 * boxes to the real width before onDraw and drawState read their sizes and margins.
 */
package fm.qingting.qtradio.view.personalcenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.QtListItemView;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.DownloadInfo;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;

/**
 * One download: its title, its state and, until it is complete, a progress bar. In manage mode
 * the row moves right for a check box and a tap reports "itemSelect"; otherwise a tap on a
 * finished download plays it.
 */
public class MyDownloadItemView extends QtListItemView {
    /**
     * Design boxes in a 480x800 frame; scaleToBounds in onMeasure turns them into pixels, and the
     * child boxes follow itemLayout.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
    private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 90, 480, 800, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout titleLayout = itemLayout.createChildLT(440, 30, 20, 14, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout processLayout = itemLayout.createChildLT(250, 6, 20, 58, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout stateLayout = itemLayout.createChildLT(160, 24, 290, 49, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout checkLayout = itemLayout.createChildLT(30, 30, 15, 30, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout lineLayout = itemLayout.createChildLT(480, 2, 20, 0, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * Key passed to BitmapResourceCache with each check-box lookup.
     */
    private final int hash;
    private final TextPaint titlePaint = new TextPaint();
    private final TextPaint statePaint = new TextPaint();
    private final Paint processPaint = new Paint();
    private final Paint iconPaint = new Paint();
    private final Rect textBound = new Rect();

    private Node mNode;
    /** how far the row is moved right for the check box; 0 outside manage mode */
    private int mOffset = 0;
    private boolean mIsChecked = false;

    public MyDownloadItemView(Context context, int pHash) {
        super(context);
        hash = pHash;
        titlePaint.setColor(ThemeManager.getTextColorNormal());
        statePaint.setColor(ThemeManager.getTextColorSubInfo());
        setItemSelectedEnable();
        setOnClickListener(this);
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("content")) {
            mNode = (Node) param;
            invalidate();
        } else if (type.equalsIgnoreCase("showManage")) {
            // The indent arrives as an Integer; 0 has the same effect as hideManage, because
            // drawing and taps both test mOffset > 0.
            mOffset = (Integer) param;
            invalidate();
        } else if (type.equalsIgnoreCase("hideManage")) {
            mOffset = 0;
            invalidate();
        } else if (type.equalsIgnoreCase("checkState")) {
            mIsChecked = (Boolean) param;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        itemLayout.scaleToBounds(standardLayout);
        titleLayout.scaleToBounds(itemLayout);
        processLayout.scaleToBounds(itemLayout);
        stateLayout.scaleToBounds(itemLayout);
        checkLayout.scaleToBounds(itemLayout);
        lineLayout.scaleToBounds(itemLayout);
        // Text sizes follow the scaled boxes, 75% of the title height, so the type grows with the
        // screen width.
        titlePaint.setTextSize(titleLayout.height * 0.75f);
        statePaint.setTextSize(stateLayout.height * 0.7f);
        // The width is the whole scaled frame and the height one 90-unit row scaled the same way.
        setMeasuredDimension(standardLayout.width, itemLayout.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn for a null node or any other node type, which is why drawState can cast
        // mNode without a check.
        if (!(mNode instanceof OnDemandProgramNode)) {
            return;
        }
        OnDemandProgramNode node = (OnDemandProgramNode) mNode;
        canvas.save();
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        if (isItemPressed()) {
            canvas.drawColor(ThemeManager.getItemHighlightMaskColor());
        }
        // The divider runs from the line's left margin to the full width along the bottom edge of
        // the row.
        SkinManager.getInstance().drawHorizontalLine(canvas, lineLayout.leftMargin, standardLayout.width,
                itemLayout.height - lineLayout.height, lineLayout.height);
        if (mOffset > 0) {
            Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hash,
                    ThemeManager.getResId(mIsChecked ? "check_on" : "check_off"));
            canvas.drawBitmap(bitmap, null, checkLayout.getRect(), iconPaint);
        }
        String title = node.title == null ? "" : node.title;
        // The title loses as much width as the row is indented: in design units 440 wide with a 45
        // indent leaves 395 before it is ellipsized.
        title = TextUtils.ellipsize(title, titlePaint, titleLayout.width - mOffset, TextUtils.TruncateAt.END).toString();
        titlePaint.getTextBounds(title, 0, title.length(), textBound);
        // The baseline is placed so the measured glyph box sits in the middle of the title box:
        // with height 30 and bounds top -20, bottom 2, it lands (30 + 20 - 2) / 2 = 24 below the
        // box's top.
        canvas.drawText(title, mOffset + titleLayout.leftMargin,
                titleLayout.topMargin + (titleLayout.height - textBound.top - textBound.bottom) / 2f, titlePaint);
        drawState(canvas, node.downloadInfo);
        canvas.restore();
    }

    private void drawState(Canvas canvas, DownloadInfo info) {
        String state;
        // A missing DownloadInfo counts as none, which gives an empty state text and no progress
        // bar.
        DownloadState downloadState = info == null ? DownloadState.none : info.state;
        // Integer percent, rounded down, and 0 when the size is unknown or zero: 3,000,000 of
        // 12,000,000 gives 25.
        int percent = info == null || info.fileSize <= 0 ? 0 : (int) (info.downloadSize * 100 / info.fileSize);
        switch (downloadState) {
            case waiting:
                state = "等待下载";
                break;
            case downloading:
                state = "下载中 " + percent + "%";
                break;
            case pausing:
                state = "已暂停 " + percent + "%";
                break;
            case error:
                state = "下载失败";
                break;
            case completed:
                state = "已下载  时长:" + ThemeManager.formatDurationToMinute(((OnDemandProgramNode) mNode).getDuration());
                break;
            default:
                state = "";
                break;
        }
        float left = mOffset + processLayout.leftMargin;
        // Only unfinished downloads with a known state get a bar; its track and fill use the
        // active colours while downloading or waiting, the disabled ones when paused or failed.
        // The fill covers percent/100 of the bar, so 25 fills a quarter, and the text then moves
        // to the state box right of the bar.
        if (downloadState != DownloadState.completed && downloadState != DownloadState.none) {
            boolean running = downloadState == DownloadState.downloading || downloadState == DownloadState.waiting;
            int top = processLayout.topMargin;
            processPaint.setColor(running ? ThemeManager.getDownloadProcessBgColor() : ThemeManager.getDownloadProcessBgColorDisabled());
            canvas.drawRect(left, top, left + processLayout.width, top + processLayout.height, processPaint);
            processPaint.setColor(running ? ThemeManager.getDownloadProcessColor() : ThemeManager.getDownloadProcessColorDisabled());
            canvas.drawRect(left, top, left + processLayout.width * percent / 100f, top + processLayout.height, processPaint);
            left = mOffset + stateLayout.leftMargin;
        }
        statePaint.getTextBounds(state, 0, state.length(), textBound);
        canvas.drawText(state, left, stateLayout.topMargin + (stateLayout.height - textBound.top - textBound.bottom) / 2f, statePaint);
    }

    @Override
    protected void onQtItemClick(View v) {
        // In manage mode a tap only reports itemSelect upward; outside it, only a completed
        // download opens the player, and a tap on any other row does nothing.
        if (mOffset > 0) {
            dispatchActionEvent("itemSelect", null);
        } else if (mNode instanceof OnDemandProgramNode && ((OnDemandProgramNode) mNode).downloadInfo != null
                && ((OnDemandProgramNode) mNode).downloadInfo.state == DownloadState.completed) {
            ControllerManager.getInstance().redirectToPlayViewByNode(mNode);
        }
    }
}
