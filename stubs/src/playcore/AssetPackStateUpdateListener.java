// Stand-in for Google Play's asset delivery: the listener of pack state changes.
package playcore;

import com.google.android.play.core.assetpacks.AssetPackState;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
