/*
 * Checks how CustomExpandableListViewComponent attaches listeners to a row view. Tapping the row
 * alone must not call the delete listener. When a row is reused, its delete button must act for
 * the item it was last given. A button removed with a null listener must come back when a new
 * listener is set and a swipe reveals it.
 */
package eu.torvaza.components.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import eu.torvaza.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomExpandableListViewComponentTest {

    /**
     * A new activity, list and record are made for each test, because JUnit creates a new instance
     * for each method.
     */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CustomExpandableListViewComponent mList = new CustomExpandableListViewComponent(mActivity, null);
    /**
     * Holds a label for each delete listener that actually ran, in order.
     */
    private final List<String> mDeleted = new ArrayList<>();

    @Test
    public void tappingARowWithoutAChildClickListenerDoesNothing() {
        RelativeLayout row = new RelativeLayout(mActivity);
        // The arguments are group 0, child 0, the row view, and a delete listener.
        mList.setItemListeners(0, 0, row, v -> mDeleted.add("first"));

        row.performClick();
        // The row has no child click listener, so a plain tap records nothing.
        assertEquals(List.of(), mDeleted);
    }

    @Test
    public void aRecycledRowsDeleteButtonDeletesItsNewItem() {
        RelativeLayout row = new RelativeLayout(mActivity);
        mList.setItemListeners(0, 0, row, v -> mDeleted.add("first"));
        // the row's view is reused for the third child of the second group
        mList.setItemListeners(1, 2, row, v -> mDeleted.add("third"));

        // setItemListeners leaves a view with the delete button id inside the row. The click must
        // reach only the listener from the last call.
        row.findViewById(R.id.custom_list_view_component_delete_button).performClick();
        assertEquals(List.of("third"), mDeleted);
    }

    @Test
    public void aDeleteButtonTakenOffARowComesBackWithItsNextListener() {
        RelativeLayout row = new RelativeLayout(mActivity);
        mList.setItemListeners(0, 0, row, v -> mDeleted.add("first"));
        // A null listener takes the delete button off the row.
        mList.setItemDeleteButtonListener(row, null);
        mList.setItemDeleteButtonListener(row, v -> mDeleted.add("again"));

        // A left swipe of 100 px that ends with a lift shows the delete button again.
        CustomListViewComponentTest.swipe(row, -100, MotionEvent.ACTION_UP);
        View delete = row.findViewById(R.id.custom_list_view_component_delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        // Only the listener set after the removal runs.
        assertEquals(List.of("again"), mDeleted);
    }
}
