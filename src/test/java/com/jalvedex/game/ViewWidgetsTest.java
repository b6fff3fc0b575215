/*
 * Covers the view built-ins of the script engine: creating, arranging and reading views, setting
 * view properties and colours, applying images and animations, and delivering touch to script
 * callbacks. Tests run JSON scripts through Scripts.start or engine.call and read each
 * instruction's result by index. Some results are the Android views themselves, so their getters
 * are used for the checks. A "full" or "scale" function sets the layout size first; that decides
 * whether coordinates passed in and out are scaled against screen pixels.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Views, view images and animations, and view events; property modes, colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewWidgetsTest {

    // Views are made, placed, moved, sized, listed, hidden and removed; each type is made.
    // The layout is first set to the screen's size (220), so nothing is scaled.
    @Test
    public void viewsAreBuiltAndArranged() throws Exception {
        // Result 1 is a child of the root. Result 2 is a TextView placed at 5,5,50,20 inside it.
        // Results 14 to 19 are one view of each type number.
        Scripts.start("""
                {"views": [[163], [165, "%0", 1, 10, 20, 100, 80], [165, "%1", 3, [5, 5, 50, 20]],
                  [172, "%2", "hello"], [172, "%2"], [169, "%2"], [171, "%2", 30, 30], [169, "%2"],
                  [170, "%2", 60, 10], [170, "%2"], [167, "%1"], [168, "%2"], [193, "%2", 0], [193, "%2"],
                  [162, 0], [162, 2], [162, 4], [162, 5], [162, 8], [162, 11],
                  [164, "%1", "%14"], [166, "%2"], [167, "%1"]],
                 "full": [[220]]}""");
        // Setting the full screen size first makes layout units equal to pixels, so the rects read
        // back exactly.
        CanvasActivity.instance.engine.call("full", null);
        CanvasActivity.instance.engine.call("views", null);
        List<Object> r = Scripts.results("views");
        assertArrayEquals("hello".getBytes(), (byte[]) r.get(4));
        assertEquals("hello", ((TextView) r.get(2)).getText().toString());
        assertEquals(Arrays.asList(5, 5, 50, 20), r.get(5));
        // After the call at result 6, the rect is consistent with the view being centred on
        // (30,30): 30 - 50/2 = 5 and 30 - 20/2 = 20.
        assertEquals(Arrays.asList(5, 20, 50, 20), r.get(7));
        assertEquals(Arrays.asList(60, 10), r.get(9));
        // Listing result 1's children gives only the TextView, and asking the TextView for its
        // parent gives result 1 itself.
        assertEquals(Arrays.asList(r.get(2)), r.get(10));
        assertSame(r.get(1), r.get(11));
        assertEquals(0, r.get(13));
        // Result 13 reads the visibility flag set to 0 at result 12, and that setting hides the
        // view as GONE.
        assertEquals(View.GONE, ((View) r.get(2)).getVisibility());
        List<String> types = new ArrayList<String>();
        for (Object v : r.subList(14, 20)) {
            types.add(v.getClass().getSimpleName());
        }
        // Type numbers 0, 2, 4, 5, 8 and 11 create these classes. Types 5 and 8 differ only in
        // being the engine's subclass or a plain WebView.
        assertEquals(Arrays.asList("PView", "PImageView", "PEditText", "PWebView", "WebView", "CameraView"), types);
        // Result 20 moves result 14 into result 1 and result 21 removes the TextView, so the final
        // listing holds result 14 alone.
        assertEquals(Arrays.asList(r.get(14)), r.get(22));
    }

    // Each mode of the view property built-in (173) reads back or shows what was set.
    @Test
    public void viewPropertyModes() throws Exception {
        // Result 0 is a plain view, result 1 an ImageView and result 2 an EditText. Mode 1 takes
        // the font made at result 5 with size 20.
        Scripts.start("""
                {"start": [[162, 3, [0, 0, 50, 20]], [162, 2, [0, 0, 50, 20]], [162, 4, [0, 0, 50, 20]],
                  [173, "%0", 0, 1122867, 128], [173, "%0", 0], [194, 20], [173, "%0", 1, "%5"], [173, "%0", 1],
                  [173, "%0", 2, 255, 0, 0], [173, "%0", 2], [173, "%0", 3, 2], [173, "%0", 3],
                  [173, "%1", 4, 6], [173, "%2", 5, 3], [173, "%2", 6, 2], [173, "%2", 6], [173, "%2", 7, 0],
                  [173, "%1", 8, [100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0, 0, 0, 0, 0, 100, 0]]]}""");
        List<Object> r = Scripts.results("start");
        // Mode 0 reads back the colour 1122867 (0x112233) and the alpha 128 separately.
        assertEquals(Arrays.asList(0x112233, 128), r.get(4));
        // The background combines them with alpha in the top byte: 128 is 0x80, so the colour is
        // 0x80112233.
        assertEquals(0x80112233, ((ColorDrawable) ((View) r.get(0)).getBackground()).getColor());
        assertEquals(20, ((GameEngine.ViewFont) r.get(7)).size);
        // Mode 2 takes r, g and b separately (255, 0, 0) and reads them back as one 0xff0000 with
        // full alpha 255.
        assertEquals(Arrays.asList(0xff0000, 255), r.get(9));
        assertEquals(2, r.get(11));
        assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) r.get(1)).getScaleType());
        EditText edit = (EditText) r.get(2);
        // Mode 5 with 3 on the EditText installs a LengthFilter as its first filter, limiting
        // input to 3 characters.
        assertEquals(3, ((InputFilter.LengthFilter) edit.getFilters()[0]).getMax());
        assertEquals(2, r.get(15));
        assertTrue(edit.isSingleLine());
        // Mode 8 takes the 20 numbers of a 4x5 colour matrix and installs them as a
        // ColorMatrixColorFilter on the image.
        assertTrue(((ImageView) r.get(1)).getColorFilter() instanceof ColorMatrixColorFilter);
    }

    // Colours from an int and from vectors of 1 (rgb), 2 (rgb, alpha), 3 (r, g, b), 4 (a, r, g, b).
    @Test
    public void colourTranslation() throws Exception {
        Scripts.start("""
                {"start": [[223, 1122867], [223, [1122867]], [223, 1122867, 128], [223, 17, 34, 51],
                  [223, 128, 17, 34, 51]]}""");
        List<Integer> colours = new ArrayList<Integer>();
        for (Object d : Scripts.results("start")) {
            colours.add(((ColorDrawable) d).getColor());
        }
        // Every form produces the same colour 0x112233. 17, 34 and 51 are 0x11, 0x22 and 0x33,
        // alpha defaults to 0xff, and 128 gives 0x80.
        assertEquals(Arrays.asList(0xff112233, 0xff112233, 0x80112233, 0xff112233, 0x80112233), colours);
    }

    // An image by resource name and a frame animation are applied by tick, also with a
    // transform and a frame that fails to decode; a colour drawable and an animation are applied at
    // once; a translation is scaled on each axis by that axis's scale.
    @Test
    public void imagesAndAnimations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Game files are read from the game_cache folder. A 6x4 PNG is written there as the valid
        // image, and bad.png holds text that cannot decode.
        FileOutputStream out = new FileOutputStream(new File(app.getDir("game_cache", 0), "pic.png"));
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        out = new FileOutputStream(new File(app.getDir("game_cache", 0), "bad.png"));
        out.write("not an image".getBytes());
        out.close();
        // Results 1 and 2 are image views and result 3 is a plain view. Result 6 is the colour
        // 65280 (0x00ff00), and result 8 is an animation.
        Scripts.start("""
                {"start": [[163], [165, "%0", 2, [0, 0, 30, 30]], [165, "%0", 2, [0, 40, 30, 30]],
                  [165, "%0", 0, [40, 0, 30, 30]], [198, "%1", "pic.png"], [198, "%2", "pic.png", 100, null, 50, 0],
                  [223, 65280], [198, "%3", "%6"], [202, 0, 100, 0, 500], [204], [199, "%3", "%8", "%9"],
                  [227, [100, 0, 0, 0, 100, 0, 0, 0, 100]], [226, "%11"], [165, "%0", 2, [0, 80, 30, 30]],
                  [198, "%13", "pic.png", 100, "bad.png", 100, 0]],
                 "scale": [[220, "$0", "$1"]], "move": [[203, 10, 20, 30, 40, 0, 100]]}""");
        List<Object> r = Scripts.results("start");
        View plain = (View) r.get(3);
        // A colour drawable is applied at once, so the background is already set before any
        // idling.
        assertEquals(0xff00ff00, ((ColorDrawable) plain.getBackground()).getColor());
        assertTrue(((Animation) r.get(8)).hasStarted());
        // Images and frame animations are applied on a later tick, so the looper runs before their
        // drawables are read.
        Scripts.idle(300);
        BitmapDrawable image = (BitmapDrawable) ((ImageView) r.get(1)).getDrawable();
        assertEquals(6, image.getBitmap().getWidth());
        assertEquals(4, image.getBitmap().getHeight());
        AnimationDrawable frames = (AnimationDrawable) ((ImageView) r.get(2)).getDrawable();
        assertEquals(2, frames.getNumberOfFrames());
        // The frame set given as "pic.png", 100, null, 50 ends up with two frames, and the first
        // lasts 100 ms.
        assertEquals(100, frames.getDuration(0));
        assertTrue(frames.getFrame(0) instanceof BitmapDrawable);
        assertTrue(frames.isRunning());
        // A frame whose file fails to decode does not stop the set: it still has two frames.
        assertEquals(2, ((AnimationDrawable) ((ImageView) r.get(13)).getDrawable()).getNumberOfFrames());

        GameEngine engine = CanvasActivity.instance.engine;
        // Halving only the layout width makes the x scale 2 and leaves the y scale at 1.
        engine.call("scale", new Object[] { engine.lw / 2, engine.lh });
        TranslateAnimation move = (TranslateAnimation) engine.call("move", null);
        // TranslateAnimation works out its deltas in initialize, so without this call both
        // transforms would have no translation.
        move.initialize(0, 0, 0, 0);
        Transformation t = new Transformation();
        float[] from = new float[9];
        float[] to = new float[9];
        move.getTransformation(0, t);
        t.getMatrix().getValues(from);
        move.getTransformation(100, t);
        t.getMatrix().getValues(to);
        // Matrix values 2 and 5 are the x and y translations. The arguments work as from x 10 to
        // 20 and from y 30 to 40. X is doubled to 20 and 40, while y stays 30 and 40.
        assertEquals(Arrays.asList(20f, 30f, 40f, 40f), Arrays.asList(from[2], from[5], to[2], to[5]));
    }

    // A touch on a view reaches its callback with view coordinates, divided by the scale
    // once the layout size differs from the screen.
    @Test
    public void touchReachesScript() throws Exception {
        // The view's callback is registered for event 1 with the tag "p". The callback records
        // arguments $1 to $4 into its results.
        Scripts.start("""
                {"start": [[163], [165, "%0", 0, [10, 20, 100, 100]], [174, "%1", 1, "@down", "p"]],
                 "down": [[12, "$1"], [12, "$2"], [12, "$3"], [12, "$4"]],
                 "full": [[220]], "scale": [[220, "$0", "$1"]]}""");
        View view = (View) Scripts.results("start").get(1);
        GameEngine engine = CanvasActivity.instance.engine;
        engine.call("full", null);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30f, 40f, 0));
        List<Object> r = Scripts.results("down");
        // With no scaling, the callback gets event 1, the tag and the touch point (30,40) in view
        // coordinates.
        assertEquals(Arrays.asList(1, "p", 30, 40), Arrays.asList(r.get(0), new String((byte[]) r.get(1)), r.get(2), r.get(3)));

        engine.call("scale", new Object[] { engine.lw / 2, engine.lh / 2 });
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 30f, 40f, 0));
        r = Scripts.results("down");
        // After halving both layout sizes, the same touch arrives divided by 2 as (15,20), in
        // results 6 and 7 of the second call.
        assertEquals(Arrays.asList(15, 20), r.subList(6, 8));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 30f, 40f, 0));
        // The up event adds no results, so the callback fires only for the event it was registered
        // for.
        assertEquals(8, Scripts.results("down").size());
    }
}
