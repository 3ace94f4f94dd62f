package com.evlato.app.ui.activity.webivew.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlato.app.ui.web.core.WebProvider;
import com.evlato.util.ViewUtils;

/**
 * The channel bar shown over the title bar while a home grid cell is dragged: drop targets
 * "add to desktop" and "delete". A target lights up while the dragged cell is over it.
 */
public class BottomChannelTabView extends LinearLayout {

    public interface ChannelTabListener {
        void setChannelTabVisible(boolean visible);
    }

    private final TextView addDeskView;
    private final TextView deleteView;
    private ChannelTabListener listener;

    public BottomChannelTabView(Context context, WebProvider webProvider) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        addDeskView = addTarget(context, "添加到桌面", Color.parseColor("#A5D6A7"));
        deleteView = addTarget(context, "删除", Color.parseColor("#EF9A9A"));
        // A tap on the bar outside a drag hides it.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.setChannelTabVisible(false);
                }
            }
        });
    }

    private TextView addTarget(Context context, String text, int selectedColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.BLACK);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        int padding = ViewUtils.dipToPx(context, 14);
        view.setPadding(0, padding, 0, padding);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(selectedColor));
        background.addState(new int[]{}, new ColorDrawable(Color.WHITE));
        view.setBackground(background);
        addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
        return view;
    }

    public void setChannelTabListener(ChannelTabListener listener) {
        this.listener = listener;
    }

    public TextView getTextViewChannelAddDesk() {
        return addDeskView;
    }

    public TextView getTextViewChannelDelete() {
        return deleteView;
    }
}
