/*
 * Hosts the programme info panel and the top navigation bar, sizes both from one 480x560 design
 * layout, and handles the events from both. update passes setData nodes to both children and keeps
 * the last one; other ids go only to the info panel. Child events either act here (add-to,
 * cache-all), go straight on to this view's listener, or first have their coordinates moved from
 * the info panel's frame into this view's. The themed background is built on the first layout
 * only.
 */
package fm.qingting.qtradio.view.playingview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.manager.EventDispacthManager;
import fm.qingting.framework.utils.BitmapResourceCache;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.SkinManager;
import fm.qingting.qtradio.manager.ThemeManager;
import fm.qingting.qtradio.model.InfoManager;
import fm.qingting.qtradio.model.Node;
import fm.qingting.utils.ScreenType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayInfoViewNew extends ViewGroupViewImpl implements IEventHandler
{
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 560, 480, 560, 0, 0, ViewLayout.FILL);
	private final ViewLayout topLayout = standardLayout.createChildLT(480, 70, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	/**
	 * Here topMargin is the gap from the bottom of this view, not the top, as onLayout shows.
	 */
	private final ViewLayout infoLayout = standardLayout.createChildLT(480,	ScreenType.getInstance().isWideScreen() ? 264 : 249, 0, 
																	 	ScreenType.getInstance().isWideScreen() ? 50 : 37, 
																	 	ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout naviLayout = standardLayout.createChildLT(480,	60, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout functionButtonLayout = standardLayout.createChildLT(45, 45, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	
	private PlayProgramInfoView mInfoView;
	private PlayTopNaviView mNaviView;
	private boolean mHasBg = false;
	
	private Node mNode;
	/**
	 * Holds at most one node, the last non-null setData.
	 */
	private List<Node> mLstNodes = new ArrayList<Node>();
	public PlayInfoViewNew(Context context) 
	{
		super(context);
		mInfoView = new PlayProgramInfoView(context);
		mInfoView.setEventHandler(this);
		addView(mInfoView);
		
		mNaviView = new PlayTopNaviView(context);
		mNaviView.setEventHandler(this);
		addView(mNaviView);
	}
	
	private void setProgramBackground()
	{
		// Guard so the bitmap is trimmed and set once, although onLayout runs many times.
		if (!mHasBg)
		{
			mHasBg = true;
			Bitmap bmp = BitmapResourceCache.getInstance().getResourceCache(getResources(), this, ThemeManager.getResId("play_bg"));
			int width = ScreenType.getInstance().getWidth();
			int height = ScreenType.getInstance().getHeight();
			// Keeps the top of the bitmap, cut to screen width and 496/800 (wide) or 472/800 of
			// screen height, e.g. 496 or 472 px on an 800 px screen.
			Bitmap resizedBitmap = SkinManager.trimBitmapBaseTop(bmp, width, ScreenType.getInstance().isWideScreen() ? 496*height/800 : 472*height/800);
			Drawable drawable = new BitmapDrawable(resizedBitmap);
			this.setBackgroundDrawable(drawable);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(widthSize, heightSize);
		topLayout.scaleToBounds(standardLayout);
		infoLayout.scaleToBounds(standardLayout);
		functionButtonLayout.scaleToBounds(standardLayout);
		naviLayout.scaleToBounds(standardLayout);

		infoLayout.measureView(mInfoView);
		
		naviLayout.measureView(mNaviView);
		setMeasuredDimension(standardLayout.width, standardLayout.height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		layoutMovableViews();
		// Non-wide design size: top = 560-37-249 = 274, bottom = 523. Wide: top 246, bottom 510.
		mInfoView.layout(
				0, 
				standardLayout.height - infoLayout.topMargin - infoLayout.height,
				standardLayout.width, 
				standardLayout.height - infoLayout.topMargin);
	
		// The bar spans the top 60 units and may overlap the info panel.
		mNaviView.layout(0, 0, standardLayout.width, naviLayout.height);

		setProgramBackground();
	}
	
	private void layoutMovableViews()
	{
	}
	
	public void update(String id, Object para)
	{
		if (id.equalsIgnoreCase("setData"))
		{
			// A null setData is ignored, so the previous node and list stay.
			if ((para != null))
			{
				mNode = (Node)para;
				mInfoView.update(id, para);
				mNaviView.update("setData", para);
				// The list holds the node of the last non-null setData. It is what quickaddto and
				// quickcacheall act on.
				mLstNodes.clear();
				mLstNodes.add(mNode);
			}
		}
		else
		{
			mInfoView.update(id, para);
		}
	}
	
	@Override
	public void onEvent(Object sender, String type, Object param) 
	{
		if(type.equalsIgnoreCase("quickaddto"))
		{	
			// The list, not the node, is dispatched, so receivers get a List.
			if(mNode!=null)
				EventDispacthManager.getInstance().dispatchAction("showAddto", mLstNodes);
		}
		else if(type.equalsIgnoreCase("quickcacheall"))
		{
			if(mLstNodes!=null)
			{
				for(int i=0;i<mLstNodes.size();i++)
				{
					InfoManager.getInstance().root().mDownLoadInfoNode.startDownLoad(mLstNodes.get(i));
				}
				
			}
		}
		else if(type.equalsIgnoreCase("star"))
		{	
		}
		else if(type.equalsIgnoreCase("naviClick") || type.equalsIgnoreCase("playNext") || type.equalsIgnoreCase("playPre") || type.equalsIgnoreCase("QTquit"))
		{
			// These events pass through unchanged to this view's own listener.
			dispatchActionEvent(type, param);
		}	
		else if(type.equalsIgnoreCase("selectTimer"))
		{
			Point temp=(Point) param;
			// Moves the point by the info panel's top (274 at non-wide design size) so it is in
			// this view's coordinates.
			temp.offset(0,standardLayout.height - infoLayout.topMargin - infoLayout.height);
			dispatchActionEvent(type, temp);
		}
		else if(type.equalsIgnoreCase("selectBroadcaster"))
		{
			Map<String,Object> info = (Map<String, Object>) param;
			Point temp=(Point) info.get("point");
			temp.offset(0,standardLayout.height - infoLayout.topMargin - infoLayout.height);
			dispatchActionEvent(type, param);
		}
		else if(type.equalsIgnoreCase("selectBroadcaster"))
		{
			Map<String,Object> info = (Map<String, Object>) param;
			Point temp=(Point) info.get("point");
			temp.offset(0,standardLayout.height - infoLayout.topMargin - infoLayout.height);
			dispatchActionEvent(type, param);
		}
		else if(type.equalsIgnoreCase("checkin"))
		{		
			dispatchActionEvent(type, param);
			
		}
		else if(type.equalsIgnoreCase("selectedTitle"))
		{
			Map<String, Object> p = (HashMap<String, Object>)param;
			float topf = (Float)p.get("bottom");
			int top = (int)topf;
			// The value is truncated to int before the margin is added, so any fraction is lost.
			p.put("bottom", (float)(top + infoLayout.topMargin));
			dispatchActionEvent(type, param);
		}
	}

}
