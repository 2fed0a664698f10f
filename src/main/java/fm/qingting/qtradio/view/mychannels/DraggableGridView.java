/*
 * Lays the children out row by row as equal squares, each a third of the width, and runs its own
 * touch state machine. A down records the position and schedules the long press; a move past the
 * touch slop either scrolls the grid or drags a tile; lifting then drops, taps or does nothing.
 * While a tile is dragged, onLayout shifts the tiles between its slot and the target so the gap
 * follows the finger, and getChildDrawingOrder draws it last. Only drop reorders the children and
 * tells the rearrange listener.
 */
package fm.qingting.qtradio.view.mychannels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;

import fm.qingting.framework.view.ViewGroupViewImpl;

/**
 * Square tiles in three columns that scroll up and down. A tap opens a tile through the item
 * click listener, the add tile dispatches "add_item". A long press enters edit mode
 * ("enter_editmode"): a tile can then be dragged to another place, which the rearrange listener
 * hears; a tap on blank space or BACK leaves it ("leave_editmode").
 */
public class DraggableGridView extends ViewGroupViewImpl {
    private static final int COLUMNS = 3;

    private OnRearrangeListener rearrangeListener;
    private AdapterView.OnItemClickListener itemClickListener;
    private boolean editMode = false;

    private final int touchSlop;
    private float downX;
    private float downY;
    private int downScrollY;
    /**
     * Tile under the down, or -1 for blank space; the long press and the tap act on it.
     */
    private int downIndex = -1;
    /**
     * Set once the slop is passed; it cancels the long press and rules out a tap.
     */
    private boolean moved = false;
    private boolean longPressed = false;
    /** the tile being dragged and the place it would drop on, -1 when none */
    private int dragged = -1;
    private int target = -1;
    /**
     * Finger offset from the down point, added to the dragged tile's home position in onLayout.
     */
    private float dragX;
    private float dragY;

    /**
     * Posted on every down outside edit mode; moving or lifting before the timeout removes it.
     */
    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            // Parents stop intercepting, so a scrolling container cannot take the rest of the
            // gesture.
            requestDisallowInterceptTouchEvent(true);
            setEditMode(true);
            // A long press on blank space, the add tile or a non-editable tile only turns edit
            // mode on.
            if (isMovable(downIndex)) {
                startDrag(downIndex);
            }
        }
    };

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        rearrangeListener = listener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        itemClickListener = listener;
    }

    private void setEditMode(boolean enable) {
        // Repeated calls with the same value return early, so enter and leave events are sent once
        // per change.
        if (editMode == enable) {
            return;
        }
        editMode = enable;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DraggableItemView) {
                ((DraggableItemView) child).setEditMode(enable);
            }
        }
        dispatchActionEvent(enable ? "enter_editmode" : "leave_editmode", null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // BACK in edit mode is consumed on its down; in all other cases keys go on as usual.
        if (editMode && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            setEditMode(false);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private int getTileSize() {
        return getMeasuredWidth() / COLUMNS;
    }

    /**
     * The tile under a point of the view, or -1.
     */
    private int indexAt(float x, float y) {
        int size = getTileSize();
        y += getScrollY();
        if (size <= 0 || x < 0 || y < 0 || x >= size * COLUMNS) {
            return -1;
        }
        // With tile size 240, x 500 and content y 300 this is row 1, column 2, index 1*3+2 = 5,
        // kept only if there are more than 5 children.
        int index = (int) (y / size) * COLUMNS + (int) (x / size);
        return index < getChildCount() ? index : -1;
    }

    private boolean isMovable(int index) {
        return index >= 0 && index < getChildCount() && !(getChildAt(index) instanceof AddDraggableItemView)
                && ((DraggableItemView) getChildAt(index)).isEditable();
    }

    private void startDrag(int index) {
        dragged = index;
        target = index;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                downScrollY = getScrollY();
                downIndex = indexAt(x, y);
                moved = false;
                longPressed = false;
                if (!editMode) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                    moved = true;
                    removeCallbacks(longPress);
                    // In edit mode a drag starts as soon as the finger moves off a movable tile,
                    // with no long press needed.
                    if (editMode && dragged < 0 && isMovable(downIndex)) {
                        requestDisallowInterceptTouchEvent(true);
                        startDrag(downIndex);
                    }
                }
                if (dragged >= 0) {
                    dragX = x - downX;
                    dragY = y - downY;
                    // x is clamped into the view, so a finger past either side still maps to the
                    // edge column.
                    int index = indexAt(Math.min(Math.max(x, 0), getWidth() - 1), y);
                    if (index < 0 || !isMovable(index)) {
                        // Below the last tile the target becomes the last movable tile; above the
                        // grid or over a fixed tile the previous target is kept.
                        index = index < 0 && y > 0 ? lastMovable() : target;
                    }
                    target = index;
                    // requestLayout rather than invalidate, because the dragged tile's position
                    // and the gap are computed in onLayout.
                    requestLayout();
                } else if (moved) {
                    int max = Math.max(0, getContentHeight() - getHeight());
                    // Clamped between 0 and the content height minus the view height; a down at y
                    // 500 with scroll 100 and the finger now at 300 gives scroll 300 if the
                    // content allows it.
                    scrollTo(0, (int) Math.min(Math.max(downScrollY + downY - y, 0), max));
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragged >= 0) {
                    drop();
                } else if (!moved && !longPressed) {
                    tap(downIndex);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture ends the drag without reordering and puts the tiles back in
                // their own slots.
                removeCallbacks(longPress);
                dragged = -1;
                requestLayout();
                return true;
        }
        return true;
    }

    private int lastMovable() {
        int last = getChildCount() - 1;
        while (last >= 0 && !isMovable(last)) {
            last--;
        }
        return last < 0 ? target : last;
    }

    private void tap(int index) {
        // The add tile works in both modes and leaves edit mode first; in edit mode a tap on blank
        // space leaves it and a tap on a tile does nothing.
        View child = index >= 0 ? getChildAt(index) : null;
        if (child instanceof AddDraggableItemView) {
            setEditMode(false);
            dispatchActionEvent("add_item", null);
        } else if (editMode) {
            if (child == null) {
                setEditMode(false);
            }
        } else if (child != null && itemClickListener != null) {
            // The listener gets no AdapterView, and the index serves as both position and id.
            itemClickListener.onItemClick(null, child, index, index);
        }
    }

    private void drop() {
        int from = dragged;
        int to = target;
        dragged = -1;
        if (to >= 0 && to != from) {
            View child = getChildAt(from);
            // Removing and re-adding at the target moves the child; from 1 to 4, the children at
            // 2, 3 and 4 each move back by one.
            removeViewAt(from);
            addView(child, to);
            if (rearrangeListener != null) {
                rearrangeListener.onRearrange(from, to);
            }
        }
        requestLayout();
    }

    private int getContentHeight() {
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        return rows * getTileSize();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The dragged tile is drawn last, over the others.
        if (dragged < 0 || dragged >= childCount) {
            return i;
        }
        // Indexes from the dragged one onward shift up by one and the dragged tile takes the last
        // turn; dragging 1 of 4 draws 0, 2, 3, 1.
        if (i == childCount - 1) {
            return dragged;
        }
        return i >= dragged ? i + 1 : i;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int size = w / COLUMNS;
        // Each child is measured to an exact square a third of the width, while the grid keeps the
        // height it was given and taller content is reached by scrolling.
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(spec, spec);
        }
        setMeasuredDimension(w, MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int size = getTileSize();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int slot = i;
            // While a tile is dragged the others make room at the place it would drop on.
            if (dragged >= 0 && i != dragged) {
                // Dragging 1 onto target 4 slides tiles 2, 3 and 4 back to slots 1, 2 and 3,
                // leaving slot 4 free; dragging the other way slides tiles forward.
                if (i > dragged && i <= target) {
                    slot = i - 1;
                } else if (i < dragged && i >= target) {
                    slot = i + 1;
                }
            }
            int left = slot % COLUMNS * size;
            int top = slot / COLUMNS * size;
            if (i == dragged) {
                // The dragged tile follows the finger from its own home slot, not from the target.
                left = dragged % COLUMNS * size + (int) dragX;
                top = dragged / COLUMNS * size + (int) dragY;
            }
            child.layout(left, top, left + size, top + size);
        }
    }
}
