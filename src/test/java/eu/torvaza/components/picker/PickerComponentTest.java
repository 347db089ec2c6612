/*
 * Checks that PickerComponent shows the segment chosen by setActiveSegment before show, and hides
 * the others. Confirming through the navigation bar's "right" view must then report that segment's
 * index and its selection to the listener.
 */
package eu.torvaza.components.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerComponentTest {

    @Test
    public void theActiveSegmentSetBeforeShowingIsShownAndSelected() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PickerComponent picker = new PickerComponent(activity);
        // The picker is placed in the activity before any segments are added.
        activity.setContentView(picker);
        PickerSegment barns = segment(activity, "Barns", "Barn 1", "Barn 2");
        PickerSegment robots = segment(activity, "Robots", "Robot 1", "Robot 2");
        picker.addSegment(barns);
        picker.addSegment(robots);
        Object[] chosen = new Object[2];
        // Keeps the index of the reported segment and its first selection, for the array
        // comparison below.
        picker.setOnSelectedListener((segment, selections) -> {
            chosen[0] = segment;
            chosen[1] = selections[0];
        });

        // The active segment is set before show, which must then respect it.
        picker.setActiveSegment(1);
        picker.show();
        assertEquals(View.GONE, barns.getVisibility());
        assertEquals(View.VISIBLE, robots.getVisibility());

        picker.getNavigationBar().findViewWithTag("right").performClick();
        // No item was picked, so segment 1 reports its first item.
        assertArrayEquals(new Object[] { 1, "Robot 1" }, chosen);
    }

    /**
     * Builds a segment with a title and one text wheel of the given items.
     */
    private static PickerSegment segment(Activity activity, String text, String... items) {
        PickerSegment segment = new PickerSegment(activity);
        segment.setText(text);
        segment.setAdapters(new PickerTextAdapter(activity, List.of(items)));
        return segment;
    }
}
