package eu.torvaza.adapters;

import android.content.Context;

import java.io.Serializable;
import java.util.List;

/**
 * Base abstract adapter class for search box. The list data type must be a {@link java.io.Serializable}.
 */
public abstract class BaseSearchAdapter<T extends Serializable> extends BaseListAdapter<T> {

    /**
     * Default constructor.
     *
     * @param context The current context.
     * @param list    The list data set.
     */
    public BaseSearchAdapter(Context context, List<T> list) {
        // Items must be Serializable so BaseSearchActivity can put the chosen one into its result
        // Intent.
        super(context, list);
    }

}
