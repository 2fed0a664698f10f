/*
 * Draws a translucent strip of four equal-width action cells (check-in, download, schedule, more),
 * each with a themed icon and a label, and turns taps into actions on the currently playing node.
 * TopAction supplies each cell's normal and highlighted resource ids and its label. The download
 * label, and a forced highlight, follow the download state queried from InfoManager's root.
 * onMeasure sets the text size and builds an icon rect that drawItem shifts to each cell's centre,
 * while onTouchEvent picks a cell by splitting x across the width. The view registers with the
 * download info node at construction and redraws on each download event and on "setData" or
 * "refresh" updates.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.DownLoadInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;

import java.util.ArrayList;
import java.util.List;

public class PlayTopOperateView extends ViewImpl implements DownLoadInfoNode.IDownloadInfoEventListener {
    /**
     * Base 480x70 design layout; its scaled width is divided evenly among the action cells.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 70, 480, 70, 0, 0,
            ViewLayout.FILL);
    /**
     * 31x31 icon placed 10 units from the top; its horizontal position is set per cell in
     * drawItem.
     */
    private final ViewLayout iconLayout = standardLayout.createChildLT(31, 31, 0, 10, ViewLayout.SCALE_FLAG_SLTCW);
    /**
     * Only this layout's height (for text size) and its top margin (for the text baseline) are
     * read.
     */
    private final ViewLayout titleLayout = standardLayout.createChildLT(100, 25, 0, 45, ViewLayout.SCALE_FLAG_SLTCW);

    private enum TopAction {
        CheckIn, Download, Schedule, More;
        public int getNormalRes(boolean faved) {
            // Starts with the check-in id, which the switch replaces for every other constant.
            int res = ThemeManager.getResId("play_op_checkin");
            switch (this) {
            case Download:
                res = ThemeManager.getResId("play_op_download");
                break;
            case Schedule:
                res = ThemeManager.getResId("play_op_schedule");
                break;
            case More:
                res = ThemeManager.getResId("play_op_more");
                break;
            }
            return res;
        }

        public int getHighlightRes() {
            int res = ThemeManager.getResId("play_op_checkin_s");
            switch (this) {
            case Download:
                res = ThemeManager.getResId("play_op_download_s");
                break;
            case Schedule:
                res = ThemeManager.getResId("play_op_schedule_s");
                break;
            case More:
                res = ThemeManager.getResId("play_op_more_s");
                break;
            }
            return res;
        }

        /**
         * The download label is recomputed on every draw from hasDownLoad for the current playing
         * node: 0 and 1 each pick their own label, and any other value picks the third, which
         * drawItem also treats as highlighted.
         */
        public String getName(boolean faved) {
            String name = "签到";
            switch (this) {
            case Download:
                Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
                int res = InfoManager.getInstance().root().mDownLoadInfoNode.hasDownLoad(node);
                if (res == 0) {
                    name = "下载";
                } else if (res == 1) {
                    name = "正在下载";
                } else
                    name = "己下载";
                break;
            case Schedule:
                name = "节目单";
                break;
            case More:
                name = "更多";
                break;
            }
            return name;
        }

        public String getType() {
            String name = "";
            switch (this) {
            case CheckIn:
                name = "quickaddto";
                break;
            case Download:
                name = "quickcacheall";
                break;
            case Schedule:
                name = "star";
                break;
            }
            return name;
        }
    }

    /**
     * The order of this list sets the cells from left to right and the index that touch handling
     * uses.
     */
    private List<TopAction> mActions = new ArrayList<TopAction>();
    private final DrawFilter filter = SkinManager.getInstance().getDrawFilter();

    private Rect mIconRect = new Rect();
    private Rect mTextBound = new Rect();
    private final Paint mPaint = new Paint();
    private final TextPaint mNamePaint = new TextPaint();
    private final TextPaint mNameHighlightPaint = new TextPaint();
    private final Paint mNormalBgPaint = new Paint();
    private final Paint mHighlightBgPaint = new Paint();

    /**
     * Index into mActions of the pressed cell, or -1 when none is pressed.
     */
    private int mSelectedIndex = -1;
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    private boolean mInTouchMode = false;
    /**
     * Replaced by the Boolean passed with a "setData" update.
     */
    private boolean mFaved = true;
    private Rect mBgRect = new Rect();

    public PlayTopOperateView(Context context) {
        super(context);

        mNamePaint.setColor(0xffdbdbdb);
        mNameHighlightPaint.setColor(0xffffffff);
        mNormalBgPaint.setColor(0xff282a2b);
        mHighlightBgPaint.setColor(0xff1e2021);
        init();
        // After this registration, every download event reaches onDownLoadInfoUpdated.
        InfoManager.getInstance().root().mDownLoadInfoNode.registerListener(this);
    }

    private void init() {
        mActions.add(TopAction.CheckIn);
        mActions.add(TopAction.Download);
        mActions.add(TopAction.Schedule);
        mActions.add(TopAction.More);
    }

    @Override
    public void update(String id, Object info) {
        if (id.equalsIgnoreCase("setData")) {
            // info must be a Boolean; null fails on unboxing and any other type fails the cast.
            mFaved = (Boolean) info;
            invalidate();
        } else if (id.equalsIgnoreCase("refresh")) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((mActions == null) || (mActions.size() == 0)) {
            return;
        }
        canvas.setDrawFilter(filter);
        canvas.save();
        drawBg(canvas);
        drawItems(canvas);
        canvas.restore();
    }

    private void drawBg(Canvas canvas) {
        // Translucent fill so that whatever is behind the strip shows through.
        canvas.drawColor(0x66181717);
    }

    private void drawItems(Canvas canvas) {
        int itemCnt = mActions.size();
        for (int i = 0; i < itemCnt; i++) {
            // Integer division happens first: with width 480 and 4 cells, cell 1 spans 120 to 240;
            // with width 482, the last cell still ends at 480.
            int left = (standardLayout.width / itemCnt * i);
            int right = (standardLayout.width / itemCnt * (i + 1));
            drawItem(canvas, mActions.get(i), left, right, mSelectedIndex == i);
        }
    }

    private void drawItem(Canvas canvas, TopAction action, int left, int right, boolean isSelected) {
        String name = action.getName(mFaved);
        // The third download label forces the highlighted icon and text regardless of touch.
        if (name.equalsIgnoreCase("己下载")) {
            isSelected = true;
        }
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
                isSelected ? action.getHighlightRes() : action.getNormalRes(mFaved));
        // generateRect offsets the icon rect left by half the icon width, so shifting it by the
        // cell centre centres the icon; the reverse offset restores it for the next cell.
        mIconRect.offset((left + right) / 2, 0);
        canvas.drawBitmap(bitmap, null, mIconRect, mPaint);
        mIconRect.offset(-(left + right) / 2, 0);

        // Text is measured with the normal paint; both paints share a text size, so the width also
        // fits the highlighted text.
        mNamePaint.getTextBounds(name, 0, name.length(), mTextBound);
        // The text is centred horizontally; for the baseline, top margin 45 with bounds top -20
        // and bottom 4 gives 45+20-4 = 61.
        canvas.drawText(name, (left + right - mTextBound.width()) / 2, titleLayout.topMargin - mTextBound.top
                - mTextBound.bottom,
                isSelected ? mNameHighlightPaint : mNamePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mInTouchMode = true;
            // Only x is recorded, because the cell is chosen from x alone.
            mLastMotionX = ev.getX();
            mSelectedIndex = getSelectedIndex();
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            // The range check drops indexes past the list, for example x = 480 on a 480-wide view
            // gives 480*4/480 = 4.
            if (mInTouchMode && mSelectedIndex > -1 && mSelectedIndex < mActions.size()) {
                int tempIndex = mSelectedIndex;
                mSelectedIndex = -1;
                // The highlight is cleared before the action runs.
                invalidate();
                switch (mActions.get(tempIndex)) {
                case CheckIn:
                    dispatchActionEvent("checkin", null);
                    break;
                case Download:
                    Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
                    DownLoadInfoNode downloads = InfoManager.getInstance().root().mDownLoadInfoNode;
                    // A download starts only when the node is not in the download list (-1) and
                    // allowDownLoad permits it; otherwise the download list opens on "program".
                    if (downloads.hasInDownLoadList(node) == -1 && downloads.allowDownLoad(node))
                        InfoManager.getInstance().root().mDownLoadInfoNode.startDownLoad(node);
                    else
                        ControllerManager.getInstance().openMyDownloadController("program");
                    break;
                case Schedule:
                    // The schedule needs a playing node, so nothing happens when there is none.
                    if (InfoManager.getInstance().root().getCurrentPlayingNode() != null)
                        ControllerManager.getInstance().openScheduleController(
                                InfoManager.getInstance().root().getCurrentPlayingNode());
                    break;
                case More:
                    EventDispacthManager.getInstance().dispatchAction("showprogramOperate",
                            InfoManager.getInstance().root().getCurrentPlayingNode());
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // Cancel and outside events end the gesture and drop any highlight.
            mInTouchMode = false;
            if (mSelectedIndex > -1) {
                mSelectedIndex = -1;
                invalidate();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (mInTouchMode) {
                mLastMotionX = ev.getX();
                mLastMotionY = ev.getY();
                int currentIndex = getSelectedIndex();
                // Moving into another cell or below the bottom edge aborts the gesture, so the
                // later UP does nothing.
                if (((mSelectedIndex > -1) && (mSelectedIndex != currentIndex))
                        || (mLastMotionY > standardLayout.height)) {
                    mSelectedIndex = -1;
                    mInTouchMode = false;
                    invalidate();
                }
            }
            break;
        }
        return true;
    }

    private int getSelectedIndex() {
        // Example: width 480, 4 actions and x = 250 give 250*4/480 = 2.08, truncated to 2, the
        // schedule cell.
        int index = ((int) (mLastMotionX * mActions.size() / standardLayout.width));
        return index;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        iconLayout.scaleToBounds(standardLayout);
        titleLayout.scaleToBounds(standardLayout);
        // Text size is 78% of the scaled title height, set equally on both paints.
        mNamePaint.setTextSize(titleLayout.height * 0.78f);
        mNameHighlightPaint.setTextSize(titleLayout.height * 0.78f);
        generateRect();
        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    private void generateRect() {
        mIconRect = iconLayout.getRect(-iconLayout.width / 2, 0);
        mBgRect = standardLayout.getRect();
    }

    @Override
    public void onDownLoadInfoUpdated(int event_id, Node node) {
        // Any download event, for any node, triggers a full redraw that re-queries the download
        // label.
        invalidate();
    }
}
