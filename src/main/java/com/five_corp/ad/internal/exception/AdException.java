package com.five_corp.ad.internal.exception;

import common.ErrorCode;

/**
 * A failure with its detailed error code, e.g. an unknown value in the ad data.
 */
public class AdException extends Exception {
    public final ErrorCode errorCode;

    public AdException(ErrorCode errorCode, int value) {
        super(errorCode.name() + ": " + value);
        this.errorCode = errorCode;
    }
}
