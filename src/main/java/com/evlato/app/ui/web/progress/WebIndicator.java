/*
 * Draws a bar across the top whose width follows progress as a percent of the view's width.
 * start() shows it at 10, setProgress() moves it and redraws, and finish() and reset() hide it.
 */
package com.evlato.app.ui.web.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A thin loading bar drawn across the top of a page. It is visible only while a page loads.
 */
public class WebIndicator extends View {

    private final Paint paint = new Paint();
    private int progress = 0;

    public WebIndicator(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#1e88e5"));
    }

    public void reset() {
        progress = 0;
        setVisibility(GONE);
    }

    public void start() {
        setVisibility(VISIBLE);
        setProgress(10);
    }

    public void setProgress(int newProgress) {
        progress = newProgress;
        invalidate();
    }

    public void finish() {
        setProgress(100);
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example a 1080 px wide view at progress 45 fills 1080 * 45 / 100 = 486 px; the float
        // division keeps fractions.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}
