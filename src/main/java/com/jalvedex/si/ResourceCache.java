/*
 * Finds game resources by name, first as a regular file in the private game_cache folder and then
 * as an asset, and downloads missing ones over HTTP. Pending downloads live in the requests map,
 * keyed by name. The worker's completion callback and clearRequests both change that map under its
 * lock. Each download runs on its own thread and writes to a .part file that is then renamed into
 * place. It then posts a report to the main thread, which calls engine, so engine must be set
 * before any download finishes.
 */
package com.jalvedex.si;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalvedex.game.GameEngine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * The game's resources: those downloaded into the cache folder, then those of the assets bundle.
 * Missing ones are downloaded from ServerConfig.resourceUrl on a worker thread and reported to the
 * engine that owns this cache.
 */
public class ResourceCache {
    // The engine that asked; set by GameEngine.
    public GameEngine engine;

    // Pending downloads: name to whether it is a resource table.
    private final HashMap<String, Boolean> requests = new HashMap<String, Boolean>();

    /**
     * Resolved on every call rather than cached, so SdkContext's context must already be set;
     * getDir creates the folder when it does not exist yet.
     */
    private File cacheDir() {
        return SdkContext.getApplicationContext().getDir("game_cache", Context.MODE_PRIVATE);
    }

    boolean inBundle(String name) {
        try {
            // Probes the bundle by opening the name and closing it again; any IOException,
            // including a missing asset, counts as absent.
            InputStream in = SdkContext.getApplicationContext().getAssets().open(name);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public byte[] getScriptData() {
        // Goes through data, so a script downloaded into the cache overrides the bundled one; null
        // when neither exists.
        return data(GameConfig.script);
    }

    public boolean existResource(String name) {
        // Only a regular file counts in the cache; a directory with that name falls through to the
        // bundle check.
        return new File(cacheDir(), name).isFile() || inBundle(name);
    }

    // The resource's bytes, or null if there is none.
    public byte[] data(String name) {
        GameFile file = cacheOrBundleFD(name);
        return file == null ? null : DataCodec.dataFromStream(file.openInput());
    }

    // The cached copy if there is one, else the bundle file, else null.
    public GameFile cacheOrBundleFD(String name) {
        File dir = cacheDir();
        // Cache before bundle, so once a download has been renamed into place it shadows the asset
        // with the same name.
        if (new File(dir, name).isFile()) {
            return new GameFile(dir, name);
        }
        return inBundle(name) ? new GameFile(name) : null;
    }

    // Returns false if the resource is there; otherwise asks for it and returns true.
    public boolean requestResource(String name) {
        if (existResource(name)) {
            return false;
        }
        addRequest(name);
        return true;
    }

    public Bitmap resourceImage(String name) {
        GameFile file = cacheOrBundleFD(name);
        return file == null ? null : BitmapUtil.bitmapFromFD(file, Bitmap.Config.ARGB_8888);
    }

    // Removes the cached copy, so the next request downloads it again.
    public boolean expireResource(String name) {
        // Returns false when there was no cached copy; a bundled copy is untouched, so
        // existResource can still be true afterwards.
        return new File(cacheDir(), name).delete();
    }

    // Starts a download unless one is pending for this name; returns whether it started.
    public boolean addRequest(String name) {
        return start(name, false);
    }

    // Downloads a resource table; the engine loads it when it has arrived.
    public void addResTableRequest(String name) {
        start(name, true);
    }

    // Forgets the pending requests: their downloads are no longer reported.
    public void clearRequests() {
        synchronized (requests) {
            // Clearing makes the completion callback's remove return null, so finished downloads
            // are dropped without a report; files they already wrote stay in the cache.
            requests.clear();
        }
    }

    private boolean start(final String name, final boolean table) {
        // Check and insert happen in one locked step, so two calls for the same name start only
        // one thread and the second returns false. The entry stays until the main-thread callback
        // removes it, so repeats while the download runs are ignored.
        synchronized (requests) {
            if (requests.containsKey(name)) {
                return false;
            }
            requests.put(name, table);
        }
        new Thread(new Runnable() {
            public void run() {
                // Runs on the worker thread; the result is posted to the main thread, so engine is
                // only called there.
                final boolean ok = download(name);
                ViewUtil.runInHandlerThread(new Runnable() {
                    public void run() {
                        synchronized (requests) {
                            // Null means clearRequests ran in the meantime, so this download is
                            // not reported.
                            if (requests.remove(name) == null) {
                                return;
                            }
                        }
                        // A table that failed to download is reported like an ordinary resource,
                        // with status 0.
                        if (table && ok) {
                            engine.addResTable(name);
                        } else {
                            engine.requestResponsed(name, ok ? 1 : 0);
                        }
                    }
                });
            }
        }, "resource " + name).start();
        return true;
    }

    // Fetches resourceUrl + name into the cache folder; the file appears only when complete.
    private boolean download(String name) {
        File target = new File(cacheDir(), name);
        // Written beside the target, so a partial download never appears under the real name.
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfig.resourceUrl + name).openConnection();
            try {
                // Any status other than 200 counts as failure.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    LogUtil.w("Resource %s: HTTP %d", name, conn.getResponseCode());
                    return false;
                }
                byte[] data = DataCodec.dataFromStream(conn.getInputStream());
                if (data == null) {
                    return false;
                }
                // Creates the folders for names with path segments, e.g. "a/b.png" needs
                // game_cache/a.
                target.getParentFile().mkdirs();
                // The && skips the rename when the write fails, so the target only ever receives a
                // complete file.
                return new GameFile(part.getParentFile(), part.getName()).writeData(data) && part.renameTo(target);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            LogUtil.w("Failed to download %s: %s", name, e.toString());
            // Removes whatever partial file a failed transfer left behind.
            part.delete();
            return false;
        }
    }
}
