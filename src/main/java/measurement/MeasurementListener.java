package measurement;

import android.content.Context;

import common.ErrorCause;

/**
 * Told when the measurement library fails for an ad.
 */
public interface MeasurementListener {
    enum ErrorType {
        ERROR_DURING_RESOURCE_LOAD
    }

    void onError(ErrorType type, Context context, ErrorCause error);
}
