package com.evlato.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A play/stop button at the bottom right of a screen. A tap tells the listener whether it was
 * playing; the listener decides and sets the new state with setPlaying.
 */
public class PlayerPanel extends ImageView {

    public interface PlayerPanelListener {
        /**
         * playing is the state before the tap.
         */
        void onPlayStateChanged(boolean playing);
    }

    private boolean playing = false;

    private PlayerPanel(Activity activity) {
        super(activity);
    }

    public static PlayerPanel attach(Activity activity, RelativeLayout parent, final PlayerPanelListener listener) {
        final PlayerPanel panel = new PlayerPanel(activity);
        panel.setPlaying(false);
        panel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onPlayStateChanged(panel.playing);
            }
        });
        int margin = (int) (16 * activity.getResources().getDisplayMetrics().density);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(margin, margin, margin, margin);
        parent.addView(panel, params);
        return panel;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public boolean isPlaying() {
        return playing;
    }
}
