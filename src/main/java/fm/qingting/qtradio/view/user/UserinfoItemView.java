/*
 * Draws one personal-area menu row straight onto the canvas, with no child views: a themed icon, a
 * title beside it, a one-line summary below, and a divider along the bottom. The row's
 * UserInfoType arrives through update("content") and drives every part: the icon and title come
 * from the enum, the summary is read fresh from InfoManager's personal-center and download nodes
 * on every draw, and a click opens the matching screen. Sizes live on a 480x90 design grid scaled
 * in onMeasure, which must run before onDraw because drawing uses the scaled rects and text sizes.
 */
package fm.qingting.qtradio.view.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.QtListItemView;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.controller.ControllerManager;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.qtradio.model.OnDemandProgramNode;
import fm.qingting.qtradio.view.personalcenter.PersonalItem;
import fm.qingting.utils.QTMSGManage;

import java.util.Iterator;
import java.util.Locale;

public class UserinfoItemView extends QtListItemView {

    private final ViewLayout itemLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 90, 480, 90, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
    /**
     * 30x30 icon, 30 units from the left and 15 from the top of the 90-unit row.
     */
    private final ViewLayout iconLayout = itemLayout.createChildLT(30, 30, 30, 15, ViewLayout.SCALE_FLAG_SLTCW);
    /**
     * Its margins act as gaps: leftMargin separates the title from the icon, topMargin separates
     * the summary band from the icon bottom, and its height sets both text sizes.
     */
    private final ViewLayout titleLayout = itemLayout.createChildLT(480, 30, 10, 3, ViewLayout.SCALE_FLAG_SLTCW);
    private final ViewLayout lineLayout = itemLayout.createChildLT(480, 2, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);

    /**
     * Shown until the first "content" update arrives.
     */
    private UserInfoType mType = UserInfoType.Collection;

    private Rect mIconRect = new Rect();
    private final Paint mTitlePaint = new Paint();
    private final TextPaint mInfoPaint = new TextPaint();
    private final Paint mPaint = new Paint();
    private Rect mTextBound = new Rect();

    public UserinfoItemView(Context context) {
        super(context);
        mTitlePaint.setColor(ThemeManager.getTextColorNormal());
        mInfoPaint.setColor(ThemeManager.getTextColorSubInfo());
        setItemSelectedEnable();
        setOnClickListener(this);
    }

    @Override
    public void update(String id, Object parameters) {
        if (id.equalsIgnoreCase("content")) {
            // Any parameter that is not a UserInfoType throws ClassCastException here.
            mType = (UserInfoType) parameters;
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);

        itemLayout.scaleToBounds(w, h);
        iconLayout.scaleToBounds(itemLayout);
        titleLayout.scaleToBounds(itemLayout);
        lineLayout.scaleToBounds(itemLayout);
        // Title at 75% and summary at 50% of the scaled title height, giving 22.5 and 15 px at
        // design scale.
        mTitlePaint.setTextSize(titleLayout.height * 0.75f);
        mInfoPaint.setTextSize(titleLayout.height * 0.5f);

        generateRect();
        setMeasuredDimension(itemLayout.width, itemLayout.height);
    }

    private void generateRect() {
        mIconRect.set(iconLayout.leftMargin, iconLayout.topMargin, iconLayout.leftMargin + iconLayout.width, iconLayout.topMargin
                + iconLayout.height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring around the draw calls keeps any canvas state they change from
        // leaking past this row.
        canvas.setDrawFilter(SkinManager.getInstance().getDrawFilter());
        canvas.save();
        drawBg(canvas);
        drawIcon(canvas);
        drawTitle(canvas);
        drawInfo(canvas);
        drawLine(canvas);
        canvas.restore();
    }

    private void drawBg(Canvas canvas) {
        // The highlight mask is drawn only while the row is pressed.
        if (isItemPressed()) {
            canvas.drawColor(ThemeManager.getItemHighlightMaskColor());
        }
    }

    private void drawIcon(Canvas canvas) {
        Bitmap bitmap = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, mType.getRes());
        canvas.drawBitmap(bitmap, null, mIconRect, mPaint);
    }

    private void drawTitle(Canvas canvas) {
        String desc = mType.getTitle();
        mTitlePaint.getTextBounds(desc, 0, desc.length(), mTextBound);
        // Text bounds are measured relative to the baseline, so subtracting half of top+bottom
        // centres the glyphs on the icon's centre: with top -20 and bottom 4 the baseline lands 8
        // px below the centre.
        canvas.drawText(desc, mIconRect.right + titleLayout.leftMargin, mIconRect.centerY() - (mTextBound.top + mTextBound.bottom) / 2, mTitlePaint);
    }

    private void drawInfo(Canvas canvas) {
        // Clipped to the width that remains after the left margin, where the text starts: 480 - 30
        // = 450 units at design scale, with an ellipsis at the end.
        String info = TextUtils.ellipsize(getInfo(), mInfoPaint, itemLayout.width - iconLayout.leftMargin, TextUtils.TruncateAt.END).toString();
        mInfoPaint.getTextBounds(info, 0, info.length(), mTextBound);
        // Vertically centred in a band one title-height tall that begins titleLayout.topMargin
        // below the icon.
        canvas.drawText(info, iconLayout.leftMargin, mIconRect.bottom + titleLayout.topMargin + (titleLayout.height - mTextBound.top - mTextBound.bottom)
                / 2, mInfoPaint);
    }

    private String getInfo() {
        String info = "";
        switch (mType) {
        case History:
            info = InfoManager.getInstance().root().mPersonalCenterNode.playHistoryNode.getLatestHistoryInfo();
            break;
        case Collection:
            // Both a null list and an empty list fall back to the "no favourites" text.
            if (InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.getFavouriteNodes() != null
                    && InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.getFavouriteNodes().size() != 0) {
                info = String.format(Locale.US, "%d个电台", InfoManager.getInstance().root().mPersonalCenterNode.myCollectionNode.getFavouriteNodes()
                        .size());
            } else {
                info = "暂无收藏电台";
            }

            break;
        case Download:
            info = getDownloadInfo();
            break;
        case Reserve:
            info = InfoManager.getInstance().root().mPersonalCenterNode.reserveNode.getLastestReserveInfo();
            break;
        }

        return info;
    }

    private String getDownloadInfo() {

        int fileAmount = 0;
        long fileSize = 0;

        Iterator<Node> iterator = InfoManager.getInstance().root().mDownLoadInfoNode.getDownLoadedList().iterator();
        while (iterator.hasNext()) {
            // Every downloaded entry is cast to OnDemandProgramNode; entries without downloadInfo
            // still count toward the total but add no size.
            OnDemandProgramNode programNode = (OnDemandProgramNode) iterator.next();
            if (programNode.downloadInfo != null) {
                fileSize += programNode.downloadInfo.fileSize;
            }
            fileAmount++;
        }

        // When the total size is zero or negative, getFileSize returns an empty string, so the
        // text ends right after the label.
        return new StringBuilder().append(fileAmount).append("个节目,占用空间").append(getFileSize(fileSize)).toString();
    }

    private String getFileSize(long fileSize) {
        String size = "";
        // Uses decimal steps of 1000: 2,500,000 bytes gives "2.5MB". Zero, negative and sizes of
        // 10^12 or more give an empty string. The default locale decides the decimal separator.
        if (fileSize <= 0) {
            size = "";
        } else if (fileSize < 1000) {
            size = String.format("%dB", fileSize);
        } else if (fileSize < 1000000) {
            size = String.format("%.1fkB", fileSize / 1000.0f);
        } else if (fileSize < 1000000000) {
            size = String.format("%.1fMB", fileSize / 1000000.0f);
        } else if (fileSize < 1000000000000l) {
            size = String.format("%.1fG", fileSize / 1000000000.0f);
        }
        return size;
    }

    private void drawLine(Canvas canvas) {
        int left = 0;
        // The Reserve row's divider always starts at x 0; every other row starts at lineLayout's
        // scaled left margin.
        if (mType != UserInfoType.Reserve) {
            left = lineLayout.leftMargin;
        }

        // Drawn in the last lineLayout.height pixels of the row, so it sits flush with the bottom
        // edge.
        SkinManager.getInstance().drawHorizontalLine(canvas, left, itemLayout.width, itemLayout.height - lineLayout.height, lineLayout.height);
    }

    @Override
    protected void onQtItemClick(View v) {
        // Every type opens its own screen; all but Collection also call a matching QTMSGManage
        // click method.
        switch (mType) {
        case Collection:
            ControllerManager.getInstance().redirectToVirtualManageView();
            break;
        case History:
            ControllerManager.getInstance().openPersonalSubController(PersonalItem.HISTORY);
            QTMSGManage.getInstance().clickRecentListen();
            break;
        case Download:
            ControllerManager.getInstance().openMyDownloadController("");
            QTMSGManage.getInstance().clickMyDownload();
            break;
        case Reserve:
            ControllerManager.getInstance().openPersonalSubController(PersonalItem.RESERVE);
            QTMSGManage.getInstance().clickMyReserve();
            break;
        }
    }
}
