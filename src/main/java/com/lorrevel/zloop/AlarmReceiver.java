/*
 * For each broadcast it receives, passes the context and intent to
 * DownloadServiceStarter.startIfRequired, with OBBDownloaderService as the service class. A
 * PackageManager.NameNotFoundException from that call is printed and then ignored.
 */
package com.lorrevel.zloop;

import downloader.DownloadServiceStarter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloadServiceStarter.startIfRequired(context,intent, OBBDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
