/*
 * Error type for the ad adapter that reports its domain as "GMA". The static factories pair each
 * AdapterErrorCode with a message. Most of them also pass the placement id, the request id and the
 * message as extra info; the signals error passes only the message, and the unsupported error
 * passes none.
 */
package com.unity3d.scar.adapter.common;

import adrequest.AdRequestInfo;

public class ScarAdapterError extends AdapterError {

    public ScarAdapterError(AdapterErrorCode code, Object... extraInfos) {
        // The null is cast to String so the call resolves to the (code, String, Object...)
        // superclass constructor.
        super(code, (String) null, extraInfos);
    }

    public ScarAdapterError(AdapterErrorCode code, String description, Object... extraInfos) {
        super(code, description, extraInfos);
    }

    @Override
    public String getDomain() {
        return "GMA";
    }

    public static ScarAdapterError queryNotFoundError(AdRequestInfo adRequestId) {
        // For placement id "banner" the message is "Missing queryInfoMetadata for ad banner".
        String errorMessage = String.format("Missing queryInfoMetadata for ad %s", adRequestId.getPlacementId());
        return new ScarAdapterError(AdapterErrorCode.QUERY_NOT_FOUND_ERROR, errorMessage, adRequestId.getPlacementId(), adRequestId.getRequestId(), errorMessage);
    }

    public static ScarAdapterError internalLoadError(AdRequestInfo adRequestId, String errorMessage) {
        return new ScarAdapterError(AdapterErrorCode.INTERNAL_LOAD_ERROR, errorMessage, adRequestId.getPlacementId(), adRequestId.getRequestId(), errorMessage);
    }

    public static ScarAdapterError internalShowError(AdRequestInfo adRequestId, String errorMessage) {
        return new ScarAdapterError(AdapterErrorCode.INTERNAL_SHOW_ERROR, errorMessage, adRequestId.getPlacementId(), adRequestId.getRequestId(), errorMessage);
    }

    public static ScarAdapterError internalSignalsError(String errorMessage) {
        // Has no request context, so the message is the only extra info.
        return new ScarAdapterError(AdapterErrorCode.INTERNAL_SIGNALS_ERROR, errorMessage, errorMessage);
    }

    public static ScarAdapterError scarUnsupportedError(String errorMessage) {
        // Passes an explicitly empty extra-info array.
        return new ScarAdapterError(AdapterErrorCode.SCAR_UNSUPPORTED, errorMessage, new Object[0]);
    }

    public static ScarAdapterError adNotLoadedError(AdRequestInfo adRequestId) {
        String errorMessage = String.format("Cannot show ad that is not loaded for placement %s", adRequestId.getPlacementId());
        return new ScarAdapterError(AdapterErrorCode.AD_NOT_LOADED_ERROR, errorMessage, adRequestId.getPlacementId(), adRequestId.getRequestId(), errorMessage);
    }

    /**
     * Takes the ids directly rather than from an AdRequestInfo.
     */
    public static ScarAdapterError noAdError(String placementId, String requestId, String errorMessage) {
        return new ScarAdapterError(AdapterErrorCode.NO_AD_ERROR, errorMessage, placementId, requestId, errorMessage);
    }
}
