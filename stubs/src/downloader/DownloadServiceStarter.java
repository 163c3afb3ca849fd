// Stand-in for the expansion-file downloader library's start check.
package downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public class DownloadServiceStarter {
    /** Returns 0 when the expansion file is there, 2 when the service was started to fetch it. */
    public static int startIfRequired(Context context, Intent intent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        String packageName = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        File obb = new File(context.getObbDir(), "main." + versionCode + "." + packageName + ".obb");
        if (obb.exists()) {
            return 0;
        }
        // Starts the service with a fresh intent and leaves the intent argument unused, whereas
        // the downloader library passes it on to its service.
        context.startService(new Intent(context, serviceClass));
        return 2;
    }
}
