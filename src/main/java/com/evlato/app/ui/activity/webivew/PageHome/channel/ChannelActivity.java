/*
 * Hosts the channel-adding screen. It places a ChannelFragment in the sub_channel_page container
 * and passes along the PARAM_CHANNEL_TYPE extra, which is 1 when the intent lacks it. A banner ad
 * sits below the list. The activity registers itself as the fragment's change listener, so any
 * change sets a flag. That flag goes back in the result Intent whether the user leaves by the back
 * key or the title-bar back view.
 */
package com.evlato.app.ui.activity.webivew.PageHome.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlato.R;
import com.evlato.ad.AdsMangers;
import com.evlato.app.ui.base.BaseAppCompatActivity;
import com.evlato.util.FragmentUtil;

/**
 * 频道管理
 */

public class ChannelActivity extends BaseAppCompatActivity implements View.OnClickListener,ChannelFragment.ChannelChangeListener {

    /**
     * Set only by onChannelChanged and never cleared, so one change anywhere during the screen's
     * life makes the result report true.
     */
    private boolean channelChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("频道添加");

        View back = findViewById(R.id.tv_back);
        back.setOnClickListener(this);

        ChannelFragment channelFragment = new ChannelFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_CHANNEL_TYPE",getIntent().getIntExtra("PARAM_CHANNEL_TYPE",1));
        channelFragment.setArguments(bundle);
        // The listener must be set before the fragment's view is created, because the fragment
        // hands it to its adapter at that point.
        channelFragment.setChannelChangeListener(this);
        FragmentUtil.addFragment(getSupportFragmentManager(),channelFragment, R.id.sub_channel_page);

        ViewGroup adContainer = (ViewGroup) findViewById(R.id.adcontainer);
        AdsMangers.showBannerAD(this,adContainer, 5);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling so the result is set before finishing; both exit
        // paths go through finishWithResult.
        finishWithResult();
    }

    @Override
    public void onChannelChanged() {
        channelChanged = true;
    }
    private void finishWithResult(){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_home_channel_changed",channelChanged);
        intent.putExtras(bundle);
        // Always RESULT_OK, even when nothing changed, so the caller can tell the two cases apart
        // only by the boolean extra.
        ChannelActivity.this.setResult(Activity.RESULT_OK, intent);//回传数据
        ChannelActivity.this.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_back:
                finishWithResult();
                break;
        }
    }
}
