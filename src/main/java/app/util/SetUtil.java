/*
 * Tests a name against a raw Set using the set's own contains.
 */
package app.util;

import java.util.Set;

public final class SetUtil {

    private SetUtil() {
    }

    /**
     * True when the name is in the set.
     */
    public static boolean contains(Set set, String name) {
        return set.contains(name);
    }
}
