/*
 * Draws the player's program panel: a large time readout at the top, the program title wrapped
 * into lines in the middle, and a row of broadcaster nicknames with a label along the bottom.
 * update() receives nodes, progress and play status from outside and stores them in fields that
 * onDraw reads. ClockManager ticks arrive through onClockTime and drive the time text: wall-clock
 * time for live play, start time plus progress for replay, and time remaining for on-demand.
 * onMeasure must run before drawing, because it scales the layouts, sets text sizes, re-splits the
 * title and builds the hit rectangles. Taps inside those rectangles and long enough flings become
 * action events for a listener.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.alarm.ClockManager;
import fm.qingting.qtradio.fm.PlayStatus;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.AuthorItem;
import fm.qingting.qtradio.model.BroadcasterNode;
import fm.qingting.qtradio.model.Clock;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.ProgramNode;
import fm.qingting.qtradio.model.RootNode;
import fm.qingting.qtradio.model.SharedCfg;
import fm.qingting.utils.QTMSGManage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The view registers itself with the ClockManager singleton in its constructor to receive ticks.
 * It also acts as its own GestureDetector listener, and only flings consume events through that
 * listener.
 */
public class PlayProgramInfoView extends ViewImpl implements ClockManager.IClockListener, GestureDetector.OnGestureListener {
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 375, 480, 375, 0, 0, ViewLayout.FILL);
    private final ViewLayout timeLayout = standardLayout.createChildLT(400, 90, 32, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout titleLayout = standardLayout.createChildLT(480, 50, 32, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout broadcastersLayout = standardLayout.createChildLT(480, 30, 32, 0, ViewLayout.SCALE_FLAG_SLTCW);
    /**
     * The 9x9 reminder icon. Its left margin is reused as the gap between the end of a title line
     * and the icon.
     */
    private final ViewLayout labelLayout = ViewLayout.createViewLayoutWithBoundsLT(9, 9, 480, 375, 5, 117, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

    /**
     * Spacings in design units. resize() converts them to pixels as width * value / 480; for
     * example, a 720-pixel-wide view gets timeSpace 720 * 6 / 480 = 9.
     */
    private final int TIME_SPACE = 6;
    private final int DJ_SPACE = 20;
    private final int ICON_SPACE = 10;
    private final int STANDARD_WIDTH = 480;
    private int timeSpace = TIME_SPACE;
    private int djSpace = DJ_SPACE;
    private int iconSpace = ICON_SPACE;
    private DrawFilter filter = SkinManager.getInstance().getDrawFilter();

    private Paint mPaint = null;

    private Paint minutesPaint = null;              //分钟的paint
    private Paint secondsPaint = null;              //秒钟的paint
    private TextPaint titlePaint = null;         //标题的paint
    private Paint broadPaint = null;                //主播的paint
    private Paint djPaint = null;                   //dj文字的paint

    /**
     * Placeholder texts, shown until the first clock tick or progress update overwrites them.
     */
    private String minutesText = "19:19";           //分钟
    private String secondsText = ":19";             //秒钟
    private String timerText = "";
    /**
     * Set by onTimeStart for type 2 clocks and cleared by onTimeStop or onTimerRemoved.
     * updateTime(int) refreshes timerText only while this is true.
     */
    private boolean timerAvailable = false;
    private String title = "节目单加载中...";              //标题
    private List<BroadcasterNode> broadcasterNodes = new ArrayList<BroadcasterNode>();
    private String dj = "主播";
    private Node currentNode = null;
    /**
     * The time fields are treated as seconds by the formatters (divided by 3600 and 60).
     * playProgress is an offset from startTime for replay and an elapsed amount out of totalLength
     * for on-demand.
     */
    private long totalLength = 0;
    private long playProgress = 0;//当前所在位置
    private long startTime = 0;//开始播放点

    /**
     * Selects the format updateTime uses: remaining time for ONDEMAND, start plus progress for
     * REPLAY, and wall clock or start plus progress for LIVE.
     */
    private ProcessBarViewNew.PLAY_TYPE playType = ProcessBarViewNew.PLAY_TYPE.LIVE;//播放类型
    /**
     * Holds PlayStatus values. Progress advances on ticks only while this is not STOP, BUFFER,
     * CONNECTING or ERROR.
     */
    private int mState = 0;//播放状态

    private final int REMIND_BLINK_PACE = 20;
    private int remind_blink_cnt = 0;
    private boolean remind_blink = true;
    private boolean titleClicked = true;
    private boolean broadcastClicked = true;
    private boolean acc = true;
    private int bufferDegree = 0;

    private GestureDetector gestureDetector;

    public PlayProgramInfoView(Context context) {
        super(context);

        // These persisted flags record whether the user has ever tapped the title or a
        // broadcaster, so that state carries across view instances.
        titleClicked = SharedCfg.getInstance(this.getContext()).hasTitleClicked();
        broadcastClicked = SharedCfg.getInstance(this.getContext()).hasBroadcastClicked();
        gestureDetector = new GestureDetector(this);
        ClockManager.getInstance().addListener(this);
        // The paints already exist here: the instance initializer near the end of the class runs
        // after super() and before this constructor body.
        thinTypeFace = Typeface.createFromAsset(
                context.getAssets(), "fonts/QingTingThin.ttf");
        minutesPaint.setTypeface(thinTypeFace);
        minutesPaint.setColor(Color.WHITE);
        secondsPaint.setTypeface(thinTypeFace);
        secondsPaint.setColor(Color.WHITE);
        titlePaint.setColor(ThemeManager.getPlayerProgramInfoColor());
        broadPaint.setColor(ThemeManager.getPlayerProgramInfoColor());
        djPaint.setColor(ThemeManager.getPlayerProgramInfoColor());
    }

    /**
     * Dispatches on a case-insensitive type string, and casts param to the type each branch
     * expects. A mismatched param type throws ClassCastException.
     */
    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("program")) {
            Node node = (Node) param;
            // A repeated update with an equal node only takes playType from the root's current
            // play mode (back to live from an instant replay). A new node also resets progress to
            // 0. Title, broadcasters and times change only when nodeName is "program".
            if (currentNode == null || (!currentNode.equals(node))) {
                currentNode = node;

                if (currentNode.nodeName.equalsIgnoreCase("program")) {
                    ProgramNode programNode = (ProgramNode) currentNode;
                    title = programNode.title;
                    splitIntoLines(title);
                    broadcasterNodes = programNode.mLstBroadcasters;
                    totalLength = programNode.getDuration();
                    startTime = programNode.startTime();
                    playProgress = 0;
                }
            }
                // NORMALPLAY maps to LIVE and REPLAY to REPLAY. Any other play mode leaves
                // playType unchanged.
                switch (InfoManager.getInstance().root().currentPlayMode()) {
                    case NORMALPLAY:
                        playType = ProcessBarViewNew.PLAY_TYPE.LIVE;
                        break;
                    case REPLAY:
                        playType = ProcessBarViewNew.PLAY_TYPE.REPLAY;
                        break;
                    default:
                        break;
                }
                invalidate();
        } else if (type.equalsIgnoreCase("ondemandProgram")) {
            // An on-demand update always replaces the node and sets ONDEMAND. Title, broadcasters,
            // length and progress change only when the node's name is "ondemandProgram".
            currentNode = (Node) param;
            playType = ProcessBarViewNew.PLAY_TYPE.ONDEMAND;
            if (currentNode.nodeName.equalsIgnoreCase("ondemandProgram")) {
                OnDemandProgramNode demandProgramNode = (OnDemandProgramNode) currentNode;
                // Downloaded programs get an empty broadcaster list. Any other on-demand program
                // copies its parent album's authors into new BroadcasterNode objects, which
                // requires the parent to be an AlbumNode.
                if (demandProgramNode.type != null && demandProgramNode.type.equalsIgnoreCase("DownloadProgram")) {
                    title = demandProgramNode.title;
                    splitIntoLines(title);
                    broadcasterNodes = new ArrayList<BroadcasterNode>();
                } else {
                    title = demandProgramNode.title;
                    splitIntoLines(title);
                    List<BroadcasterNode> blist = new ArrayList<BroadcasterNode>();
                    Iterator<AuthorItem> iterator = ((AlbumNode) currentNode.parent).lstBroadcasters.iterator();
                    while (iterator.hasNext()) {
                        BroadcasterNode node = new BroadcasterNode();
                        node.updateInfoByAuthor(iterator.next());
                        blist.add(node);
                    }
                    broadcasterNodes = blist;
                }
                totalLength = demandProgramNode.getDuration();
                playProgress = 0;
            }
            invalidate();
        } else if (type.equalsIgnoreCase("refreshTime")) {
            // param is a Float fraction of the total length. For example, totalLength 1800 and p
            // 0.25 give playProgress 450, which is then formatted immediately.
            float p = (Float) param;
            playProgress = (long) (totalLength * p);
            updateTime();
        } else if (type.equalsIgnoreCase("refreshSeek")) {
            // param is an absolute Long position. Only the time band is invalidated; the text
            // itself is reformatted on the next tick or refreshTime.
            playProgress = (Long) param;
            if (timeRect != null) {
                invalidate(timeLayout.getRect());
            }
        } else if (type.equalsIgnoreCase("playStatus")) {
            // Only stored here. It takes effect when the next tick decides whether progress
            // advances.
            mState = (Integer) param;
        } else if (type.equalsIgnoreCase("playModechanged")) {
            // Forces REPLAY regardless of param, until a later program update maps the root's play
            // mode again.
            playType = ProcessBarViewNew.PLAY_TYPE.REPLAY;
            invalidate();
        } else if (type.equalsIgnoreCase("showTimer")) {
            handleTimerEvent();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The draw filter is set inside a save/restore pair, so the canvas leaves this view with
        // its previous state.
        canvas.save();
        canvas.setDrawFilter(filter);

        //draw time
        drawTime(canvas);

        //draw title
        drawTitle(canvas, timeLayout.height, standardLayout.height - broadcastersLayout.height);

        //draw broadcasters
        drawBroadcasters(canvas);

        canvas.restore();
    }

    /**
     * The minutes baseline equals the text's own height, so the digits start at the top edge. The
     * seconds follow after timeSpace, and the reminder icon follows the seconds.
     */
    private void drawTime(Canvas canvas) {
        //draw minutes
        minutesPaint.getTextBounds(minutesText, 0, minutesText.length(), textBounds);
        // Text height from the bounds. For example, bounds top -80 and bottom 2 give a baseline of
        // 82.
        int bottom = textBounds.bottom - textBounds.top;
        canvas.drawText(minutesText, timeLayout.leftMargin, bottom, minutesPaint);
        // Right edge plus left bearing of the minutes text gives the x where the seconds begin.
        int xoffset = timeLayout.leftMargin + textBounds.right + textBounds.left;
        //draw seconds
        secondsPaint.getTextBounds(secondsText, 0, secondsText.length(), textBounds);
        canvas.drawText(secondsText, timeSpace + xoffset, bottom, secondsPaint);

        Bitmap remindBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("remind_triangular"));
        // generateRect places broadRemindRect with its bottom at y 0, so this offset moves it to
        // just after the seconds at the seconds' top-of-descent. The matching negative offset
        // afterwards returns the shared rect to its origin; without it, each draw would push the
        // icon further away.
        broadRemindRect.offset(textBounds.width() + xoffset + timeSpace, bottom - textBounds.bottom);
        canvas.drawBitmap(remindBitmap, null, broadRemindRect, mPaint);
        broadRemindRect.offset(-xoffset - textBounds.width() - timeSpace, -bottom + textBounds.bottom);
    }

    /**
     * Draws the title lines between top (bottom of the time band) and bottom (top of the
     * broadcaster band), then the reminder icon after the last drawn line if it fits.
     */
    private void drawTitle(Canvas canvas, int top, int bottom) {
        if (stringinfoList == null || stringinfoList.size() == 0)
            return;
        int remindLeft = 0;
        int remindBottom = 0;
        if (stringinfoList.size() == 1) {
            String name = stringinfoList.get(0);
            titlePaint.getTextBounds(name, 0, name.length(), textBounds);
            // This baseline centres the text box between top and bottom. For example, top 90,
            // bottom 345 and bounds -40..10 give (435 + 30) / 2 = 232, so the text spans 192..242
            // around the midpoint 217.5.
            canvas.drawText(name, titleLayout.leftMargin, (top + bottom - textBounds.top - textBounds.bottom) / 2, titlePaint);
            remindLeft = titleLayout.leftMargin + textBounds.left + textBounds.right + labelLayout.leftMargin;
            remindBottom = (top + bottom - textBounds.top - textBounds.bottom) / 2;

        } else if (stringinfoList.size() == 2) {
            String upperName = stringinfoList.get(0);
            titlePaint.getTextBounds(upperName, 0, upperName.length(), textBounds);
            // For typical text, top + bottom of the bounds is negative. With bounds -40..10 the
            // sum is -30, so the upper baseline sits at mid - 10 and the lower one (below) at mid
            // + 40.
            canvas.drawText(upperName, titleLayout.leftMargin, (top + bottom) / 2 + (textBounds.top + textBounds.bottom) / 3, titlePaint);

            String downName = stringinfoList.get(1);
            titlePaint.getTextBounds(downName, 0, downName.length(), textBounds);
            canvas.drawText(downName, titleLayout.leftMargin, (top + bottom) / 2 - (textBounds.top + textBounds.bottom) * 4 / 3, titlePaint);
            remindLeft = titleLayout.leftMargin + textBounds.left + textBounds.right + labelLayout.leftMargin;
            remindBottom = (top + bottom) / 2 - (textBounds.top + textBounds.bottom) * 4 / 3;
        } else {
            // With three or more lines, only the first two are drawn and the second is ellipsized
            // to the remaining width. remindLeft 20000 exceeds any width, so the check below skips
            // the icon.
            String upperName = stringinfoList.get(0);
            titlePaint.getTextBounds(upperName, 0, upperName.length(), textBounds);
            canvas.drawText(upperName, titleLayout.leftMargin, (top + bottom) / 2 + (textBounds.top + textBounds.bottom) / 3, titlePaint);

            String downName = TextUtils.ellipsize(stringinfoList.get(1) + "哈哈", titlePaint, standardLayout.width - titleLayout.leftMargin, TextUtils.TruncateAt.END).toString();
            canvas.drawText(downName, titleLayout.leftMargin, (top + bottom) / 2 - (textBounds.top + textBounds.bottom) * 4 / 3, titlePaint);
            remindLeft = 20000;
        }
        // The icon is drawn only when it fits entirely to the right of the last drawn line.
        if (remindLeft + labelLayout.width <= standardLayout.width) {
            int i;
            if (!titleClicked && remind_blink && (remind_blink_cnt % 2) == 0) {
                i = ThemeManager.getResId("remind_triangular");
            } else {
                i = ThemeManager.getResId("remind_triangular");
            }
            Bitmap remindeBitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, i);
            // Same offset-then-undo pattern as in drawTime, because titleRemindRect is anchored
            // with its bottom at 0.
            titleRemindRect.offset(remindLeft, remindBottom);
            canvas.drawBitmap(remindeBitmap, null, titleRemindRect, mPaint);
            titleRemindRect.offset(-remindLeft, -remindBottom);
        }
    }

    /**
     * Shared scratch rectangle reused by every getTextBounds call in this class. Its contents are
     * valid only until the next measurement.
     */
    private Rect textBounds = new Rect();
    private List<String> stringinfoList = new ArrayList<String>();

    /**
     * Chooses a title text size, then rebuilds stringinfoList. An empty or null title returns
     * before clearing, so the previous lines stay on screen.
     */
    public void splitIntoLines(String textinfo) {
        if (title == null || title.equalsIgnoreCase("")) return;
        remind_blink_cnt = 0;
        remind_blink = true;
        titlePaint.setTextSize(titleLayout.height);
        titlePaint.getTextBounds(title, 0, title.length(), textBounds);
        float originWidth = textBounds.width();
        // The size shrinks in steps of 100%, 90% and 80% of the line height, against the width
        // left after the margin and timeSpace. At 80% there is no further check; longer text wraps
        // instead.
        if (originWidth > standardLayout.width - titleLayout.leftMargin - timeSpace) {
            titlePaint.setTextSize(titleLayout.height * 0.9f);
            titlePaint.getTextBounds(title, 0, title.length(), textBounds);
            float scaledWidth = textBounds.width();
            if (scaledWidth > standardLayout.width - titleLayout.leftMargin - timeSpace) {
                titlePaint.setTextSize(titleLayout.height * 0.8f);
            }
        }
        // Cleared only after the size is chosen, because the wrapping below measures with that
        // final size.
        stringinfoList.clear();
        int lineStart = 0;
        int lineEnd = 0;
        int total = textinfo.length();
        if (total == 0) return;
        // Grows the current line one character at a time. When a line stops fitting, it ends
        // before the last character and the next line starts with that character. A one-character
        // title becomes one line, and the last partial line is added when lineEnd reaches the end.
        while (true) {
            if (total == 1) {
                stringinfoList.add(textinfo);
                return;
            } else if (lineEnd == total) {
                String info = textinfo.substring(lineStart, lineEnd);
                stringinfoList.add(info);
                return;
            } else {
                lineEnd++;
                // Measures the character range [lineStart, lineEnd) with the chosen size.
                titlePaint.getTextBounds(textinfo, lineStart, lineEnd, textBounds);
                if (textBounds.width() > standardLayout.width - titleLayout.leftMargin - timeSpace) {
                    String info = textinfo.substring(lineStart, lineEnd - 1);
                    stringinfoList.add(info);
                    // lineEnd is left where it is, so the next pass measures the carried-over
                    // character together with the following one.
                    lineStart = lineEnd - 1;
                }
            }
        }
    }

    /**
     * Draws nicknames left to right on the bottom edge, djSpace apart, with the dj label after the
     * last one. Null or blank nicks are skipped and do not take an index.
     */
    private void drawBroadcasters(Canvas canvas) {
        if (broadcasterNodes == null || broadcasterNodes.size() == 0) return;
        //draw broadcasters
        int bottom = standardLayout.height;
        Iterator<BroadcasterNode> iterator = broadcasterNodes.iterator();
        int xoffset = broadcastersLayout.leftMargin;
        int index = 0;
        while (iterator.hasNext()) {
            String broadcaster = iterator.next().nick;
            if (broadcaster != null && broadcaster.trim().length() > 0) {
                broadPaint.getTextBounds(broadcaster, 0, broadcaster.length(), textBounds);
                canvas.drawText(broadcaster, xoffset, bottom - textBounds.bottom, broadPaint);
                // Records the drawn nick's horizontal span under its drawn position, for
                // handleBroadcastEvent to hit-test.
                markPosition(index, xoffset, xoffset + textBounds.width());

                BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("remind_triangular"));
                broadRemindRect.offset(textBounds.width() + xoffset, bottom - textBounds.bottom);
                broadRemindRect.offset(-xoffset - textBounds.width(), -bottom + textBounds.bottom);

                // The next nick starts after this one's width plus djSpace.
                xoffset += textBounds.width() + djSpace;
                index++;
            }
        }

        //draw dj
        if (index > 0) {
            djPaint.getTextBounds(dj, 0, dj.length(), textBounds);
            canvas.drawText(dj, xoffset, bottom - textBounds.bottom, djPaint);
        }
    }

    private boolean isSeleted = false;

    /**
     * Horizontal span of one drawn nickname in view pixels.
     */
    class broadPosition {
        public float startPositon = 0;
        public float endPosition = 0;

        public broadPosition(float _start, float _end) {
            startPositon = _start;
            endPosition = _end;
        }

        public float getMiddlePoint() {
            return (startPositon + endPosition) / 2;
        }
    }

    /**
     * Holds up to five spans. markPosition ignores any nick beyond the fifth, so only the first
     * five can be tapped.
     */
    private broadPosition[] broadcastPosition = new broadPosition[5];
    private float timerPosition = 0;
    private int selectedDj = -1;

    private void markPosition(int index, float start, float end) {
        if (index < broadcastPosition.length)
            broadcastPosition[index] = new broadPosition(start, end);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                isSeleted = false;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                isSeleted = false;
                invalidate();
                handleTouchEvent(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Hit tests run in a fixed order: the title area, then the broadcaster band, then the time
     * band. The rectangles come from generateRect and are valid only after onMeasure.
     */
    private void handleTouchEvent(float x, float y) {
        if (mTitleRect.contains((int) x, (int) y))
            handleTitleEvent();
        else if (mBroadRect.contains((int) x, (int) y))
            handleBroadcastEvent(x);
        else if (timeLayout.getRect().contains((int) x, (int) y))
            handleTimerEvent();
    }

    /**
     * Persists the first tap on the title, sends a statistics message, then dispatches
     * "selectedTitle" with the horizontal centre, the title area's extent and the current node.
     */
    private void handleTitleEvent() {
        if (!titleClicked) {
            SharedCfg.getInstance(this.getContext()).setTitleClicked();
            titleClicked = true;
        }
        QTMSGManage.getInstance().sendStatistcsMessage("playview_click", "title");
        Map<String, Object> temp = new HashMap<String, Object>();
        temp.put("left", standardLayout.width / 2.0f);
        // The value is the view height minus the time band height, i.e. the height of everything
        // below the time band.
        temp.put("bottom", (float) (standardLayout.height - timeLayout.height));
        temp.put("top", (float) (timeLayout.height));
        temp.put("node", currentNode);
        this.dispatchActionEvent("selectedTitle", temp);
    }

    private void handleBroadcastEvent(float x) {
        // The scan stops at the first empty slot. A hit needs x strictly inside a span, and the
        // span's midpoint is passed on as the anchor.
        for (int i = 0; i < broadcastPosition.length; i++) {
            if (broadcastPosition[i] == null)
                return;
            else {
                if (x > broadcastPosition[i].startPositon && x < broadcastPosition[i].endPosition) {
                    dispatchBroadcastEvent(i, broadcastPosition[i].getMiddlePoint());
                    return;
                }
            }
        }
    }

    private void handleTimerEvent() {
        QTMSGManage.getInstance().sendStatistcsMessage("playview_click", "time");
        // The anchor is the horizontal centre at the bottom of the time band.
        Point point = new Point(standardLayout.width / 2, timeLayout.height);
        this.dispatchActionEvent("selectTimer", point);
    }


    private void dispatchBroadcastEvent(int index, float x) {
        // The index must be within the node list. If it is not, the tap does nothing.
        if (broadcasterNodes != null && broadcasterNodes.size() > 0 && broadcasterNodes.size() > index) {
            if (!broadcastClicked) {
                SharedCfg.getInstance(this.getContext()).setBroadcastClicked();
                broadcastClicked = true;
            }
            QTMSGManage.getInstance().sendStatistcsMessage("playview_click", "broadcaster");
            Map<String, Object> temp = new HashMap<String, Object>();
            // The anchor sits at the nickname's middle and at the top of the broadcaster band.
            Point point = new Point((int) x, standardLayout.height - broadcastersLayout.height);
            temp.put("point", point);
            temp.put("djnode", broadcasterNodes.get(index));
            this.dispatchActionEvent("selectBroadcaster", temp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        standardLayout.scaleToBounds(viewWidth, viewHeight);
        timeLayout.scaleToBounds(standardLayout);
        titleLayout.scaleToBounds(standardLayout);
        broadcastersLayout.scaleToBounds(standardLayout);
        labelLayout.scaleToBounds(standardLayout);

        // Text sizes follow the band heights. The minutes use 1.3 times the time band, so 90
        // design units give 117, and the seconds use half of that.
        minutesPaint.setTextSize(timeLayout.height * 1.3f);
        secondsPaint.setTextSize(timeLayout.height * 0.65f);
        titlePaint.setTextSize(titleLayout.height);
        broadPaint.setTextSize(broadcastersLayout.height);
        djPaint.setTextSize(broadcastersLayout.height * 0.7f);

        resize();
        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    private Rect timeRect = new Rect();
    private Rect titleRemindRect = new Rect();
    private Rect broadRemindRect = new Rect();
    private Rect mTitleRect = new Rect();
    private Rect mBroadRect = new Rect();

    /**
     * Both reminder rects are anchored with their bottom at y 0, so drawing can offset them to a
     * baseline. The hit rects are the title area between the two bands and the full-width bottom
     * strip.
     */
    private void generateRect() {
        timeRect = timeLayout.getRect();
        titleRemindRect.set(0, -labelLayout.height, labelLayout.width, 0);
        broadRemindRect.set(labelLayout.leftMargin / 2, -labelLayout.height, labelLayout.leftMargin / 2 + labelLayout.width, 0);
        mTitleRect.set(titleLayout.leftMargin, timeLayout.height, standardLayout.width, standardLayout.height - broadcastersLayout.height);
        mBroadRect.set(broadcastersLayout.leftMargin, standardLayout.height - broadcastersLayout.height, standardLayout.width, standardLayout.height);
    }

    private void resize() {
        // Integer arithmetic truncates, so small views can get a spacing of 0.
        timeSpace = standardLayout.width * TIME_SPACE / STANDARD_WIDTH;
        djSpace = standardLayout.width * DJ_SPACE / STANDARD_WIDTH;
        iconSpace = standardLayout.width * ICON_SPACE / STANDARD_WIDTH;
        splitIntoLines(title);
        generateRect();
    }

    /**
     * Called after refreshTime. It formats remaining time for on-demand, or start plus progress
     * for live and replay, into hh:mm and :ss, and it never advances progress.
     */
    private void updateTime() {
        if (currentNode != null) {
            if (playType == ProcessBarViewNew.PLAY_TYPE.ONDEMAND) {
                // For example, totalLength 3725 and playProgress 100 leave 3625 seconds: 3625 /
                // 3600 = 1, (3625 / 60) % 60 = 0 and 3625 % 60 = 25, which gives "01:00" and
                // ":25".
                int leftTime = (int) (totalLength - playProgress);
                if (leftTime < 0)
                    leftTime = 0;
                int hour = leftTime / 3600;
                int minute = (leftTime / 60) % 60;
                int second = leftTime % 60;
                minutesText = String.format("%02d:%02d", hour, minute);
                secondsText = String.format(":%02d", second);
                if (isShown() && timeRect != null) {
                    invalidate(timeRect);
                }

                if (mState == PlayStatus.STOP || mState == PlayStatus.BUFFER || mState == PlayStatus.CONNECTING || mState == PlayStatus.ERROR) {
                    return;
                }
            }
            if (playType == ProcessBarViewNew.PLAY_TYPE.REPLAY || playType == ProcessBarViewNew.PLAY_TYPE.LIVE) {
                // For example, startTime 36000 plus progress 95 gives 36095, which formats as
                // "10:01" and ":35". Hours are not wrapped at 24.
                int currentTime = (int) (startTime + playProgress);
                if (currentTime < 0)
                    currentTime = 0;
                int hour = currentTime / 3600;
                int minute = (currentTime / 60) % 60;
                int second = currentTime % 60;
                minutesText = String.format("%02d:%02d", hour, minute);
                secondsText = String.format(":%02d", second);
                if (isShown() && timeRect != null) invalidate(timeRect);

                if (mState == PlayStatus.STOP || mState == PlayStatus.BUFFER || mState == PlayStatus.CONNECTING || mState == PlayStatus.ERROR) {
                } else
                    return;
            }
        }
    }

    /**
     * Caches the last countdown value, so timerText is reformatted only when the remaining seconds
     * change.
     */
    private int lastTimerLeftTime = 0;

    /**
     * Runs on each clock tick, with time in epoch seconds. It updates the countdown text, then the
     * main readout. On-demand and replay advance playProgress by one per tick while playing, so
     * the display keeps moving between external refreshes.
     */
    private void updateTime(int time) {
        if (timerAvailable) {
            ClockManager cm = ClockManager.getInstance();
            if (cm.getTimerAvailable()) {
                int leftTime = cm.getTimerLeft();
                if (leftTime < 0) leftTime = 0;
                if (leftTime != lastTimerLeftTime) {
                    lastTimerLeftTime = leftTime;
                    // Three-digit minutes from 100 upward. For example, 6125 s becomes "102'05",
                    // while 125 s becomes "02'05".
                    if (lastTimerLeftTime / 60 >= 100)
                        timerText = String.format("%03d'%02d", lastTimerLeftTime / 60, lastTimerLeftTime % 60);
                    else timerText = String.format("%02d'%02d", lastTimerLeftTime / 60, lastTimerLeftTime % 60);
                }
            }
        }
        // This branch is used only for on-demand and replay; live play, or having no node, falls
        // to the wall clock below.
        if (currentNode != null && playType != ProcessBarViewNew.PLAY_TYPE.LIVE) {
            if (playType == ProcessBarViewNew.PLAY_TYPE.ONDEMAND) {
                int leftTime = (int) (totalLength - playProgress);
                if (leftTime < 0)
                    leftTime = 0;
                int hour = leftTime / 3600;
                int minute = (leftTime / 60) % 60;
                int second = leftTime % 60;
                minutesText = String.format("%02d:%02d", hour, minute);
                secondsText = String.format(":%02d", second);
                if (isShown() && timeRect != null) {
                    invalidate(timeRect);
                }

                // 仅在播放中时推进进度
                if (mState != PlayStatus.STOP && mState != PlayStatus.BUFFER && mState != PlayStatus.CONNECTING && mState != PlayStatus.ERROR) {
                    // The value just shown is the one before this increment. When not playing, the
                    // method returns without advancing.
                    playProgress += 1;
                } else
                    return;
            }
            // Replay also shows the value first, then advances one second while playing.
            if (playType == ProcessBarViewNew.PLAY_TYPE.REPLAY) {
                int currentTime = (int) (startTime + playProgress);
                if (currentTime < 0)
                    currentTime = 0;
                int hour = currentTime / 3600;
                int minute = (currentTime / 60) % 60;
                int second = currentTime % 60;
                minutesText = String.format("%02d:%02d", hour, minute);
                secondsText = String.format(":%02d", second);
                if (isShown() && timeRect != null) invalidate(timeRect);

                if (mState == PlayStatus.STOP || mState == PlayStatus.BUFFER || mState == PlayStatus.CONNECTING || mState == PlayStatus.ERROR) {
                } else
                    playProgress += 1;
            }
        } else {
            // Converts the tick's epoch seconds to the device's local time of day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis((long) time * 1000);
            minutesText = String.format("%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            secondsText = String.format(":%02d", calendar.get(Calendar.SECOND));
            if (isShown() && timeRect != null) invalidate(timeRect);
        }

    }

    @Override
    public void onClockTime(int time) {
        updateTime(time);
    }

    @Override
    public void onTime(Clock clock) {

    }

    @Override
    public void onTimeStart(Clock clock) {
        // Only type 2 clocks mark the countdown as running; other clock types are ignored.
        if (clock.type == 2) timerAvailable = true;
    }

    @Override
    public void onTimeStop(Clock clock) {
        // When a type 2 clock stops, the countdown text is cleared and "QTquit" is dispatched to
        // the listener.
        if (clock.type == 2) {
            timerAvailable = false;
            timerText = "";
            invalidate();
            this.dispatchActionEvent("QTquit", null);
        }
    }

    @Override
    public void onRefresh(List<Clock> alarms) {

    }

    /**
     * Loaded from the app's assets in the constructor and applied to both time paints.
     */
    private Typeface thinTypeFace;

    {
        // This initializer runs before the constructor body, so every paint exists by the time the
        // constructor styles them.
        mPaint = new Paint();

        minutesPaint = new Paint();

        secondsPaint = new Paint();

        titlePaint = new TextPaint();

        broadPaint = new Paint();
        djPaint = new Paint();

    }

    @Override
    public void onTimerRemoved() {
        // Clears the countdown like onTimeStop does, but without dispatching "QTquit".
        timerAvailable = false;
        timerText = "";
        invalidate();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false does not stop fling detection here, because onTouchEvent passes every
        // event to the detector itself.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Horizontal movement over 8% of the width is checked first, then vertical movement over 10%
     * of the height; for a 480-wide view the horizontal threshold is 38.4 pixels. Right-to-left or
     * upward flings dispatch "playNext", and the opposite directions dispatch "playPre". A
     * diagonal fling past both thresholds follows the horizontal rule.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean ret = false;
        if (Math.abs(e1.getX() - e2.getX()) > standardLayout.width * 0.08f) {
            if (e1.getX() > e2.getX()) {
                dispatchActionEvent("playNext", null);
            } else {
                dispatchActionEvent("playPre", null);
            }
            ret = true;
            isSeleted = false;
        } else if (Math.abs(e1.getY() - e2.getY()) > standardLayout.height * 0.1f) {
            if (e1.getY() > e2.getY()) {
                dispatchActionEvent("playNext", null);
            } else {
                dispatchActionEvent("playPre", null);
            }
            ret = true;
            isSeleted = false;
        }
        return ret;
    }
}
