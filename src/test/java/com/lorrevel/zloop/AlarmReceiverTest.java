/*
 * Sends the alarm broadcast to AlarmReceiver twice under Robolectric. With no expansion file,
 * OBBDownloaderService must be started. Once main.<versionCode>.<package>.obb exists in the OBB
 * folder, nothing must be started.
 */
package com.lorrevel.zloop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    @Test
    public void alarmStartsTheDownloadOnlyWhileTheExpansionFileIsMissing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OBBDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        ShadowEnvironment.addExternalDir("sdcard");
        app.getObbDir().mkdirs();
        // The name assumes version code 1 and must match the pattern DownloadServiceStarter
        // checks.
        new File(app.getObbDir(), "main.1.com.lorrevel.zloop.obb").createNewFile();
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService removes the service it returns, so the first start, already read
        // above, can't show up here. Null means the second broadcast started nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
