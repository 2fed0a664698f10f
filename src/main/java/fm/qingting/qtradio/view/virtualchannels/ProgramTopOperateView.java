/*
 * Draws a one-row action bar whose width is split evenly among its actions, and turns taps on it
 * into subscribe, share and batch-download actions for the node given through update. Touch
 * handling tracks a pressed slot: a press picks the slot under the finger, sliding to another slot
 * or below the bar drops it, and a release on a still-pressed slot runs that slot's action. The
 * subscribe label and the subscribe toggle both read mFaved, which update sets from the personal
 * collection for channel nodes or directly through setFavState. Sharing passes text and an icon to
 * the social share service after enabling its platforms.
 */
package fm.qingting.qtradio.view.virtualchannels;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;

import fm.qingting.framework.view.ViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.ChannelNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.ProgramNode;

import java.util.ArrayList;
import java.util.List;

public class ProgramTopOperateView extends ViewImpl {
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 60, 480,
            60, 0, 0, ViewLayout.FILL);
    private final ViewLayout itemLayout = standardLayout.createChildLT(480, 60, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout insideLayout = itemLayout.createChildLT(462, 59, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout titleLayout = itemLayout.createChildLT(100, 60, 0, 9, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout lineLayout = standardLayout.createChildLT(1, 60, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);

    private enum VirtualAction {
        COLLECTION, SHARE, DOWNLOAD, MEMBERS;

        /**
         * Only the subscribe action changes with the flag, showing its subscribed label when faved
         * is true.
         */
        public String getName(boolean faved) {
            String name = "已订阅";
            switch (this) {
                case COLLECTION:
                    name = faved ? "已订阅" : "订阅";
                    break;
                case SHARE:
                    name = "分享";
                    break;
                case DOWNLOAD:
                    name = "批量下载";
                    break;
                case MEMBERS:
                    name = "成员";
                    break;
            }
            return name;
        }
    }

    /**
     * Order matters because touch handling maps slot 0 to subscribe, 1 to share and 2 to download,
     * so init must add the actions in that order.
     */
    private List<VirtualAction> mActions = new ArrayList<VirtualAction>();
    private final DrawFilter filter = SkinManager.getInstance().getDrawFilter();
    private Rect mTextBound = new Rect();
    private final TextPaint mNamePaint = new TextPaint();
    private final TextPaint mNameHighlightPaint = new TextPaint();
    private final Paint mNormalBgPaint = new Paint();
    private final Paint mHighlightBgPaint = new Paint();
    private final Paint mLinePaint = new Paint();
    private final Paint mBgPaint = new Paint();
    /**
     * -1 means no slot is pressed; any other value is the slot drawn highlighted and acted on at
     * release.
     */
    private int mSelectedIndex = -1;
    private float mLastMotionX = 0;
    private float mLastMotionY = 0;
    private boolean mInTouchMode = false;
    /**
     * Starts true, so until setData sees a channel node the subscribe slot shows its subscribed
     * label and a tap tries to remove the node from favourites.
     */
    private boolean mFaved = true;

    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share",
            RequestType.SOCIAL);
    private Node mNode;

    public ProgramTopOperateView(Context context) {
        super(context);
        mNamePaint.setColor(ThemeManager.getTextColorSubInfo());
        mNameHighlightPaint.setColor(ThemeManager.getTextColorHighlight());
        mNormalBgPaint.setColor(ThemeManager.getOpBgColorNormal());
        mHighlightBgPaint.setColor(ThemeManager.getOpBgColorHighlight());
        mLinePaint.setColor(ThemeManager.getTextColorSubInfo());
        mBgPaint.setColor(ThemeManager.getOpBgColorNormal());
        init();
    }

    private void init() {
        mActions.add(VirtualAction.COLLECTION);
        mActions.add(VirtualAction.SHARE);
        mActions.add(VirtualAction.DOWNLOAD);
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("setData")) {
            if (param != null) {
                mNode = (Node) param;
                // Only nodes named channel refresh the flag; any other node keeps the previous
                // value.
                if (mNode.nodeName.equalsIgnoreCase("channel")) {
                    mFaved = InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode
                            .isExisted(mNode);
                }
                invalidate();
            }
        } else if (type.equalsIgnoreCase("setFavState")) {
            // param must be a Boolean.
            mFaved = (Boolean) param;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ((mActions == null) || (mActions.size() == 0))
            return;
        canvas.setDrawFilter(filter);
        canvas.save();
        drawBg(canvas);
        drawItems(canvas);
        canvas.restore();
    }

    private void drawBg(Canvas canvas) {
        canvas.drawRect(0, 0, itemLayout.width, itemLayout.height, mBgPaint);
        // The inner panel is centred horizontally: at base size it is 462 wide in a 480 slot,
        // leaving 9 on each side, and one unit shorter than the bar, so a strip of the outer
        // colour shows along the bottom.
        canvas.drawRect((itemLayout.width - insideLayout.width) / 2, 0,
                (itemLayout.width + insideLayout.width) / 2, insideLayout.height, mNormalBgPaint);
    }

    private void drawItems(Canvas canvas) {
        int itemCnt = mActions.size();
        for (int i = 0; i < itemCnt; i++) {
            // Slot widths use integer division; with width 480 and three actions each step is 160,
            // giving slots 0–159, 160–319 and 320–480, because every slot except the last gives up
            // the line width to the divider at the next slot's left edge.
            int left = (standardLayout.width / itemCnt) * i;
            int right = (standardLayout.width / itemCnt) * (i + 1)
                    - ((i == itemCnt - 1) ? 0 : lineLayout.width);
            drawItem(canvas, mActions.get(i), left, right, mSelectedIndex == i);
            // Dividers are drawn at the left edge of every slot after the first, so none appears
            // at the outer edges.
            if (i > 0)
                drawLine(canvas, left);
        }
    }

    private void drawItem(Canvas canvas, VirtualAction action, int left, int right,
            boolean highlight) {
        if (highlight)
            canvas.drawRect(left, 0, right, standardLayout.height, mHighlightBgPaint);
        String name = action.getName(mFaved);
        mNamePaint.getTextBounds(name, 0, name.length(), mTextBound);
        // The label is centred horizontally in the slot, and its baseline sits half the text
        // height below the middle of the title area; for a title height of 60 and a text height of
        // 20 the baseline is at 40.
        canvas.drawText(name, (left + right - mTextBound.width()) / 2, titleLayout.height / 2
                + (mTextBound.bottom - mTextBound.top) / 2, highlight ? mNameHighlightPaint
                : mNamePaint);
    }

    private void drawLine(Canvas canvas, int left) {
        // The divider is centred vertically on the bar; with both heights at 60 it spans the full
        // height.
        canvas.drawLine(left, (standardLayout.height - lineLayout.height) / 2, left,
                (standardLayout.height + lineLayout.height) / 2, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                mInTouchMode = true;
                mLastMotionX = event.getX();
                // Only X is recorded on press; getSelectedIndex derives the slot from it.
                mSelectedIndex = getSelectedIndex();
                invalidate();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mInTouchMode) {
                    mLastMotionX = event.getX();
                    mLastMotionY = event.getY();
                    int currentIndex = getSelectedIndex();
                    // Sliding into another slot or below the bar abandons the press and clears the
                    // highlight; once mInTouchMode is false, later moves are ignored until the
                    // next press.
                    if (((mSelectedIndex > -1) && (mSelectedIndex != currentIndex))
                            || (mLastMotionY > standardLayout.height)) {
                        mSelectedIndex = -1;
                        mInTouchMode = false;
                        invalidate();
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE: {
                mInTouchMode = false;
                if (mSelectedIndex > -1) {
                    mSelectedIndex = -1;
                    invalidate();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The highlight is cleared before the chosen action runs.
                if (mInTouchMode && (mSelectedIndex > -1)) {
                    int pressedIndex = mSelectedIndex;
                    mSelectedIndex = -1;
                    invalidate();
                    // A press at or past the right edge can make getSelectedIndex return the
                    // action count or more, and this check skips such an index.
                    if (pressedIndex < mActions.size()) {
                        if (pressedIndex == 0) {
                            if (mNode != null) {
                                boolean newFaved = !mFaved;
                                // Removal sets the flag to false only when deleteFavNode reports
                                // success, otherwise it stays subscribed; adding always sets the
                                // flag to true, whatever addFavNode does.
                                if (mFaved) {
                                    if (InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode
                                            .deleteFavNode(mNode)) {
                                        newFaved = false;
                                    } else {
                                        newFaved = true;
                                    }
                                } else {
                                    InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode
                                            .addFavNode(mNode);
                                }
                                mFaved = newFaved;
                                invalidate();
                            }
                        } else if (pressedIndex == 1) {
                            if (mNode != null)
                                umengShare(mNode);
                        } else if (pressedIndex == 2) {
                            // The download event is dispatched before the batch download screen is
                            // opened for the current node.
                            dispatchActionEvent("download", null);
                            ControllerManager.getInstance().redirectToBatchDownloadView(mNode);
                        }
                    }
                }
                break;
            }
        }
        // Always consumes the event, so the whole gesture stays with this view.
        return true;
    }

    private void umengShare(Object param) {
        // A ProgramNode's text uses its title and its parent channel's name, so its parent must be
        // a ChannelNode; a ChannelNode's text uses its description; any other node leaves both
        // values null.
        String shareContentUrl = null;
        String shareSentence = null;
        if (param instanceof ProgramNode) {
            ProgramNode pn = (ProgramNode) param;
            ChannelNode cn = (ChannelNode) pn.parent;
            shareContentUrl = "http://share.example";
            shareSentence = "#" + cn.name + "# " + pn.title + " @示例电台 热点热闻精彩呈现：" + shareContentUrl;
        } else if (param instanceof ChannelNode) {
            ChannelNode cn = (ChannelNode) param;
            shareContentUrl = "http://share.example";
            shareSentence = "#" + cn.name + "# " + cn.description + " @示例电台 热点热闻精彩呈现：" + shareContentUrl;
        }
        mController.setShareContent(shareSentence);
        mController.setShareMedia(new UMImage(getContext(), ThemeManager.getResId("umeng_share_icon")));
        String weixinAppID = "";
        // The app id is read from the manifest meta-data entry; if the package lookup fails, it
        // keeps its initial value.
        try {
            ApplicationInfo appInfo = getContext().getPackageManager().
                    getApplicationInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            weixinAppID = appInfo.metaData.getString("UMENG_SOCIAL_WEIXIN_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        mController.getConfig().supportWXPlatform(getContext(),weixinAppID, shareContentUrl);
        mController.getConfig().supportWXCirclePlatform(getContext(), weixinAppID, shareContentUrl);
        // The context must be an Activity, because both this call and openShare cast it.
        mController.getConfig().supportQQPlatform((Activity) getContext(), "http://share.example");

        mController.openShare((Activity) getContext(), false);
    }

    private int getSelectedIndex() {
        // Maps the last X to a slot by proportion: with width 480 and three actions, an X of 250
        // gives 250*3/480 = 1.56, which truncates to 1, the share slot.
        return (int) (mLastMotionX * mActions.size() / standardLayout.width);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        itemLayout.scaleToBounds(standardLayout);
        insideLayout.scaleToBounds(itemLayout);
        titleLayout.scaleToBounds(itemLayout);
        lineLayout.scaleToBounds(itemLayout);
        // The label size is 35% of the scaled title height, 21 at the base height of 60.
        mNamePaint.setTextSize(titleLayout.height * 0.35f);
        mNameHighlightPaint.setTextSize(titleLayout.height * 0.35f);
        mLinePaint.setStrokeWidth(lineLayout.width);
        // The height comes from the item layout, not from the full bounds.
        setMeasuredDimension(standardLayout.width, itemLayout.height);
    }
}
