/*
 * Integer helpers that bound a value to a range or narrow a long into an int.
 */
package numeric;

import checks.Checks;

public final class NumberUtils extends NumberUtilsBase {

    public static int clamp(int value, int min, int max) {
        Checks.checkArgument(min <= max,
                "min (%s) must be less than or equal to max (%s)", min, max);
        return Math.min(Math.max(value, min), max);
    }

    public static int toIntSaturated(long value) {
        // Out-of-range longs saturate: 5000000000L becomes Integer.MAX_VALUE rather than wrapping.
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) value;
    }
}
