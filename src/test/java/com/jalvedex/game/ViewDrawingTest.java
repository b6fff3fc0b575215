/*
 * Drives the game engine's script interpreter under Robolectric with native graphics, then checks
 * the pixels it drew into off-screen buffers, the bytes it reports for device properties, and the
 * sizes it gives views. Each test passes a JSON script to Scripts.start, reads each instruction's
 * result back through Scripts.results, and compares those results with Android objects. In the
 * scripts, "%n" names the nth result of the same function and "$n" names the nth argument passed
 * to engine.call. The helpers below find a buffer by its result index and measure the opaque ink
 * inside a region, so that text anchors can be checked without knowing exact glyph shapes.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.jalvedex.si.AppInfo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Drawing into buffers, and device properties, layout size and bitmap decode; anchors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewDrawingTest {
    /**
     * Opaque red as an ARGB int, the colour Bitmap.getPixel returns for the script colour 16711680
     * (0xff0000) once it is drawn.
     */
    static final int RED = 0xffff0000;

    /**
     * The index is a script result, which arrives as an Object, so it is cast to Integer to select
     * the engine's buffer list entry.
     */
    static Bitmap buffer(Object index) {
        return CanvasActivity.instance.engine.buffers.get((Integer) index);
    }

    /**
     * Alpha must also be non-zero, because a fully transparent pixel can still carry a blue
     * channel.
     */
    static boolean blue(Bitmap b, int x, int y) {
        return Color.blue(b.getPixel(x, y)) > 0 && Color.alpha(b.getPixel(x, y)) > 0;
    }

    // The box of the opaque pixels inside [x0,x1)x[y0,y1): left, top, right, bottom (inclusive).
    static int[] ink(Bitmap b, int x0, int y0, int x1, int y1) {
        // Starts with left and top at the far edge and right and bottom at -1, so an empty region
        // comes back with left > right. That case fails the later near() checks instead of passing
        // by chance.
        int[] box = { x1, y1, -1, -1 };
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                // Pixels at or below alpha 0x40 are skipped, so faint antialiased fringes do not
                // widen the box.
                if (Color.alpha(b.getPixel(x, y)) > 0x40) {
                    // The box can only grow: each opaque pixel pulls the left and top edges down
                    // and the right and bottom edges up.
                    box = new int[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
                }
            }
        }
        return box;
    }

    static void near(int expected, int actual) {
        // A tolerance of 2 pixels absorbs font metrics and antialiasing, which differ between
        // platforms.
        assertTrue("expected about " + expected + " but was " + actual, Math.abs(expected - actual) <= 2);
    }

    // A filled rect, an outlined rect, a line and text land in the buffer the script selected.
    @Test
    public void scriptDrawsIntoBuffer() throws Exception {
        // The red shape's last two numbers act as a width and height of 6: pixels 2..7 are filled
        // and (8,8) stays empty. The outlined blue square starting at 10 leaves (15,15) clear, and
        // the blue line runs down column 30.
        Scripts.start("""
                {"start": [["addbuffer", 40, 40], ["setbuffer", "%0"],
                  ["gsetColor", 16711680], [56, 2, 2, 6, 6],
                  ["gsetColor", 255], [52, 10, 10, 10, 10], [50, 30, 0, 30, 40],
                  ["drawstr", "H", 2, 24, 7, 0, 0, 0]]}""");
        Bitmap b = buffer(Scripts.results("start").get(0));
        assertEquals(RED, b.getPixel(2, 2));
        assertEquals(RED, b.getPixel(7, 7));
        assertEquals(0, Color.alpha(b.getPixel(8, 8)));
        // Either column is accepted because an antialiased one-pixel edge can land on the pixel on
        // either side of the coordinate.
        assertTrue(blue(b, 9, 15) || blue(b, 10, 15));
        assertEquals(0, Color.alpha(b.getPixel(15, 15)));
        assertTrue(blue(b, 29, 20) || blue(b, 30, 20));
        // The search starts at row 22, below the shapes, so the box covers only the text drawn at
        // (2,24) with anchor 7.
        int[] text = ink(b, 0, 22, 28, 40);
        near(24, text[1]);
        assertTrue(text[0] >= 2 && text[0] <= 4);
        // The bottom-left corner of an "H" belongs to its stem, so that ink pixel must be blue.
        assertTrue(blue(b, text[0], text[3]));
    }

    // Image anchors: 5 centres on (x,y), 3 puts the bottom-right corner there, 0 is top-left (7),
    // and the scaled form anchors on the asked size (2: bottom edge, centred).
    @Test
    public void imageAnchors() throws Exception {
        Scripts.start("""
                {"start": [["addbuffer", 10, 10], ["setbuffer", "%0"], ["gsetColor", 16711680],
                  [56, 0, 0, 10, 10], [122, "%0"], ["addbuffer", 40, 40], ["setbuffer", "%5"],
                  [66, "%0", 20, 20, 5], [66, "%0", 40, 10, 3], [66, "%0", 0, 30], [65, "%4", 20, 40, 2, 4, 6]]}""");
        // Result 5 is the 40x40 target buffer. The 10x10 red source is buffer result 0, copied to
        // result 4 for the scaled form.
        Bitmap b = buffer(Scripts.results("start").get(5));
        // Each entry is an expected inclusive box. Centred on (20,20): 20-5 to 20+4 gives 15..24.
        // With the bottom-right corner at (40,10): 30..39 by 0..9. With no anchor, the top-left is
        // at (0,30). Scaled to 4x6 and anchored bottom-centre at (20,40): 20-2 to 21 by 40-6 to
        // 39.
        int[][] boxes = { { 15, 15, 24, 24 }, { 30, 0, 39, 9 }, { 0, 30, 9, 39 }, { 18, 34, 21, 39 } };
        for (int[] box : boxes) {
            assertEquals(RED, b.getPixel(box[0], box[1]));
            assertEquals(RED, b.getPixel(box[2], box[3]));
        }
        // The transparent pixels just outside each box show that the image was placed there, not
        // stretched over the area.
        assertEquals(0, b.getPixel(14, 14));
        assertEquals(0, b.getPixel(25, 25));
        assertEquals(0, b.getPixel(29, 5));
        assertEquals(0, b.getPixel(10, 35));
        assertEquals(0, b.getPixel(22, 36));
    }

    // Text anchors: 7 below-right of (x,y), 5 centred on it, 3 above-left of it.
    @Test
    public void textAnchors() throws Exception {
        Scripts.start("""
                {"start": [["addbuffer", 60, 60], ["setbuffer", "%0"], ["gsetColor", 0],
                  ["drawstr", "H", 5, 5, 7, 0, 0, 0], ["drawstr", "H", 30, 30, 5, 0, 0, 0],
                  ["drawstr", "H", 55, 55, 3, 0, 0, 0]]}""");
        Bitmap b = buffer(Scripts.results("start").get(0));
        int[] tl = ink(b, 0, 0, 20, 20);
        near(5, tl[0]);
        near(5, tl[1]);
        int[] mid = ink(b, 20, 20, 40, 40);
        // Adding 1 before halving turns the inclusive right edge into an exclusive one, so (left +
        // right + 1) / 2 is the true centre. For example, 28..32 gives 30.
        near(30, (mid[0] + mid[2] + 1) / 2);
        near(30, (mid[1] + mid[3] + 1) / 2);
        int[] br = ink(b, 40, 40, 60, 60);
        near(55, br[2]);
        // The bottom is inclusive, so the last ink row plus one is the y that the above-left
        // anchor places the text on.
        near(55, br[3] + 1);
    }

    // Device properties, the layout size that scales views, and a bitmap decoded from PNG.
    @Test
    public void deviceLayoutAndDecode() throws Exception {
        Scripts.start("""
                {"start": [[271, 10], [271, 25], [271, 22],
                  ["addbuffer", 7, 5], ["setbuffer", "%3"], ["gsetColor", 16711680], [56, 0, 0, 7, 5],
                  [122, "%3"], [123, "%7", "png"], [444, "%8"]],
                 "size": [[220, "$0", "$1"], [163], [169, "%1"], [162, 0, [10, 10, 20, 20]], [169, "%3"]]}""");
        List<Object> r = Scripts.results("start");
        // The device-property results are byte arrays and are compared with the platform strings
        // as bytes, not as Strings.
        assertArrayEquals(Build.MODEL.getBytes(), (byte[]) r.get(0));
        assertArrayEquals(AppInfo.appKey.getBytes(), (byte[]) r.get(1));
        assertEquals(0, r.get(2));
        Bitmap decoded = (Bitmap) r.get(9);
        // The script made a 7x5 buffer, filled it red, converted it to PNG (result 8) and decoded
        // it again (result 9). Its size and colour must survive the round trip.
        assertEquals(7, decoded.getWidth());
        assertEquals(5, decoded.getHeight());
        assertEquals(RED, decoded.getPixel(3, 2));

        GameEngine engine = CanvasActivity.instance.engine;
        // Halving the engine's layout size makes every layout unit two screen pixels wide.
        int w = engine.lw / 2, h = engine.lh / 2;
        // Runs "size" with w and h as $0 and $1. Result 2 reads back the root made at result 1,
        // and result 3 is a view created with the rect 10,10,20,20.
        engine.call("size", new Object[] { w, h });
        r = Scripts.results("size");
        assertEquals(Arrays.asList(0, 0, w, h), r.get(2));
        GameEngine.LayoutParams lp = (GameEngine.LayoutParams) ((View) r.get(3)).getLayoutParams();
        // The layout params are in screen pixels: x 10 and width 20 are doubled by the scale of 2.
        assertEquals(20, lp.x);
        assertEquals(40, lp.width);
        // Reading the rect back divides by the scale again, so the script sees the layout units it
        // gave.
        assertEquals(Arrays.asList(10, 10, 20, 20), r.get(4));
    }
}
