/*
 * Utility that fixes a ListView's height to the sum of its row heights and dividers.
 */
package eu.torvaza.components.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtils {
	/**
	 * Methods sets listview height depending on rows children.
	 * Should be used with lists that are located inside the scroll view
	 */
    public static void setHeightBasedOnChildren(ListView listView) {
        // Without an adapter there is nothing to measure, and the height is left unchanged.
        ListAdapter listAdapter = listView.getAdapter(); 
        if (listAdapter == null) {
            return;
        }

        // Rows are measured no wider than the list's current width, with no height limit, so each
        // row reports its natural height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, null, listView);
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // There is one divider between each pair of rows. Example: three 40px rows with a 2px
        // divider give 120 + 2*2 = 124; an empty adapter gives 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

    }
}
