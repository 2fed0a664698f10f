/*
 * Shows the downloaded programs in a list with a storage summary band beneath it, plus a manage
 * mode in which rows get checkboxes and a two-button bar slides into that band while the summary
 * fades out. The host drives it through update and reads the checked rows back through
 * getValue("deletelist"). Row and button events return through onEvent, which changes the
 * adapter's checks or re-dispatches them. The view registers with the download info node when
 * built and unregisters in close, repainting on-screen rows on each download update.
 */
package fm.qingting.qtradio.view.personalcenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovio.R;

import fm.qingting.framework.adapter.IAdapterIViewFactory;
import fm.qingting.framework.adapter.ItemParam;
import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.tween.FrameTween;
import fm.qingting.framework.tween.IMotionHandler;
import fm.qingting.framework.tween.MotionController;
import fm.qingting.framework.tween.TweenProperty;
import fm.qingting.framework.tween.easing.Quad;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.IView;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.QtApiLevelManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.DownLoadInfoNode;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.view.BottomTwoBtnsView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MyDownloadListView extends ViewGroupViewImpl implements IEventHandler, IMotionHandler,
        DownLoadInfoNode.IDownloadInfoEventListener {

    /**
     * Base design space of 480x800; the child layouts below are given in these units and rescaled
     * in onMeasure to the real size.
     */
    private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0,
            ViewLayout.FILL);
    /**
     * Bottom band height, 72 at the base, holds the storage summary; the list gets the rest of the
     * height, and the delete bar travels by exactly this height.
     */
    private final ViewLayout bottomLayout = standardLayout.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout buttonLayout = standardLayout.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    /**
     * Checkbox size plus its left margin is the indent passed to the adapter when manage mode
     * opens.
     */
    private final ViewLayout checkbgLayout = standardLayout.createChildLT(30, 30, 15, 0, ViewLayout.LT
            | ViewLayout.SLT | ViewLayout.CW);

    private IAdapterIViewFactory factory;
    /**
     * Holds the rows and the set of checked indices; getValue, update and onEvent all read or
     * change these checks.
     */
    private MutiCheckManageableAdapter adapter;
    private ListView mListView;
    private MyPageTagView mBgView;

    private TextView storageView;
    private BottomTwoBtnsView deleteButtonView;

    /**
     * Written by the scroll listener so that download updates repaint only the rows on screen.
     */
    private int mFirstPosition = 0;
    private int mVisibleCnt = 0;

    /**
     * Created in init only when the Honeycomb check fails; the else branches of showDeleteButton
     * and hideDeleteButton hand it to FrameTween.
     */
    private MotionController motionController;
    /**
     * Vertical shift applied in layoutMoveableViews; 0 keeps the bar below the view and the
     * summary in the band, and -bottomLayout.height swaps them.
     */
    private int mButtonOffset = 0;

    public MyDownloadListView(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getBackgroundColor());
        final int hash = this.hashCode();
        factory = new IAdapterIViewFactory() {
            @Override
            public IView createView(int position) {
                // Each row is created with this view's hash code, captured in a final local for
                // the anonymous factory.
                return new MyDownloadItemView(getContext(), hash);
            }
        };

        List<Object> data = new ArrayList<Object>();
        adapter = new MutiCheckManageableAdapter(data, factory);
        adapter.setEventHandler(this);

        mListView = new ListView(context);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setVerticalFadingEdgeEnabled(false);
        mListView.setCacheColorHint(0);
        mListView.setDivider(null);
        mListView.setHeaderDividersEnabled(false);
        mListView.setSelector(android.R.color.transparent);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mFirstPosition = firstVisibleItem;
                mVisibleCnt = visibleItemCount;
            }
        });

        this.addView(mListView);

        mBgView = new MyPageTagView(context);
        mBgView.setTagName(null);
        mBgView.setLineType(MyPageTagView.LineType.Top);
        addView(mBgView);

        storageView = new TextView(context);
        // Initial summary text; calculateStorage overwrites it whenever "setData" or
        // "resetCheckList" arrives.
        storageView.setText(Html.fromHtml("<html>共40个文件，占用1.6G<br>可用存储空间<font color=\"#ff6060\">100M"));
        storageView.setGravity(Gravity.CENTER);
        storageView.setTextColor(Color.GRAY);
        this.addView(storageView);

        deleteButtonView = new BottomTwoBtnsView(context);
        deleteButtonView.setEventHandler(this);
        // The bar's right button carries the delete label; onEvent treats any button index other
        // than 0 and 1 as the delete request.
        deleteButtonView.update("setRightText", "删除所选内容");
        this.addView(deleteButtonView);

        // This registration is paired with unregisterListener in close; without that, the download
        // node keeps calling back into a closed view.
        InfoManager.getInstance().root().mDownLoadInfoNode.registerListener(this);
        init();
    }

    @TargetApi(11)
    private void init() {
        if (!QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB))
            motionController = new MotionController(this);
    }

    /**
     * Maps pressed and focused states to the highlight drawable and the rest to the normal one; if
     * loading fails, the selector is returned with whatever states were added before the failure.
     */
    private StateListDrawable getListDrawable() {
        StateListDrawable sd = new StateListDrawable();
        try {
            Drawable highlightDrawable = this.getResources().getDrawable(R.drawable.wts_delete);
            Drawable normalDrawable = this.getResources().getDrawable(R.drawable.wts_delete);

            sd.addState(View.PRESSED_ENABLED_STATE_SET, highlightDrawable);
            sd.addState(View.ENABLED_FOCUSED_STATE_SET, highlightDrawable);
            sd.addState(View.ENABLED_STATE_SET, normalDrawable);
            sd.addState(View.FOCUSED_STATE_SET, highlightDrawable);
            sd.addState(View.EMPTY_STATE_SET, normalDrawable);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
        return sd;
    }

    @Override
    public Object getValue(String type, Object param) {
        List<Object> downloadList = null;
        // Returns the checked rows in the order the adapter's iterator gives them, skips indices
        // outside the current data, and clears all checks as a side effect; null for other types
        // or when checks or data are null.
        if (type.equalsIgnoreCase("deletelist")) {
            Iterator<Integer> checked = adapter.getCheckList();
            List<Object> data = adapter.getData();
            if (checked != null && data != null) {
                downloadList = new ArrayList<Object>();
                while (checked.hasNext()) {
                    int index = checked.next();
                    if (index >= 0 && index < data.size())
                        downloadList.add(data.get(index));
                }
                adapter.resetCheck();
            }
        }
        return downloadList;
    }

    @Override
    public void update(String type, Object param) {
        if (type.equalsIgnoreCase("showManage")) {
            // The indent is the checkbox left margin plus its width, 15 + 30 = 45 at the base
            // width.
            adapter.showManage(checkbgLayout.leftMargin + checkbgLayout.width);
            showDeleteButton();
        } else if (type.equalsIgnoreCase("hideManage")) {
            adapter.hideManage();
            hideDeleteButton();
        } else if (type.equalsIgnoreCase("setData")) {
            adapter.setData((List<Object>) param);
            // The summary always counts the download node's whole downloaded list, not the list
            // passed in param.
            calculateStorage(InfoManager.getInstance().root().mDownLoadInfoNode.getDownLoadedList());
        } else if (type.equalsIgnoreCase("resetCheckList")) {
            calculateStorage(InfoManager.getInstance().root().mDownLoadInfoNode.getDownLoadedList());
            adapter.resetCheck();
        }
    }

    @TargetApi(11)
    private void showDeleteButton() {
        if (QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB))
        {
            // Moves the bar up by one band height, from its resting place just below the view into
            // the bottom band, while the summary fades to transparent over 200 ms.
            ObjectAnimator riseAnimator = ObjectAnimator.ofFloat(deleteButtonView, "translationY", -bottomLayout.height);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(storageView, "alpha", 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(riseAnimator).with(alphaAnimator);
            animatorSet.setDuration(200);
            animatorSet.start();
        }
        else
        {
            List<TweenProperty> properties = new ArrayList<TweenProperty>();
            // When the Honeycomb check fails, tweens "position" from 0 to 1, which
            // onMotionProgress turns into mButtonOffset going from 0 to -bottomLayout.height.
            properties.add(new TweenProperty("position", 0.0f, 1.0f, 10.0f, new Quad.EaseIn()));
            FrameTween.to(motionController, this, properties, FrameTween.SyncType.ASYNC);
        }
    }

    @TargetApi(11)
    private void hideDeleteButton() {
        if (QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB))
        {
            // Animating back to translationY 0 and alpha 1 restores the resting layout, with the
            // bar below the view.
            ObjectAnimator dropAnimator = ObjectAnimator.ofFloat(deleteButtonView, "translationY", 0);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(storageView, "alpha", 1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(dropAnimator).with(alphaAnimator);
            animatorSet.setDuration(200);
            animatorSet.start();
        }
        else
        {
            List<TweenProperty> properties = new ArrayList<TweenProperty>();
            properties.add(new TweenProperty("position", 1.0f, 0.0f, 10.0f, new Quad.EaseIn()));
            FrameTween.to(motionController, this, properties, FrameTween.SyncType.ASYNC);
        }
    }

    /**
     * Each node is cast to OnDemandProgramNode, so the list must hold only those; nodes without
     * downloadInfo still count as files but add no bytes. Example: three nodes of 1,000,000 bytes
     * and one without info give 4 files and "3.0MB".
     */
    private void calculateStorage(List<Node> nodes) {
        int fileAmount = 0;
        long fileSize = 0;
        for (Node node : nodes) {
            OnDemandProgramNode pNode = (OnDemandProgramNode) node;
            if (pNode.downloadInfo != null)
                fileSize += pNode.downloadInfo.fileSize;
            fileAmount++;
        }
        String tip = "<html>共" + fileAmount + "个文件，占用" + getFileSize(fileSize) + "<br>可用存储空间<font color=\"#ff6060\">"
                + getAvailableMS();
        storageView.setText(Html.fromHtml(tip));
    }

    /**
     * Uses decimal steps of 1000, so 2,500,000 bytes gives "2.5MB"; a size of 0, or of 10^12 and
     * above, leaves a single space.
     */
    private String getAvailableMS() {
        long fileSize = InfoManager.getInstance().root().mDownLoadInfoNode.getAvailableExternalMemorySize();
        String size = " ";
        if (fileSize != 0) {
            if (fileSize < 1000) {
                size = fileSize + "B";
            } else if (fileSize < 1000000) {
                size = String.format("%.1fkB", fileSize / 1000f);
            } else if (fileSize < 1000000000) {
                size = String.format("%.1fMB", fileSize / 1000000f);
            } else if (fileSize < 1000000000000l) {
                size = String.format("%.1fG", fileSize / 1000000000f);
            }
        }
        return size;
    }

    /**
     * Zero or negative gives "", so the summary shows no size. 1500 gives "1.5kB"; 10^12 and
     * above give "".
     */
    private String getFileSize(long fileSize) {
        String size = "";
        if (fileSize <= 0) {
            size = "";
        } else if (fileSize < 1000) {
            size = String.format("%dB", fileSize);
        } else if (fileSize < 1000000) {
            size = String.format("%.1fkB", fileSize / 1000f);
        } else if (fileSize < 1000000000) {
            size = String.format("%.1fMB", fileSize / 1000000f);
        } else if (fileSize < 1000000000000l) {
            size = String.format("%.1fG", fileSize / 1000000000f);
        }
        return size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rescales the layouts from the base 480x800 to the measured size before any child is
        // measured.
        standardLayout.scaleToBounds(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        bottomLayout.scaleToBounds(standardLayout);
        // The list is measured to exactly the height above the bottom band.
        mListView.measure(standardLayout.getWidthMeasureSpec(),
                MeasureSpec.makeMeasureSpec(standardLayout.height - bottomLayout.height, MeasureSpec.EXACTLY));

        checkbgLayout.scaleToBounds(standardLayout);
        buttonLayout.scaleToBounds(standardLayout);
        buttonLayout.measureView(deleteButtonView);

        bottomLayout.measureView(storageView);
        // Text size tracks the width: 0.047 × 480 ≈ 22.6 px at the base width.
        storageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, standardLayout.width * 0.047f);

        bottomLayout.measureView(mBgView);

        setMeasuredDimension(standardLayout.width, standardLayout.height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mListView.layout(0, 0, standardLayout.width, standardLayout.height - bottomLayout.height);
        mBgView.layout(0, standardLayout.height - bottomLayout.height, standardLayout.width, standardLayout.height);
        layoutMoveableViews();
    }

    private void layoutMoveableViews() {
        // With offset 0 the bar's top is the view's bottom edge: at base 480x800 with both heights
        // 72 it spans 800 to 872, off screen, and an offset of -72 moves it to 728..800. The
        // summary moves the opposite way, from 728..800 down to 800..872.
        deleteButtonView.layout((standardLayout.width - buttonLayout.width) / 2, mButtonOffset + standardLayout.height
                + (bottomLayout.height - buttonLayout.height) / 2, (standardLayout.width + buttonLayout.width) / 2,
                mButtonOffset + standardLayout.height + (bottomLayout.height + buttonLayout.height) / 2);
        storageView.layout(0, standardLayout.height - bottomLayout.height - mButtonOffset, standardLayout.width,
                standardLayout.height - mButtonOffset);
    }

    @Override
    public void onEvent(Object target, String type, Object param) {
        if (type.equalsIgnoreCase("itemCallback")) {
            // A row tap passes its position to the adapter's checkIndex.
            adapter.checkIndex(((ItemParam) param).position);
        } else if (type.equalsIgnoreCase("buttonClicked")) {
            int i = (Integer) param;
            // Button 0 clears all checks and then calls checkIndex on every row; button 1 only
            // clears them; any other index asks the host to delete the selection.
            if (i == 0) {
                adapter.resetCheck();
                for (int j = 0; j < adapter.getCount(); j++)
                    adapter.checkIndex(j);
            } else if (i == 1) {
                adapter.resetCheck();
            } else {
                dispatchActionEvent("deleteSelected", null);
            }
        } else {
            // Events from rows or the bar that aren't handled above are forwarded upward
            // unchanged.
            dispatchActionEvent(type, param);
        }
    }

    @Override
    public void close(boolean animation) {
        InfoManager.getInstance().root().mDownLoadInfoNode.unregisterListener(this);
        // Frees bitmaps cached under this view before the superclass closes it.
        BitmapResourceCache.getInstance().clearResourceCacheOfOne(this, 0);
        super.close(animation);
    }

    @Override
    public void onMotionStart(MotionController motionController) {
    }

    @Override
    public void onMotionProgress(MotionController motionController, float position, float target) {
        // A position from 0 to 1 maps to an offset from 0 to -bottomLayout.height; at 0.5 with a
        // 72 band the offset is -36, and re-laying out the two moving views applies it.
        mButtonOffset = (int) (-bottomLayout.height * position);
        layoutMoveableViews();
    }

    @Override
    public void onTargetChange(MotionController motionController, float target) {

    }

    @Override
    public void onMotionComplete(MotionController motionController) {
    }

    @Override
    public void onMotionCancel(MotionController motionController) {
    }

    @Override
    public void onDownLoadInfoUpdated(int type, Node node) {
        // Any download change, whatever its type or node, repaints only the rows currently on
        // screen without refreshing the adapter data.
        invalidateVisibleChildren();
    }

    private void invalidateVisibleChildren() {
        for (int i = mFirstPosition; i < mFirstPosition + mVisibleCnt; i++) {
            // list children are indexed relative to the first visible position
            View child = mListView.getChildAt(i - mFirstPosition);
            if (child != null) {
                child.invalidate();
            }
        }
    }
}
