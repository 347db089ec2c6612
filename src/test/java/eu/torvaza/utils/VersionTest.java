/*
 * Checks that Version compares dotted version strings numerically, part by part, with a missing
 * trailing part equal to 0, and that AppUtils.isVersionGreaterThanOrEqualTo compares the app's
 * versionName against a given version.
 */
package eu.torvaza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(new Version("3.3.1.0").compareTo(new Version("3.3")) > 0);
        // 10 is greater than 9 as numbers, though "10" sorts before "9" as text.
        assertTrue(new Version("2.10").compareTo(new Version("2.9")) > 0);
        assertEquals(0, new Version("2.2").compareTo(new Version("2.2.0")));
        assertTrue(new Version("3.2.9").compareTo(new Version("3.3.1.0")) < 0);
    }

    @Test
    public void appVersionSwitchesOnFeaturesFromTheRequestedVersion() {
        // the manifest's versionName is 2.8.2
        assertTrue(AppUtils.isVersionGreaterThanOrEqualTo(RuntimeEnvironment.getApplication(), "2.3"));
        // The bound is inclusive: an equal version counts.
        assertTrue(AppUtils.isVersionGreaterThanOrEqualTo(RuntimeEnvironment.getApplication(), "2.8.2"));
        // 2.8.2 against 2.10: the second parts 8 and 10 decide, and 8 < 10, so this is false.
        assertFalse(AppUtils.isVersionGreaterThanOrEqualTo(RuntimeEnvironment.getApplication(), "2.10"));
    }
}
