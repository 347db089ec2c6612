/*
 * Observer told which selection item is now selected in a selection list.
 */
package nl.ralvetec.mobile.library.interfaces;

import nl.ralvetec.mobile.library.models.SelectionItemModel;

public interface SelectionListObserver {
    void update(SelectionItemModel selected);
}
