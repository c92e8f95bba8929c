/*
 * Checks that VxaRenderRoute.swigToEnum maps integers back to their constants, from -1 for Unknown
 * through 3 for Wired and 6 for HDMI, and rejects 7 with IllegalArgumentException.
 */
package com.lanrodex.sdk.jni;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class VxaRenderRouteTest {
    @Test
    public void decodesRoutesAndRefusesUnknownValues() {
        assertSame(VxaRenderRoute.Unknown, VxaRenderRoute.swigToEnum(-1));
        assertSame(VxaRenderRoute.Wired, VxaRenderRoute.swigToEnum(3));
        assertSame(VxaRenderRoute.HDMI, VxaRenderRoute.swigToEnum(6));
        assertThrows(IllegalArgumentException.class, () -> VxaRenderRoute.swigToEnum(7));
    }
}
