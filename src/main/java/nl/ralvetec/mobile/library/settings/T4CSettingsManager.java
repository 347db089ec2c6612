package nl.ralvetec.mobile.library.settings;

import android.text.TextUtils;

import com.google.gson.Gson;

import eu.torvaza.io.FileHelper;

import java.io.File;
import java.util.UUID;

import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.security.T4CCrypto;

/**
 * Settings shared by all T4C apps on the device (server address, licence key, demo flag, device id, last language),
 * kept encrypted in Directories.COMMON_SETTINGS_FILE. Read from the file on every call, so a change made by another
 * T4C app is seen.
 */
public final class T4CSettingsManager
{
    /**
     * The ip, licence key and licence server getters never return null; they return "" instead.
     * getLastLanguage can return null.
     */
    public static String getIp()
    {
        String ip = getSettings().ip;
        return ip != null ? ip : "";
    }

    /**
     * Setters read the file, change one field and write the whole file back. synchronized only
     * guards against other threads in this process.
     */
    public static synchronized void setIp(String ip)
    {
        T4CSettings t4cSettings = getSettings();
        t4cSettings.ip = ip;

        setSettings(t4cSettings);
    }

    public static String getLicenseKey()
    {
        String licenseKey = getSettings().licenseKey;
        return licenseKey != null ? licenseKey : "";
    }

    public static synchronized void setLicenseKey(String licenseKey)
    {
        T4CSettings t4cSettings = getSettings();
        t4cSettings.licenseKey = licenseKey;

        setSettings(t4cSettings);
    }

    public static boolean isDemo()
    {
        // false when the file is missing or cannot be read.
        return getSettings().demo;
    }

    /**
     * Address of the licence server (the tunnel server of Urls.LICENSE_SERVER_*); empty means the one Urls names.
     */
    public static String getLicenseServer()
    {
        String licenseServer = getSettings().licenseServer;
        return licenseServer != null ? licenseServer : "";
    }

    public static synchronized void setLicenseServer(String licenseServer)
    {
        T4CSettings t4cSettings = getSettings();
        t4cSettings.licenseServer = licenseServer;

        setSettings(t4cSettings);
    }

    /**
     * The device id, made once and kept; while the settings file cannot be read, a new one is given and the file is
     * left as it is.
     */
    public static synchronized String getDeviceId()
    {
        T4CSettings t4cSettings = getSettings();
        if (TextUtils.isEmpty(t4cSettings.deviceId))
        {
            t4cSettings.deviceId = UUID.randomUUID().toString();
            // A file that exists but cannot be read is not overwritten, so its other settings
            // survive. Until it can be read, each call gives a new id.
            if (!t4cSettings.unread)
            {
                setSettings(t4cSettings);
            }
        }

        return t4cSettings.deviceId;
    }

    public static String getLastLanguage()
    {
        return getSettings().lastLanguage;
    }

    /**
     * Drops the server address, licence key and demo flag; the device id and the other settings stay.
     */
    public static synchronized void clear()
    {
        T4CSettings t4cSettings = getSettings();
        t4cSettings.ip = null;
        t4cSettings.licenseKey = null;
        t4cSettings.demo = false;

        setSettings(t4cSettings);
    }

    /**
     * A missing or empty file gives defaults with unread false. A read, decrypt or parse failure
     * gives defaults with unread true.
     */
    private static synchronized T4CSettings getSettings()
    {
        T4CSettings t4cSettings = null;

        try
        {
            String fileName = Directories.COMMON_SETTINGS_FILE;
            File file = new File(fileName);
            if (file.exists())
            {
                String encryptedContent = FileHelper.getFileContent(fileName);
                if (!TextUtils.isEmpty(encryptedContent))
                {
                    // Must use the same second argument as the Encrypt call in setSettings.
                    String decryptedContent = T4CCrypto.getInstance().Decrypt(encryptedContent, 1);

                    Gson gson = new Gson();
                    t4cSettings = gson.fromJson(decryptedContent, T4CSettings.class);
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            t4cSettings = new T4CSettings();
            t4cSettings.unread = true;
        }

        // Also covers Gson returning null for content that holds no object.
        if (t4cSettings == null)
        {
            t4cSettings = new T4CSettings();
        }

        return t4cSettings;
    }

    private static synchronized void setSettings(T4CSettings t4cSettings)
    {
        try
        {
            checkCommonFolder();

            Gson gson = new Gson();
            String content = gson.toJson(t4cSettings, T4CSettings.class);

            content = T4CCrypto.getInstance().Encrypt(content, 1);

            FileHelper.setFileContent(Directories.COMMON_SETTINGS_FILE, content);
        }
        catch (Exception exception)
        {
            // Failures are only printed; the caller is not told that the settings were not
            // written.
            exception.printStackTrace();
        }
    }

    private static void checkCommonFolder()
    {
        File folder = new File(Directories.COMMON_FOLDER);
        if (!folder.exists())
        {
            folder.mkdirs();
        }
    }

    /**
     * The field names are the JSON keys of the file. Renaming one makes existing files lose that
     * value. Gson skips the transient field.
     */
    private static final class T4CSettings
    {
        String ip;
        String licenseKey;
        boolean demo;
        String licenseServer;
        String deviceId;
        String lastLanguage;
        // set when the file held settings that could not be read; getDeviceId does not write these back
        transient boolean unread;
    }
}
