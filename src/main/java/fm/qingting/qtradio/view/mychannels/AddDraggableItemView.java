/*
 * Fixed grid tile that draws a themed "add" icon and opts out of editing. It scales its 200x200
 * design to the measured bounds and paints the icon into a 160x160 box whose 20-unit margins
 * center it.
 */
package fm.qingting.qtradio.view.mychannels;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;

public class AddDraggableItemView extends DraggableItemView {

    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(200, 200, 200, 200, 0, 0,
            ViewLayout.FILL);
    private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(200, 200, 200, 200, 0, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout imageLayout = itemLayout.createChildLT(160, 160, 20, 20, ViewLayout.SCALE_FLAG_SLTCW);

    private Paint imagePaint;

    protected DrawFilter filter;

    public AddDraggableItemView(Context context) {
        super(context);
        imagePaint = new Paint();
        filter = SkinManager.getInstance().getDrawFilter();
    }

    /**
     * Ignored, so the inherited editMode stays false, the inherited touch handler consumes
     * nothing, and this tile never shows a delete badge.
     */
    @Override
    public void setEditMode(boolean enable) {
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        standardLayout.scaleToBounds(w, h);
        itemLayout.scaleToBounds(standardLayout);
        imageLayout.scaleToBounds(itemLayout);
        setMeasuredDimension(itemLayout.width, itemLayout.height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.setDrawFilter(filter);
        // Bitmap cache entry is keyed by this view's hashCode.
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hashCode(), ThemeManager.getResId("add"));
        canvas.drawBitmap(bitmap, null, imageLayout.getRect(), imagePaint);
        canvas.restore();
    }
    
}
