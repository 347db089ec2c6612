/*
 * A single no-argument callback, update(), for CachingDataSubject registrations.
 */
package nl.ralvetec.mobile.library.interfaces;

public interface CachingDataObserver {
    void update();
}
