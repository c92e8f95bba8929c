/*
 * Kinds of ad creative, each with an int code; fromValue maps a code back to its constant with a
 * linear scan over values().
 */
package ad.sdk;

import com.five_corp.ad.internal.exception.AdException;

import common.ErrorCode;

public enum CreativeType {
    NOT_LOADED(0),
    MOVIE(1),
    IMAGE(2);

    public final int value;

    CreativeType(int value) {
        this.value = value;
    }

    public static CreativeType fromValue(int value) throws AdException {
        for (CreativeType t : CreativeType.values()) {
            if (t.value == value) {
                return t;
            }
        }
        // A code with no matching constant, such as 3, raises an AdException that carries
        // ENUM_UNKNOWN_CREATIVE_TYPE and the rejected value.
        throw new AdException(ErrorCode.ENUM_UNKNOWN_CREATIVE_TYPE, value);
    }
}
