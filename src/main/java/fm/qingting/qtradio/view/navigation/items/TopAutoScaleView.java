/*
 * Shows a text button in the navigation bar whose gray themed background changes on press or focus
 * and whose size and text scale with the bar. The constructor builds the state-list background.
 * onMeasure scales the fixed layout to the offered bounds and derives the text size from it, and
 * onLayout places the button using those scaled values. Clicks go to the handler from
 * setEventHandler as a "click" event carrying itemType.
 */
package fm.qingting.qtradio.view.navigation.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import fm.qingting.framework.event.IEventHandler;
import fm.qingting.framework.model.NavigationBar;
import fm.qingting.framework.view.ViewGroupViewImpl;
import fm.qingting.framework.view.ViewLayout;
import fm.qingting.qtradio.manager.ThemeManager;

/**
 * @category 可缩放按钮
 */
public class TopAutoScaleView extends ViewGroupViewImpl implements
		NavigationBar.INavigationItemDefaultView, View.OnClickListener {
	private final Button button;
	/**
	 * onMeasure scales this box and onLayout reads its width, height and margins, so layout relies
	 * on measure having run first.
	 */
	private final ViewLayout standardLayout = ViewLayout
			.createViewLayoutWithBoundsLT(116, 54, 468, 60, 0, 3,
					ViewLayout.LT | ViewLayout.SLT | ViewLayout.CW);

	private IEventHandler eventHandler;
	private String title = " ";

	private int itemType;

	@SuppressWarnings("deprecation")
	public TopAutoScaleView(Context context) {
		super(context);
		Resources res = context.getResources();
		int highlightRes = ThemeManager.getResId("navibutton_gray_s");
		int normalRes = ThemeManager.getResId("navibutton_gray");
		StateListDrawable sd = new StateListDrawable();
		Drawable highlightDrawable;
		try {
			highlightDrawable = res.getDrawable(highlightRes);
			Drawable normalDrawable = res.getDrawable(normalRes);
			// StateListDrawable uses the first matching set, so the pressed and focused entries
			// must come before ENABLED_STATE_SET, and EMPTY_STATE_SET placed last acts as the
			// fallback.
			sd.addState(View.PRESSED_ENABLED_STATE_SET, highlightDrawable);
			sd.addState(View.ENABLED_FOCUSED_STATE_SET, highlightDrawable);
			sd.addState(View.ENABLED_STATE_SET, normalDrawable);
			sd.addState(View.FOCUSED_STATE_SET, highlightDrawable);
			sd.addState(View.EMPTY_STATE_SET, normalDrawable);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
		}
		// If a drawable fails to load, the button is still created with whatever states were added
		// before the failure.
		button = new Button(context);
		button.setBackgroundDrawable(sd);
		button.setTextColor(Color.WHITE);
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

		// Text is 38% of the scaled height, so a 54 px button gets about 20.5 px text; the size is
		// given in pixels, so no extra density scaling applies.
		float textSize = standardLayout.height * 0.38f;
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		button.setPadding(0, 0, 0, 0);
		standardLayout.measureView(button);
		// Width follows the scaled layout, while height keeps the full offered size.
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
		title = _title;
		button.setText(title);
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
			// itemType tells the handler which navigation item was clicked. It stays 0 if
			// setItemType was never called.
			eventHandler.onEvent(this, "click", itemType);
		}
	}

}
