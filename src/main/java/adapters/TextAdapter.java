package adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Binding adapter for a view's text.
 */
public final class TextAdapter {

    private TextAdapter() {}

    /** Sets text (null clears it) only when it differs from what the view shows. */
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(text == null ? "" : text, view.getText())) {
            view.setText(text);
        }
    }
}
