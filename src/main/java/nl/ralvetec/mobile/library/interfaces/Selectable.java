/*
 * Lets an object supply the item model a selection list shows for it.
 */
package nl.ralvetec.mobile.library.interfaces;

import nl.ralvetec.mobile.library.models.SelectionItemModel;

public interface Selectable {
    SelectionItemModel toSelectionItem();
}
