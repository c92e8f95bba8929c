/*
 * Holds four observable fields of the chat info and profile info screens. Each getter returns the
 * same MutableLiveData instance every time, so a binding can both observe it and set it.
 */
package viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * State of the open chat info and profile info screens, observed by their bindings.
 */
public class ChatInfoViewModel extends ViewModel {
    /**
     * Each field starts with no value until something sets or posts one.
     */
    private final MutableLiveData<String> name = new MutableLiveData<>();
    private final MutableLiveData<String> description = new MutableLiveData<>();
    private final MutableLiveData<Boolean> searchIncluded = new MutableLiveData<>();
    private final MutableLiveData<String> displayName = new MutableLiveData<>();

    public MutableLiveData<String> getName() {
        return name;
    }

    public MutableLiveData<String> getDescription() {
        return description;
    }

    public MutableLiveData<Boolean> getSearchIncluded() {
        return searchIncluded;
    }

    public MutableLiveData<String> getDisplayName() {
        return displayName;
    }
}
