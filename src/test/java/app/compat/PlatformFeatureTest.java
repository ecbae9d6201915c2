/*
 * Checks that a feature counts as supported either by its own kind or because its alias appears in
 * the comma-separated system property. The property is cleared in finally so later tests start
 * without it.
 */
package app.compat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlatformFeatureTest {

    @Test
    public void supportedWhenLevelIsMetOrAliasIsListed() {
        System.setProperty(FeatureRegistry.PROPERTY, "LISTED, OTHER");
        try {
            assertTrue(new PlatformFeature.AlwaysSupported("level", "UNLISTED").isSupported());
            assertTrue(new PlatformFeature.NeverSupported("alias", "LISTED").isSupported());
            assertFalse(new PlatformFeature.NeverSupported("neither", "UNLISTED").isSupported());
        } finally {
            System.clearProperty(FeatureRegistry.PROPERTY);
        }
    }
}
