/*
 * Checks that a CircularListViewComponent whose adapter has no items creates no row views after a
 * full measure and layout.
 */
package eu.torvaza.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import eu.torvaza.components.listview.CircularListViewComponent;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    @Test
    public void aCircularListShowsEmptyBeforeItsItemsLoad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null attribute set is enough for a component built only in code.
        CircularListViewComponent list = new CircularListViewComponent(activity, null);
        // The adapter starts with an empty list, standing for items that have not loaded yet.
        // getView would make one text row per item.
        list.setAdapter(new CircularListViewAdapter<String>(activity, list, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = new TextView(mContext);
                row.setText(getItem(position));
                return row;
            }
        });
        // An exact 480 by 800 size gives the list room to lay out rows, so a child count of 0
        // comes from the empty adapter and not from a lack of space.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(0, list.getChildCount());
    }
}
