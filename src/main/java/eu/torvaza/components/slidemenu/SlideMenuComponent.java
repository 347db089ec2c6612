/*
 * ListView that shows a side menu built from SlideMenuItem entries: items with a click listener
 * become clickable rows with an icon, and items without one become disabled section headers.
 * Callers append items with addMenuItem or addMenuItems; both point the private adapter at the
 * component's own list and ask it to redraw.
 */
package eu.torvaza.components.slidemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.torvaza.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Slide Menu Component
 */
public class SlideMenuComponent extends ListView
{
    protected final String mAndroidAttributeNameSpace = "http://schemas.android.com/apk/res/android";
    /**
     * Shared with the adapter after the first add, so both see the same list object.
     */
    private List<SlideMenuItem> mMenuItems = new ArrayList<SlideMenuItem>();

    public SlideMenuComponent(Context context)
    {
        this(context, null);
    }

    public SlideMenuComponent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The add methods cast getAdapter back to this type, so setting a different adapter type
        // would make them throw.
        SlideMenuComponentAdapter adapter = new SlideMenuComponentAdapter(this.getContext());
        this.setAdapter(adapter);
    }

    public void addMenuItem(SlideMenuItem item)
    {
        mMenuItems.add(item);
        SlideMenuComponentAdapter adapter = (SlideMenuComponentAdapter) this.getAdapter();
        // Assigned by reference, not copied; notifyDataSetChanged makes the list redraw with the
        // new count.
        adapter.mList = mMenuItems;
        adapter.notifyDataSetChanged();
    }

    public void addMenuItems(List<SlideMenuItem> list)
    {
        mMenuItems.addAll(list);
        SlideMenuComponentAdapter adapter = (SlideMenuComponentAdapter) this.getAdapter();
        adapter.mList = mMenuItems;
        adapter.notifyDataSetChanged();
    }

    private class SlideMenuComponentAdapter extends BaseAdapter
    {
        //======================== PRIVATE VARIABLE ========================//
        private Context mContext = null;
        /**
         * Empty until the first add, so the list starts with no rows.
         */
        private List<SlideMenuItem> mList = new ArrayList<SlideMenuItem>();

        //======================== CONSTRUCTOR ========================//
        public SlideMenuComponentAdapter(Context context)
        {
            this.mContext = context;
        }

        //======================== BEGIN: Override BaseAdapter ========================//
        public int getCount()
        {
            return mList.size();
        }

        public boolean areAllItemsEnabled()
        {
            // False because header rows report disabled in isEnabled.
            return false;
        }

        public boolean isEnabled(int position)
        {
            // Rows without a listener are headers and cannot be selected or clicked through the
            // list.
            return !(mList.get(position).OnClick == null);
        }

        public SlideMenuItem getItem(int position)
        {
            return mList.get(position);
        }

        public long getItemId(int position)
        {
            // Every row reports the same id, so ids cannot tell rows apart.
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SlideMenuItem object = getItem(position);

            View view;

            // A new row view is inflated on each call; the header layout gets only the title.
            if (object.OnClick == null)
                view = LayoutInflater.from(mContext).inflate(R.layout.slide_menu_section_item, parent, false);
            else
            {
                view = LayoutInflater.from(mContext).inflate(R.layout.slide_menu_item, parent, false);
                // A drawable wins over a bitmap when both are set; with neither, the layout's own
                // icon stays.
                if (object.IconDrawable != null)
                    ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(object.IconDrawable);
                else if (object.IconBitmap != null)
                    ((ImageView) view.findViewById(R.id.icon)).setImageBitmap(object.IconBitmap);
            }

            TextView text = (TextView) view.findViewById(R.id.title);
            text.setText(object.Title);
            // The listener is set on the row view itself, so clicks reach the item's handler
            // directly.
            if (object.OnClick != null)
                view.setOnClickListener(object.OnClick);
            return view;
        }
        //======================== END: Override BaseAdapter ========================//
    }
}
