/*
 * Checks AppUtil's readers of version, SDK level, package name, meta-data and app name. The test
 * replaces the app's own PackageInfo in Robolectric's package manager with one carrying a known
 * version and two meta-data entries. Every assertion then compares against values set in the test
 * itself.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoAndMetaData() throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.versionName = "1.2.3";
        // 0x100000007 puts versionCodeMajor 1 above versionCode 7. getVerCode must therefore
        // return the full long, not only the low 32 bits.
        info.setLongVersionCode(0x100000007L);
        Bundle meta = new Bundle();
        meta.putString("channel", "store");
        meta.putInt("level", 7);
        info.applicationInfo.metaData = meta;
        // Installing the edited PackageInfo makes later lookups through the package manager return
        // these values.
        shadowOf(app.getPackageManager()).installPackage(info);

        assertEquals("1.2.3", AppUtil.getVerName(app));
        assertEquals(0x100000007L, AppUtil.getVerCode(app));
        assertEquals(Build.VERSION.SDK_INT, AppUtil.getSdkVer());
        assertEquals("com.ellevik.ybutils.utils", AppUtil.getPackageName(app));
        assertEquals("store", AppUtil.getMetaDataForString(app, "channel"));
        assertEquals(7, AppUtil.getMetaDataForInt(app, "level"));
        // A missing int key gives 0, while a missing string key gives null.
        assertEquals(0, AppUtil.getMetaDataForInt(app, "missing"));
        assertNull(AppUtil.getMetaDataForString(app, "missing"));
        // Exactly the two entries put above, "channel" and "level".
        assertEquals(2, AppUtil.getMetaDataBundle(app).size());
        // The library has no app_name of its own.
        assertEquals("", AppUtil.getAppName(app));
    }
}
