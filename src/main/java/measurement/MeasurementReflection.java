package measurement;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import common.ErrorCause;
import common.ErrorCode;
import util.NetResult;

/**
 * Calls the measurement library (OMID, package {@link #LIBRARY}) by reflection, so the SDK runs
 * without it; every call then answers a failed result.
 */
public final class MeasurementReflection {
    public static final String LIBRARY = "com.iab.omid.library.adsdk.";
    public static final String VOLUME_CHANGE = "volumeChange";
    public static final String USER_INTERACTION = "adUserInteraction";
    public static final String FINISH_SESSION = "finish";
    public static final String REGISTER_AD_VIEW = "registerAdView";
    public static final String START_SESSION = "start";
    public static final String IMPRESSION_OCCURRED = "impressionOccurred";
    public static final String BUFFER_START = "bufferStart";
    public static final String BUFFER_FINISH = "bufferFinish";
    /**
     * The library's click interaction type; null without the library.
     */
    public static final Object CLICK_INTERACTION = constant("adsession.media.InteractionType", "CLICK");

    private MeasurementReflection() {}

    /**
     * The library's class of that name (under {@link #LIBRARY}), or null without the library.
     */
    public static Class<?> type(String name) {
        try {
            return Class.forName(LIBRARY + name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Object constant(String enumType, String name) {
        Class type = type(enumType);
        return type == null ? null : Enum.valueOf(type, name);
    }

    /**
     * Calls the public method with that name and number of arguments on the target (a Class for a
     * static method); its result must fit returnType, unless that is void.class (result ignored).
     */
    public static NetResult<Object> invoke(String method, Class<?> returnType, Object target, Object... args) {
        if (target == null) {
            return NetResult.failure(new ErrorCause(ErrorCode.MEASUREMENT_CALL_FAILED, method + ": measurement library absent"));
        }
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            for (Method m : type.getMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length
                        && (returnType == void.class || returnType.isAssignableFrom(m.getReturnType()))) {
                    return NetResult.success(m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args));
                }
            }
            return NetResult.failure(new ErrorCause(ErrorCode.MEASUREMENT_CALL_FAILED, method + ": no such method"));
        } catch (ReflectiveOperationException | IllegalArgumentException e) {
            return NetResult.failure(new ErrorCause(ErrorCode.MEASUREMENT_CALL_FAILED, method, e, null));
        }
    }
}
