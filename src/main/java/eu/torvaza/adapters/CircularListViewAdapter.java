/*
 * Presents the list as endless: getCount reports Integer.MAX_VALUE and getItem wraps positions
 * modulo the list size.
 */
package eu.torvaza.adapters;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

public abstract class CircularListViewAdapter<T> extends BaseListViewAdapter<T> {
    public final int MIDDLE;
    public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;


    public CircularListViewAdapter(Context context, ListView listView, List<T> list) {
        super(context, listView, list);

        // Largest multiple of the list size at or below HALF_MAX_VALUE, so MIDDLE maps to item 0;
        // for example, size 10 gives 1073741823 - 3 = 1073741820.
        MIDDLE = list.isEmpty() ? 0 : HALF_MAX_VALUE - HALF_MAX_VALUE % list.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position % mList.size());
    }

    @Override
    public int getCount() {
        return mList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
}
