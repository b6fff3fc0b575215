/*
 * Owns a MediaPlayer that setVideoFD creates and the surface callbacks attach to this view's
 * surface. setVideoFD must run before start, pause, stop or destroy. After destroy, player is null
 * until setVideoFD runs again.
 */
package com.jalvedex.si;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A video on the game's layout: a SurfaceView that a MediaPlayer, set up from a game file,
 * draws into while the surface exists.
 */
public class VideoPlayerView extends SurfaceView implements SurfaceHolder.Callback {
    private MediaPlayer player;

    public VideoPlayerView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public void setVideoFD(GameFile file) throws IOException {
        player = new MediaPlayer();
        file.setMediaDataSource(player);
        // prepare is synchronous and blocks until the source is ready to play.
        player.prepare();
    }

    public void start() {
        player.start();
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

    /** Stops playing and goes back to the beginning, so start plays it again. */
    public void stop() {
        pause();
        player.seekTo(0);
    }

    public void destroy() {
        player.release();
        player = null;
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches only a player that already exists when the surface is created.
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the player so it stops drawing into a surface that is going away; playback
            // state is left as it is.
            player.setDisplay(null);
        }
    }
}
