/*
 * Lets a fragment's page be dragged rightward from the left edge, and closes it by telling the
 * activity. A subclass wraps its view with attachToSwipeBack and then calls setupSwipeBack so the
 * layout gets the activity as its listener. Until then, or while the activity is not a
 * SwipeBackActivity that allows swiping, touches pass through unchanged. ViewDragHelper tracks the
 * edge drag, clamps the page and settles it open or closed on release. onSwipeBack is reported
 * when the page comes to rest fully off screen.
 */
package com.evlato.util.swipe;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A fragment whose view can be dragged away from the left edge. A drag past a third of the width
 * tells the activity (a SwipeBackListener) to go back.
 */
public class SwipeBackFragment extends Fragment {

    public interface SwipeBackListener {
        /**
         * nextFragment is to be shown over currentFragment.
         */
        void onSwipeFragmentChanged(Fragment currentFragment, Fragment nextFragment);

        void onSwipeBack();
    }

    private SwipeBackLayout swipeBackLayout;

    /**
     * Wraps the fragment's view in the layout that follows the swipe; onCreateView returns it.
     */
    protected View attachToSwipeBack(View view) {
        swipeBackLayout = new SwipeBackLayout(view.getContext());
        swipeBackLayout.addView(view);
        return swipeBackLayout;
    }

    /**
     * Connects the swipe to the activity, once the view is made.
     */
    protected void setupSwipeBack() {
        // Without a listener canSwipe stays false, so an activity that doesn't implement
        // SwipeBackListener gets no swipe handling.
        if (swipeBackLayout != null && getActivity() instanceof SwipeBackListener) {
            swipeBackLayout.listener = (SwipeBackListener) getActivity();
        }
    }

    private class SwipeBackLayout extends FrameLayout {
        private final ViewDragHelper dragHelper;
        private SwipeBackListener listener;

        SwipeBackLayout(Context context) {
            super(context);
            dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
                @Override
                public boolean tryCaptureView(View child, int pointerId) {
                    // Only a drag from the edge moves the page (onEdgeDragStarted).
                    return false;
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    // The page is the layout's single child, added by attachToSwipeBack.
                    dragHelper.captureChildView(getChildAt(0), pointerId);
                }

                @Override
                public int clampViewPositionHorizontal(View child, int left, int dx) {
                    // Keeps the page between its resting place and one full width to the right.
                    return Math.max(0, Math.min(left, getWidth()));
                }

                @Override
                public int getViewHorizontalDragRange(View child) {
                    // A non-zero range lets ViewDragHelper treat horizontal movement as a drag of
                    // this child.
                    return getWidth();
                }

                @Override
                public void onViewReleased(View child, float xvel, float yvel) {
                    // Past a third of the width the page settles fully off screen, otherwise back
                    // to 0. In a 900 px layout a release at left 301 closes and one at 300
                    // returns.
                    int left = child.getLeft() > getWidth() / 3 ? getWidth() : 0;
                    dragHelper.settleCapturedViewAt(left, 0);
                    invalidate();
                }

                @Override
                public void onViewDragStateChanged(int state) {
                    // Fires when settling stops with the page at or beyond the right edge, so a
                    // return to 0 reports nothing.
                    if (state == ViewDragHelper.STATE_IDLE && getChildAt(0).getLeft() >= getWidth()
                            && listener != null) {
                        listener.onSwipeBack();
                    }
                }
            });
            dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        }

        private boolean canSwipe() {
            return listener != null && getActivity() instanceof SwipeBackActivity
                    && ((SwipeBackActivity) getActivity()).isSwipeBackEnabled();
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return canSwipe() && dragHelper.shouldInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!canSwipe()) {
                return super.onTouchEvent(event);
            }
            dragHelper.processTouchEvent(event);
            // Returning true keeps the rest of the gesture coming to this layout.
            return true;
        }

        @Override
        public void computeScroll() {
            // Advances the settle started in onViewReleased one frame at a time, asking for
            // another frame until it finishes.
            if (dragHelper.continueSettling(true)) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }
}
