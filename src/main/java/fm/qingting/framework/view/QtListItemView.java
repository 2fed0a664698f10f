/*
 * Base class for list rows, built on ViewImpl. A click listener set to the row itself routes
 * clicks to onQtItemClick. dispatchTouchEvent raises a pressed flag on DOWN before the row handles
 * the event, and lowers it after UP or CANCEL. It invalidates the row at each change so that
 * drawing can follow the flag.
 */
package fm.qingting.framework.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

/**
 * Base of the list rows. A click reaches onQtItemClick once the row has registered itself with
 * setOnClickListener(this). With setItemSelectedEnable, isItemPressed tells whether a finger is
 * down on the row; it is kept in dispatchTouchEvent, so rows that consume their own touches still
 * see it.
 */
public class QtListItemView extends ViewImpl implements View.OnClickListener {
	private boolean itemSelectedEnable = false;
	/**
	 * Only changes after setItemSelectedEnable; without it the flag always stays false.
	 */
	private boolean itemPressed = false;

	public QtListItemView(Context context) {
		super(context);
	}

	protected void setItemSelectedEnable() {
		itemSelectedEnable = true;
	}

	protected boolean isItemPressed() {
		return itemPressed;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (itemSelectedEnable && action == MotionEvent.ACTION_DOWN) {
			itemPressed = true;
			invalidate();
		}
		boolean handled = super.dispatchTouchEvent(event);
		// The press ends after the row has handled UP or CANCEL, so it still reads it there.
		if (itemSelectedEnable && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			itemPressed = false;
			invalidate();
		}
		return handled;
	}

	@Override
	public void onClick(View v) {
		onQtItemClick(v);
	}

	/**
	 * An empty hook for subclasses; v is the view that was clicked, which is this row when it
	 * registered itself.
	 */
	protected void onQtItemClick(View v) {
	}
}
