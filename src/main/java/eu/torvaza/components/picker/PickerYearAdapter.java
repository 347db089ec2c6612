/*
 * Shows each year in the list as text in a left-aligned picker row, keeping a view holder in the
 * row's tag so recycled rows skip the view lookup.
 */
package eu.torvaza.components.picker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.torvaza.common.R;

import java.util.List;

class PickerYearAdapter extends BasePickerAdapter<Integer> {

    private static class ViewHolder {
        
        TextView Text;
    }

    public PickerYearAdapter(Context context, List<Integer> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.picker_simple_item_left_aligned, null);

            holder = new ViewHolder();
            holder.Text = (TextView)view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            // A recycled row already carries the holder that the branch above stored.
            holder = (ViewHolder)view.getTag();
        }

        // String.valueOf turns the Integer into text; a null item becomes "null".
        holder.Text.setText(String.valueOf(getItem(position)));
        
        return view;
    }
}
