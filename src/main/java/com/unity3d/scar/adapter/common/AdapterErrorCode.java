/*
 * Kinds of failure an adapter error reports, covering queries, loading, showing and signals.
 */
package com.unity3d.scar.adapter.common;

/**
 * Codes of the adapter's errors.
 */
public enum AdapterErrorCode {
    QUERY_NOT_FOUND_ERROR,
    INTERNAL_LOAD_ERROR,
    INTERNAL_SHOW_ERROR,
    INTERNAL_SIGNALS_ERROR,
    SCAR_UNSUPPORTED,
    AD_NOT_LOADED_ERROR,
    NO_AD_ERROR
}
