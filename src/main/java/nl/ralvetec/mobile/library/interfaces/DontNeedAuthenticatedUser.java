package nl.ralvetec.mobile.library.interfaces;

/**
 * Marks a screen that may be shown while no user is logged in.
 */
public interface DontNeedAuthenticatedUser {
}
