/*
 * Checks that getDeviceId builds a name-based UUID from the UTF-8 bytes of the Android ID, falling
 * back first to the IMEI and then to a random UUID. It also checks that the result is cached under
 * device_id in device_id.xml, so later calls return it unchanged.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class UUIDUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String stored() {
        return app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null);
    }

    /**
     * Clearing the cache forces the next getDeviceId to derive its id again from the Android ID
     * set here.
     */
    private void reset(String androidId) {
        app.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).edit().clear().commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @Test
    public void deviceIdComesFromAndroidIdAndStaysStable() {
        reset("a1b2c3d4");
        String id = UUIDUtils.getDeviceId(app);
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3d4".getBytes(StandardCharsets.UTF_8)).toString(), id);
        assertEquals(id, stored());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "changed");
        // A changed Android ID leaves the answer as it was, because the cached value is returned.
        assertEquals(id, UUIDUtils.getDeviceId(app));
    }

    @Test
    public void invalidAndroidIdFallsBackToImeiThenRandom() {
        // The permission grant lets getPhoneIMEI read the device id set on the shadow telephony
        // manager.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        assertEquals("356938035643809", UUIDUtils.getPhoneIMEI(app));

        reset(null);
        String fromImei = UUID.nameUUIDFromBytes("356938035643809".getBytes(StandardCharsets.UTF_8)).toString();
        assertEquals(fromImei, UUIDUtils.getDeviceId(app));
        // This Android ID is handled like a missing one, so the IMEI-based id comes back.
        reset("9774d56d682e549c");
        assertEquals(fromImei, UUIDUtils.getDeviceId(app));

        shadowOf(tm).setDeviceId(null);
        reset(null);
        String random = UUIDUtils.getDeviceId(app);
        assertNotEquals(fromImei, random);
        // The round trip through UUID.fromString checks that the random fallback is a well-formed
        // UUID string. It is cached like the other ids.
        assertEquals(random, UUID.fromString(random).toString());
        assertEquals(random, stored());
        assertEquals(random, UUIDUtils.getDeviceId(app));
    }
}
