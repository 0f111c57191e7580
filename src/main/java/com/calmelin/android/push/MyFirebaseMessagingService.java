/*
 * Turns each incoming Firebase message into a system notification. A data payload supplies the
 * title, text, type and link; without one, the notification payload's title and body are used with
 * type "1", which opens the app. showNotification registers the channel on Android O and later,
 * picks the tap target from the type and posts the notification under a random id, so successive
 * messages usually appear as separate notifications.
 */
package com.calmelin.android.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.calmelin.android.R;
import com.calmelin.android.ui.SplashActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String title, String message,
                                  String type, String link) {

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification gets a random id, and a repeated id would replace the earlier
        // notification instead of adding a new one.
        int random = new Random().nextInt();

        // Channels exist only from API 26. Registering "channel-01" again on each message keeps a
        // single channel and can update its description to the latest message text.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("channel-01",
                    "Channel Name", importance);
            mChannel.setDescription(message);
            mChannel.enableLights(true);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder notification =
                new NotificationCompat.Builder(this, "channel-01")
                .setContentTitle(title)
                .setContentText(message);

        notification.setAutoCancel(true);

        // Devices older than Lollipop get the launcher icon as the small icon, and newer ones get
        // the notification drawable.
        int icon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
                R.drawable.notification : R.drawable.ic_launcher_round;
        notification.setSmallIcon(icon);

        // type 0 opens a store page, type 2 opens a link, anything else opens the app
        Intent intent;
        // type is a decimal integer string. A missing or non-numeric value opens the app.
        int kind;
        try {
            // Example: "2" gives kind 2 and opens the link, while " 2" with a space throws and
            // falls back to 1.
            kind = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            kind = 1;
        }
        if (kind == 0) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + link));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);

        } else if (kind == 2) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));

        } else {
            intent = new Intent(getApplicationContext(), SplashActivity.class);
        }

        // The intent is wrapped so the notification system can start it later on the app's behalf
        // when the notification is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.setContentIntent(pendingIntent);
        notificationManager.notify(random, notification.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // The data payload takes priority, and any of its keys that are absent reach
        // showNotification as null.
        if (!remoteMessage.getData().isEmpty()) {
            Map<String, String> pushData = remoteMessage.getData();
            showNotification(pushData.get("title"), pushData.get("text"),
                    pushData.get("type"), pushData.get("link"));
            return;
        }

        // Only reached when the data map is empty, so the notification payload's title and body
        // are used and taps go to the splash screen.
        String title = remoteMessage.getNotification().getTitle();
        String message = remoteMessage.getNotification().getBody();

        showNotification(title, message, "1", "");
    }
}
