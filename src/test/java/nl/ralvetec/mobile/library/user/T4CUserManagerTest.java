/*
 * Checks that T4CUserManager saves a user to Directories.COMMON_USER_FILE without the password in
 * plain text and reads every field back. It also checks that clearUser removes both the saved user
 * and the one held by T4CBaseApplication.
 */
package nl.ralvetec.mobile.library.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import eu.torvaza.io.FileHelper;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.constants.Directories;
import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = T4CBaseApplication.class)
public class T4CUserManagerTest {

    @Test
    public void savedUserIsReadBackUntilCleared() {
        AuthenticatedUserModel user = new AuthenticatedUserModel();
        user.UserId = 7;
        user.LoginName = "jan";
        user.Password = "geheim";
        user.Remember = true;

        T4CUserManager.setUser(user);
        // The user is also set on the application, so the test can see clearUser clear it there
        // too.
        T4CBaseApplication.getInstance().setAuthenticatedUser(user);

        // The file content itself is searched, so a password readable only through the getter
        // still passes.
        assertFalse(FileHelper.getFileContent(Directories.COMMON_USER_FILE).contains("geheim"));
        AuthenticatedUserModel saved = T4CUserManager.getUser();
        assertEquals(Integer.valueOf(7), saved.UserId);
        assertEquals("jan", saved.LoginName);
        assertEquals("geheim", saved.Password);
        assertEquals(Boolean.TRUE, saved.Remember);

        T4CUserManager.clearUser();

        assertNull(T4CUserManager.getUser());
        // clearUser also drops the application's authenticated user.
        assertNull(T4CBaseApplication.getInstance().getAuthenticatedUser());
    }
}
