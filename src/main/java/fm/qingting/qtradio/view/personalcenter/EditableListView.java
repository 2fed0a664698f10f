/*
 * Shows a list whose rows can switch into a multi-select mode, with a mini player pinned to the
 * bottom band and a two-button bar kept just below the view's bottom edge. update() drives the
 * adapter: showManage turns on the row checkboxes and slides the bar up by one band height over
 * the mini player, and hideManage reverses both. Row taps and bar clicks arrive through onEvent,
 * which edits the adapter's check set or sends the checked items upward as deleteSelected; every
 * other event is passed on unchanged. On API 11 and above the bar moves by translationY; below
 * that, a MotionController tween moves it by laying it out again from onMotionProgress.
 */
package fm.qingting.qtradio.view.personalcenter;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.widget.ListView;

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
import fm.qingting.qtradio.view.BottomTwoBtnsView;
import fm.qingting.qtradio.view.player.MiniPlayerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EditableListView extends ViewGroupViewImpl implements IEventHandler,IMotionHandler {

	/**
	 * Base design is 480 by 800; the child layouts below hold their scaled pixel sizes only after
	 * onMeasure has run scaleToBounds on them.
	 */
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 800, 480, 800, 0, 0, ViewLayout.FILL);
	private final ViewLayout bottomLayout = standardLayout.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout buttonLayout= standardLayout.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout checkbgLayout= standardLayout.createChildLT(30, 30, 15, 0, ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);
	private final ViewLayout miniLayout = standardLayout.createChildLT(480, 72, 0, 0, ViewLayout.SCALE_FLAG_SLTCW);

	private ListView mListView;
	private MiniPlayerView mMiniView;
	private BottomTwoBtnsView deleteButtonView;

	private IAdapterIViewFactory factory;
	private MutiCheckManageableAdapter adapter;

	/**
	 * Vertical shift of the button bar, used only on the pre-API-11 path: 0 keeps the bar just
	 * below the bottom edge, and -bottomLayout.height lifts it fully into view.
	 */
	private int mButtonOffset=0;
	
	/**
	 * Created in init() only below API 11; the animator branches on newer devices never use it.
	 */
	private MotionController motionController;	
	
	public EditableListView(Context context) {
		super(context);
		setBackgroundColor(ThemeManager.getBackgroundColor());
		// Each item view receives this view's hashCode, captured once here for the factory.
		final int hash = hashCode();
		factory = new IAdapterIViewFactory() {
			@Override
			public IView createView(int position) {
				return new EditableListItemView(getContext(), hash);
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
		mListView.setAdapter(adapter);
		addView(mListView);

		mMiniView=new MiniPlayerView(context);		
		addView(mMiniView);
		
		deleteButtonView = new BottomTwoBtnsView(context);
		// Clicks on the bar come back to onEvent as buttonClicked.
		deleteButtonView.setEventHandler(this);
		deleteButtonView.update("setRightText", "删除所选内容");
		addView(deleteButtonView);
		
		// Must run before any showManage or hideManage, since the pre-API-11 branches pass
		// motionController to FrameTween.
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)     
	private void init(){
		if(!QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB)){
			motionController=new MotionController(this);
		}						
	}
	/**
	 * StateListDrawable uses the first entry that matches, so the pressed and focused entries are
	 * added before plain ENABLED, and EMPTY comes last as the fallback. Both images are loaded
	 * before any addState, so a missing resource or an out-of-memory error returns a selector with
	 * no states.
	 */
	private StateListDrawable getDeleteListDrawable() {
        StateListDrawable sd = new StateListDrawable();
        try {
            Drawable highlightDrawable = getResources().getDrawable(R.drawable.wts_delete_btn_bg_s);
            Drawable normalDrawable = getResources().getDrawable(R.drawable.wts_delete_btn_bg);
            sd.addState(PRESSED_ENABLED_STATE_SET, highlightDrawable);
            sd.addState(ENABLED_FOCUSED_STATE_SET, highlightDrawable);
            sd.addState(ENABLED_STATE_SET, normalDrawable);
            sd.addState(FOCUSED_STATE_SET, highlightDrawable);
            sd.addState(EMPTY_STATE_SET, normalDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
        return sd;
    }
	/**
	 * Same state order and failure handling as getDeleteListDrawable, but with the all-button
	 * images.
	 */
	private StateListDrawable getAllListDrawable() {
        StateListDrawable sd = new StateListDrawable();
        try {
            Drawable highlightDrawable = getResources().getDrawable(R.drawable.wts_all_btn_bg_s);
            Drawable normalDrawable = getResources().getDrawable(R.drawable.wts_all_btn_bg);
            sd.addState(PRESSED_ENABLED_STATE_SET, highlightDrawable);
            sd.addState(ENABLED_FOCUSED_STATE_SET, highlightDrawable);
            sd.addState(ENABLED_STATE_SET, normalDrawable);
            sd.addState(FOCUSED_STATE_SET, highlightDrawable);
            sd.addState(EMPTY_STATE_SET, normalDrawable);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
        return sd;
    }
	@Override
	public void update(String type, Object param) {
		// The type is compared case-insensitively, and unknown types are ignored.
		if (type.equalsIgnoreCase("setData")) {
			adapter.setData((List<Object>) param);
		} else if (type.equalsIgnoreCase("hideManage")) {
			adapter.hideManage();
			hideDeleteButton();
		} else if (type.equalsIgnoreCase("showManage")) {
			// Passes the horizontal space the checkbox takes: its left margin plus its width, 15 +
			// 30 in the 480-wide base.
			adapter.showManage(checkbgLayout.leftMargin+checkbgLayout.width);
			showDeleteButton();
		} else if (type.equalsIgnoreCase("refresh")) {
			// refresh clears every check before the rows are redrawn.
			adapter.resetCheck();
			adapter.notifyDataSetChanged();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showDeleteButton() {		
		if(QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB)){
			// The bar is laid out starting at the view's bottom edge, so a translationY of
			// -bottomLayout.height brings it fully on screen over the mini player band.
			ObjectAnimator riseAnimator=ObjectAnimator.ofFloat(deleteButtonView, "translationY", -bottomLayout.height);
			AnimatorSet animatorSet=new AnimatorSet();
			animatorSet.play(riseAnimator);
			animatorSet.setDuration(200);
			animatorSet.start();
		}else{
			List<TweenProperty> properties=new ArrayList<TweenProperty>();
			// Tween from position 0 to 1 with quad ease-in; onMotionProgress turns each position
			// into mButtonOffset.
			properties.add(new TweenProperty("position", 0f, 1f, 10f, new Quad.EaseIn()));
			FrameTween.to(motionController, this, properties, FrameTween.SyncType.ASYNC);
		}
		
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void hideDeleteButton() {
		if(QtApiLevelManager.isApiLevelSupported(Build.VERSION_CODES.HONEYCOMB)){
			// Returning translationY to 0 puts the bar back just below the visible area.
			ObjectAnimator dropAnimator=ObjectAnimator.ofFloat(deleteButtonView, "translationY", 0);
			AnimatorSet animatorSet=new AnimatorSet();
			animatorSet.play(dropAnimator);
			animatorSet.setDuration(200);
			animatorSet.start();
		}else{
			List<TweenProperty> properties=new ArrayList<TweenProperty>();
			// The same tween run backwards, from position 1 to 0.
			properties.add(new TweenProperty("position", 1f, 0f, 10f, new Quad.EaseIn()));
			FrameTween.to(motionController, this, properties, FrameTween.SyncType.ASYNC);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		standardLayout.scaleToBounds(width, height);
		
		bottomLayout.scaleToBounds(standardLayout);

		// The list is measured to exactly the full height minus one bottom band; the other
		// children are measured through their scaled layouts.
		mListView.measure(standardLayout.getWidthMeasureSpec(),
				MeasureSpec.makeMeasureSpec(standardLayout.height-bottomLayout.height, MeasureSpec.EXACTLY));
		checkbgLayout.scaleToBounds(standardLayout);
		buttonLayout.scaleToBounds(standardLayout);
		buttonLayout.measureView(deleteButtonView);
		
		miniLayout.scaleToBounds(standardLayout);
		miniLayout.measureView(mMiniView);
		
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The list fills everything above the mini player, which takes the last miniLayout.height
		// pixels.
		mListView.layout(0, 0, standardLayout.width, standardLayout.height-miniLayout.height);
		mMiniView.layout(0, standardLayout.height-miniLayout.height, standardLayout.width, standardLayout.height);
		layoutMoveableViews();
	}
	
	private void layoutMoveableViews(){
		// Centers the bar horizontally. Its top sits at the view's bottom plus mButtonOffset plus
		// half the gap between band and bar heights, a gap that is 0 while both are 72 in the
		// base, so at offset 0 the bar lies outside the view.
		deleteButtonView.layout((standardLayout.width - buttonLayout.width) / 2,
								mButtonOffset+standardLayout.height + (bottomLayout.height - buttonLayout.height) / 2,
								(standardLayout.width + buttonLayout.width) / 2,
								mButtonOffset+standardLayout.height + (bottomLayout.height + buttonLayout.height) / 2);
	}

	
	@Override
	public void onEvent(Object target, String type, Object param) {
		if (type.equalsIgnoreCase("itemCallback")) {
			// A row tap passes its position to checkIndex.
			adapter.checkIndex(((ItemParam) param).position);
		} else if (type.equalsIgnoreCase("buttonClicked")) {
			int i = (Integer) param;
			// 0: check all, 1: clear the checks, otherwise: delete the checked items
			if (i != 0 && i != 1) {
				// Checked indices outside the current data are skipped. The collected items go up
				// as deleteSelected, and the checks are then cleared.
				Iterator<Integer> checked = adapter.getCheckList();
				List<Object> data = adapter.getData();
				List<Object> selected=new ArrayList<Object>();
				while (checked.hasNext()) {
					int index = checked.next();					
					if((index>=0) && index<data.size()){
						selected.add(data.get(index));
					}
				}
				dispatchActionEvent("deleteSelected", selected);
				adapter.resetCheck();
			} else if (i == 0) {
				// Clears first, then runs checkIndex once for every row from 0 to getCount()-1, so
				// the result starts from an empty set.
				adapter.resetCheck();
				for (int j = 0; j < adapter.getCount(); j++) {
					adapter.checkIndex(j);
				}
			} else {
				adapter.resetCheck();
			}
		} else {
			// Any other event type is passed on through dispatchActionEvent with the same type and
			// param.
			dispatchActionEvent(type, param);
		}
	}

	@Override
	public void close(boolean animation) {
		// Releases the mini player and this view's cached bitmaps before the base close runs.
		mMiniView.destroy();
		BitmapResourceCache.getInstance().clearResourceCacheOfOne(this,0);
		super.close(animation);
	}

	@Override
	public void onMotionStart(MotionController motionController) {
		
	}

	@Override
	public void onMotionProgress(MotionController motionController, float position, float target) {
		// Position 0 to 1 maps to an offset of 0 to -bottomLayout.height. For example, a 72-pixel
		// band at position 0.5 gives -36, with half the bar showing; the int cast truncates toward
		// zero.
		mButtonOffset=(int)(-bottomLayout.height*position);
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

}
