/*
 * List adapter that also holds the ListView it feeds and, after every data change, resets that
 * list's menu actions when it is a CustomListViewComponent.
 */
package eu.torvaza.adapters;

import android.content.Context;
import android.widget.ListView;

import eu.torvaza.components.listview.CustomListViewComponent;

import java.util.List;

/**
 * Base abstract class for list view adapters.
 */
public abstract class BaseListViewAdapter<T> extends BaseListAdapter<T> {

    protected ListView mListView;

    public BaseListViewAdapter(Context context, ListView listView, List<T> list) {
        super(context, list);
        mListView = listView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        if (mListView instanceof CustomListViewComponent) {
            ((CustomListViewComponent) mListView).resetMenuActions();
        }
    }
}
