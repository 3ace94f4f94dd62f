package com.iflytek.tts;

import static org.junit.Assert.assertSame;

import com.iflytek.client.player.IflyMediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerTest {
    @Test
    public void releaseOfAStalePlayerKeepsTheNewOne() {
        IflyMediaPlayer stale = IflyMediaPlayer.getInstance();
        stale.release();
        IflyMediaPlayer fresh = IflyMediaPlayer.getInstance();
        stale.release();
        assertSame(fresh, IflyMediaPlayer.getInstance());
    }
}
