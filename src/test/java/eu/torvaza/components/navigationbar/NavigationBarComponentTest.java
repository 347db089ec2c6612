/*
 * Checks how NavigationBarComponent manages its right button when the bar has no left button. Each
 * add method must take the previous right button out of the bar. removeButtonFromRight must take
 * the current one out. The test watches the parents of the buttons and the child count of the
 * bar's inner group.
 */
package eu.torvaza.components.navigationbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import eu.torvaza.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationBarComponentTest {

    @Test
    public void aRightButtonReplacesTheRightButtonOfABarWithoutALeftOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationBarComponent bar = new NavigationBarComponent(activity, null);
        // The inner group's child count shows how many views the bar holds.
        ViewGroup inner = bar.findViewById(R.id.navigation_bar_component_inner);

        Button own = new Button(activity);
        bar.addButtonToRight(own);
        Button text = bar.addTextButtonToRight();
        // The button added earlier has no parent after the next add, so it was removed, not just
        // hidden.
        assertNull(own.getParent());
        ImageButton image = bar.addImageButtonToRight();
        assertNull(text.getParent());
        // The count stays at 2 after the replacement, so replacing does not add children.
        assertEquals(2, inner.getChildCount());

        bar.removeButtonFromRight();
        assertNull(image.getParent());
        // The count drops by one, to 1.
        assertEquals(1, inner.getChildCount());
    }
}
