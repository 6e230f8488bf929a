/*
 * Checks how BackgroundPopupUiManager decides whether the app may show UI from the background. The
 * test changes the faked manufacturer so that each maker's rule runs against Robolectric shadows.
 * These are an app-op mode, a content provider row, a resolvable settings activity or the overlay
 * setting. The manager is a shared instance, so each step sets up only what that maker's rule
 * reads. A second test checks that the app details settings screen opens for this package.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPopupUiManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackgroundPopupUiManager manager = BackgroundPopupUiManager.getInstance();

    @Test
    public void eachMakerHasItsOwnCheck() {
        ShadowBuild.setManufacturer("Xiaomi");
        // With no mode set, the Xiaomi rule passes. Setting op 10021 to MODE_IGNORED for this uid
        // and package makes it fail.
        assertTrue(manager.isAllowedBackgroundPopupUi(app));
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(10021, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(manager.isAllowedBackgroundPopupUi(app));

        ShadowBuild.setManufacturer("vivo");
        // The permission table a vivo phone keeps, with one row for this app.
        TestProvider.install("com.vivo.permissionmanager.provider.permission", false, "pkgname", "currentstate");
        // A currentstate of 0 counts as allowed and 1 as denied.
        TestProvider.row = new Object[]{app.getPackageName(), 0};
        assertTrue(manager.isAllowedBackgroundPopupUi(app));
        TestProvider.row = new Object[]{app.getPackageName(), 1};
        assertFalse(manager.isAllowedBackgroundPopupUi(app));

        ShadowBuild.setManufacturer("HUAWEI");
        // The HUAWEI rule fails until some activity answers this action with the default category.
        // Once that filter is registered, it passes.
        assertFalse(manager.isAllowedBackgroundPopupUi(app));
        ComponentName settings = new ComponentName("com.huawei.systemmanager", "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter("huawei.intent.action.NOTIFICATIONMANAGER");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        assertTrue(manager.isAllowedBackgroundPopupUi(app));

        // For OPPO and Google the result follows the draw-over-apps setting: false when it is off
        // and true when it is on.
        for (String maker : new String[]{"OPPO", "Google"}) {
            ShadowBuild.setManufacturer(maker);
            ShadowSettings.setCanDrawOverlays(false);
            assertFalse(maker, manager.isAllowedBackgroundPopupUi(app));
            ShadowSettings.setCanDrawOverlays(true);
            assertTrue(maker, manager.isAllowedBackgroundPopupUi(app));
        }
    }

    @Test
    public void opensTheAppDetailsSettings() {
        manager.startApplicationDetailsActivity(app);
        // The manager starts the activity from the given application, so the intent is read from
        // its shadow.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
