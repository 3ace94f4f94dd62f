package com.evlato.util.swipe;

import android.support.v7.app.AppCompatActivity;

/**
 * An activity whose fragments (SwipeBackFragment) close with a swipe from the left edge.
 */
public class SwipeBackActivity extends AppCompatActivity {

    /**
     * The colour behind the pages, seen while one is swiped away.
     */
    public void setBackgroundColorRes(int colorRes) {
        getWindow().setBackgroundDrawableResource(colorRes);
    }

    /**
     * Asked by the fragments at every touch; subclasses may turn the swipe off.
     */
    public boolean isSwipeBackEnabled() {
        return true;
    }
}
