/*
 * Concrete binding that keeps the chat info form's name field, description field and search
 * checkbox in step with three LiveData values of ChatInfoViewModel. Changes are recorded as bits
 * in mDirtyFlags. LiveData callbacks arrive through onFieldChange, while setViewModel and
 * invalidateAll set their own bits and request a rebind. executeBindings later takes and clears
 * the bits under the lock and redraws only the affected views. The constructor maps the layout's
 * views, then calls invalidateAll so the first pass binds everything.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.linecorp.linesdk.BR;
import com.linecorp.linesdk.R;

import viewmodel.ChatInfoViewModel;

public class OpenChatInfoFragmentBindingImpl extends OpenChatInfoFragmentBinding {
    /**
     * Maps view ids to bindings slots for views located by id rather than by tag.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bits: 1 name changed, 2 description changed, 4 search flag changed, 8 view model replaced,
     * 16 rebind everything. It starts with every bit set, and the constructor's call to
     * invalidateAll then replaces that with 16.
     */
    private long mDirtyFlags = -1;
    private final ScrollView scrollView;

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    /**
     * localFieldId is the slot given to updateLiveDataRegistration: 0 is name, 1 is description
     * and 2 is the search flag. Any other slot reports no change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (localFieldId == 0) {
            return onChangeViewModelName((LiveData) object, fieldId);
        }
        if (localFieldId == 1) {
            return onChangeViewModelDescription((LiveData) object, fieldId);
        }
        if (localFieldId != 2) {
            return false;
        }
        return onChangeViewModelSearchIncluded((LiveData) object, fieldId);
    }

    /**
     * Only a whole-value change (BR._all) marks the name dirty. Returning true makes
     * ViewDataBinding request a rebind.
     */
    private boolean onChangeViewModelName(LiveData<String> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModelDescription(LiveData<String> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeViewModelSearchIncluded(LiveData<Boolean> liveData,
                                             int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    @Override
    public void setViewModel(ChatInfoViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 8 is in the name, description and search masks, so a new model refreshes all
            // three views and moves each LiveData registration to the new model.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR: pending bits are replaced by 16, which every mask in
            // executeBindings includes.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String nameValue;
        String descriptionValue = null;
        boolean searchIncludedValue;
        synchronized (this) {
            // Snapshot and clear under the lock, so changes arriving during this pass set fresh
            // bits for the next one.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ChatInfoViewModel viewModel = this.viewModel;
        // Masks: 25 is 16|8|1 for the name, 26 is 16|8|2 for the description, 28 is 16|8|4 for the
        // search flag, and 31 covers all. Example: a description update sets the flags to 2, so
        // only 26 matches and only descriptionEditText is rewritten.
        if ((31 & dirtyFlags) != 0) {
            if ((dirtyFlags & 25) != 0) {
                LiveData<String> name = viewModel != null ? viewModel.getName() : null;
                // Registering slot 0 makes later changes of this LiveData arrive in onFieldChange
                // with localFieldId 0. Passing null drops the old registration.
                updateLiveDataRegistration(0, name);
                nameValue = name != null ? name.getValue() : null;
            } else {
                nameValue = null;
            }
            if ((dirtyFlags & 26) != 0) {
                LiveData<String> description = viewModel != null ? viewModel.getDescription() : null;
                updateLiveDataRegistration(1, description);
                descriptionValue = description != null ? description.getValue() : null;
            }
            if ((dirtyFlags & 28) != 0) {
                LiveData<Boolean> searchIncluded = viewModel != null ? viewModel.getSearchIncluded() : null;
                updateLiveDataRegistration(2, searchIncluded);
                // safeUnbox turns a null Boolean into false, so a missing model or value leaves
                // the box unchecked.
                searchIncludedValue = ViewDataBinding.safeUnbox(searchIncluded != null ? searchIncluded.getValue() : null);
            } else {
                searchIncludedValue = false;
            }
        } else {
            searchIncludedValue = false;
            nameValue = null;
        }
        // Views are written only under the same masks used for reading. A value left null or false
        // by an unmatched branch is therefore never applied.
        if ((dirtyFlags & 26) != 0) {
            TextViewBindingAdapter.setText(this.descriptionEditText, descriptionValue);
        }
        if ((dirtyFlags & 25) != 0) {
            TextViewBindingAdapter.setText(this.nameEditText, nameValue);
        }
        if ((dirtyFlags & 28) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.searchCheckBox, searchIncludedValue);
        }
    }

    public OpenChatInfoFragmentBindingImpl(DataBindingComponent dataBindingComponent,
                                      View view) {
        // 16 is the number of view slots: bindings indices 0 to 15.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent,
                view, 16, null, sViewsWithIds));
    }

    private OpenChatInfoFragmentBindingImpl(DataBindingComponent dataBindingComponent,
                                            View view, Object[] bindings) {
        // Slot 0 is the root ScrollView, 1 the name field, 2 the description field and 3 the
        // checkbox. The remaining slots follow the id map below.
        super(dataBindingComponent, view, 3, (View) bindings[12], (TextView) bindings[11], (TextView) bindings[10], (TextView) bindings[9], (TextView) bindings[7], (View) bindings[8], (EditText) bindings[2], (TextView) bindings[6], (View) bindings[5], (EditText) bindings[1], (TextView) bindings[4], (TextView) bindings[15], (CheckBox) bindings[3], (ConstraintLayout) bindings[13], (TextView) bindings[14]);
        // The bound views and root have their tags cleared after mapping, and setRootTag then tags
        // the root with this binding.
        this.descriptionEditText.setTag(null);
        this.scrollView = (ScrollView) bindings[0];
        this.scrollView.setTag(null);
        this.nameEditText.setTag(null);
        this.searchCheckBox.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        // Each id maps to its bindings slot. Slots 0 to 3 are absent here because they are the
        // tagged views handled in the constructor.
        sViewsWithIds.put(R.id.nameMaxTextView,
                4);
        sViewsWithIds.put(R.id.name_divider, 5);
        sViewsWithIds.put(R.id.descriptionMaxTextView, 6);
        sViewsWithIds.put(R.id.description_detail, 7);
        sViewsWithIds.put(R.id.description_divider, 8);
        sViewsWithIds.put(R.id.category_title, 9);
        sViewsWithIds.put(R.id.categoryLabelTextView, 10);
        sViewsWithIds.put(R.id.category_guide, 11);
        sViewsWithIds.put(R.id.category_divider, 12);
        sViewsWithIds.put(R.id.searchIncludedContainer, 13);
        sViewsWithIds.put(R.id.search_title,
                14);
        sViewsWithIds.put(R.id.search_description, 15);
    }
}
