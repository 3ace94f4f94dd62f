/*
 * Player events: prepared, completed, and errors that carry MediaPlayer's what and extra codes.
 */
package com.iflytek.client.player;

import android.media.MediaPlayer;

/** Events of IflyMediaPlayer's player. */
public interface IMediaListener {
    void onPrepared(MediaPlayer mp);

    void onCompleted(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);
}
