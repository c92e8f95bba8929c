/*
 * Stand-in for the androidx data-binding runtime's ViewDataBinding, which is not served as a library:
 * only the members the project's bindings call, doing the work for real.
 */
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

/**
 * Base of the bindings: maps a layout's views into slots and rebinds when an observed LiveData
 * changes. Bindings run at once on requestRebind (the library defers them to the next frame).
 */
public abstract class ViewDataBinding {
    private final View root;
    private final Slot[] slots;
    private LifecycleOwner lifecycleOwner;

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        this.root = root;
        slots = new Slot[localFieldCount];
        for (int i = 0; i < localFieldCount; i++) {
            slots[i] = new Slot(i);
        }
    }

    public View getRoot() {
        return root;
    }

    /**
     * The slots observe their live data with the owner (again for what they already observe), so
     * observing ends when it is destroyed; with no owner they observe forever.
     */
    public void setLifecycleOwner(LifecycleOwner owner) {
        lifecycleOwner = owner;
        for (Slot slot : slots) {
            if (slot.liveData != null) {
                slot.liveData.removeObserver(slot);
                observe(slot);
            }
        }
    }

    private void observe(Slot slot) {
        if (lifecycleOwner != null) {
            slot.liveData.observe(lifecycleOwner, slot);
        } else {
            slot.liveData.observeForever(slot);
        }
    }

    public abstract boolean hasPendingBindings();

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    /** Inflates the layout (attached to parent or not) and makes the binding its mapper names. */
    protected static ViewDataBinding inflateInternal(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                     boolean attachToParent, Object bindingComponent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return DataBindingUtil.bind((DataBindingComponent) bindingComponent, root, layoutId);
    }

    /**
     * Puts the views into slots: the root by its tag layout/NAME_0, bound views by their tags
     * binding_N, the others by their ids in viewsWithIds. Included layouts are not supported.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          Object includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        String tag = view.getTag() instanceof String ? (String) view.getTag() : "";
        int index = tag.startsWith("layout/") || tag.startsWith("binding_")
                ? Integer.parseInt(tag.substring(tag.lastIndexOf('_') + 1))
                : viewsWithIds.get(view.getId(), -1);
        if (index >= 0) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /**
     * Observes liveData in the given slot, in place of what the slot observed before (null: nothing),
     * with the lifecycle owner if one is set.
     */
    protected void updateLiveDataRegistration(int localFieldId, LiveData<?> liveData) {
        Slot slot = slots[localFieldId];
        if (slot.liveData == liveData) {
            return;
        }
        if (slot.liveData != null) {
            slot.liveData.removeObserver(slot);
        }
        slot.liveData = liveData;
        if (liveData != null) {
            observe(slot);
        }
    }

    protected void requestRebind() {
        executeBindings();
    }

    /** Nothing registers callbacks on the binding itself here, so there is no one to tell. */
    protected void notifyPropertyChanged(int fieldId) {
    }

    /** Keeps the binding on its root view. */
    protected void setRootTag(View view) {
        view.setTag(this);
    }

    protected static boolean safeUnbox(Boolean boxed) {
        return boxed != null && boxed;
    }

    private final class Slot implements Observer<Object> {
        private final int localFieldId;
        private LiveData<?> liveData;

        Slot(int localFieldId) {
            this.localFieldId = localFieldId;
        }

        @Override
        public void onChanged(Object value) {
            // Field id 0 is BR._all: the whole value changed.
            if (onFieldChange(localFieldId, liveData, 0)) {
                requestRebind();
            }
        }
    }
}
