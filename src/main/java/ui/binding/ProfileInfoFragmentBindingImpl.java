/*
 * Concrete binding that shows ChatInfoViewModel's display name LiveData in the display name field.
 * LiveData changes, setViewModel and invalidateAll set bits in mDirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the lock before writing the field.
 */
package ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.linecorp.linesdk.BR;
import com.linecorp.linesdk.R;

import viewmodel.ChatInfoViewModel;

public class ProfileInfoFragmentBindingImpl extends ProfileInfoFragmentBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Bits: 1 display name changed, 2 view model replaced, 4 rebind everything. The mask 7 in
     * executeBindings matches any of them.
     */
    private long mDirtyFlags = -1;
    private final ConstraintLayout rootLayout;

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only slot 0 is ever registered, so any other id reports no change.
        return localFieldId == 0 && onChangeViewModelDisplayName((LiveData) object, fieldId);
    }

    private boolean onChangeViewModelDisplayName(LiveData<String> liveData, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override
    public void setViewModel(ChatInfoViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the pending bits with 4 so the next pass rebinds.
            this.mDirtyFlags = 4;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        String displayNameValue = null;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ChatInfoViewModel viewModel = this.viewModel;
        if ((dirtyFlags & 7) != 0) {
            LiveData<String> displayName = viewModel != null ? viewModel.getDisplayName() : null;
            // Moves the slot 0 observation to the current model's LiveData, or drops it when there
            // is no model.
            updateLiveDataRegistration(0, displayName);
            if (displayName != null) {
                displayNameValue = displayName.getValue();
            }
        }
        // Same mask as the read above, so the field is written exactly when displayNameValue was
        // refreshed. This includes writing null when the model or value is missing.
        if ((dirtyFlags & 7) != 0) {
            TextViewBindingAdapter.setText(this.displayNameEditText, displayNameValue);
        }
    }

    public ProfileInfoFragmentBindingImpl(DataBindingComponent dataBindingComponent,
                                            View view) {
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent,
                view, 3, null, sViewsWithIds));
    }

    private ProfileInfoFragmentBindingImpl(DataBindingComponent dataBindingComponent,
                                            View view, Object[] bindings) {
        // Slot 0 is the root layout, 1 the tagged display name field and 2 the guide found by id;
        // 1 is the single LiveData slot.
        super(dataBindingComponent, view, 1, (EditText) bindings[1], (TextView) bindings[2]);
        this.displayNameEditText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    static {
        sViewsWithIds.put(R.id.displayNameGuide, 2);
    }
}
