package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import viewmodel.ChatInfoViewModel;

/**
 * Holds the display name field and its guide from profile_info_fragment. The subclass binds
 * viewModel's display name into the field.
 */
public abstract class ProfileInfoFragmentBinding extends ViewDataBinding {
    public final EditText displayNameEditText;
    public final TextView displayNameGuide;
    protected ChatInfoViewModel viewModel;

    public abstract void setViewModel(ChatInfoViewModel openChatInfoViewModel);

    protected ProfileInfoFragmentBinding(Object obj, View view, int i, EditText editText, TextView textView) {
        super(obj, view, i);
        this.displayNameEditText = editText;
        this.displayNameGuide = textView;
    }

    /**
     * Uses the default DataBindingComponent. z chooses whether the root is attached to viewGroup.
     */
    public static ProfileInfoFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This overload is for callers passing their own binding component object.
     */
    @Deprecated
    public static ProfileInfoFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (ProfileInfoFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater, com.linecorp.linesdk.R.layout.profile_info_fragment, viewGroup, z, obj);
    }
}
