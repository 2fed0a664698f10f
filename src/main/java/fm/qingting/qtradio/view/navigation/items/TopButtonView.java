/*
 * Shows an icon-only button in the navigation bar whose normal and highlighted backgrounds come
 * from the NaviFaceType given to the constructor. The constructor resolves both ids through that
 * face type and builds a state-list background. onMeasure scales the fixed layout to the offered
 * bounds, and onLayout places the button from the scaled values. Clicks reach the handler from
 * setEventHandler as a "click" event with itemType.
 */
package fm.qingting.qtradio.view.navigation.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.view.navigation.NaviFaceType;

/**
 * @category 按钮
 */
public class TopButtonView extends ViewGroupViewImpl implements
		NavigationBar.INavigationItemDefaultView, View.OnClickListener {
	private final Button button;
	private final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(71, 54, 468, 60, 0, 3,
					ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

	private IEventHandler eventHandler;

	private NaviFaceType type = NaviFaceType.BACK;

	private int itemType;

	@SuppressWarnings("deprecation")
	public TopButtonView(Context context, NaviFaceType _type) {
		super(context);
		Resources res = context.getResources();
		// A null _type fails at getHighlightRes just below.
		type = _type;
		int highlightRes = type.getHighlightRes();
		int normalRes = type.getNormalRes();
		StateListDrawable sd = new StateListDrawable();
		Drawable highlightDrawable;
		try {
			highlightDrawable = res.getDrawable(highlightRes);
			Drawable normalDrawable = res.getDrawable(normalRes);
			// The first matching state set wins, so the specific pressed and focused sets come
			// before the enabled and empty fallbacks.
			sd.addState(View.PRESSED_ENABLED_STATE_SET, highlightDrawable);
			sd.addState(View.ENABLED_FOCUSED_STATE_SET, highlightDrawable);
			sd.addState(View.ENABLED_STATE_SET, normalDrawable);
			sd.addState(View.FOCUSED_STATE_SET, highlightDrawable);
			sd.addState(View.EMPTY_STATE_SET, normalDrawable);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
		// If a resource is missing or memory runs out, the button is still created with the states
		// added so far.
		button = new Button(context);
		button.setBackgroundDrawable(sd);
		button.setOnClickListener(this);
		addView(button);
	}

	@Override
	public void setEventHandler(IEventHandler eventHandler) {
		this.eventHandler = eventHandler;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		standardLayout.scaleToBounds(width, height);

		// No text size is set, since setTitle never puts text on this button.
		button.setPadding(0, 0, 0, 0);
		standardLayout.measureView(button);
		setMeasuredDimension(standardLayout.width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		button.layout(standardLayout.leftMargin, standardLayout.topMargin,
				standardLayout.leftMargin + standardLayout.width,
				standardLayout.topMargin + standardLayout.height);
	}

	@Override
	public void setTitle(String _title) {
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onClick(View v) {
		if (eventHandler != null) {
			// itemType identifies this item to the handler and is 0 unless setItemType was called.
			eventHandler.onEvent(this, "click", itemType);
		}
	}

}
