/*
 * Rejects edits to a text field whose resulting text would not parse as an integer between two
 * bounds.
 */
package nl.ralvetec.mobile.astronaut.component.ruler;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    /**
     * Splices the new text into the current text to get the value the edit would produce.
     * Returning null keeps the edit, and returning an empty string drops the inserted text. With
     * bounds 1 and 12, typing 5 after 1 gives 15, which is dropped.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            int input = Integer.parseInt(dest.toString().substring(0, dstart) + source.subSequence(start, end)
                    + dest.toString().substring(dend));
            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) { }
        return "";
    }

    private boolean isInRange(int bound1, int bound2, int value) {
        // The bounds may come in either order, so (12, 1) accepts the same values as (1, 12).
        return bound2 > bound1 ? value >= bound1 && value <= bound2 : value >= bound2 && value <= bound1;
    }
}
