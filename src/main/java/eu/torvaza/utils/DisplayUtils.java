/*
 * Converts density-independent pixels to pixels, for example 10dp at density 2 gives 20px.
 */
package eu.torvaza.utils;

import android.content.Context;
import android.util.TypedValue;

public class DisplayUtils {

    public static float dipToPx(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
