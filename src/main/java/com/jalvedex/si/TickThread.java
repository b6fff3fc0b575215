/*
 * Reads its host's engine field every round, so setting that field to null stops the loop; an
 * interrupt during the sleep also ends it.
 */
package com.jalvedex.si;

import android.content.Context;

import com.jalvedex.game.CanvasActivity;
import com.jalvedex.game.GameEngine;
import com.jalvedex.gamesdk.wallpaper.GameWallpaperService;

/**
 * The engine's tick loop, for CanvasActivity and the live wallpaper alike: each round ticks the
 * engine, runs the timers that are due and sleeps until the next one, at most one frame. It ends
 * when its host has no engine any more.
 */
public class TickThread extends Thread {
    private static final long FRAME = 30;
    private final Context host;

    public TickThread(Context host) {
        this.host = host;
    }

    private GameEngine engine() {
        // The host must be a GameWallpaperService or a CanvasActivity; any other Context fails the
        // cast.
        if (host instanceof GameWallpaperService) {
            return ((GameWallpaperService) host).engine;
        }
        return ((CanvasActivity) host).engine;
    }

    @Override
    public void run() {
        GameEngine engine;
        while ((engine = engine()) != null) {
            long now = System.currentTimeMillis();
            engine.tick();
            engine.run_timer(now);
            long next = engine.next_timer(now + FRAME);
            try {
                // Sleeps until the next timer, kept within 1 to 30 ms: a timer due in 12 ms gives
                // 12, and one already past gives 1, so the loop always yields.
                Thread.sleep(Math.max(1, Math.min(FRAME, next - System.currentTimeMillis())));
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
