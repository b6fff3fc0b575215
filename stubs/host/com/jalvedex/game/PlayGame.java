/*
 * Places the script before the activity is built, idles Scripts for seconds × 1000 ms, then draws
 * the decor view into an ARGB_8888 bitmap for the optional PNG.
 */
package com.jalvedex.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The launcher on this host (Robolectric stands in for the device): starts CanvasActivity on the
 * script file -Dscript, runs the game for -Dseconds (3 by default), writes the screen to -Dpng if
 * given, and leaves the game. Run it with: mvn -q test -Dtest=PlayGame -Dscript=FILE [-Dpng=FILE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {
    @Test
    public void play() throws Exception {
        String script = System.getProperty("script");
        if (script != null) {
            Scripts.place(new String(Files.readAllBytes(Paths.get(script)), StandardCharsets.UTF_8));
        }
        ActivityController<CanvasActivity> game = Robolectric.buildActivity(CanvasActivity.class).setup();
        Scripts.idle(1000L * Integer.parseInt(System.getProperty("seconds", "3")));
        System.out.println("[game] state " + game.get().engine.state);
        String png = System.getProperty("png");
        if (png != null) {
            View screen = game.get().getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            FileOutputStream out = new FileOutputStream(png);
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("[game] screen written to " + png);
        }
        game.pause().stop().destroy();
        System.out.println("[game] cleaned up");
    }
}
