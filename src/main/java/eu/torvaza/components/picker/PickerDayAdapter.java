/*
 * Adapter for a picker column of integers shown as plain text. The constructor picks the row
 * layout once from the locale's short date pattern: rows are left-aligned when that pattern starts
 * with a month letter and right-aligned otherwise. Each row caches its TextView in a ViewHolder
 * stored as the view tag.
 */
package eu.torvaza.components.picker;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.torvaza.common.R;

import java.text.SimpleDateFormat;
import java.util.List;

class PickerDayAdapter extends BasePickerAdapter<Integer> {

    private static class ViewHolder {
        
        TextView Text;
    }
    
    boolean mIsMonthFirst = false;

    public PickerDayAdapter(Context context, List<Integer> dataList) {
        super(context, dataList);
        
        // Reads the first letter of the pattern. For example, "M/d/yy" gives "M", so mIsMonthFirst
        // is true, while "dd.MM.yyyy" gives "d" and false.
        String firstPatternLetter = ((SimpleDateFormat)DateFormat.getDateFormat(context)).toPattern().substring(0, 1);
        mIsMonthFirst = firstPatternLetter.equalsIgnoreCase("m");
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        if (view == null) {
            if (mIsMonthFirst) {
                view = mInflater.inflate(R.layout.picker_simple_item_left_aligned, null);
            } else {
                view = mInflater.inflate(R.layout.picker_simple_item_right_aligned, null);
            }

            holder = new ViewHolder();
            // The lookup is cached here so that binding a recycled row skips findViewById.
            holder.Text = (TextView)view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        holder.Text.setText(String.valueOf(getItem(position)));
        
        return view;
    }
}
