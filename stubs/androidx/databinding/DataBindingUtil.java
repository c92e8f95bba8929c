/*
 * Stand-in for the androidx data-binding runtime's DataBindingUtil, which is not served as a library,
 * together with the layout-to-binding mapper that a data-binding build generates.
 */
package androidx.databinding;

import android.view.View;

import com.linecorp.linesdk.R;

import ui.binding.OpenChatInfoFragmentBindingImpl;
import ui.binding.ProfileInfoFragmentBindingImpl;

/** Finds the binding of a layout. */
public final class DataBindingUtil {

    private DataBindingUtil() {}

    /** No default component is set in this project, so there is none. */
    public static DataBindingComponent getDefaultComponent() {
        return null;
    }

    /** The binding for the layout's inflated root, or null for a layout without one. */
    static ViewDataBinding bind(DataBindingComponent bindingComponent, View root, int layoutId) {
        if (layoutId == R.layout.open_chat_info_fragment) {
            return new OpenChatInfoFragmentBindingImpl(bindingComponent, root);
        }
        if (layoutId == R.layout.profile_info_fragment) {
            return new ProfileInfoFragmentBindingImpl(bindingComponent, root);
        }
        return null;
    }
}
