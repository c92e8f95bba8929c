/*
 * Abstract data-binding class for the chat info form layout. It holds the views that subclass
 * constructors pull out of the inflated layout, plus the view model they bind. The inflate
 * overloads inflate the layout through ViewDataBinding.inflateInternal and cast the result to this
 * type. Callers then hand a ChatInfoViewModel to setViewModel.
 */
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

public abstract class OpenChatInfoFragmentBinding extends ViewDataBinding {
    /**
     * Of these views, only descriptionEditText, nameEditText and searchCheckBox receive values
     * from OpenChatInfoFragmentBindingImpl. The rest are exposed for direct use.
     */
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
    /**
     * Set by the subclass's setViewModel and read at the start of each executeBindings pass. When
     * it is null, the bound values become null or false.
     */
    protected ChatInfoViewModel viewModel;

    /**
     * Implementations store the model, mark it dirty and request a rebind rather than binding at
     * once.
     */
    public abstract void setViewModel(ChatInfoViewModel viewModel);

    protected OpenChatInfoFragmentBinding(Object bindingComponent, View root, int localFieldCount,
                            View categoryDivider, TextView categoryGuide, TextView categoryLabelTextView, TextView categoryTitle, TextView descriptionDetail,
                            View descriptionDivider, EditText descriptionEditText, TextView descriptionMaxTextView, View nameDivider, EditText nameEditText, TextView nameMaxTextView,
                            TextView searchDescription, CheckBox searchCheckBox, ConstraintLayout searchIncludedContainer, TextView searchTitle) {
        // localFieldCount is the number of observed fields handed to ViewDataBinding. The subclass
        // passes 3, one each for name, description and the search flag.
        super(bindingComponent, root, localFieldCount);
        this.categoryDivider = categoryDivider;
        this.categoryGuide = categoryGuide;
        this.categoryLabelTextView = categoryLabelTextView;
        this.categoryTitle = categoryTitle;
        this.descriptionDetail = descriptionDetail;
        this.descriptionDivider = descriptionDivider;
        this.descriptionEditText = descriptionEditText;
        this.descriptionMaxTextView = descriptionMaxTextView;
        this.nameDivider = nameDivider;
        this.nameEditText = nameEditText;
        this.nameMaxTextView = nameMaxTextView;
        this.searchDescription = searchDescription;
        this.searchCheckBox = searchCheckBox;
        this.searchIncludedContainer = searchIncludedContainer;
        this.searchTitle = searchTitle;
    }

    /**
     * Uses the default DataBindingComponent. attachToRoot chooses whether the inflated root is
     * attached to viewGroup.
     */
    public static OpenChatInfoFragmentBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToRoot) {
        return inflate(layoutInflater, viewGroup, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * For callers that supply their own binding component. The result of inflateInternal is cast
     * to this type, so the layout must map to a subclass of it.
     */
    @Deprecated
    public static OpenChatInfoFragmentBinding inflate(LayoutInflater
                                                      layoutInflater, ViewGroup viewGroup, boolean attachToRoot, Object component) {
        return (OpenChatInfoFragmentBinding) ViewDataBinding.inflateInternal(layoutInflater,
                com.linecorp.linesdk.R.layout.open_chat_info_fragment, viewGroup, attachToRoot, component);
    }
}
