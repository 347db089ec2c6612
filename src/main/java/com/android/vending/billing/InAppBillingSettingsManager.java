/*
 * Persists InAppBillingPurchasedModel records in an encrypted file holding the Gson JSON of
 * InAppBillingSettings. Each public method reads the whole file through getInAppSettings, changes
 * the list in memory and writes it back with setInAppSettings. A read never returns null: a
 * missing, empty or unreadable file yields empty settings. Writing an empty or null list deletes
 * the file instead of storing it.
 */
package com.android.vending.billing;

import android.text.TextUtils;

import com.google.gson.Gson;

import eu.torvaza.io.FileHelper;

import java.io.File;
import java.util.List;

import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.models.InAppBillingPurchasedModel;
import nl.ralvetec.mobile.library.security.T4CCrypto;

public final class InAppBillingSettingsManager
{
    /**
     * Because getInAppSettings returns a new empty settings object when it cannot load one, this
     * returns the stored list, or an empty list when the file is missing or unreadable.
     */
    public static List<InAppBillingPurchasedModel> getInAppBillingPurchasedModelList()
    {
        List<InAppBillingPurchasedModel> inAppBillingPurchasedModelList = null;

        InAppBillingSettings tvLoginSettings = getInAppSettings();
        if (tvLoginSettings != null)
        {
            inAppBillingPurchasedModelList = tvLoginSettings.inAppPurchasedList;
        }

        return inAppBillingPurchasedModelList;
    }

    /**
     * Replaces the whole stored list; a null or empty list deletes the file.
     */
    public static void setInAppBillingPurchasedModelList(List<InAppBillingPurchasedModel> inAppBillingPurchasedModelList)
    {
        InAppBillingSettings tvLoginSettings = getInAppSettings();
        tvLoginSettings.inAppPurchasedList = inAppBillingPurchasedModelList;

        setInAppSettings(tvLoginSettings);
    }

    /**
     * Appends the record only when no stored record has the same key. With a duplicate key, the
     * stored record is kept and nothing is written.
     */
    public static void addInAppBillingPurchasedModel(InAppBillingPurchasedModel inAppBillingPurchasedModel)
    {
        InAppBillingSettings inAppSettings = getInAppSettings();

        List<InAppBillingPurchasedModel> inAppBillingPurchasedModelList = inAppSettings.inAppPurchasedList;

        boolean add = true;

        for (InAppBillingPurchasedModel inAppBillingItem : inAppBillingPurchasedModelList)
        {
            if (inAppBillingPurchasedModel.key.equals(inAppBillingItem.key))
            {
                add = false;
                break;
            }
        }

        if (add)
        {
            inAppBillingPurchasedModelList.add(inAppBillingPurchasedModel);

            inAppSettings.inAppPurchasedList = inAppBillingPurchasedModelList;

            setInAppSettings(inAppSettings);
        }
    }

    /**
     * Removes the first stored record whose key matches, so the argument only needs to carry the
     * same key. When that empties the list, the write deletes the file: removing a from [a] leaves
     * [], and the file is gone.
     */
    public static void removeInAppBillingPurchasedModel(InAppBillingPurchasedModel inAppBillingPurchasedModel)
    {
        InAppBillingSettings inAppSettings = getInAppSettings();

        List<InAppBillingPurchasedModel> inAppBillingPurchasedModelList = inAppSettings.inAppPurchasedList;

        boolean remove = false;
        InAppBillingPurchasedModel inAppBillingPurchasedModelToRemove = null;

        for (InAppBillingPurchasedModel inAppBillingItem : inAppBillingPurchasedModelList)
        {
            if (inAppBillingPurchasedModel.key.equals(inAppBillingItem.key))
            {
                inAppBillingPurchasedModelToRemove = inAppBillingItem;
                remove = true;
                break;
            }
        }

        if (remove)
        {
            // Removes the stored instance found in the loop, so the match is by key and not by the
            // model's own equality.
            inAppBillingPurchasedModelList.remove(inAppBillingPurchasedModelToRemove);

            inAppSettings.inAppPurchasedList = inAppBillingPurchasedModelList;

            setInAppSettings(inAppSettings);
        }
    }

    /**
     * Makes sure the folder exists, then reads, decrypts and parses the file. A decrypt or parse
     * failure is printed and falls back to new empty settings, as does a missing or empty file.
     */
    private static synchronized InAppBillingSettings getInAppSettings()
    {
        checkInAppFolder();

        InAppBillingSettings inAppBillingSettings = null;

        String fileName = Directories.INAPP_SETTINGS_FILE;
        File file = new File(fileName);
        if (file.exists())
        {
            String encryptedContent = FileHelper.getFileContent(fileName);
            if (!TextUtils.isEmpty(encryptedContent))
            {
                try
                {
                    String decryptedContent = T4CCrypto.getInstance().Decrypt(encryptedContent, 1);

                    Gson gson = new Gson();
                    inAppBillingSettings = gson.fromJson(decryptedContent, InAppBillingSettings.class);
                }
                catch (Exception exception)
                {
                    exception.printStackTrace();
                }
            }
        }

        if (inAppBillingSettings == null)
        {
            inAppBillingSettings = new InAppBillingSettings();
        }

        return inAppBillingSettings;
    }

    private static void setInAppSettings(InAppBillingSettings inAppSettings)
    {
        String fileName = Directories.INAPP_SETTINGS_FILE;

        // Only a non-empty list is written; otherwise the file is deleted.
        if ((inAppSettings.inAppPurchasedList != null) && (inAppSettings.inAppPurchasedList.size() > 0))
        {
            String content = "";
            try
            {
                Gson gson = new Gson();
                content = gson.toJson(inAppSettings, InAppBillingSettings.class);

                content = T4CCrypto.getInstance().Encrypt(content, 1);
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                // After an encoding or encryption failure, an empty string is written, and a later
                // read treats empty content as no settings.
                content = "";
            }

            FileHelper.setFileContent(fileName, content);
        }
        else
        {
            // If the file is already absent, delete just returns false.
            File settingsFile = new File(fileName);
            settingsFile.delete();
        }
    }

    /**
     * A new settings object starts with an empty list, so this deletes the file.
     */
    public static void clear()
    {
        setInAppSettings(new InAppBillingSettings());
    }

    /**
     * Creates the settings folder, with its parents, before each read. Every public writer except
     * clear reads first, so the folder exists before a file is written, and clear only deletes.
     */
    private static void checkInAppFolder()
    {
        File folder = new File(Directories.INAPP_FOLDER);
        if (!folder.exists())
        {
            folder.mkdirs();
        }
    }
}
