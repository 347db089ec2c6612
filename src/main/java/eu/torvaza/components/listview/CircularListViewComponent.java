/*
 * ListView whose setAdapter overload starts the list at the adapter's MIDDLE position.
 */
package eu.torvaza.components.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import eu.torvaza.adapters.CircularListViewAdapter;

public class CircularListViewComponent extends ListView {

    public CircularListViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * This is an overload, not an override. Calls made through a plain ListAdapter reference skip
     * the MIDDLE selection.
     */
    public void setAdapter(CircularListViewAdapter adapter) {
        super.setAdapter(adapter);
        
        this.setSelection(adapter.MIDDLE);
    }
    
}
