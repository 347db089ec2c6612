/*
 * Checks T4CSettingsManager against the file at Directories.COMMON_SETTINGS_FILE. A stored IP must
 * not appear as plain text in the file, yet it must read back intact. clear() empties the IP,
 * licence key and demo flag, while the device id from DeviceData survives. Reading the device id
 * must not overwrite a truncated settings file.
 */
package nl.ralvetec.mobile.library.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import eu.torvaza.io.FileHelper;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.device.DeviceData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = T4CBaseApplication.class)
public class T4CSettingsManagerTest {

    @Test
    public void settingsAreReadBackFromTheEncryptedFileAndClearKeepsTheDeviceId() {
        T4CSettingsManager.setIp("127.0.0.1:8080");
        String deviceId = DeviceData.getDeviceId();

        assertFalse(FileHelper.getFileContent(Directories.COMMON_SETTINGS_FILE).contains("127.0.0.1"));
        assertEquals("127.0.0.1:8080", T4CSettingsManager.getIp());
        // The settings report the same device id that DeviceData gave.
        assertEquals(deviceId, T4CSettingsManager.getDeviceId());

        T4CSettingsManager.clear();

        assertEquals("", T4CSettingsManager.getIp());
        assertEquals("", T4CSettingsManager.getLicenseKey());
        assertFalse(T4CSettingsManager.isDemo());
        assertEquals(deviceId, DeviceData.getDeviceId());
    }

    @Test
    public void aSettingsFileThatCannotBeReadIsNotReplacedByTheDeviceId() {
        T4CSettingsManager.setIp("127.0.0.1:8080");
        String content = FileHelper.getFileContent(Directories.COMMON_SETTINGS_FILE);
        // Keeps the first half of the stored text, giving a file that cannot be read back as
        // settings.
        String halfWritten = content.substring(0, content.length() / 2); // as another T4C app is writing it

        FileHelper.setFileContent(Directories.COMMON_SETTINGS_FILE, halfWritten);
        // This read must leave the truncated file exactly as it was.
        DeviceData.getDeviceId();

        assertEquals(halfWritten, FileHelper.getFileContent(Directories.COMMON_SETTINGS_FILE));
    }
}
