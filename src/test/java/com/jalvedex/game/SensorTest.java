/*
 * Registers sensor and location listeners from a script and feeds them fake readings through
 * Robolectric's SensorManager and LocationManager shadows. The accelerometer must be added to the
 * shadow manager before reg runs, so that 211 finds a sensor to listen to. Each reading then
 * reaches acc, acc10, loc and loc10, whose recorded results are compared against the expected
 * scaling.
 */
package com.jalvedex.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.jalvedex.si.SdkContext;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** register_sensor (211) for each slot range; sensor and location values reach the script. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {

    // Slots 0 and 1 (the engine) get ints: sensor values x1000, degrees split into whole and
    // 1/10000 (floor); slots 10 and 11 (Sensorf) get the raw values as doubles.
    @Test
    public void sensorAndLocationReachCallbacks() throws Exception {
        GameEngine engine = Scripts.start("{\"reg\": [[211, 1, \"@acc\"], [211, 11, \"@acc10\"],"
                + " [211, 0, \"@loc\"], [211, 10, \"@loc10\"]],"
                + " \"acc\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"], [12, \"$3\"]],"
                + " \"acc10\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"], [12, \"$3\"]],"
                + " \"loc\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"], [12, \"$3\"], [12, \"$4\"]],"
                + " \"loc10\": [[12, \"$0\"], [12, \"$1\"], [12, \"$2\"], [12, \"$3\"], [12, \"$4\"]]}").engine;
        SensorManager sensors = (SensorManager) engine.context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The script has no start function, so nothing is registered until this call, made after
        // the sensor exists.
        engine.call("reg", null);

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] { 9.81f, -0.0004f, 1.5f }).setTimestamp(1).build());
        // Worked: after the slot number 1, 9.81 becomes 9810, -0.0004 becomes 0 and 1.5 becomes
        // 1500.
        assertEquals(Arrays.asList(1, 9810, 0, 1500), Scripts.results("acc"));
        // The floats are widened to double, so the expected values are the floats' exact doubles
        // rather than 9.81 or -0.0004.
        assertEquals(Arrays.asList(11, (double) 9.81f, (double) -0.0004f, 1.5), Scripts.results("acc10"));

        LocationManager locations = (LocationManager) SdkContext.getApplicationContext()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.5);
        fix.setLongitude(-122.25);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
        // Unlike the sensor event, the location answers are read only after the looper has run, so
        // time is moved forward first.
        Scripts.idle(50);
        // Worked: latitude 37.5 splits into 37 and 0.5, which gives 5000; longitude -122.25 floors
        // to -123, leaving 0.75, which gives 7500.
        assertEquals(Arrays.asList(0, 37, -123, 5000, 7500), Scripts.results("loc"));
        assertEquals(Arrays.asList(10, 37.5, -122.25, 0.5, 0.75), Scripts.results("loc10"));
    }
}
