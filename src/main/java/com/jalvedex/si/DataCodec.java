/*
 * Converts script values to and from a tagged byte form, recursing into lists and maps. It also
 * has two byte helpers: an MD5 hex digest and reading a whole stream into memory. dumps writes
 * through write into a ByteArrayOutputStream. loads reads back through read, which pulls bytes one
 * at a time through next, so an early end or an unknown tag raises an IOException that is rethrown
 * as IllegalArgumentException.
 */
package com.jalvedex.si;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Streams and the engine's serialized form of script values (pack's "o", dumps and loads, the
 * key-value store).
 *
 * Each value is a tag byte followed by its body:
 * 0 null; 1 Integer, 4 bytes little-endian; 2 Double, its 8 IEEE bytes little-endian;
 * 3 byte[], length then bytes (a String goes as its UTF-8 bytes); 4 Vector, count then items;
 * 5 HashMap, count then key and value of each entry. Lengths and counts are unsigned varints
 * (7 bits a byte, low first, high bit set on all but the last). A value's end is known from
 * its bytes, so values can be read one after another from one stream.
 */
public class DataCodec {
    static final int T_NULL = 0, T_INT = 1, T_DOUBLE = 2, T_BYTES = 3, T_VECTOR = 4, T_MAP = 5;

    public static byte[] dumps(Object value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, value);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, Object value) {
        if (value == null) {
            out.write(T_NULL);
        } else if (value instanceof Integer) {
            out.write(T_INT);
            writeLE(out, ((Integer) value).intValue(), 4);
        } else if (value instanceof Number) {
            out.write(T_DOUBLE);
            writeLE(out, Double.doubleToLongBits(((Number) value).doubleValue()), 8);
        } else if (value instanceof byte[] || value instanceof String) {
            byte[] b = value instanceof String ? StringUtil.utf8_encode((String) value) : (byte[]) value;
            out.write(T_BYTES);
            writeCount(out, b.length);
            out.write(b, 0, b.length);
        } else if (value instanceof List) {
            List list = (List) value;
            out.write(T_VECTOR);
            writeCount(out, list.size());
            for (Object item : list) {
                write(out, item);
            }
        } else if (value instanceof Map) {
            Map map = (Map) value;
            out.write(T_MAP);
            writeCount(out, map.size());
            // Entries are written in the map's iteration order, each key before its value, which
            // is the order read expects.
            for (Iterator it = map.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                write(out, e.getKey());
                write(out, e.getValue());
            }
        } else {
            // Any other type aborts the whole dump; no partial result is returned.
            throw new IllegalArgumentException("Cannot serialize " + value.getClass().getName());
        }
    }

    private static void writeLE(ByteArrayOutputStream out, long v, int n) {
        for (int i = 0; i < n; i++) {
            // Low byte first: 0x01020304 is written as 04 03 02 01.
            out.write((int) (v >> (8 * i)) & 0xFF);
        }
    }

    private static void writeCount(ByteArrayOutputStream out, int n) {
        // Example: 300 is written as 0xAC 0x02, that is its low 7 bits with the high bit set, then
        // 300 >>> 7 = 2.
        while (n >= 0x80) {
            out.write((n & 0x7F) | 0x80);
            n >>>= 7;
        }
        out.write(n);
    }

    public static Object loads(byte[] data) {
        // Any bytes after the first value are ignored.
        return loads(new ByteArrayInputStream(data));
    }

    // Reads one value from the stream, leaving it just after that value.
    public static Object loads(InputStream in) {
        try {
            return read(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad serialized data", e);
        }
    }

    private static Object read(InputStream in) throws IOException {
        int tag = next(in);
        switch (tag) {
        case T_NULL:
            return null;
        case T_INT:
            // The 4 bytes are read into a long and cast back to int, which restores the sign: FF
            // FF FF FF becomes -1.
            return Integer.valueOf((int) readLE(in, 4));
        case T_DOUBLE:
            return Double.valueOf(Double.longBitsToDouble(readLE(in, 8)));
        case T_BYTES: {
            // A stream that ends before the stated length fails in next.
            byte[] b = new byte[readCount(in)];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) next(in);
            }
            return b;
        }
        case T_VECTOR: {
            int n = readCount(in);
            Vector list = new Vector(n);
            for (int i = 0; i < n; i++) {
                list.addElement(read(in));
            }
            return list;
        }
        case T_MAP: {
            int n = readCount(in);
            HashMap map = new HashMap();
            for (int i = 0; i < n; i++) {
                // The key is read before the value, matching write; a repeated key keeps the later
                // value.
                Object key = read(in);
                map.put(key, read(in));
            }
            return map;
        }
        default:
            throw new IOException("Unknown tag " + tag);
        }
    }

    private static int next(InputStream in) throws IOException {
        // read() returns -1 at the end of the stream, which becomes an IOException here.
        int b = in.read();
        if (b < 0) {
            throw new IOException("Unexpected end of data");
        }
        return b;
    }

    private static long readLE(InputStream in, int n) throws IOException {
        long v = 0;
        for (int i = 0; i < n; i++) {
            v |= (long) next(in) << (8 * i);
        }
        return v;
    }

    private static int readCount(InputStream in) throws IOException {
        int n = 0;
        for (int shift = 0;; shift += 7) {
            int b = next(in);
            // Groups accumulate low group first, mirroring writeCount: 0xAC 0x02 gives 0x2C | 2 <<
            // 7 = 300.
            n |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return n;
            }
        }
    }

    // The MD5 digest as lowercase hex.
    public static String md5(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF removes the sign, so every byte gives exactly two hex digits
                // and the result is 32 characters long.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // Reads the stream to its end and closes it; null if there is no stream or it fails.
    public static byte[] dataFromStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read returns -1.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtil.w("Failed to read stream: %s", e.toString());
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }
}
