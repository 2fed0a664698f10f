/*
 * Draws one grid tile for a channel: its thumbnail under a highlight mask, its name below, and, in
 * edit mode for editable channels, a delete badge in the top-right corner. The channel arrives
 * through update("setData"). The thumbnail comes from ImageLoader; while it is missing a default
 * image is drawn and an asynchronous load is started with this view as the callback, which redraws
 * when the matching URL finishes. In edit mode the touch handler consumes presses on the badge and
 * dispatches "delete_item" with the channel on release.
 */
package fm.qingting.qtradio.view.mychannels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.utils.ImageLoader;
import fm.qingting.framework.utils.ImageLoaderHandler;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.Node;

public class DraggableItemView extends ViewImpl implements ImageLoaderHandler {

    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(200, 200, 200, 200, 0, 0,
            ViewLayout.FILL);
    private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(200, 200, 200, 200, 0, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    /**
     * Thumbnail box is 160x160 at (20,10) in the 200x200 design, and the title strip sits below it
     * from y 170.
     */
    private final ViewLayout imageLayout = itemLayout.createChildLT(160, 160, 20, 10, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout titleLayout = itemLayout.createChildLT(200, 30, 0, 170, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * Delete badge is 40x40 at the top-right corner (160,0).
     */
    private final ViewLayout deleteLayout = itemLayout.createChildLT(40, 40, 160, 0, ViewLayout.SCALE_FLAG_SLTCW);

    private Paint titlePaint;
    private Paint imagePaint;

    private Rect textBound = new Rect();
    private boolean editMode = false;

    /**
     * 1 while the touch point is on the delete badge, 0 elsewhere, -1 after a press is abandoned
     * or cancelled.
     */
    private int mSelectedIndex = -1;
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;

    /**
     * Set on ACTION_DOWN in edit mode and cleared when a move leaves the region the press started
     * in.
     */
    private boolean mInTouchMode = false;

    private ChannelNode cNode = null;

    protected DrawFilter filter;

    public DraggableItemView(Context context) {
        super(context);
        titlePaint = new Paint();
        imagePaint = new Paint();
        titlePaint.setColor(ThemeManager.getTextColorNormal());
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        filter = SkinManager.getInstance().getDrawFilter();
    }

    public void setEditMode(boolean enable) {
        editMode = enable;
        invalidate();
    }

    public boolean isEditable() {
        // Channels with rank -100 or lower count as fixed and get no delete badge.
        return cNode != null && cNode.rank > -100;
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("setData")) {
            Node node = (Node) param;
            // Nodes other than channels are ignored and leave any previous channel in place.
            if (node.nodeName.equals("channel")) {
                cNode = (ChannelNode) node;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        standardLayout.scaleToBounds(w, h);
        itemLayout.scaleToBounds(standardLayout);
        imageLayout.scaleToBounds(itemLayout);
        titleLayout.scaleToBounds(itemLayout);
        deleteLayout.scaleToBounds(itemLayout);
        // Title text is 75% of the scaled strip height.
        titlePaint.setTextSize(titleLayout.height * 0.75f);
        setMeasuredDimension(itemLayout.width, itemLayout.height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.setDrawFilter(filter);
        drawTitle(canvas);
        drawImages(canvas);
        canvas.restore();
    }

    private void drawTitle(Canvas canvas) {
        if (cNode != null) {
            titlePaint.getTextBounds(cNode.name, 0, cNode.name.length(), textBound);
            float x = (titleLayout.width - textBound.right + textBound.left) / 2;
            // Baseline inside the title strip; e.g. topMargin 170, height 30, top -16, bottom 4
            // give 170 + (30+16+4)/2 = 195.
            float y = titleLayout.topMargin + (titleLayout.height - textBound.top + textBound.bottom) / 2;
            canvas.drawText(cNode.name, x, y, titlePaint);
        }
    }

    private void drawImages(Canvas canvas) {

        // A missing or empty picture URL falls back to the default thumbnail with no load request.
        if (cNode.pic == null || cNode.pic.equalsIgnoreCase("")) {
            drawDefaultThumb(canvas);
        } else {
            Bitmap bitmap = ImageLoader.getInstance().getImage(cNode.pic, imageLayout.width, imageLayout.height);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, imageLayout.getRect(), imagePaint);
            } else {
                drawDefaultThumb(canvas);
                Log.d("Volley", "call loadImage@MyChannles: " + cNode.pic);
                // Requests the image at the thumbnail size; loadImageFinish invalidates so onDraw
                // runs getImage again.
                ImageLoader.getInstance().loadImage(cNode.pic, null, this, imageLayout.width, imageLayout.height, this);
            }
        }
        // The mask goes over whichever thumbnail was drawn, and the badge goes on top of both.
        drawThumbMask(canvas);
        if (editMode && isEditable()) {
            Bitmap deleteBitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hashCode(), ThemeManager.getResId("delete"));
            canvas.drawBitmap(deleteBitmap, null, deleteLayout.getRect(), imagePaint);
        }
    }

    private void drawDefaultThumb(Canvas canvas) {
        Bitmap defaultThumb = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hashCode(), ThemeManager.getResId("default_channel_thumb"));
        canvas.drawBitmap(defaultThumb, null, imageLayout.getRect(), imagePaint);
    }

    private void drawThumbMask(Canvas canvas) {
        Bitmap mask = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hashCode(), ThemeManager.getResId("highlight_mask"));
        canvas.drawBitmap(mask, null, imageLayout.getRect(), imagePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed = false;
        // Outside edit mode nothing is consumed.
        if (editMode) {
            // A gesture is followed only once ACTION_DOWN has started it here; after a move
            // abandons it, the else branch consumes the remaining events.
            if (mInTouchMode || ev.getAction() == MotionEvent.ACTION_DOWN) {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mLastMotionX = ev.getX();
                        mLastMotionY = ev.getY();
                        mInTouchMode = true;
                        mSelectedIndex = getSelectedIndex();
                        invalidate();
                        break;
                    case MotionEvent.ACTION_UP:
                        // Deletion needs the press to have started on the badge and stayed there.
                        if (mSelectedIndex == 1) {
                            dispatchActionEvent("delete_item", cNode);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mLastMotionX = ev.getX();
                        mLastMotionY = ev.getY();
                        int index = getSelectedIndex();
                        // Leaving the region where the press began, badge or not, ends tracking.
                        if (index != mSelectedIndex) {
                            mSelectedIndex = -1;
                            mInTouchMode = false;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mSelectedIndex = -1;
                        break;
                }
                if (mSelectedIndex == 1) {// 只有点中删除按钮时才拦截
                    consumed = true;
                }
            } else {
                consumed = true;
            }
        }

        return consumed;
    }

    private int getSelectedIndex() {
        // deleteLayout's rect is in this view's coordinates, matching MotionEvent x and y, which
        // are truncated to int.
        return deleteLayout.getRect().contains((int) mLastMotionX, (int) mLastMotionY) ? 1 : 0;
    }

    @Override
    public void updateImageViewFinish(boolean success, ImageView iv, String url, Bitmap bmp) {
    }

    @Override
    public void loadImageFinish(boolean success, String url, Bitmap bitmap, int width, int height) {
        // Ignores failures and results for any URL other than the current channel picture, e.g. a
        // load started for an earlier channel.
        if (success && cNode != null && cNode.pic != null && cNode.pic.equalsIgnoreCase(url)) {
            invalidate();
        }
    }
}
