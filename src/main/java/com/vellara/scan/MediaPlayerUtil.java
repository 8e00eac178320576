/*
 * Plays one sound resource at a time through a single shared MediaPlayer. The previous player is
 * released before the next one is created, so a new sound cuts off one that is still playing.
 */
package com.vellara.scan;

import android.content.Context;
import android.media.MediaPlayer;

class MediaPlayerUtil {

    private static MediaPlayer player;

    static void playSound(Context context, int resId) {
        try {
            if (player != null) {
                player.release();
            }
            player = MediaPlayer.create(context, resId);

            // Returning false from the error listener makes MediaPlayer go on to call its
            // completion listener, and none is set here.
            player.setOnErrorListener((MediaPlayer mp, int what, int extra) -> {
                if (mp != null) {
                    mp.release();
                }
                return false;
            });

            player.start();

        } catch (Exception e) {
            e.printStackTrace();
            if (player != null) {
                player.release();
            }
        }
    }
}
