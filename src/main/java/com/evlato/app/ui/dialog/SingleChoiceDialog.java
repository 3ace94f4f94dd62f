package com.evlato.app.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;

import java.util.Arrays;

/**
 * A list of choices with the current one checked. Tapping a choice closes the dialog and hands its
 * position to the listener.
 */
public class SingleChoiceDialog {

    /**
     * selected is the text of the checked item; none is checked when it is not in items.
     */
    public static void show(Activity activity, String[] items, String selected,
                            AdapterView.OnItemClickListener listener) {
        show(activity, items, Arrays.asList(items).indexOf(selected), listener);
    }

    public static void show(Activity activity, String[] items, int selectedIndex,
                            final AdapterView.OnItemClickListener listener) {
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AdapterView<?> list = ((AlertDialog) dialog).getListView();
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onItemClick(list, list.getChildAt(which - list.getFirstVisiblePosition()), which, which);
                        }
                    }
                })
                .show();
    }
}
