/*
 * Draws one category row of the news list straight onto the canvas, with no child views: an
 * optional title band, a divider, a thumbnail, the category name and an arrow. The creator feeds
 * it through update ("content" sets the node, "showTitle"/"hideTitle" toggle the band), and
 * onMeasure must then run before drawing, because it scales every layout and rebuilds the
 * rectangles that onDraw offsets into place. Touches flip a shared highlight flag that onDraw
 * reads to pick the mask, name colour and arrow image. Thumbnails come from a local resource or
 * from ImageLoader, and a finished load triggers a redraw through loadImageFinish.
 */
package fm.qingting.qtradio.view.index;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.utils.ImageLoader;
import fm.qingting.framework.utils.ImageLoaderHandler;
import fm.qingting.framework.view.QtListItemView;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.CategoryNode;
import fm.qingting.qtradio.model.Node;
import fm.qingting.utils.QTMSGManage;

public class NewsContentCategoryItemView extends QtListItemView implements ImageLoaderHandler {
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
            ViewLayout.FILL);
    /**
     * The item and its child layouts are declared at a 480-wide reference size and rescaled in
     * onMeasure; the children carry sizes and left margins relative to the item row.
     */
    private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 100, 480, 800, 0, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout titleLayout = itemLayout
            .createChildLT(480, 40, 20, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout thumbLayout = itemLayout.createChildLT(30, 30, 20, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout nameLayout = itemLayout.createChildLT(280, 100, 20, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout lineLayout = itemLayout.createChildLT(480, 2, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout plusLayout = itemLayout.createChildLT(14, 21, 440, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private Paint iconPaint = new Paint();
    private Paint namePaint = new Paint();
    private Paint nameHighlightPaint = new Paint();
    private Paint mMaskPaint = new Paint();
    private TextPaint titlePaint = new TextPaint();

    private Paint titleBGPaint = new Paint();
    private Node mNode = null;
    private boolean highlight = false;
    /**
     * Parent key passed to BitmapResourceCache for every local bitmap drawn here, so all rows
     * built with the same value share one cache owner.
     */
    private int hash = -2;
    private Rect mMaskRect = new Rect();
    private Rect mPlusRect = new Rect();
    private Rect mThumbRect = new Rect();
    private Rect textBound = new Rect();
    /**
     * When true, the row is taller by the title band height and the mask, thumb, name and arrow
     * are all pushed down by that height.
     */
    private boolean mHasTitle = false;
    private String title = "";
    private DrawFilter filter;

    public NewsContentCategoryItemView(Context context, int pHash) {
        super(context);
        hash = pHash;
        namePaint.setColor(ThemeManager.getTextColorNormal());
        nameHighlightPaint.setColor(ThemeManager.getTextColorHighlight());
        mMaskPaint.setColor(ThemeManager.getItemHighlightMaskColor());
        titlePaint.setColor(ThemeManager.getTextColorSubInfo());
        titleBGPaint.setColor(ThemeManager.getOpBgColorNormal());
        setOnClickListener(this);
        filter = SkinManager.getInstance().getDrawFilter();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        // The order matters: each layout is scaled from the one above it, so the standard layout
        // must be sized first and the item layout before its children.
        standardLayout.scaleToBounds(w, h);
        itemLayout.scaleToBounds(standardLayout);
        lineLayout.scaleToBounds(itemLayout);
        plusLayout.scaleToBounds(itemLayout);
        thumbLayout.scaleToBounds(itemLayout);
        nameLayout.scaleToBounds(itemLayout);
        titleLayout.scaleToBounds(itemLayout);
        // Text sizes are fixed fractions of the scaled band heights, so they follow the screen
        // scale, not the font settings.
        titlePaint.setTextSize(titleLayout.height * 0.45f);
        namePaint.setTextSize(nameLayout.height * 0.25f);
        nameHighlightPaint.setTextSize(nameLayout.height * 0.25f);
        generateRect();
        // Reported height depends on mHasTitle, which is why update calls requestLayout and not
        // just invalidate when the title is shown or hidden.
        setMeasuredDimension(standardLayout.width, mHasTitle ? itemLayout.height + titleLayout.height : itemLayout.height);
    }

    private void generateRect() {
        // Vertical shift for everything under the title band; for example, with a 40-pixel band
        // and a 2-pixel line, the mask spans y 42 to itemHeight+40.
        int dis = mHasTitle?titleLayout.height:0;
        mMaskRect.set(0, lineLayout.height + dis, itemLayout.width, itemLayout.height + dis);
        mPlusRect = new Rect(0, dis, plusLayout.width, plusLayout.height + dis);
        // The plus and thumb rectangles start at x 0 and are moved to their real spot only while
        // drawing, then moved back, so the offsets never pile up.
        mThumbRect = new Rect(0, dis, thumbLayout.width, thumbLayout.height + dis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rows without a node draw nothing at all; the casts to CategoryNode further down rely on
        // the node set through update being a CategoryNode.
        if (mNode != null) {
            canvas.save();
            canvas.setDrawFilter(filter);
            // The highlight mask is painted first so the text and icons stay visible on top of it.
            drawBg(canvas);
            if (mHasTitle) {
                drawTitle(canvas);
            } else {
                drawLine(canvas);
            }
            drawThumbAndName(canvas);
            drawPlus(canvas);
            canvas.restore();
        }
    }

    private void drawBg(Canvas canvas) {
        if (highlight) {
            canvas.drawRect(mMaskRect, mMaskPaint);
        }
    }

    private void drawTitle(Canvas canvas) {
        canvas.drawRect(0, 0, standardLayout.width, titleLayout.height, titleBGPaint);
        String text = title;
        titlePaint.getTextBounds(text, 0, text.length(), textBound);
        // Baseline that centres the glyph box in the band: with height 40 and bounds top -14,
        // bottom 4, y = (40+14-4)/2 = 25, so the glyphs span 11 to 29 around the middle at 20.
        canvas.drawText(text, titleLayout.leftMargin, (titleLayout.height - textBound.top - textBound.bottom) / 2,
                titlePaint);
        // Lines at the top and bottom edges of the title band; without a title, drawLine draws
        // only the top divider, indented by the line layout's left margin.
        SkinManager.getInstance().drawHorizontalLine(canvas, 0, standardLayout.width, 0, lineLayout.height);
        SkinManager.getInstance().drawHorizontalLine(canvas, 0, standardLayout.width, titleLayout.height - lineLayout.height,
                lineLayout.height);
    }

    private void drawLine(Canvas canvas) {
        SkinManager.getInstance().drawHorizontalLine(canvas, lineLayout.leftMargin, standardLayout.width, 0,
                lineLayout.height);
    }

    private void drawThumb(Canvas canvas) {
        CategoryNode cNode = (CategoryNode) mNode;
        // A null or empty thumb skips any lookup and goes straight to the default channel image.
        if ((cNode.thumb != null) && (!cNode.thumb.equalsIgnoreCase(""))) {
            Bitmap bitmap;
            // Prompt-category nodes hold a resource name in thumb and are resolved locally; every
            // other node treats thumb as an image address handled by ImageLoader.
            if (cNode.nodeName.equalsIgnoreCase("promptcategory")) {
                bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hash,
                        ThemeManager.getResId(cNode.thumb));
            } else {
                bitmap = ImageLoader.getInstance().getImage(cNode.thumb, thumbLayout.width, thumbLayout.height);
            }
            // While the image is not yet available the default thumb fills the slot and a load is
            // requested with this view as handler, so loadImageFinish can redraw the row later.
            if (bitmap == null) {
                drawDefaultThumb(canvas);
                Log.d("Volley", "call loadImage@NewsContentCategory: " + cNode.thumb);
                ImageLoader.getInstance().loadImage(cNode.thumb, null, this, thumbLayout.width, thumbLayout.height,
                        this);
            } else {
                int xoffset = thumbLayout.leftMargin + itemLayout.leftMargin;
                // Centres the thumb vertically in the item row; for example, item height 100 and
                // thumb height 30 give yoffset 35.
                int yoffset = (itemLayout.height - thumbLayout.height) / 2;
                mThumbRect.offset(xoffset, yoffset);
                canvas.drawBitmap(bitmap, null, mThumbRect, iconPaint);
                mThumbRect.offset(-xoffset, -yoffset);
            }
        } else {
            drawDefaultThumb(canvas);
        }
    }

    private void drawDefaultThumb(Canvas canvas) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hash,
                ThemeManager.getResId("default_channel_thumb"));
        int xoffset = thumbLayout.leftMargin + itemLayout.leftMargin;
        int yoffset = (itemLayout.height - thumbLayout.height) / 2;
        mThumbRect.offset(xoffset, yoffset);
        canvas.drawBitmap(bitmap, null, mThumbRect, iconPaint);
        mThumbRect.offset(-xoffset, -yoffset);
    }

    private void drawThumbAndName(Canvas canvas) {
        // draw thumb
        drawThumb(canvas);
        // draw name
        Paint paint;
        String name = ((CategoryNode) mNode).name;

        namePaint.getTextBounds(name, 0, name.length(), textBound);
        // The name starts right after the thumb: item margin + thumb margin + thumb width + name
        // margin.
        float left = nameLayout.leftMargin + thumbLayout.leftMargin + thumbLayout.width + itemLayout.leftMargin;
        // Same centring formula as the title, here within the name layout height, then shifted
        // below the title band when there is one.
        int drawCenterY = (nameLayout.height - textBound.top - textBound.bottom) / 2;
        int dis = mHasTitle?titleLayout.height:0;
        float drawY = drawCenterY + dis;
        if (highlight) {
            paint = nameHighlightPaint;
        } else {
            paint = namePaint;
        }
        canvas.drawText(name, left, drawY, paint);
    }

    private void drawPlus(Canvas canvas) {
        // The arrow image is looked up by name plus the highlight flag, so pressed and normal rows
        // get different resources.
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hash,
                ThemeManager.getResId("arrow", Boolean.valueOf(highlight)));
        int xoffset = plusLayout.leftMargin + itemLayout.leftMargin;
        int yoffset = (itemLayout.height - plusLayout.height) / 2;
        mPlusRect.offset(xoffset, yoffset);
        canvas.drawBitmap(bitmap, null, mPlusRect, iconPaint);
        mPlusRect.offset(-xoffset, -yoffset);
    }

    private boolean hasTitle() {
        return true;
    }

    @Override
    public void update(String type, Object param) {
        // "content" ignores a null param and keeps the current node; "showTitle" stores the text
        // before setting the flag, so the next layout and draw use both.
        if (type.equalsIgnoreCase("content")) {
            if (param != null) {
                mNode = (Node) param;
                invalidate();
            }
        } else if (type.equalsIgnoreCase("showTitle")) {
            title = (String) param;
            mHasTitle = true;
            requestLayout();
        } else if (type.equalsIgnoreCase("hideTitle")) {
            mHasTitle = false;
            requestLayout();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Highlight goes on at ACTION_DOWN and off at UP or CANCEL; moves leave it as is, and the
        // redraw below runs for every event.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                highlight = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                highlight = false;
                break;
        }
        invalidate();
        // The event still goes to the default dispatch, so the click listener set in the
        // constructor keeps working.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onQtItemClick(View v) {
        if (mNode != null) {
            // Prompt categories open the prompt controller and report a main-version view; all
            // other categories open the virtual category controller and report the click with the
            // category id.
            if (mNode.nodeName.equalsIgnoreCase("promptcategory")) {
                ControllerManager.getInstance().openPromptCategoryController((CategoryNode) mNode);
                QTMSGManage.getInstance().viewMainVersion();
            } else {
                ControllerManager.getInstance().openVirtualCategoryController((CategoryNode) mNode);
                QTMSGManage.getInstance().clickCategory(((CategoryNode) mNode).categoryId);
            }
        }
    }

    @Override
    public void updateImageViewFinish(boolean result, ImageView view, String url, Bitmap bitmap) {

    }

    @Override
    public void loadImageFinish(boolean result, String url, Bitmap bitmap, int width, int height) {
        CategoryNode cNode = (CategoryNode) mNode;
        // Redraws only when the finished address still equals the current node's thumb, since the
        // row may have been given another node while the load was running.
        if (result && cNode != null && cNode.thumb != null && cNode.thumb.equalsIgnoreCase(url)) {
            invalidate();
        }
    }
}
