/*
 * Checks the pull-to-refresh and swipe-to-delete behaviour of CustomListViewComponent. The refresh
 * test pulls the list down twice and expects the listener to run each time, even when it completes
 * the refresh right away. The row tests use setItemListeners and swipe to check which delete
 * listener a reused row calls, and that a cancelled swipe does not block the next one. swipe and
 * pullDown are package-level and public helpers, and the grid and expandable list tests reuse
 * them.
 */
package eu.torvaza.components.listview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import eu.torvaza.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomListViewComponentTest {

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final CustomListViewComponent mList = new CustomListViewComponent(mActivity, null);

    @Test
    public void aRefreshThatCompletesAtOnceLeavesPullToRefreshWorking() {
        // A one-element array lets the lambda change the counter.
        final int[] refreshes = new int[1];
        mList.setOnRefreshListener(date -> {
            refreshes[0]++;
            // The refresh finishes inside the listener, before the pull gesture has fully ended.
            mList.refreshComplete(new Date());  // e.g. the data was cached
        });
        mList.setAdapter(new ArrayAdapter<>(mActivity, android.R.layout.simple_list_item_1, List.of("a", "b")));
        // A fixed 600 by 800 size, then idling the looper, gives the list laid-out rows to pull.
        mActivity.setContentView(mList, new FrameLayout.LayoutParams(600, 800));
        shadowOf(Looper.getMainLooper()).idle();

        pullDown(mList);
        assertEquals(1, refreshes[0]);
        // A second refresh shows that completing at once did not leave the list stuck in the
        // refreshing state.
        pullDown(mList);
        assertEquals(2, refreshes[0]);
    }

    @Test
    public void aRecycledRowsDeleteButtonDeletesItsNewItem() {
        List<String> deleted = new ArrayList<>();
        RelativeLayout row = new RelativeLayout(mActivity);
        mList.setItemListeners(0, row, v -> deleted.add("first"));
        // the row's view is reused for the sixth item
        mList.setItemListeners(5, row, v -> deleted.add("sixth"));

        swipe(row, -100, MotionEvent.ACTION_UP);
        View delete = row.findViewById(R.id.custom_list_view_component_delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals(List.of("sixth"), deleted);
    }

    @Test
    public void aSwipeEndedByACancelLeavesTheNextSwipeWorking() {
        RelativeLayout first = new RelativeLayout(mActivity);
        RelativeLayout second = new RelativeLayout(mActivity);
        mList.setItemListeners(0, first, v -> { });
        mList.setItemListeners(1, second, v -> { });

        // A cancelled swipe must not reveal the button, and must not leave state that blocks the
        // swipe on the other row.
        swipe(first, -100, MotionEvent.ACTION_CANCEL);
        swipe(second, -100, MotionEvent.ACTION_UP);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.custom_list_view_component_delete_button).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.custom_list_view_component_delete_button).getVisibility());
    }

    /** Swipes a row sideways by dx, ending the gesture with the given action */
    static void swipe(View row, int dx, int end) {
        // The touch goes down at (300, 40) and moves sideways by dx 50 ms later. It then ends 100
        // ms after the start with the given action, which is ACTION_UP or ACTION_CANCEL. A
        // negative dx moves left.
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 300 + dx, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, end, 300 + dx, 40, 0));
    }

    /** Pulls a list or grid down from its top and lets go, then lets the header close */
    public static void pullDown(View list) {
        // The touch goes down at y 10 and moves first in place, then 890 px down to y 900. It
        // lifts there, with events 50 ms apart.
        long now = SystemClock.uptimeMillis();
        int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
        int[] ys = { 10, 10, 900, 900 };
        for (int i = 0; i < actions.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 50, actions[i], 100, ys[i], 0));
        }
        // Runs the main-looper work due within the next two seconds, so delayed steps such as
        // closing the header finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
