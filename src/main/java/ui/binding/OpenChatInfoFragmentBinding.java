package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import viewmodel.ChatInfoViewModel;

/**
 * Holds direct references to the views of open_chat_info_fragment. The concrete subclass stores
 * viewModel and pushes its name, description and search flag into the views.
 */
public abstract class OpenChatInfoFragmentBinding extends ViewDataBinding {
    public final View categoryDivider;
    public final TextView categoryGuide;
    public final TextView categoryLabelTextView;
    public final TextView categoryTitle;
    public final TextView descriptionDetail;
    public final View descriptionDivider;
    public final EditText descriptionEditText;
    public final TextView descriptionMaxTextView;
    public final View nameDivider;
    public final EditText nameEditText;
    public final TextView nameMaxTextView;
    public final TextView searchDescription;
    public final CheckBox searchCheckBox;
    public final ConstraintLayout searchIncludedContainer;
    public final TextView searchTitle;
    protected ChatInfoViewModel viewModel;

    public abstract void setViewModel(ChatInfoViewModel openChatInfoViewModel);

    /**
     * The view arguments must arrive in exactly this order from the subclass constructor.
     * Reordering these parameters without changing that call puts views into the wrong fields, and
     * only a type mismatch would fail at runtime.
     */
    protected OpenChatInfoFragmentBinding(Object obj, View view, int i,
                            View view2, TextView textView, TextView textView2, TextView textView3, TextView textView4,
                            View view3, EditText editText, TextView textView5, View view4, EditText editText2, TextView textView6,
                            TextView textView7, CheckBox checkBox, ConstraintLayout constraintLayout, TextView textView8) {
        // i is the number of observed fields handed to ViewDataBinding. The subclass passes 3, one
        // each for name, description and the search flag.
        super(obj, view, i);
        this.categoryDivider = view2;
        this.categoryGuide = textView;
        this.categoryLabelTextView = textView2;
        this.categoryTitle = textView3;
        this.descriptionDetail = textView4;
        this.descriptionDivider = view3;
        this.descriptionEditText = editText;
        this.descriptionMaxTextView = textView5;
        this.nameDivider = view4;
        this.nameEditText = editText2;
        this.nameMaxTextView = textView6;
        this.searchDescription = textView7;
        this.searchCheckBox = checkBox;
        this.searchIncludedContainer = constraintLayout;
        this.searchTitle = textView8;
    }

    /**
     * Uses the default DataBindingComponent. z chooses whether the inflated root is attached to
     * viewGroup.
     */
    public static OpenChatInfoFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This overload is for callers that supply their own binding component object.
     */
    @Deprecated
    public static OpenChatInfoFragmentBinding inflate(LayoutInflater
                                                      layoutInflater, ViewGroup viewGroup, boolean z, Object obj) {
        return (OpenChatInfoFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater,
                com.linecorp.linesdk.R.layout.open_chat_info_fragment, viewGroup, z, obj);
    }
}
