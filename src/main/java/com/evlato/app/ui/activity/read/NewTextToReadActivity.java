/*
 * Collects text for reading aloud and hands it back to the caller as an activity result.
 * ReadingActivity starts this screen with request code 2. The back arrow, the confirm button and
 * the system back key all return RESULT_OK with the typed text under "PARAM_CONTENT", even when
 * that text is empty. The caller decides whether to use it.
 */
package com.evlato.app.ui.activity.read;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.ui.base.BaseActivity;

public class NewTextToReadActivity extends BaseActivity implements View.OnClickListener {

    private EditText inputText;

    public static void start(Activity activity) {
        // Request code 2 is the value ReadingActivity.onActivityResult checks, so the two must
        // stay equal.
        activity.startActivityForResult(new Intent(activity, NewTextToReadActivity.class), 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode shifts the window so the focused field stays above the keyboard instead of
        // resizing the layout.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_new_text_to_read);
        findViewById(R.id.tv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("新建朗读");
        TextView okButton = (TextView) findViewById(R.id.tv_right);
        okButton.setText("确定");
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(this);
        inputText = (EditText) findViewById(R.id.edit_text_result);
        inputText.clearFocus();
    }

    private void saveResult() {
        Intent result = new Intent();
        // The text is taken at the moment of leaving, so the last edits are included.
        result.putExtra("PARAM_CONTENT", inputText.getText().toString());
        setResult(Activity.RESULT_OK, result);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
            // Both buttons fall into the same block, so cancelling by the back arrow still returns
            // the typed text.
            case R.id.tv_right: {
                saveResult();
                this.finish();
            }
            break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // setResult must run before super finishes the activity, or the caller receives
        // RESULT_CANCELED with no data.
        saveResult();
        super.onBackPressed();
    }
}
