/*
 * Register or remove CachingDataObserver instances, and tell them of changes through
 * notifyObservers().
 */
package nl.ralvetec.mobile.library.interfaces;

public interface CachingDataSubject {
    void registerObserver(CachingDataObserver observer);

    void removeObserver(CachingDataObserver observer);

    void notifyObservers();
}
