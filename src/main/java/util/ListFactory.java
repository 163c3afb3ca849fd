package util;

import java.util.Arrays;
import java.util.List;

public abstract class ListFactory {
    /**
     * Returns a List of the array's items.
     */
    public static List fromArray(Object[] items) {
        return Arrays.asList(items);
    }
}
