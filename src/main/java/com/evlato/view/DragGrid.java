package com.evlato.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A grid whose cells can be dragged after a long press: the cell follows the finger, the
 * listener hears the drag with screen coordinates, and a drop on another cell moves the item
 * there. The last cell (the grid's add cell) neither moves nor takes a moved item.
 */
public class DragGrid extends GridView {

    public interface DragGridMoveListener {
        void onDragStart();

        /** x, y: the finger on screen. */
        void onDragMove(int x, int y);

        void onDragEnd();

        /** x, y: the finger on screen; position: the dragged cell. */
        void onDrop(int x, int y, int position);

        /** The item at start is about to move to end; called before the adapter moves it. */
        void onItemMove(int start, int end);
    }

    /** An adapter whose items the grid can move. */
    public interface DragAdapter {
        void moveItem(int from, int to);
    }

    private DragGridMoveListener moveListener;
    private View dragView;
    private int dragPosition = INVALID_POSITION;
    private float downRawX;
    private float downRawY;

    public DragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= getCount() - 1) {
                    return false;
                }
                dragPosition = position;
                dragView = view;
                dragView.setAlpha(0.6f);
                // The pager around the grid must not take the drag for a page swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (moveListener != null) {
                    moveListener.onDragStart();
                }
                return true;
            }
        });
    }

    public void setDragGridMoveListener(DragGridMoveListener listener) {
        this.moveListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downRawX = ev.getRawX();
            downRawY = ev.getRawY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragView.setTranslationX(ev.getRawX() - downRawX);
                dragView.setTranslationY(ev.getRawY() - downRawY);
                if (moveListener != null) {
                    moveListener.onDragMove(rawX, rawY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int start = dragPosition;
                int count = getCount();
                dragPosition = INVALID_POSITION;
                dragView.setTranslationX(0);
                dragView.setTranslationY(0);
                // Found with the dragged cell back in its place, or the drop finds that cell.
                int end = pointToPosition((int) ev.getX(), (int) ev.getY());
                dragView.setAlpha(1f);
                dragView = null;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && moveListener != null) {
                    moveListener.onDrop(rawX, rawY, start);
                    // A drop that removed the item moves nothing.
                    if (count == getCount() && end != INVALID_POSITION && end != start && end < count - 1) {
                        moveListener.onItemMove(start, end);
                        ((DragAdapter) getAdapter()).moveItem(start, end);
                    }
                }
                if (moveListener != null) {
                    moveListener.onDragEnd();
                }
                break;
        }
        return true;
    }
}
