package com.ixvitia.playassetdeliverypro;

import java.util.List;

import util.ListFactory;

public abstract class SingletonListUtil {
    /**
     * Wraps one name in a List for the asset pack manager calls.
     */
    public static List singletonList(Object Name) {
        return ListFactory.fromArray(new Object[]{Name});
    }
}
