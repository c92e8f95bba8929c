/*
 * Checks the two screen bindings against ChatInfoViewModel. Setting the view model copies its
 * LiveData values into the edit texts and check box, and later setValue calls update the views
 * before they return, with no looper idling. Without a lifecycle owner the bindings keep
 * observing; with one, observing ends when the owner is destroyed. Null values or a null view
 * model clear the text and uncheck the box, and a change to one field rewrites only that field's
 * view.
 */
package ui.binding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import viewmodel.ChatInfoViewModel;

@RunWith(RobolectricTestRunner.class)
public class ChatInfoBindingTest {
    /**
     * Uses the application context, so the layouts inflate with no activity and no parent.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    /**
     * The values are set before setViewModel, so the first bind alone must show them.
     */
    private OpenChatInfoFragmentBinding openChatInfo(ChatInfoViewModel vm) {
        vm.getName().setValue("Hikers");
        vm.getDescription().setValue("Weekend walks");
        vm.getSearchIncluded().setValue(true);
        OpenChatInfoFragmentBinding binding = OpenChatInfoFragmentBinding.inflate(inflater, null, false);
        binding.setViewModel(vm);
        return binding;
    }

    @Test
    public void openChatInfoShowsTheViewModelAndFollowsIt() {
        ChatInfoViewModel vm = new ChatInfoViewModel();
        OpenChatInfoFragmentBinding binding = openChatInfo(vm);
        assertEquals("Hikers", binding.nameEditText.getText().toString());
        assertEquals("Weekend walks", binding.descriptionEditText.getText().toString());
        assertTrue(binding.searchCheckBox.isChecked());

        // No looper is idled between setValue and the reads, so each view must change before
        // setValue returns.
        vm.getName().setValue("Climbers");
        vm.getDescription().setValue("Rocks");
        vm.getSearchIncluded().setValue(false);
        assertEquals("Climbers", binding.nameEditText.getText().toString());
        assertEquals("Rocks", binding.descriptionEditText.getText().toString());
        assertFalse(binding.searchCheckBox.isChecked());
    }

    @Test
    public void profileInfoShowsTheDisplayNameAndFollowsIt() {
        ChatInfoViewModel vm = new ChatInfoViewModel();
        vm.getDisplayName().setValue("Aki");
        ProfileInfoFragmentBinding binding = ProfileInfoFragmentBinding.inflate(inflater, null, false);
        binding.setViewModel(vm);
        assertEquals("Aki", binding.displayNameEditText.getText().toString());

        vm.getDisplayName().setValue("Aki T.");
        assertEquals("Aki T.", binding.displayNameEditText.getText().toString());
    }

    @Test
    public void aScreenBoundWithALifecycleOwnerStopsObservingWhenTheOwnerIsDestroyed() {
        ChatInfoViewModel vm = new ChatInfoViewModel();
        ProfileInfoFragmentBinding binding = ProfileInfoFragmentBinding.inflate(inflater, null, false);
        binding.setViewModel(vm);
        ActivityController<FragmentActivity> owner = Robolectric.buildActivity(FragmentActivity.class).setup();
        // The owner is set after the view model, so the observation that already exists must move
        // onto the owner's lifecycle.
        binding.setLifecycleOwner(owner.get());
        vm.getDisplayName().setValue("Aki");
        assertEquals("Aki", binding.displayNameEditText.getText().toString());

        // Destroying the owner removes the observer, so the new value leaves the old text in place
        // and hasObservers turns false.
        owner.destroy();
        vm.getDisplayName().setValue("Aki T.");
        assertEquals("Aki", binding.displayNameEditText.getText().toString());
        assertFalse(vm.getDisplayName().hasObservers());
    }

    @Test
    public void nullValueOrViewModelClearsTextAndUnchecksBox() {
        ChatInfoViewModel vm = new ChatInfoViewModel();
        OpenChatInfoFragmentBinding binding = openChatInfo(vm);
        // Null values must give empty text and an unchecked box, not the text "null" and not an
        // unboxing failure.
        vm.getName().setValue(null);
        vm.getSearchIncluded().setValue(null);
        assertEquals("", binding.nameEditText.getText().toString());
        assertFalse(binding.searchCheckBox.isChecked());

        vm.getSearchIncluded().setValue(true);
        // A null view model must uncheck the box even though searchIncluded was just set back to
        // true, and it must clear the description too.
        binding.setViewModel(null);
        assertEquals("", binding.descriptionEditText.getText().toString());
        assertFalse(binding.searchCheckBox.isChecked());

        ChatInfoViewModel profileVm = new ChatInfoViewModel();
        profileVm.getDisplayName().setValue("Aki");
        ProfileInfoFragmentBinding profile = ProfileInfoFragmentBinding.inflate(inflater, null, false);
        profile.setViewModel(profileVm);
        profile.setViewModel(null);
        assertEquals("", profile.displayNameEditText.getText().toString());
    }

    @Test
    public void aChangedFieldRebindsOnlyItsView() {
        ChatInfoViewModel vm = new ChatInfoViewModel();
        OpenChatInfoFragmentBinding binding = openChatInfo(vm);
        // Edits made directly on the views never reach the view model, so a rebind of every view
        // would overwrite them.
        binding.descriptionEditText.setText("typed");
        binding.searchCheckBox.setChecked(false);

        // Only the name view may change. The description keeps the typed text, and the box stays
        // unchecked although searchIncluded still holds true.
        vm.getName().setValue("Climbers");
        assertEquals("Climbers", binding.nameEditText.getText().toString());
        assertEquals("typed", binding.descriptionEditText.getText().toString());
        assertFalse(binding.searchCheckBox.isChecked());

        binding.nameEditText.setText("typed name");
        // searchIncluded already holds true, yet the box that was unchecked by hand becomes
        // checked again, because LiveData.setValue notifies observers even for an equal value.
        vm.getSearchIncluded().setValue(true);
        assertTrue(binding.searchCheckBox.isChecked());
        assertEquals("typed name", binding.nameEditText.getText().toString());
        assertEquals("typed", binding.descriptionEditText.getText().toString());
    }
}
