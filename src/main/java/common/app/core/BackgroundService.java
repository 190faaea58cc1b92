/*
 * Watches the device's external audio library while the service runs, and posts a notification
 * each time the library changes. onCreate registers the observer for the audio media URI, and
 * onDestroy unregisters it. Each change callback runs on the main looper and builds and posts the
 * notification. The static start and stop helpers reach the service through App.instance, so the
 * application must have been created first. stop can also cancel the notification, because it uses
 * the same fixed id.
 */
package common.app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import common.base.util.App;
import music.musicplayer.R;

/**
 * While it runs it watches the device's music library and posts a "new music" notification when
 * the library changes.
 */
public class BackgroundService extends Service {

    /**
     * Shared by notifyNewMusic and stop, so each new post replaces the previous notification and
     * cancel removes it.
     */
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL = "new_music";

    /**
     * The handler on the main looper makes onChange run on the main thread, whichever thread
     * reports the change.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            notifyNewMusic();
        }
    };

    public static void start() {
        App.instance.startService(new Intent(App.instance, BackgroundService.class));
    }

    /** Stops the service; with clearNotification its notification goes too. */
    public static void stop(boolean clearNotification) {
        App.instance.stopService(new Intent(App.instance, BackgroundService.class));
        if (clearNotification) {
            App.instance.getSystemService(NotificationManager.class).cancel(NOTIFICATION_ID);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing true also reports changes to URIs below the audio collection, such as a single
        // track.
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    @Override
    public void onDestroy() {
        // Without this, the resolver would keep calling the observer, and posting notifications,
        // after the service is destroyed.
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so returning null refuses binding.
        return null;
    }

    private void notifyNewMusic() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        Notification.Builder builder = new Notification.Builder(this);
        // From Android O a notification needs a channel. Creating the same channel id again does
        // not add a second channel, so doing it on every change is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    getString(R.string.new_music_title), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL);
        }
        manager.notify(NOTIFICATION_ID, builder.setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.new_music_title))
                .setContentText(getString(R.string.new_music_found))
                .build());
    }
}
