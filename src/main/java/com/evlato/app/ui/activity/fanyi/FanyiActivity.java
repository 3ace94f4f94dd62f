package com.evlato.app.ui.activity.fanyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.ui.base.BaseActivity;

/**
 * 在线翻译: opens with the text it is given. No translation service is named, so the text is only
 * shown for editing.
 */
public class FanyiActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Activity activity, String content) {
        Intent starter = new Intent(activity, FanyiActivity.class);
        starter.putExtra("PARAM_CONTENT", content);
        activity.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fanyi);
        ((TextView) findViewById(R.id.tv_title)).setText("在线翻译");
        findViewById(R.id.tv_back).setOnClickListener(this);
        ((EditText) findViewById(R.id.edit_text_fanyi)).setText(getIntent().getStringExtra("PARAM_CONTENT"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            finish();
        }
    }
}
