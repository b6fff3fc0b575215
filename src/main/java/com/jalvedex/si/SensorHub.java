/*
 * One pair of location subscriptions is shared by all delegates. The first register starts GPS and
 * network updates on the main looper; the last unregister stops them and forgets the best
 * location. Each incoming location is compared with the stored best under the instance lock. Only
 * a better one replaces it and is handed to a snapshot of the delegates.
 */
package com.jalvedex.si;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;
import java.util.Vector;

/**
 * Listens to the GPS and network location providers while any delegate is registered, and hands
 * the best location found so far to every registered delegate.
 */
public class SensorHub {
    // a fix this much newer wins even when it is less accurate
    private static final long NEWER = 2 * 60 * 1000;
    /**
     * Created lazily under the class lock and then kept for the life of the process.
     */
    private static SensorHub instance;

    private final Vector<LocationDelegate> delegates = new Vector<LocationDelegate>();
    private LocationManager manager;
    /**
     * Null until the first location and again after the last delegate leaves, so the next location
     * then always wins.
     */
    private Location best;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Vector<LocationDelegate> targets;
            synchronized (SensorHub.this) {
                if (!isBetter(location)) {
                    return;
                }
                best = location;
                // Copied under the lock so that register or unregister during the callbacks cannot
                // disturb the loop below.
                targets = new Vector<LocationDelegate>(delegates);
            }
            // Delegates are called outside this lock: they take their engine's lock.
            for (LocationDelegate delegate : targets) {
                delegate.onBestLocation(location);
            }
        }
    };

    public static synchronized SensorHub getInstance() {
        if (instance == null) {
            instance = new SensorHub();
        }
        return instance;
    }

    public synchronized void register(LocationDelegate delegate) {
        if (delegates.contains(delegate)) {
            return;
        }
        delegates.add(delegate);
        // Updates start only on the step from zero to one delegate; later registrations just join.
        if (delegates.size() == 1) {
            Context context = SdkContext.getApplicationContext();
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = manager.getAllProviders();
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                // At most every 1000 ms and with no minimum distance; callbacks arrive on the main
                // thread.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
            }
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, listener, Looper.getMainLooper());
            }
        }
    }

    public synchronized void unregister(LocationDelegate delegate) {
        // Stops updates only when the removed delegate was the last one; a delegate that was not
        // registered changes nothing.
        if (delegates.remove(delegate) && delegates.isEmpty()) {
            manager.removeUpdates(listener);
            manager = null;
            best = null;
        }
    }

    // The newer fix wins if it is much newer, else the more accurate one; on equal accuracy the newer.
    private boolean isBetter(Location location) {
        if (best == null) {
            return true;
        }
        // Positive when the new location is newer; NEWER is 120000 ms.
        long age = location.getTime() - best.getTime();
        if (age > NEWER) {
            return true;
        }
        if (age < -NEWER) {
            return false;
        }
        // E.g. a location 30 s newer with accuracy 20 loses to a best of 10, since 30000 is within
        // NEWER and 20 < 10 is false; at equal accuracy it wins because age >= 0.
        if (location.getAccuracy() != best.getAccuracy()) {
            return location.getAccuracy() < best.getAccuracy();
        }
        return age >= 0;
    }
}
