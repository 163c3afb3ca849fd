/*
 * Lets the alarm's expansion-file check start a service by class, and answers every start by
 * ending straight away, so no download ever runs.
 */
package com.lorrevel.zloop;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The game's expansion-file download service. The download itself needs Google Play's licensing
 * and download servers, so the service only logs that it isn't available here and stops itself.
 */
public class OBBDownloaderService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.w("OBBDownloaderService", "The expansion file download isn't available here");
        stopSelf();
        // START_NOT_STICKY, together with the stopSelf above, keeps the system from restarting the
        // service or redelivering the intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null refuses every bind, so the service can only be started.
        return null;
    }
}
