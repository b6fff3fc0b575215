/*
 * Sends debugger events over a TCP socket without blocking callers. hit and beginRun only queue a
 * line; a worker thread connects, then writes and flushes each queued line in order until close.
 */
package com.jalvedex.si;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The link to the script debugger at DebugFlags.debugHost:debugPort (made only when
 * DebugFlags.DEBUG is set). A worker thread connects and writes one line per event: "hit <pc>"
 * when the script stops at a new pc, "run <status>" when its run state changes.
 */
public class DebugSocketManager {
    /**
     * Unbounded, so offer never blocks; lines queued before the connection is made are sent once
     * it exists.
     */
    private final LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<String>();
    private final Thread worker;
    private volatile Socket socket;
    // Cleared when the link is closed or could not be made, so nothing more is queued.
    private volatile boolean open = true;

    public DebugSocketManager() {
        worker = new Thread("debug-link") {
            public void run() {
                try {
                    socket = new Socket(DebugFlags.debugHost, DebugFlags.debugPort);
                    Writer out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                    while (open) {
                        // take blocks until a line arrives; close interrupts it, which ends the
                        // loop through InterruptedException.
                        out.write(lines.take());
                        out.write('\n');
                        out.flush();
                    }
                } catch (InterruptedException e) {
                    // closed
                } catch (IOException e) {
                    LogUtil.w("debugger link to %s:%d lost: %s", DebugFlags.debugHost, DebugFlags.debugPort, e);
                } finally {
                    // Every end of the worker, including a failed connect, runs close, so later
                    // hit and beginRun calls queue nothing.
                    close();
                }
            }
        };
        worker.start();
    }

    public void hit(int pc) {
        if (open) {
            lines.offer("hit " + pc);
        }
    }

    public void beginRun(int status) {
        if (open) {
            lines.offer("run " + status);
        }
    }

    public void close() {
        open = false;
        worker.interrupt();
        // Closing the socket also breaks a write blocked on it. The socket is still null if the
        // connect never finished.
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LogUtil.w("closing the debugger link: %s", e);
            }
        }
    }
}
