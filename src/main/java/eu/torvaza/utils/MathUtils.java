/*
 * Rounds a double to two decimals using HALF_UP.
 */
package eu.torvaza.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtils {

    public static double roundTwoDecimals(double value) {
        // Parsing the string form keeps 2.345 exact, which gives 2.35.
        return new BigDecimal(String.valueOf(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
