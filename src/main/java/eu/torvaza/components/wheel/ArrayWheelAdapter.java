package eu.torvaza.components.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.LinkedList;
import java.util.List;

/**
 * The adapter of a WheelView over a list of items
 *
 * @param <T> the element type
 */
public abstract class ArrayWheelAdapter<T> {

    // items
    protected List<T> items;

    // observers
    private List<DataSetObserver> mDataSetObservers;

    public ArrayWheelAdapter(Context context, List<T> items) {
        this.items = items;
    }

    /**
     * Gets the number of items
     */
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Gets the view of the item at the index
     *
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent view
     */
    public abstract View getView(int index, View convertView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        if (mDataSetObservers == null) {
            mDataSetObservers = new LinkedList<DataSetObserver>();
        }
        mDataSetObservers.add(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (mDataSetObservers != null) {
            mDataSetObservers.remove(observer);
        }
    }

    /**
     * Notifies the observers that the data changed
     */
    protected void notifyDataChangedEvent() {
        if (mDataSetObservers != null) {
            for (DataSetObserver observer : mDataSetObservers) {
                observer.onChanged();
            }
        }
    }
}
