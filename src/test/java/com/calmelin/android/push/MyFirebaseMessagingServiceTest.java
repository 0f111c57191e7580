/*
 * Feeds RemoteMessages straight to the messaging service and inspects the notification it posts,
 * through Robolectric's NotificationManager shadow. Data messages carry title, text, type and
 * link. Type "0" opens the store page for the link read as a package id, and type "2" opens the
 * link itself. Types "5" and missing open SplashActivity. A message with only a notification part
 * uses its title and body and also opens SplashActivity.
 */
package com.calmelin.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calmelin.android.db.Databases;
import com.calmelin.android.ui.SplashActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    private MyFirebaseMessagingService service;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        // Drops the database singleton, as the other Robolectric tests do, so this test does not
        // carry it into the next one.
        Databases.reset();
    }

    private static RemoteMessage data(String type, String link) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Hello");
        data.put("text", "World");
        data.put("type", type);
        data.put("link", link);
        // A null notification part makes this a data-only message.
        return new RemoteMessage(data, null);
    }

    private Notification posted() {
        // Asserts that exactly one notification is posted, so a test must cancel earlier
        // notifications before checking the next one.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        return shadowOf(notifications).getAllNotifications().get(0);
    }

    private Intent tapOf(Notification notification) {
        // The saved intent is the one wrapped in the PendingIntent that fires when the
        // notification is tapped.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void dataMessagePostsOnChannelOneAndOpensTheStorePage() {
        service.onMessageReceived(data("0", "com.example.app"));
        Notification notification = posted();
        assertEquals("channel-01", notification.getChannelId());
        assertEquals("Hello", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("World", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = tapOf(notification);
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("market://details?id=com.example.app", tap.getDataString());
        // The tap intent carries FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void eachTypeOpensItsTarget() {
        service.onMessageReceived(data("2", "https://example.com/page"));
        Intent link = tapOf(posted());
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/page", link.getDataString());

        // cancelAll empties the shadow's list, so posted() again finds exactly one notification.
        notifications.cancelAll();
        // Type 5 opens SplashActivity, and its link is not used.
        service.onMessageReceived(data("5", "ignored"));
        assertEquals(SplashActivity.class.getName(), tapOf(posted()).getComponent().getClassName());

        notifications.cancelAll();
        // A missing type opens SplashActivity in the same way.
        service.onMessageReceived(data(null, "ignored"));
        assertEquals(SplashActivity.class.getName(), tapOf(posted()).getComponent().getClassName());
    }

    @Test
    public void notificationOnlyMessageUsesItsTitleAndBodyAndOpensTheApp() {
        // An empty data map with only a notification part.
        service.onMessageReceived(new RemoteMessage(Collections.<String, String>emptyMap(),
                new RemoteMessage.Notification("Title", "Body")));
        Notification notification = posted();
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SplashActivity.class.getName(), tapOf(notification).getComponent().getClassName());
    }
}
