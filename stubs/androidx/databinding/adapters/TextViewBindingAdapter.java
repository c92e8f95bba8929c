/*
 * Stand-in for the androidx data-binding library's TextViewBindingAdapter, which is not served here.
 */
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * Binding adapter for a view's text.
 */
public final class TextViewBindingAdapter {

    private TextViewBindingAdapter() {}

    /** Sets text (null clears it) only when it differs from what the view shows. */
    public static void setText(TextView view, CharSequence text) {
        if (!TextUtils.equals(text == null ? "" : text, view.getText())) {
            view.setText(text);
        }
    }
}
