package measurement;

import android.content.Context;

import java.util.ArrayList;

import ad.sdk.CreativeType;
import ad.sdk.FiveAd;
import ad.sdk.Logger;
import ad.sdk.SdkEnvironment;
import core.IdUtil;
import model.AdInfo;

import static measurement.MeasurementReflection.constant;
import static measurement.MeasurementReflection.invoke;
import static measurement.MeasurementReflection.type;

/**
 * One ad's session with the measurement library: the library's session, ad events and media events
 * (null where the library gave none); failures are logged.
 */
public class MeasurementSession {
    public final Context context;
    public final Logger errorLogger;
    public final MeasurementListener listener;
    public Object adSession;
    public Object adEvents;
    public Object mediaEvents;

    public MeasurementSession(Context context, Logger errorLogger) {
        this.context = context;
        this.errorLogger = errorLogger;
        this.listener = (type, errorContext, error) -> errorLogger.log(type + ": " + error.getMessage());
    }

    /**
     * A session for an ad that names an OMID JS library, once the library's text is stored and the
     * measurement library is present; else null. A movie ad gets a video session with media events,
     * other ads a native-display session.
     */
    public static MeasurementSession create(SdkEnvironment env, AdInfo ad) {
        Class<?> omid = type("Omid");
        if (ad.omidJs == null || omid == null) {
            return null;
        }
        String js;
        synchronized (env.omid.lock) {
            js = env.omid.libraries.get("omidjs-" + IdUtil.hash(ad.omidJs));
        }
        if (js == null) {
            return null;
        }
        boolean movie = ad.adType == CreativeType.MOVIE;
        MeasurementSession session = new MeasurementSession(env.context, env.logger);
        invoke("activate", void.class, omid, env.context);
        Object partner = invoke("createPartner", Object.class, type("adsession.Partner"), "adsdk", FiveAd.getVersion()).value;
        Object adContext = invoke("createNativeAdSessionContext", Object.class, type("adsession.AdSessionContext"),
                partner, js, new ArrayList<>(), null, null).value;
        Object config = invoke("createAdSessionConfiguration", Object.class, type("adsession.AdSessionConfiguration"),
                constant("adsession.CreativeType", movie ? "VIDEO" : "NATIVE_DISPLAY"), constant("adsession.ImpressionType", "BEGIN_TO_RENDER"),
                constant("adsession.Owner", "NATIVE"), constant("adsession.Owner", movie ? "NATIVE" : "NONE"), false).value;
        session.adSession = invoke("createAdSession", Object.class, type("adsession.AdSession"), config, adContext).value;
        session.adEvents = invoke("createAdEvents", Object.class, type("adsession.AdEvents"), session.adSession).value;
        if (movie) {
            session.mediaEvents = invoke("createMediaEvents", Object.class, type("adsession.media.MediaEvents"), session.adSession).value;
        }
        return session;
    }
}
