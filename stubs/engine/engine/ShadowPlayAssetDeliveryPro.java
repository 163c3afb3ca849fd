// Stand-in for the game engine's native (C++) side: a Robolectric shadow of PlayAssetDeliveryPro's
// native callbacks that prints one line per call and keeps the lines for the tests.
package engine;

import com.google.android.play.core.assetpacks.AssetPackState;
import com.ixvitia.playassetdeliverypro.PlayAssetDeliveryPro;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = PlayAssetDeliveryPro.class, isInAndroidSdk = false)
public class ShadowPlayAssetDeliveryPro {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    private static void call(Object... parts) {
        String line = Arrays.stream(parts).map(String::valueOf).collect(Collectors.joining(" "));
        System.out.println(line);
        calls.add(line);
    }

    @Implementation
    public static void CPPAssetPackOnInstall(int chunkNumber, AssetPackState details, String path) {
        call("CPPAssetPackOnInstall", chunkNumber, details.name(), details.status(), path);
    }

    @Implementation
    public static void CPPAssetPackOnInstallError(int chunkNumber, int error, String message) {
        call("CPPAssetPackOnInstallError", chunkNumber, error, message);
    }

    @Implementation
    public static void CPPAssetPackStateError(int chunkNumber, int errorCode, String message) {
        call("CPPAssetPackStateError", chunkNumber, errorCode, message);
    }

    @Implementation
    public static void CPPAssetPackState(int chunkNumber, AssetPackState details, String path) {
        call("CPPAssetPackState", chunkNumber, details.name(), details.status(), path);
    }

    @Implementation
    public static void CPPAssetPackOnRemove(int chunkNumber) {
        call("CPPAssetPackOnRemove", chunkNumber);
    }

    @Implementation
    public static void CPPAssetPackOnRemoveError(int chunkNumber, int error, String message) {
        call("CPPAssetPackOnRemoveError", chunkNumber, error, message);
    }

    @Implementation
    public static void CPPShowConfirmationDialogResult(int resultCodeOrError) {
        call("CPPShowConfirmationDialogResult", resultCodeOrError);
    }
}
