package com.evlato.builder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evlato.app.SpeechApplication;
import com.evlato.info.QuestionItem;

import java.util.List;

/**
 * Lays the shortcut questions out as pages of eight buttons (two rows of four). The slot after
 * the last question is the "add" button, tagged null; every other button is tagged with its
 * QuestionItem.
 */
public class ShortcutViewBuilder {

    private static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;

    private static ShortcutViewBuilder instance;

    public static ShortcutViewBuilder getInstance() {
        if (instance == null) {
            instance = new ShortcutViewBuilder();
        }
        return instance;
    }

    public List<View> buildViews(List<View> views, List<QuestionItem> items, View.OnClickListener listener) {
        Context context = SpeechApplication.getContext();
        LinearLayout page = null;
        LinearLayout row = null;
        // One slot more than there are items: the last one adds a shortcut.
        for (int i = 0; i <= items.size(); i++) {
            if (i % PAGE_SIZE == 0) {
                page = new LinearLayout(context);
                page.setOrientation(LinearLayout.VERTICAL);
                views.add(page);
            }
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                page.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
            }
            TextView button = new TextView(context);
            button.setGravity(Gravity.CENTER);
            if (i < items.size()) {
                button.setText(items.get(i).title);
                button.setTag(items.get(i));
            } else {
                button.setText("+");
            }
            button.setOnClickListener(listener);
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Keeps a half-filled last row from stretching its buttons.
        for (int i = (items.size() + 1) % COLUMNS; i > 0 && i < COLUMNS; i++) {
            row.addView(new View(context), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        return views;
    }
}
