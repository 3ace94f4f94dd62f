/*
 * Shows the app's about screen with the current version and lets the user check for an update or
 * close the screen.
 */
package com.evlato.app.ui.activity.more;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.app.ui.base.BaseActivity;
import com.evlato.util.AppInfo;
import com.evlato.util.AppUpdateHelper;

/**
 * About软件说明界面Activity
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionName;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_app_update:
                // The true argument is passed unchanged to the shared update helper; MoreDialog
                // makes the same call for its update item.
                AppUpdateHelper.checkUpdate(this,true);
                break;
            case R.id.tv_back:
                this.finish();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_title)).setText("关于");
        findViewById(R.id.rl_app_update).setOnClickListener(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.app_about_action)).setMovementMethod(ScrollingMovementMethod.getInstance());
        versionName = (TextView) findViewById(R.id.textView_app_version_name);
        // A version name of 1.2.0 is shown as V1.2.0版.
        versionName.setText("V" + AppInfo.getInstance().getVersionName() + "版");
    }
}
