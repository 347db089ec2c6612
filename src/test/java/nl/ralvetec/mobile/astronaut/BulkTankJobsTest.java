/*
 * Tests the bulk tank screen against FarmTestCase's stub server. open builds BulkTankInfoActivity
 * and waits until a date is shown. pick taps the date row, runs BulkTankListActivity from the
 * intent that tap started, clicks the named entry, and hands the list's result back. click finds a
 * view by its label, and lastReceived gives the stub's latest request. Together they check
 * loading, picking, editing, typing limits, validation, a failed save, and a farm without records.
 */
package nl.ralvetec.mobile.astronaut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;

import nl.ralvetec.stubs.T4CServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10: the bulk tank, opened as the home list's "Bulk Tank" entry opens it. */
public class BulkTankJobsTest extends FarmTestCase {

    @Test
    public void viewPickEditAndSave() throws Exception {
        login("jan", "melk123");
        Activity info = open();
        // Before any record is picked, the screen shows a date but no values.
        assertEquals("06-05-2024 06:00", text(info, R.id.bulk_tank_date));
        assertEquals("", text(info, R.id.bulk_tank_fat));

        pick(info, "EDIT 04-05-2024 06:00");
        assertEquals("04-05-2024 06:00", text(info, R.id.bulk_tank_date));
        assertEquals("4.29", text(info, R.id.bulk_tank_fat));
        assertEquals("3.41", text(info, R.id.bulk_tank_protein));
        assertEquals("4.52", text(info, R.id.bulk_tank_lactose));
        assertEquals("0.5", text(info, R.id.bulk_tank_ffa));
        assertEquals("165", text(info, R.id.bulk_tank_scc));

        type(info, R.id.bulk_tank_fat, "4.31");
        type(info, R.id.bulk_tank_scc, "170");
        // The stub answers the next request on this path with a 500 error and the message "Not
        // saved", which the screen shows in an alert.
        mServer.failNext("/devicecard.service/DeviceCard.svc/bulktank/save", 500, "server", "Not saved");
        click(info, "Save");  // a save the server fails keeps the form and its values
        assertEquals("Not saved", message(latestAlertDialog()));
        assertFalse(info.isFinishing());
        assertEquals("4.31", text(info, R.id.bulk_tank_fat));
        // Only one message shows at a time, so the alert must be closed before the next save can
        // report anything.
        closeDialogs();
        click(info, "Save");
        // The save answer arrives on the main looper; the screen closes once the save succeeds.
        idleUntil(info::isFinishing);
        T4CServerStub.Received save = lastReceived();
        assertEquals("POST /devicecard.service/DeviceCard.svc/bulktank/save", save.method + " " + save.path);
        // The record is identified by id 18, and the shown date 04-05-2024 06:00 goes out in JSON
        // date form as 2024-05-04 06:00:00.
        assertTrue(save.body, save.body.contains("\"id\":18") && save.body.contains("\"date\":\"2024-05-04 06:00:00\""));

        // A fresh screen reads the record from the stub again, so the new values show that the
        // stub stored the save.
        Activity again = open();
        pick(again, "EDIT 04-05-2024 06:00");
        assertEquals("4.31", text(again, R.id.bulk_tank_fat));
        assertEquals("170", text(again, R.id.bulk_tank_scc));
        // Cancel closes the screen without sending anything.
        click(again, "Cancel");
        assertTrue(again.isFinishing());
    }

    @Test
    public void saveChecksTheValues() throws Exception {
        login("jan", "melk123");
        Activity info = open();
        pick(info, "EDIT 04-05-2024 06:00");

        // Typing keeps at most two decimals (FFA one) and SCC within 0-2000
        type(info, R.id.bulk_tank_fat, "4.123");
        // Each key passes the input filter, which drops a key that would break the limit: "4.123"
        // stops at 4.12, "0.55" at 0.5, and "2001" at 200 because 2001 > 2000.
        type(info, R.id.bulk_tank_ffa, "0.55");
        type(info, R.id.bulk_tank_scc, "2001");
        assertEquals("4.12", text(info, R.id.bulk_tank_fat));
        assertEquals("0.5", text(info, R.id.bulk_tank_ffa));
        assertEquals("200", text(info, R.id.bulk_tank_scc));
        EditText scc = info.findViewById(R.id.bulk_tank_scc);
        scc.getText().insert(0, "9");  // 9200
        // Inserting a 9 in front would make 9200, so the field keeps 200.
        assertEquals("200", text(info, R.id.bulk_tank_scc));
        scc.getText().replace(0, 3, "8");  // the whole value selected and typed over
        assertEquals("8", text(info, R.id.bulk_tank_scc));

        // Fat is required, protein and lactose lie in 2-7, FFA in 0.1-2.0: each wrong field goes back to the stored value
        type(info, R.id.bulk_tank_fat, "");
        type(info, R.id.bulk_tank_protein, "7.01");
        type(info, R.id.bulk_tank_lactose, "1.99");
        type(info, R.id.bulk_tank_ffa, "2.1");
        click(info, "Save");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Errors are joined by newlines in field order: fat, protein, lactose, FFA.
        assertEquals(info.getString(R.string.bulktank_error_fat) + "\n" + info.getString(R.string.bulktank_error_protein) + "\n"
                + info.getString(R.string.bulktank_error_lactose) + "\n" + info.getString(R.string.bulktank_error_FFA),
                message(dialog));
        // Each rejected field is reset to the value of the picked record.
        assertEquals("4.29", text(info, R.id.bulk_tank_fat));
        assertEquals("3.41", text(info, R.id.bulk_tank_protein));
        assertEquals("4.52", text(info, R.id.bulk_tank_lactose));
        assertEquals("0.5", text(info, R.id.bulk_tank_ffa));
        assertFalse(info.isFinishing());
        // The dialog is closed before the next save, so its message can show.
        dialog.dismiss();

        // A decimal point alone, or before the digits, is no value in 2-7
        type(info, R.id.bulk_tank_fat, ".");
        // "." is no number, and ".5" reads as 0.5, below the protein range of 2-7.
        type(info, R.id.bulk_tank_protein, ".5");
        click(info, "Save");
        assertEquals(info.getString(R.string.bulktank_error_fat) + "\n" + info.getString(R.string.bulktank_error_protein),
                message(latestAlertDialog()));
        assertEquals("4.29", text(info, R.id.bulk_tank_fat));
        assertEquals("3.41", text(info, R.id.bulk_tank_protein));
        closeDialogs();

        // The bounds pass, and lactose, FFA and SCC may stay empty
        type(info, R.id.bulk_tank_fat, "7.00");
        // 7.00 and 2 sit exactly on the bounds and pass, so the bounds are inclusive.
        type(info, R.id.bulk_tank_protein, "2");
        type(info, R.id.bulk_tank_lactose, "");
        type(info, R.id.bulk_tank_ffa, "");
        type(info, R.id.bulk_tank_scc, "");
        click(info, "Save");
        idleUntil(info::isFinishing);
        // Empty fields are left out of the body, numbers are written without trailing zeros (2 and
        // 7), and bulkid is 0.
        assertEquals("{\"id\":18,\"bulkid\":0,\"date\":\"2024-05-04 06:00:00\",\"protein\":2,\"fat\":7}", lastReceived().body);
    }

    @Test
    public void noRecordsLeaveNothingToPickOrSave() throws Exception {
        login("jan", "melk123");
        // This replaces the farm's bulk tank records with an empty list.
        mServer.getFarm().add("bulktanks", new JsonArray());
        Activity info = Robolectric.buildActivity(BulkTankInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BulkTankInfoActivity.class)).setup().get();
        // No date ever fills in here, so the test waits for the progress dialog to close instead.
        idleUntil(() -> !progressShown());

        info.findViewById(R.id.llDate).performClick();
        // With no records, tapping the date row starts no list to pick from.
        assertNull(shadowOf(info).getNextStartedActivityForResult());
        click(info, "Save");
        assertFalse(info.isFinishing());
    }

    private Activity open() throws InterruptedException {
        Activity info = Robolectric.buildActivity(BulkTankInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BulkTankInfoActivity.class)).setup().get();
        // A date in the field is the sign that the first load has finished.
        idleUntil(() -> text(info, R.id.bulk_tank_date).length() > 0);
        return info;
    }

    /** Taps the date row, then the entry of the list it opens, and hands the choice back. */
    private void pick(Activity info, String entry) {
        info.findViewById(R.id.llDate).performClick();
        // The same intent is later passed to receiveResult, so the result matches the request that
        // started the list.
        Intent pickIntent = shadowOf(info).getNextStartedActivityForResult().intent;
        Activity list = Robolectric.buildActivity(BulkTankListActivity.class, pickIntent).setup().get();
        ListView listView = list.findViewById(R.id.mainListView);
        // Every child showing the entry text is clicked, so the loop does not stop at the first
        // match.
        for (int i = 0; i < listView.getChildCount(); i++) {
            if (entry.equals(((TextView) listView.getChildAt(i).findViewById(R.id.selection_text)).getText().toString())) {
                listView.performItemClick(listView.getChildAt(i), i, i);
            }
        }
        // A finishing list shows that the click set a result and closed it.
        assertTrue(list.isFinishing());
        shadowOf(info).receiveResult(pickIntent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    private static void click(Activity activity, String label) {
        // A label shown nowhere makes find return null, and this call then fails.
        find(activity.getWindow().getDecorView(), label).performClick();
    }

    private T4CServerStub.Received lastReceived() {
        // The request the stub received last.
        return mServer.getReceived().get(mServer.getReceived().size() - 1);
    }
}
