/*
 * Draws a popup menu of action buttons for one Node on a 480x800 design grid scaled to the view,
 * and turns taps on those buttons into action events. update("setBubbleData") stores the node and
 * fills the action list. onMeasure scales the layouts and rebuilds the button rectangle, and
 * onDraw paints the background, divider, title and one button per action. onTouchEvent keeps the
 * pressed row in selectedIndex and dispatches that row's type on release, or "cancelPop" when a
 * press starts outside the panel. Drawing and hit-testing share one geometry: the title band, then
 * rows of item top margin plus item height.
 */
package fm.qingting.qtradio.view.virtualchannels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;

import java.util.ArrayList;
import java.util.List;

public class VirtualActionsPopView extends ViewImpl {

    /**
     * Each action supplies two strings: the label drawn on its button (getName) and the event type
     * dispatched when it is tapped (getType).
     */
    private enum PopAction {
        SHARE, DOWNLOAD, GROUP;

        public String getName() {
            String name = "收藏";
            switch (this) {
                case SHARE:
                    name = "分享";
                    break;
                case DOWNLOAD:
                    name = "下载";
                    break;
                case GROUP:
                    name = "群";
                    break;
                default:
                    break;
            }
            return name;
        }

        public String getType() {
            String name = "collection";
            switch (this) {
                case SHARE:
                    name = "shareChoose";
                    break;
                case DOWNLOAD:
                    name = "download";
                    break;
                case GROUP:
                    name = "group";
                    break;
                default:
                    break;
            }
            return name;
        }
    }

    private Node mNode;
    /**
     * The root layout is a 480x800 design canvas. The child layouts below are positioned in those
     * design units and scaled together in onMeasure, so the background starts at x 26, y 200
     * before scaling.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
            ViewLayout.FILL);
    private final ViewLayout bgLayout = standardLayout.createChildLT(428, 300, 26, 200, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout itemLayout = bgLayout.createChildLT(410, 75, 9, 9, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout titleLayout = bgLayout.createChildLT(410, 60, 9, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout nameLayout = itemLayout.createChildLT(300, 40, 40, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout lineLayout = bgLayout.createChildLT(410, 2, 4, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private Paint textPaint = new Paint();

    private Paint bgPaint = new Paint();
    private TextPaint titlePaint = new TextPaint();
    private Paint mPaint = new Paint();
    /**
     * The last touch position; it is only read within the same event that sets it.
     */
    private float touchY = 0;
    private List<PopAction> functions = new ArrayList<VirtualActionsPopView.PopAction>();
    /**
     * The pressed row, or -1 when no button is highlighted.
     */
    private int selectedIndex = -1;
    /**
     * True while a press that began inside the panel has not left the panel or its starting row;
     * only then does ACTION_UP dispatch.
     */
    private boolean mInTouchMode = false;
    private Rect textBound = new Rect();
    /**
     * Holds one button's bounds at y 0; drawButton shifts it to each row and back.
     */
    private Rect mButtonRect = new Rect();
    private float touchX = 0;
    private DrawFilter filter;

    public VirtualActionsPopView(Context context) {
        super(context);
        textPaint.setColor(ThemeManager.getTextColorNormal());
        bgPaint.setColor(ThemeManager.getPopBgColor());
        titlePaint.setColor(ThemeManager.getPopTitleColor());
        filter = SkinManager.getInstance().getDrawFilter();
    }

    @Override
    public void close(boolean animation) {
        // Releases the bitmaps cached for this view before the base close runs.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        // Each child is scaled against its already scaled parent, so this parent-before-child
        // order must hold.
        standardLayout.scaleToBounds(w, h);
        bgLayout.scaleToBounds(standardLayout);
        itemLayout.scaleToBounds(bgLayout);
        titleLayout.scaleToBounds(bgLayout);
        lineLayout.scaleToBounds(bgLayout);
        nameLayout.scaleToBounds(itemLayout);

        // Text sizes follow the scaled heights; at design scale a 40-unit name row gives 20-unit
        // text and the 60-unit title gives 21.
        textPaint.setTextSize(nameLayout.height * 0.5f);
        titlePaint.setTextSize(titleLayout.height * 0.35f);
        // Must run after scaling because the rectangle is built from scaled margins and sizes.
        generateRect();

        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    private void generateRect() {
        // At design scale this spans x 35 (26+9) to 445 and y 0 to 75. Its top is 0 so it can be
        // offset per row.
        mButtonRect = new Rect(bgLayout.leftMargin + itemLayout.leftMargin, 0, bgLayout.leftMargin + itemLayout.leftMargin + itemLayout.width, itemLayout.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until update has supplied actions.
        if (functions == null || functions.size() == 0) {
            return;
        }
        canvas.save();
        canvas.setDrawFilter(filter);
        drawBg(canvas);
        drawLine(canvas);
        drawTitle(canvas);
        for (int i = 0; i < functions.size(); i++) {
            // Row i spans from bg top + title height + (margin + height)*i + margin to the start
            // of the next band. At design scale row 0 is 269..344 and row 1 is 353..428.
            drawButton(canvas, functions.get(i), bgLayout.topMargin + titleLayout.height + (itemLayout.topMargin + itemLayout.height) * i + itemLayout.topMargin, bgLayout.topMargin + titleLayout.height
                    + (i + 1) * (itemLayout.topMargin + itemLayout.height), selectedIndex == i);
        }
        canvas.restore();
    }

    private void drawBg(Canvas canvas) {
        // The height follows the action count rather than bgLayout.height; with two actions it is
        // 60 + 84*2 + 9 = 237 design units. The corners use lineLayout.leftMargin (4) as their
        // radius.
        int bgHeight = titleLayout.height + (itemLayout.height + itemLayout.topMargin) * functions.size() + itemLayout.topMargin;
        canvas.drawRoundRect(new RectF(bgLayout.leftMargin, bgLayout.topMargin, bgLayout.leftMargin + bgLayout.width, bgLayout.topMargin + bgHeight), lineLayout.leftMargin, lineLayout.leftMargin,
                bgPaint);
    }

    private void drawLine(Canvas canvas) {
        // Divider sits at the bottom edge of the title band.
        SkinManager.getInstance().drawHorizontalLine(canvas, bgLayout.leftMargin + itemLayout.leftMargin, bgLayout.leftMargin + itemLayout.leftMargin + lineLayout.width, bgLayout.topMargin
                + titleLayout.height, lineLayout.height);
    }

    private void drawTitle(Canvas canvas) {
        // Text is cut with an ellipsis to fit the title width. The baseline uses the text bounds,
        // whose top is negative, to centre the glyphs vertically in the title band.
        String text = TextUtils.ellipsize(getTitle(), titlePaint, titleLayout.width, TextUtils.TruncateAt.END).toString();
        titlePaint.getTextBounds(text, 0, text.length(), textBound);
        canvas.drawText(text, titleLayout.leftMargin + bgLayout.leftMargin, bgLayout.topMargin + (titleLayout.height - textBound.top - textBound.bottom) / 2, titlePaint);

    }

    private String getTitle() {
        // Picks the title field by nodeName. A null node or an unmatched name yields an empty
        // title. Each cast assumes the node's class matches its nodeName.
        return mNode == null ? ""
                : mNode.nodeName.equalsIgnoreCase("program") ? ((ProgramNode) mNode).title
                        : mNode.nodeName.equalsIgnoreCase("ondemandprogram") ? ((OnDemandProgramNode) mNode).title
                                : mNode.nodeName.equalsIgnoreCase("channel") ? ((ChannelNode) mNode).name
                                        : mNode.nodeName.equalsIgnoreCase("album") ? ((AlbumNode) mNode).title : "";
    }

    private void drawButton(Canvas canvas, PopAction action, int top, int bottom, boolean highlight) {
        // The highlighted row gets the pressed-state bitmap.
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, highlight ? ThemeManager.getResId("feedback_button_s") : ThemeManager.getResId("feedback_button"));

        // Offsetting and then reversing keeps mButtonRect at y 0, so the next row starts from the
        // same base.
        mButtonRect.offset(0, top);
        canvas.drawBitmap(bitmap, null, mButtonRect, mPaint);
        mButtonRect.offset(0, -top);

        String name = action.getName();
        textPaint.getTextBounds(name, 0, name.length(), textBound);
        float left = bgLayout.leftMargin + itemLayout.leftMargin + nameLayout.leftMargin;
        // Centres the label between top and bottom the same way drawTitle does.
        canvas.drawText(name, left, (top + bottom - textBound.top - textBound.bottom) / 2, textPaint);
    }

    @Override
    public void update(String type, Object para) {
        // Other update types are ignored. para is cast to Node, and the action list is rebuilt as
        // share then download.
        if (type.equalsIgnoreCase("setBubbleData")) {
            mNode = (Node) para;
            functions.clear();
            functions.add(PopAction.SHARE);
            functions.add(PopAction.DOWNLOAD);
            invalidate();
        }
    }

    private void dispatchSelectEvent() {
        // Ignores -1 (a press on the title) and any index beyond the action list.
        if (functions == null || functions.size() <= selectedIndex || selectedIndex < 0)
            return;

        dispatchActionEvent(functions.get(selectedIndex).getType(), mNode);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN: {
            touchX = event.getX();
            touchY = event.getY();
            // The horizontal limits are centred on the view width, which at design scale gives
            // 35..445 and matches the button rectangle. The bottom limit is the same as in drawBg.
            // A press outside these limits asks the container to close the popup.
            if ((touchX < (standardLayout.width - itemLayout.width) / 2) || (touchX > (standardLayout.width + itemLayout.width) / 2) || (touchY < bgLayout.topMargin)
                    || ((touchY > bgLayout.topMargin + titleLayout.height + (itemLayout.height + itemLayout.topMargin) * functions.size() + itemLayout.topMargin))) {
                mInTouchMode = false;
                dispatchActionEvent("cancelPop", null);
                break;
            }
            mInTouchMode = true;
            // Presses in the title band select no row.
            if (touchY - bgLayout.topMargin - titleLayout.height < 0) {
                selectedIndex = -1;
            } else {
                // Bands begin at the title's bottom edge, so each band includes the gap above its
                // button. At design scale y=300 gives (300-260)/84 = 0 and y=350 gives 1.
                selectedIndex = (int) ((touchY - bgLayout.topMargin - titleLayout.height) / (itemLayout.height + itemLayout.topMargin));
            }
            if (selectedIndex > -1) {
                invalidate();
            }
            break;
        }
        case MotionEvent.ACTION_MOVE:
            // Leaving the panel, or moving into a different row, clears the highlight and ends
            // touch mode, so the later release dispatches nothing.
            if (mInTouchMode) {
                touchX = event.getX();
                touchY = event.getY();
                if ((touchX < (standardLayout.width - itemLayout.width) / 2) || (touchX > (standardLayout.width + itemLayout.width) / 2) || (touchY < bgLayout.topMargin)
                        || ((touchY > bgLayout.topMargin + titleLayout.height + (itemLayout.height + itemLayout.topMargin) * functions.size() + itemLayout.topMargin))) {
                    mInTouchMode = false;
                    if (selectedIndex > -1) {
                        selectedIndex = -1;
                        invalidate();
                    }
                    break;
                }
                int index = 0;
                if (touchY - bgLayout.topMargin - titleLayout.height < 0) {
                    index = -1;
                } else {
                    index = (int) ((touchY - bgLayout.topMargin - titleLayout.height) / (itemLayout.height + itemLayout.topMargin));
                }
                // A press that began on the title (-1) never gains a row by moving.
                if (selectedIndex > -1 && index != selectedIndex) {
                    mInTouchMode = false;
                    selectedIndex = -1;
                    invalidate();
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_OUTSIDE:
            // Only the highlight is cleared here; mInTouchMode is reset by the next ACTION_DOWN.
            if (selectedIndex > -1) {
                selectedIndex = -1;
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            // Dispatches the still-pressed row, then clears the highlight.
            if (mInTouchMode) {
                dispatchSelectEvent();
                selectedIndex = -1;
                invalidate();
            }
            break;
        }
        // Every event is consumed, including presses outside the panel.
        return true;
    }

}
