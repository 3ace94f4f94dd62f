/*
 * A horizontally scrolling row of title TextViews built from a ViewPager's adapter, with dividers
 * and an underline indicator drawn in onDraw. setViewPager registers a page-change listener that
 * records the selected position, restyles the tabs, scrolls the chosen tab to the left edge and
 * forwards every callback to the listener from setOnPageChangeListener. Tab views are rebuilt by
 * notifyDataSetChanged in setViewPager and when expansion changes. The colour and size setters
 * only restyle or redraw, so they work before or after setViewPager.
 */
package com.evlato.view.pagersliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of the pager's page titles. Tapping a title shows its page; the current page's title is
 * underlined by the indicator.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * The scroll view's only child, holding one TextView per page in page order, so a child's
     * index equals its page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private boolean shouldExpand;
    private int indicatorColor = Color.BLACK;
    /**
     * Indicator height and text size are raw pixels, not dip.
     */
    private int indicatorHeight = 8;
    private int dividerColor = Color.TRANSPARENT;
    private int textColor = Color.BLACK;
    private int selectedTextColor = Color.BLACK;
    private int textSize = 16;
    private int currentPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // which shouldExpand relies on. willNotDraw false makes onDraw run for the dividers and
        // indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTabs();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Scrolls the selected tab's left edge toward the strip's left edge, limited
                    // by the scroll range.
                    smoothScrollTo(tab.getLeft(), 0);
                }
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Read before building the tabs so the current page's title is highlighted at once.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Makes one title per page of the pager's adapter.
     */
    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // The pager's adapter must already be set. Its count and titles are read only here, so
        // adapter changes show only after the tabs are rebuilt.
        int count = pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // Expanded tabs get width 0 and weight 1 so they split the container equally;
            // otherwise each takes its text width plus 12 dip of padding on each side.
            LinearLayout.LayoutParams params = shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Insert index equals the loop index, keeping child order aligned with pages.
            tabsContainer.addView(tab, position, params);
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            // Every tab is restyled on each call, so the result doesn't depend on earlier styling.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
            tab.setSelected(i == currentPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(dividerColor);
        // One 2 px divider at the right edge of each tab except the last, spanning the middle half
        // of the height: at height 48 it runs from y 12 to 36.
        for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawRect(tab.getRight() - 1, height / 4, tab.getRight() + 1, height * 3 / 4, paint);
        }
        View current = tabsContainer.getChildAt(currentPosition);
        if (current != null) {
            paint.setColor(indicatorColor);
            // The indicator runs along the bottom under the current tab. With the default height 8
            // and a strip 48 px high, it spans y 40 to 48.
            canvas.drawRect(current.getLeft(), height - indicatorHeight, current.getRight(), height, paint);
        }
    }

    /**
     * Tabs share the width equally instead of taking their text's width.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Tabs exist only after setViewPager, so before that the flag is just stored for the first
        // build.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorHeight(int indicatorHeightPx) {
        this.indicatorHeight = indicatorHeightPx;
        invalidate();
    }

    public void setDividerColorResource(int resId) {
        this.dividerColor = getResources().getColor(resId);
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateTabs();
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
        updateTabs();
    }

    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Receives the callbacks that setViewPager's listener forwards. Only one is kept, so a new
        // call replaces the previous listener.
        this.delegatePageListener = listener;
    }
}
