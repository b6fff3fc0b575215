/*
 * Runs a game engine as a live wallpaper. onCreate loads the game config, sets up social features,
 * builds one GameEngine from cached script data, wraps it in a single GLRenderer and starts a tick
 * thread. Each wallpaper engine that Android then requests is a GameGLEngine. Its onCreate hands
 * that shared renderer to setRenderer, which starts a render thread for that engine. onDestroy
 * cleans up the game engine.
 */
package com.jalvedex.gamesdk.wallpaper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.jalvedex.game.GameEngine;
import com.jalvedex.si.SdkContext;
import com.jalvedex.si.GameConfig;
import com.jalvedex.si.LogUtil;
import com.jalvedex.si.TickThread;
import com.jalvedex.social.PPYSocial;

public class GameWallpaperService extends GLWallpaperService {

    public static Context mContext;
    public ConnectivityManager cm;
    public GameEngine engine;
    private GLRenderer renderer;
    public GameGLEngine mGle;
    /**
     * Built when the service object is created, but started only at the end of onCreate. A Thread
     * can be started only once, so onCreate must run once per instance.
     */
    private Thread tickThread = new TickThread(this);

    public static boolean hasStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // A config failure is shown as a toast and logged, and startup still continues.
            GameConfig.initialize(this);
        } catch (Exception e) {
            Toast.makeText(this, "Failed to parse game.config: " + e, Toast.LENGTH_SHORT).show();
            LogUtil.w("Failed to parse game.config: " + e);
        }
        PPYSocial.initWithConfig(this, new PPYSocial.Config() {
        });
        LogUtil.e("onCreate");
        // If the constructor throws, engine stays null. If initialize or the
        // "wallpaper_initialize" call throws, engine keeps the partly set-up object.
        if (engine == null) {
            try {
                engine = new GameEngine(GameWallpaperService.this);
                engine.initialize(SdkContext.getGameCache().getScriptData());
                engine.call("wallpaper_initialize", null);
            } catch (Exception e) {
                LogUtil.e(e, "engine initialize");
            }

        }
        try {
            mContext = GameWallpaperService.this;
            cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (renderer == null) {
                // Created once here, so every GameGLEngine shares this renderer and the game
                // engine it wraps.
                renderer = new GLRenderer(mContext, engine);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        tickThread.start();
    }

    @Override
    public Engine onCreateEngine() {
        LogUtil.e("onCreateEngine");
        // Only the newest engine is kept in mGle. Earlier engines are not tracked here.
        if (mGle != null) {
            mGle = null;
        }
        try {
            this.mGle = new GameGLEngine();
        } catch (Exception e) {
            // A failed construction returns null instead of an engine.
            return null;
        }
        return this.mGle;
    }

    @Override
    public void onDestroy() {
        // Game engine cleanup runs before the superclass teardown.
        if (engine != null) {
            engine.cleanup();
        }
        engine = null;
        super.onDestroy();
        LogUtil.e("onDestroy");
    }

    public final class GameGLEngine extends GLWallpaperService.GLEngine {

        private GameWallpaperService wallpaperService;

        GameGLEngine() {
            super();
            this.wallpaperService = GameWallpaperService.this;
        }

        @Override
        public final void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            try {
                GameGLEngine.this.setTouchEventsEnabled(true);
                // setRenderer throws if this engine already has a renderer. That exception is
                // caught below and only printed.
                GameGLEngine.this.setRenderer(wallpaperService.renderer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
