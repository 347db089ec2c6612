/*
 * Tests the home device list after logging in before each test. openHome builds MainActivity and
 * waits for the list to fill. rows reads the list back as one list of robot names per device
 * group. The tests check the first barn's groups and requests, picking a barn with the picker,
 * taps that open a robot card or the bulk tank screen, notification extras that lead to a robot
 * card, its failed cows, or an action form, and barn lists that fail or are empty.
 */
package nl.ralvetec.mobile.astronaut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import eu.torvaza.components.listview.CustomListViewComponent;
import eu.torvaza.components.picker.PickerComponent;
import eu.torvaza.components.wheel.WheelView;

import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.library.T4CBaseApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** J6 and J16: the home device list per barn (MainActivity), the barn picker, and the notification entry. */
public class HomeJobsTest extends FarmTestCase {

    @Before
    public void logIn() throws Exception {
        login("jan", "melk123");
    }

    @Test
    public void listShowsTheFirstBarnsGroupsWithTheBulkTankFirst() throws Exception {
        MainActivity home = openHome();

        // The bulk tank forms a group of its own, ahead of the robot groups of the first barn.
        assertEquals(Arrays.asList(Arrays.asList("Bulk Tank"), Arrays.asList("Robot 1", "Robot 2"), Arrays.asList("Robot 3")), rows(home));
        // Each received request reads as "METHOD path" in the list's text, so contains finds it.
        assertTrue(mServer.getReceived().toString().contains("GET /devicecard.service/DeviceCard.svc/device/listv2"));
        assertTrue(mServer.getReceived().toString().contains("POST /devicecard.service/DeviceCard.svc/checkbulktankactive"));
        assertEquals("Devices", ((TextView) home.findViewById(R.id.navigation_bar_component_title)).getText().toString());
    }

    @Test
    public void pickingABarnShowsItsDevices() throws Exception {
        MainActivity home = openHome();
        ViewGroup navigationBar = home.findViewById(R.id.navigation_bar_component_inner);
        // The last child of the navigation bar opens the barn picker.
        navigationBar.getChildAt(navigationBar.getChildCount() - 1).performClick();

        PickerComponent picker = views(home.getWindow().getDecorView(), PickerComponent.class).get(0);
        // Item 1 is the second barn.
        views(picker, WheelView.class).get(0).setCurrentItem(1);
        // Clicking only the Select button confirms the barn chosen on the wheel.
        for (Button button : views(picker, Button.class)) {
            if (button.getText().toString().equals("Select")) {
                button.performClick();
            }
        }

        // The list reloads in the background, so the test waits for the new barn's two groups.
        idleUntil(() -> rows(home).size() == 2);
        assertEquals(Arrays.asList(Arrays.asList("Bulk Tank"), Arrays.asList("Robot 4")), rows(home));
    }

    @Test
    public void tappingARobotOpensItsCardAndTheBulkTankItsScreen() throws Exception {
        MainActivity home = openHome();
        List<View> items = new ArrayList<View>();
        // views returns views in layout order, so the items follow the list from the top: item 0
        // is the bulk tank.
        for (View view : views(home.findViewById(R.id.lv_robots), View.class)) {
            if (view.getId() == R.id.item) {
                items.add(view);
            }
        }

        items.get(2).performClick();
        Intent robot = shadowOf(home).getNextStartedActivity();
        assertEquals(RobotActionActivity.class.getName(), robot.getComponent().getClassName());
        assertEquals(102, ((Device) robot.getSerializableExtra("DEVICE")).id);

        items.get(0).performClick();
        assertEquals(BulkTankInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationExtrasOpenTheRobotCardOrTheAction() throws Exception {
        // The notification's id and type arrive as strings. The robot card's intent carries type
        // as the int 2, and home closes once it has passed the notification on.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", "101").putExtra("type", "2")).setup().get();
        Intent robot = shadowOf(home).getNextStartedActivity();
        assertEquals(RobotActionActivity.class.getName(), robot.getComponent().getClassName());
        assertEquals(101, ((Device) robot.getSerializableExtra("DEVICE")).id);
        assertEquals(2, robot.getIntExtra("type", -1));
        assertTrue(home.isFinishing());

        // the robot card takes the address from its preset, and lists the alarms of that address
        RobotActionActivity card = Robolectric.buildActivity(RobotActionActivity.class, robot).setup().get();
        CustomListViewComponent alarms = card.findViewById(R.id.lv_robot_alarms);
        // The alarm list fills from a background answer.
        idleUntil(() -> alarms.getListAdapter().getCount() > 0);
        assertTrue(mServer.getReceived().toString().contains("GET /common.service/user.svc/pno/robotalarmlist/91"));

        // its failures row opens that robot's failed cows, named by its preset
        idleUntil(() -> text(card, R.id.robot_info_wear_parts_teat_liner_count).length() > 0);  // the failures row is set
        // On the robot card, the view with id item is the failures row.
        card.findViewById(R.id.item).performClick();
        FailedCowsActivity failed = Robolectric.buildActivity(FailedCowsActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        // The failed cows list fills from a background answer.
        idleUntil(() -> failed.findViewById(R.id.cow_no) != null);
        assertEquals("1234", text(failed, R.id.cow_no));
        assertTrue(mServer.getReceived().toString().contains("GET /devicecard.service/DeviceCard.svc/failedcows/101"));

        // Task type 2 with a device id and name opens the action form directly, titled "Teat
        // liners" and naming the robot.
        home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("APP_EXTRA_DEVICE_TASK_TYPE", 2)
                .putExtra("APP_EXTRA_DEVICEID", 101).putExtra("APP_EXTRA_DEVICE_NAME", "Robot 1")).setup().get();
        Intent action = shadowOf(home).getNextStartedActivity();
        assertEquals(ActionActivity.class.getName(), action.getComponent().getClassName());
        ActionActivity form = Robolectric.buildActivity(ActionActivity.class, action).setup().get();
        assertEquals("Teat liners", ((TextView) form.findViewById(R.id.navigation_bar_component_title)).getText().toString());
        assertEquals("Robot 1", ((TextView) form.findViewById(R.id.robot)).getText().toString());
    }

    @Test
    public void aFailedOrEmptyBarnListShowsNoDevices() throws Exception {
        // The stub answers the next barn list request with a 500 error, which the screen shows as
        // an alert.
        mServer.failNext("/devicecard.service/DeviceCard.svc/device/listv2", 500, "server", "Barns unavailable");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Barns unavailable", message(latestAlertDialog()));
        idleUntil(() -> !progressShown());
        // The alert is closed before the next screens, since only one message shows at a time.
        closeDialogs();

        // a farm without barns, on this server and on one older than 3.3.1.0
        mServer.getFarm().add("barns", new JsonArray());
        for (String version : new String[]{"3.4.0.12", "3.3.0.0"}) {
            // The version is set on the user that the login stored in the application.
            T4CBaseApplication.getInstance().getAuthenticatedUser().T4CVersion = version;
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            idleUntil(() -> !progressShown());
            assertTrue(rows(home).isEmpty());
        }
    }

    private MainActivity openHome() throws InterruptedException {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device list fills from a background answer.
        idleUntil(() -> !rows(home).isEmpty());
        return home;
    }

    /** The robot names the list shows, one list a row (device group). */
    private static List<List<String>> rows(Activity activity) {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Each robot_container1 is a device group, and its robot_name views give the names in
        // layout order.
        for (View view : views(activity.findViewById(R.id.lv_robots), View.class)) {
            if (view.getId() == R.id.robot_container1) {
                List<String> names = new ArrayList<String>();
                for (TextView name : views(view, TextView.class)) {
                    if (name.getId() == R.id.robot_name) {
                        names.add(name.getText().toString());
                    }
                }
                rows.add(names);
            }
        }
        return rows;
    }
}
