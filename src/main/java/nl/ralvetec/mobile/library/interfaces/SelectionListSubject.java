/*
 * Subject side of the selection list: observers are registered, removed and notified together.
 */
package nl.ralvetec.mobile.library.interfaces;

public interface SelectionListSubject {
    void registerObserver(SelectionListObserver observer);

    void removeObserver(SelectionListObserver observer);

    void notifyObservers();
}
