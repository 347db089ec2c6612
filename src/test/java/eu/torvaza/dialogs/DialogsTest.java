/*
 * Checks that Dialogs.ShowError shows its message again on the activity that replaces a destroyed
 * one, and that the following message appears once the user taps the positive button. The test
 * takes each dialog from Robolectric's ShadowDialog and idles the main looper after each click or
 * dismissal, so the work those post has run before the next step.
 */
package eu.torvaza.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void aScreenTurnedWhileItsMessageShowsShowsItAgainAndThenTheNext() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        Dialogs.ShowError(screen.get(), "Server not reachable");
        Dialog before = ShadowDialog.getLatestDialog();
        // The screen turns while the message shows: its activity is destroyed and the new one shows the message again
        screen.recreate();
        Dialogs.ShowError(screen.get(), "Server not reachable");
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // The recreated activity needs its own dialog, so the dialog shown now must be a different
        // instance from the one on the destroyed activity.
        assertNotSame(before, shown);
        assertTrue(shown.isShowing());

        // Tapping the positive button closes the current message, which has to happen before the
        // next message can show.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialogs.ShowError(screen.get(), "Invalid user name or password");
        assertEquals("Invalid user name or password", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Dismissing and idling leaves no dialog open for the next test.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
