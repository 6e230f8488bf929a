package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPopupUiManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackgroundPopupUiManager manager = BackgroundPopupUiManager.getInstance();

    /** The permission table a vivo phone keeps, with one row for this app. */
    public static class VivoPermissions extends ContentProvider {
        static int state;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"pkgname", "currentstate"});
            cursor.addRow(new Object[]{a[0], state});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void eachMakerHasItsOwnCheck() {
        ShadowBuild.setManufacturer("Xiaomi");
        assertTrue(manager.isAllowedBackgroundPopupUi(app));
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(10021, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(manager.isAllowedBackgroundPopupUi(app));

        ShadowBuild.setManufacturer("vivo");
        Robolectric.setupContentProvider(VivoPermissions.class, "com.vivo.permissionmanager.provider.permission");
        VivoPermissions.state = 0;
        assertTrue(manager.isAllowedBackgroundPopupUi(app));
        VivoPermissions.state = 1;
        assertFalse(manager.isAllowedBackgroundPopupUi(app));

        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(manager.isAllowedBackgroundPopupUi(app));
        ComponentName settings = new ComponentName("com.huawei.systemmanager", "Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter filter = new IntentFilter("huawei.intent.action.NOTIFICATIONMANAGER");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
        assertTrue(manager.isAllowedBackgroundPopupUi(app));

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
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
