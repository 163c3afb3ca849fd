/*
 * Walks PlayAssetDeliveryPro through install, state, remove, cancel, a failed install and the
 * mobile-data confirmation, then fires the alarm broadcast, printing instead of asserting: each
 * callback line comes from ShadowPlayAssetDeliveryPro, and the last line names the service the
 * alarm started. Each idle() drains the main looper, so downloads that AssetPackManager posted
 * there, and their state callbacks, finish before the next step; dropping one changes which status
 * a later call finds.
 */
package com.ixvitia.playassetdeliverypro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.lorrevel.zloop.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: the engine's part and the alarm's, under Robolectric. Run: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayAssetDeliveryPro assetPacks = new PlayAssetDeliveryPro(activity);
        idle();
        assetPacks.InstallAssetPack(3);
        idle();
        assetPacks.GetAssetPackState(3);
        idle();
        assetPacks.RemoveAssetPack(3);
        idle();
        // No idle before the cancel: the download is only posted, so cancel finds status 1 and
        // prints 6, and the posted download then sees 6 and does nothing.
        assetPacks.InstallAssetPack(3);
        System.out.println("CancelAssetPackInstallation(3) gives status " + assetPacks.CancelAssetPackInstallation(3).status());
        // Chunk 9 names on_demand_8, which the default store lacks, so this only reports an
        // install error.
        assetPacks.InstallAssetPack(9);
        // No pack is at status 7 yet, so no dialog is shown and the result is the failure code.
        assetPacks.ShowConfirmationDialog();
        idle();
        ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assetPacks.InstallAssetPack(3);
        idle();
        assetPacks.ShowConfirmationDialog();
        idle();
        // Pressing OK downloads the waiting pack over mobile data and reports RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // No expansion file exists in this run, so the receiver starts OBBDownloaderService.
        activity.sendBroadcast(new Intent(activity, AlarmReceiver.class));
        idle();
        System.out.println("The alarm started " + shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
