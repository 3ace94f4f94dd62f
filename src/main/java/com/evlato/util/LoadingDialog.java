/*
 * Builds a Holo no-action-bar dialog from a caller-chosen layout and fills in its message.
 */
package com.evlato.util;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.evlato.R;

/**
 * A dialog showing layoutId, with message in its tips_loading_msg text.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, int layoutId, String message) {
        super(activity, android.R.style.Theme_Holo_Dialog_NoActionBar);
        setContentView(layoutId);
        // The layout must contain a TextView with id tips_loading_msg; otherwise findViewById
        // gives null and setting the text throws.
        getWindow().setBackgroundDrawable(DialogUtils.getBackgroundDrawable());
        ((TextView) findViewById(R.id.tips_loading_msg)).setText(message);
    }
}
