/*
 * Abstract data-binding class for the profile info layout, holding its display name field, its
 * guide text and the ChatInfoViewModel they show. The inflate overloads inflate that layout
 * through ViewDataBinding.inflateInternal and cast the result to this type.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import viewmodel.ChatInfoViewModel;

public abstract class ProfileInfoFragmentBinding extends ViewDataBinding {
    public final EditText displayNameEditText;
    public final TextView displayNameGuide;
    /**
     * Assigned by the subclass's setViewModel and read in its executeBindings. When it is null,
     * the field is left empty.
     */
    protected ChatInfoViewModel viewModel;

    public abstract void setViewModel(ChatInfoViewModel viewModel);

    protected ProfileInfoFragmentBinding(Object bindingComponent, View root, int localFieldCount, EditText displayNameEditText, TextView displayNameGuide) {
        super(bindingComponent, root, localFieldCount);
        this.displayNameEditText = displayNameEditText;
        this.displayNameGuide = displayNameGuide;
    }

    /**
     * Uses the default DataBindingComponent. attachToRoot chooses whether the root is attached to
     * viewGroup.
     */
    public static ProfileInfoFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For callers supplying their own binding component; the default-component overload forwards
     * here.
     */
    @Deprecated
    public static ProfileInfoFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot, Object component) {
        return (ProfileInfoFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater, com.linecorp.linesdk.R.layout.profile_info_fragment, viewGroup, attachToRoot, component);
    }
}
