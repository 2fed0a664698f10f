/*
 * ViewPager that neither intercepts nor handles touches while paging is off, so swipes go only to
 * the pages' children; the flag is read on every event.
 */
package fm.qingting.qtradio.view.mychannels;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; setCurrentItem still works while it is off.
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled this returns false even for the down, so the pager gets no further events
        // of that gesture.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
