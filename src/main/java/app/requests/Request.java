/*
 * Base type for queued work: subclasses implement execute, and workers pick the eligible request
 * whose type has the lowest code first.
 */
package app.requests;

import ad.sdk.AdLoader;

public abstract class Request {

    public final RequestType type;
    public final AdLoader token;

    public Request(RequestType type) {
        this(type, null);
    }

    /**
     * Clears the loader's started flag under its state lock. Requests built with the
     * single-argument constructor hold no token, so nothing happens for them.
     */
    public void releaseToken() {
        if (token != null) {
            synchronized (token.stateLock) {
                token.started = false;
            }
        }
    }

    public Request(RequestType type, AdLoader token) {
        this.type = type;
        this.token = token;
    }

    /**
     * Performs the request.
     *
     * @return Whether the request completed successfully
     */
    public abstract boolean execute() throws Exception;

    /**
     * Codes may repeat: both beacon types share 1 and rank equally.
     */
    public enum RequestType {
        AdBeaconRequest(1),
        VastBeaconRequest(1),
        AdRequest(2),
        OmidJsLibRequest(3),
        MediaUserAttributeRequest(4),
        ErrorBeaconRequest(5),;

        public final int code;

        RequestType(int code) {
            this.code = code;
        }
    }
}
