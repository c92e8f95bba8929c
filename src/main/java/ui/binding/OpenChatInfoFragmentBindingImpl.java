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
import androidx.lifecycle.LiveData;

import adapters.CheckedAdapter;
import adapters.TextAdapter;

import com.linecorp.linesdk.BR;
import com.linecorp.linesdk.R;

import viewmodel.ChatInfoViewModel;

/**
 * Dirty bits: 1 is name, 2 is description, 4 is the search flag, 8 is a new view model and 16 is a
 * full rebind. The masks in executeBindings combine them: 25 = 16|8|1, 26 = 16|8|2, 28 = 16|8|4
 * and 31 is all of them.
 */
public class OpenChatInfoFragmentBindingImpl extends OpenChatInfoFragmentBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Starts with every bit set, and the constructor then replaces it with 16.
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
     * i is the slot given to updateLiveDataRegistration: 0 is name, 1 is description and 2 is the
     * search flag. Any other slot reports no change.
     */
    @Override
    protected boolean onFieldChange(int i, Object obj, int i2) {
        if (i == 0) {
            return onChangeViewModelName((LiveData) obj, i2);
        }
        if (i == 1) {
            return onChangeViewModelDescription((LiveData) obj, i2);
        }
        if (i != 2) {
            return false;
        }
        return onChangeViewModelChecked((LiveData) obj, i2);
    }

    /**
     * Only a whole-value change (BR._all) marks the bit. Returning true tells the base class that
     * a rebind is needed.
     */
    private boolean onChangeViewModelName(LiveData<String> liveData, int i) {
        if (i != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeViewModelDescription(LiveData<String> liveData, int i) {
        if (i != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeViewModelChecked(LiveData<Boolean> liveData,
                                             int i) {
        if (i != BR._all) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    @Override
    public void setViewModel(ChatInfoViewModel openChatInfoViewModel) {
        this.viewModel = openChatInfoViewModel;
        synchronized (this) {
            // Bit 8 falls inside every mask, so all three LiveData values are read again and
            // re-registered on the new view model.
            this.mDirtyFlags |= 8;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    public void markAllDirty() {
        synchronized (this) {
            // This is an assignment, not an OR, because 16 alone is inside every mask in
            // executeBindings.
            this.mDirtyFlags = 16;
        }
        requestRebind();
    }

    @Override
    protected void executeBindings() {
        long j;
        String str;
        String str2 = null;
        boolean z;
        // Reading and clearing the flags under the lock means a change that arrives while binding
        // sets fresh bits for the next pass instead of being lost.
        synchronized (this) {
            j = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        ChatInfoViewModel openChatInfoViewModel = this.viewModel;
        // 31 covers every bit. When none is set, no LiveData is read and nothing is re-registered.
        if ((31 & j) != 0) {
            if ((j & 25) != 0) {
                LiveData name = openChatInfoViewModel != null ? openChatInfoViewModel.getName() : null;
                // Registering null when there is no view model drops the observer on slot 0.
                updateLiveDataRegistration(0, name);
                str = name != null ? (String) name.getValue() : null;
            } else {
                str = null;
            }
            if ((j & 26) != 0) {
                LiveData description = openChatInfoViewModel != null ? openChatInfoViewModel.getDescription() : null;
                updateLiveDataRegistration(1, description);
                str2 = description != null ? (String) description.getValue() : null;
            }
            if ((j & 28) != 0) {
                LiveData checked = openChatInfoViewModel != null ? openChatInfoViewModel.getSearchIncluded() : null;
                updateLiveDataRegistration(2, checked);
                // safeUnbox maps a null value to false, so a missing value unchecks the box.
                z = ViewDataBinding.safeUnbox(checked != null ? (Boolean) checked.getValue() : null);
            } else {
                z = false;
            }
        } else {
            z = false;
            str = null;
        }
        if ((j & 26) != 0) {
            TextAdapter.setText(this.descriptionEditText, str2);
        }
        if ((j & 25) != 0) {
            TextAdapter.setText(this.nameEditText, str);
        }
        if ((j & 28) != 0) {
            CheckedAdapter.setChecked(this.searchCheckBox, z);
        }
    }

    public OpenChatInfoFragmentBindingImpl(DataBindingComponent dataBindingComponent,
                                      View view) {
        // 16 is the number of view slots: objArr indices 0 to 15.
        this(dataBindingComponent, view, ViewDataBinding.mapBindings(dataBindingComponent,
                view, 16, null, sViewsWithIds));
    }

    private OpenChatInfoFragmentBindingImpl(DataBindingComponent dataBindingComponent,
                                            View view, Object[] objArr) {
        // Slot 0 is the root ScrollView, slots 1 to 3 are the bound views whose tags are cleared
        // below, and slots 4 to 15 come from sViewsWithIds. The 3 is the observed-field count.
        super(dataBindingComponent, view, 3, (View) objArr[12], (TextView) objArr[11], (TextView) objArr[10], (TextView) objArr[9], (TextView) objArr[7], (View) objArr[8], (EditText) objArr[2], (TextView) objArr[6], (View) objArr[5], (EditText) objArr[1], (TextView) objArr[4], (TextView) objArr[15], (CheckBox) objArr[3], (ConstraintLayout) objArr[13], (TextView) objArr[14]);
        this.descriptionEditText.setTag(null);
        this.scrollView = (ScrollView) objArr[0];
        this.scrollView.setTag(null);
        this.nameEditText.setTag(null);
        this.searchCheckBox.setTag(null);
        setRootTag(view);
        // Sets the full-rebind bit, so the first executeBindings fills every bound view.
        markAllDirty();
    }

    static {
        // Each id maps to its objArr slot. Slots 0 to 3 are absent here because they are the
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
