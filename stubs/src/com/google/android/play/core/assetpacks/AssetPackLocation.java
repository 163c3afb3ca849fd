// Stand-in for Google Play's asset delivery: the folder that holds an installed pack's files.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String path;

    public AssetPackLocation(String path) {
        this.path = path;
    }

    /**
     * Returns the pack's own folder as given, whereas Play Core's assetsPath() names the pack's
     * assets sub-folder.
     */
    public String assetsPath() {
        return path;
    }
}
