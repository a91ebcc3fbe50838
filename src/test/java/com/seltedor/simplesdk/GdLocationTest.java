/*
 * Feeds simulated GPS fixes into the LocationManager and checks what the GdLocation wrapper
 * reports: the listener result, the cached lon,lat text and the line distance. The result field is
 * volatile because the test thread keeps polling it in run while the listener may set it from
 * another thread.
 */
package com.seltedor.simplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.seltedor.simplesdk.utils.GdLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** J13: AMap location through the real AMap client, the device's GPS played by the shadow. */
@RunWith(RobolectricTestRunner.class)
public class GdLocationTest {
    private volatile String result;

    /**
     * Polls for up to 200 rounds. Each round replays the fix with a current timestamp, advances
     * the main looper by 100 ms and sleeps 20 ms of wall clock so other threads can run. The loop
     * stops as soon as the listener sets result; if nothing arrives, result stays null and the
     * caller's assertion fails.
     */
    private void run(LocationManager gps, Location fix) throws InterruptedException {
        result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            if (fix != null) {
                fix.setTime(System.currentTimeMillis());
                shadowOf(gps).simulateLocation(fix);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void reportsFailureThenTheGpsFix() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted before init and startLocation run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION");
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        GdLocation.init(app);
        GdLocation.get().getLongitudeLatitude(new GdLocation.GetLocationListener() {
            public void onSuccess(String lonLat) {
                result = lonLat;
            }

            public void onFail(String msg) {
                result = "fail:" + msg;
            }
        });
        GdLocation.get().startLocation();
        // With no fix simulated, the round ends in the listener's failure, and the assertion looks
        // for the #13 code in its message.
        run(gps, null);
        assertTrue(result, result.startsWith("fail:") && result.contains("#13"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        fix.setAccuracy(5);
        run(gps, fix);
        // AMap answers in its own (GCJ-02) coordinates, a few hundred metres off the GPS fix
        String[] lonLat = result.split(",");
        // The 0.01 degree tolerance absorbs the coordinate offset described above.
        assertEquals(116.3975, Double.parseDouble(lonLat[0]), 0.01);
        assertEquals(39.9087, Double.parseDouble(lonLat[1]), 0.01);
        // The no-argument getter returns the last reported position, in the same lon,lat text the
        // listener received.
        assertEquals(result, GdLocation.get().getLongitudeLatitude());

        // Beijing to Shanghai, latitude first; the WGS84 geodesic is 1,066,676 m
        assertEquals(1066676, GdLocation.calculateLineDistance(39.9087, 116.3975, 31.2304, 121.4737), 5);
    }
}
