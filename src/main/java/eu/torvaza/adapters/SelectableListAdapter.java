package eu.torvaza.adapters;

import android.content.Context;

import java.util.List;

/**
 * Base abstract class for selectable list adapters.
 */
public abstract class SelectableListAdapter<Selectable> extends BaseListAdapter<Selectable> {

    public SelectableListAdapter(Context context, List<Selectable> list) {
        super(context, list);
    }
}
