/*
 * The footer is sized on the 480-wide design grid. On each measure it scales a 60-high band to the
 * real width and places a spinner and a label inside it. update switches between three states:
 * loading shows both children, cancelLoading hides them but keeps the band, and hideLoad makes the
 * band zero-high until the next showLoading.
 */
package fm.qingting.framework.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer of LoadMoreListView: a small spinner and a label while the next page loads, an empty band
 * when idle, and no height at all after "hideLoad" (every row fits on screen).
 */
public class LoadMoreFootView extends ViewGroupViewImpl {
	/**
	 * Scaled by the width ratio alone, so a 720-wide list gives a ratio of 1.5 and a band of 720 x
	 * 90.
	 */
	private final ViewLayout standardLayout = ViewLayout.createViewLayoutWithBoundsLT(480, 60, 480, 800, 0, 0,
			ViewLayout.SCALE_FLAG_SLTCW);
	/**
	 * A 36 x 36 spinner at (150, 12) in the 480 x 60 band is centred vertically, since 12 + 36 +
	 * 12 = 60; the label box that follows starts just to its right.
	 */
	private final ViewLayout progressLayout = standardLayout.createChildLT(36, 36, 150, 12, ViewLayout.SCALE_FLAG_SLTCW);
	private final ViewLayout textLayout = standardLayout.createChildLT(200, 60, 196, 0, ViewLayout.SCALE_FLAG_SLTCW);

	private final ProgressBar progressBar;
	private final TextView textView;
	private boolean hidden = false;

	public LoadMoreFootView(Context context) {
		super(context);
		progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		addView(progressBar);
		textView = new TextView(context);
		textView.setText("正在加载...");
		textView.setTextColor(Color.GRAY);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		addView(textView);
		showLoading(false);
	}

	/**
	 * INVISIBLE rather than GONE, so the children keep their measured frames while they are
	 * hidden.
	 */
	private void showLoading(boolean loading) {
		progressBar.setVisibility(loading ? VISIBLE : INVISIBLE);
		textView.setVisibility(loading ? VISIBLE : INVISIBLE);
	}

	@Override
	public void update(String type, Object param) {
		// showLoading clears hidden so the band gets its height back, and requestLayout makes
		// onMeasure run again to apply it.
		if (type.equalsIgnoreCase("showLoading")) {
			hidden = false;
			showLoading(true);
			requestLayout();
		} else if (type.equalsIgnoreCase("cancelLoading")) {
			// Only the children are hidden; the band keeps its height, so no relayout is needed.
			showLoading(false);
		} else if (type.equalsIgnoreCase("hideLoad")) {
			// Repeated hideLoad calls skip the relayout once the footer is already collapsed.
			if (!hidden) {
				hidden = true;
				showLoading(false);
				requestLayout();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Only the width counts: a list measures its footer with an unspecified height.
		standardLayout.scaleToBounds(w, MeasureSpec.getSize(heightMeasureSpec));
		progressLayout.scaleToBounds(standardLayout);
		textLayout.scaleToBounds(standardLayout);
		progressLayout.measureView(progressBar);
		// The text size is 40% of the scaled label height: on a 720-wide list the label is 90 px
		// high, so the text is 36 px.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textLayout.height * 0.4f);
		textLayout.measureView(textView);
		// When hidden the footer measures 0 high, so the list leaves no space for it.
		setMeasuredDimension(w, hidden ? 0 : standardLayout.height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed at their scaled margins within this view, whatever its own position.
		progressLayout.layoutView(progressBar);
		textLayout.layoutView(textView);
	}
}
