package common;

import ad.sdk.AdErrorCode;

/**
 * Detailed error code; {@link #code} is sent in error beacons, {@link #publicCode} told to the app.
 */
public enum ErrorCode {
    AD_CONTROLLER_GET_ACTIVITY_FAILED_WITHOUT_EXCEPTION(101),
    AD_CONTROLLER_GET_ACTIVITY_FAILED_WITH_EXCEPTION(102),
    AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_ANSWER(103),
    AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_CLICK(104),
    AD_CONTROLLER_LOADED_AD_UNAVAILABLE_DO_REDIRECT(105),
    AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_CLOSE(106),
    AD_CONTROLLER_LOADED_AD_UNAVAILABLE_ON_REPLAY(107),
    AD_CONTROLLER_INVALID_STATE_ON_LOAD(108, AdErrorCode.INVALID_STATE),
    AD_CONTROLLER_INVALID_STATE_ON_LOADED(109, AdErrorCode.INVALID_STATE),
    AD_CONTROLLER_INVALID_STATE_ON_CLOSE(110, AdErrorCode.INVALID_STATE),
    AD_CONTROLLER_READY_TIMEOUT(111),
    AD_CONTROLLER_FORMAT_CONFIG_UNAVAILABLE(112),
    EMPTY_MEDIA_CONFIG(201, AdErrorCode.NO_AD),
    BAD_SLOT_ID(202),
    AD_LOAD_RESTRICTED_SLOT_NOT_ALLOWED(203),
    AD_CHECK_ERROR_SLOT_CONFIG_NOT_FOUND(204),
    NO_CACHED_AD(205, AdErrorCode.NO_AD),
    SUPPRESSED(206, AdErrorCode.NO_AD),
    ENUM_UNKNOWN_CREATIVE_TYPE(301),
    PARTIAL_CACHE_MOVIE_PLAYER_ERROR_UNCAUGHT_EXCEPTION(302),
    /** The OMID JS library download answered an empty body. */
    F6(401, AdErrorCode.NETWORK_ERROR),
    HTTP_REQUEST_FAILED(402, AdErrorCode.NETWORK_ERROR),
    /** The ad server answered a status other than 200. */
    AD_SERVER_ERROR(403, AdErrorCode.NETWORK_ERROR),
    AD_DATA_INVALID(404),
    /** A creative's asset could not be downloaded or read. */
    ASSET_UNAVAILABLE(405, AdErrorCode.NETWORK_ERROR),
    MEASUREMENT_CALL_FAILED(501);

    public final int code;
    public final AdErrorCode publicCode;

    ErrorCode(int code) {
        this(code, AdErrorCode.INTERNAL_ERROR);
    }

    ErrorCode(int code, AdErrorCode publicCode) {
        this.code = code;
        this.publicCode = publicCode;
    }
}
