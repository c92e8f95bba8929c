/*
 * Checks that clamp pins a value into an inclusive range and rejects a min above max with a
 * message that names both bounds. It also checks that toIntSaturated narrows a long by pinning
 * out-of-range values to the int limits.
 */
package numeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class NumberUtilsTest {

    @Test
    public void clampPinsToTheRange() {
        assertEquals(5, NumberUtils.clamp(9, 1, 5));
        assertEquals(1, NumberUtils.clamp(-3, 1, 5));
        assertEquals(3, NumberUtils.clamp(3, 1, 5));
    }

    @Test
    public void clampRefusesMinAboveMax() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> NumberUtils.clamp(1, 5, 2));
        assertEquals("min (5) must be less than or equal to max (2)", e.getMessage());
    }

    @Test
    public void toIntSaturatedPinsToTheIntRange() {
        // 3000000000 is above Integer.MAX_VALUE (2147483647), and a plain cast would wrap it to
        // -1294967296.
        assertEquals(Integer.MAX_VALUE, NumberUtils.toIntSaturated(3000000000L));
        assertEquals(Integer.MIN_VALUE, NumberUtils.toIntSaturated(-3000000000L));
        assertEquals(42, NumberUtils.toIntSaturated(42L));
    }
}
