/*
 * Checks what PlayAssetDeliveryPro reports to the engine for each call by comparing the lines
 * ShadowPlayAssetDeliveryPro records with expected lines, using the AssetPackManager whose store
 * defaults to stubs/store. The tests map chunk numbers to pack names this way: 0 to obbassets, 1
 * to fast_follow, and n above 1 to on_demand_(n-1). They expect the default store to hold
 * fast_follow and on_demand_2 but not on_demand_8. Because calls is static, start() lets the
 * constructor's own install of chunk 1 finish and then clears the list. Each test idles the main
 * looper before reading the list, so posted downloads and task callbacks have run.
 */
package com.ixvitia.playassetdeliverypro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Looper;

import engine.ShadowPlayAssetDeliveryPro;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayAssetDeliveryProTest {
    /**
     * The tail of the error line for chunk 9, whose pack on_demand_8 is missing from the store:
     * the code -100 followed by the exception's toString.
     */
    private static final String FAILED = " 9 -100 java.lang.IllegalArgumentException: The store lacks [on_demand_8]";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Shared by every test and every PlayAssetDeliveryPro instance, so stale lines stay until
     * cleared.
     */
    private final List<String> calls = ShadowPlayAssetDeliveryPro.calls;
    private Activity activity;
    private PlayAssetDeliveryPro assetPacks;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        assetPacks = new PlayAssetDeliveryPro(activity);
        // Idle first so the constructor's install of chunk 1 ends before the clear; otherwise its
        // lines would leak into each test.
        idle();
        calls.clear();
    }

    @Test
    public void startInstallsChunkOne() {
        // A second instance proves the constructor itself installs chunk 1, reporting statuses 1,
        // 2 and 4.
        new PlayAssetDeliveryPro(activity);
        idle();
        assertEquals(installed(1, "fast_follow"), calls);
    }

    @Test
    public void installReportsEveryStateAfterAnEarlierInstallEnded() {
        assetPacks.InstallAssetPack(3);
        idle();
        assertEquals(installed(3, "on_demand_2"), calls);
    }

    @Test
    public void failedInstallReportsErrorAndRetryRegistersAgain() {
        assetPacks.InstallAssetPack(9);
        idle();
        // A failed install gives a single error line and no state lines.
        assertEquals(List.of("CPPAssetPackOnInstallError" + FAILED), calls);
        calls.clear();
        assetPacks.InstallAssetPack(3);
        idle();
        // The full sequence for chunk 3 after the failure shows that updates still reach the
        // engine.
        assertEquals(installed(3, "on_demand_2"), calls);
    }

    @Test
    public void stateReportsPathOrError() {
        assetPacks.GetAssetPackState(1);
        assetPacks.GetAssetPackState(3);
        assetPacks.GetAssetPackState(9);
        idle();
        // Chunk 1 is installed, so it gets status 4 and its .pak path. Chunk 3 is in the store but
        // not installed, so it gets status 8 and an empty path.
        assertEquals(List.of("CPPAssetPackState 1 fast_follow 4 " + pak("fast_follow"),
                "CPPAssetPackState 3 on_demand_2 8 ", "CPPAssetPackStateError" + FAILED), calls);
    }

    @Test
    public void cancelReturnsStateAndUntracksEndedChunk() {
        assetPacks.InstallAssetPack(3);
        // The download is still only posted, so cancel moves status 1 to 6 and returns it at once.
        // The later idle runs the download, which sees 6 and stops, hence only two lines.
        assertEquals(6, assetPacks.CancelAssetPackInstallation(3).status());
        idle();
        assertEquals(List.of("CPPAssetPackOnInstall 3 on_demand_2 1 ", "CPPAssetPackOnInstall 3 on_demand_2 6 "), calls);
        // Nothing is tracked now, so the listener is gone and a later change reaches no one.
        calls.clear();
        assetPacks.CancelAssetPackInstallation(3);
        assertEquals(List.of(), calls);
    }

    @Test
    public void failedDownloadUntracksChunk() throws Exception {
        // A plain file where the pack's folder should be makes the copy throw an IOException, so
        // the download ends at status 5.
        new File(activity.getFilesDir(), "assetpacks/on_demand_2").createNewFile();
        assetPacks.InstallAssetPack(3);
        idle();
        calls.clear();
        // Status 5 is neither 0 nor 4, so cancel would report 6 to any listener. The empty list
        // shows that none is left after the failed download.
        assetPacks.CancelAssetPackInstallation(3);
        assertEquals(List.of(), calls);
    }

    @Test
    public void removeReportsSuccessOrError() {
        assetPacks.RemoveAssetPack(1);
        assetPacks.RemoveAssetPack(9);
        idle();
        // The remove error carries only the exception's message, unlike the install error, which
        // carries its toString.
        assertEquals(List.of("CPPAssetPackOnRemove 1", "CPPAssetPackOnRemoveError 9 -100 The store lacks [on_demand_8]"), calls);
    }

    @Test
    public void confirmationDialogGivesItsResultOrFailure() {
        assetPacks.ShowConfirmationDialog();
        idle();
        // Nothing waits at status 7, so the dialog's task fails and the engine gets -100.
        assertEquals(List.of("CPPShowConfirmationDialogResult -100"), calls);
        ((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        assetPacks.InstallAssetPack(3);
        idle();
        assetPacks.ShowConfirmationDialog();
        idle();
        // With chunk 3 held at status 7 by Wi-Fi being off, the dialog appears; OK downloads the
        // pack and the last line is RESULT_OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("CPPShowConfirmationDialogResult " + Activity.RESULT_OK, calls.get(calls.size() - 1));
    }

    @Test
    public void chunkNamesMapBothWays() {
        for (String name : List.of("obbassets", "fast_follow", "on_demand_1", "on_demand_12")) {
            new File(folder.getRoot(), name).mkdir();
        }
        // AssetPackManager reads this property in a field initializer, so it must be set before
        // the instance is built. It is cleared in finally so later tests use the default store.
        System.setProperty("assetpacks.store", folder.getRoot().getPath());
        try {
            PlayAssetDeliveryPro packs = new PlayAssetDeliveryPro(activity);
            packs.InstallAssetPack(0);
            packs.InstallAssetPack(2);
            packs.InstallAssetPack(13);
        } finally {
            System.clearProperty("assetpacks.store");
        }
        // Chunk 1 comes first because the constructor installs it. No idle runs, so each pack
        // shows only the status 1 that fetch reports synchronously. The chunk number carried back
        // from each pack name shows the mapping works both ways, for example 13 to on_demand_12
        // and back to 13.
        assertEquals(List.of("CPPAssetPackOnInstall 1 fast_follow 1 ", "CPPAssetPackOnInstall 0 obbassets 1 ",
                "CPPAssetPackOnInstall 2 on_demand_1 1 ", "CPPAssetPackOnInstall 13 on_demand_12 1 "), calls);
    }

    /**
     * A full install reports statuses 1, 2 and 4, and only the status-4 line carries a path.
     */
    private List<String> installed(int chunk, String name) {
        String state = "CPPAssetPackOnInstall " + chunk + " " + name + " ";
        return List.of(state + "1 ", state + "2 ", state + "4 " + pak(name));
    }

    /**
     * The installed folder <files dir>/assetpacks/<name> holds a file named after the pack, as
     * fast_follow/fast_follow.pak.
     */
    private String pak(String name) {
        return activity.getFilesDir() + "/assetpacks/" + name + "/" + name + ".pak";
    }

    /**
     * Runs every task queued on the main looper, including posted downloads and their callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
