/*
 * Robolectric tests that open RobotActionActivity with a Device extra, wait for the farm's answers
 * to fill its views, and check texts, text colours, chart data and the intents the card starts.
 * Every test builds its card through open, which sets the device id, robot status and address, and
 * can add a graph type. The helper calls turns the requests mServer recorded into "METHOD path"
 * strings, so tests can check which endpoints were fetched and how often. The helper graphs reads
 * a chart's private data by reflection, and pullDown fakes a refresh drag on the alarm list. The
 * @Before login runs before each test, so every card opens for a logged-in user.
 */
package nl.ralvetec.mobile.astronaut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import eu.torvaza.components.graph.chartgraph.models.Graph;
import eu.torvaza.components.graph.chartgraph.models.GraphPoint;
import eu.torvaza.components.graph.chartgraph.models.MultiGraphList;
import eu.torvaza.components.listview.CustomListViewComponent;

import nl.ralvetec.mobile.astronaut.enums.GraphType;
import nl.ralvetec.mobile.astronaut.model.Device;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J7: the robot card (RobotActionActivity) with its Info, Graphs and Alarms tabs and its action menu. */
public class RobotCardJobsTest extends FarmTestCase {

    /**
     * Prefix of the device card endpoints; the last test appends "preset/101", "wearparts/101" and
     * "milktimegraph/101" to it to match the requests recorded after a reload.
     */
    private static final String DC = "/devicecard.service/DeviceCard.svc/";

    @Before
    public void logIn() throws Exception {
        // Runs before every test, so the card's requests are made as this user.
        login("jan", "melk123");
    }

    @Test
    public void infoTabShowsTheRobotsValuesAndOpensFailedCows() throws Exception {
        // A graph type of -1 puts no "type" extra on the intent, so the card opens on its default
        // tab.
        RobotActionActivity card = open(101, "0", 91, -1);
        // The wait condition is the teat liner count, which the assertions below also read, so the
        // test reads the card only after that value has arrived.
        idleUntil(() -> !text(card, R.id.robot_info_wear_parts_teat_liner_count).isEmpty());

        assertEquals("Robot 1", text(card, R.id.info1_value));
        assertEquals("91", text(card, R.id.info2_value));
        assertEquals("1190.2", text(card, R.id.robot_info_robot_data_today_total_milk));
        assertEquals("2104.7", text(card, R.id.robot_info_robot_data_yesterday_total_milk));
        // The colour checks expect Color.RED on values the card marks as out of range: free time,
        // failures, dead milk time, milk speed and the liner change date.
        assertEquals(Color.RED, color(card, R.id.robot_info_robot_data_today_free_time));
        assertEquals("Failed milkings by 3 cows", text(card, R.id.by_no_cows));
        assertEquals(Color.RED, color(card, R.id.faildno));
        assertEquals("25", text(card, R.id.deadmilktime_lr));
        assertEquals(Color.RED, color(card, R.id.deadmilktime_lr));
        assertEquals("4:12", text(card, R.id.milktime_rr));
        assertEquals(Color.RED, color(card, R.id.averagemilkspeed_value));
        assertEquals("2410 milkings", text(card, R.id.robot_info_wear_parts_teat_liner_count));
        assertEquals("01-04-2024 06:15", text(card, R.id.robot_info_wear_parts_teat_liner_date));
        assertEquals(Color.RED, color(card, R.id.robot_info_wear_parts_teat_liner_date));

        // Clicking the failures row must start FailedCowsActivity with the same device (id 101)
        // and SOP_ID 12.
        card.findViewById(R.id.item).performClick();
        Intent failedCows = shadowOf(card).getNextStartedActivity();
        assertEquals(FailedCowsActivity.class.getName(), failedCows.getComponent().getClassName());
        assertEquals(101, ((Device) failedCows.getSerializableExtra("DEVICE")).id);
        assertEquals(12, failedCows.getIntExtra("SOP_ID", -1));
    }

    @Test
    public void graphsTabOpensAtTheGraphAndDrawsTheServersValues() throws Exception {
        // Passing GraphType.NMT's id as "type" makes the card open on the graphs tab, scrolled
        // down to that graph, which the scrollY > 0 check confirms.
        RobotActionActivity card = open(101, "0", 91, GraphType.NMT.getId());
        View milkTimeProgress = card.findViewById(R.id.mt_container).findViewById(R.id.section_progressbar);
        // The milk time section's progress bar turning INVISIBLE is the sign that its graph data
        // has been set.
        idleUntil(() -> milkTimeProgress.getVisibility() == View.INVISIBLE);

        assertTrue(card.findViewById(R.id.scrollview).isShown());
        assertTrue(card.findViewById(R.id.scrollview).getScrollY() > 0);
        // Each entry is a graph name followed by its y values; null marks a point without a value,
        // as graphs copies yValue unchanged.
        assertEquals("[Milking[62, 65, null], Free[14, 9, null]]", graphs(card, R.id.chart_robot_times));
        assertEquals("[LF[12, 11, 12], LR[20, 24, 25]]", graphs(card, R.id.lineChart_dmt));
        assertEquals("[LF[250, 245, 250], LR[320, 330, 330]]", graphs(card, R.id.lineChart_mt));
        assertEquals("Free", text(card, R.id.gName2));
        assertEquals("LR", text(card, R.id.gNamedmt2));
        assertEquals("LR", text(card, R.id.gNamedm2));

        // today's robot times are not in yet (null): the chart is drawn all the same
        View robotTimes = card.findViewById(R.id.chart_robot_times);
        // The bitmap has the chart's own size. The test passes as long as drawing a graph with a
        // null point does not throw.
        robotTimes.draw(new Canvas(Bitmap.createBitmap(robotTimes.getWidth(), robotTimes.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void alarmsTabListsTheRobotsAlarmsAndRefreshes() throws Exception {
        // Robot status 1 opens on the alarms
        RobotActionActivity card = open(102, "1", 92, -1);
        CustomListViewComponent list = card.findViewById(R.id.lv_robot_alarms);
        // Waits until the adapter holds both alarms of robot 102.
        idleUntil(() -> list.getListAdapter().getCount() == 2);

        assertTrue(list.isShown());
        // A null convertView makes the adapter inflate a fresh row for alarm 0.
        View unread = list.getListAdapter().getView(0, null, list);
        assertEquals(" Vacuum too low", text(unread, R.id.tvMessage));
        // Color.rgb(179, 0, 0) is the text colour expected for an unread alarm, unlike the colour
        // of a read one.
        assertEquals(Color.rgb(179, 0, 0), color(unread, R.id.tvMessage));
        assertEquals("0:31  Critical", text(unread, R.id.tvInfo));
        assertEquals(" Teat cup not attached", text(list.getListAdapter().getView(1, null, list), R.id.tvMessage));

        // Refreshing must fetch the alarm list again, so the wait expects the robotalarmlist/92
        // request twice: once when the card opened and once for the pull.
        pullDown(list);
        idleUntil(() -> calls().stream().filter(c -> c.endsWith("/pno/robotalarmlist/92")).count() == 2);
    }

    @Test
    public void aReusedAlarmRowShowsItsNewAlarm() throws Exception {
        // The farm data is edited before the card opens. Alarm 1 is copied twice with new texts,
        // so robot 102 then has four alarms.
        JsonArray alarms = mServer.getFarm().getAsJsonObject("devices").getAsJsonObject("102").getAsJsonArray("alarms");
        for (String text : new String[]{"Robot 2: Stopped at 10:30", "Milk tank full"}) {
            JsonObject alarm = alarms.get(1).getAsJsonObject().deepCopy();  // a read alarm
            alarm.addProperty("text", text);
            alarms.add(alarm);
        }
        RobotActionActivity card = open(102, "1", 92, -1);
        CustomListViewComponent list = card.findViewById(R.id.lv_robot_alarms);
        idleUntil(() -> list.getListAdapter().getCount() == 4);

        // This row is created for the unread alarm and then passed back as convertView for rows 1
        // to 3, the way a scrolling list reuses rows.
        View row = list.getListAdapter().getView(0, null, list);  // the unread alarm, in red
        int readColor = color(list.getListAdapter().getView(1, null, list), R.id.tvMessage);
        list.getListAdapter().getView(1, row, list);
        assertEquals(" Teat cup not attached", text(row, R.id.tvMessage));
        // The reused row must lose the unread red and take the read colour measured from a freshly
        // inflated row.
        assertEquals(readColor, color(row, R.id.tvMessage));
        list.getListAdapter().getView(2, row, list);
        // Worked example: the text "Robot 2: Stopped at 10:30" is shown as " Stopped at 10:30", so
        // the "Robot 2:" part is dropped. At 137, "Milk tank full" has no such part and is shown
        // with no leading space.
        assertEquals(" Stopped at 10:30", text(row, R.id.tvMessage));
        list.getListAdapter().getView(3, row, list);
        assertEquals("Milk tank full", text(row, R.id.tvMessage));
        assertEquals("0:02  Alarm", text(row, R.id.tvInfo));
    }

    @Test
    public void alarmsTabShowsTheEmptyView() throws Exception {
        // With robot status "0" the card does not open on the alarms. Clicking the third child of
        // the tab strip (index 2) switches to them.
        RobotActionActivity card = open(103, "0", 93, -1);
        ((ViewGroup) card.findViewById(R.id.tabs)).getChildAt(2).performClick();

        idleUntil(() -> card.findViewById(R.id.empty).isShown());
        // The empty view must come from a real fetch of robot address 93's alarm list.
        assertTrue(calls().contains("GET /common.service/user.svc/pno/robotalarmlist/93"));
    }

    @Test
    public void actionMenuFollowsTheRobotModelAndReloadsAfterAChange() throws Exception {
        // menu gives the four item visibilities in order, where 0 is View.VISIBLE and 4 is
        // View.INVISIBLE. Robot 103 shows liners and brushes only.
        RobotActionActivity a3 = open(103, "0", 93, -1);
        // Waiting for the address in info2_value ensures the device data that sets the menu has
        // been applied.
        idleUntil(() -> "93".equals(text(a3, R.id.info2_value)));
        assertEquals("0 0 4 4", menu(a3));
        assertEquals(View.INVISIBLE, a3.findViewById(R.id.shutoffsleeves_row).getVisibility());

        RobotActionActivity a5 = open(201, "0", 94, -1);
        idleUntil(() -> "94".equals(text(a5, R.id.info2_value)));
        // Robot 201 shows every item except the milk pump cartridge.
        assertEquals("0 0 0 4", menu(a5));

        RobotActionActivity a4 = open(101, "0", 91, -1);
        idleUntil(() -> "91".equals(text(a4, R.id.info2_value)));
        // Robot 101 shows all four items.
        assertEquals("0 0 0 0", menu(a4));

        a4.findViewById(R.id.task_menu_item_milkpump_cardridge).performClick();
        Intent change = shadowOf(a4).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), change.getComponent().getClassName());
        // The started ActionActivity gets the clicked item's view id as its "MENU" extra.
        assertEquals(R.id.task_menu_item_milkpump_cardridge, change.getIntExtra("MENU", -1));

        // Counts the requests made so far, so that only those after the result count as the
        // reload.
        int before = calls().size();
        // Delivering RESULT_OK back to the card must make it fetch preset, wear parts and milk
        // time graph again for device 101.
        shadowOf(a4).receiveResult(change, Activity.RESULT_OK, null);
        idleUntil(() -> calls().subList(before, calls().size()).containsAll(List.of(
                "GET " + DC + "preset/101", "GET " + DC + "wearparts/101", "GET " + DC + "milktimegraph/101")));
    }

    /** Opens the robot card as the device list does. */
    private RobotActionActivity open(int id, String robotStatus, int address, int graphType) {
        // The card takes the whole Device from the "DEVICE" extra; only id, name, robot status and
        // address are set here.
        Device device = new Device();
        device.id = id;
        device.name = "Robot";
        device.robotstatus = robotStatus;
        device.address = address;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RobotActionActivity.class);
        intent.putExtra("DEVICE", device);
        if (graphType != -1) {
            intent.putExtra("type", graphType);
        }
        // setup() takes the activity through create, start and resume until it is visible, so its
        // views and first requests exist when open returns.
        return Robolectric.buildActivity(RobotActionActivity.class, intent).setup().get();
    }

    private List<String> calls() {
        List<String> calls = new ArrayList<>();
        // Built again on each call, so the conditions passed to idleUntil see requests that
        // arrived after the previous check.
        mServer.getReceived().forEach(r -> calls.add(r.method + " " + r.path));
        return calls;
    }

    private static String menu(Activity card) {
        // Joins the visibilities with spaces in a fixed order: liners, brushes, shutoff sleeves,
        // milk pump cartridge.
        return card.findViewById(R.id.task_menu_item_teat_liners).getVisibility() + " "
                + card.findViewById(R.id.task_menu_item_brushes).getVisibility() + " "
                + card.findViewById(R.id.task_menu_item_shutoff_sleeves).getVisibility() + " "
                + card.findViewById(R.id.task_menu_item_milkpump_cardridge).getVisibility();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Activity and View share no type that declares findViewById, so color has one overload for
     * each.
     */
    private static int color(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getCurrentTextColor();
    }

    private static int color(View view, int id) {
        return ((TextView) view.findViewById(id)).getCurrentTextColor();
    }

    /** The graphs a chart was given, as "name[values…]". */
    private static String graphs(Activity activity, int chartId) throws Exception {
        View chart = activity.findViewById(chartId);
        // getDeclaredField looks only at the chart's own class, so a chart class that inherits
        // mViewData, or a renamed field, fails with NoSuchFieldException.
        Field viewData = chart.getClass().getDeclaredField("mViewData");
        viewData.setAccessible(true);
        Object data = viewData.get(chart);
        Field graphList = data.getClass().getDeclaredField("graphList");
        graphList.setAccessible(true);
        List<String> graphs = new ArrayList<>();
        // The chart's graphList is expected to be a MultiGraphList. Each of its graphs adds one
        // "name[values]" entry.
        for (Graph graph : ((MultiGraphList) graphList.get(data)).graphs) {
            List<Integer> values = new ArrayList<>();
            for (GraphPoint point : graph.pointList) {
                values.add(point.yValue);
            }
            // The list's toString gives the bracketed form, for example "LF" plus [12, 11, 12]
            // gives "LF[12, 11, 12]".
            graphs.add(graph.name + values);
        }
        return graphs.toString();
    }

    /** Pulls the list down and lets go, as a user refreshing it. */
    private static void pullDown(ListView list) {
        // All four events share one timestamp. The finger goes down at y=10, drags to y=900 at
        // x=100 and lifts there, a pull of 890 pixels.
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 900, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 900, 0));
        // Advances the main looper's clock by two seconds and runs what was posted in that time,
        // so the refresh started by the pull can begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
