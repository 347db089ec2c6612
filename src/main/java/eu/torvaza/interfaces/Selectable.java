/*
 * Lets an item report and change whether it is selected.
 */
package eu.torvaza.interfaces;

public interface Selectable {

    boolean getSelected();

    void setSelected(boolean selected);
}
