// Stand-in for Google Play's asset delivery: the states of the packs asked, by name.
package com.google.android.play.core.assetpacks;

import java.util.Map;

/**
 * Holds only the map, with no totalBytes() as in Play Core.
 */
public class AssetPackStates {
    private final Map<String, AssetPackState> states;

    public AssetPackStates(Map<String, AssetPackState> states) {
        this.states = states;
    }

    public Map<String, AssetPackState> packStates() {
        return states;
    }
}
