/*
 * Posts one foreground notification whose bar, text and icon follow a download or a decompression,
 * from a service the game binds to and reaches through ServiceBinder.getService(). Both show
 * methods go through showProgress, which turns progress and total into a percent and calls
 * startForeground again under the same id, so each call replaces the previous notification.
 * stopForegroundService takes the notification down.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.enuma.todoyingyu.R;

/**
 * A bound service that shows download and decompress progress as an ongoing foreground
 * notification while the game fetches its resources.
 */
public class DownloadDisplayService extends Service {
    private static final String CHANNEL_ID = "download";
    /**
     * One id for every update, so each startForeground call replaces the notification instead of
     * adding another.
     */
    private static final int NOTIFICATION_ID = 1;

    private final IBinder mBinder = new ServiceBinder();

    public class ServiceBinder extends Binder {
        public DownloadDisplayService getService() {
            return DownloadDisplayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Static so code outside the service can build on the same channel. On API 26 and up a channel
     * must exist before a notification can post, and registering it again with the same id is
     * allowed.
     */
    public static NotificationCompat.Builder createNotificationBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Download", NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return new NotificationCompat.Builder(context, CHANNEL_ID);
    }

    public void showDownloadProgressNotification(String title, double progress, double total) {
        showProgress(title, R.string.download_progress, android.R.drawable.stat_sys_download, progress, total);
    }

    public void showDecompressProgressNotification(String title, double progress, double total) {
        showProgress(title, R.string.decompress_progress, android.R.drawable.stat_sys_download_done, progress, total);
    }

    public void stopForegroundService() {
        stopForeground(true);
    }

    private void showProgress(String title, int textId, int iconId, double progress, double total) {
        // Example: progress 30 of a total of 120 gives 30 * 100 / 120 = 25. A total of zero or
        // less gives 0, so the division never runs on a zero total.
        int percent = total > 0 ? (int) (progress * 100 / total) : 0;
        Notification notification = createNotificationBuilder(this)
                .setContentTitle(title)
                .setContentText(getString(textId, percent))
                .setSmallIcon(iconId)
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        startForeground(NOTIFICATION_ID, notification);
    }
}
