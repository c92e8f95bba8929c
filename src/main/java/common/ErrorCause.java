package common;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import ad.sdk.AdErrorCode;

/**
 * An error with its detailed code, optional message and exception, chained to the error that
 * caused it ({@link #next}).
 */
public class ErrorCause {
    public final ErrorCode errorCode;
    public final String message;
    public final Throwable throwable;
    public final ErrorCause next;

    public ErrorCause(ErrorCode errorCode) {
        this(errorCode, null, null, null);
    }

    public ErrorCause(ErrorCode errorCode, String message) {
        this(errorCode, message, null, null);
    }

    public ErrorCause(ErrorCode errorCode, Throwable throwable) {
        this(errorCode, null, throwable, null);
    }

    public ErrorCause(ErrorCode errorCode, String message, Throwable throwable, ErrorCause next) {
        this.errorCode = errorCode;
        this.message = message;
        this.throwable = throwable;
        this.next = next;
    }

    public AdErrorCode getCode() {
        return errorCode.publicCode;
    }

    /**
     * The code of the last cause in the chain.
     */
    public ErrorCode rootErrorCode() {
        ErrorCause cause = this;
        while (cause.next != null) {
            cause = cause.next;
        }
        return cause.errorCode;
    }

    /**
     * One line for the whole chain, e.g. "BAD_SLOT_ID: no config <- HTTP_REQUEST_FAILED (...)".
     */
    public String getMessage() {
        StringBuilder text = new StringBuilder();
        for (ErrorCause cause = this; cause != null; cause = cause.next) {
            if (cause != this) {
                text.append(" <- ");
            }
            text.append(cause.errorCode.name());
            if (cause.message != null) {
                text.append(": ").append(cause.message);
            }
            if (cause.throwable != null) {
                text.append(" (").append(cause.throwable).append(')');
            }
        }
        return text.toString();
    }

    /**
     * The error beacon body: a JSON array with one object (code, name, message, stack) per cause.
     */
    public String toPayload() {
        JSONArray causes = new JSONArray();
        for (ErrorCause cause = this; cause != null; cause = cause.next) {
            Map<String, Object> entry = new HashMap<>();
            entry.put("code", cause.errorCode.code);
            entry.put("name", cause.errorCode.name());
            if (cause.message != null) {
                entry.put("message", cause.message);
            }
            if (cause.throwable != null) {
                entry.put("stack", Log.getStackTraceString(cause.throwable));
            }
            causes.put(new JSONObject(entry));
        }
        return causes.toString();
    }
}
