// Stand-in for Google Play's asset delivery: one pack's state.
package com.google.android.play.core.assetpacks;

/**
 * Holds only a name and a status, whereas Play Core's AssetPackState also gives an error code and
 * byte counts.
 */
public class AssetPackState {
    private final String name;
    private final int status;

    public AssetPackState(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String name() {
        return name;
    }

    public int status() {
        return status;
    }
}
