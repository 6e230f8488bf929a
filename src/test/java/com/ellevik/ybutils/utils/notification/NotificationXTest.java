/*
 * Tests NotificationX against Robolectric's shadow NotificationManager. It covers posting with a
 * channel, icons, content and delete PendingIntents and flags, and the short overloads that fall
 * back to a channel named after the package. It also covers refusals before init, on null input or
 * when notifications are disabled, plus channel and group management and state queries. uninit
 * clears the private manager field by reflection before each test so no earlier init carries over,
 * and each test calls init itself where it needs one.
 */
package com.ellevik.ybutils.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.ellevik.ybutils.utils.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationXTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationX x = NotificationX.get();
    private NotificationManager manager;

    @Before
    public void uninit() throws Exception {
        // Setting mNotifyManage to null makes x behave as if init was never called, which
        // refusedWithoutInitNullOrDisabled relies on.
        Field field = NotificationX.class.getDeclaredField("mNotifyManage");
        field.setAccessible(true);
        field.set(x, null);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private ShadowNotificationManager shadow() {
        return shadowOf(manager);
    }

    @Test
    public void showPostsTheNotificationOnItsChannel() {
        x.init(app);
        Intent open = new Intent(app, Activity.class);
        Intent delete = new Intent("deleted");
        // This is the long overload with id 1, channel "chan" named "Channel" at high importance,
        // a small icon, title, text, an activity intent for tapping and a broadcast intent for
        // dismissal.
        assertTrue(x.showNotification(app, 1, "chan", "Channel", NotificationManager.IMPORTANCE_HIGH,
                0, R.drawable.ic_notification_default, "Title", "Text", open, delete, true, true));
        Notification n = shadow().getNotification(1);
        assertEquals("Title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Text", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("chan", n.getChannelId());
        assertEquals(R.drawable.ic_notification_default, n.getSmallIcon().getResId());
        assertNotNull(n.getLargeIcon());
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content intent becomes an activity PendingIntent with FLAG_IMMUTABLE aimed at the
        // given component, and the delete intent becomes a broadcast keeping its action.
        assertTrue(shadowOf(n.contentIntent).isActivity());
        assertEquals(open.getComponent(), shadowOf(n.contentIntent).getSavedIntent().getComponent());
        assertTrue((shadowOf(n.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        assertTrue(shadowOf(n.deleteIntent).isBroadcast());
        assertEquals("deleted", shadowOf(n.deleteIntent).getSavedIntent().getAction());
        NotificationChannel channel = manager.getNotificationChannel("chan");
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
        assertTrue(channel.canShowBadge());
    }

    @Test
    public void eachNotificationKeepsItsOwnIntents() {
        x.init(app);
        // Two notifications share a channel but carry different extras. PendingIntent matching
        // ignores extras, so this checks that posting id 2 does not overwrite the extras seen by
        // id 1.
        for (int id = 1; id <= 2; id++) {
            assertTrue(x.showNotification(app, id, "chan", null, NotificationManager.IMPORTANCE_UNSPECIFIED, 0, 0,
                    "T", "C", new Intent(app, Activity.class).putExtra("n", 1000 + id),
                    new Intent("del").putExtra("n", id), false, false));
        }
        for (int id = 1; id <= 2; id++) {
            Notification n = shadow().getNotification(id);
            assertEquals(1000 + id, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("n", 0));
            assertEquals(id, shadowOf(n.deleteIntent).getSavedIntent().getIntExtra("n", 0));
        }
    }

    @Test
    public void shortOverloadsUseThePackageChannel() {
        x.init(app);
        // The short overload has no intent, so contentIntent is null. It posts on a channel whose
        // id is the package name, named "Notification" at default importance.
        assertTrue(x.showNotification(app, 2, "T2", "C2", false));
        assertTrue(x.showNotification(app, 3, android.R.drawable.ic_dialog_info, "T3", "C3",
                new Intent(app, Activity.class), false));
        Notification n = shadow().getNotification(2);
        assertEquals(app.getPackageName(), n.getChannelId());
        assertNull(n.contentIntent);
        assertEquals(android.R.drawable.ic_dialog_info, shadow().getNotification(3).getSmallIcon().getResId());
        NotificationChannel channel = manager.getNotificationChannel(app.getPackageName());
        assertEquals("Notification", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());

        // A NotificationBuild for channel "b" with a null name goes through createNotification,
        // and show then posts the result as id 4.
        NotificationBuild build = new NotificationBuild("b", null, NotificationManager.IMPORTANCE_UNSPECIFIED, false)
                .setTitle("Built");
        Notification built = x.createNotification(app, build);
        assertTrue(x.show(app, 4, built));
        assertEquals("Built", shadow().getNotification(4).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // cancel removes one id, and cancelAll empties what remains.
        x.cancel(2);
        assertNull(shadow().getNotification(2));
        x.cancelAll();
        assertEquals(0, shadow().size());
    }

    @Test
    public void refusedWithoutInitNullOrDisabled() {
        // Before init, and with a null context, posting returns false and createNotification
        // returns null.
        assertFalse(x.showNotification(app, 5, "T", "C", false));
        assertFalse(x.showNotification(null, 5, "T", "C", false));
        assertNull(x.createNotification(null,
                new NotificationBuild("c", null, NotificationManager.IMPORTANCE_UNSPECIFIED, false)));
        x.init(app);
        // Even after init, show refuses a null notification.
        assertFalse(x.show(app, 5, null));
        // With notifications disabled in the shadow, areNotificationsEnabled turns false and the
        // post is refused, so nothing is recorded.
        shadow().setNotificationsEnabled(false);
        assertFalse(x.areNotificationsEnabled(app));
        assertFalse(x.showNotification(app, 5, "T", "C", false));
        assertEquals(0, shadow().size());
    }

    @Test
    public void channelsAndGroups() {
        // Bubbles report disabled even before init.
        assertFalse(x.areBubblesEnabled());
        x.init(app);
        // The add methods return x, which lets channel and group calls be chained.
        x.addChannel(x.createChannel("one", "One", NotificationManager.IMPORTANCE_LOW))
                .addChannels(List.of(x.createChannel("two", "Two", NotificationManager.IMPORTANCE_HIGH)));
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel("one").getImportance());
        assertNotNull(manager.getNotificationChannel("two"));
        x.deleteChannel("one");
        assertNull(manager.getNotificationChannel("one"));

        x.addChannelGroup(x.createChannelGroup("g1", "G1"))
                .addChannelGroups(List.of(x.createChannelGroup("g2", "G2")));
        // Both groups exist, and after g1 is deleted only g2 remains.
        assertEquals(2, manager.getNotificationChannelGroups().size());
        x.deleteChannelGroup("g1");
        assertEquals(1, manager.getNotificationChannelGroups().size());
        assertEquals("g2", manager.getNotificationChannelGroups().get(0).getId());
    }

    @Test
    public void stateAndSettings() {
        x.init(app);
        assertTrue(x.areNotificationsEnabled(app));
        assertFalse(x.areNotificationsPaused());
        assertFalse(x.areBubblesAllowed());
        assertFalse(x.areBubblesEnabled());

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // requestNotification opens the app's notification settings with the package extra and
        // returns true. A null activity returns false.
        assertTrue(x.requestNotification(activity));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, started.getAction());
        assertEquals(app.getPackageName(), started.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(x.requestNotification(null));
    }
}
