/*
 * Draws a looping banner of recommendation pages on one canvas, keeping only the current index and
 * a horizontal offset; onDraw paints the current page at that offset plus the neighbour the offset
 * uncovers. Both the five-second timer and a released swipe start a tween through slideTo, which
 * feeds offset through onMotionProgress, and onMotionComplete turns the final offset into a step
 * to the next or previous page. update sets the data and starts or stops the timer; close must be
 * called to cancel the timer and drop cached bitmaps.
 */
package fm.qingting.qtradio.view.switchview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import fm.qingting.framework.tween.FrameTween;
import fm.qingting.framework.tween.IMotionHandler;
import fm.qingting.framework.tween.MotionController;
import fm.qingting.framework.tween.TweenProperty;
import fm.qingting.framework.tween.easing.Quad;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.utils.ImageLoader;
import fm.qingting.framework.utils.ImageLoaderHandler;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.RecommendItemNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommendation banner: one page a recommendation, its picture with its name below. Pages
 * go round by themselves every few seconds while started and follow a swipe; a tap on page i
 * dispatches "select" with i.
 */
public class SwitchView extends ViewImpl implements IMotionHandler, ImageLoaderHandler {
    /**
     * Milliseconds between automatic page turns, as passed to postDelayed.
     */
    private static final long ADVANCE_DELAY = 5000;

    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(620, 250, 620, 250, 0, 0, ViewLayout.FILL);
    private final ViewLayout nameLayout = standardLayout.createChildLT(620, 44, 14, 206, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout dotLayout = standardLayout.createChildLT(10, 10, 16, 223, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * Never null: update replaces it with a fresh list, empty when the param is null.
     */
    private List<RecommendItemNode> nodes = new ArrayList<RecommendItemNode>();
    private int index = 0;
    /** how far the pages are moved from rest, in pixels; negative shows the next page */
    private float offset = 0;
    /**
     * Whether automatic turning is on; set by the stop and start updates and read by schedule.
     */
    private boolean started = true;
    /**
     * True while a tween runs; touches and timer ticks are ignored then, and onMotionComplete
     * clears it.
     */
    private boolean sliding = false;

    private float downX;
    private boolean inTouch = false;
    private boolean dragging = false;
    /**
     * Horizontal travel, from the platform, that a touch must exceed before it counts as a drag
     * rather than a tap.
     */
    private final int touchSlop;

    private final MotionController motionController = new MotionController(this);
    private final TextPaint namePaint = new TextPaint();
    private final Paint maskPaint = new Paint();
    private final Paint dotPaint = new Paint();
    private final Paint bgPaint = new Paint();
    private final Rect textBound = new Rect();

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            // Skips a turn while the user touches or a slide runs, but always reschedules so the
            // loop keeps going.
            if (!inTouch && !sliding) {
                slideTo(-standardLayout.width);
            }
            schedule();
        }
    };

    public SwitchView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        namePaint.setColor(ThemeManager.getTextColorNormalOnDark());
        maskPaint.setColor(0x80000000);
        dotPaint.setAntiAlias(true);
        bgPaint.setColor(ThemeManager.getDefaultPicColor());
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("setRecommendData")) {
            // Copies the given list so later changes by the caller don't reach the pages, and
            // restarts at page 0 with no offset.
            nodes = new ArrayList<RecommendItemNode>();
            if (param != null) {
                nodes.addAll((List<RecommendItemNode>) param);
            }
            index = 0;
            offset = 0;
            invalidate();
            schedule();
        } else if (type.equalsIgnoreCase("stop")) {
            started = false;
            schedule();
        } else if (type.equalsIgnoreCase("start")) {
            started = true;
            schedule();
        }
    }

    private void schedule() {
        // Removing first keeps at most one advance pending; with one page or none, or while
        // stopped, nothing is posted.
        removeCallbacks(advance);
        if (started && nodes.size() > 1) {
            postDelayed(advance, ADVANCE_DELAY);
        }
    }

    @Override
    public void close(boolean animation) {
        // Stops the timer so it does not keep firing after the view closes.
        removeCallbacks(advance);
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A 720-pixel width gives a height of 720 * 250 / 620, which is 290 after integer
        // division.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height follows the width, whatever the parent offers.
        standardLayout.scaleToBounds(w, w * 250 / 620);
        nameLayout.scaleToBounds(standardLayout);
        dotLayout.scaleToBounds(standardLayout);
        namePaint.setTextSize(nameLayout.height * 0.5f);
        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (nodes.isEmpty()) {
            return;
        }
        canvas.save();
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        int w = standardLayout.width;
        drawPage(canvas, index, offset);
        // A negative offset uncovers the next page on the right and a positive one the previous
        // page on the left; with a single page both are that same page.
        if (offset < 0) {
            drawPage(canvas, next(index), offset + w);
        } else if (offset > 0) {
            drawPage(canvas, previous(index), offset - w);
        }
        drawDots(canvas);
        canvas.restore();
    }

    private void drawPage(Canvas canvas, int i, float left) {
        RecommendItemNode node = nodes.get(i);
        int w = standardLayout.width;
        int h = standardLayout.height;
        Bitmap bitmap = null;
        // A missing picture is requested from the loader; loadImageFinish redraws when it arrives,
        // and until then a background and the default thumbnail are drawn instead.
        if (node.thumb != null && node.thumb.length() > 0) {
            bitmap = ImageLoader.getInstance().getImage(node.thumb, w, h);
            if (bitmap == null) {
                ImageLoader.getInstance().loadImage(node.thumb, null, this, w, h, this);
            }
        }
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new RectF(left, 0, left + w, h), null);
        } else {
            canvas.drawRect(left, 0, left + w, h, bgPaint);
            Bitmap thumb = BitmapResourceCache.getInstance().getResourceCache(getResources(), this,
                    ThemeManager.getResId("default_channel_thumb"));
            // The default thumbnail is a square as tall as the area above the name band, centred
            // across the page.
            float size = h - nameLayout.height;
            float thumbLeft = left + (w - size) / 2;
            canvas.drawBitmap(thumb, null, new RectF(thumbLeft, 0, thumbLeft + size, size), null);
        }
        float top = h - nameLayout.height;
        canvas.drawRect(left, top, left + w, h, maskPaint);
        String name = node.name == null ? "" : node.name;
        // The name leaves room for the dots on the right: in design units with 5 pages, 620 - 2 *
        // 14 - 5 * 16 = 512.
        float room = w - nameLayout.leftMargin * 2 - nodes.size() * dotLayout.leftMargin;
        name = TextUtils.ellipsize(name, namePaint, room, TextUtils.TruncateAt.END).toString();
        namePaint.getTextBounds(name, 0, name.length(), textBound);
        canvas.drawText(name, left + nameLayout.leftMargin, top + (nameLayout.height - textBound.top - textBound.bottom) / 2f, namePaint);
    }

    private void drawDots(Canvas canvas) {
        float radius = dotLayout.width / 2f;
        float cy = dotLayout.topMargin + radius;
        // Dots are laid from the right edge leftwards, last page first, one dot step apart; the
        // current page's dot is opaque white and the rest are paler.
        float cx = standardLayout.width - nameLayout.leftMargin - radius;
        for (int i = nodes.size() - 1; i >= 0; i--) {
            dotPaint.setColor(i == index ? 0xFFFFFFFF : 0x80FFFFFF);
            canvas.drawCircle(cx, cy, radius, dotPaint);
            cx -= dotLayout.leftMargin;
        }
    }

    /**
     * Both wrap around: with 5 pages next(4) is 0 and previous(0) is (0 + 4) % 5 = 4.
     */
    private int next(int i) {
        return (i + 1) % nodes.size();
    }

    private int previous(int i) {
        return (i + nodes.size() - 1) % nodes.size();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a slide runs, and when there are no pages, touches are swallowed without effect.
        if (nodes.isEmpty() || sliding) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inTouch = true;
                dragging = false;
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!inTouch) {
                    break;
                }
                float dx = event.getX() - downX;
                // A drag starts only past the touch slop and with more than one page; from then on
                // the parent may not intercept, so a scrolling container does not take the swipe.
                if (!dragging && Math.abs(dx) > touchSlop && nodes.size() > 1) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    // During a drag the page follows the finger exactly.
                    offset = dx;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!inTouch) {
                    break;
                }
                inTouch = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                if (dragging) {
                    int w = standardLayout.width;
                    // Past a quarter of the width the slide completes, otherwise it snaps back: at
                    // width 620 the limit is 155, so a drag to -200 goes on to -620 and shows the
                    // next page, while -100 returns to 0.
                    slideTo(offset < -w / 4 ? -w : offset > w / 4 ? w : 0);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    dispatchActionEvent("select", index);
                }
                // Restarts the five-second wait after every gesture.
                schedule();
                break;
        }
        return true;
    }

    private void slideTo(float target) {
        sliding = true;
        List<TweenProperty> properties = new ArrayList<TweenProperty>();
        // Tweens offset from where it stands to target with a quad ease-out; the values come back
        // through onMotionProgress.
        properties.add(new TweenProperty("offset", offset, target, 10f, new Quad.EaseOut()));
        FrameTween.to(motionController, this, properties, FrameTween.SyncType.ASYNC);
    }

    @Override
    public void onMotionStart(MotionController controller) {
    }

    @Override
    public void onMotionProgress(MotionController controller, float position, float target) {
        offset = position;
        invalidate();
    }

    @Override
    public void onTargetChange(MotionController controller, float target) {
    }

    @Override
    public void onMotionComplete(MotionController controller) {
        // The sign of the final offset decides the step, and a snap back to 0 leaves the index
        // alone; the offset is then reset so the new page rests in place.
        if (nodes.isEmpty()) {
            offset = 0;
        } else if (offset < 0) {
            index = next(index);
        } else if (offset > 0) {
            index = previous(index);
        }
        offset = 0;
        sliding = false;
        invalidate();
    }

    @Override
    public void onMotionCancel(MotionController controller) {
    }

    @Override
    public void loadImageFinish(boolean success, String url, Bitmap bitmap, int width, int height) {
        // A successful load just redraws, so drawPage asks the loader for the picture again.
        if (success) {
            invalidate();
        }
    }

    @Override
    public void updateImageViewFinish(boolean success, ImageView imageView, String url, Bitmap bitmap) {
    }
}
