/*
 * Checks PickerSegment in two modes. In time mode, a slow drag on the minute wheel lets it snap to
 * a new row. The wheel must report one finished scroll and the selected value must change by that
 * many minutes. In list mode, more adapters given after a refresh must each get a wheel that
 * follows setSelectedItems. The setup order used is content view, then initialize, then refresh.
 */
package eu.torvaza.components.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import eu.torvaza.components.wheel.OnWheelScrollListener;
import eu.torvaza.components.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickerSegmentTest {

    @Test
    public void draggingTheMinuteWheelSelectsTheTime() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PickerSegment segment = new PickerSegment(activity);
        segment.setAsTimePicker();
        // The time is given in seconds since midnight: 8 * 3600 + 30 * 60 = 30600, which is 08:30.
        segment.setSelectedTime(8 * 3600 + 30 * 60);
        activity.setContentView(segment, new FrameLayout.LayoutParams(600, 400));
        segment.initialize();
        segment.refresh();
        // Runs the pending layout so that the wheels have a height before they are dragged.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(8 * 3600 + 30 * 60, segment.getSelectedValue()[0]);

        // the minute wheel: the second wheel in the segment's row
        WheelView minutes = (WheelView) ((ViewGroup) segment.getChildAt(0)).getChildAt(1);
        // Counts finished scrolls. One drag followed by a snap must give exactly one.
        final int[] finished = new int[1];
        minutes.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                finished[0]++;
            }
        });

        // drag up by a little more than two rows, slowly (no fling), and let the wheel snap
        // a row is the picker item's height, 40dp
        int rowHeight = (int) (40 * activity.getResources().getDisplayMetrics().density);
        // The drag runs from the middle of the wheel up by 2.25 rows. At density 1 a row is 40 px,
        // so the drag is 80 + 10 = 90 px. Snapping to the nearest row moves the wheel 2 rows, from
        // minute 30 to 32.
        drag(minutes, minutes.getHeight() / 2, minutes.getHeight() / 2 - 2 * rowHeight - rowHeight / 4);
        // Two seconds of looper time let the snap animation finish and the finish callback run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(32, minutes.getCurrentItem());
        assertEquals(1, finished[0]);
        // 8 * 3600 + 32 * 60 = 30720 seconds, which is 08:32.
        assertEquals(8 * 3600 + 32 * 60, segment.getSelectedValue()[0]);
    }

    @Test
    public void aListSegmentGivenMoreAdaptersAfterItWasShownMakesAWheelForEach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PickerSegment segment = new PickerSegment(activity);
        segment.setAdapters(new PickerTextAdapter(activity, List.of("Barn 1", "Barn 2")));
        activity.setContentView(segment, new FrameLayout.LayoutParams(600, 400));
        segment.initialize();
        segment.refresh();

        // Giving two adapters after the first refresh must add a second wheel, not just keep the
        // first.
        segment.setAdapters(new PickerTextAdapter(activity, List.of("Barn 1", "Barn 2")),
                new PickerTextAdapter(activity, List.of("Robot 1", "Robot 2")));
        // One index array per wheel. Index 1 picks the second item of each list.
        segment.setSelectedItems(new int[] { 1 }, new int[] { 1 });
        segment.refresh();
        assertArrayEquals(new Object[] { "Barn 2", "Robot 2" }, segment.getSelectedValue());
    }

    private static void drag(View view, int fromY, int toY) {
        long time = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        // Ten moves follow, spaced evenly and 100 ms apart, then the lift comes at 2000 ms. The
        // slow pace keeps the velocity too low for a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // At i = 10 the product (toY - fromY) * 10 / 10 is exact, so the last move lands on
            // toY. Multiplying before dividing keeps the integer steps close to even.
            int y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 2000, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
