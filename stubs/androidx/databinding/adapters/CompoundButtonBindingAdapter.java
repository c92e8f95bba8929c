/*
 * Stand-in for the androidx data-binding library's CompoundButtonBindingAdapter, which is not served here.
 */
package androidx.databinding.adapters;

import android.widget.CompoundButton;

/**
 * Binding adapter for a check box's state.
 */
public final class CompoundButtonBindingAdapter {

    private CompoundButtonBindingAdapter() {}

    /** Sets the state only when it differs, so no change listener fires for nothing. */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
