/*
 * Lets the user pick an avatar from four button grids and hands the choice back to the calling
 * activity. onCreate tags every button with a number built from its grid offset, row and column.
 * onClick turns that number into an avatar id through AvatarCatalog. The activity then finishes
 * with "mIsAvatarChanged" and "iconDrawable" extras. Back paths return the same extras, so an
 * untouched screen still reports RESULT_OK with the flag false and index 0.
 */
package com.evlato.app.ui.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.ui.base.BaseActivity;
import com.evlato.app.avatar.AvatarCatalog;

public class AvatarChoseActivity extends BaseActivity implements View.OnClickListener {
    private boolean avatarChanged = false;
    private int selectedIconIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_chose);

        ((TextView) findViewById(R.id.tv_title)).setText("头像选择");
        findViewById(R.id.tv_back).setOnClickListener(this);

        ViewGroup grid = (ViewGroup) findViewById(R.id.popup_grid_layout);
        ViewGroup boyGrid = (ViewGroup) findViewById(R.id.popup_grid_layout_boy);
        ViewGroup ktGrid = (ViewGroup) findViewById(R.id.popup_grid_layout_kt);
        ViewGroup fjGrid = (ViewGroup) findViewById(R.id.popup_grid_layout_fj);
        bindIconButtons(grid, this, 0);
        bindIconButtons(boyGrid, this, 100);
        bindIconButtons(ktGrid, this, 300);
        bindIconButtons(fjGrid, this, 200);
    }

    /**
     * Walks only direct TableRow children and their direct Button cells, so buttons nested deeper
     * or outside a row get no tag or listener.
     */
    private void bindIconButtons(ViewGroup viewGroup, View.OnClickListener listener, int startIndex) {
        final int count = viewGroup.getChildCount();
        for (int row = 0; row < count; ++row) {
            View rowView = viewGroup.getChildAt(row);
            if (rowView instanceof TableRow) {
                TableRow tableRow = (TableRow) rowView;
                final int cellCount = tableRow.getChildCount();
                for (int col = 0; col < cellCount; ++col) {
                    View cell = tableRow.getChildAt(col);
                    if (cell instanceof Button) {
                        // Numbers cells from 1 with five per row, plus the grid offset: row 1,
                        // column 2 in the grid offset by 100 gives 2 + 5 + 1 + 100 = 108.
                        int index = col + row * 5 + 1 + startIndex;
                        cell.setTag(index);
                        cell.setOnClickListener(listener);
                    }
                }
            }
        }
    }

    /**
     * Only sets the result and leaves finishing to the caller. The result is RESULT_OK whether or
     * not an avatar was picked.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("mIsAvatarChanged", avatarChanged);
        intent.putExtra("iconDrawable", selectedIconIndex);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        returnResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_back) {
            returnResult();
            finish();
            return;
        }

        // A click on a view without an Integer tag still returns and finishes, keeping the earlier
        // selection state.
        Object tag = view.getTag();
        if (tag instanceof Integer) {
            int index = (int) tag;
            selectedIconIndex = AvatarCatalog.getInstance().getAvatarId(index);
            avatarChanged = true;
        }

        returnResult();
        finish();
    }
}
