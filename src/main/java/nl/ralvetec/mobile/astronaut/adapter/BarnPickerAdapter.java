/*
 * Shows each Barn's name in a left-aligned picker row, keeping a view holder in the row's tag so
 * recycled rows skip the text view lookup.
 */
package nl.ralvetec.mobile.astronaut.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.torvaza.common.R;
import eu.torvaza.components.picker.BasePickerAdapter;

import java.util.List;

import nl.ralvetec.mobile.astronaut.model.Barn;

public class BarnPickerAdapter extends BasePickerAdapter<Barn> {

    private static class ViewHolder {

        TextView Text;
    }

    public BarnPickerAdapter(Context context, List<Barn> dataList) {
        super(context, dataList);
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            // Inflating with a null root ignores the layout's own root layout params.
            view = mInflater.inflate(R.layout.picker_simple_item_left_aligned, null);

            holder = new ViewHolder();
            holder.Text = (TextView)view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            // Any convertView must come from this adapter, because its tag is cast to this holder
            // type.
            holder = (ViewHolder)view.getTag();
        }

        holder.Text.setText(getItem(position).name);

        return view;
    }
}
