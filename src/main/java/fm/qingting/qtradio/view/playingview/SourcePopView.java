/*
 * Draws a white rounded box above a given anchor point, with a downward triangle pointer at the
 * anchor, showing a red prefix label and the source name of the currently playing program. Callers
 * pass the anchor to setPopParam or refreshPop. These record it and compute a horizontal shift
 * that moves the box so the triangle stays under it. onMeasure scales every layout against the
 * view size and builds the unshifted box rectangle, which drawing moves into place only for the
 * duration of each draw. A touch that starts outside the box sends "cancelSourcePop", and lifting
 * or cancelling a touch sends "cancelPopSlowly".
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.ProgramNode;

public class SourcePopView extends ViewImpl {
    private final static String PREFIX = "来源:";
    /**
     * Reference frame of 480 by 800 units that every other layout is scaled against in onMeasure.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
            ViewLayout.FILL);

    private final ViewLayout replayLayout = ViewLayout.createViewLayoutWithBoundsLT(330, 96, 480, 800, 6, 6,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    private final ViewLayout replaySingleLayout = ViewLayout.createViewLayoutWithBoundsLT(153, 100, 480, 800, 6, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    private final ViewLayout replayIconLayout = ViewLayout.createViewLayoutWithBoundsLT(37, 37, 480, 800, 6, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    private final ViewLayout scheduleSingleLayout = ViewLayout.createViewLayoutWithBoundsLT(216, 63, 480, 800, 20, 10,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    private final ViewLayout scheduleIconLayout = ViewLayout.createViewLayoutWithBoundsLT(37, 37, 480, 800, 40, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    private final ViewLayout remindLayout = ViewLayout.createViewLayoutWithBoundsLT(37, 37, 480, 800, 5, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    private final ViewLayout triangleLayout = ViewLayout.createViewLayoutWithBoundsLT(30, 15, 480, 800, 0, 0,
            ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    private DrawFilter filter = SkinManager.getInstance().getDrawFilter();
    private final int bgColor = Color.WHITE;

    private Paint bgPaint = new Paint();
    private Paint replayRedTextPaint = new Paint();
    private Paint replayTextPaint = new Paint();
    private final Paint mPaint = new Paint();
    private int bottomPosition=0;
    private int leftPosition=0;
    private int feature_mark=0;
    private Rect textBound = new Rect();
    private RectF mReplayRect = new RectF();
    private Rect mReplayButtonRect = new Rect();

    /**
     * Horizontal shift applied to the box and its text. Negative moves it left, positive moves it
     * right, and zero keeps it centred.
     */
    private int mReplayShiftOffset = 0;

    public SourcePopView(Context context) {
        super(context);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        replayTextPaint.setColor(Color.BLACK);
        replayRedTextPaint.setColor(Color.RED);
    }

    public void setPopParam(Point point){
        leftPosition = point.x;
        bottomPosition = point.y;
        // The bounds are the lowest and highest anchor x for which the centred box still covers
        // the triangle plus a corner margin. At reference scale leftmargin is (480-330)/2+6+15 =
        // 96 and rightmargin is (480+330)/2-6-15 = 384. An anchor at x=50 gives a shift of -46, so
        // the box's left edge moves from 75 to 29, exactly 6+15 before the anchor.
        int leftmargin = (standardLayout.width - replayLayout.width) / 2 + replayLayout.leftMargin+triangleLayout.width/2;
        int rightmargin = (standardLayout.width+replayLayout.width) / 2 - replayLayout.leftMargin-triangleLayout.width/2;
        if (leftPosition < leftmargin) {
            //placeLeft
            mReplayShiftOffset = leftPosition - leftmargin;
        } else if (leftPosition > rightmargin) {
            //placeRight
            mReplayShiftOffset = leftPosition - rightmargin;
        } else {
            mReplayShiftOffset = 0;
        }
        invalidate();
    }

    /**
     * Computes the same anchor and shift as setPopParam.
     */
    public void refreshPop(Point point){
        leftPosition = point.x;
        bottomPosition = point.y;
        int leftmargin = (standardLayout.width - replayLayout.width) / 2 + replayLayout.leftMargin+triangleLayout.width/2;
        int rightmargin = (standardLayout.width+replayLayout.width) / 2 - replayLayout.leftMargin-triangleLayout.width/2;
        if (leftPosition < leftmargin) {
            //placeLeft
            mReplayShiftOffset = leftPosition - leftmargin;
        } else if (leftPosition > rightmargin) {
            //placeRight
            mReplayShiftOffset = leftPosition - rightmargin;
        } else {
            mReplayShiftOffset = 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore keep the draw filter from leaking into later drawing on this
        // canvas.
        canvas.save();
        canvas.setDrawFilter(filter);
        Resources res = getResources();
        drawReplayPop(canvas, res);
        canvas.restore();
    }

    private void drawReplayPop(Canvas canvas, Resources res) {
        drawTriangleDown(canvas);
        int left = (standardLayout.width - replayLayout.width) / 2;
        // The +1 lets the box extend one pixel past bottomPosition minus the triangle height, so
        // the box and triangle overlap.
        int top = bottomPosition - replayLayout.height - triangleLayout.height+1;
        // generateRect built mReplayRect centred with top 0. It is moved here and moved back at
        // the end of this method. Without the undo, the offsets would accumulate on every draw.
        mReplayRect.offset(mReplayShiftOffset, top);
        // The corner radius reuses replayLayout.leftMargin.
        canvas.drawRoundRect(mReplayRect, replayLayout.leftMargin, replayLayout.leftMargin, bgPaint);

        // This is the gap left when two single-item widths are spread across the box in three
        // equal spaces. At reference scale it is (330-2*153)/3 = 8.
        int hpadding = (replayLayout.width - replaySingleLayout.width * 2) / 3;
        replayTextPaint.getTextBounds(PREFIX, 0, PREFIX.length(), textBound);
        // Subtracting bounds top and bottom from the item height and halving gives a baseline that
        // centres the text vertically. Measuring with the black paint works for the red paint
        // because onMeasure gives both the same text size.
        canvas.drawText(PREFIX, mReplayShiftOffset + left + hpadding, top
                + (replaySingleLayout.height - textBound.top - textBound.bottom) / 2, replayRedTextPaint);
        int prefixLeft = mReplayShiftOffset + left + hpadding + (textBound.right - textBound.left);
        // A third of the prefix width is added as a gap before the source name.
        prefixLeft += textBound.width()/3;
        String source = "网友上传";
        try {
            // The program's own from field is preferred, then its parent channel's name. Any
            // exception during lookup or casting leaves the default label.
            Node node = InfoManager.getInstance().root().getCurrentPlayingNode();
            if(node != null && node.nodeName.equalsIgnoreCase("program")) {
                source = ((ProgramNode)node).from;
                if(source==null){
                    source = ((ChannelNode)((ProgramNode)node).parent).name;
                }
            }
        } catch (Exception e) {
            source = "网友上传";
        }
        // A name longer than 8 characters is cut to its first 7 plus "...". A 12-character name
        // therefore becomes 10 characters.
        if (source.length() > 8) {
            source = source.substring(0, 7) + "...";
        }
        replayTextPaint.getTextBounds(source, 0, source.length(), textBound);
        canvas.drawText(source, prefixLeft, top
                + (replaySingleLayout.height - textBound.top - textBound.bottom) / 2, replayTextPaint);
        mReplayRect.offset(-mReplayShiftOffset, -top);
    }

    private void drawTriangleDown(Canvas canvas) {
        Path path = SkinManager.getLowerTriangularPath(leftPosition, bottomPosition, triangleLayout.width,
                triangleLayout.height);
        canvas.drawPath(path, bgPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read; the measure spec modes are ignored.
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        standardLayout.scaleToBounds(viewWidth, viewHeight);
        replayLayout.scaleToBounds(standardLayout);
        replaySingleLayout.scaleToBounds(standardLayout);
        replayIconLayout.scaleToBounds(standardLayout);
        triangleLayout.scaleToBounds(standardLayout);

        scheduleSingleLayout.scaleToBounds(standardLayout);
        scheduleIconLayout.scaleToBounds(standardLayout);

        remindLayout.scaleToBounds(standardLayout);

        // The text height is 30% of the box height, which is 28.8 units at reference scale.
        replayTextPaint.setTextSize(replayLayout.height * 0.3f);
        replayRedTextPaint.setTextSize(replayLayout.height * 0.3f);

        generateRect();
        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    private void generateRect() {
        mReplayRect.set((standardLayout.width - replayLayout.width) / 2, 0,
                (standardLayout.width + replayLayout.width) / 2, replayLayout.height);
        mReplayButtonRect.set(0, 0, replaySingleLayout.width, replaySingleLayout.height);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();
            // A touch outside the pop box dismisses it
            if (x < mReplayShiftOffset + (standardLayout.width - replayLayout.width) / 2.0f
                    || x > mReplayShiftOffset + (standardLayout.width + replayLayout.width) / 2.0f
                    || y < bottomPosition - triangleLayout.height-replayLayout.height ||
                    y > bottomPosition - triangleLayout.height) {
                dispatchActionEvent("cancelSourcePop", null);
                // The dismissing down event is consumed. Down events inside the box return false
                // below and are not claimed by this view.
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            // Redraws before the slow-dismiss action is sent.
            invalidate();
            dispatchActionEvent("cancelPopSlowly", null);
        }
        return false;
    }

}
