/*
 * Builds an ongoing notification from the start intent's description, contentTitle and contentText
 * extras and moves the service into the foreground with it. Nothing binds to it. Once the system
 * kills it, it stays stopped until the next start.
 */
package com.lanlelix.app.lanlelix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The foreground service of a call. MethodChannelHandler starts it, on API 26 and up only, with
 * the extras description, contentTitle and contentText, and stops it.
 */
public class CallForegroundService extends Service {
    private static final String CHANNEL_ID = "call";
    /**
     * A fixed ID, so a later start replaces the shown notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel is created on every start; creating a channel whose ID already exists only
        // updates its name and description.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Call", NotificationManager.IMPORTANCE_DEFAULT);
        // START_NOT_STICKY below means the system never restarts the service with a null intent,
        // so the extras can be read here without a null check.
        channel.setDescription(intent.getStringExtra("description"));
        getSystemService(NotificationManager.class).createNotificationChannel(channel);
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setContentTitle(intent.getStringExtra("contentTitle"))
                .setContentText(intent.getStringExtra("contentText"))
                .setSmallIcon(android.R.drawable.sym_call_incoming)
                .setOngoing(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
