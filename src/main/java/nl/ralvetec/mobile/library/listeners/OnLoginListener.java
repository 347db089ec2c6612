/*
 * Callback invoked once a user has logged in.
 */
package nl.ralvetec.mobile.library.listeners;

public interface OnLoginListener {
    void onLogin();
}
