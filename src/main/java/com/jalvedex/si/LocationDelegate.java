/*
 * A callback interface for whoever receives location updates.
 */
package com.jalvedex.si;

import android.location.Location;

/**
 * Receives the best location that SensorHub finds.
 */
public interface LocationDelegate {
    void onBestLocation(Location location);

    void resumeMyLocation();
}
