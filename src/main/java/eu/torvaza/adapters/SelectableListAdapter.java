package eu.torvaza.adapters;

import android.content.Context;

import java.util.List;

/**
 * Base abstract class for selectable list adapters.
 */
public abstract class SelectableListAdapter<T> extends BaseListAdapter<T> {

    /**
     * Only forwards to BaseListAdapter.
     */
    public SelectableListAdapter(Context context, List<T> list) {
        super(context, list);
    }
}
