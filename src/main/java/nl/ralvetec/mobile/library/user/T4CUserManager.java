/*
 * Keeps the logged-in user as JSON encrypted with T4CCrypto version 1 in
 * Directories.COMMON_USER_FILE. getUser reads and decrypts that file, and setUser writes it;
 * setUser with null, and clearUser, delete the file and clear the application's user. Around a
 * login, beforeGetUser clears the application's user and the cache, and afterGetUser installs the
 * new user, saves it if asked, applies its language, starts a caching session and opens either the
 * one-time help or the home screen. The file methods are static synchronized, so calls to them
 * within one process run one at a time.
 */
package nl.ralvetec.mobile.library.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import eu.torvaza.gson.GsonHelper;
import eu.torvaza.io.FileHelper;

import java.io.File;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.HelpActivity;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.data.Caching;
import nl.ralvetec.mobile.library.data.Preferences;
import nl.ralvetec.mobile.library.menu.AppMenuDataItemModel;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;
import nl.ralvetec.mobile.library.security.T4CCrypto;
import nl.ralvetec.mobile.library.utils.AppUtils;

/**
 * The logged-in user, kept encrypted in Directories.COMMON_USER_FILE so that the next start (and the other T4C apps)
 * log in with it.
 */
public final class T4CUserManager
{
    public static synchronized AuthenticatedUserModel getUser()
    {
        AuthenticatedUserModel user = null;

        try
        {
            String fileName = Directories.COMMON_USER_FILE;
            if (new File(fileName).exists())
            {
                String encryptedContent = FileHelper.getFileContent(fileName);
                if (!TextUtils.isEmpty(encryptedContent))
                {
                    // Version 1 must match the one setUser encrypts with; a different version
                    // fails and gives null.
                    String decryptedContent = T4CCrypto.getInstance().Decrypt(encryptedContent, 1);
                    user = new GsonHelper().Create().fromJson(decryptedContent, AuthenticatedUserModel.class);
                }
            }
        }
        catch (Exception exception)
        {
            // Any failure to read, decrypt or parse ends here, so a broken file is treated the
            // same as a missing one: the result is null.
            exception.printStackTrace();
        }

        return user;
    }

    public static synchronized void setUser(AuthenticatedUserModel user)
    {
        if (user == null)
        {
            // Null means logging out: the file is removed and the application's user is cleared as
            // well.
            clearUser();
            return;
        }

        try
        {
            // The common folder is created first, because the file cannot be written inside a
            // folder that does not exist.
            checkCommonFolder();

            String content = new GsonHelper().Create().toJson(user, AuthenticatedUserModel.class);
            content = T4CCrypto.getInstance().Encrypt(content, 1);

            FileHelper.setFileContent(Directories.COMMON_USER_FILE, content);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public static synchronized void clearUser()
    {
        // The result of delete() is ignored; the application's user is cleared even if the file is
        // still there.
        new File(Directories.COMMON_USER_FILE).delete();
        T4CBaseApplication.getInstance().setAuthenticatedUser(null);
    }

    /**
     * Runs before the login request: the request and the new session carry nothing of the previous user.
     */
    public static void beforeGetUser()
    {
        // Clearing the user before the request keeps the old user's session out of it, and
        // clearing the cache keeps the old user's data out of the new session.
        T4CBaseApplication.getInstance().setAuthenticatedUser(null);
        Caching.clear();
    }

    /**
     * Runs after a login: makes the user the application's user, saves it when asked, applies its language and
     * opens the first-run help or the home screen.
     */
    public static void afterGetUser(Activity activity, AuthenticatedUserModel user, boolean saveUser, boolean autoLogin, Bundle extras)
    {
        // Precondition: user is not null, since its AppSections is read further down.
        T4CBaseApplication.getInstance().setAuthenticatedUser(user);

        if (saveUser)
        {
            setUser(user);
        }

        AppUtils.changeLanguage(activity);
        Caching.startSession();

        Preferences preferences = new Preferences();
        // Without AppSections there is no help item, so the home screen is opened.
        AppMenuDataItemModel helpMenuItem = user.AppSections != null ? user.getHelpMenuItem() : null;

        Intent intent;
        // The help opens only on the first login that has a help item; HelpIsShown marks it as
        // shown, so later logins go to the home screen. The extras are passed only to the home
        // screen and are dropped on the help path.
        if (!preferences.isHelpShown() && helpMenuItem != null)
        {
            intent = new Intent(activity, HelpActivity.class);
            intent.putExtra("FIRST_RUN", true);
            intent.putExtra("TITLE", helpMenuItem.Name);
            intent.putExtra("MENU_LAUNCH_ARGS", helpMenuItem.LaunchArgs);
            preferences.HelpIsShown();
        }
        else
        {
            intent = new Intent(activity, T4CBaseApplication.getInstance().getHomeActivityClass());
            if (extras != null)
            {
                intent.putExtras(extras);
            }
        }

        // The calling activity is not finished here; that is left to the caller.
        activity.startActivity(intent);
    }

    private static void checkCommonFolder()
    {
        File folder = new File(Directories.COMMON_FOLDER);
        if (!folder.exists())
        {
            folder.mkdirs();
        }
    }
}
