/*
 * Wraps one object in a fixed-size raw List, used for single pack names.
 */
package com.ixvitia.playassetdeliverypro;

import java.util.Arrays;
import java.util.List;

public abstract class SingletonListWrapper {
    public static List singletonList(Object Name) {
        return Arrays.asList(Name);
    }
}
