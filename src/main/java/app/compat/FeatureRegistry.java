/*
 * Reads the enabled names from the system property on every getSupportedNames call, so a changed
 * property shows up in the next call.
 */
package app.compat;

/**
 * Names of the features enabled for this run, whatever the OS level. They are read from the
 * system property "app.compat.features", a comma-separated list; unset means none.
 */
public final class FeatureRegistry {

    public static final String PROPERTY = "app.compat.features";

    private FeatureRegistry() {
    }

    public static SupportedNames getSupportedNames() {
        return new SupportedNames(System.getProperty(PROPERTY, ""));
    }

    public static final class SupportedNames {
        private final String[] names;

        SupportedNames(String list) {
            // Trimmed before splitting, so " a , b,c " gives a, b and c. Blank input gives an
            // empty array, and split drops the trailing empty name of "a,b,".
            this.names = list.trim().isEmpty() ? new String[0] : list.trim().split("\\s*,\\s*");
        }

        public String[] getNames() {
            return names;
        }
    }
}
