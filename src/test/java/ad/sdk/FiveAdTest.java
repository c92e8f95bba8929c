/*
 * Checks the SDK's public entry points under Robolectric: initialization and its argument checks,
 * copying and comparing the ad config, remote error logging, and the mapping of creative type
 * values. The logging test swaps the shared environment's network client for a FakeHttpClient,
 * whose recorded calls hold method, URL and body in that order. It turns remote logging on only
 * for the span it needs.
 */
package ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.five_corp.ad.internal.exception.AdException;

import java.util.Collections;

import app.requests.RequestSchedulerTest;
import common.ErrorCode;
import http.FakeHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import rating.ContentRating;
import settings.LogConfig;
import settings.SdkSettings;

@RunWith(RobolectricTestRunner.class)
public class FiveAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void initializeRefusesNullArgumentsThenTheSdkIsReady() {
        // Each argument is checked on its own, so either null throws IllegalArgumentException;
        // only the third call initializes.
        assertThrows(IllegalArgumentException.class, () -> FiveAd.initialize(null, new AdConfig("app-1")));
        assertThrows(IllegalArgumentException.class, () -> FiveAd.initialize(app, null));
        FiveAd.initialize(app, new AdConfig("app-1"));
        assertTrue(FiveAd.isReady());
        assertEquals("2.6.20230215", FiveAd.getVersion());
    }

    @Test
    public void configCopyAndEqualityTreatUnsetFlagsAsUnspecified() {
        AdConfig config = new AdConfig("app-1");
        AdConfig copy = config.copy();
        assertEquals(TargetType.UNSPECIFIED, copy.targetType);
        assertEquals(TargetGender.UNSPECIFIED, copy.targetGender);
        assertEquals(AgeRestriction.UNSPECIFIED, copy.ageRestriction);
        assertEquals(config, copy);
        // Equal configs must hash alike; changing only the content rating on the copy then breaks
        // equality, so that field takes part in equals.
        assertEquals(config.hashCode(), copy.hashCode());
        copy.contentRating = ContentRating.TEEN;
        assertNotEquals(config, copy);
    }

    @Test
    public void remoteLogIsPostedOnTheLogThreadOnlyWhenEnabled() throws Exception {
        FiveAd.initialize(app, new AdConfig("app-1"));
        // The environment is a process-wide singleton, so replacing its network client here
        // redirects the remote logger's later sends.
        SdkEnvironment core = AdEnvironment.getInstance().core;
        FakeHttpClient http = new FakeHttpClient();
        core.network = http;
        // Remote logging is still off, so this log must be dropped; the single call asserted below
        // shows it never reached the client.
        RemoteLogger.sendLog(Collections.singletonMap("k", "dropped"));
        core.settings.set(new SdkSettings(new LogConfig(true)));
        try {
            RemoteLogger.logException(new IllegalStateException("bad & worse"));
            RequestSchedulerTest.drain(RemoteLogger.logHandler);
        } finally {
            // Turning logging off in finally keeps the shared settings from leaking into other
            // tests even when an assertion fails.
            core.settings.set(new SdkSettings(new LogConfig(false)));
        }
        assertEquals(1, http.calls.size());
        String[] call = http.calls.get(0);
        assertEquals("POST https://telemetry.example/ander", call[0] + " " + call[1]);
        // Prefixing the body with a question mark lets Uri decode it as a query string; the
        // ampersand in the message must come back intact.
        Uri body = Uri.parse("?" + call[2]);
        assertEquals("java.lang.IllegalStateException: bad & worse", body.getQueryParameter("err"));
        assertTrue(body.getQueryParameter("st").contains("remoteLogIsPostedOnTheLogThreadOnlyWhenEnabled"));
    }

    @Test
    public void creativeTypeRefusesUnknownValues() throws Exception {
        assertEquals(CreativeType.IMAGE, CreativeType.fromValue(2));
        // Value 7 has no creative type, so fromValue throws an AdException carrying the
        // creative-type error code instead of returning a value.
        AdException e = assertThrows(AdException.class, () -> CreativeType.fromValue(7));
        assertEquals(ErrorCode.ENUM_UNKNOWN_CREATIVE_TYPE, e.errorCode);
    }
}
