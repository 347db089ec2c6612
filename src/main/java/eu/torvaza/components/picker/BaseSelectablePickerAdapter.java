/*
 * Extends the picker adapter to items that implement Selectable. It records at construction
 * whether more than one item may be chosen, and collects the items whose getSelected flag is set.
 */
package eu.torvaza.components.picker;

import android.content.Context;

import eu.torvaza.interfaces.Selectable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSelectablePickerAdapter<T extends Selectable> extends BasePickerAdapter<T> {
    
    private boolean mIsMultiSelectable = false;
    
    public BaseSelectablePickerAdapter(Context context, List<T> dataList, boolean multiSelectable) {
        super(context, dataList);
        
        mIsMultiSelectable = multiSelectable;
    }

    /**
     * Defaults to single selection.
     */
    public BaseSelectablePickerAdapter(Context context, List<T> dataList) {
        this(context, dataList, false);
    }

    public boolean isMultiSelectable() {
        return mIsMultiSelectable;
    }
    
    /**
     * Builds a new list on each call, in list order, with every flagged item. The multi-select
     * flag is not consulted here, so a single-select adapter can still return several items.
     */
    public List<T> getSelectedList() {
        List<T> selectedList = new ArrayList<>();
        
        for (T item : getList()) {
            if (item.getSelected()) {
                selectedList.add(item);
            }
        }
        
        return selectedList;
    }
    
}
