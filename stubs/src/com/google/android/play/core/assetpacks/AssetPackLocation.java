// Stand-in for Google Play's asset delivery: where an installed pack lies, assetsPath() its folder.
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String path;

    public AssetPackLocation(String path) {
        this.path = path;
    }

    public String assetsPath() {
        return path;
    }
}
