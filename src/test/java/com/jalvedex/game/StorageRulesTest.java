package com.jalvedex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The rules the data built-ins rest on: split with and without a separator, negative find bounds,
 * each pack/unpack format letter, and the serialized form of nested values.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private static List<Object> run(String calls) throws Exception {
        Scripts.start("{\"initialize\": [], \"start\": [" + calls + "]}");
        return Scripts.results("start");
    }

    private static String text(Object o) {
        return ShadowGameEngine.text(o);
    }

    // Without a separator, runs of white space split and empty items are dropped; with one, empty
    // items stay; a limit keeps the rest in the last item.
    @Test
    public void split() throws Exception {
        List<Object> r = run("[26, \" a  b\\tc\\n\"], [26, \",a,\", \",\"], [26, \"a,b,c\", \",\", 2], [26, \"\", \",\"]");
        assertEquals("[[a, b, c], [, a, ], [a, b,c], []]", text(r));
    }

    // Negative start and end count from the end; first (29) and last (30) stay inside the bounds.
    @Test
    public void findBounds() throws Exception {
        List<Object> r = run("[29, \"abcabc\", \"bc\", -3], [30, \"abcabc\", \"bc\", 0, -2], [30, \"abcabc\", \"bc\"],"
                + "[29, \"abcabc\", \"bc\", 0, -3], [29, \"abcabc\", \"x\"]");
        assertEquals("[4, 1, 4, 1, -1]", text(r));
    }

    // b, h and i are little-endian and read back unsigned (b, h) or signed (i); s has a 16-bit
    // length; o is the serialized form, read exactly, so a value can follow it.
    @Test
    public void packFormats() throws Exception {
        List<Object> r = run("[32, \"bbhis\", [-1, 7, 65535, -5, \"xy\"]], [33, \"bbhis\", \"%0\"],"
                + "[32, \"oi\", [[1, [2]], 7]], [33, \"oi\", \"%2\"]");
        assertArrayEquals(new byte[] { -1, 7, -1, -1, -5, -1, -1, -1, 2, 0, 'x', 'y' }, (byte[]) r.get(0));
        assertEquals("[255, 7, 65535, -5, xy]", text(r.get(1)));
        assertEquals("[[1, [2]], 7]", text(r.get(3)));
    }

    // A value is a tag and its body: 0 null, 1 int, 2 double (little-endian), 3 bytes, 4 vector,
    // 5 map, with varint lengths; nested maps and vectors come back whole; broken data gives null.
    @Test
    public void serializedForm() throws Exception {
        List<Object> r = run("[34, [1, \"ab\", null, 0.5]], [34, {\"m\": {\"v\": [[], 2.25, \"x\"]}}], [35, \"%1\"],"
                + "[34, \"" + "z".repeat(130) + "\"], [35, \"\\u0004\\u0002\\u0000\"], [35, \"\\u0009\"]");
        assertArrayEquals(new byte[] { 4, 4, 1, 1, 0, 0, 0, 3, 2, 'a', 'b', 0, 2, 0, 0, 0, 0, 0, 0, (byte) 0xE0, 0x3F },
                (byte[]) r.get(0));
        assertEquals("{m={v=[[], 2.25, x]}}", text(r.get(2)));
        byte[] longText = (byte[]) r.get(3);
        assertEquals(133, longText.length);
        assertArrayEquals(new byte[] { 3, (byte) 0x82, 1, 'z' }, java.util.Arrays.copyOf(longText, 4));
        assertNull(r.get(4));
        assertNull(r.get(5));
    }

    // Compressed data cut short (a zlib header alone) gives null instead of waiting for more input.
    @Test
    public void truncatedCompressedData() throws Exception {
        FutureTask<byte[]> inflate = new FutureTask<byte[]>(() -> GameEngine.decompress(new byte[] { 0x78, 0x5e }));
        Thread worker = new Thread(inflate);
        worker.setDaemon(true);
        worker.start();
        assertNull(inflate.get(10, TimeUnit.SECONDS));
    }
}
