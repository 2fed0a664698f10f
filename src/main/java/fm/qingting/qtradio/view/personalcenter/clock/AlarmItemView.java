/*
 * Draws an alarm row from the AlarmInfo given by update("content"): the time and a line of days
 * and channel are painted in onDraw, while a child switch view handles on and off. The switch
 * reports "select" back through onEvent, which this view turns into its own action event. Manage
 * mode hides the switch, paints a delete mark near its place and lets onTouchEvent catch taps on
 * that mark; outside manage mode touches are left to the parent.
 */
package fm.qingting.qtradio.view.personalcenter.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.AlarmInfo;

import java.util.Locale;

/**
 * One alarm: its time, its days and channel, and an on/off switch. Switching dispatches
 * "openAlarm" or "closeAlarm"; in manage mode the switch gives way to a delete mark whose tap
 * dispatches "deleteAlarm".
 */
public class AlarmItemView extends ViewGroupViewImpl implements IEventHandler {
    /**
     * Day names indexed by bit position in dayOfWeek, with index 0 for Sunday.
     */
    private static final String[] DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
    private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 100, 480, 800, 0, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
    private final ViewLayout timeLayout = itemLayout.createChildLT(330, 44, 20, 12, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout infoLayout = itemLayout.createChildLT(330, 28, 20, 60, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout switchLayout = itemLayout.createChildLT(91, 40, 369, 30, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout deleteLayout = itemLayout.createChildLT(40, 40, 400, 30, ViewLayout.SCALE_FLAG_SLTCW);

    private final int hash;
    private final SwitchButtonView switchView;
    private final TextPaint timePaint = new TextPaint();
    private final TextPaint infoPaint = new TextPaint();
    private final Paint iconPaint = new Paint();
    private final Rect textBound = new Rect();

    private AlarmInfo mAlarm;
    private boolean manage = false;
    private boolean deletePressed = false;

    public AlarmItemView(Context context, int pHash) {
        super(context);
        hash = pHash;
        // A ViewGroup skips onDraw unless this is cleared, and all text and the delete mark are
        // drawn there.
        setWillNotDraw(false);
        timePaint.setColor(ThemeManager.getTextColorNormal());
        infoPaint.setColor(ThemeManager.getTextColorSubInfo());
        switchView = new SwitchButtonView(context);
        switchView.setEventHandler(this);
        addView(switchView);
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("content")) {
            mAlarm = (AlarmInfo) param;
            // Keeps the switch in step with the alarm each time the row is bound to new data.
            switchView.update("state", mAlarm.isAvailable ? "open" : "close");
            invalidate();
        } else if (type.equalsIgnoreCase("showManage")) {
            manage = true;
            // INVISIBLE keeps the switch's place in the layout while the delete mark is drawn over
            // the same area.
            switchView.setVisibility(View.INVISIBLE);
            invalidate();
        } else if (type.equalsIgnoreCase("hideManage")) {
            manage = false;
            switchView.setVisibility(View.VISIBLE);
            invalidate();
        }
    }

    @Override
    public void onEvent(Object sender, String type, Object param) {
        if (type.equalsIgnoreCase("select")) {
            // The switch sends 1 for on; any other value is taken as off.
            dispatchActionEvent(((Integer) param) == 1 ? "openAlarm" : "closeAlarm", null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        itemLayout.scaleToBounds(standardLayout);
        timeLayout.scaleToBounds(itemLayout);
        infoLayout.scaleToBounds(itemLayout);
        switchLayout.scaleToBounds(itemLayout);
        deleteLayout.scaleToBounds(itemLayout);
        // Only the switch is a real child; it is measured and laid out with its scaled box, and
        // everything else is painted.
        switchLayout.measureView(switchView);
        timePaint.setTextSize(timeLayout.height * 0.9f);
        infoPaint.setTextSize(infoLayout.height * 0.7f);
        setMeasuredDimension(standardLayout.width, itemLayout.height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        switchLayout.layoutView(switchView);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mAlarm == null) {
            return;
        }
        canvas.save();
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        // alarmTime is read as seconds: 27000 gives 450 minutes, shown as 07:30, and the % 24
        // wraps values past a day, so 90000 shows 01:00.
        int minutes = (int) (mAlarm.alarmTime / 60);
        drawText(canvas, String.format(Locale.CHINA, "%02d:%02d", minutes / 60 % 24, minutes % 60), timePaint, timeLayout);
        String info = getDays();
        if (mAlarm.channelName != null) {
            info += "  " + mAlarm.channelName;
        }
        drawText(canvas, info, infoPaint, infoLayout);
        if (manage) {
            Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCacheByParent(getResources(), hash,
                    ThemeManager.getResId("delete"));
            canvas.drawBitmap(bitmap, null, deleteLayout.getRect(), iconPaint);
        }
        canvas.restore();
    }

    private void drawText(Canvas canvas, String text, TextPaint paint, ViewLayout layout) {
        text = TextUtils.ellipsize(text, paint, layout.width, TextUtils.TruncateAt.END).toString();
        paint.getTextBounds(text, 0, text.length(), textBound);
        canvas.drawText(text, layout.leftMargin, layout.topMargin + (layout.height - textBound.top - textBound.bottom) / 2f, paint);
    }

    /**
     * "仅一次" for a single alarm, "每天" for every day, else the days from Monday on.
     */
    private String getDays() {
        if (!mAlarm.repeat) {
            return "仅一次";
        }
        // A zero mask or all seven low bits set both mean every day; bits above the seventh are
        // ignored by the mask.
        if (mAlarm.dayOfWeek == 0 || (mAlarm.dayOfWeek & 0x7F) == 0x7F) {
            return "每天";
        }
        StringBuilder days = new StringBuilder("周");
        // i runs 1..7 and i % 7 maps 7 to 0, so Monday comes first and Sunday last: mask 0x41
        // gives 周六日.
        for (int i = 1; i <= 7; i++) {
            if ((mAlarm.dayOfWeek & (1 << (i % 7))) != 0) {
                days.append(DAYS[i % 7]);
            }
        }
        return days.toString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!manage) {
            return false;
        }
        // Hit test against the scaled delete box in view coordinates, done for every event.
        boolean onDelete = deleteLayout.getRect().contains((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                deletePressed = onDelete;
                // Returning false when the press misses the mark gives up the rest of that
                // gesture.
                return onDelete;
            case MotionEvent.ACTION_UP:
                // Delete fires only when both the press and the release land on the mark.
                if (deletePressed && onDelete) {
                    dispatchActionEvent("deleteAlarm", null);
                }
                deletePressed = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                deletePressed = false;
                break;
        }
        return true;
    }
}
