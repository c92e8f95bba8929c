/*
 * Checks the factory methods and the plain constructor of ScarAdapterError: the domain, code and
 * description each keeps, and the order of its extra infos.
 */
package com.unity3d.scar.adapter.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import adrequest.AdRequestInfo;
import org.junit.Test;

public class ScarAdapterErrorTest {

    @Test
    public void factoriesKeepDomainCodeMessageAndExtraInfoOrder() {
        // For adNotLoadedError, the extra infos are the placement, then the request, then the
        // built message, and the description is that same message naming the placement.
        ScarAdapterError error = ScarAdapterError.adNotLoadedError(new AdRequestInfo("placement", "request"));
        String message = "Cannot show ad that is not loaded for placement placement";
        assertEquals("GMA", error.getDomain());
        assertEquals(AdapterErrorCode.AD_NOT_LOADED_ERROR, error.getCode());
        assertEquals(message, error.getDescription());
        assertArrayEquals(new Object[]{"placement", "request", message}, error.getExtraInfos());

        // Unsupported errors carry no extra info and internal signal errors carry only their
        // message, while the bare constructor leaves the description null and keeps its trailing
        // arguments in order.
        assertArrayEquals(new Object[0], ScarAdapterError.scarUnsupportedError("m").getExtraInfos());
        assertArrayEquals(new Object[]{"m"}, ScarAdapterError.internalSignalsError("m").getExtraInfos());

        ScarAdapterError bare = new ScarAdapterError(AdapterErrorCode.NO_AD_ERROR, 1, 2);
        assertNull(bare.getDescription());
        assertArrayEquals(new Object[]{1, 2}, bare.getExtraInfos());
    }
}
