/*
 * Callback invoked on logout, given the user model that was logged in.
 */
package nl.ralvetec.mobile.library.listeners;

import nl.ralvetec.mobile.library.models.AuthenticatedUserModel;

public interface OnLogoutListener {
    void onLogout(AuthenticatedUserModel user);
}
