/*
 * Decides whether a platform feature is supported, either by the running SDK level or by its alias
 * appearing in a list of names taken once from FeatureRegistry. Each constructed instance
 * registers itself in a shared static set, which getAll exposes as a read-only view. The
 * subclasses differ only in how isVersionMet answers: a constant true, a constant false, or a
 * comparison of SDK_INT against a fixed version code. The list of names is built on first use
 * through a holder class, the first time isListed runs.
 */
package app.compat;

import android.os.Build;

import app.util.SetUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class PlatformFeature implements Feature {

    /**
     * Filled by the constructor, so it holds every instance ever created, whatever the subclass;
     * getAll wraps it in an unmodifiable view, so later registrations still show through a set
     * handed out earlier.
     */
    private static final Set instances = new HashSet();

    private final String name;
    private final String alias;

    public static Set getAll() {
        return Collections.unmodifiableSet(instances);
    }

    @Override public String getName() {
        return name;
    }

    @Override public boolean isSupported() {
        // Because || short-circuits, the name list is only consulted, and only loaded, when the
        // version check fails.
        return isVersionMet() || isListed();
    }

    public abstract boolean isVersionMet();

    public boolean isListed() {
        // The lookup uses alias, not the name returned by getName.
        return SetUtil.contains(SupportedNames.names, alias);
    }

    // Holder class, so the supported names are only loaded on first use.
    private static abstract class SupportedNames {
        /**
         * Built when SupportedNames is first touched, which happens inside isListed. If
         * getSupportedNames throws here, the JVM reports class initialization failure, and later
         * isListed calls fail as well.
         */
        static final Set names =
            new HashSet(Arrays.asList(FeatureRegistry.getSupportedNames().getNames()));
    }

    PlatformFeature(String name, String alias) {

        this.name = name;
        this.alias = alias;

        // Every constructor call lands here, so creating a feature is enough to make it appear in
        // getAll.
        instances.add(this);
    }

    public static class AlwaysSupported extends PlatformFeature {
        AlwaysSupported(String name, String alias) {
            super(name, alias);
        }
        /**
         * Same behaviour as AlwaysAvailable: isSupported returns true without reading the name
         * list.
         */
        @Override public final boolean isVersionMet() {
            return true;
        }
    }

    public static class AlwaysAvailable extends PlatformFeature {
        AlwaysAvailable(String name, String alias) {
            super(name, alias);
        }
        @Override public final boolean isVersionMet() {
            return true;
        }
    }

    public static class NeverSupported extends PlatformFeature {
        NeverSupported(String name, String alias) {
            super(name, alias);
        }
        @Override public final boolean isVersionMet() {
            // Support then depends only on the alias being listed.
            return false;
        }
    }

    public static class Api26Feature extends PlatformFeature {
        Api26Feature(String name, String alias) {
            super(name, alias);
        }

        @Override public final boolean isVersionMet() {
            // O is API level 26, matching the class name; the sibling classes compare against
            // O_MR1 (27), P (28), Q (29) and TIRAMISU (33).
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
        }
    }

    public static class Api27Feature extends PlatformFeature {
        Api27Feature(String name, String alias) {
            super(name, alias);
        }

        @Override public final boolean isVersionMet() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;
        }
    }

    public static class Api28Feature extends PlatformFeature {
        Api28Feature(String name, String alias) {
            super(name, alias);
        }

        @Override public final boolean isVersionMet() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
        }
    }

    public static class Api29Feature extends PlatformFeature {
        Api29Feature(String name, String alias) {
            super(name, alias);
        }

        @Override public final boolean isVersionMet() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        }
    }

    public static abstract class Api33Feature extends PlatformFeature {
        Api33Feature(String name, String alias) {
            super(name, alias);
        }

        @Override public final boolean isVersionMet() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
        }
    }
}
