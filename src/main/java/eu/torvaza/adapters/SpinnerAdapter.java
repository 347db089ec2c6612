/*
 * Binds SpinnerModel items to the platform's spinner layouts, one for the closed spinner and one
 * for its drop-down, both built by createResource, which inflates or reuses views.
 */
package eu.torvaza.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.torvaza.models.SpinnerModel;

import java.util.List;

public class SpinnerAdapter extends BaseListAdapter<SpinnerModel> implements android.widget.SpinnerAdapter {

    static class ViewHolder {
        TextView Text;
    }

    public SpinnerAdapter(Context context, List<SpinnerModel> list) {
        super(context, list);
    }

    @Override
    public long getItemId(int position) {
        SpinnerModel item = getItem(position);
        // The model's Id becomes the row id, so each position reports the id of its own item.
        return item.Id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createResource(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createResource(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    public View createResource(int position, View convertView, ViewGroup parent, int resource) {
        ViewHolder holder;

        // A view is inflated only when none is offered for reuse; a reused view carries its holder
        // in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);

            holder = new ViewHolder();
            // The cast holds because both platform spinner layouts inflate to a lone TextView as
            // their root.
            holder.Text = (TextView) convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SpinnerModel item = getItem(position);
        // Each call rebinds the text, since a reused view may still show another item's value.
        holder.Text.setText(item.Value);

        return convertView;
    }
}
