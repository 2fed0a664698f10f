/*
 * Draws a scaled bottom bar for the playing screen, with a menu or drag button on the left, the
 * current node's title in the centre and a favourite button on the right, and turns taps on it
 * into actions. update() supplies the node to show and the normal or alternate state.
 * onInfoUpdated() recomputes the favourite flag when listener type 0 fires. onMeasure() must run
 * before drawing or hit-testing, because it builds the rectangles both rely on. A press marks a
 * region on down, is dropped if the finger slides into another region, and on up either dispatches
 * that region's action or toggles the favourite.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;

import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.AlbumNode;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.model.RadioChannelNode;
import fm.qingting.qtradio.model.RootNode;

public class PlayBottomBarView extends ViewImpl implements RootNode.IInfoUpdateEventListener {
    /**
     * The base design is 480x70 units. onMeasure scales it to the real bounds, and the child
     * layouts are scaled from it.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 70, 480, 70, 0, 0, ViewLayout.FILL);
    /**
     * A 52x52 button with a 10-unit side margin, used mirrored for both the left and the right
     * button.
     */
    private final ViewLayout buttonLayout = standardLayout.createChildLT(52, 52, 10, 0, ViewLayout.SCALE_FLAG_SLTCW);
    /**
     * Only its height, which sets the text size, and its width, which bounds the ellipsized title,
     * are used.
     */
    private final ViewLayout titleLayout = standardLayout.createChildLT(480, 35, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * These rectangles start empty and are rebuilt by generateRect() on every measure.
     */
    private Rect mBgRect = new Rect();
    private Rect mDragRect = new Rect();
    private Rect mFavRect = new Rect();

    private Paint mPaint = new Paint();
    private TextPaint mTitlePaint = new TextPaint();
    private Rect mTextBound = new Rect();

    /**
     * Set on down and cleared when the finger slides into another region; ACTION_UP acts only
     * while this is set.
     */
    private boolean mInTouchMode = false;

    private float mLastMotionX = 0;

    private Node mCurrentNode;
    /**
     * -1 means nothing is pressed. Otherwise it holds the region from getSelectedIndex(), and
     * onDraw uses it to choose highlighted bitmaps.
     */
    private int mSelectedIndex = -1;

    /**
     * True when mCurrentNode is in the personal collection. It picks the favourite icon and
     * decides whether a tap adds or deletes.
     */
    private boolean mFaved;
    /**
     * When false, the drag-down icon is shown, the favourite button is neither drawn nor
     * hit-tested, and any tap restores the normal state.
     */
    private boolean mIsNormal = true;

    public PlayBottomBarView(Context context) {
        super(context);
        mTitlePaint.setColor(Color.WHITE);

        // Registers for type 0, which is the only type onInfoUpdated handles.
        InfoManager.getInstance().root().registerInfoUpdateListener(this, 0);
    }

    @Override
    public void update(String type, Object param) {
        // "setBottomInfo" swaps the shown node and recomputes the favourite flag from the
        // collection.
        if (type.equalsIgnoreCase("setBottomInfo")) {
            mCurrentNode = (Node) param;
            mFaved = InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.isExisted(mCurrentNode);
            invalidate();
        } else if (type.equalsIgnoreCase("changeBottomBarState")) {
            // Unboxes the param, so anything other than a non-null Boolean throws.
            boolean temp = (boolean) param;
            // Repaints only when the state actually changes.
            if (mIsNormal != temp) {
                mIsNormal = temp;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        canvas.save();

        // Order matters: the background is drawn first so the buttons and title paint over it.
        drawBg(canvas, mSelectedIndex == 1);
        drawDragButton(canvas, mSelectedIndex == 0);
        drawFavButton(canvas, mSelectedIndex == 2);
        drawTitle(canvas);

        canvas.restore();
    }

    private void drawBg(Canvas canvas, boolean highlight) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("play_bottom_bg"));
        canvas.drawBitmap(bitmap, null, mBgRect, mPaint);
    }

    private void drawDragButton(Canvas canvas, boolean highlight) {
        // The normal state shows the menu icon and the alternate state the drag-down icon, each in
        // a pressed or plain variant.
        int resId = mIsNormal ? ThemeManager.getResId("miniplay_menu", highlight) : ThemeManager.getResId("play_drag_down", highlight);

        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, resId);
        canvas.drawBitmap(bitmap, null, mDragRect, mPaint);
    }

    private void drawFavButton(Canvas canvas, boolean highlight) {
        if (mIsNormal) {
            // Picks one of four icons: favourited or not, crossed with pressed or not.
            Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(
                    getResources(),
                    this,
                    mFaved ? (highlight ? ThemeManager.getResId("play_faved_s") : ThemeManager.getResId("play_faved")) : (highlight ? ThemeManager.getResId("play_fav_s") : ThemeManager.getResId("play_fav"))
            );
            canvas.drawBitmap(bitmap, null, mFavRect, mPaint);
        }
    }

    private void drawTitle(Canvas canvas) {
        String text = getTitle();
        // Leaves room for a button plus its margin on each side; at base size this is 480 - (52 +
        // 10) * 2 = 356.
        text = TextUtils.ellipsize(text, mTitlePaint, titleLayout.width - (buttonLayout.width + buttonLayout.leftMargin) * 2, TextUtils.TruncateAt.END).toString();

        mTitlePaint.getTextBounds(text, 0, text.length(), mTextBound);
        // Centres the measured glyph box rather than the baseline. top is negative above the
        // baseline, so subtracting top and bottom and halving places the box's midpoint at the
        // bar's centre.
        canvas.drawText(text, (standardLayout.width - mTextBound.left - mTextBound.right) / 2, (standardLayout.height - mTextBound.top - mTextBound.bottom) / 2, mTitlePaint);
    }

    private String getTitle() {
        // Picks the display field by nodeName, and each cast relies on nodeName matching the
        // node's class. A null node or an unlisted kind falls back to a fixed string.
        return mCurrentNode == null ? "闻太师" :
                mCurrentNode.nodeName.equalsIgnoreCase("channel") ? ((ChannelNode) mCurrentNode).name :
                        mCurrentNode.nodeName.equalsIgnoreCase("album") ? ((AlbumNode) mCurrentNode).title :
                                mCurrentNode.nodeName.equalsIgnoreCase("radiochannel") ? ((RadioChannelNode) mCurrentNode).channelName :
                                        mCurrentNode.nodeName.equalsIgnoreCase("ondemandprogram") ? ((OnDemandProgramNode) mCurrentNode).title : "闻太师";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        buttonLayout.scaleToBounds(standardLayout);
        titleLayout.scaleToBounds(standardLayout);

        // Text size is 70% of the scaled title height, for example 35 * 0.7 = 24.5 at base size.
        mTitlePaint.setTextSize(titleLayout.height * 0.7f);

        generateRect();

        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    private void generateRect() {
        mBgRect = new Rect(0, 0, standardLayout.width, standardLayout.height);
        // Vertically centred; at base size the left button is (10,9)-(62,61).
        mDragRect = new Rect(
                buttonLayout.leftMargin,
                (standardLayout.height - buttonLayout.height) / 2,
                buttonLayout.leftMargin + buttonLayout.width,
                (standardLayout.height + buttonLayout.height) / 2
        );
        // Mirror of the left button; at base size it is (418,9)-(470,61).
        mFavRect = new Rect(
                standardLayout.width - buttonLayout.width - buttonLayout.leftMargin,
                (standardLayout.height - buttonLayout.height) / 2,
                standardLayout.width - buttonLayout.leftMargin,
                (standardLayout.height + buttonLayout.height) / 2
        );
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mInTouchMode = true;
                mLastMotionX = event.getX();
                // Hit-testing uses only x, so a press anywhere vertically counts.
                mSelectedIndex = getSelectedIndex();
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mInTouchMode && mSelectedIndex > -1) {
                    mSelectedIndex = -1;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInTouchMode) {
                    mLastMotionX = event.getX();

                    // Sliding into another region cancels the press for the rest of the gesture:
                    // with mInTouchMode false, later moves and the up do nothing.
                    int temp = getSelectedIndex();
                    if (mSelectedIndex != temp) {
                        mInTouchMode = false;
                        mSelectedIndex = -1;
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mInTouchMode && mSelectedIndex > -1) {
                    int tempIndex = mSelectedIndex;
                    mSelectedIndex = -1;
                    // In the alternate state, a tap on any region only restores normal and hides
                    // the schedule; the pressed region is ignored.
                    if (!mIsNormal) {
                        mIsNormal = true;
                        invalidate();
                        EventDispacthManager.getInstance().dispatchAction("hideSchedule", null);
                        break;
                    }
                    switch (tempIndex) {
                        case 0:
                            EventDispacthManager.getInstance().dispatchAction("showSchedule", null);
                            break;
                        case 1:
                            dispatchActionEvent("showWheel", null);
                            break;
                        case 2:
                            // The flag flips locally right after add or delete; a type 0 info
                            // update can also recompute it from the collection.
                            if (!mFaved) {
                                InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.addFavNode(mCurrentNode);
                            } else {
                                InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.deleteFavNode(mCurrentNode);
                            }
                            mFaved = !mFaved;
                            invalidate();
                            break;
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Always consumes the event so the view keeps receiving move and up events for the
        // gesture.
        return true;
    }

    // 0: drag button, 1: bar background, 2: favourite button
    private int getSelectedIndex() {
        // The background is the default. x left of the drag button's right edge gives 0, and x at
        // or past the favourite button's left edge gives 2 only in the normal state. At base size,
        // x=30 gives 0, x=200 gives 1, and x=450 gives 2 in the normal state or 1 otherwise.
        int index = 1;
        if (mLastMotionX < mDragRect.right) {
            index = 0;
        } else if (mLastMotionX >= mFavRect.left && mIsNormal) {
            index = 2;
        }
        return index;
    }

    @Override
    public void onInfoUpdated(int type) {
        // Recomputes the flag from the collection, so changes made elsewhere update the icon.
        if (type == 0) {
            mFaved = InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.isExisted(mCurrentNode);
            invalidate();
        }
    }
}
