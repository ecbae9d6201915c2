/*
 * toList copies into a new ArrayList. listOf wraps the array itself, so its list has a fixed size
 * and writes to it reach the array.
 */
package util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class ListUtils {

    private ListUtils() {
    }

    /**
     * A new list holding the elements in the collection's order.
     */
    public static <T> List<T> toList(Collection<? extends T> collection) {
        return new ArrayList<>(collection);
    }

    public static <T> List<T> listOf(T[] elements) {
        return Arrays.asList(elements);
    }
}
