/*
 * Robolectric tests of the failed-cows list opened from the robot card, and of ActionActivity, the
 * form that records a wear part change. Cards come from openCard, which returns only once the wear
 * parts have loaded. Forms come either from the card's task menu or from openTask, which starts
 * MainActivity with task extras and builds the ActionActivity it starts next. Saves are checked
 * through the requests mServer records. received filters them by path suffix, and lastBody gives
 * the newest body, so tests can compare the JSON sent to /device/changepart. The @Before login
 * runs first in every test.
 */
package nl.ralvetec.mobile.astronaut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import eu.torvaza.components.picker.PickerComponent;
import eu.torvaza.components.wheel.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.ralvetec.mobile.astronaut.model.Device;
import nl.ralvetec.mobile.library.activity.SelectionListActivity;
import nl.ralvetec.mobile.library.enums.DeviceTaskType;
import nl.ralvetec.stubs.T4CServerStub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Failed cows of a robot (J8) and changing its wear parts (J9), from the robot card against the T4C stand-in.
 */
public class WearPartsJobsTest extends FarmTestCase {

    @Before
    public void logIn() throws Exception {
        // Every test below talks to the farm as this user.
        login("jan", "melk123");
    }

    @Test
    public void failedCowsOfARobotAreListedAndOpenInfoCard() throws Exception {
        RobotActionActivity card = openCard(101, "Robot 1");
        card.findViewById(R.id.item).performClick();  // the failures row
        // Robolectric only records the started intent, so the test builds FailedCowsActivity from
        // it by hand.
        FailedCowsActivity failed = Robolectric.buildActivity(FailedCowsActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        // cow_no is looked up until it exists, since the cow rows only appear once the failed cows
        // have loaded.
        idleUntil(() -> failed.findViewById(R.id.cow_no) != null);

        assertEquals("1234", text(failed, R.id.cow_no));
        assertEquals("2", text(failed, R.id.failures_no));
        assertEquals("No", text(failed, R.id.successful));
        assertEquals("Teat not found", text(failed, R.id.last_reason));

        failed.findViewById(R.id.menu_1).performClick();  // the cow's button: InfoCard is not installed here
        AlertDialog infoCard = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(infoCard).startsWith("InfoCard is not installed"));
        infoCard.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();  // Cancel
        // Idling the main looper lets the Cancel dismissal finish before the next button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        failed.findViewById(2).performClick();  // SOP (robot 101 has one): not installed either
        shadowOf(Looper.getMainLooper()).idle();
        // assertNotSame proves the second click opened a dialog of its own and did not leave the
        // first one showing.
        assertNotSame(infoCard, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains("is not installed"));
    }

    @Test
    public void eachPartSaveReachesTheFarmAndShowsInWearParts() throws Exception {
        RobotActionActivity card = openCard(101, "Robot 1");
        // The three arrays are parallel: index i gives a part's menu item, the type expected in
        // its save and the card field that shows its change date.
        int[] menus = {R.id.task_menu_item_teat_liners, R.id.task_menu_item_brushes, R.id.task_menu_item_shutoff_sleeves, R.id.task_menu_item_milkpump_cardridge};
        int[] types = {1, 3, 4, 5};  // liners send their liner type (robot 101: Silicone)
        int[] dates = {R.id.robot_info_wear_parts_teat_liner_date, R.id.robot_info_wear_parts_brushes_date,
                R.id.robot_info_wear_parts_shutoffsleeves_date, R.id.robot_info_wear_parts_milkpumpcardridge_date};
        for (int i = 0; i < menus.length; i++) {
            card.findViewById(menus[i]).performClick();
            Intent intent = shadowOf(card).getNextStartedActivity();
            ActionActivity action = Robolectric.buildActivity(ActionActivity.class, intent).setup().get();
            // The form's prefilled date is kept so the card's reloaded date for this part can be
            // matched against it.
            String today = text(action, R.id.date);

            // Counts the earlier saves so the check at 331 proves this save sent exactly one
            // request.
            int saves = received("/device/changepart").size();
            action.findViewById(2).performClick();  // Save
            idleUntil(action::isFinishing);
            // Everything before ",\"changedate" must match exactly; for example, at i = 1
            // (brushes) the body must start with {"id":101,"type":3.
            assertEquals("{\"id\":101,\"type\":" + types[i], lastBody("/device/changepart").split(",\"changedate")[0]);
            assertEquals(saves + 1, received("/device/changepart").size());
            assertEquals(Activity.RESULT_OK, shadowOf(action).getResultCode());

            // Copied into a local variable because the lambda below can only capture effectively
            // final values, and i is not.
            int date = dates[i];
            // Hands the form's OK result back to the card, as the framework would, which starts
            // the reload that the wait at 336 watches.
            shadowOf(card).receiveResult(intent, Activity.RESULT_OK, null);  // the card reloads
            idleUntil(() -> text(card, date).startsWith(today));
        }
    }

    @Test
    public void linerTypeIsLoadedAndChosen() throws Exception {
        RobotActionActivity card = openCard(103, "Robot 3");
        card.findViewById(R.id.task_menu_item_teat_liners).performClick();
        ActionActivity action = Robolectric.buildActivity(ActionActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
        // The form starts with the liner type robot 103 has on the farm.
        idleUntil(() -> text(action, R.id.value).equals("Rubber"));  // robot 103's liner type on the farm

        action.findViewById(R.id.value).performClick();
        Intent selection = shadowOf(action).getNextStartedActivity();
        // The value click starts SelectionListActivity. It is built from that intent, and its
        // first row is clicked through the fragment's ListView.
        SelectionListActivity list = Robolectric.buildActivity(SelectionListActivity.class, selection).setup().get();
        ListView listView = ((ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.selection_list_fragment)).getListView();
        listView.performItemClick(listView.getChildAt(0), 0, 0);  // Silicone
        // The list's result code and intent are fed back into the form, as happens on return from
        // the selection screen.
        shadowOf(action).receiveResult(selection, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        assertEquals("Silicone", text(action, R.id.value));
        action.findViewById(2).performClick();  // Save: the liner type is sent as the part type
        idleUntil(action::isFinishing);
        // Worked example: Silicone chosen for robot 103 is sent as type 1, the same type robot
        // 101's Silicone liners send in the save test.
        assertTrue(lastBody("/device/changepart").startsWith("{\"id\":103,\"type\":1,"));
    }

    @Test
    public void pickedDateAndHourAreSaved() throws Exception {
        ActionActivity action = openTask(DeviceTaskType.REPLACE_CLEANING_BRUSHES_A4, 102, "Robot 2");
        // The first picker on the form is used for the date and the second for the hour.
        List<PickerComponent> pickers = views(action.findViewById(R.id.action_fragment_container), PickerComponent.class);
        // The assertion at 378 expects last year, which the year wheel change below should
        // produce.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 1;

        action.findViewById(R.id.date).performClick();
        // The third wheel (index 2) of the date picker is the year; moving it back one item
        // selects the year before.
        WheelView yearWheel = views(pickers.get(0), WheelView.class).get(2);
        yearWheel.setCurrentItem(yearWheel.getCurrentItem() - 1);
        // The view with id 2 inside a picker is its Select button, which applies the wheel values
        // to the form.
        pickers.get(0).findViewById(2).performClick();  // Select
        action.findViewById(R.id.hour).performClick();
        views(pickers.get(1), WheelView.class).get(0).setCurrentItem(5);
        // Hour wheel at item 5 and minute wheel at item 30 give "5:30" on the form and "05:30:00"
        // in the saved changedate.
        views(pickers.get(1), WheelView.class).get(1).setCurrentItem(30);
        pickers.get(1).findViewById(2).performClick();

        assertEquals("5:30", text(action, R.id.hour));
        action.findViewById(2).performClick();
        idleUntil(action::isFinishing);
        // The body is passed as the failure message. The pattern fixes id, type, year and time and
        // allows any month and day.
        assertTrue(lastBody("/device/changepart"), lastBody("/device/changepart").matches("\\{\"id\":102,\"type\":3,\"changedate\":\"" + year + "-\\d\\d-\\d\\d 05:30:00\"}"));
    }

    @Test
    public void taskOpensTheFormOfItsPartAndCancelSavesNothing() throws Exception {
        ActionActivity action = openTask(DeviceTaskType.REPLACE_MILKPUMP_CARTRIDGE_A4, 102, "Robot 2");
        assertEquals("Milk pump cartridge", text(action, R.id.navigation_bar_component_title));
        assertEquals("Robot 2", text(action, R.id.robot));

        // The view with id 1 is the form's Cancel button.
        action.findViewById(1).performClick();  // Cancel
        assertTrue(action.isFinishing());
        // Cancel must finish the form without a single request to /device/changepart.
        assertTrue(received("/device/changepart").isEmpty());
    }

    @Test
    public void aChangeTheFarmRefusesKeepsTheFormOpen() throws Exception {
        ActionActivity action = openTask(DeviceTaskType.REPLACE_CLEANING_BRUSHES_A4, 104, "Robot 5");  // not on this farm
        action.findViewById(2).performClick();  // Save: the farm answers false
        // The farm's refusal must appear as the generic unhandled service error dialog.
        assertEquals(action.getString(R.string.Common_Library_UnhandledServiceError), message(latestAlertDialog()));
        // A refused change must leave the form open so the user can try again.
        assertFalse(action.isFinishing());
    }

    @Test
    public void robotCardOffersTheFormsOfItsModel() throws Exception {
        RobotActionActivity a3 = openCard(103, "Robot 3");
        // Robot 103 offers the brushes form and neither shutoff sleeves nor milk pump cartridge.
        assertEquals(View.VISIBLE, a3.findViewById(R.id.task_menu_item_brushes).getVisibility());
        assertEquals(View.INVISIBLE, a3.findViewById(R.id.task_menu_item_shutoff_sleeves).getVisibility());
        assertEquals(View.INVISIBLE, a3.findViewById(R.id.task_menu_item_milkpump_cardridge).getVisibility());
        RobotActionActivity a5 = openCard(201, "Robot 4");
        // Robot 201 offers the shutoff sleeves form but not the milk pump cartridge.
        assertEquals(View.VISIBLE, a5.findViewById(R.id.task_menu_item_shutoff_sleeves).getVisibility());
        assertEquals(View.INVISIBLE, a5.findViewById(R.id.task_menu_item_milkpump_cardridge).getVisibility());
    }

    /** The robot card as the device list opens it, once its wear parts have loaded. */
    private RobotActionActivity openCard(int id, String name) throws Exception {
        // Robot status "0" keeps the card off the alarms, and no address is set on this device.
        Device device = new Device();
        device.id = id;
        device.name = name;
        device.robotstatus = "0";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RobotActionActivity.class);
        intent.putExtra("DEVICE", device);
        RobotActionActivity card = Robolectric.buildActivity(RobotActionActivity.class, intent).setup().get();
        // The card is returned only once the teat liner count shows, so tests that click its menu
        // act on loaded data.
        idleUntil(() -> text(card, R.id.robot_info_wear_parts_teat_liner_count).length() > 0);
        return card;
    }

    /** The change form as another app's task opens it through the home screen. */
    private ActionActivity openTask(DeviceTaskType task, int id, String name) {
        // The task and device reach MainActivity only through the APP_EXTRA_* extras. The activity
        // it starts next is built as an ActionActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra("APP_EXTRA_DEVICE_TASK_TYPE", task.getId());
        intent.putExtra("APP_EXTRA_DEVICEID", id);
        intent.putExtra("APP_EXTRA_DEVICE_NAME", name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return Robolectric.buildActivity(ActionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private List<T4CServerStub.Received> received(String path) {
        List<T4CServerStub.Received> found = new ArrayList<>();
        for (T4CServerStub.Received r : mServer.getReceived()) {
            // Matches on the end of the path, so any prefix before the given endpoint is accepted.
            if (r.path.endsWith(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private String lastBody(String path) {
        List<T4CServerStub.Received> found = received(path);
        // Needs at least one matching request; with none, found.get(-1) throws
        // IndexOutOfBoundsException.
        return found.get(found.size() - 1).body;
    }
}
