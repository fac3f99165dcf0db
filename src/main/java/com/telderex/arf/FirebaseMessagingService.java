/*
 * Receives Firebase Cloud Messaging events. A new registration token is forwarded to MainActivity
 * through a local broadcast, and each incoming data message is shown as a system notification that
 * reopens MainActivity when tapped.
 */
package com.telderex.arf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService
{
    @Override
    public void onNewToken(String token)
    {
        // MainActivity listens for this broadcast, then stores the token and opens WebApp.
        Intent intent = new Intent("tokenReceiver");
        // The action "tokenReceiver" and the extra key "token" must match the filter and key that
        // MainActivity's receiver uses.
        intent.putExtra("token", token);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        // Only the "message" entry of the data payload is used, and it is null when the entry is
        // absent.
        String message = remoteMessage.getData().get("message");

        showNotification(message);
    }

    private void showNotification(String message)
    {
        Intent intent = new Intent(this, MainActivity .class);
        // CLEAR_TOP removes any activities above an existing MainActivity, so a tap returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivities(this, 0,
                new Intent[]{intent},
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();
        // This Notification object only combines the sound and vibration default flags, which are
        // then passed to the builder.
        notification.defaults = notification.defaults|Notification.DEFAULT_SOUND;
        notification.defaults = notification.defaults|Notification.DEFAULT_VIBRATE;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setDefaults(notification.defaults)
                .setAutoCancel(true)
                .setContentTitle("American Farmers and Ranchers (AFR)")
                .setContentText(message)
                .setSmallIcon(R.drawable.icon)
                .setContentIntent(pendingIntent);

        final Random random = new Random();
        // nextInt(8999) returns 0 to 8998, so ids fall in the range 1000 to 9998. A fresh id for
        // each message keeps earlier notifications on screen instead of replacing them.
        int notificationId = random.nextInt(8999) + 1000;

        NotificationManager manager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notificationBuilder.build());
    }
}
