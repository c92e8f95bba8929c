package com.unity3d.scar.adapter.common;

/**
 * An adapter error: its code, description and the extra infos that go with it, in order.
 */
public class AdapterError {

    private final AdapterErrorCode code;
    private final String description;
    private final Object[] extraInfos;

    public AdapterError(AdapterErrorCode code, String description, Object... extraInfos) {
        this.code = code;
        this.description = description;
        this.extraInfos = extraInfos;
    }

    public AdapterErrorCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public Object[] getExtraInfos() {
        return extraInfos;
    }

    public String getDomain() {
        return null;
    }
}
