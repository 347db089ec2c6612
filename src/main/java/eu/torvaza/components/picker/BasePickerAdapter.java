/*
 * Gives the wheel pickers a list-backed adapter. It keeps the context and a layout inflater for
 * subclasses, and reports size and items from the inherited items list. Each concrete adapter
 * builds its own row views in getView.
 */
package eu.torvaza.components.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.torvaza.components.wheel.ArrayWheelAdapter;

import java.util.List;

public abstract class BasePickerAdapter<T> extends ArrayWheelAdapter<T> {
    
    protected LayoutInflater mInflater;

    protected Context mContext = null;
    
    public BasePickerAdapter(Context context, List<T> dataList) {
        super(context, dataList);

        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so an adapter made without data shows an empty wheel
        // instead of failing.
        if (items != null) {
            return items.size(); 
        }
        return 0;
    }
    
    public T getItem(int position) {
        return items.get(position);
    }
    
    /**
     * Every position reports the same id, 0.
     */
    public long getItemId(int position) {
        return 0;
    }    

    public List<T> getList() {
        return items;
    }
    
    @Override
    public abstract View getView(final int position, final View convertView, final ViewGroup parent);

    public void notifyDataSetChanged() {
        notifyDataChangedEvent();
    }

}
