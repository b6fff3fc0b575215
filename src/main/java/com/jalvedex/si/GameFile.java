/*
 * Gives script file calls one API over two kinds of storage. When file is null the object names an
 * asset path, read through the application's AssetManager; otherwise it wraps a java.io.File. Each
 * method branches on file first, and writing, deleting, moving and mkdir only act on disk files.
 * Content passes through DataCodec as whole byte arrays.
 */
package com.jalvedex.si;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.jalvedex.game.GameEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * A file the script works with: either a bundle file (read-only, in the assets) or a game file on
 * disk (in the engine's game_data folder, or a resource in the cache folder).
 */
public class GameFile {
    private final String name; // bundle path, for a bundle file
    private final File file;   // the file on disk, for a game file

    // A bundle (assets) file.
    public GameFile(String name) {
        this.name = name;
        this.file = null;
    }

    // A game file: name inside dir.
    public GameFile(File dir, String name) {
        this.name = name;
        this.file = new File(dir, name);
    }

    private static AssetManager assets() {
        return SdkContext.getApplicationContext().getAssets();
    }

    // A bundle file exists if the bundle has it.
    public boolean exist(ResourceCache cache) {
        // For an asset, the ResourceCache answers instead of the AssetManager.
        return file != null ? file.exists() : cache.inBundle(name);
    }

    // GameEngine.C_FILE_DIR, C_FILE_FILE or C_FILE_NOT_FOUND.
    public int isDirectory() {
        if (file != null) {
            return file.isDirectory() ? GameEngine.C_FILE_DIR : file.exists() ? GameEngine.C_FILE_FILE : GameEngine.C_FILE_NOT_FOUND;
        }
        try {
            // A non-empty listing counts as a folder; an empty one falls through to open, which
            // throws for a missing asset and so gives C_FILE_NOT_FOUND.
            String[] names = assets().list(name);
            if (names != null && names.length > 0) {
                return GameEngine.C_FILE_DIR;
            }
            assets().open(name).close();
            return GameEngine.C_FILE_FILE;
        } catch (IOException e) {
            return GameEngine.C_FILE_NOT_FOUND;
        }
    }

    public int length() {
        if (file != null) {
            // A missing disk file gives 0, as File.length does.
            return (int) file.length();
        }
        // The asset is read fully into memory and its byte count is the length; a null read counts
        // as 0.
        byte[] data = DataCodec.dataFromStream(openInput());
        return data == null ? 0 : data.length;
    }

    // The file's content, or null if it can't be opened.
    public InputStream openInput() {
        try {
            return file != null ? new FileInputStream(file) : assets().open(name);
        } catch (IOException e) {
            LogUtil.w("Cannot open %s: %s", name, e.toString());
            return null;
        }
    }

    // Writes the whole file; bundle files are read-only.
    public boolean writeData(byte[] data) {
        if (file == null) {
            return false;
        }
        try {
            // FileOutputStream truncates an existing file, so the data replaces the whole content.
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            LogUtil.w("Cannot write %s: %s", name, e.toString());
            return false;
        }
    }

    public boolean remove() {
        return file != null && file.delete();
    }

    // The names in this folder as script strings, sorted; null if it is not a folder.
    public Object subFiles() {
        String[] names;
        if (file != null) {
            names = file.list();
        } else {
            try {
                names = assets().list(name);
            } catch (IOException e) {
                names = null;
            }
            // An empty asset listing is treated as not a folder, whereas an empty disk folder
            // still gives an empty Vector.
            if (names != null && names.length == 0) {
                names = null;
            }
        }
        if (names == null) {
            return null;
        }
        Arrays.sort(names);
        Vector list = new Vector();
        for (String n : names) {
            // Names reach the script as UTF-8 bytes, the same form RequestManager uses for
            // strings.
            list.addElement(StringUtil.utf8_encode(n));
        }
        return list;
    }

    public static boolean move(GameFile from, GameFile to) {
        // Only disk-to-disk renames are possible, and renameTo reports failure as false rather
        // than throwing.
        return from.file != null && to.file != null && from.file.renameTo(to.file);
    }

    public static boolean copy(GameFile from, GameFile to) {
        // The source is read whole, so this also copies an asset out to disk; an asset target
        // makes writeData return false.
        byte[] data = DataCodec.dataFromStream(from.openInput());
        return data != null && to.writeData(data);
    }

    // Makes this folder, with its missing parents if createParent is 1.
    public boolean mkdir(int createParent) {
        if (file == null) {
            return false;
        }
        // mkdirs also creates missing parents, while mkdir fails when the parent does not exist.
        return createParent != 0 ? file.mkdirs() : file.mkdir();
    }

    public void setMediaDataSource(MediaPlayer player) throws IOException {
        if (file != null) {
            player.setDataSource(file.getPath());
        } else {
            // An asset is passed as an offset and length inside the package file rather than as a
            // path.
            AssetFileDescriptor fd = assets().openFd(name);
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
        }
    }

    // Loads the file into the pool; returns the sound id.
    public int loadSound(SoundPool pool, int priority) throws IOException {
        if (file != null) {
            return pool.load(file.getPath(), priority);
        }
        return pool.load(assets().openFd(name), priority);
    }
}
