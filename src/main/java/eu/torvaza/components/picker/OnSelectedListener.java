/*
 * Receives the picker's result: a segment index, or -1 when there is one segment, plus that
 * segment's selected values.
 */
package eu.torvaza.components.picker;

import java.util.EventListener;

public interface OnSelectedListener extends EventListener {
    
    public void onSelect(int segment, Object... selections);

}
