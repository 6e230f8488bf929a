/*
 * Robolectric tests that call StartUtils and StartStore on the shadow application and then check
 * each launched Intent in launch order. The helpers change what the shadow package manager knows.
 * They add a browser for http and https links or mark a package as installed, and that switches
 * which launch path the code takes. Until checkActivities(true) is called, every start is recorded
 * whether or not anything can handle it. After that call, starts that cannot resolve fail, which
 * is how the tests reach the false results and the web fallbacks.
 */
package com.ellevik.ybutils.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Method;
import java.util.List;

/**
 * StartUtils and StartStore. The store addresses come from the code's own payload; the tests
 * read them back only through what the code builds.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Removes and returns the oldest recorded start, or null once all are taken, so each call must
     * match exactly one earlier launch.
     */
    private Intent next() {
        return shadowApp.getNextStartedActivity();
    }

    /** Lets a web browser handle http and https links. */
    private void installBrowser() {
        // Registers an activity that takes ACTION_VIEW on http and https. The default category is
        // added because implicit starts only resolve to filters that declare it.
        ComponentName browser = new ComponentName("test.browser", "test.browser.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
    }

    /**
     * A PackageInfo holding only the package name is enough for the shadow package manager to
     * report that package as installed.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void startActivityInItsForms() {
        Intent plain = new Intent("some.ACTION");
        assertTrue(StartUtils.startActivity(app, plain));
        assertEquals("some.ACTION", next().getAction());
        // A null context gives false rather than a start, here and in the action-only form below.
        assertFalse(StartUtils.startActivity(null, plain));

        assertTrue(StartUtils.startActivity(app, "pkg.a", null, Activity.class));
        Intent byClass = next();
        assertEquals(Activity.class.getName(), byClass.getComponent().getClassName());
        assertEquals("pkg.a", byClass.getPackage());

        assertTrue(StartUtils.startActivity(app, null, Intent.ACTION_VIEW, Uri.parse("https://a.b/c")));
        assertEquals("https://a.b/c", next().getDataString());
        assertTrue(StartUtils.startActivity(app, Intent.ACTION_VIEW, "mailto:x@y.z"));
        assertEquals("mailto:x@y.z", next().getDataString());
        assertTrue(StartUtils.startActivity(app, "pkg.b", null, new Intent("copied")));
        Intent copied = next();
        assertEquals("copied", copied.getAction());
        assertEquals("pkg.b", copied.getPackage());
        assertTrue(StartUtils.startActivity(app, "only.ACTION"));
        assertEquals("only.ACTION", next().getAction());
        assertFalse(StartUtils.startActivity(null, "only.ACTION"));

        // From here a start needs an activity that resolves it. Nothing declares these actions, so
        // both forms return false and nothing is recorded.
        shadowApp.checkActivities(true);
        assertFalse(StartUtils.startActivity(app, new Intent("nothing.handles.this")));
        assertFalse(StartUtils.startActivity(app, "nothing.handles.this"));
        assertNull(next());
    }

    @Test
    public void storeChooserNamesTheGivenPackage() throws Exception {
        // With no vendor store installed the chooser already holds some initial intents, and their
        // count is the baseline for the installed case below.
        assertTrue(StartStore.start(app, "Pick", "other.package"));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Pick", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(target.getDataString().endsWith("other.package"));
        Parcelable[] initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        int withoutVendors = initial.length;

        // A vendor store from the code's own list, read back from the built chooser above.
        Class<?> helperClass = Class.forName(StartStore.class.getName() + "$StoreDataHelper");
        Method get = helperClass.getDeclaredMethod("get");
        get.setAccessible(true);
        Object helper = get.invoke(null);
        Method list = helperClass.getDeclaredMethod("storeInfoList");
        list.setAccessible(true);
        Object vendor = ((List<?>) list.invoke(helper)).get(1);
        Method vendorPackage = vendor.getClass().getDeclaredMethod("getPackageName");
        vendorPackage.setAccessible(true);
        String vendorName = (String) vendorPackage.invoke(vendor);
        // Marking that package installed must add exactly one initial intent, placed first, aimed
        // at that package and naming this app's package in its data.
        install(vendorName);

        assertTrue(StartUtils.startStore(app));
        chooser = next();
        initial = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(withoutVendors + 1, initial.length);
        Intent vendorIntent = (Intent) initial[0];
        assertEquals(vendorName, vendorIntent.getPackage());
        assertTrue(vendorIntent.getDataString().contains(app.getPackageName()));
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString()
                .endsWith(app.getPackageName()));
        assertFalse(StartStore.start(null));
    }

    @Test
    public void storeFallsBackToTheWebPage() {
        // With resolution checks on, no browser and this manufacturer string, the start returns
        // false. Once a browser exists, the same call sends an ACTION_VIEW http or https link
        // ending with the package.
        shadowApp.checkActivities(true);
        ShadowBuild.setManufacturer("HUAWEI");
        assertFalse(StartStore.start(app, null, "web.package"));
        installBrowser();
        assertTrue(StartStore.start(app, null, "web.package"));
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getScheme().startsWith("http"));
        assertTrue(web.getDataString().endsWith("web.package"));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void deprecatedStoreLinks() {
        assertTrue(StartUtils.startGooglePlay(app, "p.q"));
        Intent play = next();
        assertEquals("com.android.vending", play.getPackage());
        assertEquals("market://details?id=p.q", play.getDataString());

        assertTrue(StartUtils.startMarketDetails(app));
        Intent market = next();
        assertNull(market.getPackage());
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());

        assertTrue(StartUtils.startMarketDetailsOfHW(app));
        Intent vendor = next();
        // The vendor form first tries an action other than VIEW, with the package name in the
        // APP_PACKAGENAME extra.
        assertNotEquals(Intent.ACTION_VIEW, vendor.getAction());
        assertEquals(app.getPackageName(), vendor.getStringExtra("APP_PACKAGENAME"));

        // When that action cannot resolve and only a browser is present, it falls back to a VIEW
        // link ending with the package name.
        shadowApp.checkActivities(true);
        installBrowser();
        assertTrue(StartUtils.startMarketDetailsOfHW(app));
        Intent web = next();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith(app.getPackageName()));
        assertFalse(StartUtils.startMarketDetailsOfHW(null));
    }

    @Test
    public void facebookAndWhatsAppWithTheirFallbacks() {
        String page = "https://www.facebook.com/Some-Page-1234";
        assertTrue(StartUtils.startFacebookPage(app, page));
        assertEquals(page, next().getDataString());
        install("com.facebook.katana");
        assertTrue(StartUtils.startFacebookPage(app, page));
        assertEquals("fb://page/1234", next().getDataString());
        assertFalse(StartUtils.startFacebookPage(app, ""));
        assertFalse(StartUtils.startFacebookPage(null, page));

        assertTrue(StartUtils.startWhatsApp(app, "123"));
        Intent chat = next();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("https://api.whatsapp.com/send?phone=123", chat.getDataString());

        shadowApp.checkActivities(true);
        // When nothing resolves, the overloads passing false return false. After a browser is
        // added and the manufacturer string changed, the two-argument form succeeds with a link
        // ending in the chat app's package.
        assertFalse(StartUtils.startWhatsApp(app, "123", false));
        assertFalse(StartUtils.startFacebookPage(app, page, false));
        installBrowser();
        ShadowBuild.setManufacturer("samsung");
        assertTrue(StartUtils.startWhatsApp(app, "123"));
        assertTrue(next().getDataString().endsWith("com.whatsapp"));
    }

    @Test
    public void emailWithAddressSubjectBodyAndChooser() {
        // A null chooser title sends the SENDTO mailto intent directly, with the address also in a
        // one-element EXTRA_EMAIL array.
        assertTrue(StartUtils.startEmail(app, "a@b.c", "Hi", "Body", null));
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:a@b.c", mail.getDataString());
        assertArrayEquals(new String[]{"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        // A title resource wraps the mail in a chooser titled from it, here Recently. A null
        // subject leaves the subject extra out of the inner intent.
        assertTrue(StartUtils.startEmail(app, "a@b.c", null, null, R.string.stringRecently));
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Recently", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(inner.hasExtra(Intent.EXTRA_SUBJECT));
        // An empty address gives false, and so does a null context even with a zero title.
        assertFalse(StartUtils.startEmail(app, "", null, null, null));
        assertFalse(StartUtils.startEmail(null, "a@b.c", null, null, 0));
    }
}
