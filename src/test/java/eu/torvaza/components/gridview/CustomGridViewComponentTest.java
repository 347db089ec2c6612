/*
 * Checks that CustomGridViewComponent reports that it is refreshing only between a pull-down
 * gesture and the call to refreshComplete. The grid sits at a fixed size inside a parent layout in
 * a live activity, and it reuses the pull gesture from the list view test.
 */
package eu.torvaza.components.gridview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import eu.torvaza.components.listview.CustomListViewComponentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CustomGridViewComponentTest {

    @Test
    public void isRefreshingOnlyWhileARefreshRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout parent = new LinearLayout(activity);
        CustomGridViewComponent grid = new CustomGridViewComponent(activity, null);
        // A fixed 600 by 800 size leaves room for the pull gesture.
        parent.addView(grid, new LinearLayout.LayoutParams(600, 800));
        activity.setContentView(parent);
        // The listener does nothing, so the refresh stays running until refreshComplete is called.
        grid.setOnRefreshListener(date -> { });
        // Runs the pending layout work before the first check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(grid.isRefreshing());

        CustomListViewComponentTest.pullDown(grid);
        assertTrue(grid.isRefreshing());

        // refreshComplete alone ends the refreshing state.
        grid.refreshComplete(new Date());
        assertFalse(grid.isRefreshing());
    }
}
